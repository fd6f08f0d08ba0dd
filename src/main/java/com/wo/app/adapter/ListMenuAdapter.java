/*
 * Shows menu entries as list_menu_item rows with an icon drawable, a title and a detail line.
 * Entries are copied into the adapter's own list at construction, so the rows reflect the list as
 * it was at that moment.
 */
package com.wo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.ListMenu;

import java.util.ArrayList;
import java.util.List;

public class ListMenuAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<ListMenu> listItems = new ArrayList<ListMenu>();

	/**
	 * View holder stored as the row's tag, so a reused row keeps its looked-up icon and text
	 * views.
	 */
	static class ListItemView {
		// 普通列表
		public ImageView tv_menu_item_icon;
		public TextView tv_menu_item_title;
		public TextView tv_menu_item_detail;
	}

	public ListMenuAdapter(Context context, List<ListMenu> listMenus) {
		listContainer = LayoutInflater.from(context);
		listItems.clear();
		// Copies the entries; a null list argument throws NullPointerException here.
		listItems.addAll(listMenus);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.list_menu_item, null);
			listItemView = new ListItemView();
			listItemView.tv_menu_item_icon = (ImageView) convertView
					.findViewById(R.id.tv_menu_item_icon);
			listItemView.tv_menu_item_title = (TextView) convertView
					.findViewById(R.id.tv_menu_item_title);
			listItemView.tv_menu_item_detail = (TextView) convertView
					.findViewById(R.id.tv_menu_item_detail);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		ListMenu listMenu = listItems.get(position);
		// The drawable is set straight from the entry with no loading step; all three views are
		// set on every call because rows are recycled.
		listItemView.tv_menu_item_icon.setImageDrawable(listMenu.getItem_Icon());
		listItemView.tv_menu_item_title.setText(listMenu.getItem_title());
		listItemView.tv_menu_item_detail.setText(listMenu.getItem_detail());

		return convertView;
	}
}
