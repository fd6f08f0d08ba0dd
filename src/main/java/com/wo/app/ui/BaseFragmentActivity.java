package com.wo.app.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的界面基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
