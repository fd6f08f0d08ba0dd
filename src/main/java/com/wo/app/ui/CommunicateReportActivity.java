/*
 * Shows the communicate_report layout inside the fragment-capable base activity, with no logic of
 * its own.
 */
package com.wo.app.ui;

import android.os.Bundle;

import com.wo.app.R;

public class CommunicateReportActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicate_report);
	}

}
