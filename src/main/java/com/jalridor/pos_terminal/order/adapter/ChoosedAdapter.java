/*
 * Lists the cart lines of the order screen, each with name, unit price, quantity and line total,
 * and lets the operator pick one line and type a new quantity. Two pieces of state drive this:
 * selectedBean, the highlighted line, and holder, the view holder whose quantity editor is open,
 * or null. A tap on a row moves the selection and asks ChooseFragment to load or clear its set
 * meal. Digits arrive through updateInputCount, and the sure button passes the parsed count to
 * ChooseFragment.changeCount. The fragment's calls into the public update methods find a bean's
 * on-screen holder through the LinearLayoutManager and patch it directly.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;
import com.jalridor.pos_terminal.order.meal.ChoosedMealAdapter;

import java.util.ArrayList;

public class ChoosedAdapter extends RecyclerView.Adapter<ChoosedAdapter.ChoosedViewHolder> {

    private OrderActivity context;

    private ArrayList<LocalCartBean> goodsBeans;

    private ChooseFragment fragment;
    /**
     * Compared by reference with each bound bean to decide the highlight. When the selection
     * moves, its index is found with indexOf, which uses equals.
     */
    public LocalCartBean selectedBean;

    /**
     * The holder whose quantity editor is open, or null. updateInputCount writes into it, and
     * setInputGone closes it and clears this field.
     */
    public ChoosedViewHolder holder;

    private String str_rmb_flag;
    private String str_tips10;

    private int color_E8E8F1;
    private int color_FFFFFF;
    private int color_888888;
    private int color_FF8A15;

    public ChoosedAdapter(OrderActivity context, ChooseFragment fragment, ArrayList<LocalCartBean> goodsBeans) {
        this.context = context;
        this.fragment = fragment;
        this.goodsBeans = goodsBeans;

        Resources resources = context.getResources();
        // Currency prefix placed before every price and total shown.
        this.str_rmb_flag = context.str_rmb_flag;

        // Shown when sure is pressed with an empty or zero input.
        str_tips10 = resources.getString(R.string.str_tips10);

        color_E8E8F1 = resources.getColor(R.color.color_E8E8F1);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        color_888888 = resources.getColor(R.color.color_888888);
        color_FF8A15 = resources.getColor(R.color.color_FF8A15);
    }

    @NonNull
    @Override
    public ChoosedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_choosed_item, viewGroup,false);
        return new ChoosedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChoosedViewHolder vh, int position) {
        final LocalCartBean goodsBean = goodsBeans.get(position);
        vh.tv_name.setText(goodsBean.goods_name);
        // The line total is quantity times the unit price plus priceChange. For example, 3 × (10.0
        // + 1.5) shows the prefix followed by doubleToString of 34.5.
        vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (goodsBean.goods_price + goodsBean.priceChange)));
        vh.tv_count_meal.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);
        vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);

        vh.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_price + goodsBean.priceChange) + " /" + goodsBean.sale_unit_name);

        // Set-meal lines show tv_count_meal instead of tv_count, plus the edit icon and prompt.
        // Their nested meal list appears only when there are diet types and the quantity is above
        // zero.
        if (goodsBean.is_set_meal == 1) {
            vh.tv_count_meal.setVisibility(View.VISIBLE);

            vh.tv_price.setVisibility(View.VISIBLE);
            vh.tv_count.setVisibility(View.GONE);

            vh.iv_edit_meal.setVisibility(View.VISIBLE);
            vh.tv_meal_prompt.setVisibility(View.VISIBLE);

            if (goodsBean.dietTypeBeans != null && goodsBean.dietTypeBeans.size() != 0 && goodsBean.goods_qty > 0) {
                vh.mealRecyclerView.setVisibility(View.VISIBLE);

                vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
            } else {
                vh.mealRecyclerView.setVisibility(View.GONE);
            }

        } else {
            vh.tv_count_meal.setVisibility(View.GONE);

            vh.tv_price.setVisibility(View.VISIBLE);
            vh.tv_count.setVisibility(View.VISIBLE);

            vh.tv_meal_prompt.setVisibility(View.GONE);

            vh.iv_edit_meal.setVisibility(View.GONE);

            vh.mealRecyclerView.setVisibility(View.GONE);
        }

        // Only the selected bean's row is highlighted. With no editor open, the row just gets the
        // highlight. With one open, this row takes over the editor, copying the text typed so far
        // from the old holder, and becomes the new holder. This matters because after recycling
        // the selected bean may be bound to a different view holder.
        if (selectedBean == goodsBean) {
            vh.view.setBackgroundColor(color_E8E8F1);
            if (holder == null) {
                vh.tv_count.setTextColor(color_888888);
                //修改数量编辑框
                vh.ll_edit.setVisibility(View.GONE);
            } else {
                vh.tv_count.setTextColor(color_FF8A15);

                String str = holder.tv_input_count.getText().toString();
                vh.tv_input_count.setText(str);

                // Sure is enabled only for a non-empty input other than "0". updateInputCount and
                // getAndChangeCount apply the same test.
                if (str.trim().length() == 0 || str.trim().equals("0")) {
                    vh.tv_sure.setClickable(false);
                    vh.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure2);
                } else {
                    vh.tv_sure.setClickable(true);
                    vh.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure);
                }
                //修改数量编辑框
                vh.ll_edit.setVisibility(View.VISIBLE);

                holder = vh;
            }
        } else {
            vh.view.setBackgroundColor(color_FFFFFF);
            vh.tv_count.setTextColor(color_888888);
            //修改数量编辑框
            vh.ll_edit.setVisibility(View.GONE);
        }


        // The flag's tag holds the goods_itemid that startAnimation ran for. A holder rebound to
        // another item, a missing tag, or a tag that is not an int hides the flag, so it never
        // shows on the wrong line.
        if (vh.iv_flag.getTag() != null) {
            try {
                int tag = (int) vh.iv_flag.getTag();
                if (tag != goodsBean.goods_itemid) {
                    vh.iv_flag.setTag(null);
                    vh.iv_flag.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                vh.iv_flag.setVisibility(View.GONE);
            }
        } else {
            vh.iv_flag.setVisibility(View.GONE);
        }



        // The unit shown beside the typed quantity in the editor.
        vh.tv_unit.setText("" + goodsBean.sale_unit_name);
        //确定
        vh.tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input_str = vh.tv_input_count.getText().toString();
                // Same non-empty, non-"0" rule as the enabled state. A blank or zero input only
                // shows str_tips10 and leaves the editor open.
                if (input_str.trim().length() != 0 && !input_str.trim().equals("0")) {

                    // Closes the editor first, so holder is already null when changeCount runs.
                    setInputGone();

                    vh.tv_input_count.setText("");
                    //修改数量编辑框
                    vh.ll_edit.setVisibility(View.GONE);

                    // The input is made only of appended digits, at most nine (updateInputCount),
                    // so it fits an int.
                    int change_count = Integer.parseInt(input_str);
                    // Hands over this row's holder and bean along with the new count.
                    fragment.changeCount(vh, goodsBean, change_count);
                } else {
                    Toast.makeText(context, str_tips10, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The edit icon on a set-meal line acts like a tap on the whole row.
        vh.iv_edit_meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.view.performClick();
            }
        });

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index of the previous selection, so that row can be redrawn without the
                // highlight.
                int old_position = -1;
                if (selectedBean != null) {
                    // A second tap on the selected row keeps the selection and any open editor. It
                    // only reloads or clears the set meal, and only when the fragment's
                    // currentMealBean is null.
                    if (selectedBean == goodsBean) {
                        //重新获取套餐
                        if (fragment.currentMealBean == null) {
                            if (selectedBean.is_set_meal == 1) {
                                //是套餐则查出来重新显示
                                fragment.getLocalMealByGoodsId(selectedBean);
                            } else {
                                //不是套餐则重置为null
                                fragment.resetCurrentMealBean();
                            }
                        }
                        return;
                    } else {
                        old_position = goodsBeans.indexOf(selectedBean);
                    }
                }

                // The open editor belongs to the previous selection, so it is closed before the
                // selection moves.
                setInputGone();

                selectedBean = goodsBean;

                // Rebinds the previous row so it drops the highlight. The tapped row is painted at
                // once below rather than waiting for a rebind.
                notifyItemChanged(old_position);

                vh.view.setBackgroundColor(color_E8E8F1);

                if (selectedBean.is_set_meal == 1) {
                    //是套餐则查出来重新显示
                    fragment.getLocalMealByGoodsId(selectedBean);
                } else {
                    //不是套餐则重置为null
                    fragment.resetCurrentMealBean();
                }
            }
        });
    }


    /**
     * Rebinds the bean's row so its count, price and total are redrawn. A null bean is ignored.
     */
    public void updateCount(LocalCartBean bean) {
        if (bean == null)
            return;

        int position = goodsBeans.indexOf(bean);
        notifyItemChanged(position);
    }

    /**
     * If an editor is open, clears its typed text, resets the count colour and hides it. Either
     * way holder ends up null, so this can be called when nothing is open.
     */
    public void setInputGone() {
        if (holder != null) {
            holder.tv_input_count.setText("");
            //修改数量编辑框
            holder.tv_count.setTextColor(color_888888);
            holder.ll_edit.setVisibility(View.GONE);
        }
        holder = null;
    }

    /**
     * holder must not be null here. A leading "0" is replaced rather than kept, e.g. "0" then 5
     * gives "5", and "1" then 5 gives "15". Digits past the ninth are not taken, so the count
     * stays within int.
     */
    public void updateInputCount(int number) {
        String str = holder.tv_input_count.getText().toString();
        if (str == null || str.trim().length() == 0 || str.trim().equals("0")) {
            str = "";
        }
        if (str.length() < 9) {
            str += number;
        }
        holder.tv_input_count.setText(str);

        // Checked after the append. Pressing 0 on an empty input leaves "0", which keeps sure
        // disabled.
        if (str.trim().length() == 0 || str.trim().equals("0")) {
            holder.tv_sure.setClickable(false);
            holder.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure2);
        } else {
            holder.tv_sure.setClickable(true);
            holder.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure);
        }
    }

    /**
     * 更新旧item
     *
     * @param rv_choosed
     * @param oldBean
     */
    public void updateOldSelectedBG(RecyclerView rv_choosed, LocalCartBean oldBean) {
        // Patches oldBean's on-screen row directly instead of rebinding it. The child index is the
        // position minus the first visible position; for example, position 6 with first visible 4
        // is child 2. A bean not in the list, or scrolled out of the laid-out range, is skipped.
        int oldPosition = goodsBeans.indexOf(oldBean);
        if (oldPosition == -1)
            return;
        if (oldPosition < goodsBeans.size()) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_choosed.getLayoutManager();
            int first = linearLayoutManager.findFirstVisibleItemPosition();

            if (oldPosition >= first) {
                View child_old = rv_choosed.getChildAt(oldPosition - first);

                if (child_old != null) {

                    ChoosedViewHolder holder = (ChoosedViewHolder) rv_choosed.getChildViewHolder(child_old);
                    if (holder != null)
                        holder.view.setBackgroundColor(color_FFFFFF);
                }
            }
        }
    }

    /**
     * 更新旧item
     *
     * @param rv_choosed
     * @param oldBean
     */
    public void updateOldEdit(RecyclerView rv_choosed, LocalCartBean oldBean) {
        // Same lookup as updateOldSelectedBG. When oldBean's row is laid out, it closes whichever
        // editor is open through setInputGone.
        int oldPosition = goodsBeans.indexOf(oldBean);
        if (oldPosition == -1)
            return;
        if (oldPosition < goodsBeans.size()) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_choosed.getLayoutManager();
            int first = linearLayoutManager.findFirstVisibleItemPosition();

            if (oldPosition >= first) {
                View child_old = rv_choosed.getChildAt(oldPosition - first);

                if (child_old != null) {

                    ChoosedViewHolder holder = (ChoosedViewHolder) rv_choosed.getChildViewHolder(child_old);
                    if (holder != null)
                        setInputGone();
                }
            }
        }
    }

    /**
     * Opens the quantity editor on the bean's on-screen row, pre-filled with oldCount, and makes
     * that row's holder the open one. Nothing happens if the row is not currently laid out.
     */
    public void getAndChangeCount(RecyclerView rv_choosed, LocalCartBean bean, int oldCount){
        int oldPosition = goodsBeans.indexOf(bean);
        if (oldPosition == -1)
            return;
        if (oldPosition < goodsBeans.size()) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_choosed.getLayoutManager();
            int first = linearLayoutManager.findFirstVisibleItemPosition();

            if (oldPosition >= first) {
                View child_old = rv_choosed.getChildAt(oldPosition - first);

                if (child_old != null) {

                    ChoosedViewHolder holder_old = (ChoosedViewHolder) rv_choosed.getChildViewHolder(child_old);
                    if (holder_old != null) {

                        // Becomes the editor that updateInputCount and onBindViewHolder read from.
                        holder=holder_old;

                        holder_old.tv_count.setTextColor(color_FF8A15);
                        holder.tv_input_count.setText(""+oldCount);
                        holder.ll_edit.setVisibility(View.VISIBLE);

                        String str = holder.tv_input_count.getText().toString();
                        holder_old.tv_input_count.setText(str);

                        // With oldCount 0 the input shows "0" and sure stays disabled.
                        if (str.trim().length() == 0 || str.trim().equals("0")) {
                            holder_old.tv_sure.setClickable(false);
                            holder_old.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure2);
                        } else {
                            holder_old.tv_sure.setClickable(true);
                            holder_old.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure);
                        }

                        // When the row is the last visible one, the list scrolls to its position
                        // so the expanded editor row is brought into view.
                        if (oldPosition==linearLayoutManager.findLastVisibleItemPosition()){
                            rv_choosed.scrollToPosition(oldPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新选中item
     *
     * @param rv_choosed
     * @param bean
     * @param isAdd
     */
    public void startAnimation(RecyclerView rv_choosed, LocalCartBean bean, boolean isAdd) {
        // Refreshes the bean's row in place after its quantity changed, without a rebind, and
        // plays the flag animation. A bean not in the list, or not laid out, is skipped.
        int newPosition = goodsBeans.indexOf(bean);
        if (newPosition == -1)
            return;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_choosed.getLayoutManager();
        int first = linearLayoutManager.findFirstVisibleItemPosition();

        //更新新选中的
        if (newPosition >= first) {
            View child_new = linearLayoutManager.findViewByPosition(newPosition);
            if (child_new != null) {
                ChoosedViewHolder holder = (ChoosedViewHolder) rv_choosed.getChildViewHolder(child_new);

                if (holder != null) {

                    // Hide messages are keyed by goods_itemid. A pending hide for the same item is
                    // cancelled before the new animation starts, so the earlier message cannot
                    // hide the new flag too soon.
                    handler.removeMessages(bean.goods_itemid);
                    holder.iv_flag.clearAnimation();
                    if (isAdd) {
                        holder.iv_flag.setImageResource(R.drawable.icon_add_one);
                    } else {
                        holder.iv_flag.setImageResource(R.drawable.icon_sub_one);
                    }

                    holder.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(bean.goods_price + bean.priceChange) + " /" + bean.sale_unit_name);
                    holder.tv_count.setText(bean.goods_qty + " " + bean.sale_unit_name);
                    holder.tv_count_meal.setText(bean.goods_qty + " " + bean.sale_unit_name);

                    holder.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(bean.goods_qty * (bean.goods_price + bean.priceChange)));

                    holder.view.setBackgroundColor(color_E8E8F1);
                    // Ties the visible flag to this item; onBindViewHolder hides it if the holder
                    // is later bound to another item.
                    holder.iv_flag.setTag(bean.goods_itemid);

                    holder.mealAdapter.updateData(bean.dietTypeBeans);

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_flag);
                    // Set-meal lines get no flag. Otherwise a hide message is posted with a delay
                    // equal to the animation's duration, so the flag disappears as the animation
                    // ends.
                    if (bean.is_set_meal != 1) {
                        //不是套餐才执行
                        holder.iv_flag.setVisibility(View.VISIBLE);
                        holder.iv_flag.startAnimation(animation);

                        Message message = Message.obtain();
                        message.what = bean.goods_itemid;
                        message.obj = holder.iv_flag;
                        handler.sendMessageDelayed(message, animation.getDuration());
                    } else {
                        holder.iv_flag.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /**
     * Runs on the looper of the thread that created the adapter. For each due message it stops the
     * flag's animation, clears its tag and makes it INVISIBLE, which keeps its space, unlike GONE.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                if (msg.obj instanceof View) {
                    View v = (View) msg.obj;
                    v.clearAnimation();
                    v.setTag(null);
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    };


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across inserts or removals.
        return position;
    }


    public class ChoosedViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public TextView tv_name;
        public TextView tv_total;

        public TextView tv_count;

        public TextView tv_price;
        public TextView tv_count_meal;
        public TextView tv_meal_prompt;
        public ImageView iv_edit_meal;

        //修改数量编辑框
        public LinearLayout ll_edit;
        public TextView tv_input_count;
        public TextView tv_unit;
        public TextView tv_sure;
        public TextView tv_cancel;

        public ImageView iv_flag;

        public RecyclerView mealRecyclerView;
        public ChoosedMealAdapter mealAdapter;

        public ChoosedViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_total = (TextView) itemView.findViewById(R.id.tv_total);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);

            tv_price = itemView.findViewById(R.id.tv_price);
            tv_count_meal = itemView.findViewById(R.id.tv_count_meal);
            tv_meal_prompt = itemView.findViewById(R.id.tv_meal_prompt);
            iv_edit_meal = itemView.findViewById(R.id.iv_edit_meal);

            //修改数量编辑框
            ll_edit = (LinearLayout) itemView.findViewById(R.id.ll_edit);
            tv_input_count = (TextView) itemView.findViewById(R.id.tv_input_count);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
            tv_sure = (TextView) itemView.findViewById(R.id.tv_sure);
            tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            tv_sure.setClickable(true);
            tv_cancel.setClickable(true);

            // Set once per holder, because closing the editor does not depend on the bound bean.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setInputGone();

                    //修改数量编辑框
                    ll_edit.setVisibility(View.GONE);
                }
            });


            iv_flag = (ImageView) itemView.findViewById(R.id.iv_flag);

            // Each holder owns its own nested meal list and adapter. onBindViewHolder and
            // startAnimation swap its data through updateData.
            mealRecyclerView = itemView.findViewById(R.id.mealRecyclerView);
            mealRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mealAdapter = new ChoosedMealAdapter(context, new ArrayList<>());
            mealRecyclerView.setAdapter(mealAdapter);

        }
    }
}
