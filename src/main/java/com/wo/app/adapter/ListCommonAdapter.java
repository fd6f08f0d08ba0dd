/*
 * Binds a list of Common items into common_list_item rows that show an optional remote icon, a
 * title and a detail. The caller's list is held by reference, so changes to it show on the next
 * refresh. BitmapManager fetches the icons and is given the loading drawable as its placeholder
 * image.
 */
package com.wo.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.Common;
import com.wo.app.common.BitmapManager;
import com.wo.app.common.Log;

import java.util.ArrayList;
import java.util.List;

public class ListCommonAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Common> listItems = new ArrayList<Common>();
	private BitmapManager bmpManager;

	/**
	 * Row view holder stored as the row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ListItemView {
		public ImageView iv_item_icon;
		// 普通列表
		public TextView tv_item_title;
		public TextView tv_item_detail;
	}

	public ListCommonAdapter(Context context, List<Common> listMenus) {
		listContainer = LayoutInflater.from(context);
		listItems = listMenus;
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.loading));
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
		// Any exception while binding is only logged, and convertView is returned as it stands.
		try {
			ListItemView listItemView = null;
			if (convertView == null) {
				convertView = listContainer.inflate(
						R.layout.common_list_item, null);
				listItemView = new ListItemView();

				listItemView.iv_item_icon = (ImageView) convertView
						.findViewById(R.id.iv_item_icon);

				listItemView.tv_item_title = (TextView) convertView
						.findViewById(R.id.tv_item_title);

				listItemView.tv_item_detail = (TextView) convertView
						.findViewById(R.id.tv_item_detail);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// position must be within the list size that getCount reports.
			Common common = listItems.get(position);

			// 设置资讯列表缩略图
			if (null != common.getIcon()) {
				listItemView.iv_item_icon.setVisibility(View.VISIBLE);
				// The icon value is appended as a path to a fixed base URL. Visibility is set on
				// both branches because a recycled row may still carry the previous item's state.
				bmpManager.loadBitmap("http://203.0.113.10/unicom/"
						+ common.getIcon(), listItemView.iv_item_icon);

			} else {
				// A null icon hides the image entirely.
				listItemView.iv_item_icon.setVisibility(View.GONE);
			}

			listItemView.tv_item_title.setText(common.getTitle());
			listItemView.tv_item_detail.setText(common.getDetail());
		} catch (Exception e) {
			Log.e(e.getMessage());
		}

		return convertView;
	}

}
