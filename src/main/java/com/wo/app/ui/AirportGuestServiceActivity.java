/*
 * Shows a two-entry menu built from resource arrays and acts on taps. The first entry needs a
 * logged-in user. It shows the loading dialog, fetches the airport map list on a background thread
 * and sorts the reply by its success code. The outcome goes to a main-thread handler, which opens
 * the map list screen with the raw JSON or shows a toast. The second entry opens the points
 * exchange screen directly. The view step must run before the data step, because the data step
 * sets the adapter on the list view that the view step looks up.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.adapter.ListMenuAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.ListMenu;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 机场贵宾休息厅服务
 */
public class AirportGuestServiceActivity extends BaseActivity {

    /**
     * Filled once by the data step in resource order, so list positions line up with the cases in
     * the click listener's switch.
     */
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
     * 初始化界面控件
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("机场贵宾休息厅服务");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the menu resource arrays. Position 0 fetches the
                // airport list, 1 opens the exchange screen, and any other position does nothing.
                switch (position) {
                    case 0:
                        User user = AppContext.getInstance().getLoginUser();
                        // Both the login flag and a non-null user are required; otherwise the
                        // login dialog is shown and no request is made.
                        if (AppContext.getInstance().isLogin() && user != null) {
                            loadingDialog.show();
                            // Created on the main thread inside the click, so handleMessage runs
                            // there. It dismisses the dialog before the switch, so codes the
                            // switch does not list still close it.
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    loadingDialog.dismiss();
                                    switch (msg.what) {
                                        case AppConfig.HANDLER_MESSAGE_SUCCESS:
                                            Intent intent = new Intent(AirportGuestServiceActivity.this, AirportMapActivity.class);
                                            // The whole reply string is passed on, not just its
                                            // result array, keyed by the target class name; the
                                            // map list screen parses it again.
                                            intent.putExtra(AirportMapActivity.class.getName(), (String) msg.obj);
                                            startActivity(intent);
                                            break;
                                        case AppConfig.HANDLER_MESSAGE_NO_DATA:
                                            UIHelper.ToastMessage(AirportGuestServiceActivity.this, AppConfig.NO_DATA);
                                            break;
                                        case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
                                            UIHelper.ToastMessage(AirportGuestServiceActivity.this, AppConfig.NETWORK_ERROR);
                                            break;
                                        case AppConfig.HANDLER_MESSAGE_DATA_ERROR:
                                            UIHelper.ToastMessage(AirportGuestServiceActivity.this, AppConfig.DATA_ERROR);
                                            break;
                                    }
                                }
                            };
                            new Thread() {
                                @Override
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    try {
                                        // An AppException from the fetch maps to the network-error
                                        // toast. A reply that cannot be parsed or has no success
                                        // field maps to the data-error toast instead.
                                        String mapList = ApiClient.getAirportMapList();
                                        try {
                                            JSONObject jsonObject = new JSONObject(mapList);
                                            String success = jsonObject.getString("success");
                                            // A reply with success "1010" reaches the no-data
                                            // toast; any other value, such as "2000", falls to the
                                            // data-error branch.
                                            if (mapList != null && "1000".equalsIgnoreCase(success)) {//成功获取机场列表
                                                msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
                                                msg.obj = mapList;
                                            } else if (mapList != null && "1010".equalsIgnoreCase(success)) {//暂无数据
                                                msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
                                                msg.obj = mapList;
                                            } else {//其他异常
                                                msg.what = AppConfig.HANDLER_MESSAGE_DATA_ERROR;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            msg.what = AppConfig.HANDLER_MESSAGE_DATA_ERROR;
                                        }
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                        msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
                                    }
                                    // One message is sent per tap whatever the branch, so the
                                    // dialog shown before the thread started gets dismissed.
                                    handler.sendMessage(msg);
                                }
                            }.start();
                        } else {
                            UIHelper.showLoginDialog(AirportGuestServiceActivity.this);
                        }
                        break;
                    case 1:
                        startActivity(new Intent(AirportGuestServiceActivity.this, IntegralExchangeCardActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        try {
            // The three arrays are read with the same index, and the icon array's length drives
            // the loop. A shorter title or detail array throws, the exception is caught below, and
            // the menu keeps the entries added so far.
            TypedArray iconsArray = getResources().obtainTypedArray(R.array.airport_guest_service_menu_list_icon);
            String[] titlesArray = getResources().getStringArray(R.array.airport_guest_service_menu_list_title);
            String[] detailsArray = getResources().getStringArray(R.array.airport_guest_service_menu_list_detail);
            for (int i = 0; i < iconsArray.length(); i++) {
                listMenus.add(new ListMenu(iconsArray.getDrawable(i), titlesArray[i], detailsArray[i]));
            }
            iconsArray.recycle();
        } catch (Exception e) {
            // A load failure is only logged; the adapter is still set below, possibly on an empty
            // list.
            Log.e(getString(R.string.load_list_menu_res_fail));
        }
        menuAdapter = new ListMenuAdapter(this, listMenus);
        listView.setAdapter(menuAdapter);
        listView.setEnabled(true);
        listView.setVisibility(View.VISIBLE);
    }
}
