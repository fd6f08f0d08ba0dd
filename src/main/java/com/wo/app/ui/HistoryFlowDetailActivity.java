/*
 * Shows one month of data-usage details. Three month buttons each choose a label from
 * getAfter3Mouth(true), and initData reads the "f_" + label array from the "result" object of the
 * "historyBill" JSON, sorts its items by value, lists every one and feeds a pie chart. The item
 * with object_code 18001 is listed but left out of the pie. The first five other items get their
 * own coloured slice, and later ones are summed into a "其他" slice. The third button starts
 * selected, and a separate row opens AppRecommendActivity.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.common.DateUtils;
import com.wo.app.common.UIHelper;
import com.wo.app.widget.PieView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史详细流量
 */
public class HistoryFlowDetailActivity extends BaseActivity {
	// titlebar
	private TextView tv_title;
	// 头部
	private Button frame_btn_0, frame_btn_1, frame_btn_2;

	private LinearLayout ly_content;

	private List<String> keys = new ArrayList<String>();

	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_flow_detail_info);
		result = getIntent().getStringExtra("historyBill");
		if (result == null) {
			finish();
			return;
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null)
			tv_title.setText("历史流量查询");
		frame_btn_0 = (Button) findViewById(R.id.frame_btn_0);
		frame_btn_1 = (Button) findViewById(R.id.frame_btn_1);
		frame_btn_2 = (Button) findViewById(R.id.frame_btn_2);
		// Button text uses getAfter3Mouth(false), while data lookups use the keys list from
		// getAfter3Mouth(true). Both lists are read by index 0 to 2: one gives the label and the
		// other the data key.
		List<String> list = DateUtils.getAfter3Mouth(false);
		frame_btn_0.setText(list.get(0) + "月");
		frame_btn_1.setText(list.get(1) + "月");
		frame_btn_2.setText(list.get(2) + "月");
		frame_btn_0.setOnClickListener(onClickListener);
		frame_btn_1.setOnClickListener(onClickListener);
		frame_btn_2.setOnClickListener(onClickListener);
		frame_btn_2.setSelected(true);// 默认选中第三个月份

		// keys is cleared before refilling so that it holds exactly the current labels.
		keys.clear();
		keys.addAll(DateUtils.getAfter3Mouth(true));

		ly_content = (LinearLayout) findViewById(R.id.ly_content);
		// 甜品推荐
		findViewById(R.id.lv_goto_app_recommend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(HistoryFlowDetailActivity.this,
								AppRecommendActivity.class));
					}
				});

		initData(2);
	}

	/**
	 * Each call swaps a freshly inflated history_item_view into ly_content, so the list and the
	 * pie start empty for the chosen month. A missing, null or empty month entry shows a toast and
	 * leaves them empty.
	 */
	private void initData(int position) {
		try {
			// 视图
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.history_item_view, null);
			PieView pie_chart = (PieView) contentView
					.findViewById(R.id.pie_chart);
			LinearLayout layContainer = (LinearLayout) contentView
					.findViewById(R.id.layContainer);
			pie_chart.setMarginLeft(10f);
			pie_chart.setMarginTop(10f);
			pie_chart.setMarginBottom(20f);
			ly_content.removeAllViews();
			ly_content.addView(contentView);
			// 添加数据

			JSONObject jsonObject = new JSONObject(result);
			JSONObject flowByMonth = jsonObject.getJSONObject("result");
			List<JSONObject> jsonObjetList = new ArrayList<JSONObject>();
			// 取出相关数据进行展示显示
			String upMouth = keys.get(position);
			if (flowByMonth.isNull("f_" + upMouth)
					|| "".equalsIgnoreCase(flowByMonth.getString("f_" + upMouth))) {
				// 没有数据
				UIHelper.ToastMessage(this, "暂无数据，无法查看!");
			} else {
				// This uses the same selection sort as for charges, but on "value". For each i, k
				// tracks the largest value from the end down to i+1, then items i and k swap.
				// Values 100, 300, 200 become 300, 100, 200, then 300, 200, 100. Values that fail
				// to parse are skipped in comparisons.
				JSONArray array = flowByMonth.getJSONArray("f_" + upMouth);
				// 排序(从高到低)
				for (int i = 0; i < array.length(); i++) {
					int k = i;
					for (int j = array.length() - 1; j > i; j--) {
						try {
							float v1 = Float.valueOf(array.getJSONObject(j)
									.getString("value"));
							float v2 = Float.valueOf(array.getJSONObject(k)
									.getString("value"));
							if (v1 > v2) {
								k = j;
							}
						} catch (Exception e) {
						}
					}
					JSONObject i_obj = array.getJSONObject(i);
					JSONObject last_obj = array.getJSONObject(k);
					// 交换
					array.put(k, i_obj);
					array.put(i, last_obj);
				}

				float total = 0f;
				int langth = 0; // 最多显示到五个，否则折叠
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = array.getJSONObject(j);
					// Values are divided by 1048576 for display, so "1572864" shows as 1.50.
					Float v = Float.valueOf(object.getString("value"))
							/ (1024f * 1024f);
					// 列表逐条显示
					View view = LayoutInflater.from(this).inflate(
							R.layout.history_item_list_item, null);
					layContainer.addView(view);
					TextView tv_name = (TextView) view
							.findViewById(R.id.tv_name);
					tv_name.setText(object.getString("object_name") + ":");
					TextView tv_value = (TextView) view
							.findViewById(R.id.tv_value);
					tv_value.setText(String.format("%.2f", v));

					// 不统计总流量
					if ("18001".equalsIgnoreCase(object
							.getString("object_code")))
						continue;

					// The 18001 check above runs after the row is added, so that item still
					// appears in the list and only the pie and the langth counter skip it. After
					// five slices, any remaining values go to total, which becomes the "其他" slice
					// only if it is above zero.
					if (langth > 4) {
						total += v;
					} else {
						PieView.PieComponent pieComponent = new PieView.PieComponent(
								object.getString("object_name"), v, Color.RED);
						switch (langth) {
						case 0:
							pieComponent.color = Color.argb(255, 0, 153, 204);
							break;
						case 1:
							pieComponent.color = Color.argb(255, 153, 204, 51);
							break;
						case 2:
							pieComponent.color = Color.argb(255, 255, 153, 51);
							break;
						case 3:
							pieComponent.color = Color.argb(255, 255, 51, 51);
							break;
						case 4:
							pieComponent.color = Color.argb(255, 255, 220, 0);
							break;
						default:
							pieComponent.color = Color
									.argb(255, 125, 125, 125);
							break;
						}
						pie_chart.components.add(pieComponent);
						langth++;
					}
				}
				if (total > 0) {
					PieView.PieComponent pieComponent = new PieView.PieComponent(
							"其他", total, Color.BLACK);
					pie_chart.components.add(pieComponent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Selection state and the loaded month change together. initData rebuilds everything,
			// so repeated taps just reload the month.
			switch (v.getId()) {
			case R.id.frame_btn_0:
				frame_btn_0.setSelected(true);
				frame_btn_1.setSelected(false);
				frame_btn_2.setSelected(false);
				initData(0);
				break;
			case R.id.frame_btn_1:
				frame_btn_0.setSelected(false);
				frame_btn_1.setSelected(true);
				frame_btn_2.setSelected(false);
				initData(1);
				break;
			case R.id.frame_btn_2:
				frame_btn_0.setSelected(false);
				frame_btn_1.setSelected(false);
				frame_btn_2.setSelected(true);
				initData(2);
				break;

			default:
				break;
			}
		}
	};

}
