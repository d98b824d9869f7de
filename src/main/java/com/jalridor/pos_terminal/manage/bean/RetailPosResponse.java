/*
 * Status, message and full PosBean entries, unlike the bare PosBeanF list in PosResponse.
 */
package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class RetailPosResponse {

    public int status;//状态码：200成功，-10系统错误
    public ArrayList<PosBean> list;//终端列表
    public String msg;//提示语句
}
