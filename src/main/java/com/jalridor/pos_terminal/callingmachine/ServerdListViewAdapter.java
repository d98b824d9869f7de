package com.jalridor.pos_terminal.callingmachine;

/**
 * Only the type of unused fields in the calling screens; nothing creates it.
 */
public class ServerdListViewAdapter {
}
