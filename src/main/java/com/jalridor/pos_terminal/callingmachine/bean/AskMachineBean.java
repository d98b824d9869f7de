/*
 * Holds a waiting-number reply: the newest number and its type, plus a list of entries with
 * number, type, flag, time and id.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

import java.util.List;

public class AskMachineBean {

    public String new_wait_num;
    public String new_wait_num_type;
    public List<WaitNumBean> list;

    public class WaitNumBean{

        public String wait_num;
        public String type;
        public String flag;
        public long new_time;
        public int id;
    }

}
