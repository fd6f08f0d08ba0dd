/*
 * Lets the user pick one city from a list supplied by the caller and returns it as the activity
 * result. The caller puts an ArrayList of CityInfo in the Intent under the CityInfo class name;
 * without it, the activity finishes at once. A tap puts the chosen item back under the same key
 * with RESULT_OK and closes the screen.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.adapter.ListCityAdapter;
import com.wo.app.bean.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class ListCityActivity extends BaseActivity {

	private ListView listView;
	private List<CityInfo> cityInfos;
	private ListCityAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		// If the extra is not an ArrayList, this cast throws; the element type is not checked at
		// this point.
		cityInfos = (ArrayList<CityInfo>) getIntent().getSerializableExtra(
				CityInfo.class.getName());
		if (cityInfos == null) {
			finish();
			return;
		}

		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		((TextView) findViewById(R.id.tv_title)).setText("城市列表");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes cityInfos directly, which holds because the adapter is built
				// from this same list in initData.
				bundle.putSerializable(CityInfo.class.getName(),
						cityInfos.get(position));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initData() {
		cityAdapter = new ListCityAdapter(this, cityInfos);
		listView.setAdapter(cityAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);
	}
}
