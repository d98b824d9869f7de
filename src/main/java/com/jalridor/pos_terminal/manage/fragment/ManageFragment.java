/*
 * Hosts a collapsible left menu of six entries next to a content area (R.id.manage) in which the
 * matching child screen is shown. The constructor builds the menu items from string resources and
 * takes the activity's support FragmentManager. onCreateView then binds the items to a ListView
 * through ManageLeftAdapter, which is handed this fragment. changeButton is the switching entry
 * point: it creates each child fragment the first time its entry is chosen, shows it, and hides
 * every other created child in a single transaction, so children persist between switches. The
 * arrow button collapses the list and shrinks the left pane to the arrow's own width.
 */
package com.jalridor.pos_terminal.manage.fragment;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.adapter.ManageLeftAdapter;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;
import com.jalridor.pos_terminal.manage.fragment.manageFra.ConversationFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.OrderListFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.RefundsFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.StoreManageFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.UpdateDataFragment;

import java.util.ArrayList;

public class ManageFragment extends BasePosFragment {

    /**
     * Only the three-argument constructor sets this and the fields derived from it; the
     * no-argument constructor leaves items and fragmentManager null, so initView and changeButton
     * need the other constructor.
     */
    private ManageActivity context;
    private APIService mAPIService;
    private WaitDialog waitDialog;
    private RelativeLayout re_left;
    private ImageView iv_bt;
    private ListView listView;

    private FragmentManager fragmentManager;
    /**
     * Overwritten by each changeButton call; it only lives for that one switch.
     */
    private FragmentTransaction transaction;
    /**
     * Each child field stays null until its menu entry is first chosen, and is reused afterwards.
     */
    public PosFragment fragmentPos;
    private UpdateDataFragment fragmentUpdateData;
    public ConversationFragment fragmentConversation;
    public OrderListFragment fragmentOrderList;
    public RefundsFragment fragmentRefunds;
    public StoreManageFragment storeManageFragment;

    private ManageLeftAdapter adapter;
    private ArrayList<ManageLeftBean> items;

    /**
     * Pixel width of the left pane while collapsed, computed once in initView.
     */
    private int btWidth;
    /**
     * This is re_left's own LayoutParams object, so setView changes the pane's size by mutating it
     * in place.
     */
    private LinearLayout.LayoutParams params;

    public ManageFragment() {
    }

    public ManageFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog) {
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = waitDialog;

        fragmentManager = context.getSupportFragmentManager();
        Resources resources = context.getResources();
        items = new ArrayList<>();
        // Only the first entry passes true; the other five pass false.
        items.add(new ManageLeftBean(resources.getString(R.string.str_panel), ManageLeftBean.LeftItemType.TYPE_LIST, true));
        items.add(new ManageLeftBean(resources.getString(R.string.str_update_data), ManageLeftBean.LeftItemType.TYPE_UPDATE, false));
        items.add(new ManageLeftBean(resources.getString(R.string.str_conversation_list), ManageLeftBean.LeftItemType.TYPE_CONVERSATION_LIST, false));
        items.add(new ManageLeftBean(resources.getString(R.string.str_order_list), ManageLeftBean.LeftItemType.TYPE_ORDER_LIST, false));
        items.add(new ManageLeftBean(resources.getString(R.string.str_refunds), ManageLeftBean.LeftItemType.TYPE_ORDER_REFOUNDS, false));
        items.add(new ManageLeftBean(resources.getString(R.string.str_backstage), ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE, false));
    }

    /**
     * Selects a menu entry by type as if the user had tapped it. The first item with that type is
     * located, and its row is clicked only while it is on screen, because a ListView holds child
     * views only for visible rows. For example, with rows 1 to 4 visible, index 3 maps to
     * getChildAt(2). An off-screen or absent type does nothing.
     */
    public void getLeftItemClick(ManageLeftBean.LeftItemType type){
        for (int i = 0; i < items.size(); i++) {
            if(type == items.get(i).type){
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                    View child = listView.getChildAt(i - firstVisiblePosition);
                    if (child != null) {
                        child.performClick();
                    }
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage, container, false);
        // Applies the POS_WEIGHT_LIST weights to the left pane and the content area before
        // initView reads re_left's layout params.
        setWeight(view, R.id.re_left, R.id.manage, CommonFileds.POS_WEIGHT_LIST);
        initView(view);
        return view;
    }

    private void initView(View view) {
        re_left = view.findViewById(R.id.re_left);
        iv_bt = view.findViewById(R.id.iv_bt);
        listView = view.findViewById(R.id.listView);
        adapter = new ManageLeftAdapter(context, this, items);
        listView.setAdapter(adapter);

        // The cast requires re_left's parent to be a LinearLayout.
        params = (LinearLayout.LayoutParams) re_left.getLayoutParams();
        // Collapsed width is the arrow bitmap's width plus the horizontal padding of the button
        // and the pane. For example, a 48 px icon with 8+8 button padding and 4+4 pane padding
        // gives 72 px.
        btWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_arrow_left).getWidth()
                + iv_bt.getPaddingLeft() + iv_bt.getPaddingRight() + re_left.getPaddingLeft() + re_left.getPaddingRight();
        // Syncs the icon and pane size with the list's initial visibility.
        setView();

        iv_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
                setView();
            }
        });
    }

    /**
     * When expanded, the pane uses width 0 with weight POS_WEIGHT_LIST[0], so LinearLayout sizes
     * it by weight. When collapsed, it uses weight 0 with the fixed btWidth, so only the arrow
     * remains.
     */
    private void setView() {
        if (listView.getVisibility() == View.VISIBLE) {
            iv_bt.setImageResource(R.drawable.icon_arrow_left);
            params.weight = CommonFileds.POS_WEIGHT_LIST[0];
            params.width = 0;
        } else {
            iv_bt.setImageResource(R.drawable.icon_arrow_right);
            params.weight = 0;
            params.width = btWidth;
        }
    }

    /**
     * Adds the chosen child on first use or shows the existing one, then hides all others, all in
     * one transaction. An unmatched type leaves fragment null, and every created child is then
     * hidden.
     */
    public void changeButton(ManageLeftBean bean) {
        transaction = fragmentManager.beginTransaction();

        BasePosFragment fragment = null;
        if (bean.type == ManageLeftBean.LeftItemType.TYPE_LIST) {
            if (fragmentPos == null) {
                fragmentPos = new PosFragment(context, mAPIService, waitDialog);
                transaction.add(R.id.manage, fragmentPos);
            } else {
                transaction.show(fragmentPos);
            }
            fragment = fragmentPos;
        } else if (bean.type == ManageLeftBean.LeftItemType.TYPE_UPDATE) {
            if (fragmentUpdateData == null) {
                fragmentUpdateData = new UpdateDataFragment(context, mAPIService, waitDialog);
                transaction.add(R.id.manage, fragmentUpdateData);
            } else {
                transaction.show(fragmentUpdateData);
            }
            fragment = fragmentUpdateData;
        } else if (bean.type == ManageLeftBean.LeftItemType.TYPE_CONVERSATION_LIST) {
            if (fragmentConversation == null) {
                fragmentConversation = new ConversationFragment(context, mAPIService);
                transaction.add(R.id.manage, fragmentConversation);
            } else {
                transaction.show(fragmentConversation);
            }
            fragment = fragmentConversation;
        } else if (bean.type == ManageLeftBean.LeftItemType.TYPE_ORDER_LIST) {
            if (fragmentOrderList == null) {
                // The order list gets null for its last two constructor arguments here.
                fragmentOrderList = new OrderListFragment(context, mAPIService, null, null);
                transaction.add(R.id.manage, fragmentOrderList);
            } else {
                transaction.show(fragmentOrderList);
            }
            fragment = fragmentOrderList;
        } else if (bean.type == ManageLeftBean.LeftItemType.TYPE_ORDER_REFOUNDS) {
            if (fragmentRefunds == null) {
                fragmentRefunds = new RefundsFragment(context, mAPIService, waitDialog);
                transaction.add(R.id.manage, fragmentRefunds);
            } else {
                transaction.show(fragmentRefunds);
            }
            fragment = fragmentRefunds;
        }  else if (bean.type == ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE) {
            if (storeManageFragment == null) {
                storeManageFragment = new StoreManageFragment(context);
                transaction.add(R.id.manage, storeManageFragment);
            } else {
                // An existing store-manage screen reloads its web view each time it is reselected.
                storeManageFragment.refreshWebView();
                transaction.show(storeManageFragment);
            }
            fragment = storeManageFragment;
        }

        // Each created child except the one being shown is hidden. The add/show and the hides
        // share one commit, so the switch happens as a single step.
        hideFragment(transaction, fragmentPos, fragment);
        hideFragment(transaction, fragmentUpdateData, fragment);
        hideFragment(transaction, fragmentConversation, fragment);
        hideFragment(transaction, fragmentOrderList, fragment);
        hideFragment(transaction, fragmentRefunds, fragment);
        hideFragment(transaction, storeManageFragment, fragment);

        commit(transaction);
    }

    /**
     * Does nothing until the store-manage screen has been created by changeButton.
     */
    public void refreshStoreManageFragment(){
        if(storeManageFragment != null){
            storeManageFragment.refreshWebView();
        }
    }

    /**
     * Skips the fragment being shown and children not yet created (null).
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragmentHide, Fragment fragmentShow) {
        if (fragmentHide == fragmentShow)
            return;

        if (fragmentHide != null) {
            transaction.hide(fragmentHide);
        }
    }

    /**
     * commit() schedules the transaction on the main thread instead of running it immediately.
     */
    private void commit(FragmentTransaction transaction) {
        transaction.commit();
    }
}
