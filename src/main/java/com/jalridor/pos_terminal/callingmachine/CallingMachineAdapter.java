/*
 * RecyclerView adapter that shows one text cell per wait number, colored by the flag given at
 * construction. A map passed to setValue marks which numbers to highlight, and a cell whose number
 * is a key in it blinks with one shared fading animation. Every bind clears the cell's earlier
 * animation before deciding again.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;

import java.util.List;
import java.util.Map;

public class CallingMachineAdapter extends RecyclerView.Adapter<CallingMachineAdapter.CallingMachineViewHolder> {


    /**
     * Only the presence of a key matters; the Boolean values are never read, and a null map means
     * no highlighting.
     */
    Map<String, Boolean> changColorMap;

    public void setValue(Map<String, Boolean> changColorMap) {
        this.changColorMap = changColorMap;
    }

    private Context context;

    private List<String> list;


    /**
     * 0 是待取餐，1 是烹调中
     */

    private String flag;

    public CallingMachineAdapter(Context context, List<String> list, String flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;

        // Alpha fades from 1.0 to 0.3 and back. The first pass plus 20 repeats gives 21 passes of
        // 600 ms, about 12.6 s of blinking.
        animation = new AlphaAnimation(1.0f, 0.3f);
        animation.setRepeatCount(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(600);

    }

    AlphaAnimation animation;

    @Override
    public CallingMachineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_machine_item, parent, false);

        CallingMachineAdapter.CallingMachineViewHolder viewHolder = new CallingMachineAdapter.CallingMachineViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CallingMachineAdapter.CallingMachineViewHolder holder, final int position) {
        try {
            // Cleared first because holders are reused, so a recycled cell does not keep blinking
            // for a number that is no longer highlighted.
            holder.tv_name.clearAnimation();

            if (list != null && list.size() > 0) {


                String waitNum = list.get(position);
                holder.tv_name.setText(waitNum);


                if (changColorMap != null) {

                    if (changColorMap.get(waitNum) != null) {


                        holder.tv_name.startAnimation(animation);

                    }
                }

            }


        } catch
        (Exception ex) {

            ex.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {

        return list == null ? 0 : list.size();
    }

    public class CallingMachineViewHolder extends RecyclerView.ViewHolder {


        private TextView tv_name;


        public CallingMachineViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);

            // The color is set once per holder, when it is created: a flag of "0" gets one color
            // and any other value gets the other.
            if ("0".equals(flag)) {
                tv_name.setTextColor(context.getResources().getColor(R.color.color_5AA800));
            } else {
                tv_name.setTextColor(context.getResources().getColor(R.color.color_FFCC00));
            }
        }
    }
}
