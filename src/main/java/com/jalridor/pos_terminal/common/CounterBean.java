/*
 * Holds one keypad key: its kind, value and label, with CounterType naming the keypad layouts. For
 * digit and plus keys the label comes from the count, e.g. 20 gives "+20"; other keys get count
 * -1.
 */
package com.jalridor.pos_terminal.common;

public class CounterBean {

    public static enum CounterType{
        TYPE_NINE,
        TYPE_TWELVE,
        TYPE_SIXTEEN,
    }

    public static enum CounterItemType{
        TYPE_DIGIT,
        TYPE_DELETE,
        TYPE_CLEAR,
        TYPE_POINT,
        TYPE_PLUS_DIGIT
    }

    public CounterItemType type;
    public int count;
    public String msg;

    public CounterBean(int count, String msg, CounterItemType type){
        this.type = type;
        if(type == CounterItemType.TYPE_DIGIT){
            this.count = count;
            this.msg = count+"";
        }else if(type == CounterItemType.TYPE_PLUS_DIGIT){
            this.count = count;
            this.msg = "+"+count;
        }else{
            this.count = -1;
            this.msg = msg;
        }
    }



}
