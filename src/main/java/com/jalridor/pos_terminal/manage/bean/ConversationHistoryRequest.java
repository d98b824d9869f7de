/*
 * Query fields for shift history: dates, return filter, ids, paging.
 */
package com.jalridor.pos_terminal.manage.bean;

public class ConversationHistoryRequest {

    public String startdate;//订单开始日期
    public String enddate;//订单结束日期
    public int isactive;//是否过滤退货 1、不过滤，显示全部 2、过滤，不显示退货
    public String userid;
    public int stores_id;
    public int pos_id;
    /**
     * Page size; firstRow counts the rows to skip.
     */
    public int listRows;
    public int firstRow;
}
