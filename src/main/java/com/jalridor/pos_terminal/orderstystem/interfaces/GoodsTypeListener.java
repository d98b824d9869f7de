package com.jalridor.pos_terminal.orderstystem.interfaces;

/**
 * 描述：（类的作用的目的）
 * 商品类型设置成功:设置是否显示属性的单选框，GoodsTypeAdapter
 */
public interface  GoodsTypeListener{        //商品类型设置成功:设置是否显示属性的单选框，GoodsTypeAdapter
	/**提交成功，刷新界面*/
	void setGoodTypeSucced();
}
