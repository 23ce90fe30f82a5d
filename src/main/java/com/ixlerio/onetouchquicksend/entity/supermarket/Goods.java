package com.ixlerio.onetouchquicksend.entity.supermarket;

/**
 * One goods of a shop as the server lists it: id, name, picture path, price and type (its standard).
 */
public class Goods {
	private int id;
	private String name;
	private String picPath;
	private String price;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
