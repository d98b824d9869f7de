/*
 * Response wrapper with status, msg, count and a list of GoodsBean entries.
 */
package com.jalridor.pos_terminal.order.bean;

import java.util.ArrayList;

public class GoodsResponse {

    public int status;
    public String msg;
    public int count;
    public ArrayList<GoodsBean> list;
}
