package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class OpenPosResponse{
        /**
         * -13 is not a plain failure; the client should move to the cash receive/pay page.
         */
        public int status;//状态码：200表示成功，-10系统错误，-13跳到到现金收付款页面
        public String msg;//提示语句
        public String close_date;//上次签退时间
        public int history_status;//0初始値1：签退2:已签到
        public ArrayList<PayType> pos_list;//	支付方式-签退
        public int cash_control;//交班金额控制 0：(默认，可选择交班或者签退)  1:（系统控制交班逻辑，不可选择签退）
        public double cash_sum;//现金总收入-所有支出
        public int pos_history_id;//	签退唯一id
}
