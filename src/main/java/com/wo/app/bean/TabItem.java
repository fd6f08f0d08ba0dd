/*
 * Bottom tab definition that is both Parcelable and Serializable. writeToParcel and CREATOR must
 * keep the same order: title, icon, bg, then cls. A Parcel is read back by position, so reordering
 * one side would silently swap the two ints icon and bg.
 */
package com.wo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 底部页签：标题、图标、背景、对应的Fragment类
 */
public class TabItem implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int icon;
	private int bg;
	private Class<?> cls;

	public TabItem(String title, int icon, int bg, Class<?> cls) {
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.cls = cls;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public Class<?> getCls() {
		return cls;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(icon);
		dest.writeInt(bg);
		// Class implements Serializable, so the page class can travel through writeSerializable.
		// CREATOR casts it back on read.
		dest.writeSerializable(cls);
	}

	public static final Parcelable.Creator<TabItem> CREATOR = new Parcelable.Creator<TabItem>() {
		@Override
		public TabItem createFromParcel(Parcel source) {
			return new TabItem(source.readString(), source.readInt(), source.readInt(),
					(Class<?>) source.readSerializable());
		}

		@Override
		public TabItem[] newArray(int size) {
			return new TabItem[size];
		}
	};
}
