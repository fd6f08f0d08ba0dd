/*
 * Runs the app without input: builds AppStart, then keeps taking the next Intent reported by
 * StubServer and building that activity with it, stopping when none is reported. The last
 * activity's visible text views are then printed depth-first, one per line.
 */
package com.wo.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * 启动命令（mvn -q test -Dtest=AppRun）：起 API 替身，在 Robolectric 中从 AppStart 启动应用，
 * 跟随它打开的界面，打印最后显示的界面类名和可见文字。不在默认测试中运行。
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		StubServer.start();
		Activity shown = Robolectric.buildActivity(AppStart.class).setup().get();
		Intent next = nextStarted();
		assertNotNull("AppStart 没有打开任何界面", next);
		while (next != null) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			next = nextStarted();
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(shown.getWindow().getDecorView(), texts);
		System.out.println("界面: " + shown.getClass().getName());
		System.out.print(texts);
	}

	private static Intent nextStarted() {
		// Three seconds of simulated main-looper time let delayed starts and replies run before
		// the next screen is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return StubServer.next();
	}

	private static void collectTexts(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
