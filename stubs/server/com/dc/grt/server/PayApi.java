/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the payment service's pages that ActHFWeb shows. Const.USER_OPEN (open the escrow account),
 * Const.USER_RECHARGE, Const.USER_TAKE, Const.USER_BIND_CARD, Const.USER_ENTER, Const.PLAN_BACK_HF
 * and Const.SLB. The payment service is billing: each page is a plain stand-in that answers
 * "not paid" and changes nothing; only a test's own call on State opens an account, binds a card
 * or credits a balance.
 */
package com.dc.grt.server;

class PayApi
{
	static final String PAGE = "<html><head><meta charset=\"utf-8\"></head><body>"
			+ "<h3>汇付天下</h3><p>这是支付服务的替身页面（stand-in of the payment service）。</p>"
			+ "<p>未支付（not paid）：账户、银行卡和余额均未改变。</p></body></html>";

	static void register(ApiServer s)
	{
		ApiServer.Handler page = new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r)
			{
				return PAGE;
			}
		};
		s.route("Api/Huifu/openThird", page);
		s.route("Api/Huifu/chargeDo", page);
		s.route("Api/Huifu/cash", page);
		s.route("Api/Huifu/bindCard", page);
		s.route("Api/Huifu/thirdUserLogin", page);
		s.route("api/Borrow/planPay", page);
		s.route("api/Huifu/slb", page);
	}
}
