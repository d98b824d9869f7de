/*
 * Collects coupon cards for an order of total_price. It starts from the cards already in
 * CommonFileds.card_lists, gathers scanner key strokes into a card number and asks the server for
 * that card. The card is appended unless a card with the same sn is already listed. After each
 * list change, countUsedPrice spreads the order total over the cards in list order. Confirm copies
 * the list back into CommonFileds.card_lists and returns RESULT_OK; cancel finishes without
 * touching the shared list.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.orderstystem.adapter.ScanCardAdapter;
import com.jalridor.pos_terminal.orderstystem.bean.Card_List;
import com.jalridor.pos_terminal.orderstystem.bean.GetCardBySnRequest;
import com.jalridor.pos_terminal.orderstystem.bean.GetCardBySnResponse;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 扫描卡券号，确认后放入CommonFileds.card_lists
 */
public class ScanRollActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_scan_card;
    private LinearLayout ll_cancel_scan_roll, ll_confirm;
    private ScanCardAdapter scanCardAdapter;
    /**
     * Working copy of the shared list; edits only reach CommonFileds.card_lists on confirm, so
     * cancel drops them.
     */
    private ArrayList<Card_List> card_lists = new ArrayList<>();
    /**
     * Characters of the number being scanned, emptied after each Enter that sends a query.
     */
    private StringBuilder scanSn = new StringBuilder();
    private double total_price;
    public String sessionId, userId;
    public APIService mAPIService;
    private WaitDialog waitDialog;
    private MToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_roll);
        // Defaults to 0.0 when the intent has no such extra, and then every card gets used_price
        // 0.
        total_price = getIntent().getDoubleExtra("total_price", 0.0);
        waitDialog = new WaitDialog(this);
        card_lists.addAll(CommonFileds.card_lists);
        initService();
        initView();
        //扫码枪按键输入：收集字符，回车查询
        setOnScanListener(new OnScanListener() {
            @Override
            public boolean onScanListener(int keyCode, KeyEvent event) {
                // Enter ends a scan; an Enter with nothing collected is still consumed but sends
                // no query.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (scanSn.length() > 0) {
                        getCardBySn(scanSn.toString());
                        scanSn.setLength(0);
                    }
                    return true;
                }
                int c = event.getUnicodeChar();
                // Only characters above the space are kept; space, control codes and keys with no
                // character (getUnicodeChar gives 0) return false.
                if (c > ' ') {
                    scanSn.append((char) c);
                    return true;
                }
                return false;
            }
        });
    }

    private void initService() {
        mAPIService = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
        // sessionId and userId are read once here and passed with every card query.
        HashMap<String, String> user = SessionManager.getInstance(this).getUserDetails();
        sessionId = user.get("session_id");
        userId = user.get("id_user");
    }

    private void initView() {
        ll_cancel_scan_roll = (LinearLayout) findViewById(R.id.ll_cancel_scan_roll);
        ll_cancel_scan_roll.setOnClickListener(this);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        ll_confirm.setOnClickListener(this);
        rv_scan_card = (RecyclerView) findViewById(R.id.rv_scan_card);
        rv_scan_card.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        scanCardAdapter = new ScanCardAdapter(this, card_lists);
        //列表变化（添加、删除）后重新计算每张卡抵扣的金额
        scanCardAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                countUsedPrice();
            }
        });
        // Run once before the adapter is attached so the cards carried over from CommonFileds get
        // their amounts without any change event.
        countUsedPrice();
        rv_scan_card.setAdapter(scanCardAdapter);
    }

    //按顺序用卡：每张卡抵扣剩余金额中它能付的部分
    private void countUsedPrice() {
        double remain = total_price;
        for (Card_List card_list : card_lists) {
            // Example: total 100 with cards of left_price 30 and 120 gives used_price 30 and then
            // 70, leaving remain 0; a third card would get 0.
            card_list.used_price = Math.min(card_list.left_price, remain);
            // The remainder goes through CommonUtils.getFormatNumber after each card, before the
            // next card is compared against it.
            remain = CommonUtils.getFormatNumber(remain - card_list.used_price);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_confirm:
                // The shared list is cleared and refilled rather than replaced, so every holder of
                // that list object sees the confirmed cards.
                CommonFileds.card_lists.clear();
                CommonFileds.card_lists.addAll(card_lists);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_cancel_scan_roll:
                finish();
                break;
        }
    }

    private void getCardBySn(String sn) {
        // Shown before the request; both callbacks dismiss it before anything else.
        waitDialog.showDialog(null, true);
        GetCardBySnRequest request = new GetCardBySnRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.sn = sn;
        mAPIService.getCardBySn(sessionId, request).enqueue(new Callback<GetCardBySnResponse>() {
            @Override
            public void onResponse(Call<GetCardBySnResponse> call, Response<GetCardBySnResponse> response) {
                waitDialog.dismiss();
                GetCardBySnResponse cardResponse = response.body();
                // No parsed body, for example on an HTTP error, shows the HTTP status message
                // instead.
                if (cardResponse == null) {
                    showToast(response.message());
                } else if (cardResponse.status == -5) {
                    showToast(cardResponse.msg);
                    CommonUtils.reLogin(ScanRollActivity.this);
                } else if (cardResponse.status == 0) {
                    addCard(cardResponse.list);
                } else {
                    showToast(cardResponse.msg);
                }
            }

            @Override
            public void onFailure(Call<GetCardBySnResponse> call, Throwable t) {
                waitDialog.dismiss();
                showToast(t.getMessage());
            }
        });
    }

    private void addCard(Card_List card) {
        for (Card_List card_list : card_lists) {
            // Duplicates are judged by sn alone; the first match stops the add with a toast and
            // leaves the list unchanged.
            if (card_list.sn.equals(card.sn)) {
                showToast("该卡券已添加");
                return;
            }
        }
        card_lists.add(card);
        scanCardAdapter.notifyDataSetChanged();
    }

    private void showToast(String msg) {
        // A new MToast is built for every message, centred and of short duration.
        mToast = new MToast(this);
        mToast.setText(msg);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }
}
