/*
 * Empty marker class that holds no fields, only its serial version.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 余额信息（类名用作Intent附加数据的键，内容为接口返回的JSON字符串）
 */
public class ChangesInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
