/*
 * Builds the rows of a list of member discount cards: each row shows the level name and card code,
 * striped background, and an effective or expired label. updateData must run before rows are drawn
 * so the server clock offset is known; until then that offset is zero and expiry is judged by the
 * device clock alone. The card list given to the constructor is the same list the adapter clears
 * and refills.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.manage.bean.MemberResponse;

import java.util.ArrayList;

/**
 * @Description: 优惠卡
 */
public class DiscountCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MemberResponse.DiscountCard> beans;
    /**
     * askTime is the server request time in milliseconds; mTime is how far the server clock runs
     * ahead of the device clock at the moment of the update.
     */
    private long askTime,mTime;
    private int color_E6E6E6,color_F7F7F7;
    private int color_abnormal,color_normal;
    public DiscountCardAdapter(Context context, ArrayList<MemberResponse.DiscountCard> beans) {
        this.context = context;
        this.beans = beans;
        Resources resources = context.getResources();
        color_E6E6E6 = resources.getColor(R.color.color_E6E6E6);
        color_F7F7F7 = resources.getColor(R.color.color_F7F7F7);
        color_abnormal = resources.getColor(R.color.color_FF3B30);
        color_normal = resources.getColor(R.color.color_4CD964);
    }

    /**
     * Takes the server time in seconds and stores the clock offset. For example, a server time of
     * 1000 s against a device time of 998,000 ms gives mTime = 2000. bs must not be the adapter's
     * own list, because clearing first would leave nothing to copy back. A null bs simply empties
     * the list.
     */
    public void updateData(long askTimeAtSecond, ArrayList<MemberResponse.DiscountCard> bs){
        this.askTime = askTimeAtSecond * 1000L;
        this.mTime = askTime - System.currentTimeMillis();
        this.beans.clear();
        if (bs != null){
            beans.addAll(bs);
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context,R.layout.layout_discount_card_item, null);
            holder = new ViewHolder();
            holder.tv_level = convertView.findViewById(R.id.tv_level);
            holder.tv_card_num = convertView.findViewById(R.id.tv_card_num);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MemberResponse.DiscountCard bean = beans.get(position);

        // Even rows and odd rows get alternating shades. Setting the colour on every bind keeps
        // recycled rows from carrying the wrong stripe.
        if (position % 2 == 0){
            convertView.setBackgroundColor(color_E6E6E6);
        }else {
            convertView.setBackgroundColor(color_F7F7F7);
        }

        CommonUtils.setMsgToTextView(holder.tv_level,bean.memclassname);
        CommonUtils.setMsgToTextView(holder.tv_card_num,bean.classmember_code);

        // Shifts the expiry into device time before comparing. With mTime = 2000, a card expiring
        // at 1001 s gives 1,001,000 − 2000 = 999,000 ms. That is still effective while the device
        // clock reads below 999,000.
        if ((bean.expirydate * 1000L - mTime) > System.currentTimeMillis()){
            holder.tv_status.setText(R.string.str_effective);
            holder.tv_status.setTextColor(color_normal);
        }else {
            holder.tv_status.setText(R.string.str_expired);
            holder.tv_status.setTextColor(color_abnormal);
        }
        return convertView;
    }

    public class ViewHolder{
        public TextView tv_level,tv_card_num,tv_status;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
