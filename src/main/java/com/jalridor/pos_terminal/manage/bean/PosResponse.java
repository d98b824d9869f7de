/*
 * Status, message and a list of bare terminal name and id pairs.
 */
package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class PosResponse {

    public int    status;//状态码：200成功，-10系统错误
    public String msg;//提示语句
    public ArrayList<PosBeanF> list;
}
