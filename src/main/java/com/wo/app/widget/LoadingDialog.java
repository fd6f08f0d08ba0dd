/*
 * Dialog built in code: a centred vertical layout holding a spinner and a caption on a translucent
 * black background, using the Dialog style. Touching outside does not dismiss it, and setLoadText
 * replaces the caption.
 */
package com.wo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wo.app.R;

/**
 * 加载框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView tv_load_text;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Padding values are raw pixels, not dp, so the box looks smaller on denser screens.
		layout.setPadding(40, 30, 40, 30);
		// ARGB colour whose 0xCC alpha makes the black about 80% opaque.
		layout.setBackgroundColor(0xCC000000);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		tv_load_text = new TextView(context);
		tv_load_text.setText("加载中...");
		tv_load_text.setTextColor(Color.WHITE);
		tv_load_text.setPadding(0, 10, 0, 0);
		layout.addView(tv_load_text);

		setContentView(layout);
		// Only taps outside are ignored; the back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示文字
	 */
	public void setLoadText(String text) {
		tv_load_text.setText(text);
	}
}
