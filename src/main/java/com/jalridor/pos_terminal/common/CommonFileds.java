/*
 * Holds static, app-wide mutable state and constants shared between screens. This covers the font
 * size offset, the language code, the base URLs, grid weights and spacing, the selected store, POS
 * and cashier, the open activities, and the goods chosen for an order. Any class can read or
 * reassign the non-final fields directly, with no synchronization, and all of it resets to these
 * initial values when the process restarts. textSize is a string that readers such as
 * MealType3NomalAdapter parse as a float and add to a base size, so "0" means no offset.
 */
package com.jalridor.pos_terminal.common;

import android.app.Activity;
import android.os.Environment;

import com.jalridor.pos_terminal.SecondaryScreenDislay;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.manage.bean.StoreBean;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.orderstystem.bean.Card_List;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonFileds {


    /**
     * 字体大小 （默认标准）
     */
    public static String textSize ="0";

    /**
     * 当前语言
     */
    public static String currentLanguage="cn";

    /**
     * URL地址
     */
    public static String baseUrl = "https://shop.example";


    /**
     * 普通
     */
    public static String normalBaseUrl = "https://shop.example";

    public static String scopeid = "8";


    public static int DATABASE_VERSION = 14;


    public static final int CASH_SCALE = 2;//小数保留几位
    /**
     * The path is built once, when the class is first loaded, from the external storage root plus
     * a CrashInfos folder.
     */
    public static String crashInfoLogPath = Environment.getExternalStorageDirectory().toString() + File.separator+"CrashInfos";

    public static final float[] POS_WEIGHT_LIST = {1, 5.5f};
    public static final int POS_COLUMNS_LIST = 1;
    public static final float POS_SPACING_LIST = 16;
    public static final float[] ORDER_WEIGHT_LIST = {1,2};
    public static final int ORDER_COLUMNS_LIST = 5;
    public static final float ORDER_SPACING_LIST = 16;
    public static final int STORE_COLUMNS_LIST = 1;

    public static final float[] ORDER_COUNTER_WEIGHT = {1.6f,1};
    public static final float PAY_COUNTER_RATE = 0.43f;
    public static final float MEMBER_SIZE_RATE = 0.85f;
    public static final float ORDER_COUNTER_MARGIN = 16f;
    public static final float COUNTER_SPACING = 5;
    public static final float TITLE_HEIGHT = 50;
    public static final float TITLE_SPACING_TOP  = 3;
    public static ManageActivity manageActivity;
    public static StoreBean currentStore;
    public static PosBean currentPos;
    public static CheckerBean currentChecker;

    /**
     * 60*60*24*1000 is 86,400,000 ms, one day. It is computed in int arithmetic, which fits below
     * 2^31, and then widened to long.
     */
    public static long ORDER_OVERTIME = 60*60*24*1000;
    /**
     * Both values stay 0 until some code assigns them, so readers that divide by them need to run
     * after that assignment.
     */
    public static int screenHeight, screenWidth;
    public static SecondaryScreenDislay secondaryScreenDislay;

    public static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * /statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn
     */
    public static final String payMeUrl = "/statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn/";

    /**
     * checkerBeans, choosedGoodsBeans and card_lists start as empty lists, so readers get an empty
     * list rather than null before any data is loaded.
     */
    public static List<CheckerBean> checkerBeans = new ArrayList<>();
    public static  String goods_type_id = "";
    public static  String goods_type_name = "";
    public static ArrayList<GoodsBean> choosedGoodsBeans = new ArrayList<>();
    /**
     * Starts as null and stays null until a goods item is stored, so readers must check for null.
     */
    public static GoodsBean goodsBeanTemp = null;
    /**
     * pos_type starts at -1, while pos_cate_id starts at 0 by Java's default for int fields.
     */
    public static int pos_type = -1;
    public static  int pos_cate_id;
    public static ArrayList<Card_List> card_lists = new ArrayList<>();
}
