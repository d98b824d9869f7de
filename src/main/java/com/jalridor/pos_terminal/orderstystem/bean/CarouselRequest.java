/*
 * Holds the parameters sent to ask for a carousel's media items for a store, terminal and scope,
 * including the last update time and the download state.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

public class CarouselRequest {
	public int scopeid;
	public int stores_id;
	public int adurl_id;
	public String lastupdatetime;
	public boolean isdownloadcomplete;
	
	public String xy;
	public String terminalid;
	public String streetname;
	public String versionno;
	/**
	 * This leaves out stores_id and scopeid is printed without it, so a logged request does not
	 * show which store it was for.
	 */
	@Override
	public String toString() {
		return "CarouselRequest{" +
				"scopeid=" + scopeid +
				", adurl_id=" + adurl_id +
				", lastupdatetime='" + lastupdatetime + '\'' +
				", isdownloadcomplete=" + isdownloadcomplete +
				", xy='" + xy + '\'' +
				", terminalid='" + terminalid + '\'' +
				", streetname='" + streetname + '\'' +
				", versionno='" + versionno + '\'' +
				'}';
	}
}
