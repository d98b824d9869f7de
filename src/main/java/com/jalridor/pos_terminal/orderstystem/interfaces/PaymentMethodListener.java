/*
 * Passes the newly chosen PayType whenever the user picks another payment method.
 */
package com.jalridor.pos_terminal.orderstystem.interfaces;

import com.jalridor.pos_terminal.manage.bean.PayType;

public interface PaymentMethodListener {
	/**
	 * 选择了其他支付方式
	 * @param payType
	 */
	void paymentChanged(PayType payType);
}
