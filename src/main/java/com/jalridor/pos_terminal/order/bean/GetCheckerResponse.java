/*
 * Response wrapper with status, msg, count and a list of CheckerBean rows.
 */
package com.jalridor.pos_terminal.order.bean;

import java.util.ArrayList;

public class GetCheckerResponse {

    public int status;
    public String msg;
    public int count;
    public ArrayList<CheckerBean> data;
}
