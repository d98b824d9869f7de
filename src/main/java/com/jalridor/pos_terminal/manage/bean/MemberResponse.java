package com.jalridor.pos_terminal.manage.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Same status convention as the other responses: 200 means success and -10 means a system error.
 */
public class MemberResponse {
    //    status	int	是		200成功，-10系统错误
//    msg	string	是		错误描述（查看数据字典）
//    list	list	是	会员列表	数组
    public int status;
    public String msg;
    public ArrayList<MemberBean> list;

    /**
     * This is Serializable so it can be passed through an Intent or Bundle; every nested field
     * type must stay serializable too.
     */
    public static class MemberBean implements Serializable {
        /***  userid	int	用户id
         memappid	int	会员ID
         statusid	int	激活状态
         img	string_url	会员礼品卡二维码
         fullname	string	姓名
         gender	string	F:女，M：男
         birthday	string	出生日期
         geoloc_id	int	地址id
         geoloc_uuid	string	地址uuid
         geoloc_address	string	地址
         member_code	string	卡号
         mobilenum	string	手机号
         mail	string	邮箱
         collectid	string	头像
         now_time	long	当前时间戳
         gmuc_list	数组	会员卡列表*/

        public int userid;
        public int memappid;
        public int statusid;
        public String img;
        public String fullname;
        public String gender;
        public String birthday;
        public int geoloc_id;
        public String geoloc_uuid;
        public String geoloc_address;
        public String member_code;
        public String mobilenum;
        public String mail;
        public String collectid;
        /**
         * now_time comes from the server and can be compared with the expirydate values in
         * gmuc_list.
         */
        public long now_time;
        public ArrayList<DiscountCard> gmuc_list;
    }

    /**
     * expirydate is a long timestamp, in the same units as MemberBean.now_time.
     */
    public static class DiscountCard implements Serializable {
        /***  memclassname	string	会员卡名称
         classmember_code	string	会员卡编号
         expirydate	long	会员卡有效期 时间戳*/

        public String memclassname;
        public String classmember_code;
        public long expirydate;
    }
}
