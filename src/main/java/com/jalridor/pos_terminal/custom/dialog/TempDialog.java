/*
 * A dialog in the TempDialog style whose content is the wait layout, made white and invisible, so
 * showing it puts up a window with nothing visible in it.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.jalridor.pos_terminal.R;

/**
 * 作用：临时提示框
 */

public class TempDialog extends Dialog {

    private Activity context;
    private View view;

    public TempDialog(Activity c){
        super(c, R.style.TempDialog);
        this.context = c;

        view = View.inflate(context, R.layout.dialog_wait,null);
        view.setBackgroundColor(0xffffffff);
        // The view is hidden but still laid out, so it keeps its size.
        view.setVisibility(View.INVISIBLE);
    }

    public void showDialog(){
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }
}
