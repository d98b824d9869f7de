/*
 * Lists carousel items as rows of alternating colour that show each item's absoluteurl and
 * strcaption. Tapping the row or its strcaption text passes the item's absoluteurl to
 * HtmlUrlListener.loadUrlData.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.orderstystem.bean.CarouselResult;
import com.jalridor.pos_terminal.orderstystem.interfaces.HtmlUrlListener;

import java.util.ArrayList;

public class HtmlUrlAdapter extends RecyclerView.Adapter<HtmlUrlAdapter.HtmlUrlHolder>{

    private Context context;
    private ArrayList<CarouselResult.Item> items;
    private HtmlUrlListener htmlUrlListener;

    public HtmlUrlAdapter(Context context, ArrayList<CarouselResult.Item> items, HtmlUrlListener htmlUrlListener) {
        this.context = context;
        this.items = items;
        this.htmlUrlListener = htmlUrlListener;
    }

    @Override
    public HtmlUrlHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.html_url_item,viewGroup,false);
        HtmlUrlHolder viewHolder = new HtmlUrlHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HtmlUrlHolder htmlUrlHolder, int i) {
        // Final so the click handlers use the item bound to this position.
        final CarouselResult.Item item = items.get(i);
        // Even positions get color_EEEEEE and odd ones color_D8D8D8, so rows 0, 1 and 2 go EEEEEE,
        // D8D8D8, EEEEEE.
        if(i%2 == 0){
            htmlUrlHolder.ll_html.setBackgroundColor(context.getResources().getColor(R.color.color_EEEEEE));
        }else{
            htmlUrlHolder.ll_html.setBackgroundColor(context.getResources().getColor(R.color.color_D8D8D8));
        }
        // tv_html shows the URL and tv_num the caption.
        htmlUrlHolder.tv_html.setText(item.absoluteurl);
        htmlUrlHolder.tv_num.setText(item.strcaption);
        // tv_num gets its own handler because a view with a click listener takes the taps landing
        // on it, so the row handler below would not see them; both pass the same URL.
        htmlUrlHolder.tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                htmlUrlListener.loadUrlData(item.absoluteurl);
            }
        });
        htmlUrlHolder.ll_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                htmlUrlListener.loadUrlData(item.absoluteurl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HtmlUrlHolder extends RecyclerView.ViewHolder{
        TextView tv_html,tv_num;
        LinearLayout ll_html;
        public HtmlUrlHolder(View itemView) {
            super(itemView);
            tv_html = itemView.findViewById(R.id.tv_html);
            tv_num = itemView.findViewById(R.id.tv_num);
            ll_html = itemView.findViewById(R.id.ll_html);
        }
    }
}
