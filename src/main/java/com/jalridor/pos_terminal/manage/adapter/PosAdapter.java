/*
 * Fills a RecyclerView with one card per PosBean. Each card shows the bean's name, TCP address and
 * a type label, plus an open button whose text, colours and side panels follow history_status. The
 * fragment and activity passed in do the real work. A tap on open either calls PosFragment.openPos
 * or, when the fragment's database helper reports that today's data has not been updated, records
 * the request on CommonFileds.manageActivity and hands TYPE_UPDATE to the manage fragment instead.
 * A tap on close asks for confirmation in one PromptDialog shared by all rows, then calls
 * PosFragment.closePos.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.manage.fragment.manageFra.PosFragment;

import java.util.ArrayList;

public class PosAdapter extends RecyclerView.Adapter<PosAdapter.StoreViewHolder> {
    /**
     * The adapter keeps the caller's list itself and reads it by position in onBindViewHolder. A
     * null list counts as empty in getItemCount.
     */
    private ArrayList<PosBean> posBeans;
    private ManageActivity context;
    private PosFragment fragment;

    /**
     * One LayoutParams instance, built in the constructor, that every StoreViewHolder sets on its
     * item view: width itemWidth, wrap-content height and the same margin on all four sides.
     */
    private LinearLayout.LayoutParams itemParams;

    /**
     * Colours are resolved once in the constructor: white for the orange open button, dark grey
     * for the in-use and inactive ones.
     */
    private int color_FFFFFF;
    private int color_3F3F3F;

    /**
     * A single dialog reused for every row's close confirmation; its listener is replaced on each
     * close tap.
     */
    private PromptDialog promptDialog;

    /**
     * Confirmation text for closing; the two strings are shown with a blank line between them.
     */
    private String str_tips4;
    private String str_sure_close_pos;

    public PosAdapter(ManageActivity context, PosFragment fragment, ArrayList<PosBean> posBeans, int itemWidth, int margin) {
        this.context = context;
        this.fragment = fragment;
        this.posBeans = posBeans;
        this.str_tips4 = context.getString(R.string.str_tips4);
        this.str_sure_close_pos = context.getString(R.string.str_sure_close_pos);

        // Created with an empty message because the text is passed to showDialog on each use.
        promptDialog = new PromptDialog(context, "");

        itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(margin, margin, margin, margin);

        Resources resources = context.getResources();
        this.color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        this.color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pos_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreViewHolder holder, int position) {
        // Every text, style, visibility and listener below is set on each bind because holders are
        // recycled; anything left unset would keep what the previous row put there.
        final PosBean posBean = posBeans.get(position);

        // Blank or null names and addresses are written as empty text rather than skipped, for the
        // same recycling reason.
        if (posBean.pos_name != null && posBean.pos_name.trim().length() > 0) {
            holder.tv_name.setText(posBean.pos_name.trim());
        } else {
            holder.tv_name.setText("");
        }

        if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
            holder.tv_tcpip.setText(posBean.tcp_ipaddr.trim());
        } else {
            holder.tv_tcpip.setText("");
        }

        // The first flag equal to 1 decides the label, in this order: cashier, printer, terminal,
        // canteen, number machine, manager. A bean with is_printer = 1 and is_terminal = 1 is
        // labelled as a printer, and one with no flag set gets an empty label.
        if (posBean.is_cashier == 1) {
            holder.tv_pos_type.setText(R.string.str_pos);
        } else if (posBean.is_printer == 1) {
            holder.tv_pos_type.setText(R.string.printerset);
        } else if (posBean.is_terminal == 1) {
            holder.tv_pos_type.setText(R.string.str_terminal);
        } else if (posBean.is_tangshi == 1) {
            holder.tv_pos_type.setText(R.string.str_canteen);
        } else if (posBean.is_nummachine == 1) {
            holder.tv_pos_type.setText(R.string.str_nummachine);
        } else if (posBean.is_manager == 1) {
            holder.tv_pos_type.setText(R.string.str_manager_machine);
        } else {
            holder.tv_pos_type.setText("");
        }

        // Cashier POS, terminals and queue machines get a white-on-orange open button when not in
        // use. All other types get the grey style in every state, which marks that their button
        // does nothing.
        if (posBean.is_cashier == 1 || posBean.is_terminal == 1 || posBean.is_nummachine == 1) {    // 如果是收银机、终端或排队机
            // Each status branch sets tv_open's colour, background and text and the visibility of
            // ll_time, ll_cash, ll_user, tv_close and ll_creator, so no state carries over between
            // recycled rows.
            if (posBean.history_status == 0) {      // 新开单
                holder.tv_open.setTextColor(color_FFFFFF);
                holder.tv_open.setBackgroundResource(R.drawable.bg_ffa718);
                holder.tv_open.setText(R.string.str_new_dialogue);
                holder.ll_time.setVisibility(View.GONE);
                holder.ll_cash.setVisibility(View.GONE);
                holder.ll_user.setVisibility(View.GONE);
                // tv_close and ll_creator are hidden with INVISIBLE rather than GONE, so they keep
                // their space in the card while the other panels collapse.
                holder.tv_close.setVisibility(View.INVISIBLE);
                holder.ll_creator.setVisibility(View.INVISIBLE);
            } else if (posBean.history_status == 3) {      // 已开单
                holder.tv_open.setTextColor(color_3F3F3F);
                holder.tv_open.setBackgroundResource(R.drawable.bg_back4);
                holder.tv_open.setText(R.string.str_using);
                holder.ll_time.setVisibility(View.GONE);
                holder.ll_cash.setVisibility(View.GONE);
                holder.tv_close.setVisibility(View.INVISIBLE);
                holder.ll_creator.setVisibility(View.INVISIBLE);

                if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                    holder.ll_user.setVisibility(View.VISIBLE);
                    holder.tv_user.setText(posBean.pos_history_create_username.trim());
                } else {
                    holder.ll_user.setVisibility(View.GONE);
                }
            } else {
                // Any status other than 0 and 3 lands here. Status 1 shows restart with the close
                // button and creator, while any other value, such as 2, shows the new label with
                // close hidden.
                holder.tv_open.setTextColor(color_FFFFFF);
                if (posBean.history_status == 1) {      // 重开
                    holder.tv_open.setBackgroundResource(R.drawable.bg_ffa718);
                    holder.tv_open.setText(R.string.str_restart);
                    holder.ll_user.setVisibility(View.GONE);
                    holder.tv_close.setVisibility(View.VISIBLE);

                    if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                        holder.ll_creator.setVisibility(View.VISIBLE);
                        holder.tv_creator.setText(posBean.pos_history_create_username.trim());
                    } else {
                        holder.ll_creator.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tv_open.setBackgroundResource(R.drawable.bg_ffa718);
                    holder.tv_open.setText(R.string.str_new_dialogue);
                    holder.ll_user.setVisibility(View.GONE);
                    holder.tv_close.setVisibility(View.INVISIBLE);
                    holder.ll_creator.setVisibility(View.INVISIBLE);
                }

                // For every status in this branch, the close date row appears when the date is
                // non-blank, and the cash row appears only when cash_control is 1, showing
                // cash_sum through CommonUtils.doubleToString.
                if (posBean.close_date != null && posBean.close_date.trim().length() > 0) {
                    holder.ll_time.setVisibility(View.VISIBLE);
                    holder.tv_time.setText(posBean.close_date.trim());
                } else {
                    holder.ll_time.setVisibility(View.GONE);
                }

                if (posBean.cash_control == 1) {
                    holder.ll_cash.setVisibility(View.VISIBLE);
                    holder.tv_cash.setText(CommonUtils.doubleToString(posBean.cash_sum));
                } else {
                    holder.ll_cash.setVisibility(View.GONE);
                }
            }
        } else {
            // Same visibility rules as the branch above, status by status, so the two branches
            // must be changed together.
            if (posBean.history_status == 0) {      // 新开单
                holder.tv_open.setTextColor(color_3F3F3F);
                holder.tv_open.setBackgroundResource(R.drawable.bg_back4);
                holder.tv_open.setText(R.string.str_new_dialogue);
                holder.ll_time.setVisibility(View.GONE);
                holder.ll_cash.setVisibility(View.GONE);
                holder.ll_user.setVisibility(View.GONE);
                holder.tv_close.setVisibility(View.INVISIBLE);
                holder.ll_creator.setVisibility(View.INVISIBLE);
            } else if (posBean.history_status == 3) {      // 已开单
                holder.tv_open.setTextColor(color_3F3F3F);
                holder.tv_open.setBackgroundResource(R.drawable.bg_back4);
                holder.tv_open.setText(R.string.str_using);
                holder.ll_time.setVisibility(View.GONE);
                holder.ll_cash.setVisibility(View.GONE);
                holder.tv_close.setVisibility(View.INVISIBLE);
                holder.ll_creator.setVisibility(View.INVISIBLE);

                if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                    holder.ll_user.setVisibility(View.VISIBLE);
                    holder.tv_user.setText(posBean.pos_history_create_username.trim());
                } else {
                    holder.ll_user.setVisibility(View.GONE);
                }
            } else {
                holder.tv_open.setTextColor(color_3F3F3F);
                if (posBean.history_status == 1) {      // 重开
                    holder.tv_open.setBackgroundResource(R.drawable.bg_back4);
                    holder.tv_open.setText(R.string.str_restart);
                    holder.ll_user.setVisibility(View.GONE);
                    holder.tv_close.setVisibility(View.VISIBLE);

                    if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                        holder.ll_creator.setVisibility(View.VISIBLE);
                        holder.tv_creator.setText(posBean.pos_history_create_username.trim());
                    } else {
                        holder.ll_creator.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tv_open.setBackgroundResource(R.drawable.bg_back4);
                    holder.tv_open.setText(R.string.str_new_dialogue);
                    holder.ll_user.setVisibility(View.GONE);
                    holder.tv_close.setVisibility(View.INVISIBLE);
                    holder.ll_creator.setVisibility(View.INVISIBLE);
                }

                if (posBean.close_date != null && posBean.close_date.trim().length() > 0) {
                    holder.ll_time.setVisibility(View.VISIBLE);
                    holder.tv_time.setText(posBean.close_date.trim());
                } else {
                    holder.ll_time.setVisibility(View.GONE);
                }

                if (posBean.cash_control == 1) {
                    holder.ll_cash.setVisibility(View.VISIBLE);
                    holder.tv_cash.setText(CommonUtils.doubleToString(posBean.cash_sum));
                } else {
                    holder.ll_cash.setVisibility(View.GONE);
                }
            }
        }

        // Listeners are attached on every bind and capture this bind's posBean and holder, so a
        // recycled holder acts on the bean now at its position.
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cashier POS, terminals and queue machines react to a tap, and status 3 is
                // ignored because the device is already open.
                if (posBean.is_cashier == 1 || posBean.is_terminal == 1 || posBean.is_nummachine == 1) {    // 如果是收银机、终端或排队机
                    if (posBean.history_status == 3) {      // 已开单
                        return;
                    }
                    // When dataBaseHelper reports no update today, the open is deferred. The flag
                    // and this button are stored on the shared activity, TYPE_UPDATE is passed to
                    // the manage fragment's left-item handler, and openPos is not called on this
                    // tap.
                    if (!fragment.dataBaseHelper.isTodayUpdate()) {     // 如果未同步数据
                        CommonFileds.manageActivity.isNeedToOpenPos = true;
                        CommonFileds.manageActivity.openPosView = holder.tv_open;
                        context.getManageFragment().getLeftItemClick(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                        return;
                    } else {
                        fragment.openPos(posBean);
                    }
                }
            }
        });

        holder.tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close acts only for cashier POS, terminals and queue machines. The listener is
                // set again on every tap so that confirm closes the POS of this row and not an
                // earlier one.
                if (posBean.is_cashier == 1 || posBean.is_terminal == 1 || posBean.is_nummachine == 1) {    // 如果是收银机、终端或排队机
                    promptDialog.setOnListener(new PromptDialog.OnListener() {
                        @Override
                        public void confirm(int which) {
                            fragment.closePos(posBean);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    // Shown in confirm mode; cancel has an empty body, so only confirm leads to
                    // closePos.
                    promptDialog.showDialog(str_tips4 + "\n\n" + str_sure_close_pos,
                            PromptDialog.DialogType.TYPE_CONFIRM);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return posBeans == null ? 0 : posBeans.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's itemParams; it looks up
     * each child view once per inflated card.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public TextView tv_name;
        public TextView tv_open;
        private LinearLayout ll_time;
        public TextView tv_time;
        private LinearLayout ll_cash;
        public TextView tv_cash;
        private LinearLayout ll_user;
        public TextView tv_user;
        public TextView tv_close;
        private LinearLayout ll_creator;
        public TextView tv_creator;

        public TextView tv_tcpip;

        public TextView tv_pos_type;

        public StoreViewHolder(View view) {
            super(view);
            this.view = view;
            // Replaces the params from inflation with the shared itemParams, which fixes the card
            // width and margins.
            this.view.setLayoutParams(itemParams);

            this.tv_name = view.findViewById(R.id.tv_name);
            this.tv_open = view.findViewById(R.id.tv_open);
            this.ll_time = view.findViewById(R.id.ll_time);
            this.tv_time = view.findViewById(R.id.tv_time);
            this.ll_cash = view.findViewById(R.id.ll_cash);
            this.tv_cash = view.findViewById(R.id.tv_cash);
            this.ll_user = view.findViewById(R.id.ll_user);
            this.tv_user = view.findViewById(R.id.tv_user);
            this.tv_close = view.findViewById(R.id.tv_close);
            this.ll_creator = view.findViewById(R.id.ll_creator);
            this.tv_creator = view.findViewById(R.id.tv_creator);
            this.tv_tcpip = view.findViewById(R.id.tv_tcpip);
            this.tv_pos_type = view.findViewById(R.id.tv_pos_type);

            tv_open.setClickable(true);
            tv_close.setClickable(true);
        }
    }
}
