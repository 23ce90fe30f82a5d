package com.ixlerio.onetouchquicksend.entity.supermarket;

/**
 * One goods in the cart with the number of it chosen.
 */
public class CartGoodsItem extends Goods {
	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
