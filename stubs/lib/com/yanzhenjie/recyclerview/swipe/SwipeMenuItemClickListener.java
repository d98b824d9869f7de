// Stand-in for the swipe-menu RecyclerView library (the one served is built on the old support
// RecyclerView): told when a menu item is clicked.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
