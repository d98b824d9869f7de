/*
 * Holds a serializable reply that describes a carousel: its status, the counters for the item
 * range, the list of media items with their URLs and MIME types, and its timing values. Both this
 * class and Item implement Serializable, so a whole result with its item list can go through Java
 * serialization. If Item did not implement it, writing a result that has items would throw
 * NotSerializableException.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CarouselResult implements Serializable{
	
	public int status;
	public int itemCount;
	public int itemIndexMin;
	public int itemIndexMax;
	public String terminalid;
	public String updatetime;
    /**
     * id : 227
     * sortorder : 0
     * strcaption :
     * absoluteurl : http://media.example/images/20180531025129_0709.jpg
     * mime : application/octet-stream
     */
	
    public ArrayList<Item> items;

    public String message;
    public String adurl_id;
    public boolean isSuccess;
    public String adurl_name;
    public int idle_second;
    public int rotate_second;
    public boolean needUpdate;
    /**
     * This omits terminalid and updatetime. The items field prints through ArrayList's toString,
     * which calls Item.toString for each element.
     */
    @Override
	public String toString() {
		return "CarouselResult{" +
				"status=" + status +
				", itemCount=" + itemCount +
				", itemIndexMin=" + itemIndexMin +
				", itemIndexMax=" + itemIndexMax +
				", items=" + items +
				", message='" + message + '\'' +
				", adurl_id='" + adurl_id + '\'' +
				", isSuccess=" + isSuccess +
				", adurl_name='" + adurl_name + '\'' +
				", idle_second=" + idle_second +
				", rotate_second=" + rotate_second +
				", needUpdate=" + needUpdate +
				'}';
	}

	/**
	 * Holds one media entry in the shape of the sample above. The caption can be empty, as in that
	 * sample.
	 */
	public static class Item implements  Serializable{
        public int id;
        public int sortorder;
        public String strcaption;
        public String absoluteurl;
        public String mime;
		@Override
		public String toString() {
			return "Item{" +
					"id=" + id +
					", sortorder=" + sortorder +
					", strcaption='" + strcaption + '\'' +
					", absoluteurl='" + absoluteurl + '\'' +
					", mime='" + mime + '\'' +
					'}';
		}
	}
}
