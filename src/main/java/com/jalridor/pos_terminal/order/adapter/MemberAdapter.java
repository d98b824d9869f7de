/*
 * Lists members for selection in SelectMemberActity. The row matching the activity's
 * currentMemberBean is highlighted, and all other rows alternate two stripe colours. Tapping a
 * different member refreshes the list and passes that member to showMember. The highlight is
 * worked out again on every getView from currentMemberBean, so the adapter keeps no selection
 * state of its own. The ListView reference is used only to reach rows that are already on screen.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.manage.bean.MemberResponse;
import com.jalridor.pos_terminal.order.SelectMemberActity;

import java.util.ArrayList;

/**
 * @Description: 会员展示
 */
public class MemberAdapter extends BaseAdapter {

    private SelectMemberActity context;
    private ArrayList<MemberResponse.MemberBean> beans;
    private int color_E6E6E6,color_F7F7F7,color_selected;
    private ListView listView;
    public MemberAdapter(SelectMemberActity context,ListView listView, ArrayList<MemberResponse.MemberBean> beans) {
        this.context = context;
        this.listView = listView;
        this.beans = beans;
        Resources resources = context.getResources();
        color_E6E6E6 = resources.getColor(R.color.color_E6E6E6);
        color_F7F7F7 = resources.getColor(R.color.color_F7F7F7);
        color_selected = resources.getColor(R.color.color_FFE9C5);
    }

    /**
     * Copies bs into the list given to the constructor, so bs must not be that same list, or it
     * would be cleared before the copy. A null bs leaves the list empty.
     */
    public void updateData(ArrayList<MemberResponse.MemberBean> bs){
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
            convertView = View.inflate(context,R.layout.layout_member_item, null);
            holder = new ViewHolder();
            holder.tv_member_name = convertView.findViewById(R.id.tv_member_name);
            holder.tv_member_addr = convertView.findViewById(R.id.tv_member_addr);
            holder.tv_member_id = convertView.findViewById(R.id.tv_member_id);
            holder.tv_member_phone = convertView.findViewById(R.id.tv_member_phone);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MemberResponse.MemberBean bean = beans.get(position);
        // Selection is matched by userid, not by object identity, so a reloaded bean for the same
        // member is still highlighted.
        if (context.currentMemberBean != null && bean.userid == context.currentMemberBean.userid ){
            convertView.setBackgroundColor(color_selected);
        } else {
            if (position % 2 == 0){
                convertView.setBackgroundColor(color_E6E6E6);
            }else {
                convertView.setBackgroundColor(color_F7F7F7);
            }
        }


        // When the full name is null or blank, the mobile number stands in as the displayed name.
        if (bean.fullname != null && bean.fullname.trim().length() > 0){
            holder.tv_member_name.setText(bean.fullname.trim());
        }else {
            CommonUtils.setMsgToTextView(holder.tv_member_name,bean.mobilenum);
        }
        CommonUtils.setMsgToTextView(holder.tv_member_addr,bean.geoloc_address);
        CommonUtils.setMsgToTextView(holder.tv_member_id,bean.member_code);
        CommonUtils.setMsgToTextView(holder.tv_member_phone,bean.mobilenum);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the member who is already selected does nothing. Any other tap redraws
                // the rows and hands the member to the activity.
                if (context.currentMemberBean == null || bean.userid != context.currentMemberBean.userid) {
                    notifyDataSetChanged();
                    context.showMember(bean);
                }
            }
        });

        return convertView;
    }

    /**
     * Restores the plain stripe colour of one row without rebinding the whole list. indexOf finds
     * the row by equals. The adapter position is turned into a child index by subtracting the
     * first visible position; for example, position 12 with first visible 9 is child 3. Rows that
     * are off screen or not found are left alone.
     */
    private void updateItemBG(MemberResponse.MemberBean memberBean){
        if (memberBean == null) return;
        int position = beans.indexOf(memberBean);
        if (position == -1) return;
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position < firstVisiblePosition || position > lastVisiblePosition) return;
        View view = listView.getChildAt(position - firstVisiblePosition);
        if (view == null)return;
        if (position % 2 == 0){
            view.setBackgroundColor(color_E6E6E6);
        }else {
            view.setBackgroundColor(color_F7F7F7);
        }

    }
    public class ViewHolder{
        public TextView tv_member_name,tv_member_addr,tv_member_id,tv_member_phone;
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
