/*
 * Adapts a list of CityInfo to a list view, showing each city's name in an item_city_hall row. A
 * newly inflated row stores its TextView in a holder set as the view tag. A recycled row reads
 * that holder back instead of calling findViewById again.
 */
package com.wo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.CityInfo;

import java.util.List;

/**
 * 城市列表，每行显示城市名称
 */
public class ListCityAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<CityInfo> listItems;

	static class ListItemView {
		public TextView tv_city_name;
	}

	public ListCityAdapter(Context context, List<CityInfo> data) {
		listContainer = LayoutInflater.from(context);
		// The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
		listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items shift in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_city_hall, null);
			listItemView = new ListItemView();
			listItemView.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(listItemView);
		} else {
			// A recycled convertView always came through the branch above, so its tag is a
			// ListItemView.
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tv_city_name.setText(listItems.get(position).getCity());
		return convertView;
	}
}
