package com.jalridor.pos_terminal.manage.bean;

/**
 * This requests the terminal list for one store.
 */
public class PosRequest {

    /***  userid	String
     stores_id	int*/

    public String userid;
    public int stores_id;
}
