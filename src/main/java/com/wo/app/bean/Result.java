/*
 * Extends Base with a payload of type T. The payload can only be read from outside.
 */
package com.wo.app.bean;

/**
 * 带结果数据的接口返回
 */
public class Result<T> extends Base {

	private static final long serialVersionUID = 1L;

	private T result;

	public T getResult() {
		return result;
	}
}
