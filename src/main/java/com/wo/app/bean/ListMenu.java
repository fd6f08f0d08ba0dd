/*
 * Menu row with an icon, a title and a detail. The Drawable is transient because Drawable is not
 * Serializable. After deserialization getItem_Icon returns null, while both texts survive.
 */
package com.wo.app.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 菜单列表项：图标、标题、详情
 */
public class ListMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is skipped when the object is written and comes back null.
	 */
	private transient Drawable item_Icon;
	private String item_title;
	private String item_detail;

	public ListMenu(Drawable item_Icon, String item_title, String item_detail) {
		this.item_Icon = item_Icon;
		this.item_title = item_title;
		this.item_detail = item_detail;
	}

	public Drawable getItem_Icon() {
		return item_Icon;
	}

	public String getItem_title() {
		return item_title;
	}

	public String getItem_detail() {
		return item_detail;
	}
}
