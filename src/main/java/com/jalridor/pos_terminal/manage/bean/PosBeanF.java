/*
 * Name and id of a terminal; PosBean extends it with more details.
 */
package com.jalridor.pos_terminal.manage.bean;

public class PosBeanF {
    public String pos_name;//终端名称
    public int pos_id;
}
