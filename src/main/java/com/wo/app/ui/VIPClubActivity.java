/*
 * Shows a titled list menu whose rows come from three parallel resource arrays (icons, titles,
 * details), and opens one of three club screens when row 0, 1 or 2 is tapped. onCreate must call
 * initView before initData, because initData attaches the adapter to the list view that initView
 * looks up.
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

public class VIPClubActivity extends BaseActivity {
	
	private ListView listView;
	private ListMenuAdapter menuAdapter;
	private List<ListMenu> listMenus = new ArrayList<ListMenu>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_menu);
		
		initView();
		initData();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("VIP俱乐部");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions follow the order of the resource arrays; any other position does
				// nothing.
				switch(position) {
				case 0:{
					startActivity(new Intent(VIPClubActivity.this, WoClubHallActivity.class));
					break;
				}
				case 1:{
					startActivity(new Intent(VIPClubActivity.this, VideoClubActivity.class));
					break;
				}
				case 2:{
					startActivity(new Intent(VIPClubActivity.this, FoodClubActivity.class));
					break;
				}
				}
			}
		});
	}

	private void initData() {
		try {
			TypedArray icons = getResources().obtainTypedArray(R.array.VIPClub_menu_list_icon);
			String[] titles = getResources().getStringArray(R.array.VIPClub_menu_list_title);
			String[] details = getResources().getStringArray(R.array.VIPClub_menu_list_detail);
			// The icon array sets the row count, so the title and detail arrays must hold at least
			// as many entries. If one is shorter it throws, the catch logs it, and the list keeps
			// only the rows added so far.
			for (int i = 0; i < icons.length(); i++) {
				listMenus.add(new ListMenu(icons.getDrawable(i), titles[i], details[i]));
			}
			icons.recycle();
		} catch (Exception e) {
			Log.e(getString(R.string.load_list_menu_res_fail));
		}
		//为列表更新适配器
		menuAdapter = new ListMenuAdapter(this, listMenus);
		listView.setAdapter(menuAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);
	}
}
