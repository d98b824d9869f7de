package com.jalridor.pos_terminal.manage.bean;

/**
 * This is not a subclass of BaseResponse, so status and msg are declared again with the same
 * meaning.
 */
public class ClosePosResponse{
    public int    status;//状态码：200成功，-10系统错误
    public String msg;//提示语句
    public String close_date;//签退时间
    public int history_status;// 0初始値1：签退2:已签到
    /**
     * When this is 1, sign-out must not be offered; only a shift change is allowed.
     */
    public int cash_control;//交班金额控制 0：(默认，可选择交班或者签退)  1:（系统控制交班逻辑，不可选择签退）
    public double cash_sum;//现金总收入-所有支出
}
