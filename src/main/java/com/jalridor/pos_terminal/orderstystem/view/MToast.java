/*
 * A Toast that shows a custom layout, inflated once in the constructor. The text and image views
 * from that layout are kept in fields, so setText and setImage change them before the toast is
 * shown.
 */
package com.jalridor.pos_terminal.orderstystem.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos_terminal.R;

/**
 * @desc    : 通用消息提示
 */

public class MToast extends Toast {
    TextView tv;
    ImageView iv_toast;

    public MToast(Context context) {
        super(context);
        View toast_view = LayoutInflater.from(context).inflate(R.layout.toastview, null);
        tv = toast_view.findViewById(R.id.tv_toast);
        iv_toast = toast_view.findViewById(R.id.iv_toast);
        setView(toast_view);
    }


    /**
     * set text
     */
    public void setText(String text) {
        tv.setText(text);
    }

    /**
     * set image
     */
    public void setImage(int iv) {
        // Takes a drawable resource id and updates the inflated image view in place.
        iv_toast.setImageResource(iv);
    }
}
