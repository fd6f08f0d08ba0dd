/*
 * Read-only monthly data usage for a user. The amounts are floats in KB, and useUpState tells
 * whether the allowance is used up. The class has getters only.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 当月流量（单位KB）；useUpState 0:未使用完，其他：已使用完
 */
public class FlowInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private float monthTotal;	//套餐总流量
	private float chargeCount;	//计费流量
	private int useUpState;		//是否使用完
	private float haveUse;		//已使用
	private float remain;		//剩余

	public float getMonthTotal() {
		return monthTotal;
	}

	public float getChargeCount() {
		return chargeCount;
	}

	public int getUseUpState() {
		return useUpState;
	}

	public float getHaveUse() {
		return haveUse;
	}

	public float getRemain() {
		return remain;
	}
}
