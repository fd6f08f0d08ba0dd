/*
 * Points reply that extends Base, so it also carries the status and message. The three amounts are
 * kept as strings.
 */
package com.wo.app.bean;

/**
 * 积分信息
 */
public class IntegralInfo extends Base {

	private static final long serialVersionUID = 1L;

	private String total;		//总积分
	private String canUse;		//可用积分
	private String monthAdd;	//本月新增

	public String getTotal() {
		return total;
	}

	public String getCanUse() {
		return canUse;
	}

	public String getMonthAdd() {
		return monthAdd;
	}
}
