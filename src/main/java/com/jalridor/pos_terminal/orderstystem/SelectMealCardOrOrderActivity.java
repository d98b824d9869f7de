/*
 * Serves as the entry screen for choosing a meal-card, buffet-order or meal-menu flow, each of
 * which starts a separate activity. A menu icon opens a PicSetPopupWindow with two actions. One
 * toggles the kitchen-print setting kept in SessionManager. The other starts a system image picker
 * whose result comes back to onActivityResult under request code 2, where the file path of the
 * chosen image is stored in the session.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.orderstystem.popup.PicSetPopupWindow;
import com.jalridor.pos_terminal.orderstystem.utils.LogUtils;
import com.jalridor.pos_terminal.orderstystem.utils.UriToFilePathUtils;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

public class SelectMealCardOrOrderActivity extends BaseActivity {

    private ImageView ic_menu;
    private PicSetPopupWindow popupWindow;
    private SessionManager sessionManager;
    private MToast mToast;
    /**
     * Latest print setting read from the session; it is used only inside the popup handler.
     */
    private String print_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_meal_card_or_order);
        sessionManager = SessionManager.getInstance(this);
        // The popup is built before the views so that the menu icon's click handler always finds
        // it.
        initPopupWindow();
        initView();
    }

    private void initView() {
        ic_menu = (ImageView) findViewById(R.id.ic_menu);
        ic_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showPopupWindow(v, null);
            }
        });
    }

    private void initPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PicSetPopupWindow(this);
            popupWindow.setOnMyListener(new PicSetPopupWindow.OnMyListener() {
                @Override
                public void onViewClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_set_print:
                            print_type = sessionManager.getPrintType();
                            // "0" switches to "1" and reports that kitchen printing is off; any
                            // other value, including null, switches to "0" and reports that it is
                            // on.
                            if ("0".equals(print_type)) {
                                // 0 代表厨房打印
                                sessionManager.putPrintType("1");
                                setmToast(getResources().getString(R.string.set_kitchen_no_print), R.drawable.icon_pay_success);
                            } else {
                                sessionManager.putPrintType("0");
                                setmToast(getResources().getString(R.string.set_kitchen_print), R.drawable.icon_pay_success);
                            }
                            break;
                        case R.id.tv_set_pic:
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                            break;
                    }
                }
            });
        }
    }

    private void setmToast(String msg, int resId) {
        mToast = new MToast(this);
        mToast.setText(msg);
        mToast.setImage(resId);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, cancelled picks and null data are ignored, so the stored
        // path keeps its earlier value.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                LogUtils.d("ImageUri", data.toString());
                // The content Uri is turned into a file path before storing, so the session holds
                // a path rather than the Uri.
                String originalPath = UriToFilePathUtils.getFilePathByUri(this, data.getData());
                sessionManager.putImageUri(originalPath);
            }
        }
    }

    public void onMealCard(View view) {
        startActivity(new Intent(this, DownLoadHtmlActivity.class));
    }

    public void onBuffetOrder(View view) {
        startActivity(new Intent(this, AdActivity.class));
    }

    public void onMealMenuCard(View view){
        startActivity(new Intent(this, SelectMealMenuActivity.class));
    }
}
