/*
 * Draws a pseudo-3D grouped bar chart from groupData, which holds one list of values per series,
 * with groupTitle as legend entries and xAxisLabel as category labels. Each onDraw recomputes the
 * scales through calcScales, then draws the axes, the dashed depth axes and six horizontal ticks.
 * After that it draws the category labels, the bars through drawColumn, and the legend. Series
 * colours alternate red and blue by index, in both the bars and the legend.
 */
package com.wo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends View {

	public final static int MARGIN_TOP = 60;
	public final static int MARGIN_LEFT = 80;
	public final static int MARGIN_BOTTOM = 60;

	public final static int SHOW_SCALE_NUM = 5;

	/**
	 * Used both as the gap between categories and as the depth offset of every 3D face and dashed
	 * axis.
	 */
	public final static int MARGIN_SCALE_BETWEEN = 20;
	
	float maxValue;
	float minValue;
	float maxScaleValue;
	
	/**
	 * Set for each tick in onDraw; after the loop it holds the height of the top tick, which
	 * drawColumn uses as the bar height for maxScaleValue, so drawColumn must run after that loop.
	 */
	float maxScaleHeight;
	
	float columnWidth;
	float sideWidth;
	
	int chartType;

	public List<List<Float>> groupData = new ArrayList<List<Float>>();
	public List<String> groupTitle = new ArrayList<String>();
	public List<String> xAxisLabel = new ArrayList<String>();

	public HistogramView(Context context) {
		super(context);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 计算量度刻度
		calcScales();
		// 绘制直角坐标系
		PointF[] points = new PointF[3];
		points[0] = new PointF(MARGIN_LEFT - 10, MARGIN_TOP);
		points[1] = new PointF(MARGIN_LEFT - 10, getHeight() - MARGIN_BOTTOM + 1);
		points[2] = new PointF(getWidth() - 10, getHeight() - MARGIN_BOTTOM + 1);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, mPaint);
		canvas.drawLine(points[1].x, points[1].y, points[2].x, points[2].y, mPaint);

		// 绘制立体空间Z轴
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.DKGRAY);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaint.setPathEffect(effects);
		PointF[] points2 = new PointF[3];
		// The dashed depth axes repeat the solid axes shifted 20 right and 20 up. The paint stays
		// dashed dark grey, so the tick lines below are also drawn dashed.
		points2[0] = new PointF(MARGIN_LEFT - 10 + MARGIN_SCALE_BETWEEN, MARGIN_TOP - 20);
		points2[1] = new PointF(MARGIN_LEFT - 10 + MARGIN_SCALE_BETWEEN, getHeight() - MARGIN_BOTTOM + 1 - MARGIN_SCALE_BETWEEN);
		points2[2] = new PointF(getWidth() - 10 + MARGIN_SCALE_BETWEEN, getHeight() - MARGIN_BOTTOM + 1 - MARGIN_SCALE_BETWEEN);
		// 绘制Z轴坐标系
		canvas.drawLine(points2[0].x, points2[0].y, points2[1].x, points2[1].y, mPaint);
		canvas.drawLine(points2[1].x, points2[1].y, points2[2].x, points2[2].y, mPaint);

		for (int i = 0; i < SHOW_SCALE_NUM + 1; i++) {

			// 第i个刻度距X轴的高度
			maxScaleHeight = (getHeight() - MARGIN_BOTTOM) * i / (SHOW_SCALE_NUM + 1);

			// 绘制直角坐标系Y轴刻度
			int vScal = (int) Math.ceil(1.0 * maxScaleValue / SHOW_SCALE_NUM * i);

			int y = (int) (getHeight() - MARGIN_BOTTOM - maxScaleHeight);

			String scaleStr = String.format("%d", vScal);

			Paint pFont = new Paint();
			pFont.setTextSize(16);
			pFont.setTypeface(Typeface.DEFAULT_BOLD);

			Rect rect = new Rect();
			pFont.setAntiAlias(true);

			pFont.getTextBounds(scaleStr, 0, scaleStr.length(), rect);

			canvas.drawText(scaleStr, MARGIN_LEFT - MARGIN_SCALE_BETWEEN - rect.width(), y + 5, pFont);

			points[0] = new PointF(MARGIN_LEFT - 10, y);
			points[1] = new PointF(MARGIN_LEFT - 10 - 3, y);
			canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, mPaint);

			// 绘制Z轴Y刻度
			Point[] points3 = new Point[2];
			points3[0] = new Point(MARGIN_LEFT - 10, y);
			points3[1] = new Point(MARGIN_LEFT - 10 + MARGIN_SCALE_BETWEEN, y - MARGIN_SCALE_BETWEEN);
			canvas.drawLine(points3[0].x, points3[0].y, points3[1].x, points3[1].y, mPaint);

			// 绘制Z轴X刻度
			Point[] points4 = new Point[2];
			points4[0] = new Point(MARGIN_LEFT - 10 + MARGIN_SCALE_BETWEEN, y - MARGIN_SCALE_BETWEEN);
			points4[1] = new Point(getWidth() - 10 + MARGIN_SCALE_BETWEEN, y - MARGIN_SCALE_BETWEEN);
			canvas.drawLine(points4[0].x, points4[0].y, points4[1].x, points4[1].y, mPaint);
		}

		// 绘制直角坐标系X轴刻度
		for (int k = 0; k < xAxisLabel.size(); k++) {
			// Simplifies to MARGIN_LEFT + 10 + k * (columnWidth + 60), the same per-category step
			// that drawColumn uses for bars.
			float x = k * MARGIN_SCALE_BETWEEN + MARGIN_LEFT + columnWidth * k + 2 * k * MARGIN_SCALE_BETWEEN + 10;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(16);
			canvas.drawText(xAxisLabel.get(k), x - 20, getHeight() - 30, paint);
		}

		drawColumn(canvas);

		// 绘制图例
		int legendCount = groupTitle.size();
		float stepWidth = MARGIN_LEFT + 5;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < legendCount; k++) {
			if (k % 2 == 0) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.BLUE);
			}
			canvas.drawRect(stepWidth, getHeight() - 5, stepWidth - 15, getHeight() - 20, paint);

			paint.setTextSize(16);
			canvas.drawText(groupTitle.get(k), stepWidth + 15, getHeight() - 5, paint);
			// Entries split the width minus the margins evenly, using integer division. The loop
			// never runs when groupTitle is empty, so legendCount is never zero here.
			stepWidth += (getWidth() - MARGIN_LEFT * 2 - 10) / legendCount;
		}

	}

	private void drawColumn(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		PointF[] points = new PointF[4];

		int baseGroundY = getHeight() - MARGIN_BOTTOM;
		int baseGroundX = MARGIN_LEFT;

		for (int i = 0; i < groupData.size(); i++) {
			List<Float> g = groupData.get(i);
			// 设置柱状画笔
			paint = new Paint();
			paint.setAntiAlias(true);

			if (i % 2 == 0) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.BLUE);
			}
			paint.setStyle(Paint.Style.FILL);

			for (int j = 0; j < g.size(); j++) {
				Float v = g.get(j);
				// Scales against the top tick: with maxScaleValue 15 and maxScaleHeight 300, a
				// value of 6 gives a 120 px bar.
				float columnHeight = (v / maxScaleValue) * maxScaleHeight;
				// 画柱状上方展示文字信息
				paint.setTextSize(16);
				// Bar i of category j starts at MARGIN_LEFT + j * (columnWidth + 60) + i *
				// columnWidth, so the series in a category sit side by side; the value text starts
				// 20 to the right of that.
				canvas.drawText(String.format("%.2f", v), j * MARGIN_SCALE_BETWEEN + baseGroundX + columnWidth * j + columnWidth * i
						+ j * 2 * MARGIN_SCALE_BETWEEN + MARGIN_SCALE_BETWEEN, baseGroundY - columnHeight - 30, paint);
				// 绘制长方形
				canvas.drawRect(new RectF(j * MARGIN_SCALE_BETWEEN + baseGroundX + columnWidth * j + columnWidth * i + j * 2 * MARGIN_SCALE_BETWEEN, baseGroundY
						- columnHeight, j * MARGIN_SCALE_BETWEEN + baseGroundX + columnWidth * j + columnWidth * i + j * 2 * MARGIN_SCALE_BETWEEN + columnWidth + 1, baseGroundY),
						paint);

				// 3D效果画框架y坐标
				points[0] = new PointF(j * MARGIN_SCALE_BETWEEN + baseGroundX + columnWidth * j + columnWidth * i + j * 2 * MARGIN_SCALE_BETWEEN + columnWidth, baseGroundY
						- columnHeight);
				points[1] = new PointF(j * MARGIN_SCALE_BETWEEN + columnWidth * i + baseGroundX + columnWidth * j + columnWidth + MARGIN_SCALE_BETWEEN + j * 2 * MARGIN_SCALE_BETWEEN,
						baseGroundY - columnHeight - MARGIN_SCALE_BETWEEN);
				points[2] = new PointF(j * MARGIN_SCALE_BETWEEN + columnWidth * i + baseGroundX + columnWidth * j + columnWidth + MARGIN_SCALE_BETWEEN + j * 2 * MARGIN_SCALE_BETWEEN,
						baseGroundY - MARGIN_SCALE_BETWEEN);
				points[3] = new PointF(j * MARGIN_SCALE_BETWEEN + baseGroundX + columnWidth * j + columnWidth * i + j * 2 * MARGIN_SCALE_BETWEEN + columnWidth, baseGroundY);
				// The right face runs from the bar's top-right and bottom-right corners to points
				// shifted 20 right and 20 up, filled in the series colour.
				Path path = new Path();
				path.moveTo(points[0].x, points[0].y);
				path.lineTo(points[1].x, points[1].y);
				path.lineTo(points[2].x, points[2].y);
				path.lineTo(points[3].x, points[3].y);
				canvas.drawPath(path, paint);

				// 3D效果画框架x坐标
				points[0] = new PointF(j * MARGIN_SCALE_BETWEEN + columnWidth * i + baseGroundX + columnWidth * j + j * 2 * MARGIN_SCALE_BETWEEN, baseGroundY - columnHeight);
				points[1] = new PointF(j * MARGIN_SCALE_BETWEEN + columnWidth * i + baseGroundX + columnWidth * j + MARGIN_SCALE_BETWEEN + j * 2 * MARGIN_SCALE_BETWEEN, baseGroundY
						- columnHeight - MARGIN_SCALE_BETWEEN);
				points[2] = new PointF(j * MARGIN_SCALE_BETWEEN + columnWidth * i + baseGroundX + columnWidth * j + columnWidth + MARGIN_SCALE_BETWEEN + j * 2 * MARGIN_SCALE_BETWEEN,
						baseGroundY - columnHeight - MARGIN_SCALE_BETWEEN);
				points[3] = new PointF(j * MARGIN_SCALE_BETWEEN + columnWidth * i + baseGroundX + columnWidth * j + columnWidth + j * 2 * MARGIN_SCALE_BETWEEN, baseGroundY
						- columnHeight);
				// The top face is added to the same path, so the second drawPath fills the right
				// face again together with the parallelogram above the bar.
				path.moveTo(points[0].x, points[0].y);
				path.lineTo(points[1].x, points[1].y);
				path.lineTo(points[2].x, points[2].y);
				path.lineTo(points[3].x, points[3].y);
				canvas.drawPath(path, paint);

			}
		}
	}

	/**
	 * 计算量度刻度
	 */
	public void calcScales() {
		// columnCount takes the size of the first non-empty group and only sets the bar width.
		int columnCount = 0;
		// 每次按当前数据重新求最大最小值
		maxValue = 0;
		minValue = 0;
		// With no groups nothing is recomputed, and maxScaleValue and columnWidth keep their last
		// values.
		if (groupData != null && groupData.size() > 0) {
			for (List<Float> group : groupData) {
				// 获取X轴列总数
				if (columnCount == 0) {
					columnCount = group.size();
				}

				for (Float v : group) {
					if (maxValue < v) {
						maxValue = v;
					}
					if (minValue > v) {
						minValue = v;
					}
				}
			}

			// Rounds up to the next multiple of SHOW_SCALE_NUM strictly above the ceiling: 12.3
			// gives 13 + 2 = 15, while 10 gives 10 + 5 = 15.
			maxScaleValue = (int) Math.ceil(maxValue) + (SHOW_SCALE_NUM - ((int) Math.ceil(maxValue) % SHOW_SCALE_NUM));

			// 计算每列柱状图宽度
			columnWidth = (getWidth() - MARGIN_LEFT) / (columnCount * 3);

			sideWidth = columnWidth * 2;

			columnWidth *= 0.8;
		}
	}

}
