/*
 * Shows a menu read from the map-navigator resource arrays and opens SearchHallActivity for the
 * first entry or CommunicateReportActivity for the second. initView only finds the list and sets
 * the title. initData builds the entries, attaches the adapter and then the click listener, so
 * taps are handled only after the data is set.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.adapter.ListMenuAdapter;
import com.wo.app.bean.ListMenu;
import com.wo.app.common.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationServiceActivity extends BaseActivity {
	private List<ListMenu> listMenus = new ArrayList<ListMenu>();

	private ListMenuAdapter menuAdapter;

	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_menu);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		listView = (ListView) findViewById(R.id.listView);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("位置服务");
	}

	private void initData() {
		// 加载菜单资源
		try {
			TypedArray imgs = getResources().obtainTypedArray(
					R.array.map_navigator_menu_list_icon);
			String[] title = getResources().getStringArray(
					R.array.map_navigator_menu_list_title);
			String[] body = getResources().getStringArray(
					R.array.map_navigator_menu_list_detail);

			// The loop is bounded by the icon count; a title or detail array with fewer items
			// throws, the error is only logged, and the partly filled list is still shown.
			for (int i = 0; i < imgs.length(); i++) {
				listMenus.add(new ListMenu(imgs.getDrawable(i), title[i],
						body[i]));
			}
			imgs.recycle();
		} catch (Exception e) {
			Log.e(getString(R.string.load_list_menu_res_fail));
		}

		menuAdapter = new ListMenuAdapter(this, listMenus);
		listView.setAdapter(menuAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);

		// Positions follow the order of the resource arrays, so reordering those arrays changes
		// which screen each entry opens; positions past 1 do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:// 营业厅分布图
					Intent intent = new Intent(LocationServiceActivity.this,SearchHallActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent(LocationServiceActivity.this,CommunicateReportActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		});
	}
}
