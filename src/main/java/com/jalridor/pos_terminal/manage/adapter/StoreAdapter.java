/*
 * Shows stores as cards in a RecyclerView, each with a logo, name, creator, creation date and a
 * status button. When isactive is 1, the button opens the store through StoreFragment.openStore.
 * Otherwise it carries the str_building text, and a tap only shows that text as a toast.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.StoreBean;
import com.jalridor.pos_terminal.manage.fragment.StoreFragment;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {
    private ArrayList<StoreBean> storeBeans;

    private ManageActivity context;
    private StoreFragment fragment;

    private String str_building;

    /**
     * Both are shared by all cards. itemParams sets the card width and margins, and logoParams is
     * a square whose side is a quarter of itemWidth.
     */
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams logoParams;

    public StoreAdapter(ManageActivity context, StoreFragment fragment, ArrayList<StoreBean> storeBeans, int itemWidth, int margin) {
        this.context = context;
        this.fragment = fragment;
        this.storeBeans = storeBeans;
        this.str_building = context.getString(R.string.str_building);

        itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(margin, margin, margin, margin);

        // Integer division: an itemWidth of 402 gives a 100 by 100 logo.
        int logoWidth = itemWidth / 4;
        logoParams = new LinearLayout.LayoutParams(logoWidth, logoWidth);
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_store_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoreViewHolder holder, int position) {
        final StoreBean storeBean = storeBeans.get(position);

        // A blank or null logo path falls back to ic_launcher; a non-blank one is trimmed and
        // loaded by the activity's loadImage.
        if (storeBean.stores_logo != null && storeBean.stores_logo.trim().length() > 0) {
            context.loadImage(storeBean.stores_logo.trim(), holder.iv_store_logo);
        } else {
            holder.iv_store_logo.setImageResource(R.drawable.ic_launcher);
        }
        holder.tv_store_name.setText("" + storeBean.stores_name);
        holder.tv_store_creator.setText("" + storeBean.publishedname);
        holder.tv_create_time.setText(storeBean.enterdate);
        // The button's styling and its click check both read isactive, so its look and its action
        // match.
        if (storeBean.isactive == 1) {
            holder.tv_status.setBackgroundResource(R.drawable.bg_ffa718);
            holder.tv_status.setText(R.string.str_go_store);
        } else {
            holder.tv_status.setBackgroundResource(R.drawable.bg_closed);
            holder.tv_status.setText(str_building);
        }

        // Set on each bind with this bind's storeBean, so a recycled holder acts on the store now
        // at its position.
        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storeBean.isactive == 1) {
                    fragment.openStore(storeBean);
                } else {
                    Toast.makeText(context, str_building,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return storeBeans == null ? 0 : storeBeans.size();
    }

    /**
     * An inner class, so it can apply the adapter's itemParams and logoParams to each inflated
     * card.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ImageView iv_store_logo;
        public TextView tv_store_name;
        public TextView tv_store_creator;
        public TextView tv_create_time;
        public TextView tv_status;

        public StoreViewHolder(View view) {
            super(view);
            this.view = view;
            this.view.setLayoutParams(itemParams);

            this.iv_store_logo = view.findViewById(R.id.iv_store_logo);
            this.tv_store_name = view.findViewById(R.id.tv_store_name);
            this.tv_store_creator = view.findViewById(R.id.tv_store_creator);
            this.tv_create_time = view.findViewById(R.id.tv_create_time);
            this.tv_status = view.findViewById(R.id.tv_status);
            tv_status.setClickable(true);

            this.iv_store_logo.setLayoutParams(logoParams);
        }
    }
}
