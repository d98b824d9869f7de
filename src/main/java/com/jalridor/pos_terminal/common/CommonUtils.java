/*
 * Static helpers shared by the terminal's screens: a RenderScript blur overlay for a layout, dp/sp
 * conversion and half-up rounding, keypad key lists for the on-screen counter, locale switching
 * and language codes, MD5 hex digests, network and IP lookups, runtime-permission checks and
 * session teardown. Several methods read or reset static state held in CommonFileds, such as the
 * tracked activity list, current store, pos and checker, cached screen size and secondary screen
 * display. reLogin and killAll finish every other tracked activity, clear those fields and start a
 * fresh entry screen, so code that reads the fields afterwards sees null or empty values until
 * they are set again.
 */
package com.jalridor.pos_terminal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.WelcomeActivity;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.log.LoginActivity;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application flags; any exception leaves the result
     * false.
     */
    public static boolean isDebugApk(Context context){
        boolean isDebug=false;
        try {
            isDebug=((context.getApplicationInfo().flags& ApplicationInfo.FLAG_DEBUGGABLE)!=0);
        }catch (Exception e){}
        return isDebug;
    }

    /**
     * 高斯模糊
     */
    public static View blurBitmap(Context context, ViewGroup shotView, ViewGroup v, float radius,int backgroundRid){
        // Returns null without drawing when either group is missing or is not a RelativeLayout or
        // FrameLayout, the two containers where a full-size child can be stacked over the existing
        // content.
        if(shotView == null || v == null)
            return null;
        if((!(shotView instanceof RelativeLayout) && !(shotView instanceof FrameLayout)) ||
                (!(v instanceof RelativeLayout) && !(v instanceof FrameLayout))){
            return null;
        }
        // Enabling the drawing cache makes getDrawingCache return a bitmap of the group as
        // currently drawn; it is disabled again once the blurred pixels have been copied out.
        shotView.setDrawingCacheEnabled(true);
        Bitmap bkg = shotView.getDrawingCache();
        // The output bitmap matches the snapshot size and uses ARGB_8888, four bytes per pixel, to
        // fit the U8_4 element the blur script is created with.
        Bitmap overlay = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bkg);
        Allocation allOut = Allocation.createFromBitmap(rs, overlay);
        // ScriptIntrinsicBlur takes radii up to 25, so any value above 25 or below 0 is replaced
        // by 5; e.g. 30 becomes 5 while 12.5 is used as given.
        if(radius > 25 || radius < 0){
            radius = 5;
        }
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        // forEach writes into the output allocation, and copyTo moves those pixels into the
        // overlay bitmap before the RenderScript context is destroyed.
        allOut.copyTo(overlay);
        rs.destroy();
        shotView.setDrawingCacheEnabled(false);
        // One LayoutParams instance sized to the captured group is shared by the wrapper, the
        // image and the tint view, so all three cover the same area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(shotView.getWidth(), shotView.getHeight());
        RelativeLayout root_rl = new RelativeLayout(context);
        root_rl.setLayoutParams(lp);
        ImageView imageview = new ImageView(context);
        imageview.setLayoutParams(lp);
        imageview.setImageBitmap(overlay);
        TextView transparent_tv = new TextView(context);
        transparent_tv.setLayoutParams(lp);
        // backgroundRid may be a color resource id or a raw ARGB value: if resolving it as a
        // resource throws, the number itself is used as the color.
        int tmp_color = backgroundRid;
        try {
            tmp_color = context.getResources().getColor(backgroundRid);
        }catch (Exception e){}
        transparent_tv.setBackgroundColor(tmp_color);
        root_rl.addView(imageview);
        root_rl.addView(transparent_tv);
        // When the blur goes on the captured group itself it is appended last so it draws above
        // the content; on a different group it is inserted at index 0, behind that group's other
        // children.
        if(shotView == v){
            v.addView(root_rl);
        }else{
            v.addView(root_rl,0);
        }
        return root_rl;
    }

    /**
     * Blurs a group onto itself, with the color_AA000000 tint layered over the blurred image.
     */
    public static View blurBitmap(Context context, ViewGroup shotView ,float radius){
        return blurBitmap(context,shotView,shotView,radius,R.color.color_AA000000);
    }


    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10dp at
     * density 1.75 gives 17.5 + 0.5 = 18.0, cast to 18.
     */
    public static int dp2px(Context context, float dpVal)
    {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses scaledDensity, which follows the user's font-size setting; the 0.5 is added but the
     * result stays a float, e.g. 14sp at 2.0 gives 28.5.
     */
    public static float sp2px(Context context, float spVal)
    {
        return spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f;
    }


    /**
     * Fills the shared screen size only while either dimension is still 0, so the first call
     * caches the default display's width and height and later calls leave them unchanged.
     */
    public static void setScreenSizeToGloble(Context context){
        if(CommonFileds.screenWidth == 0 || CommonFileds.screenHeight == 0){
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            Display defaultDisplay = windowManager.getDefaultDisplay();
            CommonFileds.screenWidth = defaultDisplay.getWidth();
            CommonFileds.screenHeight = defaultDisplay.getHeight();
        }
    }



    /**
     * Builds keypad keys in row order: for TYPE_SIXTEEN each row of three digits gets a +10, +20
     * or +50 key as a fourth column and the last row is C, 0, point, Del (16 keys); TYPE_TWELVE
     * ends with point, 0, Del (12 keys); any other type, such as TYPE_NINE, yields only digits 1
     * to 9.
     */
    public static ArrayList<CounterBean> getCounterBeans(CounterBean.CounterType counterType){
        ArrayList<CounterBean> beans = new ArrayList<>();
        // For digit and plus keys the CounterBean constructor rebuilds the label from the count,
        // so the string passed here only matters for the other key types.
        beans.add(new CounterBean(1,"1", CounterBean.CounterItemType.TYPE_DIGIT));
        beans.add(new CounterBean(2,"2", CounterBean.CounterItemType.TYPE_DIGIT));
        beans.add(new CounterBean(3,"3", CounterBean.CounterItemType.TYPE_DIGIT));
        if(counterType == CounterBean.CounterType.TYPE_SIXTEEN){
            beans.add(new CounterBean(10,"+10", CounterBean.CounterItemType.TYPE_PLUS_DIGIT));
        }
        beans.add(new CounterBean(4,"4", CounterBean.CounterItemType.TYPE_DIGIT));
        beans.add(new CounterBean(5,"5", CounterBean.CounterItemType.TYPE_DIGIT));
        beans.add(new CounterBean(6,"6", CounterBean.CounterItemType.TYPE_DIGIT));
        if(counterType == CounterBean.CounterType.TYPE_SIXTEEN){
            beans.add(new CounterBean(20,"+20", CounterBean.CounterItemType.TYPE_PLUS_DIGIT));
        }
        beans.add(new CounterBean(7,"7", CounterBean.CounterItemType.TYPE_DIGIT));
        beans.add(new CounterBean(8,"8", CounterBean.CounterItemType.TYPE_DIGIT));
        beans.add(new CounterBean(9,"9", CounterBean.CounterItemType.TYPE_DIGIT));
        if(counterType == CounterBean.CounterType.TYPE_SIXTEEN){
            beans.add(new CounterBean(50,"+50", CounterBean.CounterItemType.TYPE_PLUS_DIGIT));
            beans.add(new CounterBean(-1,"C", CounterBean.CounterItemType.TYPE_CLEAR));
            beans.add(new CounterBean(0,"0", CounterBean.CounterItemType.TYPE_DIGIT));
            beans.add(new CounterBean(-1,"•", CounterBean.CounterItemType.TYPE_POINT));
            beans.add(new CounterBean(-1,"Del", CounterBean.CounterItemType.TYPE_DELETE));
        }else if(counterType == CounterBean.CounterType.TYPE_TWELVE){
            beans.add(new CounterBean(-1,"•", CounterBean.CounterItemType.TYPE_POINT));
            beans.add(new CounterBean(0,"0", CounterBean.CounterItemType.TYPE_DIGIT));
            beans.add(new CounterBean(-1,"Del", CounterBean.CounterItemType.TYPE_DELETE));
        }
        return beans;
    }



    public static double getFormatNumber(double money){
        // BigDecimal.valueOf takes the double's shortest decimal form, so a value stored just
        // below a half still rounds up.
        BigDecimal b = BigDecimal.valueOf(money);
        // Rounds half-up to two places, e.g. 2.345 becomes 2.35.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * Rounds half-up to two places first, then formats with %.2f in the default locale, so the
     * decimal separator follows that locale; e.g. 3.005 gives "3.01".
     */
    public static String doubleToString(double d){
        return String.format("%.2f",getFormatNumber(d));
    }


    /**
     * Same half-up rounding as getFormatNumber but to three places, e.g. 1.2345 becomes 1.235.
     */
    public static double getWeightFormat2(double weight){
        BigDecimal b = BigDecimal.valueOf(weight);
        return b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }



    /**
     * Maps "en" to English, "zh" to Chinese as used in Taiwan, "cn" to Simplified Chinese, and
     * null or any other mark to the default locale; spaces around the mark are ignored.
     */
    public static void setPOSLanguage(Resources resource, String mark) {
        DisplayMetrics metrics = resource.getDisplayMetrics();
        Configuration config = resource.getConfiguration();
        if (mark == null) {
            config.locale = Locale.getDefault();
        } else {
            if(mark.trim().equals("en")) {
                config.locale = Locale.ENGLISH;
            }else if(mark.trim().equals("zh")) {
                config.locale = new Locale("zh","TW");
            }else if(mark.trim().equals("cn")) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            }else{
                config.locale = Locale.getDefault();
            }
        }
        // updateConfiguration applies the locale to this Resources object, so strings loaded
        // through it afterwards use the new language; views already inflated keep their current
        // text.
        resource.updateConfiguration(config,metrics);
    }

    /**"en","zh-hk","zh-cn"**/
    public static String getCurrentLanguage(Context context){
        // Checks run in order on the lowercase "language-country" string: en-US gives "en", zh-HK
        // and zh-TW both give "zh-hk", and zh-CN or any other locale falls through to "zh-cn".
        Configuration cf = context.getResources().getConfiguration();
        String lang = cf.locale.getLanguage() + "-" + cf.locale.getCountry();
        lang = lang.toLowerCase();
        if(lang.contains("en")){
            return "en";
        }else if(lang.contains("hk")){
            return "zh-hk";
        }else if(lang.contains("tw")){
            return "zh-hk";
        }else{
            return "zh-cn";
        }
    }

    /**
     * Returns an empty string if MD5 is unavailable; otherwise each char is cast to a byte,
     * keeping only its low eight bits, and those bytes are hashed.
     */
    public static String string2MD5(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return "";
        }
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] md5Bytes = md5.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff gives the unsigned byte value, and values below 16 get a leading
            // zero so each byte becomes two hex digits and the result has 32 characters; e.g. 0x0A
            // is written "0a".
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();

    }


    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network reports false; otherwise the result is the active
        // network's isAvailable flag.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }




    /**
     * Unlike killAll, this expects the activity and checker lists to be non-null, also clears the
     * session and the database tables, and sends the user to LoginActivity instead of
     * WelcomeActivity.
     */
    public static void reLogin(BaseActivity context){
        for(Activity item:CommonFileds.activities){
            // The caller is skipped because it must stay alive to start LoginActivity; it finishes
            // itself right after.
            if(context == item){
                continue;
            }
            item.finish();
        }
        CommonFileds.activities.clear();

        SessionManager.clear(context);
        context.startActivity(new Intent(context, LoginActivity.class));
        context.finish();
        CommonFileds.currentStore = null;
        CommonFileds.currentPos = null;
        CommonFileds.currentChecker = null;
        CommonFileds.checkerBeans.clear();
        CommonFileds.manageActivity = null;
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        dataBaseHelper.clearTables(null,false);
    }

    /**
     * Resets the same shared state as reLogin but keeps the session and database and restarts at
     * WelcomeActivity; null lists are replaced with empty ones instead of cleared, so later code
     * can iterate them.
     */
    public static void killAll(BaseActivity context){
        if(CommonFileds.activities !=null){
            for(Activity item:CommonFileds.activities){
                if(context == item){
                    continue;
                }
                item.finish();
            }
            CommonFileds.activities.clear();
        }else {
            CommonFileds.activities = new ArrayList<>();
        }

        context.startActivity(new Intent(context, WelcomeActivity.class));
        context.finish();
        CommonFileds.manageActivity = null;
        CommonFileds.currentStore = null;
        CommonFileds.currentPos = null;
        CommonFileds.currentChecker = null;
        if(CommonFileds.checkerBeans == null){
            CommonFileds.checkerBeans = new ArrayList<>();
        }else{
            CommonFileds.checkerBeans.clear();
        }
    }

    /**
     * An app status of -1 from AppStatusManager triggers killAll; true tells the caller it has
     * been finished and the app is restarting from WelcomeActivity.
     */
    public static boolean isNeedRestart(BaseActivity context){
        boolean isNeedRestart = false;
        if(AppStatusManager.getInstance().getAppStatus() == -1){
            killAll(context);
            isNeedRestart = true;
        }
        return isNeedRestart;
    }

    /**
     * Builds an HTML font tag string, e.g. ("12", "#FF0000", true) gives <font
     * color='#FF0000'><b>12</b></font>; null or blank text yields an empty string, while the color
     * is inserted exactly as given.
     */
    public static String makeStr(String text, String color, boolean isBold) {
        if (text == null || text.trim().length() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='").append(color).append("'>");
        if (isBold) {
            sb.append("<b>");
        }
        sb.append(text);
        if (isBold) {
            sb.append("</b>");
        }
        sb.append("</font>");
        return sb.toString();
    }


    /**
     * 权限验证
     */
    public static boolean isPermissionsAllGranted(Context context,
                                                  String[] permissions, int permissionCode) {
        // The cast happens before the version check, so a context that is not an Activity throws
        // ClassCastException on every version.
        Activity activity = (Activity) context;
        // Below Android 6.0 permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0才用动态权限
            return true;
        }
        List<String> permissionsList = new ArrayList<>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            // 逐个判断你需要的权限是否已经通过
            if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissions[i]);
            }
        }
        int size = permissionsList.size();
        // Only permissions not yet granted are requested, under permissionCode; false means the
        // outcome arrives later through the activity's permission result callback.
        if (size != 0) {
            // 请求权限方法
            activity.requestPermissions(permissionsList.toArray(new String[size]),
                    permissionCode);
            return false;
        } else {
            return true;
        }
    }



    /**
     * On Gingerbread and later this opens the app's details page via APPLICATION_DETAILS_SETTINGS;
     * older versions target the settings app's InstalledAppDetails screen with the package passed
     * as an extra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void goToSettings(Context mContext){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    mContext.getPackageName());
        }
        mContext.startActivity(intent);
    }




    /**更新扩展屏数据**/
    public static void updateDisplay(Fragment fragment,boolean isToPay){
        // Forwards to the secondary screen display only when one has been set; otherwise the call
        // does nothing.
        if(CommonFileds.secondaryScreenDislay!=null)
            CommonFileds.secondaryScreenDislay.updateData(fragment,isToPay);
    }

    public static void updateGoods(Fragment fragment,Object goods){
        // Same null guard as updateDisplay, passing the goods object through unchanged.
        if(CommonFileds.secondaryScreenDislay!=null)
            CommonFileds.secondaryScreenDislay.updateGoods(fragment,goods);
    }


    /**
     * Null or blank text clears the view; other text is shown trimmed.
     */
    public static void setMsgToTextView(TextView board,String msg){
        if(msg==null||msg.trim().length()==0)
            board.setText("");
        else
            board.setText(msg.trim());
    }

    /**
     * Null-tolerant equality: the same reference or two nulls are equal, a single null is not,
     * otherwise String.equals decides.
     */
    public static boolean isEquals(String f,String s){
        if(f==s)
            return true;
        if(f==null||s==null)
            return false;
        return f.equals(s);
    }


    public static enum DrawablePosition{LEFT,TOP,RIGHT,BOTTOM}
    /**
     * 给TextView 设置一个图片
     * @param position 图片方位
     */
    public static void setTextViewOneDrawable(Context context, TextView txt, int iconRid, DrawablePosition position){
        // A null position leaves the TextView unchanged; BOTTOM is handled by the final else.
        if(position == null)
            return;
        Drawable moneyDrawable = context.getDrawable(iconRid);
        // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
        // width and height; the other three sides are set to null, removing any drawable there.
        moneyDrawable.setBounds(0, 0, moneyDrawable.getMinimumWidth(), moneyDrawable.getMinimumHeight());
        if(position == DrawablePosition.LEFT){
            txt.setCompoundDrawables(moneyDrawable,null,null,null);
        }else if(position == DrawablePosition.TOP){
            txt.setCompoundDrawables(null,moneyDrawable,null,null);
        }else if(position == DrawablePosition.RIGHT){
            txt.setCompoundDrawables(null,null,moneyDrawable,null);
        }else{
            txt.setCompoundDrawables(null,null,null,moneyDrawable);
        }
    }

    /**
     * Compares the event's X and Y with the view's rectangle from getLocationInWindow, so the
     * event must use window coordinates; e.g. a view at (100,200) sized 300x80 spans x 100 to 400
     * and y 200 to 280, so a touch at (150,300) returns true. Points on the border count as
     * outside, and a null view returns false.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null ) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }




    /**
     * 自身Apk的版本号
     */
    public static String getVersionCode(Context mContext) {
        // Returns the integer versionCode as text, or an empty string when the package lookup
        // throws.
        String verCode = "";
        try {
            verCode = String.valueOf(mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        return verCode;
    }




    /*
     * 获取当前网络的IP地址
     */
    @SuppressWarnings("deprecation")
    private static String getIpAddress(Context context) {
        String ip = "";

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        } catch (Exception ex) {
            ip = "";
        }
        return defaultIp(ip);
    }

    /**
     * Replaces an empty or null address with 0.0.0.0.
     */
    private static String defaultIp(String ip) {
        if ("".equals(ip) || ip == null)
            ip = "0.0.0.0";
        return ip;
    }


    /**
     * Checks mobile, then Wi-Fi, then Ethernet and uses the first one connected: Wi-Fi reads the
     * address from WifiManager, the other two take the first non-loopback IPv4 interface address.
     * With none connected the result is an empty string; each branch and the result are logged at
     * error level under MYPOS.
     */
    public static String getDeviceIp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        String ip = "";
        if (mobile != null && mobile.isConnected()) {// 移动网络
            Log.e("MYPOS", "000");
            ip = getLocalIpAddress();
        } else if (wifi != null && wifi.isConnected()) {// 无线网络
            Log.e("MYPOS", "111");
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ip = intToIp(wm.getConnectionInfo().getIpAddress());
        } else if (ethernet != null && ethernet.isConnected()) {// 有线网络
            Log.e("MYPOS", "222");
            ip = getLocalIpAddress();
        }
        Log.e("MYPOS", ip);
        return ip;
    }


    /**
     * 获取本地IP函数
     */
    public static String getLocalIpAddress() {
        String ip="";
        try {
            // Returns the first non-loopback IPv4 address in the order interfaces and addresses
            // are enumerated; a SocketException or no match gives an empty string.
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress cInetAddress = inetAddresses.nextElement();
                    if (!cInetAddress.isLoopbackAddress()
                            && cInetAddress instanceof Inet4Address) {
                        return cInetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return ip;
    }
    /*
     * 将得到的int类型的IP转换为String类型
     */
    public static String intToIp(int ip) {
        // Same low-byte-first octet order as the Wi-Fi address; >> binds tighter than &, so each
        // shift happens before masking.
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".");
        sb.append(ip >> 8 & 0xff).append(".");
        sb.append(ip >> 16 & 0xFF).append(".");
        sb.append(ip >> 24 & 0xFF);
        return sb.toString();
    }

    /**
     * With scale 2, 2.675f is read as 2.675 and becomes 2.68; with scale 0, 3.5f becomes 4.0.
     */
    public static float getScaleFloat(float f,int scale){
        // Half-up rounding to the given scale, applied to the float's shortest decimal form.
        BigDecimal b = new BigDecimal(String.valueOf(f));
        f = b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
        return f;
    }


    /**
     * 播放音乐 周期较短的
     */
    public static void playSound(Context context, int soundRid) {
        // A resource id of 0 plays nothing. MediaPlayer.create returns a prepared player, so start
        // follows at once, and the completion listener releases it so the caller keeps no
        // reference.
        if(soundRid == 0) return;
        final MediaPlayer mp = MediaPlayer.create(context, soundRid);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }





}
