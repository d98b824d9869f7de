/*
 * Carries a status code and message pair, with no logic.
 */
package com.jalridor.pos_terminal.manage.bean;

/**
 * 网络返回的基本信息
 */
public class BaseResponse {
    public int  status;//状态码：200成功，-10系统错误
    public String  msg;//提示语句
}
