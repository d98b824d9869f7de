/*
 * Carries one menu screen's settings: titles, font sizes and extra text, all as strings, together
 * with one list for each item bean kind, including the hot and normal type-3 rows.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

import java.util.ArrayList;

public class MealMenuBean {
    public String menu_name;//菜单名称
    public String text_size;//菜单值字体大小
    public String text_size1;//类型一值字体大小
    public String text_size2;//类型二值字体大小
    public String other;//菜单其他信息
    public String other1;//类型一其他信息
    public String other2;//类型二其他信息
    public String menuTitle;
    public String menuTitle1;
    public String menuTitle2;
    public String menutype2Title;
    public String menutype3Title;
    public String type2Other;
    public String type3Other;


    public ArrayList<MenuBean1>meanBean1s;
    public ArrayList<MenuBean2> menuBean2s;
    public ArrayList<MenuType2Bean> menuType2Beans;
    public ArrayList<MenuType3HotBean> menuType3HotBeans;
    public ArrayList<MenuType3NomalBean> menuType3NomalBeans;

}
