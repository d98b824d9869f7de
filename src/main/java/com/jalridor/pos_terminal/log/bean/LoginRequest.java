/*
 * Login body carrying credentials, type and scope ids, and language as strings.
 */
package com.jalridor.pos_terminal.log.bean;

public class LoginRequest {
    public String userName;
    public String password;
    public String typeid;
    public String login_time_stamp;
    public String scopeid;//账号类型
    public String sessionlanguage;//语言选择
}
