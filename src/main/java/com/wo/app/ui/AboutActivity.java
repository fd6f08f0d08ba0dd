/*
 * Shows the about screen: a fixed title and the installed version name, read from the package info
 * that the shared app context returns.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wo.app.AppContext;
import com.wo.app.R;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

    private TextView tv_current_version;
    private LinearLayout btn_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于联通WO服务");

        btn_version = (LinearLayout) findViewById(R.id.btn_version);
        tv_current_version = (TextView)findViewById(R.id.tv_current_version);
        // The text follows the versionName the installed package declares, so it changes with each
        // build without code edits.
        tv_current_version.setText(AppContext.getInstance().getPackageInfo().versionName);
    }
}
