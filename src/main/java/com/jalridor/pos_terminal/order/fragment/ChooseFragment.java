/*
 * Drives the order-entry screen for one customer: a paged, searchable goods grid filtered by
 * category, a cart list with a swipe-to-delete menu, a numeric keypad for line quantities, and a
 * panel for choosing set-meal options. Cart lines live in choosedBeans and are mirrored row by row
 * in the local ORMLite LocalCartBean table, keyed by the customer's createTime, so every change to
 * a line goes through addCart, updateCart or deleteCart. The running count and total sit on the
 * shared customerBean and are moved by deltas in addGoods, changeGoodsCount and removeGoods, then
 * shown by setTotal and pushed to customerBean.lastFragment. Delayed work, such as revealing the
 * grid or opening a swipe menu after a scroll, is posted to one Handler keyed by message codes.
 */
package com.jalridor.pos_terminal.order.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.CounterAdapter;
import com.jalridor.pos_terminal.common.CounterBean;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.adapter.CategoryAdapter;
import com.jalridor.pos_terminal.order.adapter.ChoosedAdapter;
import com.jalridor.pos_terminal.order.adapter.GoodsAdapter;
import com.jalridor.pos_terminal.order.bean.AttrGoodsBean;
import com.jalridor.pos_terminal.order.bean.CustomerBean;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.meal.MealAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import view.recycleview.view.XRefreshView;
import view.recycleview.view.XRefreshViewFooter;

/**
 * Views are built in onCreateView, while the constructor taking the activity fills orderActivity,
 * dataBaseHelper and the lists; the no-argument constructor leaves all of these null.
 */
public class ChooseFragment extends BasePosFragment implements View.OnClickListener {
	private OrderActivity orderActivity;
	public CustomerBean customerBean;//客户
	private XRefreshView xRefreshView;//刷新
	private RecyclerView rv_category;//分类
	private RecyclerView rv_goods;//商品
	private CategoryAdapter categoryAdapter;//分类
	private GoodsAdapter goodsAdapter;//商品
	private RecyclerView rv_counter;//计数器
	private CounterAdapter counterAdapter;
	private ArrayList<CounterBean> counterBeans;
	private LinearLayoutManager choosedLayoutManager;
	private SwipeMenuRecyclerView swipeRecyclerView;
	public ChoosedAdapter choosedAdapter;
	private TextView tv_zero,tv_amount,tv_clear;
	private TextView tv_total,view_total_line;
	private LinearLayout ll_rollback;
	private LinearLayout ll_category;
	private ImageView iv_home;
	private TextView tv_category;//分类名称
	private TextView tv_add,tv_sub;

	private LinearLayout ll_member;//会员
	private TextView tv_member,tv_member2;
	private ImageView iv_member;

	public EditText et_search;//搜索名称编码
	private ImageView iv_progress;
	private View view_line1,view_line2;
	//套餐
	private View view_meal;
	private LinearLayout ll_meal;
	private TextView tv_meal_prompt;
	private ImageView iv_meal_progress;
	private ImageView iv_meal;
	private LinearLayout ll_meal_msg;
	private TextView tv_meal_name,tv_meal_price,tv_meal_order;
	private RecyclerView recycleView_meal;
	private MealAdapter mealAdapter;
	private TextView tv_meal_delete,tv_meal_cancel,tv_meal_add;
	/**
	 * Set just before the search box is cleared in code, so the TextWatcher skips the one
	 * afterTextChanged call that follows and the caller's own goods load stays in charge.
	 */
	private boolean isClickHome = false;

	private String str_total,str_tips3,str_selected;
	/**
	 * Category whose goods are listed; 0 means every category in getLocalGoods. Starts from the
	 * terminal's configured pos_cate_id and changes on category taps and the home button.
	 */
	private int currentCateId = 0;
	private int color_white,color_3F3F3F;
	private List<GoodsCategoryBean> categoryBeans;
	/**
	 * Cart lines in display order; the same list instance is handed to ChoosedAdapter, so it is
	 * cleared and refilled in place, never reassigned.
	 */
	public ArrayList<LocalCartBean> choosedBeans;
	private List<GoodsBean> goodsBeans;
	/**
	 * Set-meal goods currently open in the meal panel, set by updateMealView and cleared by
	 * resetCurrentMealBean; its sm_rule lists carry the live isSelected flags.
	 */
	public GoodsBean currentMealBean;
	/**
	 * Page size for goods queries; load-more passes the number of goods already shown as offset,
	 * so pages of 30 follow one another.
	 */
	private final int limit = 30;
	//数据库
	private DataBaseHelper dataBaseHelper;
	/**
	 * This formatter and the Date below are reused for every create_date and update_date stamp
	 * written on cart lines.
	 */
	private SimpleDateFormat dateFormat;
	private Date date;
	/**
	 * Delay in milliseconds before a queued goods result is applied to the grid.
	 */
	private long delayMillis = 300;
	/**
	 * Guards the one-time sizing of the meal header image and text block in getLocalMealByGoodsId.
	 */
	private boolean isSetted = false;

	public ChooseFragment() {
	}

	/**
	 * Stores collaborators and prepares empty lists only; no views exist yet, so everything that
	 * touches them waits for onCreateView.
	 */
	public ChooseFragment(OrderActivity orderActivity, CustomerBean customerBean, ArrayList<CounterBean> counterBeans) {
		this.orderActivity = orderActivity;
		this.customerBean = customerBean;
		this.counterBeans = counterBeans;
		dataBaseHelper = DataBaseHelper.getInstance(orderActivity);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = new Date();
		currentCateId = CommonFileds.currentPos.pos_cate_id;

		Resources resources = orderActivity.getResources();
		color_white = resources.getColor(R.color.color_FFFFFF);
		color_3F3F3F = resources.getColor(R.color.color_3F3F3F);

		categoryBeans = new ArrayList<>();
		choosedBeans = new ArrayList<>();
		goodsBeans = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_choose, container, false);
		setWeight(view, R.id.ll_left, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);
		// init must come before getLocalData, which fills the adapters init creates, and before
		// updateShowMember, which writes into the member views init finds.
		init(view);
		getLocalData();
		updateShowMember();
		return view;
	}

	/**
	 * Shows either the select-member prompt on the light background, or the member's trimmed
	 * fullname, falling back to the mobile number when the name is null or blank, in white on the
	 * highlighted background with the member's image.
	 */
	public void updateShowMember() {
		if(customerBean.memberBean == null) {
			tv_member.setText(R.string.str_select_member);
			tv_member.setTextColor(color_3F3F3F);
			ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
			iv_member.setImageResource(R.drawable.icon_member);
		} else {
			if(customerBean.memberBean.fullname != null && customerBean.memberBean.fullname.trim().length() != 0) {
				tv_member.setText(customerBean.memberBean.fullname.trim());
			} else {
				CommonUtils.setMsgToTextView(tv_member, customerBean.memberBean.mobilenum);
			}
			tv_member.setTextColor(color_white);
			ll_member.setBackgroundResource(R.drawable.bg_pay3_1);
			orderActivity.loadImage(customerBean.memberBean.img, iv_member, R.drawable.icon_member);
		}
	}

	/**
	 * Rebuilds the screen from the database: reloads this customer's cart rows, recomputes count
	 * and total from scratch, selects and scrolls to the last line, then reloads categories and
	 * the first goods page. Weighed lines count as one item each while other lines add their
	 * quantity, and each line adds goods_qty × (goods_price + priceChange) to the total; e.g. a
	 * line of 2 at 10 with options of 1.5 adds 23 to the total and 2 to the count.
	 */
	private void getLocalData() {
		List<LocalCartBean> cartGoods = getCartGoods(customerBean.createTime);
		choosedBeans.clear();
		if(cartGoods != null) {
			choosedBeans.addAll(cartGoods);
		}
		customerBean.count = 0;
		customerBean.total = 0;
		for(LocalCartBean localCartBean : choosedBeans) {
			if(localCartBean.is_weigh == 0) {
				customerBean.count += localCartBean.goods_qty;
			} else {
				customerBean.count++;
			}
			customerBean.total = CommonUtils.getFormatNumber(customerBean.total + localCartBean.goods_qty *
					(localCartBean.goods_price + localCartBean.priceChange));
		}
		if(choosedBeans.size() > 0) {
			choosedAdapter.selectedBean = choosedBeans.get(choosedBeans.size() - 1);
		}
		setTotal();
		choosedAdapter.notifyDataSetChanged();
		scrollToPosition(choosedBeans.size() - 1);

		//分类
		List<GoodsCategoryBean> localGoodsCategory = getLocalGoodsCategory(dataBaseHelper);
		categoryBeans.clear();
		if(localGoodsCategory != null) {
			categoryBeans.addAll(localGoodsCategory);
		}
		categoryAdapter.notifyDataSetChanged();
		//商品
		xRefreshView.setVisibility(View.GONE);
		iv_progress.setVisibility(View.VISIBLE);
		List<GoodsBean> localGoods = getLocalGoods(dataBaseHelper, currentCateId, 0);
		goodsBeans.clear();
		if(localGoods != null) {
			goodsBeans.addAll(localGoods);
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
		handler.sendEmptyMessageDelayed(1, delayMillis);

		// Message 5 carries no list here, so it only runs clearFooter to reset the load-more
		// footer.
		handler.sendEmptyMessageDelayed(5, delayMillis);
	}

	private void init(View view) {
		str_total = orderActivity.getString(R.string.str_total);
		str_tips3 = orderActivity.getString(R.string.str_tips3);

		// w is the part of screenWidth given by the second weight of ORDER_WEIGHT_LIST; e.g. 1000
		// px with weights 2 and 3 gives 600 px.
		float[] weights = CommonFileds.ORDER_WEIGHT_LIST;
		int w = (int) (CommonFileds.screenWidth * weights[1] / (weights[0] + weights[1]));
		int dp16 = CommonUtils.dp2px(orderActivity, 16);
		int dp8 = dp16 / 2;
		xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
		rv_category = (RecyclerView) view.findViewById(R.id.rv_category);
		rv_goods = (RecyclerView) view.findViewById(R.id.rv_goods);
		rv_category.setLayoutManager(new LinearLayoutManager(orderActivity, LinearLayoutManager.HORIZONTAL, false));
		rv_goods.setPadding(dp8, dp8, dp8, dp8);
		rv_goods.setLayoutManager(new GridLayoutManager(orderActivity, 5));
		initXRefreshView();

		// Five columns share the width left after padding and a 16 dp allowance per column; with w
		// = 600, no padding and 16 dp = 32 px, each cell is (600 - 160) / 5 = 88 px.
		int category_w = w - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 5 * dp16;
		category_w /= 5;
		categoryAdapter = new CategoryAdapter(orderActivity, this, rv_category, categoryBeans, category_w, dp8);
		rv_category.setAdapter(categoryAdapter);

		// The goods grid cell width uses the same five-column formula as the category strip.
		int goods_w = w - rv_goods.getPaddingLeft() - rv_goods.getPaddingRight() - 5 * dp16;
		goods_w /= 5;
		goodsAdapter = new GoodsAdapter(orderActivity, this, goodsBeans, goods_w, dp8);
		rv_goods.setAdapter(goodsAdapter);

		weights = CommonFileds.ORDER_COUNTER_WEIGHT;
		LinearLayout ll_input = (LinearLayout) view.findViewById(R.id.ll_input);
		LinearLayout ll_input_right = (LinearLayout) view.findViewById(R.id.ll_input_right);
		ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
		iv_member = (ImageView) view.findViewById(R.id.iv_member);
		tv_member = (TextView) view.findViewById(R.id.tv_member);
		LinearLayout ll_pay = (LinearLayout) view.findViewById(R.id.ll_pay);
		rv_counter = (RecyclerView) view.findViewById(R.id.rv_counter);

		int padding = CommonUtils.dp2px(orderActivity, 11);
		ll_input.setPadding(padding, padding, padding, padding);
		setWeight(view, R.id.view_counter, R.id.ll_input_right, weights);

		// width is the ORDER_COUNTER_WEIGHT share of the screen width left after w and both
		// paddings of the input block.
		int width = (int) ((CommonFileds.screenWidth - w  - 2 * padding) * weights[0] / (weights[0] + weights[1]));
		int dp5_2 = CommonUtils.dp2px(orderActivity, 5);
		int dp5 = dp5_2 / 2;
		// The counter grid gets the integer square root of the counter count as its column count,
		// e.g. 9 counters give 3 columns. Each cell side w_h fits count + 1 cells and count + 2
		// gaps of 5 dp across width; with width 400 and 10 px gaps, (400 - 50) / 4 = 87 px.
		int count = (int) Math.sqrt(counterBeans.size());
		int w_h = (width - (count + 2) * dp5_2) / (count + 1);
		setViewLayoutParams(iv_member, (int) (w_h * 0.85f), (int) (w_h * 0.85f),
				0, 0, 0, 0);
		// setViewLayoutParams just made the member icon clickable with this fragment as listener;
		// clickability is turned off again so the icon stops taking taps itself.
		iv_member.setClickable(false);

		rv_counter.setPadding(0, 0, 0, 0);
		rv_counter.setLayoutManager(new GridLayoutManager(orderActivity, count));
		counterAdapter = new CounterAdapter(orderActivity, rv_counter, counterBeans, w_h, dp5);
		counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
		rv_counter.setAdapter(counterAdapter);

		tv_zero = (TextView) view.findViewById(R.id.tv_zero);
		ll_rollback = (LinearLayout) view.findViewById(R.id.ll_rollback);
		tv_amount = (TextView) view.findViewById(R.id.tv_amount);

		tv_add = (TextView) view.findViewById(R.id.tv_add);
		tv_sub = (TextView) view.findViewById(R.id.tv_sub);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);

		// Each call below also registers this fragment as click listener through
		// setViewLayoutParams, which is how the keypad, member and pay views reach onClick. The
		// zero key spans two cells plus the gap between them, the pay block spans three rows plus
		// two gaps, and -1 is MATCH_PARENT.
		padding = dp5;
		setViewLayoutParams(tv_zero, 2 * w_h + dp5_2, w_h, padding, padding, padding, padding);
		setViewLayoutParams(ll_rollback, w_h, w_h, padding, padding, padding, padding);
		setViewLayoutParams(tv_amount, w_h, w_h, padding, padding, padding, padding);

		setViewLayoutParams(tv_add, w_h, w_h, padding, padding, padding, padding);
		setViewLayoutParams(tv_sub, w_h, w_h, padding, padding, padding, padding);
		setViewLayoutParams(tv_clear, w_h, w_h, padding, padding, padding, padding);

		setViewLayoutParams(ll_member, -1, w_h,
				0, 0, 0, padding);
		setViewLayoutParams(ll_pay, -1, 3 * w_h + 2 * dp5_2,
				0, dp5, 0, 0);

		((LinearLayout.LayoutParams) ll_input_right.getLayoutParams()).setMargins(dp5, dp5, dp5, dp5);


		choosedLayoutManager = new LinearLayoutManager(orderActivity, LinearLayoutManager.VERTICAL, false);
		swipeRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.swipeRecyclerView);
		//设置layout管理器
		swipeRecyclerView.setLayoutManager(choosedLayoutManager);
		//侧滑菜单创建者
		swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
		//分割线
		DividerItemDecoration divider = new DividerItemDecoration(orderActivity, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(orderActivity, R.drawable.bg_divider));
		swipeRecyclerView.addItemDecoration(divider);
		// 关闭长按拖拽。
		swipeRecyclerView.setLongPressDragEnabled(false);
		// 关闭列表项左右滑动。
		swipeRecyclerView.setItemViewSwipeEnabled(false);
		// 设置菜单的侧滑菜单的点击事件。
		swipeRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(SwipeMenuBridge menuBridge) {
				// 关闭菜单
				menuBridge.closeMenu();
				//删除商品
				Message message = handler.obtainMessage();
				message.what = -1;
				message.obj = menuBridge;
				handler.sendMessageDelayed(message, 150);
				//重置套餐
				resetCurrentMealBean();
			}
		});

		//设置适配器
		choosedAdapter = new ChoosedAdapter(orderActivity, this, choosedBeans);
		swipeRecyclerView.setAdapter(choosedAdapter);

		view_total_line = (TextView) view.findViewById(R.id.view_total_line);
		tv_total = (TextView) view.findViewById(R.id.tv_total);
		// The total reads 0.00 until setTotal writes the customer's real total.
		tv_total.setText(str_total + "：" + orderActivity.str_rmb_flag + "0.00");
		view_total_line.setText(tv_total.getText());

		ll_category = (LinearLayout) view.findViewById(R.id.ll_category);
		iv_home = (ImageView) view.findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		view_line1 = (View) view.findViewById(R.id.view_line1);
		view_line2 = (View) view.findViewById(R.id.view_line2);

		tv_category = (TextView) view.findViewById(R.id.tv_category);
		et_search = (EditText) view.findViewById(R.id.et_search);
		iv_progress = (ImageView) view.findViewById(R.id.iv_progress);

		// The heights are copied after layout, when ll_category has been measured; reading
		// getHeight before layout would give 0.
		ll_category.post(new Runnable() {
			@Override
			public void run() {
				int height = ll_category.getHeight();
				view_line1.getLayoutParams().height = height;
				view_line2.getLayoutParams().height = height;
				tv_category.getLayoutParams().height = height;
			}
		});

		// The search box starts disabled.
		et_search.setEnabled(false);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isClickHome) {
					isClickHome = false;
				} else {
					List<GoodsBean> localGoods =
							getLocalGoodsET(dataBaseHelper, currentCateId, 0);
					goodsBeans.clear();
					goodsBeans.addAll(localGoods);
					goodsAdapter.notifyDataSetChanged();
				}
			}
		});

		view_line1.setVisibility(View.GONE);
		tv_category.setVisibility(View.GONE);
		//已指定分类时显示分类名称，否则显示分类列表
		if (CommonFileds.currentPos.pos_cate_id != 0) {
			tv_category.setText("" + CommonFileds.currentPos.pos_cate_name);
			tv_category.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.VISIBLE);
			rv_category.setVisibility(View.GONE);
		} else {
			tv_category.setVisibility(View.GONE);
			rv_category.setVisibility(View.VISIBLE);
		}

		initMealView(view);
	}

	/**
	 * The meal panel starts hidden with its progress image showing; the adapter starts with an
	 * empty rule list and is fed the rules later by updateMealView.
	 */
	private void initMealView(View view) {
		str_selected = orderActivity.getString(R.string.str_selected);

		view_meal = view.findViewById(R.id.view_meal);
		view_meal.setOnClickListener(this);
		ll_meal = (LinearLayout) view.findViewById(R.id.ll_meal);
		iv_meal_progress = (ImageView) view.findViewById(R.id.iv_meal_progress);
		tv_meal_prompt = (TextView) view.findViewById(R.id.tv_meal_prompt);
		iv_meal = (ImageView) view.findViewById(R.id.iv_meal);
		ll_meal_msg = (LinearLayout) view.findViewById(R.id.ll_meal_msg);
		tv_meal_name = (TextView) view.findViewById(R.id.tv_meal_name);
		tv_meal_price = (TextView) view.findViewById(R.id.tv_meal_price);
		tv_meal_order = (TextView) view.findViewById(R.id.tv_meal_order);
		recycleView_meal = (RecyclerView) view.findViewById(R.id.recycleView_meal);
		tv_meal_delete = (TextView) view.findViewById(R.id.tv_meal_delete);
		tv_meal_cancel = (TextView) view.findViewById(R.id.tv_meal_cancel);
		tv_meal_add = (TextView) view.findViewById(R.id.tv_meal_add);

		tv_meal_delete.setOnClickListener(this);
		tv_meal_cancel.setOnClickListener(this);
		tv_meal_add.setOnClickListener(this);

		view_meal.setVisibility(View.GONE);
		ll_meal.setVisibility(View.GONE);
		iv_meal_progress.setVisibility(View.VISIBLE);
		tv_meal_delete.setVisibility(View.GONE);

		mealAdapter = new MealAdapter(orderActivity, this, new ArrayList<DietTypeBean>());
		recycleView_meal.setLayoutManager(new LinearLayoutManager(orderActivity));
		recycleView_meal.setAdapter(mealAdapter);
	}

	/**
	 * Pull-down refresh reloads page one through onRefresh and pull-up asks for the next page
	 * through onLoadMore, both on simpleXRefreshListener.
	 */
	private void initXRefreshView() {
		xRefreshView.setMoveForHorizontal(true);
		//设置是否可以上拉加载
		xRefreshView.setPullLoadEnable(true);
		//设置是否可以释放加载更多
		xRefreshView.enableReleaseToLoadMore(false);
		//设置RecyclerView是否可以上拉
		xRefreshView.enableRecyclerViewPullUp(true);
		//设置加载完毕后是否还可以上拉
		xRefreshView.enablePullUpWhenLoadCompleted(true);
		//设置提前加载的items个数
		xRefreshView.setPreLoadCount(0);
		//设置监听回调
		xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
	}

	/**
	 * Sets size and margins for a view whose parent is a RelativeLayout or LinearLayout and
	 * registers this fragment as its click listener; a null view, or one with any other parent, is
	 * left untouched and gets no listener.
	 */
	private void setViewLayoutParams(View view, int w, int h, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		if (view.getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(w, h);
				view.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = w;
				layoutParams.height = h;
			}
			layoutParams.setMargins(left, top, right, bottom);
			view.setClickable(true);
			view.setOnClickListener(this);
		} else if (view.getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(w, h);
				view.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = w;
				layoutParams.height = h;
			}
			layoutParams.setMargins(left, top, right, bottom);
			view.setClickable(true);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Returns to all categories: the category strip replaces the name label, the grid is
			// emptied behind the progress image, and isClickHome stops the cleared search text
			// from starting its own query before GoodsThread loads page one.
			case R.id.iv_home: {
				view_line1.setVisibility(View.GONE);
				tv_category.setVisibility(View.GONE);
				rv_category.setVisibility(View.VISIBLE);
				xRefreshView.setVisibility(View.GONE);
				iv_progress.setVisibility(View.VISIBLE);
				goodsBeans.clear();
				goodsAdapter.notifyDataSetChanged();
				currentCateId = 0;
				isClickHome = true;
				et_search.setText("");
				new GoodsThread(0).run();
			}
			break;
			case R.id.ll_member: {
				orderActivity.goToSetMember();
			}
			break;
			case R.id.ll_pay: {
				// Paying needs a non-empty cart and a selected line. A line left at quantity 0
				// stops the flow and goToSee opens its delete menu so the line is brought into
				// view.
				if (choosedBeans.size() == 0 || choosedAdapter.selectedBean == null) {
					Toast.makeText(orderActivity, str_tips3, Toast.LENGTH_SHORT).show();
					return;
				}
				closeMenu();
				choosedAdapter.setInputGone();
				for (LocalCartBean localCartBean : choosedBeans) {
					if (localCartBean.goods_qty == 0) {
						goToSee(localCartBean);
						Toast.makeText(orderActivity, str_tips3, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The customer is handed to the activity's changeFragment, the display is
				// refreshed and any open meal panel is reset.
				orderActivity.changeFragment(this, customerBean);
				CommonUtils.updateDisplay(customerBean.lastFragment, true);

				//重置套餐
				resetCurrentMealBean();
			}
			break;
			case R.id.tv_zero: {
				closeMenu();
				// Zero is typed only for an unweighed, non-meal selected line; inputDigit repeats
				// the meal check.
				if (choosedAdapter.selectedBean != null) {
					if (choosedAdapter.selectedBean.is_set_meal == 1) {
						return;
					}
					if (choosedAdapter.selectedBean.is_weigh == 0) {
						inputDigit(0);
					}
				}
			}
			break;
			case R.id.ll_rollback: {
				closeMenu();
				if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.is_weigh == 0) {
					// Backspace on the quantity being typed: "12" becomes "1" and the confirm
					// button stays active, while "1" becomes "" and, like "0", makes it
					// unclickable.
					if (choosedAdapter.holder != null) {
						String input = choosedAdapter.holder.tv_input_count.getText().toString();
						if (input != null && input.trim().length() > 0) {
							input = input.substring(0, input.length() - 1);
							choosedAdapter.holder.tv_input_count.setText(input);
						}
						if (input.trim().length() == 0 || input.trim().equals("0")) {
							choosedAdapter.holder.tv_sure.setClickable(false);
							choosedAdapter.holder.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure2);
						} else {
							choosedAdapter.holder.tv_sure.setClickable(true);
							choosedAdapter.holder.tv_sure.setBackgroundResource(R.drawable.bg_change_count_sure);
						}
					}
				}
			}
			break;
			case R.id.tv_add: {
				closeMenu();
				if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.is_weigh == 0) {
					choosedAdapter.setInputGone();
					// The selected line is scrolled to only when it is off screen. The old
					// quantity is kept before the increment so changeGoodsCount can apply the
					// difference, e.g. 2 to 3 adds one unit's price.
					int position_s = choosedBeans.indexOf(choosedAdapter.selectedBean);
					if (position_s < choosedLayoutManager.findFirstVisibleItemPosition() ||
							position_s > choosedLayoutManager.findLastVisibleItemPosition()) {
						scrollToPosition(position_s);
					}
					double goods_qty = choosedAdapter.selectedBean.goods_qty;
					choosedAdapter.selectedBean.goods_qty += 1;
					choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
					changeGoodsCount(choosedAdapter.selectedBean, goods_qty);
				}
			}
			break;
			case R.id.tv_sub: {
				closeMenu();
				if (choosedAdapter.selectedBean != null) {
					if (choosedAdapter.selectedBean.is_weigh == 0) {
						choosedAdapter.setInputGone();
						int position_s = choosedBeans.indexOf(choosedAdapter.selectedBean);
						if (position_s < choosedLayoutManager.findFirstVisibleItemPosition() ||
								position_s > choosedLayoutManager.findLastVisibleItemPosition()) {
							scrollToPosition(position_s);
						}
						// At quantity 1 or less the minus key removes the whole line instead of
						// leaving it at 0.
						if (choosedAdapter.selectedBean.goods_qty <= 1) {
							deleteGoods();
						} else {
							double goods_qty = choosedAdapter.selectedBean.goods_qty;
							choosedAdapter.selectedBean.goods_qty -= 1;
							choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, false);
							changeGoodsCount(choosedAdapter.selectedBean, goods_qty);
						}
					} else {
						// Weighed lines cannot step down by one, so minus opens the delete menu;
						// an off-screen line is scrolled to first and its menu opened 200 ms later
						// through message -2.
						choosedAdapter.setInputGone();
						if (choosedAdapter.selectedBean != null) {
							int firstVisibleItemPosition = choosedLayoutManager.findFirstVisibleItemPosition();
							int lastVisibleItemPosition = choosedLayoutManager.findLastVisibleItemPosition();
							int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
							if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
								scrollToPosition(position);
								handler.sendEmptyMessageDelayed(-2, 200);
							} else {
								swipeRecyclerView.smoothOpenRightMenu(position);
							}
						}
					}
				}
				//重置套餐
				resetCurrentMealBean();
			}
			break;
			case R.id.tv_clear: {
				choosedAdapter.setInputGone();
				// Opens the selected line's delete menu, scrolling first and opening after 200 ms
				// when it is off screen; the line is removed only when the menu is tapped.
				if (choosedAdapter.selectedBean != null) {
					int firstVisibleItemPosition = choosedLayoutManager.findFirstVisibleItemPosition();
					int lastVisibleItemPosition = choosedLayoutManager.findLastVisibleItemPosition();
					int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
					if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
						scrollToPosition(position);
						handler.sendEmptyMessageDelayed(-2, 200);
					} else {
						swipeRecyclerView.smoothOpenRightMenu(position);
					}
				}
				//重置套餐
				resetCurrentMealBean();
			}
			break;

			//套餐
			case R.id.tv_meal_delete: {
				// When the selection is not the meal being edited, the first cart line with the
				// meal's goods_itemid is removed instead; database row, list entry and totals are
				// updated in that order, as in deleteGoods.
				if (choosedAdapter.selectedBean == null || currentMealBean == null ||
						choosedAdapter.selectedBean.goods_itemid != currentMealBean.goods_itemid) {
					if (currentMealBean != null) {
						int index = -1;
						for (int i = 0; i < choosedBeans.size(); i++) {
							if (currentMealBean.goods_itemid == choosedBeans.get(i).goods_itemid) {
								index = i;
								break;
							}
						}
						if (index != -1) {
							LocalCartBean localCartBean = choosedBeans.get(index);
							deleteCart(localCartBean);
							choosedBeans.remove(index);
							removeGoods(localCartBean);
							choosedAdapter.notifyDataSetChanged();
						}
					}
				} else {
					deleteGoods();
				}
				//重置套餐
				resetCurrentMealBean();
			}
			break;
			case R.id.tv_meal_cancel: {
				//重置套餐
				resetCurrentMealBean();
			}
			break;
			case R.id.tv_meal_add: {
				if (currentMealBean != null) {
					// Builds the line's option list from copies of each rule that hold only the
					// chosen items. Rules with nothing chosen are left out, yet every rule with an
					// item list is still checked against select_min and select_max, and one
					// failing rule aborts with a toast while the panel stays open.
					ArrayList<DietTypeBean> dietTypeBeans = new ArrayList<>();
					for (DietTypeBean dietTypeBean : currentMealBean.sm_rule) {
						if (dietTypeBean.sm_rule_list != null) {
							ArrayList<FoodTypeBean> selecteds = new ArrayList<>();
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								if (foodTypeBean.isSelected) {
									selecteds.add(foodTypeBean);
								}
							}
							if (selecteds.size() > 0) {
								DietTypeBean dietTypeBean2 = new DietTypeBean();
								dietTypeBean2.goods_id = dietTypeBean.goods_id;
								dietTypeBean2.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
								dietTypeBean2.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
								dietTypeBean2.select_min = dietTypeBean.select_min;
								dietTypeBean2.select_max = dietTypeBean.select_max;
								dietTypeBean2.sm_rule_count = dietTypeBean.sm_rule_count;
								dietTypeBean2.sm_rule_list = selecteds;
								dietTypeBean2.strSelected = dietTypeBean.strSelected;
								dietTypeBean2.priceSelected = dietTypeBean.priceSelected;
								dietTypeBean2.selectCount = dietTypeBean.selectCount;
								dietTypeBeans.add(dietTypeBean2);
							}

							if (selecteds.size() < dietTypeBean.select_min) {
								Toast.makeText(orderActivity,
										getString(R.string.str_meal_min, dietTypeBean.select_min,
												dietTypeBean.set_meal_rule_name), Toast.LENGTH_SHORT).show();
								return;
							} else if (selecteds.size() > dietTypeBean.select_max) {
								Toast.makeText(orderActivity,
										getString(R.string.str_meal_max, dietTypeBean.select_max,
												dietTypeBean.set_meal_rule_name), Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// The delete button is shown only when updateMealView opened an existing line,
					// so its visibility tells editing from adding.
					if (tv_meal_delete.getVisibility() == View.VISIBLE) {
						//修改
						updateMeal(dietTypeBeans, currentMealBean);
					} else {
						//新增
						insertGoods(dietTypeBeans, currentMealBean);
					}
				}
				//重置套餐
				resetCurrentMealBean();
			}
			break;
		}
	}

	/**
	 * Opens the line's delete menu to point at it. When it is off screen, the scroll runs first
	 * and message -4 opens the menu 200 ms later, looking the index up again from the bean it
	 * carries.
	 */
	private void goToSee(LocalCartBean localCartBean) {
		int firstVisibleItemPosition = choosedLayoutManager.findFirstVisibleItemPosition();
		int lastVisibleItemPosition = choosedLayoutManager.findLastVisibleItemPosition();
		int position = choosedBeans.indexOf(localCartBean);
		if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
			scrollToPosition(position);
			Message message = Message.obtain();
			message.what = -4;
			message.obj = localCartBean;
			handler.sendMessageDelayed(message, 200);
		} else {
			swipeRecyclerView.smoothOpenRightMenu(position);
		}
	}

	//收起菜单
	private void closeMenu() {
		swipeRecyclerView.smoothCloseMenu();
	}

	//删除所选商品
	public void deleteGoods() {
		// Removes the selected line: database row, then list entry, then totals from the bean's
		// own quantity and price. The selection moves to the line now at the same index or to the
		// new last line, e.g. removing index 3 of 4 selects index 2; an emptied cart leaves no
		// selection.
		if (choosedAdapter.selectedBean != null) {
			int j = choosedBeans.indexOf(choosedAdapter.selectedBean);
			if (j != -1) {
				deleteCart(choosedAdapter.selectedBean);
				choosedBeans.remove(j);
				removeGoods(choosedAdapter.selectedBean);
				if (choosedBeans.size() > 0) {
					if (j > choosedBeans.size() - 1) {
						j = choosedBeans.size() - 1;
					}
					choosedAdapter.selectedBean = choosedBeans.get(j);
				} else {
					choosedAdapter.selectedBean = null;
				}
				choosedAdapter.notifyDataSetChanged();
			}
		}
	}

	//删除商品
	public void deleteGoods(int position) {
		// Deletion by adapter position from the swipe menu; positions outside the list do nothing.
		// The selection moves only when the removed line was the selected one, and its open input
		// is hidden first.
		if (position >= 0 && position < choosedBeans.size()) {
			LocalCartBean localCartBean = choosedBeans.get(position);
			deleteCart(localCartBean);
			choosedBeans.remove(position);
			removeGoods(localCartBean);
			if (choosedAdapter.selectedBean == localCartBean) {
				choosedAdapter.setInputGone();
				if (choosedBeans.size() > 0) {
					if (position > choosedBeans.size() - 1) {
						position = choosedBeans.size() - 1;
					}
					choosedAdapter.selectedBean = choosedBeans.get(position);
				} else {
					choosedAdapter.selectedBean = null;
				}
			}
			choosedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Callers check that a line is selected. The digit goes to the adapter's open input holder
	 * when there is one; otherwise getAndChangeCount finds the selected line's row in
	 * swipeRecyclerView.
	 */
	private void inputDigit(int count) {
		//是否为套餐商品
		if (choosedAdapter.selectedBean.is_set_meal == 1) {
			return;
		}
		int position_s = choosedBeans.indexOf(choosedAdapter.selectedBean);
		if (position_s < choosedLayoutManager.findFirstVisibleItemPosition() ||
				position_s > choosedLayoutManager.findLastVisibleItemPosition()) {
			scrollToPosition(position_s);
			if (choosedAdapter.holder != null) {
				choosedAdapter.updateInputCount(count);
			} else {
				//由于选择商品时：平滑滚动会有延迟，所以这里添加延迟处理；平滑滚动时直接修改swipeRecyclerView的adapter中的item，可能会存在选择商品有背景但是没有显示编辑框
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						choosedAdapter.getAndChangeCount(swipeRecyclerView, choosedAdapter.selectedBean, count);
					}
				});
			}
		} else {
			if (choosedAdapter.holder != null) {
				choosedAdapter.updateInputCount(count);
			} else {
				choosedAdapter.getAndChangeCount(swipeRecyclerView, choosedAdapter.selectedBean, count);
			}
		}
	}

	public void onItemClick(Object object) {
		// Handles taps from both the category strip and the goods grid. A category shows its name,
		// clears the search without triggering the watcher, and loads that category's first page.
		if(object instanceof GoodsCategoryBean) {
			GoodsCategoryBean categoryBean = (GoodsCategoryBean) object;
			tv_category.setText(categoryBean.cate_name);
			tv_category.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.VISIBLE);
			rv_category.setVisibility(View.GONE);
			isClickHome = true;
			et_search.setText("");
			xRefreshView.setVisibility(View.GONE);
			iv_progress.setVisibility(View.VISIBLE);
			goodsBeans.clear();
			goodsAdapter.notifyDataSetChanged();
			currentCateId = categoryBean.pos_cate_id;

			new GoodsThread(currentCateId).run();
		} else {
			// Set-meal goods open the options panel instead of entering the cart, attribute goods
			// are refused with a toast, weighed goods go to the scale dialog, and other goods are
			// added with quantity 1.
			choosedAdapter.setInputGone();
			closeMenu();
			GoodsBean goodsBean = (GoodsBean) object;
			//是否为套餐商品
			if (goodsBean.is_set_meal == 1) {
				getLocalMealByGoodsId(null, goodsBean);
			} else if(goodsBean.isuseattributes == 1) {
				//属性商品
				view_meal.setVisibility(View.GONE);
				Toast.makeText(orderActivity, "暂不支持属性商品", Toast.LENGTH_SHORT).show();
			} else {
				view_meal.setVisibility(View.GONE);
				//是否为计重商品
				if (goodsBean.is_weigh == 0) {
					insertGoods(null, goodsBean);
				} else {
					orderActivity.scaleDialog.showDialog(goodsBean);
				}
			}
		}
	}

	//添加商品
	public void insertGoods(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean) {
		// Adds goods to the cart, merging into the first existing line with the same goods_itemid
		// when allowed. A non-meal line always merges, adding 1 or the weighed count rounded by
		// getWeightFormat2. A set-meal line merges only when its quantity is 0 or its option list
		// prints the same through toString, so different choices of one meal stay on separate
		// lines.
		int position = -1;
		LocalCartBean cartBean = null;
		boolean isAdd = false;
		boolean isNotNumber = false;
		//判断是否已经存在该商品
		for (int i = 0; i < choosedBeans.size(); i++) {
			LocalCartBean checkBean = choosedBeans.get(i);
			if (checkBean.goods_itemid == goodsBean.goods_itemid) {
				// A matched line at 0 or less is later re-created with addCart rather than
				// updated, matching changeGoodsCount, which deletes the row when a quantity
				// reaches 0.
				if (checkBean.goods_qty <= 0) {
					isNotNumber = true;
				}
				if (checkBean.is_set_meal != 1) {
					cartBean = checkBean;
					isAdd = true;
					if (goodsBean.is_weigh == 0) {
						checkBean.goods_qty += 1;
					} else {
						checkBean.goods_qty += goodsBean.count;
						checkBean.goods_qty = CommonUtils.getWeightFormat2(checkBean.goods_qty);
					}
					position = i;
					break;
				} else {
					if (checkBean.goods_qty == 0) {
						cartBean = checkBean;
						isAdd = true;
						checkBean.goods_qty += 1;
						position = i;
						break;
					}
					if (dietTypeBeans != null && checkBean.dietTypeBeans != null) {
						if (dietTypeBeans.toString().equals(checkBean.dietTypeBeans.toString())) {
							cartBean = checkBean;
							isAdd = true;
							checkBean.goods_qty += 1;
							// Copying the line's flag lets the selection check below see this meal
							// line as the goods just added.
							goodsBean.set_meal_flag = checkBean.set_meal_flag;
							position = i;
							break;
						}
					}
				}
			}
		}

		int firstVisibleItemPosition = choosedLayoutManager.findFirstVisibleItemPosition();
		int lastVisibleItemPosition = choosedLayoutManager.findLastVisibleItemPosition();
		if (isAdd) {
			if (cartBean.is_set_meal == 1) {
				//刷新菜单
				cartBean.dietTypeBeans = dietTypeBeans;
				cartBean.priceChange = goodsBean.priceChange;
			}
			// The highlight moves only when the selection is a different goods item or a different
			// meal line.
			if (choosedAdapter.selectedBean.goods_itemid != goodsBean.goods_itemid ||
					choosedAdapter.selectedBean.set_meal_flag != goodsBean.set_meal_flag) {
				choosedAdapter.updateOldSelectedBG(swipeRecyclerView, choosedAdapter.selectedBean);
				choosedAdapter.selectedBean = cartBean;
			}
			// An off-screen line is scrolled to and animated 200 ms later through message -3.
			if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
				scrollToPosition(position);
				handler.sendEmptyMessageDelayed(-3, 200);
			} else {
				choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
			}
			if (isNotNumber) {
				addCart(cartBean);
			} else {
				if (cartBean.is_set_meal == 1) {
					updateCart(cartBean);
				} else if(cartBean.isuseattributes == 1) {
					//属性商品
					Toast.makeText(orderActivity, "暂不支持属性商品存入数据库", Toast.LENGTH_SHORT).show();
				} else{
					updateCart(cartBean);
				}
			}
		} else {
			// A first line for a customer with no order record asks the activity to create the
			// local order keyed by createTime; otherwise the previous selection is passed to
			// updateOldEdit.
			if (customerBean.orderBean == null) {
				orderActivity.addLocalOrder(customerBean.createTime);
			} else {
				choosedAdapter.updateOldEdit(swipeRecyclerView, choosedAdapter.selectedBean);
			}
			cartBean = new LocalCartBean();
			// order_sn holds the customer's createTime, the key getCartGoods and deleteCart use to
			// find this order's rows.
			cartBean.order_sn = customerBean.createTime;
			cartBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
			cartBean.goods_id = goodsBean.goods_id;
			cartBean.goods_itemid = goodsBean.goods_itemid;
			cartBean.goods_name = goodsBean.goods_name;
			cartBean.goods_sn = goodsBean.goods_sn;
			cartBean.goods_price = goodsBean.shop_price;
			cartBean.is_weigh = goodsBean.is_weigh;
			cartBean.isuseattributes = goodsBean.isuseattributes;
			cartBean.is_set_meal = goodsBean.is_set_meal;
			cartBean.priceChange = goodsBean.priceChange;
			if (goodsBean.is_weigh == 0) {
				cartBean.goods_qty = 1;
			} else {
				//保存计重商品数量
				cartBean.goods_qty = goodsBean.count;
			}
			cartBean.sale_unit_name = goodsBean.sale_unit_name;
			date.setTime(System.currentTimeMillis());
			cartBean.create_date = dateFormat.format(date);
			cartBean.update_date = cartBean.create_date;
			if (cartBean.is_set_meal == 1) {
				//套餐菜单
				cartBean.dietTypeBeans = dietTypeBeans;
				//标识套餐商品
				cartBean.set_meal_flag = System.currentTimeMillis() +
						(int) (Math.random() * 1000);
			}
			choosedAdapter.selectedBean = cartBean;
			choosedBeans.add(cartBean);
			choosedAdapter.notifyDataSetChanged();
			addCart(cartBean);
			scrollToPosition(choosedBeans.size() - 1);
		}
		addGoods(isAdd, isNotNumber, goodsBean);
	}

	/**
	 * Saves edited options onto the selected line, only when it is in the cart and is the same
	 * goods item. The total moves by the option price difference times the quantity: options going
	 * from +2 to +5 on a line of 3 add 9.
	 */
	private void updateMeal(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean) {
		int position_s = choosedBeans.indexOf(choosedAdapter.selectedBean);
		if (position_s == -1 || choosedAdapter.selectedBean.goods_itemid != goodsBean.goods_itemid) {
			return;
		}
		double priceChange = choosedAdapter.selectedBean.priceChange;
		choosedAdapter.selectedBean.dietTypeBeans = dietTypeBeans;
		choosedAdapter.selectedBean.priceChange = goodsBean.priceChange;
		updateCart(choosedAdapter.selectedBean);
		choosedAdapter.notifyItemChanged(position_s);
		customerBean.total = CommonUtils.getFormatNumber(customerBean.total + (choosedAdapter.selectedBean.priceChange - priceChange) * choosedAdapter.selectedBean.goods_qty);
		setTotal();
		CommonUtils.updateGoods(customerBean.lastFragment, goodsBean);
	}

	/**
	 * Negative positions are ignored, so an indexOf miss or an empty cart's size - 1 does nothing.
	 */
	private void scrollToPosition(int position_s) {
		if (position_s < 0) {
			return;
		}
		swipeRecyclerView.scrollToPosition(position_s);
	}

	//刷新UI
	private void addGoods(boolean isAdd, boolean isNotNum, GoodsBean goodsBean) {
		if (goodsBean.is_weigh == 0) {
			customerBean.count++;
			customerBean.total = customerBean.total + goodsBean.shop_price + goodsBean.priceChange;
			customerBean.total = CommonUtils.getFormatNumber(customerBean.total);
		} else {
			if (isAdd && isNotNum) {
				customerBean.count++;
			} else if(!isAdd) {
				customerBean.count++;
			}
			customerBean.total += (goodsBean.shop_price + goodsBean.priceChange) * goodsBean.count;
			customerBean.total = CommonUtils.getFormatNumber(customerBean.total);
		}
		setTotal();
		CommonUtils.updateGoods(customerBean.lastFragment, goodsBean);
	}

	//更改数量
	private void changeGoodsCount(LocalCartBean selectedBean, double goods_qty) {
		if (goods_qty == 0) {
			addCart(selectedBean);
		} else {
			if (selectedBean.goods_qty == 0) {
				deleteCart(selectedBean);
			} else {
				updateCart(selectedBean);
			}
		}
		customerBean.count += (selectedBean.goods_qty - goods_qty);
		customerBean.total += (selectedBean.goods_price + selectedBean.priceChange) *
				(selectedBean.goods_qty - goods_qty);
		customerBean.total = CommonUtils.getFormatNumber(customerBean.total);
		setTotal();
		CommonUtils.updateGoods(customerBean.lastFragment, selectedBean);
	}

	/**
	 * The same total text is mirrored into view_total_line.
	 */
	private void setTotal() {
		tv_total.setText(str_total + "：" + orderActivity.str_rmb_flag +
				CommonUtils.doubleToString(customerBean.total));
		view_total_line.setText(tv_total.getText());
	}

	//更新商品列表
	private void removeGoods(LocalCartBean cartBean) {
		if (cartBean.is_weigh == 0) {
			customerBean.count -= cartBean.goods_qty;
		} else {
			customerBean.count--;
		}
		customerBean.total -= (cartBean.goods_price + cartBean.priceChange) * cartBean.goods_qty;
		customerBean.total = CommonUtils.getFormatNumber(customerBean.total);
		setTotal();
		CommonUtils.updateGoods(customerBean.lastFragment, cartBean);
	}

	/**
	 * Empties the screen: member display, cart lines, selection and meal panel, then the home
	 * button reloads all goods and the total text is set to 0.00.
	 */
	public void resetAll() {
		updateShowMember();
		choosedBeans.clear();

		choosedAdapter.setInputGone();
		choosedAdapter.selectedBean = null;

		resetCurrentMealBean();

		choosedAdapter.notifyDataSetChanged();
		iv_home.performClick();
		tv_total.setText(str_total + "：" + orderActivity.str_rmb_flag + "0.00");
		view_total_line.setText(tv_total.getText());
	}

	/**
	 * 侧滑菜单
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {//创建菜单
			//水平方向
			rightMenu.setOrientation(SwipeMenu.HORIZONTAL);
			//右侧删除菜单
			SwipeMenuItem rightItem = new SwipeMenuItem(orderActivity)
					.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
					.setBackground(R.color.color_FF3B30)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
					.setText(R.string.str_delete)
					.setTextColor(Color.WHITE)
					.setTextSize(20);
			int dp = CommonUtils.dp2px(orderActivity, 10);
			SwipeMenuItem leftPadding = new SwipeMenuItem(orderActivity)
					.setWidth(dp)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
					.setBackground(R.color.color_FF3B30);
			SwipeMenuItem rightPadding = new SwipeMenuItem(orderActivity)
					.setWidth(dp)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
					.setBackground(R.color.color_FF3B30);
			//在右侧添加菜单，两边为间隔项
			rightMenu.addMenuItem(leftPadding);
			rightMenu.addMenuItem(rightItem);
			rightMenu.addMenuItem(rightPadding);
		}
	};

	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			//请求数据
			Message message = Message.obtain();
			message.obj = getLocalGoods(dataBaseHelper, currentCateId, 0);
			message.what = 4;
			handler.sendMessageDelayed(message, delayMillis);
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			//加载更多
			Message message = Message.obtain();
			message.obj = getLocalGoods(dataBaseHelper, currentCateId, goodsBeans.size());
			message.what = 5;
			handler.sendMessageDelayed(message, delayMillis);
		}
	};

	//获取商品分类
	private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {
		Dao dao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);
		if (dao != null) {
			try {
				return dao.queryBuilder().query();
			} catch (Exception e) {
			}
		}
		return new ArrayList<GoodsCategoryBean>();
	}

	//获取商品
	private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper, int pos_cate_id, int offset) {
		String search_content = et_search.getText().toString().trim();

		Dao dao = dataBaseHelper.getLastDao(GoodsBean.class);
		if (dao != null) {
			try {
				QueryBuilder queryBuilder = dao.queryBuilder();
				queryBuilder.limit((long) limit);
				queryBuilder.offset((long) offset);
				if (pos_cate_id == 0) {
					if (search_content != null && search_content.trim().length() > 0) {
						queryBuilder.where().like("goods_name", "%" + search_content.trim() + "%");
					}
				} else {
					if (search_content != null && search_content.trim().length() > 0) {
						queryBuilder.where().eq("pos_cate_id", pos_cate_id).and().like("goods_name", "%" + search_content.trim() + "%");
					} else {
						queryBuilder.where().eq("pos_cate_id", pos_cate_id);
					}
				}
				return queryBuilder.query();
			} catch (Exception e) {
			}
		}
		return new ArrayList<GoodsBean>();
	}

	/**
	 * Query behind the search box: non-empty text matches a name substring or an exact goods_sn in
	 * any category, ignoring pos_cate_id; empty text filters by pos_cate_id as given, including 0.
	 */
	private List<GoodsBean> getLocalGoodsET(DataBaseHelper dataBaseHelper, int pos_cate_id, int offset) {
		String search_content = et_search.getText().toString().trim();

		Dao dao = dataBaseHelper.getLastDao(GoodsBean.class);
		if (dao != null) {
			try {
				QueryBuilder queryBuilder = dao.queryBuilder();
				queryBuilder.limit((long) limit);
				queryBuilder.offset((long) offset);
				if (search_content != null && search_content.trim().length() > 0) {
					queryBuilder.where().like("goods_name", "%" + search_content.trim() + "%").or()
							.eq("goods_sn", search_content.trim());
				} else {
					queryBuilder.where().eq("pos_cate_id", pos_cate_id);
				}
				return queryBuilder.query();
			} catch (Exception e) {
			}
		}
		return new ArrayList<GoodsBean>();
	}

	//更改订单商品信息
	private void updateCart(LocalCartBean localCartBean) {
		Dao dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		try {
			if (dao == null) {
				dao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
			}
			Gson gson = new Gson();
			if (localCartBean.is_set_meal == 1) {
				localCartBean.jsonDietTypeBeans = gson.toJson(localCartBean.dietTypeBeans);
			} else if(localCartBean.isuseattributes == 1) {
				//属性商品
				localCartBean.jsonAttrGoodsBean = gson.toJson(localCartBean.attrGoodsBean);
				localCartBean.attrGoodsBean.jsonArr = gson.toJson(localCartBean.attrGoodsBean.attribute_arr);
			}

			date.setTime(System.currentTimeMillis());
			localCartBean.update_date = dateFormat.format(date);
			dao.update(localCartBean);
		} catch (Exception e) {
		}
	}

	//删除商品
	private void deleteCart(LocalCartBean localCartBean) {
		Dao dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		try {
			if (dao == null) {
				dao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
			}
			DeleteBuilder deleteBuilder = dao.deleteBuilder();
			// Only this order's row with this goods_itemid and set_meal_flag is deleted.
			deleteBuilder.where().eq("goods_itemid", localCartBean.goods_itemid).and()
					.eq("set_meal_flag", localCartBean.set_meal_flag).and().eq("order_sn", localCartBean.order_sn);
			deleteBuilder.delete();
		} catch (Exception e) {
		}
	}

	//添加商品
	private void addCart(LocalCartBean localCartBean) {
		Dao dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		try {
			if (dao == null) {
				dao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
			}
			Gson gson = new Gson();
			if (localCartBean.is_set_meal == 1) {
				localCartBean.jsonDietTypeBeans = gson.toJson(localCartBean.dietTypeBeans);
			} else if(localCartBean.isuseattributes == 1) {
				//属性商品
				localCartBean.jsonAttrGoodsBean = gson.toJson(localCartBean.attrGoodsBean);
				localCartBean.attrGoodsBean.jsonArr = gson.toJson(localCartBean.attrGoodsBean.attribute_arr);
			}
			dao.create(localCartBean);
		} catch (Exception e) {
		}
	}

	//获取商品列表
	private List<LocalCartBean> getCartGoods(long createTime) {
		Dao dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		if (dao == null) {
			return null;
		}
		List<LocalCartBean> list = null;
		try {
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("order_sn", createTime);
			list = queryBuilder.query();
			Gson gson = new Gson();
			for (LocalCartBean localCartBean : list) {
				if (localCartBean.is_set_meal == 1) {
					localCartBean.dietTypeBeans = gson.fromJson(localCartBean.jsonDietTypeBeans,
							new TypeToken<List<DietTypeBean>>() {
							}.getType());
					localCartBean.jsonDietTypeBeans = null;
				} else if (localCartBean.isuseattributes == 1) {
					//属性商品
					localCartBean.attrGoodsBean = gson.fromJson(localCartBean.jsonAttrGoodsBean, AttrGoodsBean.class);
					if(localCartBean.attrGoodsBean != null && localCartBean.attrGoodsBean.jsonArr != null) {
						localCartBean.attrGoodsBean.attribute_arr =
								gson.fromJson(localCartBean.attrGoodsBean.jsonArr,
										new TypeToken<List<AttrGoodsBean.GoodsAttrId>>() {
										}.getType());
						localCartBean.attrGoodsBean.jsonArr = null;
					}

				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Keypad digits reach only an unweighed selected line; inputDigit then skips set meals.
	 */
	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
		@Override
		public void onCounterItemClick(Context context, RecyclerView recyclerView, CounterBean data) {
			closeMenu();
			if (choosedAdapter.selectedBean == null ||
					choosedAdapter.selectedBean.is_weigh != 0) {
				return;
			}
			inputDigit(data.count);
		}
	};

	/**
	 * Handles messages on the thread that built the fragment. Negative codes follow cart-list
	 * scrolls and deletions; positive codes apply goods, totals and category results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Opens the delete menu of the carried line at its current index.
				case -4: {
					if (msg.obj != null && msg.obj instanceof LocalCartBean) {
						LocalCartBean localCartBean = (LocalCartBean) msg.obj;
						swipeRecyclerView.smoothOpenRightMenu(
								choosedBeans.indexOf(localCartBean));
					}
				}
				break;
				// Plays the add animation on the selected line once a scroll has brought it on
				// screen.
				case -3: {
					choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
				}
				break;
				case -2: {
					if (choosedAdapter.selectedBean != null) {
						swipeRecyclerView.smoothOpenRightMenu(
								choosedBeans.indexOf(choosedAdapter.selectedBean));
					}
				}
				break;

				// Deletes the row whose menu was tapped, by the adapter position read when the
				// message runs.
				case -1: {
					SwipeMenuBridge menuBridge = (SwipeMenuBridge) msg.obj;
					deleteGoods(menuBridge.getAdapterPosition());
				}
				break;
				case 1: {
					xRefreshView.setVisibility(View.VISIBLE);
					goodsAdapter.notifyDataSetChanged();
					iv_progress.setVisibility(View.GONE);
				}
				break;
				// Recomputes count and total from every line: each line adds its quantity, weighed
				// or not, and its rounded quantity times goods_price, e.g. 3 × 4.5 adds 13.5.
				case 2: {
					if (choosedAdapter != null) {
						customerBean.total = 0;
						customerBean.count = 0;
						for(LocalCartBean localCartBean : choosedBeans) {
							customerBean.count += localCartBean.goods_qty;

							double itemPrice = CommonUtils.getFormatNumber(
									localCartBean.goods_qty * localCartBean.goods_price);
							customerBean.total += itemPrice;

							customerBean.total = CommonUtils.getFormatNumber(customerBean.total);
						}
						setTotal();
						choosedAdapter.notifyDataSetChanged();

						CommonUtils.updateDisplay(customerBean.lastFragment, true);
					}
				}
				case 3: {
					if (categoryAdapter != null) {
						categoryAdapter.notifyDataSetChanged();
					}
				}
				break;
				// Replaces the grid with a refreshed first page; a null list leaves it empty.
				case 4: {
					List<GoodsBean> list = (List<GoodsBean>) msg.obj;
					goodsBeans.clear();
					if (list != null) {
						goodsBeans.addAll(list);
					}
					goodsAdapter.notifyDataSetChanged();
					xRefreshView.stopRefresh();
				}
				break;
				// Appends a non-empty page; an empty or missing one leaves the grid as it is, and
				// the footer is reset either way.
				case 5: {
					if (msg.obj != null) {
						List<GoodsBean> moreGoods = (List<GoodsBean>) msg.obj;
						if (moreGoods != null && moreGoods.size() > 0) {
							goodsBeans.addAll(moreGoods);
							goodsAdapter.notifyDataSetChanged();
						}
					}
					clearFooter();
				}
				break;
			}
		}
	};

	/**
	 * Loads the first page for its category into goodsBeans, then reveals the grid through message
	 * 1 after delayMillis.
	 */
	private class GoodsThread extends Thread {
		private int pos_cate_id;
		public GoodsThread(int pos_cate_id) {
			this.pos_cate_id = pos_cate_id;
		}
		public void run() {
			List<GoodsBean> localGoods = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
			goodsBeans.clear();
			if (localGoods != null) {
				goodsBeans.addAll(localGoods);
			}
			handler.sendEmptyMessageDelayed(1, delayMillis);
		}
	}

	/**
	 * Ends the load-more state and clears the footer when it is an XRefreshViewFooter.
	 */
	private void clearFooter() {
		xRefreshView.stopLoadMore();
		View mFooterView = xRefreshView.getFooterView();
		if (mFooterView != null && mFooterView instanceof XRefreshViewFooter) {
			((XRefreshViewFooter) mFooterView).clearFooter();
		}
	}

	/**
	 * Applies a typed quantity from a row holder: an unchanged value does nothing; otherwise the
	 * row's quantity and line total text are updated, e.g. 4 at 2.5 plus 0.5 shows 12, and the
	 * totals move by the difference from the old quantity.
	 */
	public void changeCount(ChoosedAdapter.ChoosedViewHolder holder, LocalCartBean localCartBean, int count) {
		double goods_qty = localCartBean.goods_qty;
		if (goods_qty == count) {
			return;
		}
		localCartBean.goods_qty = count;
		holder.tv_count.setText(localCartBean.goods_qty + " " + localCartBean.sale_unit_name);
		holder.tv_total.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(
				localCartBean.goods_qty * (localCartBean.goods_price + localCartBean.priceChange)));
		changeGoodsCount(choosedAdapter.selectedBean, goods_qty);
	}

	//获取套餐商品
	public void getLocalMealByGoodsId(LocalCartBean localCartBean) {
		if(localCartBean == null) {
			return;
		}
		Dao dao = dataBaseHelper.getLastDao(GoodsBean.class);
		if (dao != null) {
			try {
				QueryBuilder queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("goods_id", localCartBean.goods_id);
				List<GoodsBean> list = queryBuilder.query();
				if(list == null || list.size() != 1) {
					//无数据
					getLocalMealBeanFailue();
				} else {
					getLocalMealByGoodsId(localCartBean, list.get(0));
				}
			} catch (Exception e) {
				getLocalMealBeanFailue();
			}
		} else {
			getLocalMealBeanFailue();
		}
	}

	/**
	 * Shows the meal panel for goodsBean, with a null line for a new meal. Rules already cached on
	 * the goods object are rendered at once; otherwise the rules are read by goods_id and their
	 * items loaded by getLocalMealLabelByGoodsId, with the failure prompt on any miss or error.
	 */
	public void getLocalMealByGoodsId(LocalCartBean localCartBean, GoodsBean goodsBean) {
		//设置图片及其高度
		if(!isSetted) {
			isSetted = true;
			iv_meal.getLayoutParams().height = orderActivity.getMealTitleViewHeight();
			ll_meal_msg.getLayoutParams().height = orderActivity.getMealTitleViewHeight();
		}
		view_meal.setVisibility(View.VISIBLE);
		if (goodsBean.sm_rule != null && goodsBean.sm_rule.size() > 0) {
			//有数据
			updateMealView(localCartBean, goodsBean);
		} else {
			//选项
			ll_meal.setVisibility(View.GONE);
			iv_meal_progress.setVisibility(View.VISIBLE);
			tv_meal_prompt.setVisibility(View.GONE);

			Dao dao = dataBaseHelper.getLastDao(DietTypeBean.class);
			if (dao != null) {
				try {
					QueryBuilder queryBuilder = dao.queryBuilder();
					queryBuilder.where().eq("goods_id", goodsBean.goods_id);
					List<DietTypeBean> list = queryBuilder.query();
					if(list == null || list.size() == 0) {
						//无数据
						getLocalMealBeanFailue();
					} else {
						//查询详情
						getLocalMealLabelByGoodsId(localCartBean, list, goodsBean);
					}
				} catch (Exception e) {
					getLocalMealBeanFailue();
				}
			} else {
				getLocalMealBeanFailue();
			}
		}
	}

	/**
	 * Shows the prompt and hides both the panel content and the progress image.
	 */
	private void getLocalMealBeanFailue() {
		ll_meal.setVisibility(View.GONE);
		iv_meal_progress.setVisibility(View.GONE);
		tv_meal_prompt.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads every option item of the meal in one query, marks items with isdefault == 1 as chosen
	 * and counts them, groups items by set_meal_rule_id, and attaches each group to its rule; a
	 * rule with no items gets null. The rules are cached on goodsBean.sm_rule, so reopening this
	 * goods object skips the queries.
	 */
	private void getLocalMealLabelByGoodsId(LocalCartBean localCartBean, List<DietTypeBean> sm_rule, GoodsBean goodsBean) {
		Dao dao = dataBaseHelper.getLastDao(FoodTypeBean.class);
		if (dao != null) {
			try {
				QueryBuilder queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("set_meal_goods_id", goodsBean.goods_id);
				List<FoodTypeBean> foodTypes = queryBuilder.query();
				if(foodTypes == null || foodTypes.size() == 0) {
					//无数据
					getLocalMealBeanFailue();
				} else {
					//默认选中
					goodsBean.selectMealItemCount = 0;
					HashMap<Integer, ArrayList<FoodTypeBean>> foodHashMap = new HashMap<>();
					for(FoodTypeBean foodTypeBean : foodTypes) {
						if(foodTypeBean.isdefault == 1) {
							foodTypeBean.isSelected = true;
							goodsBean.selectMealItemCount++;
						} else {
							foodTypeBean.isSelected = false;
						}
						if(foodHashMap.get(foodTypeBean.set_meal_rule_id) == null) {
							ArrayList<FoodTypeBean> foodTypeBeans = new ArrayList<>();
							foodTypeBeans.add(foodTypeBean);
							foodHashMap.put(foodTypeBean.set_meal_rule_id, foodTypeBeans);
						} else {
							foodHashMap.get(foodTypeBean.set_meal_rule_id).add(foodTypeBean);
						}
					}
					for(DietTypeBean dietTypeBean : sm_rule) {
						dietTypeBean.sm_rule_list = foodHashMap.get(dietTypeBean.set_meal_rule_id);
					}
					goodsBean.sm_rule = sm_rule;
					updateMealView(localCartBean, goodsBean);
				}
			} catch (Exception e) {
				getLocalMealBeanFailue();
			}
		} else {
			getLocalMealBeanFailue();
		}
	}

	/**
	 * Fills the panel for a meal whose rules are loaded; goodsBean.sm_rule must be non-null, which
	 * both callers ensure. With a cart line it switches to edit mode, shows delete and save, and
	 * selects and reveals that line.
	 */
	private void updateMealView(LocalCartBean localCartBean, GoodsBean goodsBean) {
		ll_meal.setVisibility(View.VISIBLE);
		iv_meal_progress.setVisibility(View.GONE);
		tv_meal_prompt.setVisibility(View.GONE);

		currentMealBean = goodsBean;
		orderActivity.loadImage(goodsBean.img, iv_meal);
		// The title prefers goods_remarks, then goods_name, else stays empty.
		if(goodsBean.goods_remarks != null && goodsBean.goods_remarks.trim().length() != 0) {
			tv_meal_name.setText(goodsBean.goods_remarks.trim());
		} else if(goodsBean.goods_name != null && goodsBean.goods_name.trim().length() != 0) {
			tv_meal_name.setText(goodsBean.goods_name.trim());
		} else {
			tv_meal_name.setText("");
		}

		if(localCartBean != null) {
			//编辑
			tv_meal_delete.setVisibility(View.VISIBLE);
			tv_meal_add.setText(R.string.str_save);
			int position_s = choosedBeans.indexOf(localCartBean);
			if(position_s != -1) {
				int firstVisibleItemPosition = choosedLayoutManager.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = choosedLayoutManager.findLastVisibleItemPosition();
				if(choosedAdapter.selectedBean != localCartBean) {
					choosedAdapter.updateOldSelectedBG(swipeRecyclerView, choosedAdapter.selectedBean);
					choosedAdapter.selectedBean = localCartBean;
				}
				if (position_s < firstVisibleItemPosition || position_s > lastVisibleItemPosition) {
					scrollToPosition(position_s);
					handler.sendEmptyMessageDelayed(-3, 200);
				} else {
					choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
				}
			}
		} else {
			tv_meal_delete.setVisibility(View.GONE);
			tv_meal_add.setText(R.string.str_add);
		}

		//获取总价格和显示的选项
		StringBuffer stringBuffer = new StringBuffer();
		// Restores the saved choice: hashMap maps each rule id to the goods_ids saved on the line,
		// and each rule item is marked chosen only when its goods_id is listed. For a rule with
		// items A at 0 and B at 2 where B was saved, selectCount is 1, priceSelected is 2, and the
		// summary holds only B with its + price tag.
		if(localCartBean != null && localCartBean.dietTypeBeans != null && localCartBean.dietTypeBeans.size() > 0) {
			//修改
			localCartBean.priceChange = 0;
			HashMap<Integer, ArrayList<Integer>> hashMap = new HashMap<>();
			for(DietTypeBean dietTypeBean : localCartBean.dietTypeBeans) {
				if(dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
					for(FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
						if(hashMap.get(dietTypeBean.set_meal_rule_id) == null) {
							ArrayList<Integer> foodTypeBeans = new ArrayList<>();
							foodTypeBeans.add(foodTypeBean.goods_id);
							hashMap.put(dietTypeBean.set_meal_rule_id, foodTypeBeans);
						} else {
							hashMap.get(dietTypeBean.set_meal_rule_id).add(foodTypeBean.goods_id);
						}
					}
				}
			}
			goodsBean.selectMealItemCount = 0;
			for(DietTypeBean dietTypeBean : goodsBean.sm_rule) {
				dietTypeBean.selectCount = 0;
				stringBuffer.setLength(0);
				dietTypeBean.priceSelected = 0;
				if(hashMap.get(dietTypeBean.set_meal_rule_id) != null) {
					if(dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
						for(int i = 0; i < dietTypeBean.sm_rule_list.size(); i++) {
							FoodTypeBean foodTypeBean = dietTypeBean.sm_rule_list.get(i);
							if(hashMap.get(dietTypeBean.set_meal_rule_id).contains(foodTypeBean.goods_id)) {
								dietTypeBean.selectCount++;
								dietTypeBean.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.shop_price);
								goodsBean.selectMealItemCount++;
								foodTypeBean.isSelected = true;
								stringBuffer.append(foodTypeBean.goods_name);
								if(foodTypeBean.shop_price > 0) {
									stringBuffer.append(" <font color=\"#3f3f3f\"><b>+ " +
											orderActivity.str_rmb_flag +
											CommonUtils.doubleToString(foodTypeBean.shop_price) + "</b></font>");
								}
								stringBuffer.append("/");
							} else {
								foodTypeBean.isSelected = false;
							}
						}

						if(stringBuffer.toString().endsWith("/")) {
							stringBuffer.setLength(stringBuffer.length() - 1);
						}

						dietTypeBean.strSelected = stringBuffer.toString();
					}
				} else if(dietTypeBean.sm_rule_list != null) {
					// Nothing was saved for this rule: its defaults are not chosen either.
					for(FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
						foodTypeBean.isSelected = false;
					}
				}
				// Rules with no saved items add 0, since priceSelected was reset above. The sum
				// also becomes the goods' priceChange so the panel price matches the line.
				localCartBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
			}
			goodsBean.priceChange = localCartBean.priceChange;
		} else {
			//新增
			goodsBean.priceChange = 0;
			if(goodsBean.sm_rule != null && goodsBean.selectMealItemCount > 0) {
				for(DietTypeBean dietTypeBean : goodsBean.sm_rule) {
					dietTypeBean.selectCount = 0;
					dietTypeBean.priceSelected = 0;
					stringBuffer.setLength(0);
					if(dietTypeBean.sm_rule_list != null) {
						for(int i = 0; i < dietTypeBean.sm_rule_list.size(); i++) {
							FoodTypeBean foodTypeBean = dietTypeBean.sm_rule_list.get(i);
							if (foodTypeBean.isSelected) {
								dietTypeBean.selectCount++;
								dietTypeBean.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.shop_price);
								stringBuffer.append(foodTypeBean.goods_name);
								if(foodTypeBean.shop_price > 0) {
									stringBuffer.append(" <font color=\"#3f3f3f\"><b>+ " +
											orderActivity.str_rmb_flag + CommonUtils.doubleToString(
											foodTypeBean.shop_price) + "</b></font>");
								}
								// "/" follows every chosen item except the list's last; the trim
								// below drops the one left when the last chosen item is not the
								// last in the list.
								if(i < dietTypeBean.sm_rule_list.size() - 1) {
									stringBuffer.append("/");
								}
							}
						}

						if(stringBuffer.toString().endsWith("/")) {
							stringBuffer.setLength(stringBuffer.length() - 1);
						}

						dietTypeBean.strSelected = stringBuffer.toString();
					}
					goodsBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
				}
			}
		}
		// The summary is str_selected followed by each non-empty rule summary ending in "；", the
		// last one trimmed, rendered as HTML for the price tags. The price is the base price plus
		// options, e.g. 30 + 2 shows 32.
		stringBuffer.setLength(0);
		stringBuffer.append(str_selected);
		for(int i = 0; i < goodsBean.sm_rule.size(); i++) {
			DietTypeBean dietTypeBean = goodsBean.sm_rule.get(i);
			if(dietTypeBean.strSelected == null || dietTypeBean.strSelected.trim().length() <= 0) {
				continue;
			}
			stringBuffer.append(dietTypeBean.strSelected + "；");
		}
		if(stringBuffer.toString().endsWith("；")) {
			stringBuffer.setLength(stringBuffer.length() - 1);
		}
		tv_meal_order.setText(Html.fromHtml(stringBuffer.toString()));
		tv_meal_price.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(
				goodsBean.shop_price + goodsBean.priceChange));
		setMealAddButtonStatus();
		mealAdapter.updateData(goodsBean.sm_rule);
	}

	//设置添加/编辑按钮状态
	public void setMealAddButtonStatus() {
		if(currentMealBean != null) {
			if (currentMealBean.selectMealItemCount <= 0) {
				tv_meal_add.setClickable(false);
				tv_meal_add.setBackgroundResource(R.drawable.bg_can_not_use);
			} else {
				tv_meal_add.setClickable(true);
				tv_meal_add.setBackgroundResource(R.drawable.bg_ffa718_2);
			}
		}
	}

	//重置套餐相关信息
	public void resetCurrentMealBean() {
		if(currentMealBean != null && currentMealBean.sm_rule != null) {
			currentMealBean.selectMealItemCount = 0;
			//默认选中
			for(DietTypeBean dietTypeBean : currentMealBean.sm_rule) {
				dietTypeBean.strSelected = null;
				dietTypeBean.selectCount = 0;
				if(dietTypeBean.sm_rule_list != null) {
					for(FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
						if(foodTypeBean.isdefault == 1) {
							foodTypeBean.isSelected = true;
							currentMealBean.selectMealItemCount++;
							dietTypeBean.selectCount++;
						} else {
							foodTypeBean.isSelected = false;
						}
					}
				}
			}
			currentMealBean = null;
		}
		view_meal.setVisibility(View.GONE);
	}

	//添加套餐已选中项目
	public void appendMealSelectedMsg(DietTypeBean dietTypeBean) {
		//单个分组-选中项目
		StringBuffer stringBuffer = new StringBuffer();
		if(dietTypeBean.sm_rule_list != null) {
			dietTypeBean.priceSelected = 0;
			dietTypeBean.selectCount = 0;
			for(FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
				if(foodTypeBean.isSelected) {
					dietTypeBean.selectCount++;
					dietTypeBean.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.shop_price);
					stringBuffer.append(foodTypeBean.goods_name);
					if(foodTypeBean.shop_price > 0) {
						stringBuffer.append(" <font color=\"#3f3f3f\"><b>+ " +
								orderActivity.str_rmb_flag + CommonUtils.doubleToString(
								foodTypeBean.shop_price) + "</b></font>");
					}
					stringBuffer.append("/");
				}
			}
			if(stringBuffer.toString().endsWith("/")) {
				stringBuffer.setLength(stringBuffer.length() - 1);
			}
			dietTypeBean.strSelected = stringBuffer.toString();
		} else {
			dietTypeBean.strSelected = null;
		}

		//所有已选中
		stringBuffer.setLength(0);
		stringBuffer.append(str_selected);
		// priceChange is rebuilt from every rule's rounded priceSelected, so rules untouched by
		// this call still count, e.g. +2 in one rule and +1.5 in another give 3.5.
		currentMealBean.priceChange = 0;
		for(int i = 0; i < currentMealBean.sm_rule.size(); i++) {
			DietTypeBean dietTypeBean2 = currentMealBean.sm_rule.get(i);
			if(dietTypeBean2.strSelected != null && dietTypeBean2.strSelected.trim().length() > 0) {
				stringBuffer.append(dietTypeBean2.strSelected + "；");
			}
			currentMealBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean2.priceSelected);
		}
		tv_meal_price.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(
				currentMealBean.shop_price + currentMealBean.priceChange));
		if(stringBuffer.toString().endsWith("；")) {
			stringBuffer.setLength(stringBuffer.length() - 1);
		}
		tv_meal_order.setText(Html.fromHtml(stringBuffer.toString()));
	}
}
