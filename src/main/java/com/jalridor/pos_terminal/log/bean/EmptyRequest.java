/*
 * Empty body sent with ModelDialog's app mode request.
 */
package com.jalridor.pos_terminal.log.bean;

public class EmptyRequest {
}
