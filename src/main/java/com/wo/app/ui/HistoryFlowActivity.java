/*
 * Shows a bar chart of data usage for three months. The labels from getAfter3Mouth(true) also
 * serve as keys: each one is looked up as "f_" + label in the "result" object of the "historyBill"
 * JSON. Tapping the chart opens the flow detail screen with the same JSON string.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.common.DateUtils;
import com.wo.app.widget.HistogramView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 近三个月用量
 */
public class HistoryFlowActivity extends BaseActivity {
	// titlebar
	private TextView tv_title;

	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_flow_info);
		result = getIntent().getStringExtra("historyBill");
		if (result == null) {
			finish();
			return;
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null)
			tv_title.setText("历史流量查询");
		// 初始化历史流量图表
		HistogramView histogramView = (HistogramView) findViewById(R.id.histogram_chart);
		histogramView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转
				Intent intent = new Intent(HistoryFlowActivity.this,
						HistoryFlowDetailActivity.class);
				intent.putExtra("historyBill", result);
				startActivity(intent);
			}
		});

		// 准备数据
		histogramView.xAxisLabel.clear();
		// Labels are set before parsing because the loop below walks them to build the values in
		// the same order.
		histogramView.xAxisLabel.addAll(DateUtils.getAfter3Mouth(true));

		try {
			JSONObject flowByMonth = new JSONObject(result)
					.getJSONObject("result");

			List<Float> floats = new ArrayList<Float>();
			for (String key : histogramView.xAxisLabel) {
				// A missing, null or empty month entry contributes 0, so the bars stay aligned
				// with the labels.
				if (flowByMonth.isNull("f_" + key)
						|| "".equalsIgnoreCase(flowByMonth.getString("f_" + key))) {
					floats.add(0f);
					continue;
				}
				JSONArray array = flowByMonth.getJSONArray("f_" + key);
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = array.getJSONObject(j);
					// Only the first item with object_code 18001 is charted. Its value is divided
					// by 1048576, so "5242880" becomes 5.
					if ("18001".equalsIgnoreCase(object
							.getString("object_code"))) {
						String amount = object.getString("value");
						floats.add(Float.valueOf(amount)
								/ (1024f * 1024f));
						break;
					}
				}
			}
			// groupData and groupTitle are filled before invalidate so that the redraw picks them
			// up.
			histogramView.groupData.add(floats);
			histogramView.groupTitle.add("使用流量");
			histogramView.invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
