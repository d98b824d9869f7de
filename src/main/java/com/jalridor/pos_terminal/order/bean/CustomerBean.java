/*
 * Groups per-customer screen state in one object: its views and fragments, member, count, total,
 * creation time and linked LocalOrderBean.
 */
package com.jalridor.pos_terminal.order.bean;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalridor.pos_terminal.manage.bean.MemberResponse;

public class CustomerBean {
    public View view;
    public TextView tv_time;
    public TextView tv_num;
    public Fragment lastFragment;
    public Fragment otherFragment;

    public MemberResponse.MemberBean memberBean;
    public int count=0;
    public double total = 0;

    //time
    public long createTime;

    public LocalOrderBean orderBean;
}
