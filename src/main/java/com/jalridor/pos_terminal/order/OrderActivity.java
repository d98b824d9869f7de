/*
 * Builds the till from the global store, POS and cashier. It restores the orders held in the
 * newest local order table as customer tabs, and switches tabs by hiding and showing fragments.
 * Each CustomerBean holds its tab view and two fragments: lastFragment is the page that is shown
 * and otherFragment is the hidden one. changeFragment swaps them, and subFragment resets them
 * after a payment. A customer's createTime doubles as the order_sn of its local rows, so
 * addLocalOrder and removeLocalOrder find the tab by that value. The printer, scale, API service
 * and image loader live in fields that are set once in onCreate.
 */
package com.jalridor.pos_terminal.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.CounterBean;
import com.jalridor.pos_terminal.common.PrintUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.AclasScaleDialog;
import com.jalridor.pos_terminal.custom.dialog.ChangeCheckerDialog;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.bean.MemberResponse;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.CustomerBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;
import com.jalridor.pos_terminal.order.fragment.PayFragment;
import com.jalridor.pos_terminal.orderfood.OrderFoodActivity;
import com.jalridor.pos_terminal.print.ChooseUSBDialog;
import com.jalridor.pos_terminal.print.MyNewPrinter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The cashier till: one tab per customer, each holding a ChooseFragment (order entry) and a hidden
 * PayFragment (payment). Works from CommonFileds.currentStore/currentPos/currentChecker.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same key is used to send the current member to SelectMemberActity and to read the chosen
     * member back.
     */
    public static final String STR_MEMBER_NAME = "member";
    private static final int REQUEST_MEMBER = 1;

    public String str_rmb_flag;
    public String strDivider;
    public String sessionId;
    public String userId;
    public APIService mAPIService;
    public MyNewPrinter myNewPrinter;
    public AclasScaleDialog scaleDialog;

    private DataBaseHelper dataBaseHelper;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LinearLayout ll_customers;
    private TextView tv_checker;
    private ArrayList<CustomerBean> customers = new ArrayList<>();
    private CustomerBean currentCustomer;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a restart is needed, all setup is skipped; onDestroy checks scaleDialog and
        // myNewPrinter for null for this case.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }
        setContentView(R.layout.activity_order);

        // A missing currency1 becomes an empty string, so price text has no currency mark instead
        // of the word null.
        str_rmb_flag = CommonFileds.currentStore.currency1 == null ? "" : CommonFileds.currentStore.currency1;
        strDivider = PrintUtils.getDividerStr();
        HashMap<String, String> user = SessionManager.getInstance(this).getUserDetails();
        sessionId = user.get("session_id");
        userId = user.get("id_user");
        mAPIService = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
        dataBaseHelper = DataBaseHelper.getInstance(this);

        imageLoader = ImageLoader.getInstance();
        // The memory cache size is 20971520 bytes, which is 20 × 1024 × 1024, or 20 MiB.
        imageLoader.init(new ImageLoaderConfiguration.Builder(this).memoryCacheSize(20971520).build());
        // Images are cached on disk only and decoded as RGB_565, which uses 2 bytes per pixel,
        // with power-of-two downsampling.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        myNewPrinter = new MyNewPrinter(this, new ChooseUSBDialog(this));
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void toPrint(boolean isLocal) {
                // Printing always targets the current customer's PayFragment, whichever of the two
                // slots holds it at the moment.
                PayFragment payFragment = getPayFragment(currentCustomer);
                if (isLocal) {
                    payFragment.printlocal();
                } else {
                    payFragment.print();
                }
            }
        });

        scaleDialog = new AclasScaleDialog(this, CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE));
        scaleDialog.setOnMyAclasScaleListener(new AclasScaleDialog.MyAclasScaleListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(GoodsBean bean) {
                // A weighed item always goes to the current customer's order entry page, even
                // while the payment page is shown.
                getChooseFragment(currentCustomer).insertGoods(null, bean);
                scaleDialog.dismiss();
            }

            @Override
            public void onTare() {
            }
        });
        scaleDialog.initAclasScale();

        ll_customers = (LinearLayout) findViewById(R.id.ll_customers);
        tv_checker = (TextView) findViewById(R.id.tv_checker);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_customer).setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        tv_checker.setOnClickListener(this);
        // Also writes the global currentChecker, which addLocalOrder later stores as cashier_id.
        changeChecker(CommonFileds.currentChecker);

        // Orders held on this POS come back as customers; otherwise one new customer starts.
        Dao orderDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (orderDao != null) {
            try {
                // Ascending order_sn is the same as ascending createTime, so restored tabs are
                // added and numbered oldest first. If the query throws, no tab is restored and the
                // check below starts one fresh customer.
                List<LocalOrderBean> orders = orderDao.queryBuilder().orderBy("order_sn", true).where()
                        .eq("pos_history_id", CommonFileds.currentPos.pos_history_id).query();
                for (LocalOrderBean orderBean : orders) {
                    addCustomer(orderBean.order_sn, orderBean);
                }
            } catch (Exception e) {
            }
        }
        if (customers.isEmpty()) {
            addCustomer(System.currentTimeMillis(), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_add_customer:
                addCustomer(System.currentTimeMillis(), null);
                break;
            case R.id.tv_menu:
                startActivity(new Intent(this, OrderFoodActivity.class));
                break;
            case R.id.tv_checker:
                // fixed: the window's title area, the title and the cancel button; rows are 50dp
                new ChangeCheckerDialog(this).showDialog(CommonFileds.screenHeight,
                        CommonUtils.dp2px(this, 190), CommonUtils.dp2px(this, 50));
                break;
        }
    }

    /**
     * The order of steps matters here. The tab view and the list entry are added before updateTab,
     * so indexOf gives the tab number; for example, a third customer gets index 2 and shows 顾客3.
     * Both fragments are added with commitNow, so selectCustomer's transaction then finds them
     * attached.
     */
    private void addCustomer(long createTime, LocalOrderBean orderBean) {
        final CustomerBean customer = new CustomerBean();
        customer.createTime = createTime;
        customer.orderBean = orderBean;
        customer.view = getLayoutInflater().inflate(R.layout.item_customer_tab, ll_customers, false);
        customer.tv_num = (TextView) customer.view.findViewById(R.id.tv_num);
        customer.tv_time = (TextView) customer.view.findViewById(R.id.tv_time);
        customer.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustomer(customer);
            }
        });
        ll_customers.addView(customer.view);
        customers.add(customer);
        updateTab(customer);

        ChooseFragment chooseFragment = new ChooseFragment(this, customer,
                CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_NINE));
        PayFragment payFragment = new PayFragment(this, customer,
                CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_SIXTEEN));
        // The new customer starts on order entry, with payment as the hidden page.
        customer.lastFragment = chooseFragment;
        customer.otherFragment = payFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.fl_order_content, chooseFragment)
                .add(R.id.fl_order_content, payFragment).hide(payFragment).commitNow();
        selectCustomer(customer);
    }

    private void updateTab(CustomerBean customer) {
        // The number is computed only here, from the customer's list position plus one.
        customer.tv_num.setText("顾客" + (customers.indexOf(customer) + 1));
        // Shows the creation time as HH:mm; subFragment calls this again after it renews
        // createTime.
        customer.tv_time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(customer.createTime)));
    }

    /**
     * Hides every customer's hidden page and every other customer's shown page. Only the chosen
     * customer's lastFragment stays visible, and its tab is colored orange while the others are
     * grey.
     */
    private void selectCustomer(CustomerBean customer) {
        currentCustomer = customer;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (CustomerBean c : customers) {
            c.view.setBackgroundColor(c == customer ? 0xFFFFA718 : 0xFF777777);
            transaction.hide(c.otherFragment);
            if (c == customer) {
                transaction.show(c.lastFragment);
            } else {
                transaction.hide(c.lastFragment);
            }
        }
        transaction.commitNow();
        CommonUtils.updateDisplay(customer.lastFragment, true);
    }

    private ChooseFragment getChooseFragment(CustomerBean customer) {
        // Picks whichever slot holds the ChooseFragment, because changeFragment swaps the two
        // slots.
        return (ChooseFragment) (customer.lastFragment instanceof ChooseFragment ? customer.lastFragment : customer.otherFragment);
    }

    private PayFragment getPayFragment(CustomerBean customer) {
        return (PayFragment) (customer.lastFragment instanceof PayFragment ? customer.lastFragment : customer.otherFragment);
    }

    /**
     * Swaps the customer's order entry and payment pages; runs at once because callers read the
     * shown page right after.
     */
    public void changeFragment(Fragment shown, CustomerBean customer) {
        // Works out the partner page from the slots, so it works whichever page is passed as
        // shown.
        Fragment other = shown == customer.lastFragment ? customer.otherFragment : customer.lastFragment;
        getSupportFragmentManager().beginTransaction().hide(shown).show(other).commitNow();
        customer.lastFragment = other;
        customer.otherFragment = shown;
    }

    /**
     * A paid order is done: the customer starts a new, empty order on its order entry page.
     */
    public void subFragment() {
        // Always acts on the customer whose tab is selected.
        CustomerBean customer = currentCustomer;
        customer.memberBean = null;
        customer.count = 0;
        customer.total = 0;
        customer.orderBean = null;
        // A new createTime is a new order key, so the next addLocalOrder writes a fresh order_sn,
        // and the tab time changes.
        customer.createTime = System.currentTimeMillis();
        updateTab(customer);
        getChooseFragment(customer).resetAll();
        PayFragment payFragment = getPayFragment(customer);
        payFragment.resetAll();
        // Flips back only when the payment page is showing, so a customer already on order entry
        // stays there.
        if (customer.lastFragment == payFragment) {
            changeFragment(payFragment, customer);
        }
        CommonUtils.updateDisplay(customer.lastFragment, true);
    }

    /**
     * Finds the customer before the write because the row is keyed by createTime. When no order
     * table exists yet, one is created, signed with the current milliseconds. Any failure is
     * swallowed, and the customer then keeps a null orderBean.
     */
    public void addLocalOrder(long createTime) {
        CustomerBean customer = findCustomer(createTime);
        try {
            Dao dao = dataBaseHelper.getLastDao(LocalOrderBean.class);
            if (dao == null) {
                dao = dataBaseHelper.createDao(LocalOrderBean.class, System.currentTimeMillis());
            }
            LocalOrderBean orderBean = new LocalOrderBean();
            orderBean.order_sn = createTime;
            orderBean.stores_id = CommonFileds.currentStore.stores_id;
            orderBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
            orderBean.cashier_id = CommonFileds.currentChecker.cashier_id;
            orderBean.create_date = dateFormat.format(new Date());
            dao.create(orderBean);
            if (customer != null) {
                customer.orderBean = orderBean;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the order row and all of its cart rows that share this order_sn. The customer's link
     * is cleared even if a delete failed.
     */
    public void removeLocalOrder(long createTime) {
        try {
            Dao orderDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
            if (orderDao != null) {
                DeleteBuilder deleteBuilder = orderDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", createTime);
                deleteBuilder.delete();
            }
            Dao cartDao = dataBaseHelper.getLastDao(LocalCartBean.class);
            if (cartDao != null) {
                DeleteBuilder deleteBuilder = cartDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", createTime);
                deleteBuilder.delete();
            }
        } catch (Exception e) {
        }
        CustomerBean customer = findCustomer(createTime);
        if (customer != null) {
            customer.orderBean = null;
        }
    }

    /**
     * Linear search that returns the first tab whose createTime matches, or null.
     */
    private CustomerBean findCustomer(long createTime) {
        for (CustomerBean customer : customers) {
            if (customer.createTime == createTime) {
                return customer;
            }
        }
        return null;
    }

    public void changeChecker(CheckerBean checkerBean) {
        CommonFileds.currentChecker = checkerBean;
        tv_checker.setText(checkerBean.cashier_username);
    }

    /**
     * Sends the current member, which may be null, so the selection screen can show who is set
     * now.
     */
    public void goToSetMember() {
        startActivityForResult(new Intent(this, SelectMemberActity.class)
                .putExtra(STR_MEMBER_NAME, currentCustomer.memberBean), REQUEST_MEMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEMBER && resultCode == RESULT_OK) {
            // Replaces the member and refreshes both pages, so they agree whichever one is shown.
            currentCustomer.memberBean = (MemberResponse.MemberBean) data.getSerializableExtra(STR_MEMBER_NAME);
            getChooseFragment(currentCustomer).updateShowMember();
            getPayFragment(currentCustomer).updateShowMember();
            CommonUtils.updateDisplay(currentCustomer.lastFragment, true);
        }
    }

    public int getMealTitleViewHeight() {
        // Twice the title height kept by the base activity; for example, 60 gives 120.
        return maxTitleHeight * 2;
    }

    public void loadImage(String url, ImageView iv) {
        // A null or blank URL leaves the ImageView showing whatever it already had.
        if (url == null || url.trim().length() == 0)
            return;
        imageLoader.displayImage(url, iv, options, null, null);
    }

    public void loadImage(String url, ImageView iv, int defRes) {
        // The default image is set first, so it stays when the URL is blank and shows while the
        // real image loads.
        iv.setImageResource(defRes);
        loadImage(url, iv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scaleDialog != null) {
            // Releases the scale and the printer receiver that onCreate set up.
            scaleDialog.closeAclasScale();
        }
        if (myNewPrinter != null) {
            myNewPrinter.unregisterReceiver();
        }
        // Called with null and false even when onCreate returned early.
        CommonUtils.updateDisplay(null, false);
    }
}
