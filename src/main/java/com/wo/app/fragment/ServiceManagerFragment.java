/*
 * Shows the logged-in user's service manager profile and lets the user send that manager text or
 * voice messages. When the activity is created, the fragment builds the loading dialog and bitmap
 * loader, then fetches the profile on a background thread. A Handler made on the main thread takes
 * the result and fills the views through initData. Both send paths work the same way: check login,
 * show the dialog, call the API on a new thread, and post a what code to a Handler that dismisses
 * the dialog and, on success, saves a Messages row to the local FinalDb.
 */
package com.wo.app.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Base;
import com.wo.app.bean.Messages;
import com.wo.app.bean.User;
import com.wo.app.common.BitmapManager;
import com.wo.app.common.DateUtils;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.widget.LoadingDialog;
import com.wo.app.widget.RecordButton;

import java.util.Date;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManagerFragment extends Fragment{
	private BitmapManager bmpManager;
	private TextView btn_right;
	private TextView tv_service_name;
	private TextView tv_service_phone;
	private TextView tv_service_signature;
	private ImageView iv_service_manager_face;
	/**
	 * Holds the "result" object of the last successful profile response; initData reads it, so it
	 * must be set before initData runs.
	 */
	private JSONObject jsonObject;
	/**
	 * Shared by the profile query and both send paths; each shows it before starting its thread,
	 * and each handler dismisses it.
	 */
	private LoadingDialog loadingDialog;
	private Button chatting_send_btn;
	private EditText chatting_content_et;
	private RecordButton voice_record_bt;
	private ImageButton chatting_mode_btn;
	private LinearLayout text_panel_ll;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_manager, container, false);
		// 界面初始化
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both fields must be assigned before queryServiceManagerInfo on the next line, which
		// shows the dialog at once and whose success path uses bmpManager inside initData.
		loadingDialog = new LoadingDialog(getActivity());
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.custmer_manager_face_icon));
		// 初始化数据
		queryServiceManagerInfo();
	}
	
	//初始化视图
	private void initView(View view) {
		((TextView)view.findViewById(R.id.tv_title)).setText("服务经理");
		TextView btn_back = (TextView)view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		btn_right = (TextView)view.findViewById(R.id.btn_right);
		btn_right.setText("拨号");
		tv_service_name = (TextView)view.findViewById(R.id.tv_service_name);
		tv_service_phone = (TextView)view.findViewById(R.id.tv_service_phone);
		tv_service_signature = (TextView)view.findViewById(R.id.tv_service_signature);
		iv_service_manager_face = (ImageView)view.findViewById(R.id.iv_service_manager_face);
		chatting_mode_btn = (ImageButton)view.findViewById(R.id.chatting_mode_btn);
		chatting_content_et = (EditText)view.findViewById(R.id.chatting_content_et);
		chatting_send_btn = (Button)view.findViewById(R.id.chatting_send_btn);
		voice_record_bt = (RecordButton)view.findViewById(R.id.voice_record_bt);
		text_panel_ll = (LinearLayout)view.findViewById(R.id.text_panel_ll);
		//为录音按钮指定存储路径
		voice_record_bt.setSavePath(AppContext.getRecordPath()+System.currentTimeMillis()+".mp4");
		voice_record_bt.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			public void onFinishedRecord(String audioPath) {
				// Exceptions from sending are only logged, so a failed send never escapes the
				// recorder callback.
				try{
					sendVoiceMessage(audioPath);
				}catch(Exception e){
					Log.e(e.getMessage());
				}
				Log.i("finished!!!!!!!!!! save to " + audioPath);
			}
		});
		
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//如果文本面板为隐藏
				if(text_panel_ll.getVisibility() == View.GONE){
					chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
					text_panel_ll.setVisibility(View.VISIBLE);
					voice_record_bt.setVisibility(View.GONE);
				}else{
					chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
					voice_record_bt.setVisibility(View.VISIBLE);
					text_panel_ll.setVisibility(View.GONE);
				}
			}
		});
		
		chatting_send_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					sendMessage();
				}catch(Exception e){
					Log.e(e.getMessage());
				}
			}
		});
	}
	
	//获取服务经理信息 
	private void queryServiceManagerInfo(){
		try{
			final User user = AppContext.getInstance().getLoginUser();
			// Without a logged-in user there is no manager phone to query, so the login dialog is
			// shown and no request is made.
			if(!AppContext.getInstance().isLogin() || user == null){
				UIHelper.showLoginDialog(getActivity());
				return;
			}	
			
			loadingDialog.show();
			// Built on the main thread, since this runs from onActivityCreated, so handleMessage
			// can touch views safely while the network call runs on the worker thread below.
			final Handler handler = new Handler(){
				@Override  
				public void handleMessage(Message msg) {
					// The worker may finish after the fragment is detached; then getActivity and
					// the views are unusable, so the result is dropped.
					if (!isAdded())
						return;
			        // While the screen is open the dialog is dismissed before the switch, so every
			        // outcome, including an unknown what value, closes it.
			        loadingDialog.dismiss();
					switch (msg.what) {
						case AppConfig.HANDLER_MESSAGE_SUCCESS:
							try {
			        			JSONObject object = new JSONObject(msg.obj.toString());
			        			// Only the nested "result" object is kept. A missing key throws
			        			// JSONException, which is caught here and leaves the views
			        			// unfilled.
			        			jsonObject = object.getJSONObject("result");
								initData();
			        		} catch (JSONException e) {
							    e.printStackTrace();
			        		}	        		
							break;
						case AppConfig.HANDLER_MESSAGE_NO_DATA: 
							UIHelper.ToastMessage(getActivity(), AppConfig.NO_DATA);
							break;
						case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
							UIHelper.ToastMessage(getActivity(), AppConfig.NETWORK_ERROR);
							break;
					}				
				}
			};
			
			new Thread(){
				public void run() {
					Message message = handler.obtainMessage();
					try {
						String res = ApiClient.getServiceManagerInfo(user.getManagerTel());
						// success stays null when res is null or not JSON, which sends the chain
						// to the network-error branch. For example, {"success":"1010"} gives the
						// no-data toast, while any value other than 1000 or 1010 gives a
						// network-error toast.
						String success = null;
						try {
							success = new JSONObject(res).getString("success");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (res != null && "1000".equalsIgnoreCase(success)) {
							message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
							message.obj = res;
						} else if (res != null && "1010".equalsIgnoreCase(success)) {
							message.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
							message.obj = res;
						} else {
							message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
						}
					} catch (AppException e) {
						Log.e(e.getMessage());
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
					// The message was obtained from this handler, so sending it delivers it to
					// handleMessage on the main thread.
					handler.sendMessage(message);
				}
			}.start();
		}catch(Exception e){
		}
	}
	
	//发送文本
	private void sendMessage() {
		final User user = AppContext.getInstance().getLoginUser();
		if(!AppContext.getInstance().isLogin() || user == null){
			UIHelper.showLoginDialog(getActivity());
			return;
		}
		final String content = chatting_content_et.getText().toString();
		// Only an exactly empty string is rejected; text made only of spaces is sent.
		if("".equals(content)){
			UIHelper.ToastMessage(getActivity(), "发送内容不能为空!");
			return;
		}
		// Fields are written as key=value pairs joined by '-', with the message type as an integer
		// and the typed text last.
		final String msgData = String.format("u_code=%s-u_number=%s-m_type=%d-m_content=%s",user.getCode(),user.getNumber(),AppConfig.eText,content);
		loadingDialog.show();
		final Handler handler = new Handler(){
			@Override  
			public void handleMessage(Message msg) {
				if (!isAdded())
					return;
		        loadingDialog.dismiss();
		        switch (msg.what) {
					case AppConfig.HANDLER_MESSAGE_SUCCESS:
						try{
							// content is captured before the request, so the saved text is the one
							// that was sent, even if the field was edited meanwhile. If saving
							// fails, the error is logged and the success dialog still shows.
							Messages messages = new Messages(AppConfig.eText,content,DateUtils.getFormatDate(new Date(), "yyyy-MM-dd HH:mm:ss"),"client",user.getNumber(),1);
							FinalDb db = FinalDb.create(getActivity());
							//向消息表中添加数据
							db.save(messages);
						}catch(Exception e){
							Log.e(e.getMessage());
						}
						// The input is cleared only on success, so after a failure the text stays
						// and can be sent again.
						chatting_content_et.setText("");
						UIHelper.showDialog(getActivity(), "发送成功", AppConfig.CUSTOMER_MESSAGE_TOST);
						break;
					case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
						UIHelper.ToastMessage(getActivity(), AppConfig.NETWORK_ERROR);
						break;
				}
			}
		};
		
		new Thread(){
			public void run() {
				Message message = handler.obtainMessage();
				try {
					String res = ApiClient.sendMessage(msgData);
					Gson gson = new Gson();
					// A null body, a parse failure or any success value other than "1000" all
					// become NETWORK_ERROR; this path has no no-data case.
					Base messageBase = gson.fromJson(res, Base.class);
					if (messageBase != null && "1000".equalsIgnoreCase(messageBase.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
					} else {
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (Exception e) {
					message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	//发送语音消息
	private void sendVoiceMessage(final String  audioPath) {
		final User user = AppContext.getInstance().getLoginUser();
		if(!AppContext.getInstance().isLogin() || user == null){
			UIHelper.showLoginDialog(getActivity());
			return;
		}
		// Unlike the text format, there is no m_content field; the audio file is passed to the API
		// as a separate argument.
		final String voiceMsgData = String.format("u_code=%s-u_number=%s-m_type=%d",user.getCode(),user.getNumber(),AppConfig.eRecord);
		loadingDialog.show();
		final Handler handler = new Handler(){
			@Override  
			public void handleMessage(Message msg) {
				if (!isAdded())
					return;
		        loadingDialog.dismiss();
		        switch (msg.what) {
					case AppConfig.HANDLER_MESSAGE_SUCCESS:
						try{
							// For a voice message, the local file path is stored as the message
							// content.
							Messages messages = new Messages(AppConfig.eRecord,audioPath,DateUtils.getFormatDate(new Date(), "yyyy-MM-dd HH:mm:ss"),"client",user.getNumber(),1);
							FinalDb db = FinalDb.create(getActivity());
							//向消息表中添加数据
							db.save(messages);
						}catch(Exception e){
							Log.e(e.getMessage());
						}
						UIHelper.showDialog(getActivity(), "发送成功", AppConfig.CUSTOMER_MESSAGE_TOST);
						break;
					case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
						UIHelper.ToastMessage(getActivity(), AppConfig.NETWORK_ERROR);
						break;
				}
			}
		};
		
		new Thread(){
			public void run() {
				Message message = handler.obtainMessage();
				try {
					String res = ApiClient.sendVoiceMessage(voiceMsgData, audioPath);
					Gson gson = new Gson();
					Base messageBase = gson.fromJson(res, Base.class);
					if (messageBase != null && "1000".equalsIgnoreCase(messageBase.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
					} else {
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (Exception e) {
					message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void initData() throws JSONException{
		try{
			// getString throws on a missing key, so all four keys must be present. Otherwise the
			// catch skips the rest of the setup, including the dial listener and the avatar.
			final String number = jsonObject.getString("u_number");
			tv_service_name.setText(jsonObject.getString("u_user"));
			tv_service_phone.setText(number);
			tv_service_signature.setText(jsonObject.getString("u_signature"));
			// The dial button is hidden when the number is empty, but the listener below is
			// attached either way.
			if(number != null && !"".equalsIgnoreCase(number)){
				btn_right.setVisibility(View.VISIBLE);
			}else{
				btn_right.setVisibility(View.GONE);
			}
			btn_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UIHelper.dial(number);
				}
			});
			// The picture name from the response is appended to a fixed server base path before
			// loading.
			final String url = jsonObject.getString("u_pic");
			if(url != null){
				bmpManager.loadBitmap("http://203.0.113.10/service/"+url, iv_service_manager_face);
			}
		}catch(Exception e){
			Log.e(e.getMessage());
		}
	}

}
