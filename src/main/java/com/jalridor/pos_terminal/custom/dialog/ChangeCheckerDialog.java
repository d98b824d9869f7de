/*
 * Lists the cashiers held in CommonFileds.checkerBeans in a centred dialog and switches the active
 * checker when one is tapped. The constructor builds the adapter and a password dialog once,
 * onCreate wires the views and clicks, and showDialog sizes the window to fit the list.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.adapter.CheckerAdapter;
import com.jalridor.pos_terminal.order.bean.CheckerBean;

import java.util.List;

public class ChangeCheckerDialog extends Dialog {
	private TextView tv_title;
	private TextView tv_cancel;
	private ListView listView;
	
	private CheckerAdapter checkerAdapter;
	private List<CheckerBean> checkerBeans;
	private OrderActivity context;
	
    private InputPWDDialog inputPWDDialog;

	public ChangeCheckerDialog(OrderActivity context) {
		super(context);
		this.context = context;
		// This is the shared CommonFileds list itself, so the adapter and the click handler index
		// the same entries.
		checkerBeans = CommonFileds.checkerBeans;
		checkerAdapter = new CheckerAdapter(context, checkerBeans);
		inputPWDDialog = new InputPWDDialog(context, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_checker);
		tv_title = findViewById(R.id.tv_title);
		tv_cancel = findViewById(R.id.tv_dialog_cancel);
		listView = findViewById(R.id.listView);
		listView.setAdapter(checkerAdapter);
		
		try {
			// getIdentifier returns 0 when the platform has no title divider; the lookup then
			// finds no view, and the exception that follows is caught and logged so the dialog
			// still opens.
			int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
		    View divider  = findViewById(dividerId);
		    divider.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tv_cancel.setClickable(true);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Compared by reference: tapping the checker that is already active only closes
				// the dialog.
				if(CommonFileds.currentChecker == checkerBeans.get(position)) {
					dismiss();
				} else {
					// A cashier_pwd of 1 sends the choice through InputPWDDialog; any other value
					// switches checker at once without asking.
					if(CommonFileds.currentPos.cashier_pwd == 1) {
						inputPWDDialog.setChecker(checkerBeans.get(position));
						inputPWDDialog.showDialog();
					} else {
						dismiss();
						context.changeChecker(checkerBeans.get(position));
					}
				}
			}
		});
	}

	public void showDialog(int screenHeight,int fixedHeight,int itemHeight) {
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		show();
		
		// One fixed part, one row per checker and a 1 dp divider between rows, capped at 90% of
		// the screen: fixed 200, row 100, three checkers and 1 dp = 2 px give 504, under the 972
		// cap of a 1080 px screen.
		int dialogHeight = fixedHeight+itemHeight*checkerBeans.size() 
				+ CommonUtils.dp2px(context, 1)*(checkerBeans.size()-1);
		int maxHeight = (int) (screenHeight * 0.9);
		
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 7/24 of the screen width, e.g. 560 px on a 1920 px screen.
		lp.width = CommonFileds.screenWidth*7/24;
		lp.height = dialogHeight > maxHeight ? maxHeight : dialogHeight;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
		setCanceledOnTouchOutside(false);
	}
}
