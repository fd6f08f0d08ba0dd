/*
 * Builds a centered, dimmed dialog from one inflated layout holding a title, a message, a progress
 * area and up to two buttons. The constructor wires the views and makes the left button dismiss by
 * default. Callers then set the texts, choose one or two buttons, and may switch the body to the
 * progress area.
 */
package com.wo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wo.app.R;

public class AlertDialog extends Dialog{
	
	private Context mContext;
	private WindowManager.LayoutParams lp;
	
	private LayoutInflater inflater;
	private View layout;
	private TextView dialog_title;
	private TextView dialog_message;
	private Button leftButton;
	private Button rightButton;
	public ProgressBar mProgress;
	public TextView mProgressText;
	public LinearLayout lv_update_progress;
	
	public AlertDialog(Context context) {
		super(context,R.style.Dialog);
		mContext = context;
		
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.layout_dialog, null);
		
		dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
		leftButton = (Button) layout.findViewById(R.id.leftButton);
		rightButton = (Button) layout.findViewById(R.id.rightButton);
        lv_update_progress = (LinearLayout) layout.findViewById(R.id.lv_update_progress);
        mProgress = (ProgressBar) layout.findViewById(R.id.update_progress);
        mProgressText = (TextView) layout.findViewById(R.id.update_progress_text);
        
		// This is the default left action; setTwoButton keeps it when passed a null left listener.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dismiss();
			}
		});
		
		setContentView(layout);
		// Window attributes are read after setContentView and written back, which centers the
		// dialog and dims what lies behind it to half.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		//设置背景的黑暗度  
		lp.dimAmount = 0.5f;  
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);
		
		//点击手机中的返回键，dialog将不会被关闭
		setCancelable(false);
	}
	
	/**
	 * Dialog标题
	 */
	public void setDialogTitle(String message) {
		dialog_title.setText(message);
	}
	
	/**
	 * Dialog内容提示信息
	 */
	public void setDialogMessage(String message) {
		dialog_message.setText(message);
	}

	/**
	 * 显示进度过程
	 */
	public void showProgress() {
		// INVISIBLE keeps the message's space in the layout while the progress container is shown;
		// callers update mProgress and mProgressText directly.
		dialog_message.setVisibility(View.INVISIBLE);
		lv_update_progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置一个按钮的Dialog
	 * <br/> !!!!注意:此方法为只有一个按钮对话框目前只能发生在右边按钮
	 *
	 */
	public void setOneButton(String btnTitle, View.OnClickListener onClickListener) {
		// A null listener leaves the right button's existing listener in place; the constructor
		// sets none, so the button then only changes its text.
		leftButton.setVisibility(View.GONE);
		if(onClickListener!=null){
			rightButton.setOnClickListener(onClickListener);
		}
		rightButton.setText(btnTitle);
	}
	
	/**
	 * 设置两个按钮的Dialog
	 */
	public void setTwoButton(String leftTitle, String rightTitle, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
		// Shows the left button again in case setOneButton hid it; null listeners keep the current
		// ones.
		leftButton.setVisibility(View.VISIBLE);
		if(leftOnClickListener!=null){
			leftButton.setOnClickListener(leftOnClickListener);
		}
		if(rightOnClickListener!=null){
			rightButton.setOnClickListener(rightOnClickListener);
		}
		leftButton.setText(leftTitle);
		rightButton.setText(rightTitle);
	}
}
