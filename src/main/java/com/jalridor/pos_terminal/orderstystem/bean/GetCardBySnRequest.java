/*
 * Requests one card by its sn, for a store and user.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

public class GetCardBySnRequest {
	public int stores_id;
	public String userid;
	public String sn;
}
