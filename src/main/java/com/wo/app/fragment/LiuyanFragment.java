/*
 * Shows the logged-in user's text and voice messages from the local FinalDb store in a list, and
 * lets the user send new ones, play voice clips and delete entries. Sending adds the row to
 * lvMsgData at once and posts to ApiClient on a worker thread. A Handler on the UI thread then
 * saves the row to the database only on a "1000" reply, before loadData reloads the list from the
 * database. Deleting and read-marking also write to the database off the UI thread. The
 * messageBcReceiver is registered in onActivityCreated, unregistered in onDestroy, and reloads the
 * list on each new-message broadcast, while one shared MediaPlayer plays at most one clip.
 */
package com.wo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.adapter.ListViewMessageAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Base;
import com.wo.app.bean.Messages;
import com.wo.app.bean.User;
import com.wo.app.common.DateUtils;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.ui.SecondTabActivity;
import com.wo.app.widget.LoadingDialog;
import com.wo.app.widget.RecordButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 留言板界面
 */
public class LiuyanFragment extends Fragment {

	/**
	 * Created in onActivityCreated, so it is still null while onCreateView and initView run; the
	 * long-press delete handler dismisses it.
	 */
	private LoadingDialog loadingDialog;

	private TextView tv_title;

	private ListView lvMsg;
	/**
	 * Backing list shared with lvMsgAdapter; loadData replaces its contents and the send methods
	 * append to it, each followed by notifyDataSetChanged.
	 */
	private List<Messages> lvMsgData = new ArrayList<Messages>();
	private ListViewMessageAdapter lvMsgAdapter;

	private ImageButton chatting_mode_btn;
	private EditText chatting_content_et;
	private Button chatting_send_btn;
	private LinearLayout text_panel_ll;
	private RecordButton voice_record_bt;

	private MediaPlayer mediaPlayer;
	/**
	 * Index in lvMsgData of the row whose clip is playing, or -1 when none is; item taps and the
	 * completion listener compare and reset it.
	 */
	private int playPosition = -1;

	private FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onActivityCreated; the player is also freed so
		// no clip keeps playing after the screen is gone.
		AppContext.getInstance().unregisterReceiver(messageBcReceiver);
		releasePlayer();
	}

	/**
	 * 释放播放器（如果有），下次播放时重新创建
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final User loginUser = AppContext.getInstance().getLoginUser();
		// db must exist before the worker thread below, loadData and the receiver, since all read it.
		db = FinalDb.create(getActivity());
		// 重置留言消息
		if (AppContext.getInstance().isLogin() && loginUser != null) {
			// Marks the unread text and voice messages for this number as read off the UI thread,
			// then sends BROADCAST_NOTICE_NUM once if the query returned a list.
			new Thread() {
				@Override
				public void run() {
					final int num = UIHelper
							.getNewMessage(db, loginUser.getNumber());
					// The query runs only when UIHelper.getNewMessage reports a positive count;
					// with 0, nothing is updated and no broadcast is sent.
					if (num > 0) {
						List<Messages> messages = db.findAllByWhere(
								Messages.class,
								String.format(
										"isRead=0 and phone='%s' and type in (%d,%d)",
										loginUser.getNumber(), AppConfig.eText, AppConfig.eRecord));
						if (messages != null) {
							for (Messages m : messages) {
								m.setIsRead(1);
								db.update(m);
							}
							Intent intent = new Intent(
									AppConfig.BROADCAST_NOTICE_NUM);
							// Sent through the application, since the fragment may have detached
							// before this background thread reaches this line.
							AppContext.getInstance().sendBroadcast(intent);
						}
					}
				}
			}.start();
		}

		View v = inflater.inflate(R.layout.frame_liuyan, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingDialog = new LoadingDialog(getActivity());

		// loadData needs lvMsgAdapter and lvMsg, which initView set up during onCreateView, before
		// this callback.
		loadData();

		// 注册留言消息广播接受器
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.BROADCAST_NEW_MESSAGE);
		AppContext.getInstance().registerReceiver(messageBcReceiver, filter);
		boolean messagePush = AppContext.getInstance().isMessagePush();
		// When isMessagePush is false, a BROADCAST_PUSH_NEW_MESSAGE broadcast goes out through the
		// application; no receiver in this class listens for that action.
		if (!messagePush) {
			Intent intent = new Intent(AppConfig.BROADCAST_PUSH_NEW_MESSAGE);
			AppContext.getInstance().sendBroadcast(intent);
		}

	}

	/**
	 * Reloads types 1 (text) and 2 (voice) for the logged-in number. An empty result empties the
	 * list; a null result leaves the old list in place.
	 */
	private void loadData() {
		try {
			User loginUser = AppContext.getInstance().getLoginUser();
			if (AppContext.getInstance().isLogin() && loginUser != null) {
				List<Messages> messages = db.findAllByWhere(Messages.class,
						String.format("phone='%s' and type in (%d,%d)",
								loginUser.getNumber(), AppConfig.eText, AppConfig.eRecord));
				if (messages != null) {
					lvMsgData.clear();
					lvMsgData.addAll(messages);
				}
				// Runs even when the query returned null, so the adapter redraws whatever the list
				// already holds. Selecting size minus 1 scrolls to the newest row, e.g. index 4
				// for five rows.
				lvMsgAdapter.notifyDataSetChanged();
				if (lvMsgData.size() > 0) {
					lvMsg.setSelection(lvMsgData.size() - 1);
				}
			} else {
				// 显示登录对话框
				UIHelper.showLoginDialog(getActivity());
			}
		} catch (Exception e) {
			// Any failure, including a database error, is only logged.
			Log.e(e.getMessage());
		}
	}

	private void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("留言板");

		TextView btn_back = (TextView) view.findViewById(R.id.btn_back);
		// 如果是次级Activity退出显示按钮
		if (getActivity() instanceof SecondTabActivity) {
			if (btn_back != null) {
				btn_back.setVisibility(View.VISIBLE);
				btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}
		} else {
			if (btn_back != null) {
				btn_back.setVisibility(View.INVISIBLE);
			}
		}

		// 聊天mode
		chatting_mode_btn = (ImageButton) view
				.findViewById(R.id.chatting_mode_btn);
		// 聊天内容
		chatting_content_et = (EditText) view
				.findViewById(R.id.chatting_content_et);
		chatting_send_btn = (Button) view.findViewById(R.id.chatting_send_btn);
		// 语音
		voice_record_bt = (RecordButton) view
				.findViewById(R.id.voice_record_bt);
		// 聊天容器
		text_panel_ll = (LinearLayout) view.findViewById(R.id.text_panel_ll);

		// 设置语音保存路径
		voice_record_bt.setSavePath(AppContext.getRecordPath()
				+ System.currentTimeMillis() + ".mp4");

		// 设置语音录制监听
		voice_record_bt
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					@Override
					public void onFinishedRecord(String audioPath) {
						try {
							sendVoiceMessage(audioPath);
						} catch (Exception e) {
							Log.e(e.getMessage());
						}
						Log.i("finished!!!!!!!!!! save to " + audioPath);
					}
				});

		// 设置显示模式
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A GONE text panel is shown together with the voice icon; otherwise the record
				// button is shown with the keyboard icon and the panel is hidden.
				if (text_panel_ll.getVisibility() == View.GONE) {
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_voice_btn);
					text_panel_ll.setVisibility(View.VISIBLE);
					voice_record_bt.setVisibility(View.GONE);
				} else {
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
					voice_record_bt.setVisibility(View.VISIBLE);
					text_panel_ll.setVisibility(View.GONE);
				}
			}
		});

		// 发送文字留言
		chatting_send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					sendMessage();
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
		});

		lvMsgAdapter = new ListViewMessageAdapter(getActivity(), lvMsgData,
				R.layout.message_listitem);
		lvMsg = (ListView) view.findViewById(R.id.frame_listview_message);
		lvMsg.setAdapter(lvMsgAdapter);
		lvMsg.setVisibility(ListView.VISIBLE);

		// 点击查看播放
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView,
					int myItemPosition, long myLongPosition) {
				Messages message = lvMsgData.get(myItemPosition);
				// Taps on text rows do nothing; only voice rows play.
				if (message.getType() == AppConfig.eRecord) {// 语音
					// A second tap on the playing row stops playback.
					if (myItemPosition == playPosition) {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							releasePlayer();
						}
						playPosition = -1;
					} else {
						playPosition = myItemPosition;
						// Another row's clip still playing is released, so the tapped one plays.
						releasePlayer();

						// 控件内部播放
						if (mediaPlayer == null) {
							// The completion listener clears playPosition so the next tap on the
							// same row starts the clip again instead of counting as a stop.
							mediaPlayer = new MediaPlayer();
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer player) {
											try{
												playPosition = -1;
												mediaPlayer.release();
												mediaPlayer = null;
											}catch (Exception e){
												e.printStackTrace();
											}
										}
									});

							try {
								// The content of a voice message is the recorded file path, so it
								// serves as the data source; prepare is synchronous and runs on
								// the UI thread.
								mediaPlayer.setDataSource(message.getContent());
								mediaPlayer.prepare();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								releasePlayer();
							} catch (IllegalStateException e) {
								e.printStackTrace();
								releasePlayer();
							} catch (IOException e) {
								e.printStackTrace();
								releasePlayer();
							}
						}
						// If setDataSource or prepare threw, the player was released and nothing
						// plays; the next tap on this row tries again.
						if (mediaPlayer != null) {
							mediaPlayer.start();
							UIHelper.ToastMessage(getActivity(), "再次点击，停止播放");
						} else {
							playPosition = -1;
						}
					}
				}
			}
		});

		// 长按删除留言
		lvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				final Messages messages = lvMsgData.get(position);
				// Created on the UI thread inside the listener, so handleMessage runs there. It
				// returns early once the fragment is no longer added, since getActivity and the
				// toasts need it; what 1 means the row was deleted and triggers a reload.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (!isAdded())
							return;
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
						if (msg.what == 1) {
							UIHelper.ToastMessage(getActivity(), "删除成功!");
							loadData();
						} else {
							UIHelper.ToastMessage(getActivity(), "删除失败!");
						}
					}
				};

				// Not started here: the thread and loadingDialog go to
				// UIHelper.showNoticeOptionDialog with the options array. The thread deletes the
				// captured Messages object and reports 1, or -1 with the exception in obj.
				final Thread thread = new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							db.delete(messages);
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				};
				UIHelper.showNoticeOptionDialog(getActivity(),
						R.array.notice_long_options, thread, loadingDialog);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	/**
	 * 发送文本信息
	 */
	private void sendMessage() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().isLogin() && loginUser != null) {
			// The field is cleared before the check and restored from content if the send fails.
			// Only an exactly empty string is rejected; a string of spaces is sent.
			final String content = chatting_content_et.getText().toString();
			chatting_content_et.setText("");
			if ("".equals(content)) {
				UIHelper.ToastMessage(getActivity(), "发送内容不能为空!");
			} else {
				// Builds a dash-separated key=value payload. For example, code c1, number n1 and
				// text hi give u_code=c1-u_number=n1-m_type=, then the eText value, then
				// -m_content=hi, with the text inserted as typed.
				final String msgData = String
						.format("u_code=%s-u_number=%s-m_type=%d-m_content=%s",
								loginUser.getCode(), loginUser.getNumber(), AppConfig.eText,
								content);
				final Messages messageBean = new Messages(AppConfig.eText, content,
						DateUtils.getFormatDate(new Date(),
								"yyyy-MM-dd HH:mm:ss"), "client",
						loginUser.getNumber(), 1);
				// The row appears before the server answers but is stored through db.save only on
				// success, so the reload after a failure drops it whenever the query returns a
				// list.
				lvMsgData.add(messageBean);
				lvMsgAdapter.notifyDataSetChanged();
				if (lvMsgData.size() > 0) {
					lvMsg.setSelection(lvMsgData.size() - 1);
				}

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {
						case AppConfig.HANDLER_MESSAGE_SUCCESS:// 如果留言成功，保存到本地数据库
							try {
								db.save(messageBean);
								loadData();
							} catch (Exception e) {
								Log.e(e.getMessage());
							}
							break;
						case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
							if (isAdded())
								UIHelper.ToastMessage(getActivity(), AppConfig.NETWORK_ERROR);
							chatting_content_et.setText(content);
							break;
						default:
							chatting_content_et.setText(content);
							break;
						}
						// Reloads after every outcome so lvMsgData matches the database again.
						loadData();
					}
				};
				new Thread() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						try {
							String result = ApiClient.sendMessage(msgData);
							Gson gson = new Gson();
							// Only a parsed Base whose getSuccess equals "1000", ignoring case,
							// counts as success; a null reply, another code or any exception all
							// report a network error.
							Base base = gson.fromJson(result, Base.class);
							if (base != null
									&& "1000".equalsIgnoreCase(base
											.getSuccess())) {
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
		} else {
			// 显示登录对话框
			UIHelper.showLoginDialog(getActivity());
		}
	}

	/**
	 * 发送语音信息
	 */
	private void sendVoiceMessage(final String audioPath) {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().isLogin() && loginUser != null) {
			final String data = String
					.format("u_code=%s-u_number=%s-m_type=%d",
							loginUser.getCode(), loginUser.getNumber(), AppConfig.eRecord);
			// The audio path is stored as the content, which the item click later hands to
			// MediaPlayer.setDataSource.
			final Messages messageBean = new Messages(AppConfig.eRecord, audioPath,
					DateUtils.getFormatDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
					"client", loginUser.getNumber(), 1);
			lvMsgData.add(messageBean);
			lvMsgAdapter.notifyDataSetChanged();
			if (lvMsgData.size() > 0) {
				lvMsg.setSelection(lvMsgData.size() - 1);
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case AppConfig.HANDLER_MESSAGE_SUCCESS:// 如果留言成功，保存到本地数据库
						try {
							db.save(messageBean);
							loadData();
						} catch (Exception e) {
							Log.e(e.getMessage());
						}
						break;
					case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
						// Unlike a text send, there is no field to restore on failure; the reload
						// that follows drops the unsaved row.
						if (isAdded())
							UIHelper.ToastMessage(getActivity(), "发送失败，请确认网络是否打开!");
						break;
					default:
						break;
					}
					loadData();
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message message = handler.obtainMessage();
					try {
						// This payload carries no content field; the audio file is passed
						// separately as audioPath.
						String result = ApiClient.sendVoiceMessage(data,
								audioPath);
						Gson gson = new Gson();
						Base base = gson.fromJson(result, Base.class);
						if (base != null
								&& "1000".equalsIgnoreCase(base.getSuccess())) {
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
		} else {
			// 显示登录对话框
			UIHelper.showLoginDialog(getActivity());
		}
	}

	private BroadcastReceiver messageBcReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the reload until initView has created the adapter, since loadData uses it and
			// lvMsg.
			if (lvMsgAdapter != null) {
				loadData();
			}
		}
	};
}
