/*
 * Binds a list of strings to grid cells inflated from call_machine_item and sets each cell's text.
 * A cell blinks with one shared alpha animation when its string is a key in the map given to
 * setValue. The flag picks one of two text colors, applied once when a cell's ViewHolder is built.
 * Recycled cells keep their holder in the view tag.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    private String flag;
    Map<String, Boolean> changColorMap;
    /**
     * Fades alpha from 1 to 0.3 and back in 600 ms legs; a repeat count of 20 gives 21 legs, about
     * 12.6 seconds per run.
     */
    AlphaAnimation animation;

    public void setValue(Map<String, Boolean> changColorMap) {
        this.changColorMap = changColorMap;
    }

    public GridViewAdapter(Context context, List<String> list, String flag) {
        super();
        this.context = context;
        this.list = list;
        this.flag = flag;
        animation = new AlphaAnimation(1f, 0.3f);
        //下面几行控制动画的一些属性
        animation.setRepeatCount(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(600);
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null == list ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.call_machine_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // A recycled cell may still be blinking for its previous name, so the animation is
            // cleared before rebinding.
            viewHolder.tv_name.clearAnimation();
            if (this.list != null && list.size() > 0) {
                String name = list.get(position);
                viewHolder.tv_name.setText(name);
                // Any non-null value counts, so a name mapped to false still blinks; only a
                // missing key or a null value leaves the cell still.
                if (changColorMap != null && changColorMap.get(name) != null) {
                    viewHolder.tv_name.startAnimation(animation);
                }
            }
        } catch (Exception e) {
            // Errors while binding, such as a position past the list end, are printed and the cell
            // is returned unchanged.
            e.printStackTrace();
        }

        return convertView;
    }

    private void setAuto(View item, String name) {
        if (changColorMap != null && changColorMap.get(name) != null) {
            item.clearAnimation();
            item.startAnimation(animation);
        }
    }

    class ViewHolder {

        protected TextView tv_name;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            if ("0".equals(flag)) {
                tv_name.setTextColor(context.getResources().getColor(R.color.color_5AA800));
            } else {
                tv_name.setTextColor(context.getResources().getColor(R.color.color_FFCC00));
            }
        }
    }
}
