/*
 * Builds a request parameter object for one of five type constants, attaching its URL and, for the
 * two remind types, prefilling the user id and cookie from AppInfo. Unknown types return null.
 */
package com.cynolia.app.model.param;

import com.cynolia.app.AppInfo;

/**
 * 请求参数工厂
 * 
 */
public class RequestParamFactory {

	// 商品信息获取
	public static final int SHOP_GOODS = 1;

	// 总店信息获取
	public static final int STORE = 2;

	// “卖家提醒”版本商品信息
	public static final int OUT_REMIND = 3;

	// “卖家提醒”版本卖家详细商品信息
	public static final int OUT_REMIND_INFO = 4;

	// 用户意见反馈
	public static final int FEEDBACK = 5;

	private RequestParamFactory() {
	}

	public static RequestParam getParam(int type) {

		RequestParam param = null;
		switch (type) {
		case SHOP_GOODS:

			param = new GoodsRequestParam();
			param.setUrl("https://m.shop.example/product/index");

			break;

		case STORE:

			// STORE uses an anonymous subclass with the single key bid and sets no URL, so getUrl
			// returns null until setUrl is called; the setKeys call below yields a fresh empty
			// values array.
			param = new RequestParam() {
				@Override
				public String[] initKeys() {
					return new String[] { "bid" };
				}
			};
			param.setKeys(new String[] { "bid" });
			
			break;

		case OUT_REMIND:

			param = new IDCookieParam();
			param.setUrl("https://m.shop.example/down_shelf/index");
			((IDCookieParam) param).setId(AppInfo.USER_ID);
			((IDCookieParam) param).setCookie(AppInfo.USER_COOKIE);

			break;
		case OUT_REMIND_INFO:

			param = new OutRemindParam();
			param.setUrl("https://m.shop.example/down_shelf/detail");

			((OutRemindParam) param).setUid(AppInfo.USER_ID);
			((OutRemindParam) param).setCookie(AppInfo.USER_COOKIE);

			break;

		case FEEDBACK:

			param = new FeedbackParam();
			param.setUrl("https://m.shop.example/index/feedback");

			break;

		// Any other type leaves param null, so the caller gets null.
		default:
			break;
		}

		return param;
	}

}
