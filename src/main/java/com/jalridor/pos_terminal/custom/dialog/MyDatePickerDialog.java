/*
 * Lets the user pick a start or end date and reports it through OnListener, along with which of
 * the two it was. The type set in the constructor or in showDialog chooses the title and is passed
 * back on confirm. showDialog can also move the picker to a date given as dash-separated text.
 * Confirm and cancel each call the listener, if one is set, and then dismiss.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;

import java.util.Calendar;

/**
 * 作 用: 日期选择对话框
 */
public class MyDatePickerDialog extends Dialog {

    private Context context;
    /**
     * START or END; a null passed to the constructor or showDialog is replaced with START.
     */
    private PickerType type;

    private TextView tv_title,tv_cancel,tv_confirm;
    private DatePicker datePicker;

    private OnListener onListener = null;

    public MyDatePickerDialog(Context c, PickerType type){
        super(c);
        context = c;
        this.type = type;
        if (this.type == null){
            this.type = PickerType.START;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_mydatepicker);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        if (type == PickerType.START){
            tv_title.setText(R.string.str_msg4);
        }else {
            tv_title.setText(R.string.str_msg5);
        }

        //去掉日历
        ViewGroup rootView = (ViewGroup) datePicker.getChildAt(0);
        if (rootView != null){
            View calendarView = rootView.getChildAt(0);
            if (calendarView != null) {
                calendarView.setVisibility(View.GONE);
            }
        }

        try {
            int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_confirm.setClickable(true);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null){
                    // The month comes from DatePicker and is zero-based, so March is 2.
                    onListener.confirm(type,datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
                }
                dismiss();
            }
        });

        tv_cancel.setClickable(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null){
                    onListener.cancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Moves the picker to the given calendar's day and also resets the type and title to START. It
     * does nothing before onCreate has built the picker.
     */
    public void updateDate(Calendar calendar){
        if (datePicker != null && calendar != null) {
            type = PickerType.START;
            tv_title.setText(R.string.str_msg4);
            datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    public PickerType getPickerType(){
        return type;
    }

    public enum PickerType{
        START,END
    }

    public void showDialog(){
        showDialog(type,null);
    }

    public void showDialog(PickerType type,String curDate){
        // Builds the views on the first call (a no-op later), so curDate reaches the picker.
        create();
        this.type = type;
        if (this.type == null){
            this.type = PickerType.START;
        }
        if (tv_title != null){
            if (type == PickerType.START){
                tv_title.setText(R.string.str_msg4);
            }else {
                tv_title.setText(R.string.str_msg5);
            }
        }
        if (datePicker != null && curDate != null) {
            if (curDate.trim().length() > 0) {
                // Formats the picker's current day as year-month-day, with the month shifted to
                // one-based and zero-padded, so the update is skipped when curDate already
                // matches.
                String curStr = String.format("%d-%02d-%02d",datePicker.getYear(),datePicker.getMonth()+1,datePicker.getDayOfMonth());
                if (!curStr.equals(curDate.trim())){
                    try {
                        // Expects year, month and day separated by '-', with a one-based month;
                        // e.g. a month part of 3 becomes picker month 2. Text that fails to parse
                        // or has too few parts leaves the picker unchanged.
                        String[] date = curDate.trim().split("-");
                        int year = Integer.parseInt(date[0]);
                        int month = Integer.parseInt(date[1]) - 1;
                        int day = Integer.parseInt(date[2]);
                        datePicker.updateDate(year,month,day);
                    }catch (Exception e){
                    }
                }
            }
        }
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        show();
        // A touch outside closes this dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener listener){
        this.onListener = listener;
    }

    public interface OnListener{
        void cancel();
        void confirm(PickerType pickerType,int year,int month,int dayOfMonth);
    }
}
