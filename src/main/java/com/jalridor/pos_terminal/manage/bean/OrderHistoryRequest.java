package com.jalridor.pos_terminal.manage.bean;

/**
 * type selects the list, refunds or order_submit; any other value is not defined here.
 */
public class OrderHistoryRequest {

    public int stores_id;//用户当前管理员选择的店铺ID
    public String userid;//登录用户ID
    public int pos_id;//终端机Id
    public int pos_history_id;//签退id
    public int pos_cashier_userid;//收银员ID
    public int pay_id;//支付解决方案ID
    public String order_sn;//订单编号
    public int order_status;//订单状态
    public String startdate;//查询的开始时间(年月日)
    public String enddate;//查询的结束时间(年月日)
    /**
     * firstRow is the number of rows to skip, so page n (counting from 0) uses firstRow = n *
     * listRows.
     */
    public int firstRow;//跳过条数
    public int listRows;//每页行数
    public String type;//订单筛选类型：退货记录取值 refunds，小票历史订单取值 order_submit

}
