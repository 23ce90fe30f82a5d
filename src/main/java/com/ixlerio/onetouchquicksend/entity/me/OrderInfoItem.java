/*
 * Carries one goods line of an order's details, together with order-level values: the order id,
 * sn, status, order and arrival times, remarks, shipping fee, total price and the delivery phone
 * and address. Every value is a string that is stored and returned as given, with no parsing or
 * checks. The first four goods fields are package-private, so same-package code can set them
 * directly, while the later fields can only be reached through their accessors.
 */
package com.ixlerio.onetouchquicksend.entity.me;

/**
 * 我的订单中所存放该订单相关商品的对象
 */
public class OrderInfoItem {

	// g_name,g_num(商品数量),g_price,g_image,id,sn,o_status,ordertime
	// arrivaltime,remarks,shippingfee,totalprice
	//u_add和u_tel表示收货地址
	String g_name;
	/**
	 * The goods count is text, for example "2"; any arithmetic needs a parse first.
	 */
	String g_num;
	String g_price;
	String g_image;
	/**
	 * From this field on, access is private and goes only through the getters and setters below.
	 */
	private String id;
	private String sn;
	private String o_status;
	private String ordertime;
	private String arrivaltime;
	private String remarks;
	private String shippingfee;
	/**
	 * The total is stored as supplied; nothing here derives it from g_price, g_num and
	 * shippingfee, so the three need not add up.
	 */
	private String totalprice;
	/**
	 * u_add has no separate door-number field; whatever address text is set is kept whole.
	 */
	private String u_add;
	private String u_tel;

	public String getG_name() {
		return g_name;
	}

	public String getG_num() {
		return g_num;
	}

	public String getG_price() {
		return g_price;
	}

	public String getG_image() {
		return g_image;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	public void setG_num(String g_num) {
		this.g_num = g_num;
	}

	public void setG_price(String g_price) {
		this.g_price = g_price;
	}

	public void setG_image(String g_image) {
		this.g_image = g_image;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getO_status() {
		return o_status;
	}

	public void setO_status(String o_status) {
		this.o_status = o_status;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getArrivaltime() {
		return arrivaltime;
	}

	public void setArrivaltime(String arrivaltime) {
		this.arrivaltime = arrivaltime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getShippingfee() {
		return shippingfee;
	}

	public void setShippingfee(String shippingfee) {
		this.shippingfee = shippingfee;
	}

	public String getU_tel() {
		return u_tel;
	}

	public void setU_tel(String u_tel) {
		this.u_tel = u_tel;
	}

	public String getU_add() {
		return u_add;
	}

	public void setU_add(String u_add) {
		this.u_add = u_add;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

}
