/*
 * Shows quick messages, each a comma-separated string, as item_quick_message rows with a title and
 * a content line; the phone line is always hidden. The list is kept by reference, not copied.
 */
package com.wo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wo.app.R;

import java.util.List;

public class ListQuickMessageAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<String> listItems;

	static class ListItemView {
		// 普通列表
		public TextView tv_title;
		public TextView tv_phone;
		public TextView tv_content;
	}

	public ListQuickMessageAdapter(Context context, List<String> listMenus) {
		listContainer = LayoutInflater.from(context);
		// Held by reference, so getCount and getView follow later changes to the caller's list.
		listItems = listMenus;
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
			convertView = listContainer.inflate(R.layout.item_quick_message,
					null);
			listItemView = new ListItemView();
			listItemView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			listItemView.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			listItemView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Each string needs at least four fields, that is three commas; with fewer, reading field
		// 3 throws ArrayIndexOutOfBoundsException.
		String item = listItems.get(position);
		// Field 0 is the title and field 3 the content. For example, "a,b,c,d" shows "a" and "d".
		// The limit -1 keeps an empty last field, so "a,b,c," shows an empty content.
		String[] menuItem = item.split(",", -1);

		listItemView.tv_title.setText(menuItem[0]);
		// Hidden on every bind, so fields 1 and 2 never appear in the row.
		listItemView.tv_phone.setVisibility(View.GONE);
		listItemView.tv_content.setText(menuItem[3]);

		return convertView;
	}

}
