/*
 * Fragment activity that only inflates the service_manager_a layout and adds no behavior of its
 * own.
 */
package com.wo.app.ui;

import android.os.Bundle;

import com.wo.app.R;

/**
 * @className: ServiceManagerActivity.java
 * @package: com.wo.app.ui
 */
public class ServiceManagerActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_manager_a);
		
	}

}
