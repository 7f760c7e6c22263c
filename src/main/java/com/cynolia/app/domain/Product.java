package com.cynolia.app.domain;

import java.util.ArrayList;

public class Product {
	public String weitu_id;// 微图ID
	public String name;// 用户昵称
	public int is_tui;// 是否推荐
	public String pro_id;// 商品ID
	public String face;// 头像图片地址
	public String title;// 商品名称
	public String price;// 商品价格
	public String date;// 推送时间

	/**
	 * Images of this product; stays null until assigned.
	 */
	public ArrayList<Img>weitu;

}
