/*
 * Shows one special offer that arrives as a JSON string and lets the logged-in user send a request
 * to join it. onCreate parses the extra, then initView fills the text fields and wires up the
 * image pager and the join button. initData then adds one image page and one indicator dot for
 * each entry of "me_pic". initView must run first, because initData uses the containers that it
 * looks up. The join request is sent on a worker thread, and its result comes back through a
 * Handler that also dismisses loadingDialog.
 */
package com.wo.app.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Base;
import com.wo.app.bean.User;
import com.wo.app.common.BitmapManager;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.widget.ScrollLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOffersDetailActivity extends BaseActivity {
	private BitmapManager bitmapManager;

	private JSONObject jsonObject;

	private TextView tv_title;

	private ScrollLayout imageFlipper;
	private LinearLayout lay_iamge_contain, llPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialoffers_detail);

		// This bitmap is shown while each offer image is downloading.
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.image_loading_b));

		// The key matches the one SpecialOffersActivity uses when it starts this screen. Without
		// the extra, the screen closes at once.
		String value = getIntent().getStringExtra(SpecialOffersActivity.class.getName());
		if (value == null) {
			finish();
			return;
		}

		// If any field that is read is missing, the JSONException stops setup here and the
		// remaining views stay unfilled.
		try {
			jsonObject = new JSONObject(value);

			initView();
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws JSONException {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("精选优惠详情");

		// 优惠标题
		TextView tv_favorable_title = (TextView) findViewById(R.id.tv_favorable_title);
		tv_favorable_title.setText(jsonObject.getString("me_title"));

		// 优惠时间
		TextView tv_favorable_time = (TextView) findViewById(R.id.tv_favorable_time);
		tv_favorable_time.setText(jsonObject.getString("me_starttime") + "至" + jsonObject.getString("me_overtime"));

		// 优惠详情
		TextView tv_favorable_detail = (TextView) findViewById(R.id.tv_favorable_detail);
		tv_favorable_detail.setText(jsonObject.getString("me_content"));

		ScrollView layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
		layout_scroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the scroll view are also passed to the image pager. Returning false
				// lets the scroll view still handle them, so vertical scrolling and horizontal
				// paging both work.
				imageFlipper.onTouchEvent(event);
				return false;
			}
		});

		lay_iamge_contain = (LinearLayout) findViewById(R.id.lay_iamge_contain);
		llPoint = (LinearLayout) findViewById(R.id.llPoint);
		imageFlipper = (ScrollLayout) findViewById(R.id.image_flipper);

		imageFlipper.setIsScroll(true);
		imageFlipper.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {
				ImageView item = null;
				// Loops over the pager's pages but indexes into llPoint. initData adds exactly one
				// dot per page, so the two counts match, and only the dot of the current page is
				// highlighted.
				for (int i = 0; i < imageFlipper.getChildCount(); i++) {
					item = (ImageView) llPoint.getChildAt(i);
					if (i == viewIndex) {
						item.setImageResource(R.drawable.pointselect);
					} else {
						item.setImageResource(R.drawable.point);
					}
				}
			}
		});

		findViewById(R.id.lay_join_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					final User loginUser = AppContext.getInstance().getLoginUser();
					if (!AppContext.getInstance().isLogin() || loginUser == null) {
						UIHelper.showLoginDialog(SpecialOffersDetailActivity.this);
						return;
					}

					final Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							// Dismissed first for every result, so the progress dialog does not
							// stay on screen.
							loadingDialog.dismiss();

							switch (msg.what) {
							case AppConfig.HANDLER_MESSAGE_SUCCESS: {
								UIHelper.showDialog(SpecialOffersDetailActivity.this, "发送成功", AppConfig.CUSTOMER_MESSAGE_TOST);
								break;
							}
							case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
								UIHelper.ToastMessage(SpecialOffersDetailActivity.this, AppConfig.SEND_ERROR);
								break;
							}
						}
					};

					// Readable request text that names the user, their number and the offer title.
					String messageContent = String.format("%s(%s)请求参加【%s】活动!", loginUser.getName(), loginUser.getNumber(), jsonObject.getString("me_title"));
					// Fields are joined with "-", and join requests are always of the favorable-activity type.
					final String msgData = String.format("u_code=%s-u_number=%s-m_type=%d-m_content=%s", loginUser.getCode(), loginUser.getNumber(), AppConfig.eFavorableActivity,
							messageContent);
					// The thread is not started here; it is handed to UIHelper.showSendMessage
					// together with the confirmation text and loadingDialog.
					Thread thread = new Thread() {
						public void run() {
							Message m = handler.obtainMessage();
							try {
								String result = ApiClient.sendMessage(msgData);
								Gson gson = new Gson();
								Base base = gson.fromJson(result, Base.class);
								// The request counts as sent only if the body parses and its
								// success field equals "1000". A null parse, any other code or any
								// exception shows the send-error toast.
								if (base == null || !"1000".equalsIgnoreCase(base.getSuccess())) {
									m.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
								} else {
									m.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
								}
							} catch (Exception e) {
								m.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
							}
							handler.sendMessage(m);
						}
					};

					UIHelper.showSendMessage(SpecialOffersDetailActivity.this, "请确认是否参加此活动?", thread, loadingDialog);
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
		});
	}

	private void initData() throws JSONException {
		LayoutInflater listContainer = LayoutInflater.from(this);
		// Hidden until at least one image page has been added.
		lay_iamge_contain.setVisibility(View.GONE);
		int count = 0;

		// 加载优惠图片
		if (!jsonObject.isNull("me_pic")) {
			String me_pic = jsonObject.getString("me_pic");
			if (me_pic != null && !"".equalsIgnoreCase(me_pic)) {
				// "me_pic" holds a JSON object whose values are image paths; its keys are used
				// only to read those values. For example, two keys give count 2, two pages and two
				// dots with the first one selected, and the container becomes visible.
				JSONObject imageJsonObject = new JSONObject(me_pic);
				JSONArray imageJSarray = imageJsonObject.names();
				count = imageJSarray.length();
				int i = 0;
				for (; i < count; i++) {
					View view = listContainer.inflate(R.layout.image_view, null);
					ImageView img_view = (ImageView) view.findViewById(R.id.img_view);

					String iconPath = imageJsonObject.getString(imageJSarray.getString(i));
					if (iconPath != null) {
						// Each path is appended to a fixed server prefix and loaded into the
						// ImageView of that page.
						bitmapManager.loadBitmap("http://203.0.113.10/unicom/" + iconPath, img_view);
					} else {
						img_view.setVisibility(View.GONE);
					}

					imageFlipper.addView(view);
				}

				for (i = 0; i < imageFlipper.getChildCount(); i++) {
					View view = listContainer.inflate(R.layout.point, null);
					llPoint.addView(view);
				}

				if (llPoint.getChildCount() > 0) {
					ImageView item = (ImageView) llPoint.getChildAt(0);
					if (item != null) {
						item.setImageResource(R.drawable.pointselect);
					}
				}
			}
		}

		// count stays 0 when "me_pic" is null, empty or has no keys, so the container stays
		// hidden.
		if (count > 0) {
			lay_iamge_contain.setVisibility(View.VISIBLE);
		}
	}
}
