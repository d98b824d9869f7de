// Stand-in for the swipe-menu RecyclerView library (the one served is built on the old support
// RecyclerView): fills a row's menus when one is opened.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
