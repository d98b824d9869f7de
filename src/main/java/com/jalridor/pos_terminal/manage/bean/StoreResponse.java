package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class StoreResponse {
    /***   status: 200, //状态码：200成功，-10系统错误
     msg: '', //提示语句
     list: 店铺数组*/

    public int status;
    public ArrayList<StoreBean> list;
    public String msg;
}
