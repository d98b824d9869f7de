/*
 * Carries user, store and shift ids; no defaults are set.
 */
package com.jalridor.pos_terminal.manage.bean;

public class PaymentRequest {

    public String userid;
    public int stores_id;
    public int pos_history_id;//签退ID
}
