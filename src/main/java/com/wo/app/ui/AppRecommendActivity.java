/*
 * Shows a pull-to-refresh list of recommended apps and opens a download screen for the tapped one.
 * Each load, at start and on every pull, fetches the list on a background thread and turns the
 * reply's success code into a message for a main-thread handler. On success the handler rebuilds
 * the rows from the reply's result array and keeps that array. A later tap then reads the download
 * address and name from the matching element. The list view, footer and adapter are set up before
 * the first load because the handler uses them.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.adapter.ListCommonAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Common;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐
 */
public class AppRecommendActivity extends BaseActivity {
    private ListCommonAdapter lvcCommonAdapter;
    /**
     * Rows shown by the adapter. The list is cleared and refilled on each successful load and is
     * never reassigned, so the adapter always holds this same object.
     */
    private List<Common> lvCommonData = new ArrayList<Common>();
    private TextView tv_title;
    private PullToRefreshListView mLvCommon;
    private View lvComment_footer;
    /**
     * Result array from the latest successful load: list row i corresponds to element i. It is
     * null until the first success.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_pull_list_view);

        initView();
        initListView();
        loadData();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("应用推荐");
    }

    private void initListView() {
        // The footer is attached before the adapter is set and is removed once a successful load
        // has filled the rows.
        lvComment_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvcCommonAdapter = new ListCommonAdapter(this, lvCommonData);

        mLvCommon = (PullToRefreshListView) findViewById(R.id.listView);
        mLvCommon.addFooterView(lvComment_footer);// 添加底部视图
        mLvCommon.setAdapter(lvcCommonAdapter);
        // Both scroll callbacks are passed on to the pull-to-refresh view itself first.
        mLvCommon.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mLvCommon.onScrollStateChanged(view, scrollState);
                if (lvCommonData.size() == 0) return;
                try {
                    view.getPositionForView(lvComment_footer);
                    view.getLastVisiblePosition();
                } catch (Exception e) {
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLvCommon.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // A pull runs the same load as the first one, so rows are replaced rather than appended.
        mLvCommon.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                loadData();
            }
        });

        mLvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击头部无效
                if (position <= 0) return;
                try {
                    // Position 0 is the pull-to-refresh header, so list position 3 maps to array
                    // element 2. A tap before any successful load finds no array, ends in the
                    // catch and is only logged.
                    JSONObject jsonObject = jsonArray.getJSONObject(position - 1);//正常点击
                    Intent intent = new Intent(AppRecommendActivity.this, AppRecommendDownLoadActivity.class);
                    intent.putExtra("app_url", jsonObject.getString("a_adurl"));// app下载地址
                    intent.putExtra("app_name", jsonObject.getString("a_name"));// app名称
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(e.getMessage());
                }
            }
        });
    }

    private void loadData() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The refresh ends for every outcome; its label shows the time of this load.
                mLvCommon.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                switch (msg.what) {
                    case AppConfig.HANDLER_MESSAGE_SUCCESS:
                        try {
                            // A JSON error after this point stops the rebuild and is only printed.
                            lvCommonData.clear();//先清除原有数据
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            jsonArray = jsonObject.getJSONArray("result");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject _jsonObject = jsonArray.getJSONObject(j);
                                Common common = new Common(_jsonObject.getString("a_logo"), _jsonObject.getString("a_name"), _jsonObject.getString("a_desc"));
                                lvCommonData.add(common);
                            }
                            lvcCommonAdapter.notifyDataSetChanged();
                            // Scrolls back to the top after a refresh, then drops the footer
                            // because the whole list arrives in one reply.
                            mLvCommon.setSelection(0);
                            mLvCommon.removeFooterView(lvComment_footer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Only success, no data and network error are handled. With no data, the rows
                    // from an earlier load stay in place.
                    case AppConfig.HANDLER_MESSAGE_NO_DATA:
                        UIHelper.ToastMessage(AppRecommendActivity.this, AppConfig.NO_DATA);
                        break;
                    case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
                        UIHelper.ToastMessage(AppRecommendActivity.this, AppConfig.NETWORK_ERROR);
                        break;
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    // Unlike the airport list fetch, a reply that cannot be parsed leaves success
                    // null and falls through to the network-error case rather than a data error.
                    String appcString = ApiClient.getAppRecommedList();
                    String success = null;
                    try {
                        JSONObject jsonObject = new JSONObject(appcString);
                        success = jsonObject.getString("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success "1010" leads to the no-data toast. Any other value, or a missing
                    // field, is treated as a network error.
                    if (appcString != null && "1000".equalsIgnoreCase(success)) {
                        msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
                        msg.obj = appcString;
                    } else if (appcString != null && "1010".equalsIgnoreCase(success)) {//暂无数据
                        msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
                        msg.obj = appcString;
                    } else {//其他异常
                        msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
                    }
                } catch (AppException e) {
                    Log.e(e.getMessage());
                    msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
                }
                // One message is sent per load, so the refresh header is reset after each pull.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
