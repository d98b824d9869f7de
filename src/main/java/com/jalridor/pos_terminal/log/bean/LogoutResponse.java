/*
 * Logout reply: a success flag, a message and a numeric error code.
 */
package com.jalridor.pos_terminal.log.bean;

public class LogoutResponse {
    public boolean isSuccess;
    public String message;
    public int error;

}
