/*
 * Lists airport names parsed from the map list reply passed in by the previous screen, and opens a
 * detail screen for the tapped airport. The reply's result array is kept so that a tap can forward
 * the matching element as a JSON string. List rows and array elements share indices because the
 * rows are built from the array in order.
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
import com.wo.app.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机场平面图界面
 */
public class AirportMapActivity extends BaseActivity {
    private List<CityInfo> cityInfos = new ArrayList<CityInfo>();
    private ListView listView;// 城市列表
    private ListCityAdapter cityAdapter;
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);

        // The extra is keyed by this class's name. Without it the screen closes before any view is
        // set up.
        String mapList = getIntent().getStringExtra(AirportMapActivity.class.getName());
        if (mapList == null) {
            finish();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(mapList);
                // A parse failure is only printed. The views are still set up below and show
                // whatever names were added before the failure.
                jsonArray = jsonObject.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject _jsonObject;
                    for (int j = 0; j < jsonArray.length(); j++) {// 取出每个机场名称
                        _jsonObject = jsonArray.getJSONObject(j);
                        CityInfo cityInfo = new CityInfo();
                        cityInfo.setCity(_jsonObject.getString("ap_name"));
                        cityInfos.add(cityInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initView();
            initData();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("城市列表");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(AirportMapActivity.this, AirportMapDetailActivity.class);
                    // Position indexes the array directly because this list has no header. A tap
                    // with no matching element, or with no array at all, ends in the catch and is
                    // only logged.
                    intent.putExtra(AirportMapDetailActivity.class.getName(), jsonArray.getJSONObject(position).toString());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        cityAdapter = new ListCityAdapter(this, cityInfos);
        listView.setAdapter(cityAdapter);
        listView.setEnabled(true);
        listView.setVisibility(View.VISIBLE);
    }
}
