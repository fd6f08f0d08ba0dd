/*
 * Pie chart with a legend. onDraw sums all values, then draws one slice per component in list
 * order, clockwise from the top, each sized by its share of the total. Each component also gets a
 * legend row to the right of the pie with a colour square, its name and its value. The public
 * components list is read on every draw, so changes show only on the next redraw.
 */
package com.wo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：每项按数值占比画一块，右侧为图例
 */
public class PieView extends View {

	public List<PieComponent> components = new ArrayList<PieComponent>();

	private float marginLeft;
	private float marginTop;
	private float marginBottom;

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float total = 0f;
		for (PieComponent c : components) {
			total += c.value;
		}
		// An empty list or a total of zero or less draws nothing, which also avoids dividing by
		// zero below.
		if (total <= 0) {
			return;
		}

		// 饼图占左半边
		float diameter = Math.min(getHeight() - marginTop - marginBottom, getWidth() / 2f - marginLeft);
		// The diameter is the smaller of the height minus the vertical margins and half the width
		// minus the left margin, e.g. a 400×300 view with all margins 10 gives min(280, 190) =
		// 190.
		RectF oval = new RectF(marginLeft, marginTop, marginLeft + diameter, marginTop + diameter);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(16);

		// Angle 0 points to 3 o'clock, so -90 starts the first slice at the top.
		float startAngle = -90f;
		float legendX = marginLeft + diameter + 20;
		float legendY = marginTop;
		for (PieComponent c : components) {
			// Each sweep is the component's share of 360 degrees, e.g. values 30 and 10 give 270
			// and 90 degrees.
			float sweepAngle = c.value / total * 360f;
			paint.setColor(c.color);
			canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
			startAngle += sweepAngle;

			// 图例：色块、名称和数值
			canvas.drawRect(legendX, legendY, legendX + 16, legendY + 16, paint);
			// The paint is set back to each component's colour at the top of the loop, so black
			// text does not carry into the next slice.
			paint.setColor(Color.BLACK);
			canvas.drawText(c.name + " " + String.format("%.2f", c.value), legendX + 24, legendY + 14, paint);
			// Rows step 26 px: a 16 px square plus a 10 px gap.
			legendY += 26;
		}
	}

	public static class PieComponent {
		String name;
		float value;
		public int color;

		public PieComponent(String name, float value, int color) {
			this.name = name;
			this.value = value;
			this.color = color;
		}
	}
}
