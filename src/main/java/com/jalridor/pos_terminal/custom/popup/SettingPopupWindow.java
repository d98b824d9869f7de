/*
 * Shows a focusable account menu at a screen position taken from the anchor view. While the menu
 * is open, the activity window's alpha is 0.6. The dismiss listener is the single place that puts
 * the alpha back to 1.0 and turns the optional arrow icon back to its spread image. Outside taps,
 * touches on the bare content view, item clicks and dismiss() all close the menu through it. Item
 * clicks go to OnMyListener with the clicked view, so callers tell the items apart by view id.
 */
package com.jalridor.pos_terminal.custom.popup;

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

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

/**
 * Account menu under the title's user area: about, help, update and logout. Showing it dims the
 * activity; dismissing it restores full alpha.
 */
public class SettingPopupWindow {

	private Activity context;
	private PopupWindow popupWindow;
	private View view;

	private ImageView iv_flag;
	/**
	 * A reusable buffer for getLocationOnScreen: index 0 is x and index 1 is y.
	 */
	private int[] location = new int[2];

	private OnMyListener onMyListener;

	public SettingPopupWindow(Activity context) {
		this.context = context;
		initPopupWindow();
	}

	public void showPopupWindow(final View parent, ImageView iv_flag2) {
		// Kept so the dismiss listener can turn this same icon back; null means there is no icon
		// to flip.
		iv_flag = iv_flag2;
		if (iv_flag != null) {
			iv_flag.setImageResource(R.drawable.icon_retract);
		}

		// Uses screen coordinates because showAtLocation places the window relative to the screen,
		// not relative to the parent.
		parent.getLocationOnScreen(location);
		// 2dp below the parent's bottom edge, against the right edge of the screen.
		int height = location[1] + parent.getHeight() + CommonUtils.dp2px(context, 2);

		backgroundAlpha(0.6f);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				CommonFileds.screenWidth, height);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void initPopupWindow() {
		view = View.inflate(context, R.layout.popup_setting, null);

		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 点击空白处时，隐藏掉pop窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// A touch that reaches the content view itself, rather than one of the menu items, closes
		// the menu. Returning false leaves the event unconsumed.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// pop关闭时的监听器
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (iv_flag != null) {
					iv_flag.setImageResource(R.drawable.icon_spread);
					// Cleared so that a later dismiss does not change an icon from an earlier
					// show.
					iv_flag = null;
				}
				// Runs however the menu closed, which undoes the 0.6 dimming set in
				// showPopupWindow.
				backgroundAlpha(1.0f);
			}
		});

		view.findViewById(R.id.tv_about).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_help).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_update).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_logout).setOnClickListener(onClickListener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initPopupWindow attaches it to the four items.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (onMyListener != null) {
				onMyListener.onViewClick(view);
			}
			// The listener is called first and the menu is closed afterwards.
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
	 * Changes the alpha of the whole activity window, including the views under the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

}
