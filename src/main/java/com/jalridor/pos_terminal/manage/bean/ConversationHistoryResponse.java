package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

/**
 * Page math example: count=25 with listRows=10 gives 3 pages, and the third page has firstRow=20.
 */
public class ConversationHistoryResponse {
    public int    status;//状态码：200成功，-10系统错误
    public String msg;//提示语句
    public int count;//记录总数
    public int listRows;//每页行数
    public int firstRow;//跳过条数（起始为0）
    public ArrayList<ConversationBean> list;//数据

    /**
     * This is one shift record, from sign-in at open_date to sign-out at close_date.
     */
    public static class ConversationBean{

        /***pos_history_id	INT		班次id
         pos_id	INT		终端机id
         pos_name	string		终端名称
         username	string		操作人员
         open_date	string		签到时间
         close_date string 		签退时间*/

        public int pos_history_id;
        public int pos_id;
        public String pos_name;
        public String open_date;
        public String close_date;
        public int isactive;
        public String username;

        @Override
        public String toString() {
            return "ConversationBean{" +
                    "pos_history_id=" + pos_history_id +
                    ", pos_id=" + pos_id +
                    ", pos_name='" + pos_name + '\'' +
                    ", open_date='" + open_date + '\'' +
                    ", close_date='" + close_date + '\'' +
                    ", isactive=" + isactive +
                    ", username='" + username + '\'' +
                    '}';
        }
    }
}
