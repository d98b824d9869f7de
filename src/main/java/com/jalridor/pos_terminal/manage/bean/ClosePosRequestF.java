package com.jalridor.pos_terminal.manage.bean;

/**
 * These are the id fields shared by every close request; ids are strings here, unlike the int ids
 * in OpenPosRequest.
 */
public class ClosePosRequestF {
    public String storeorder_id;//订单id
    public String userid;//收银员id
    public String stores_id;//商店id
    public int pos_history_id;//当前签到的班次ID
    public String pos_id;//终端机id
}
