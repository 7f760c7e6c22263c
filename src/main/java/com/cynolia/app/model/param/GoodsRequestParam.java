/*
 * Goods list query with twelve keys; each setter mirrors its field into the value slot whose index
 * matches initKeys. The three sort setters exclude each other: each first clears the price, hot
 * and listtime slots, then fills its own with desc or asc and resets page to 1. The three boolean
 * filters store Y when on and null when off.
 */
package com.cynolia.app.model.param;

/**
 * 获取商品信息请求参数
 * 
 */
public class GoodsRequestParam extends RequestParam {

	public static int DESC = 1;
	public static int ASC = 2;

	// 分类ID
	String cid;

	String bid;

	String pid;

	// 最小价格分类
	String minPrice;

	// 最大价格分类
	String maxPrice;

	// 分类页数
	String page;

	// 价格排序属性
	String priceOrder;

	// hot排序属性
	String hotOrder;

	// 最新商品排序属性
	String listtimeOrder;

	// 是否是仅查询有实拍的商品
	String shipai;

	// 是否是仅查询包退换货的商品
	String refund;

	// 是否是仅查询包邮的商品
	String free;
	
	

	// 降序标识
	String mDesc = "desc";

	// 升序标识
	String mASC = "asc";

	// 排除排序项
	String mEmpty = null;

	// 存在表示
	String mExist = "Y";

	public GoodsRequestParam() {
		
	}

	@Override
	public String[] initKeys() {

		// Setter indices depend on this order, cid at 0 through free at 11; moving a key means
		// updating those indices.
		String[] keys = { "cid", "bid", "pid", "min_price", "max_price",
				"page", "price", "hot", "listtime", "shipai", "refund", "free" };

		return keys;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {

		this.cid = cid;

		setValueByPosition(0, cid);
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {

		this.bid = bid;

		setValueByPosition(1, bid);
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {

		this.pid = pid;

		setValueByPosition(2, pid);
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {

		this.minPrice = minPrice;

		setValueByPosition(3, minPrice);
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {

		this.maxPrice = maxPrice;

		setValueByPosition(4, maxPrice);
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {

		this.page = page;

		setValueByPosition(5, page);
	}

	public String getPriceOrder() {
		return priceOrder;
	}

	public void setPriceOrder(int order) {

		cleanPriceHotListtimeOrder();

		// Only DESC gives desc; ASC and any other int, such as 0, give asc.
		if (order == DESC)
			this.priceOrder = mDesc;
		else
			this.priceOrder = mASC;

		setValueByPosition(6, priceOrder);
		// A new sort restarts paging; setPage also updates the page slot at 5.
		setPage("1");
	}

	public String getHotOrder() {
		return hotOrder;
	}

	public void setHotOrder(int order) {

		cleanPriceHotListtimeOrder();

		if (order == DESC)
			this.hotOrder = mDesc;
		else
			this.hotOrder = mASC;

		setValueByPosition(7, hotOrder);
		setPage("1");
	}

	public String getListtimeOrder() {
		return listtimeOrder;
	}

	public void setListtimeOrder(int order) {

		cleanPriceHotListtimeOrder();

		if (order == DESC)
			this.listtimeOrder = mDesc;
		else
			this.listtimeOrder = mASC;

		setValueByPosition(8, listtimeOrder);
		setPage("1");
	}

	public String getShipai() {
		return shipai;
	}

	public void setShipai(boolean exist) {

		// false stores mEmpty, which is null, so the slot holds null rather than a flag value.
		if (exist)
			this.shipai = mExist;
		else
			this.shipai = mEmpty;

		setValueByPosition(9, shipai);
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(boolean exist) {

		if (exist)
			this.refund = mExist;
		else
			this.refund = mEmpty;

		setValueByPosition(10, refund);
	}

	public String getFree() {
		return free;
	}

	public void setFree(boolean exist) {

		if (exist)
			this.free = mExist;
		else
			this.free = mEmpty;

		setValueByPosition(11, free);
	}

	/**
	 * Resets slots 6, 7 and 8 to null so at most one sort order is set at a time.
	 */
	private void cleanPriceHotListtimeOrder() {

		priceOrder = mEmpty;
		setValueByPosition(6, priceOrder);

		hotOrder = mEmpty;
		setValueByPosition(7, hotOrder);

		listtimeOrder = mEmpty;
		setValueByPosition(8, listtimeOrder);

	}

}
