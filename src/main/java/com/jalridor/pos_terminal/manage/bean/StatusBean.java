/*
 * Pairs a display name with an int status; the constructor sets both.
 */
package com.jalridor.pos_terminal.manage.bean;

public class StatusBean {
    public String name;
    public int status;

    public StatusBean(String name, int status) {
        this.name = name;
        this.status = status;
    }
}
