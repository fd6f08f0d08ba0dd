/*
 * Shows business halls as hall_address_list_item rows with name, address, telephone and distance.
 * The constructor copies the given list into the adapter's own ArrayList, so later changes to the
 * caller's list do not reach the adapter.
 */
package com.wo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.BusinessHall;

import java.util.ArrayList;
import java.util.List;

public class ListHallAddressAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<BusinessHall> listItems = new ArrayList<BusinessHall>();

	/**
	 * View holder kept as the row's tag, so a recycled row reuses its four TextViews without
	 * looking them up again.
	 */
	static class ListItemView {
		// 普通列表
		public TextView tv_menu_item_title;
		public TextView tv_hall_address_item;
		public TextView tv_hall_phone_item;
		public TextView tv_hall_distance_item;
	}

	public ListHallAddressAdapter(Context context,
			List<BusinessHall> listHallAddresses) {
		listContainer = LayoutInflater.from(context);
		listItems.clear();
		// addAll copies the entries at construction time; a null argument throws
		// NullPointerException here.
		listItems.addAll(listHallAddresses);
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
			convertView = listContainer.inflate(R.layout.hall_address_list_item,
					null);
			listItemView = new ListItemView();
			listItemView.tv_menu_item_title = (TextView) convertView
					.findViewById(R.id.tv_menu_item_title);
			listItemView.tv_hall_address_item = (TextView) convertView
					.findViewById(R.id.tv_hall_address_item);
			listItemView.tv_hall_phone_item = (TextView) convertView
					.findViewById(R.id.tv_hall_phone_item);
			listItemView.tv_hall_distance_item = (TextView) convertView
					.findViewById(R.id.tv_hall_distance_item);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Every TextView is set on each call, so a recycled row shows none of the previous hall's
		// text.
		BusinessHall listHallAddress = listItems.get(position);
		listItemView.tv_menu_item_title.setText(listHallAddress.getHallName());
		listItemView.tv_hall_address_item.setText(listHallAddress
				.getHallAddress());
		listItemView.tv_hall_phone_item.setText(listHallAddress
				.getHallTelephone());
		// The distance gets the 米 (meters) suffix by string concatenation, so a distance of 350
		// shows as "350米".
		listItemView.tv_hall_distance_item.setText(listHallAddress.getDistance() + "米");

		return convertView;
	}
}
