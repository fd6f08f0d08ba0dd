/*
 * Displays this month's data-usage figures from a FlowInfo passed in the Intent, and closes at
 * once if none was passed. Each amount is divided by 1024 and shown with two decimals and an M
 * suffix. The used and remaining amounts also become the two slices of a pie chart.
 */
package com.wo.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.FlowInfo;
import com.wo.app.widget.PieView;

import java.util.Calendar;

/**
 * 流量信息（只显示当月）
 * 
 * useUpState 判断是否使用完毕 （0:未使用完，其他：已使用完）
 * 
 */
public class FlowInfoActivity extends BaseActivity {
	
	private FlowInfo flowInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_info);
		
		// Senders must store the object under the FlowInfo class name.
		flowInfo = (FlowInfo)getIntent().getSerializableExtra(FlowInfo.class.getName());
		if(flowInfo == null){
			finish();
			return;
		}
		
		initView();
	}
	
	private void initView(){
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("流量查询");
		
		Calendar mCalendar = Calendar.getInstance();
		TextView tv_query_date = (TextView)findViewById(R.id.tv_query_date);		//查询日期
		// Calendar.MONTH counts from 0, hence the +1; the period text always starts at day 01 of
		// the current month and ends today.
		tv_query_date.setText(String.format("%d年%02d月%02d日", mCalendar.get(Calendar.YEAR),(mCalendar.get(Calendar.MONTH)+1),mCalendar.get(Calendar.DATE)));
		
		TextView tv_start_end_date = (TextView)findViewById(R.id.tv_start_end_date);		//查询时段
		tv_start_end_date.setText(String.format("%d年%02d月%02d日-%02d月%02d日", mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1,1,(mCalendar.get(Calendar.MONTH)+1),mCalendar.get(Calendar.DATE)));
		
		TextView tv_flow_total = (TextView)findViewById(R.id.tv_flow_total);
		// Example: a stored value of 5120 becomes 5120/1024 = 5.0 and is shown as "5.00M".
		tv_flow_total.setText(String.format("%.2fM",flowInfo.getMonthTotal()/1024f));
		
		TextView tv_flow_monthTotal = (TextView)findViewById(R.id.tv_flow_monthTotal);
		tv_flow_monthTotal.setText(String.format("%.2fM",flowInfo.getMonthTotal()/1024f));
		
		TextView tv_flow_chargeCount = (TextView)findViewById(R.id.tv_flow_chargeCount);
		tv_flow_chargeCount.setText(String.format("%.2fM",flowInfo.getChargeCount()/1024f));
		
		TextView tv_flow_useUpState = (TextView)findViewById(R.id.tv_flow_useUpState);
		// Only 0 counts as not used up; any other value reads as used up.
		tv_flow_useUpState.setText((flowInfo.getUseUpState()==0)?"未使用完":"已使用完");
		
		TextView tv_flow_haveUse = (TextView)findViewById(R.id.tv_flow_haveUse);
		tv_flow_haveUse.setText(String.format("%.2fM",flowInfo.getHaveUse()/1024f));
		
		TextView tv_flow_remain = (TextView)findViewById(R.id.tv_flow_remain);
		tv_flow_remain.setText(String.format("%.2fM",flowInfo.getRemain()/1024f));
		
		// If building the chart fails, for example because the view is missing or of another type,
		// the error is printed and the text fields above stay filled.
		try{
			PieView pie_chart = (PieView)findViewById(R.id.pie_chart);
			pie_chart.setMarginLeft(10f);
	        pie_chart.setMarginTop(10f);
	        pie_chart.setMarginBottom(10f);
	        
	        float p = flowInfo.getHaveUse()/1024f;
	        PieView.PieComponent component = new PieView.PieComponent("套餐内使用流量", p, Color.argb(255, 0, 153, 204));
            pie_chart.components.add(component);
            
            p = flowInfo.getRemain()/1024f;
            component = new PieView.PieComponent("套餐内剩余流量:", p, Color.argb(255, 153, 204, 51));
            pie_chart.components.add(component);
            
            // The month total is not added as a slice; it is only written to the caption under the
            // chart.
            p = flowInfo.getMonthTotal()/1024f;
            
            TextView tv_name = (TextView)findViewById(R.id.tv_name);
            tv_name.setText("本月套餐流量:");
            TextView tv_value = (TextView)findViewById(R.id.tv_value);
            tv_value.setText(String.format("%.2fM", p));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
