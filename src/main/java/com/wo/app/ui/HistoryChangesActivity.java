/*
 * Shows a bar chart of historical phone charges. The JSON string passed in the "historyBill" extra
 * is parsed, one amount per month is pulled from it, and the values are drawn on a HistogramView
 * under month labels. Tapping the chart opens the detail screen with the same JSON string, which
 * parses it again itself.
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
 * 历史话费查询
 */
public class HistoryChangesActivity extends BaseActivity {
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_changes_info);
		result = getIntent().getStringExtra("historyBill");
		if (result == null) {
			finish();
			return;
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null)
			tv_title.setText("历史话费查询");
		try {
			JSONArray jsonArray = new JSONObject(result)
					.getJSONArray("result");
			List<Float> floats = new ArrayList<Float>();
			// Each element of "result" is one month's array of bill items. Only the first item
			// whose billId is 99003 is taken, so a month without one adds no value.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray array = jsonArray.getJSONArray(i);
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = (JSONObject) array.get(j);
					if ("99003".equalsIgnoreCase(object.getString("billId"))) {
						String amount = object.getString("amount");
						// Amounts are divided by 100, so "12345" becomes 123.45.
						floats.add(Float.valueOf(amount) / 100f);
						break;
					}
				}
			}
			// 初始化历史资费
			HistogramView histogramView = (HistogramView) findViewById(R.id.histogram_chart);
			histogramView.groupData.add(floats);
			histogramView.groupTitle.add("消费合计");
			histogramView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到历史话费详情
					Intent intent = new Intent(HistoryChangesActivity.this,
							HistoryChangesDetailActivity.class);
					intent.putExtra("historyBill", result);
					startActivity(intent);
				}
			});
			histogramView.xAxisLabel.clear();
			histogramView.xAxisLabel.addAll(DateUtils.getAfter3Mouth(true));
			histogramView.invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
