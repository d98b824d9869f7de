/*
 * Declares the backend calls of the terminal as a Retrofit interface. Each method is a POST to a
 * fixed path with a request object as the body. Because every path starts with "/", Retrofit
 * resolves it against the host of the configured base URL and drops any path part of that base.
 * Every method except login, insertCrashLog and getAppMode also appends session_id as a query
 * parameter. Each method returns a Call, so no request is sent until execute() or enqueue() is
 * invoked, and a Call instance can run only once; clone() it to retry.
 */
package com.jalridor.pos_terminal.common;

import com.jalridor.pos_terminal.log.bean.EmptyRequest;
import com.jalridor.pos_terminal.log.bean.EmptyResponse;
import com.jalridor.pos_terminal.log.bean.LoginRequest;
import com.jalridor.pos_terminal.log.bean.LoginResponse;
import com.jalridor.pos_terminal.log.bean.LogoutRequest;
import com.jalridor.pos_terminal.log.bean.LogoutResponse;
import com.jalridor.pos_terminal.manage.bean.BaseResponse;
import com.jalridor.pos_terminal.manage.bean.ClosePosRequest;
import com.jalridor.pos_terminal.manage.bean.ClosePosResponse;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryRequest;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.GetNewVersionRequest;
import com.jalridor.pos_terminal.manage.bean.GetNewVersionResult;
import com.jalridor.pos_terminal.manage.bean.InsertCrashLogRequest;
import com.jalridor.pos_terminal.manage.bean.MemberRequest;
import com.jalridor.pos_terminal.manage.bean.MemberResponse;
import com.jalridor.pos_terminal.manage.bean.OpenPosRequest;
import com.jalridor.pos_terminal.manage.bean.OpenPosResponse;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryRequest;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.PaymentRequest;
import com.jalridor.pos_terminal.manage.bean.PaymentResponse;
import com.jalridor.pos_terminal.manage.bean.PosRequest;
import com.jalridor.pos_terminal.manage.bean.PosResponse;
import com.jalridor.pos_terminal.manage.bean.RefundsAllRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsAllResponse;
import com.jalridor.pos_terminal.manage.bean.RefundsPartRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsPartResponse;
import com.jalridor.pos_terminal.manage.bean.RefundsRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsResponse;
import com.jalridor.pos_terminal.manage.bean.RetailPosRequest;
import com.jalridor.pos_terminal.manage.bean.RetailPosResponse;
import com.jalridor.pos_terminal.manage.bean.StoreRequest;
import com.jalridor.pos_terminal.manage.bean.StoreResponse;
import com.jalridor.pos_terminal.manage.bean.UploadPosStatusMsg;
import com.jalridor.pos_terminal.order.bean.CreateOrderRequest;
import com.jalridor.pos_terminal.order.bean.CreateOrderResponse;
import com.jalridor.pos_terminal.order.bean.GetCheckerResponse;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryResponse;
import com.jalridor.pos_terminal.order.bean.GoodsResponse;
import com.jalridor.pos_terminal.order.bean.SomeRequest;
import com.jalridor.pos_terminal.orderstystem.bean.AskOrderStatus;
import com.jalridor.pos_terminal.orderstystem.bean.CancelOrder;
import com.jalridor.pos_terminal.orderstystem.bean.CarouselRequest;
import com.jalridor.pos_terminal.orderstystem.bean.CarouselResult;
import com.jalridor.pos_terminal.orderstystem.bean.GetCardBySnRequest;
import com.jalridor.pos_terminal.orderstystem.bean.GetCardBySnResponse;
import com.jalridor.pos_terminal.orderstystem.bean.SwitchPayment;
import com.jalridor.pos_terminal.orderstystem.bean.TemimalCreateOrderRequest;
import com.jalridor.pos_terminal.orderstystem.bean.TeminalCreateOrderResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths fall into four groups: PosApi, PosApi2 and PosApi3 actions, and rest_api PHP scripts.
 * Several methods share body types: getGoods, getGoodsCategory and getCheckers all send
 * SomeRequest, and TemimalCreateOrder and TemimalCreateOrder2 share both request and response
 * types and differ only in path. Some requests and responses are nested pairs inside one holder
 * class, such as CancelOrder, SwitchPayment, AskOrderStatus and UploadPosStatusMsg. Changing a
 * path or parameter here changes the HTTP request for every caller of that method.
 */
public interface APIService {
           /**
            * login is one of the three methods without a session_id parameter, so it needs no
            * session value to be built.
            */
           @POST("/statichtml/bjmovie01/site/public/rest_api/login.php")
           Call<LoginResponse> login(@Body LoginRequest loginRequest);

           /**
            * If session_id is null, Retrofit leaves that query parameter out of the URL rather
            * than sending an empty value; the body is sent either way.
            */
           @POST("/statichtml/bjmovie01/site/public/rest_api/logout.php")
           Call<LogoutResponse> logout(@Query("session_id") String session_id, @Body LogoutRequest logoutRequest);

           //根据SN号获取绑定银行卡信息
           @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_card_by_sn")
           Call<GetCardBySnResponse> getCardBySn(@Query("session_id") String session_id, @Body GetCardBySnRequest getCardBySnRequest);

           //获取门店列表
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/storesList")
           Call<StoreResponse> getStoresList(@Query("session_id") String session_id, @Body StoreRequest storeRequest);

           //获取POS列表
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/get_pos")
           Call<PosResponse> getPos(@Query("session_id") String session_id, @Body PosRequest posRequest);

           //开启POS
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/open_retail_pos_history_3")
           Call<OpenPosResponse> openPOS(@Query("session_id") String session_id, @Body OpenPosRequest openPosRequest);

           //关闭POS
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/close_retail_pos_history")
           Call<ClosePosResponse> closePOS(@Query("session_id") String session_id, @Body ClosePosRequest closePosRequest);

           //获取POS信息
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/retail_pos_2")
           Call<RetailPosResponse> getPOSList(@Query("session_id") String session_id, @Body RetailPosRequest retailPosRequest);

           //获取商品种类列表和商品列表
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/goods_category_list_3")
           Call<GoodsResponse> getGoods(@Query("session_id") String session_id, @Body SomeRequest someRequest);

           //获取商品种类列表
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/goods_category")
           Call<GoodsCategoryResponse> getGoodsCategory(@Query("session_id") String session_id, @Body SomeRequest someRequest);

           //获取机台出单人列表
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_cashier")
           Call<GetCheckerResponse> getCheckers(@Query("session_id") String session_id, @Body SomeRequest someRequest);

           //获取会员
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/member_list")
           Call<MemberResponse> getMembers(@Query("session_id") String session_id, @Body MemberRequest memberRequest);

           //创建订单
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/create_order_2")
           Call<CreateOrderResponse> createOrder(@Query("session_id") String session_id, @Body CreateOrderRequest createOrderRequest);

           //取消订单
           @POST("/statichtml/bjmovie01/estores/Home/PosApi2/orderCancel")
           Call<CancelOrder.CancelOrderResponse> askCancelOrder(@Query("session_id") String session_id, @Body CancelOrder.CancelOrderRequest cancelOrderRequest);

           //创建订单
           @POST("/statichtml/bjmovie01/estores/Home/PosApi3/create_terminal_order")
           Call<TeminalCreateOrderResponse> TemimalCreateOrder(@Query("session_id") String session_id, @Body TemimalCreateOrderRequest teminalCreateOrderRequest);

           //创建订单
           @POST("/statichtml/bjmovie01/estores/Home/PosApi3/create_terminal_order_2")
           Call<TeminalCreateOrderResponse> TemimalCreateOrder2(@Query("session_id") String session_id, @Body TemimalCreateOrderRequest teminalCreateOrderRequest);







           //查询轮播html
           @POST("/statichtml/bjmovie01/site/public/rest_api/get_ec_scope_url.php")
           Call<CarouselResult> getHtmlUrl(@Query("session_id") String session_id, @Body CarouselRequest carouselRequest);


           //查询订单
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_history_listMore")
           Call<ConversationHistoryResponse> getConversationList(@Query("session_id") String session_id, @Body ConversationHistoryRequest conversationHistoryRequest);

           //查询订单
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_order_listMore")
           Call<OrderHistoryResponse> getOrderList(@Query("session_id") String session_id, @Body OrderHistoryRequest orderHistoryRequest);

           //根据订单编号或者订单SN号查询商品列表
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/orderTuihuoList")
           Call<RefundsResponse> getOrderBySnOrId(@Query("session_id") String session_id, @Body RefundsRequest refundsRequest);

           //查询所有商品退货
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/orderAllTuihuo")
           Call<RefundsAllResponse> refundsAll(@Query("session_id") String session_id, @Body RefundsAllRequest refundsAllRequest);

           //指定商品退货
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/orderPartTuihuo")
           Call<RefundsPartResponse> refundsPart(@Query("session_id") String session_id, @Body RefundsPartRequest refundsPartRequest);

           //查询所有支付方式
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/get_pos_history_pay")
           Call<PaymentResponse> getPaymentList(@Query("session_id") String session_id, @Body PaymentRequest paymentRequest);

           //POS机状态记录
           @POST("/statichtml/bjmovie01/estores/Home/PosApi2/insert_pos_log")
           Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> uploadPosStatusMsg(@Query("session_id") String session_id,@Body UploadPosStatusMsg.UploadPosStatusMsgRequest uploadPosStatusMsgRequest);

           //切换支付类型
           @POST("/statichtml/bjmovie01/estores/Home/PosApi2/switchTplPayId")
           Call<SwitchPayment.SwitchPaymentResponse> switchPayment(@Query("session_id") String session_id, @Body SwitchPayment.SwitchPaymentRequest switchPaymentRequest);

           //询问订单状态（查询支付状态）
           @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_pay_request")
           Call<AskOrderStatus.AskOrderStatusResponse> askOrderStatus(@Query("session_id") String session_id, @Body AskOrderStatus.AskOrderStatusRequest askOrderStatusRequest);

           //插入错误日志
           @POST("/statichtml/bjmovie01/estores/Home/PosApi2/insert_crash_log")
           Call<BaseResponse> insertCrashLog(@Body InsertCrashLogRequest insertCrashLogRequest);

           //获取最新版本信息
           @POST("/statichtml/bjmovie01/site/public/rest_api/getNewVersion.php")
           Call<GetNewVersionResult> getNewVersion(@Query("session_id") String session_id, @Body GetNewVersionRequest getNewVersionRequest);

           //查询应用模式
           @POST("/statichtml/bjmovie01/site/public/rest_api/getAppMode.php")
           Call<EmptyResponse> getAppMode(@Body EmptyRequest emptyRequest);

}
