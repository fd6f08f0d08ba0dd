/*
 * Message record stored through FinalDb. The six-argument constructor sets every column except id,
 * which stays at its default 0. The no-argument constructor gives an empty instance. After
 * construction, only content and isRead can change.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 留言/通知消息（FinalDb保存，每个字段一列，id为主键）
 * type 1:文字 2:语音；user "client" 为本机发送，"server" 为回复；isRead 0:未读 1:已读
 */
public class Messages implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String content;
	private String pubDate;
	private String user;
	private String phone;
	private int isRead;

	public Messages() {
	}

	/**
	 * Builds a message without an id. Type, user and isRead take the codes listed in the class
	 * comment.
	 */
	public Messages(int type, String content, String pubDate, String user, String phone, int isRead) {
		this.type = type;
		this.content = content;
		this.pubDate = pubDate;
		this.user = user;
		this.phone = phone;
		this.isRead = isRead;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getUser() {
		return user;
	}

	public String getPhone() {
		return phone;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
