/*
 * Response wrapper with status, msg, count and a list of GoodsCategoryBean entries.
 */
package com.jalridor.pos_terminal.order.bean;

import java.util.ArrayList;

public class GoodsCategoryResponse {

    public int status;
    public String msg;
    public int count;
    public ArrayList<GoodsCategoryBean> list;
}
