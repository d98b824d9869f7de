/*
 * Shows a small menu with two options below an anchor view and dims the activity window while the
 * menu is open. The constructor builds the window once. showPopupWindow refreshes the print label
 * from SessionManager, flips an optional arrow icon and positions the menu. Tapping either option
 * passes the view to OnMyListener and then dismisses the menu. The dismiss listener restores the
 * arrow icon and full window alpha whichever way the menu closes.
 */
package com.jalridor.pos_terminal.orderstystem.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;

public class PicSetPopupWindow {

	private Activity context;
	private PopupWindow popupWindow;
	private View view;
	private TextView tv_set_pic, tv_set_print;
	private SessionManager sessionManager;

	private ImageView iv_flag;
	/**
	 * A buffer reused for getLocationOnScreen. Index 1 is overwritten with the y just below the
	 * anchor.
	 */
	private int[] location = new int[2];

	/**
	 * May be null, in which case an option click only dismisses the menu.
	 */
	private OnMyListener onMyListener;

	public PicSetPopupWindow(Activity context) {
		this.context = context;
		// Builds the views and the window now, so showPopupWindow can rely on sessionManager and
		// tv_set_print being set.
		getPopupWindow();
	}

	public void showPopupWindow(final View parent, ImageView iv_flag2) {
		// Reads the print type again on every show, so the label matches the current setting
		// rather than the one at construction. The value "0" selects the no-print text.
		if ("0".equals(sessionManager.getPrintType())) {
			tv_set_print.setText(context.getResources()
					.getString(R.string.set_kitchen_no_print));
		} else {
			tv_set_print.setText(context.getResources().getString(
					R.string.set_kitchen_print));
		}

		iv_flag = iv_flag2;
		if (iv_flag != null) {
			iv_flag.setImageResource(R.drawable.icon_retract);
		}

		// Example: an anchor whose top is at y=100 with height 40, where dp2px returns 4 for 2dp,
		// gives y=144. The menu then appears 2dp below the anchor.
		parent.getLocationOnScreen(location);
		location[1] = location[1] + parent.getHeight()
				+ CommonUtils.dp2px(context, 2);
		int height = location[1];

		backgroundAlpha(0.6f);
		// The x value is CommonFileds.screenWidth, not the anchor's x. Because a popup is kept on
		// screen by default, this pushes the menu against the right edge.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				CommonFileds.screenWidth, height);

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	/**
	 * Builds the window only when none exists, and otherwise just dismisses the existing one. The
	 * constructor is its only caller, and popupWindow is still null at that point.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		view = View.inflate(context, R.layout.pic_setting, null);
		tv_set_pic = (TextView) view.findViewById(R.id.tv_set_pic);
		tv_set_print = (TextView) view.findViewById(R.id.tv_set_print);

		sessionManager = SessionManager.getInstance(context);
		if ("0".equals(sessionManager.getPrintType())) {
			tv_set_print.setText(context.getResources()
					.getString(R.string.set_kitchen_no_print));
		} else {
			tv_set_print.setText(context.getResources().getString(
					R.string.set_kitchen_print));
		}

		// The last argument, true, makes the popup focusable, so it takes focus while it is shown.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 点击空白处时，隐藏掉pop窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 为popupwindow模态框添加监听
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// pop关闭时的监听器
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Swaps the arrow back to icon_spread and drops the reference, so a later show
				// with a null icon cannot touch a stale view.
				if (iv_flag != null) {
					iv_flag.setImageResource(R.drawable.icon_spread);
					iv_flag = null;
				}
				// Undoes the 0.6 dimming applied in showPopupWindow.
				backgroundAlpha(1.0f);
			}
		});

		tv_set_pic.setClickable(true);
		tv_set_pic.setOnClickListener(onClickListener);

		tv_set_print.setClickable(true);
		tv_set_print.setOnClickListener(onClickListener);

	}

	/**
	 * Shared by both options. The listener gets the clicked view so it can tell the two apart, and
	 * the menu closes afterwards even when no listener is set.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (onMyListener != null) {
				onMyListener.onViewClick(view);
			}
			dismiss();
		}

	};

	public void setOnMyListener(OnMyListener onMyListener) {
		this.onMyListener = onMyListener;
	}

	public interface OnMyListener {
		void onViewClick(View view);
	}

	/**
	 * Clamps the value to the range 0 to 1 before setting the alpha of the whole activity window,
	 * so 1.3 becomes 1. The popup is its own window, so only the activity behind it fades.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		if (bgAlpha < 0) {
			bgAlpha = 0;
		} else if (bgAlpha > 1) {
			bgAlpha = 1;
		}
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

}
