package com.ixlerio.onetouchquicksend.entity.home.address;

/**
 * One place in the address picker: its place in the list and its name.
 */
public class AddressPlace {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
