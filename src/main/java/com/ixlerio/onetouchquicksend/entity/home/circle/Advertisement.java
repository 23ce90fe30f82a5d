package com.ixlerio.onetouchquicksend.entity.home.circle;

/**
 * One banner page: its place, the picture's path on the shop host and the page it opens.
 */
public class Advertisement {
	private int id;
	private String picPath;
	private String jumpUrl;

	public void setId(int id) {
		this.id = id;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
