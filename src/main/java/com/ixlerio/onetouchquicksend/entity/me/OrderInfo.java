/*
 * Holds one order summary as strings: goods id, status, total and unit price, image, order id,
 * order time and sn, each with a getter and setter. The fields are package-private, so code in the
 * same package can read or change them without the accessors.
 */
package com.ixlerio.onetouchquicksend.entity.me;

public class OrderInfo {
//"g_id","o_stauts","totalprice","g_price","g_image","id","ordertime"
	String g_id;
	/**
	 * Status, prices and time are all kept as raw text; no value is parsed, checked or converted
	 * here.
	 */
	String o_stauts;
	String totalprice;
	String g_price;
	String g_image;
	String id;
	String ordertime;
	/**
	 * The accessors for sn sit at the end of the class, but they work the same way as the others.
	 */
	String sn;
	public String getG_id() {
		return g_id;
	}
	public void setG_id(String g_id) {
		this.g_id = g_id;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public String getO_stauts() {
		return o_stauts;
	}
	public String getG_image() {
		return g_image;
	}
	public String getG_price() {
		return g_price;
	}
	
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public void setO_stauts(String o_stauts) {
		this.o_stauts = o_stauts;
	}
	public void setG_image(String g_image) {
		this.g_image = g_image;
	}
	public void setG_price(String g_price) {
		this.g_price = g_price;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	
	
}
