/*
 * Immutable list entry whose icon is a path string, set once in the constructor. Unlike ListMenu,
 * it holds no Drawable, so every field serializes.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 通用列表项：图标路径、标题、详情
 */
public class Common implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;
	private String title;
	private String detail;

	public Common(String icon, String title, String detail) {
		this.icon = icon;
		this.title = title;
		this.detail = detail;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
}
