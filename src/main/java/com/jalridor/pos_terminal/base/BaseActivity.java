/*
 * Common base for the app's full-screen activities. onCreate hides the title and status bars
 * before the superclass builds the window, reads the build type and screen size, and adds the
 * activity to a shared list. A subclass can install a scan listener that takes over key handling.
 * In non-debug builds, resume, pause and touch events are passed to Bugtags. A helper sets the
 * layout weights of two views by id.
 */
package com.jalridor.pos_terminal.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bugtags.library.Bugtags;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * Starts true, so nothing goes to Bugtags until onCreate reads the real build type.
     */
    protected boolean isDebugApk = true;
    /**
     * Installed through setOnScanListener; its return value becomes the result of onKeyDown.
     */
    public interface OnScanListener {
        boolean onScanListener(int keyCode, KeyEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Requested before super.onCreate, because a window feature can no longer be requested
        // once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        isDebugApk = CommonUtils.isDebugApk(this);
        CommonUtils.setScreenSizeToGloble(this);
        CommonFileds.activities.add(this);
        // A subclass that already set a positive height keeps it; otherwise the default is 50 dp,
        // converted to pixels by the screen density.
        if (maxTitleHeight<=0){
            maxTitleHeight = CommonUtils.dp2px(this, 50);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    protected int maxTitleHeight;

    /**
     * Both views need LinearLayout params, because of the casts below. If either view is missing,
     * or the array is not exactly two long, nothing changes. Example: {1f, 2f} gives the second
     * view twice the share of the first.
     */
    protected void setWeight(int id1, int id2, float[] weights) {
        View view1 = findViewById(id1);
        View view2 = findViewById(id2);
        if (view1 == null || view2 == null || weights.length != 2) {
            return;
        }
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
        params1.weight = weights[0];
        params2.weight = weights[1];
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private OnScanListener scanListener;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once a listener is set, it gets every key, the back key included, and the default
        // handling is skipped.
        if (scanListener != null) {
            return scanListener.onScanListener(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void setOnScanListener(OnScanListener scanListener) {
        this.scanListener = scanListener;
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!isDebugApk){
            Bugtags.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!isDebugApk) {
            Bugtags.onPause(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!isDebugApk){
            Bugtags.onDispatchTouchEvent(this, ev);
        }


        return super.dispatchTouchEvent(ev);
    }
}
