/*
 * Logout body naming the login serial, API token and current time.
 */
package com.jalridor.pos_terminal.log.bean;

public class LogoutRequest {
    public String user_login_sn;
    public String api_token;
    public String now;
}
