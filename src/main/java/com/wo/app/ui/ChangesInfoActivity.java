/*
 * Shows a real-time bill summary from a JSON reply passed in by the previous screen. onCreate
 * parses the reply's result object, then the view step writes today's date, the period from the
 * first of this month to today, and seven amounts read from that object. Each amount is parsed
 * from a string, scaled, and shown with two decimals.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.R;
import com.wo.app.bean.ChangesInfo;
import com.wo.app.common.UIHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额信息
 */
public class ChangesInfoActivity extends BaseActivity {
    private String changesInfo;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changes_info);
        // The extra is keyed by the bean class name. With no extra the screen closes without
        // drawing anything.
        changesInfo = getIntent().getStringExtra(ChangesInfo.class.getName());
        if (changesInfo == null) {
            finish();
        } else {
            try {
                JSONObject _jsonObject = new JSONObject(changesInfo);
                // If parsing fails, jsonObject stays null. The view step then fills only the dates
                // and skips every amount without showing a toast.
                jsonObject = _jsonObject.getJSONObject("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initView();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("实时话费详单");

        Calendar calendar = Calendar.getInstance();
        TextView tv_query_date = (TextView) findViewById(R.id.tv_query_date);
        // Calendar.MONTH is zero-based, so January reads as 0 and prints as 01.
        tv_query_date.setText(String.format("%d年%02d月%02d日", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));

        TextView tv_start_end_date = (TextView) findViewById(R.id.tv_start_end_date);
        // The range always starts on day 1 of the current month and ends today. Both ends use the
        // same month, and the year is printed once.
        tv_start_end_date.setText(String.format("%d年%02d月%02d日-%02d月%02d日", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, 1, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));

        try {
            if (jsonObject != null) {
                // 金额以分为单位，除以100转为元
                TextView tv_changes_canUse = (TextView) findViewById(R.id.tv_changes_canUse);
                // Float.valueOf parses the string: "12345" gives 123.45, printed as 123.45元. A
                // blank or non-numeric value throws NumberFormatException, which the catch below
                // handles.
                float canUse = Float.valueOf(jsonObject.getString("canUse")) / 100.0F;
                tv_changes_canUse.setText(String.format("%.2f元", canUse));

                TextView tv_changes_freezing = (TextView) findViewById(R.id.tv_changes_freezing);
                float freezing = Float.valueOf(jsonObject.getString("freezing")) / 100.0F;
                tv_changes_freezing.setText(String.format("%.2f元", freezing));


                // a0 through a5 are each a nested object with its own amount field, read the same
                // way as the top-level values.
                JSONObject jsonObject0 = jsonObject.getJSONObject("a0");
                TextView tv_changes_a0 = (TextView) findViewById(R.id.tv_changes_a0);
                float amount0 = Float.valueOf(jsonObject0.getString("amount")) / 100.0F;
                tv_changes_a0.setText(String.format("%.2f元", amount0));

                JSONObject jsonObject1 = jsonObject.getJSONObject("a1");
                TextView tv_changes_a1 = (TextView) findViewById(R.id.tv_changes_a1);
                float amount1 = Float.valueOf(jsonObject1.getString("amount")) / 100.0F;
                tv_changes_a1.setText(String.format("%.2f元", amount1));


                JSONObject jsonObject2 = jsonObject.getJSONObject("a2");
                TextView tv_changes_a2 = (TextView) findViewById(R.id.tv_changes_a2);
                float amount2 = Float.valueOf(jsonObject2.getString("amount")) / 100.0F;
                tv_changes_a2.setText(String.format("%.2f元", amount2));

                JSONObject jsonObject3 = jsonObject.getJSONObject("a3");
                TextView tv_changes_a3 = (TextView) findViewById(R.id.tv_changes_a3);
                float amount3 = Float.valueOf(jsonObject3.getString("amount")) / 100.0F;
                tv_changes_a3.setText(String.format("%.2f元", amount3));

                JSONObject jsonObject4 = jsonObject.getJSONObject("a4");
                TextView tv_changes_a4 = (TextView) findViewById(R.id.tv_changes_a4);
                float amount4 = Float.valueOf(jsonObject4.getString("amount")) / 100.0F;
                tv_changes_a4.setText(String.format("%.2f元", amount4));

                JSONObject jsonObject5 = jsonObject.getJSONObject("a5");
                TextView tv_changes_a5 = (TextView) findViewById(R.id.tv_changes_a5);
                float amount5 = Float.valueOf(jsonObject5.getString("amount")) / 100.0F;
                // A missing or non-numeric field ends this block in the catch, which says the data
                // is wrong. Fields set before it keep their values, and later ones stay as laid out.
                tv_changes_a5.setText(String.format("%.2f元", amount5));
            }
        } catch (Exception e) {
            // The data-error toast is the only response. The screen stays open with whatever
            // fields were already filled.
            UIHelper.ToastMessage(this, AppConfig.DATA_ERROR);
        }
    }
}
