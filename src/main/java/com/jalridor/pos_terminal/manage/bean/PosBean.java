package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

/**
 * This extends PosBeanF (name and id) with the full terminal settings returned by the terminal
 * list.
 */
public class PosBean extends PosBeanF{
    public int is_cashier;//	是否收银台0：否 1： 是
    /**
     * This is a 0/1 flag, not the password itself.
     */
    public int cashier_pwd;//	是否设置终端输入密码0：否 1 ：是
    public int is_manager;//	是否管理员0：否 1： 是
    public int history_status;//	0初始値1：签退2:已签到
    public int pos_history_id;//pos历史记录ID
    public int is_terminal;//是否终端1：是 0：否
    public int is_tangshi;
    public String tcp_ipaddr;//tcp地址
    public int pos_cate_id;//pos_cate_id
    public String pos_cate_name;//pos_cate_name
    public int iface_invoicing;//iface_invoicing
    public int iface_display_categ_images;//iface_display_categ_images
    public String close_date;//签退时间
    public String create_username;//签退人员
    public int create_userid;//签退人员ID
    public double cash_sum;
    /**
     * When this is 1 only a shift change may be offered, never a sign-out.
     */
    public int cash_control;//交班金额控制 0：(默认，可选择交班或者签退)  1:（系统控制交班逻辑，不可选择签退）
    public String pos_history_create_username;//收银员名称
    public ArrayList<PayType> pos_list;//	支付方式-签退
    public String header;//小票页眉
    public String footer;//小票页脚
    public int is_printer;//是否连接打印机 0：否 1： 是
    public int is_nummachine;//是否连接客显屏 0：否 1： 是

}
