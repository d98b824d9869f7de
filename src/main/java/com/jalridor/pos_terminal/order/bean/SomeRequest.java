/*
 * Request body carrying a store id and a user id.
 */
package com.jalridor.pos_terminal.order.bean;

public class SomeRequest {

    public int stores_id;
    public String userid;

}
