/*
 * Renders a chat thread of Messages into rows inflated from a layout resource the caller chooses.
 * Each row is styled by sender: the sender "client" goes on the right with the user face, and any
 * other sender goes on the left with the kefu face. Voice entries show a voice image instead of
 * text, and entries without a positive id show a progress bar. The message list is held by
 * reference.
 */
package com.wo.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.R;
import com.wo.app.bean.Messages;
import com.wo.app.common.StringUtils;

import java.util.List;

public class ListViewMessageAdapter extends BaseAdapter {

	/** 头像点击不做处理 */
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private LayoutInflater listContainer; // 视图容器
	private List<Messages> listItems;// 数据集合
	/**
	 * Inflated for each new row; it must contain every view id that getView looks up.
	 */
	private int itemViewResource;// 自定义项视图源

	public ListViewMessageAdapter(Context context, List<Messages> data,
			int resource) {
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.userface1 = (ImageView) convertView
					.findViewById(R.id.messagedetail_listitem_userface1);
			listItemView.userface2 = (ImageView) convertView
					.findViewById(R.id.messagedetail_listitem_userface2);
			listItemView.messagedetail_listitem_content = (TextView) convertView
					.findViewById(R.id.messagedetail_listitem_content);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.messagedetail_listitem_date);
			listItemView.contentll = (LinearLayout) convertView
					.findViewById(R.id.messagedetail_listitem_contentll);
			listItemView.client = (TextView) convertView
					.findViewById(R.id.messagedetail_listitem_client);
			listItemView.messagedetail_listitem_voice = (ImageView) convertView
					.findViewById(R.id.messagedetail_listitem_voice);

			listItemView.messagedetail_listitem = (LinearLayout) convertView
					.findViewById(R.id.messagedetail_listitem);
			listItemView.uploading_pb = (ProgressBar) convertView
					.findViewById(R.id.uploading_pb);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Messages msg = listItems.get(position);
		// The Messages object is tagged on the content view so whoever handles that view can read
		// the message back with getTag.
		listItemView.messagedetail_listitem_content.setTag(msg);

		// A voice entry (type eRecord) hides the text and shows the voice image on the voice
		// background. A text entry shows its content on a transparent background. Both branches
		// set every affected view because rows are reused.
		if (AppConfig.eRecord == msg.getType()) {
			listItemView.messagedetail_listitem_content
					.setBackgroundResource(R.drawable.chatto_voice_playing);
			listItemView.messagedetail_listitem_voice.setVisibility(View.VISIBLE);

			listItemView.messagedetail_listitem_content.setVisibility(View.GONE);
		} else {
			listItemView.messagedetail_listitem_content
					.setBackgroundResource(R.color.full_transparent);
			listItemView.messagedetail_listitem_content
					.setText(msg.getContent());
			listItemView.messagedetail_listitem_voice.setVisibility(View.GONE);
			listItemView.messagedetail_listitem_content
					.setVisibility(View.VISIBLE);
		}

		// An id of zero or less shows the uploading progress bar; a positive id hides it.
		if (msg.getId() <= 0) {
			listItemView.uploading_pb.setVisibility(View.VISIBLE);
		} else {
			listItemView.uploading_pb.setVisibility(View.GONE);
		}

		// 发表时间与客户端
		listItemView.date.setText(StringUtils.friendly_time(msg.getPubDate()));
		// The client view's visibility follows the text already in it, which this method never
		// sets, so it depends on the layout's initial text.
		if (StringUtils.isEmpty(listItemView.client.getText().toString())) {
			listItemView.client.setVisibility(View.GONE);
		} else {
			listItemView.client.setVisibility(View.VISIBLE);
		}

		// A sender of "client", in any case, puts the user face and chatto_bg on the right. Every
		// other sender, such as "server", gets the kefu face, chatfrom_bg and left gravity. Each
		// branch hides the other face so that a reused row keeps no stale avatar.
		if ("client".equalsIgnoreCase(msg.getUser())) {
			listItemView.userface2.setImageResource(R.drawable.user);
			listItemView.userface2.setOnClickListener(faceClickListener);
			listItemView.userface2.setTag(msg);
			listItemView.userface2.setVisibility(View.VISIBLE);
			listItemView.userface1.setVisibility(View.GONE);
			listItemView.contentll.setBackgroundResource(R.drawable.chatto_bg);
			listItemView.messagedetail_listitem.setGravity(Gravity.RIGHT);
		} else {
			listItemView.userface1.setImageResource(R.drawable.kefu);
			listItemView.userface1.setOnClickListener(faceClickListener);
			listItemView.userface1.setTag(msg);
			listItemView.userface1.setVisibility(View.VISIBLE);
			listItemView.userface2.setVisibility(View.GONE);
			listItemView.contentll
					.setBackgroundResource(R.drawable.chatfrom_bg);
			listItemView.messagedetail_listitem.setGravity(Gravity.LEFT);
		}

		return convertView;
	}

	/**
	 * View holder stored as the row's tag, so a recycled row reuses all nine looked-up views.
	 */
	static class ListItemView { // 自定义控件集合

		public ImageView userface1;// 客服頭像
		public ImageView userface2;// 用戶頭像
		public TextView date;// 發表時間
		public TextView client;// 發表客戶端

		public LinearLayout contentll;
		public TextView messagedetail_listitem_content;
		public ImageView messagedetail_listitem_voice;
		
		public LinearLayout messagedetail_listitem;
		public ProgressBar uploading_pb;
	}
}
