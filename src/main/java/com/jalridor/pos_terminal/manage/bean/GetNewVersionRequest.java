/*
 * Holds v and scopeid, the same names GetNewVersionResult returns.
 */
package com.jalridor.pos_terminal.manage.bean;

public class GetNewVersionRequest {
    public String v;
    public String scopeid;
}
