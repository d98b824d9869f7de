/*
 * Shows the customer on a second display what the cashier's current fragment holds: the chosen
 * goods list with count and total, or the payment view with a QR code, card icon, cash hint or
 * success mark. The owner calls updateData or updateGoods with the visible fragment; anything else
 * blanks the screen to black. Views persist between calls, so every branch sets the visibility and
 * background it needs instead of relying on the previous state. Count and total come from the
 * fragment's customerBean and use the store currency from CommonFileds.currentStore.
 */
package com.jalridor.pos_terminal;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;
import com.jalridor.pos_terminal.order.fragment.PayFragment;

import java.util.ArrayList;

public class SecondaryScreenDislay extends Presentation {

    private LinearLayout.LayoutParams qrParams;
    private View mainView;
    private TextView tv_store, tv_count1, tv_total1, tv_count2, tv_total2, tv_payname, tv_tip;
    private ImageView iv_bg, iv_qr_code, iv_success;
    private RecyclerView rv;
    private SecondaryScreenAdapter adapter;
    private LinearLayout ll_pay_bottom, ll_choose, ll_pay;
    private View layout_msg;

    private ImageLoaderConfiguration configuration;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SecondaryScreenDislay(Context context, Display display) {
        super(context, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_secondary_display);
        // initValue must run first because it creates the adapter that initView attaches to the
        // list.
        initValue();
        initView();
    }

    private void initValue() {
        // The loader is the library's process-wide singleton, so this 20 MB memory and 100 MB disk
        // configuration is shared; the display options skip the memory cache, keep images on disk
        // and decode as RGB_565 with in-sample scaling.
        configuration = new ImageLoaderConfiguration.Builder(getContext()).memoryCacheSize(20 * 1024 * 1024).
                discCacheSize(100 * 1024 * 1024).build();
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
        // The adapter starts with an empty list and receives real goods only through updateData.
        adapter = new SecondaryScreenAdapter(this, new ArrayList<LocalCartBean>());
    }

    private void initView() {
        mainView = findViewById(R.id.mainView);
        //api23及以后有效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Display.Mode mode = getDisplay().getMode();
            ViewGroup.LayoutParams layoutParams = mainView.getLayoutParams();
            layoutParams.width = mode.getPhysicalWidth();
            layoutParams.height = mode.getPhysicalHeight();
        }
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        layout_msg = findViewById(R.id.layout_msg);
        tv_store = (TextView) findViewById(R.id.tv_store);
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
        ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
        tv_count1 = (TextView) findViewById(R.id.tv_count1);
        tv_total1 = (TextView) findViewById(R.id.tv_total1);

        //支付
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        tv_count2 = (TextView) findViewById(R.id.tv_count2);
        tv_total2 = (TextView) findViewById(R.id.tv_total2);
        ll_pay_bottom = (LinearLayout) findViewById(R.id.ll_pay_bottom);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        iv_success = (ImageView) findViewById(R.id.iv_success);
        tv_payname = (TextView) findViewById(R.id.tv_payname);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        qrParams = (LinearLayout.LayoutParams) iv_qr_code.getLayoutParams();

        // Starting state: the order message layer is hidden and, inside it, the pay section with
        // its payment name and tip is chosen over the goods list.
        layout_msg.setVisibility(View.INVISIBLE);

        ll_choose.setVisibility(View.GONE);
        ll_pay.setVisibility(View.VISIBLE);
        ll_pay_bottom.setVisibility(View.VISIBLE);
        tv_payname.setVisibility(View.VISIBLE);
        tv_tip.setVisibility(View.VISIBLE);

        // Posting defers the sizing until after layout, when the bottom bar and payment-name
        // heights are known. The QR side is 65% of the bar height minus two payment-name heights,
        // e.g. (600 − 2 × 50) × 0.65 = 325, and width equals height so the code stays square.
        tv_tip.post(new Runnable() {
            @Override
            public void run() {
                int height = (int) ((ll_pay_bottom.getHeight() - tv_payname.getHeight() * 2) * 0.65);
                qrParams.height = height;
                qrParams.width = height;
            }
        });
    }

    public void updateData(Fragment childFragment, boolean isFragmentUsed) {
        // A null fragment or one not in use falls through to showNothing.
        if (isFragmentUsed && childFragment != null) {
            //供货商名称
            if (CommonFileds.currentStore != null)
                tv_store.setText(CommonFileds.currentStore.stores_name);

            //已选择页面
            if (childFragment instanceof ChooseFragment) {
                ChooseFragment fragment = (ChooseFragment) childFragment;

                // An empty cart blanks the screen instead of showing a zero order.
                if (fragment.choosedBeans.size() == 0) {
                    showNothing();
                } else {
                    setOrderMsg(fragment.customerBean.count, fragment.customerBean.total);
                    adapter.updateData(fragment.choosedBeans);
                    ll_choose.setVisibility(View.VISIBLE);
                    ll_pay.setVisibility(View.GONE);
                }
            } else if (childFragment instanceof PayFragment) {
                PayFragment fragment = (PayFragment) childFragment;
                //支付页面
                //订单信息
                setOrderMsg(fragment.customerBean.count, fragment.customerBean.total);
                ll_choose.setVisibility(View.GONE);
                ll_pay.setVisibility(View.VISIBLE);
                // After payment the success icon replaces the QR slot, keeping the payment name
                // and a success tip.
                if (fragment.isPaySuccess()) {
                    iv_qr_code.setVisibility(View.GONE);
                    iv_success.setVisibility(View.VISIBLE);
                    tv_payname.setText(fragment.currentPayType.pay_name);
                    tv_tip.setText(R.string.str_pay_success);
                } else {
                    iv_success.setVisibility(View.GONE);
                    tv_payname.setText(fragment.currentPayType.pay_name);
                    // pos_type 1 is cash (no image), 2 is card (static card icon); any other type
                    // shows the payment type's own image as a QR code.
                    if (fragment.currentPayType.pos_type == 1) {//现金
                        tv_tip.setText(R.string.str_pay_cash);
                        iv_qr_code.setVisibility(View.GONE);
                    } else if (fragment.currentPayType.pos_type == 2) {//刷卡
                        if (fragment.currentPayType.ulp_desc == null || fragment.currentPayType.ulp_desc.trim().length() == 0)
                            tv_tip.setText("");
                        else tv_tip.setText(fragment.currentPayType.ulp_desc.trim());
                        // The background is cleared because an earlier QR display leaves the frame
                        // drawable on this view.
                        iv_qr_code.setBackground(null);
                        iv_qr_code.setVisibility(View.VISIBLE);
                        iv_qr_code.setImageResource(R.drawable.icon_card);
                    } else {
                        loadImage(fragment, fragment.currentPayType.img, iv_qr_code);
                    }
                }
            } else {
                showNothing();
            }
        } else {
            showNothing();
        }

    }


    /**
     * An empty or missing path shows the no-QR tip and hides the slot. Otherwise the slot gets the
     * QR frame and the tip comes from the payment type's ulp_desc or the default scan prompt,
     * while the image loads asynchronously.
     */
    public void loadImage(final PayFragment fragment, String filepath, final ImageView imageView) {
        if (filepath == null || filepath.trim().length() == 0) {
            tv_tip.setText(R.string.str_no_qr);
            iv_qr_code.setVisibility(View.GONE);
        } else {
            iv_qr_code.setBackgroundResource(R.drawable.bg_qr_frame);
            // Clearing the image stops the previous picture (such as the card icon) from showing
            // while the new one loads.
            iv_qr_code.setImageResource(0);
            if (fragment.currentPayType.ulp_desc == null || fragment.currentPayType.ulp_desc.trim().length() == 0)
                tv_tip.setText(R.string.str_sweep_code);
            else
                tv_tip.setText(fragment.currentPayType.ulp_desc.trim());
            iv_qr_code.setVisibility(View.VISIBLE);
            imageLoader.displayImage(filepath, imageView, options, null, null);
        }
    }


    /**
     * The goods argument is ignored; this always refreshes as if the fragment is in use.
     */
    public void updateGoods(Fragment fragment, Object goods) {
        updateData(fragment, true);
    }

    /**
     * Leaves a plain black background over the whole screen with the order details hidden.
     */
    private void showNothing() {
        iv_bg.setVisibility(View.VISIBLE);
        iv_bg.setImageResource(0);
        iv_bg.setBackgroundColor(Color.BLACK);
        layout_msg.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the background and shows the order layer, writing count and total into both the goods
     * and pay sections.
     */
    private void setOrderMsg(int count, double total) {
        iv_bg.setVisibility(View.GONE);
        layout_msg.setVisibility(View.VISIBLE);

        tv_count1.setText("" + count);
        tv_total1.setText(CommonFileds.currentStore.currency1.trim() +
                CommonUtils.doubleToString(total));
        // The pay section copies the goods-section text, so both show identical figures.
        tv_count2.setText(tv_count1.getText());
        tv_total2.setText(tv_total1.getText());

    }
}
