/*
 * Shows a list of scanned cards in a RecyclerView, reading from a list the caller passes in and
 * keeps its own reference to, so any removal made here also changes the caller's list. Each row
 * shows a running number, the date part of the card's end date, the remaining and used amounts,
 * and a delete icon that drops that card and redraws every row.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.orderstystem.bean.Card_List;

import java.util.ArrayList;

public class ScanCardAdapter extends RecyclerView.Adapter<ScanCardAdapter.CardHolder> {
    Context context;
    ArrayList<Card_List> card_lists;

    public ScanCardAdapter(Context context, ArrayList<Card_List> card_lists) {
        this.context = context;
        this.card_lists = card_lists;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_scan_item, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Card_List card_list = card_lists.get(position);
        // Even and odd positions get two different background colours, so the stripes change
        // whenever a removal shifts the positions.
        if (position % 2 == 0) {
            holder.rl_card_scan_item.setBackgroundColor(Color.parseColor("#66D8D8D8"));
        } else {
            holder.rl_card_scan_item.setBackgroundColor(Color.parseColor("#66828282"));
        }
        // The number is the 1-based position, so the first row shows "1" and later rows renumber
        // after a delete.
        holder.tv_card_num.setText("" + (position + 1));
        // Only the text before the first space is kept, so a value of the form "A B" shows "A",
        // and a value with no space is shown whole.
        holder.tv_card_end_date.setText(card_list.valid_end_date.split(" ")[0]);
        holder.tv_left_price.setText(CommonUtils.doubleToString(card_list.left_price));
        holder.tv_use_price.setText(CommonUtils.doubleToString(card_list.used_price));
        holder.iv_delete_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) deletes the card captured at bind time rather than an index, so
                // it still finds the right entry after earlier deletions have shifted the
                // positions.
                card_lists.remove(card_list);
                //通知适配器数据发生变化，但是我们在初始化的时候，是通过getItemCount()的值判断的。所以最终还是以更新过后的项的数量为准。
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return card_lists.size();
    }
    /**
     * Looks up each child view once, when its row is inflated, so that binding only sets values.
     */
    public class CardHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_card_scan_item;
        private TextView tv_card_num;
        private TextView tv_card_end_date;
        private TextView tv_left_price;
        private TextView tv_use_price;
        private ImageView iv_delete_card;

        public CardHolder(View view) {
            super(view);
            rl_card_scan_item = (RelativeLayout) view.findViewById(R.id.rl_card_scan_item);
            tv_card_num = (TextView) view.findViewById(R.id.tv_card_num);
            tv_card_end_date = (TextView) view.findViewById(R.id.tv_card_end_date);
            tv_left_price = (TextView) view.findViewById(R.id.tv_left_price);
            tv_use_price = (TextView) view.findViewById(R.id.tv_use_price);
            iv_delete_card = (ImageView) view.findViewById(R.id.iv_delete_card);
        }
    }
}
