/*
 * Carries only a user id, with no store filter or paging fields.
 */
package com.jalridor.pos_terminal.manage.bean;

public class StoreRequest {

    public String userid;
}
