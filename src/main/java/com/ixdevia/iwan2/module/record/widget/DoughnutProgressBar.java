/*
 * Draws a ring progress view. onDraw squares the area to the smaller side, less the shadow offset,
 * then paints the background ring, the progress arc and a centred label in that order, so each
 * lies over the last. The arc starts at 12 o'clock and sweeps 360 * progress / maxProgress
 * degrees. Colors are Integer fields left null until a getter stores a default, so a setter called
 * before the first draw replaces it. The gradient end color and the shade are derived from the
 * fill color through ColorUtil.offset with -50.
 */
package com.ixdevia.iwan2.module.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.util.ColorUtil;
import com.ixdevia.iwan2.util.DensityUtil;

/**
 * 进度圈组件
 * 
 * 1. 按 progress / maxProgress 的比例画进度圈（带阴影和渐变色）
 * 2. 显示信息Label
 * 3. 背景圈是通过多个不同颜色的圈叠加得到
 */
public class DoughnutProgressBar extends View {
	private int maxProgress = 100;// 进度最大值

	private int progress = 0;// 当前进度
	
	/**
	 * Null until set or first read; getFillColor then stores rgb(87, 135, 182).
	 */
	private Integer fillColor;

	/**
	 * Cached once derived, so a later setFillColor leaves the shade unchanged unless
	 * setFillShadeColor is also called.
	 */
	private Integer fillShadeColor;

	private Integer barBgColor;

	private Integer barBgBorderColor;

	private Integer labelColor;

	/**
	 * Read from resources when the view is built; the background ring is drawn within this
	 * thickness.
	 */
	private float progressStrokeWidth = getResources().getDimension(R.dimen.record_d_16);// 进度圈的线宽

	private String label;

	private int mWidth;// 控件宽
	
	private int mHeight;//控件高

	private boolean isShowLabel = false;// 是否显示进度 51%

	/**
	 * Serves as the count of 1-pixel shadow steps in drawFill and as the pixels trimmed from width
	 * and height in onDraw, so the shifted shadow still fits.
	 */
	float wedgeOffset = DensityUtil.dip2px(getContext(), 1);// 底层阴影的宽度
	
	float bgSizeOffset = DensityUtil.dip2px(getContext(), 4);// 背景阴影的宽度

	public DoughnutProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Example: a 201 x 151 view with wedgeOffset 2 gives 198 x 148, squared to 148. The square
		// stays anchored at the top-left, so in a wide view the ring sits on the left.
		mWidth = getWidth() - 1 - (int) wedgeOffset;
		mHeight = getHeight() - 1 - (int) wedgeOffset;
		
		if (mWidth != mHeight) {
			mWidth = mHeight = Math.min(mWidth, mHeight);
		}
		
		// 3. 画背景圈
		drawBarBg(canvas, mWidth, mHeight);
		
		// 2. 画前进色
		drawFill(canvas, mWidth, mHeight);
		
		// 1. 画label
		drawLabel(canvas, mWidth, mHeight, getLabel());
	}

	/**
	 * 画背景 通过一个实底圈和两个白色暗一点的圈模拟
	 * 
	 * @param canvas
	 * @param viewWidth
	 * @param viewHeight
	 */
	private void drawBarBg(Canvas canvas, int viewWidth, int viewHeight) {
		RectF oval = new RectF();

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);// 空心圆圈

		// Example with a 16 px stroke and bgSizeOffset 4: offset is 2 and barBgWidth 12, so the
		// solid ring spans 2 to 14 px from each edge.
		float offset = bgSizeOffset / 2;
		float barBgWidth = progressStrokeWidth - bgSizeOffset;
		// 实底圈
		paint.setStrokeWidth(barBgWidth);
		oval.left = offset + barBgWidth / 2;
		oval.top = offset + barBgWidth / 2;
		oval.right = viewWidth - oval.left;
		oval.bottom = viewHeight - oval.top;
		paint.setColor(getBarBgColor());
		canvas.drawArc(oval, -90, 360, false, paint);

		// 上白圈
		paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
		paint.setColor(getBarBgBorderColor());
		oval.left = offset;
		oval.top = offset;
		oval.right = viewWidth - offset;
		oval.bottom = viewHeight - offset;
		canvas.drawArc(oval, -90, 360, false, paint);

		// 下白圈
		oval.left = offset * 1.5f + barBgWidth;
		oval.top = offset * 1.5f + barBgWidth;
		oval.right = viewWidth - oval.left;
		oval.bottom = viewHeight - oval.top;
		canvas.drawArc(oval, -90, 360, false, paint);

	}
	
	private void drawFill(Canvas canvas, int viewWidth, int viewHeight) {
		RectF oval = new RectF();

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(progressStrokeWidth);

		// Inset by half the stroke so the whole stroke width stays inside the square.
		oval.left = progressStrokeWidth / 2;
		oval.top = progressStrokeWidth / 2;
		oval.right = viewWidth - oval.left;
		oval.bottom = viewHeight - oval.top;

		// 1.
		// 整体往右下偏移画颜色稍暗的圆圈作为阴影
		for (int i = 0; i < wedgeOffset; i++) {
			oval.top += 1;
			oval.bottom += 1;
			oval.left += 1;
			oval.right += 1;
			paint.setColor(getFillShadeColor());
			canvas.drawArc(oval, -90, 360 * ((float) progress / maxProgress), false, paint);// 空心圆圈
		}

		// 2.渐变色填充圆圈
		oval.top -= wedgeOffset;
		oval.bottom -= wedgeOffset;
		oval.left -= wedgeOffset;
		oval.right -= wedgeOffset;

		int startColor = getFillColor();
		int endColor = getFillColor2();

		// Vertical gradient from the fill color at y 0 to the derived color at mHeight; MIRROR
		// only matters outside that span.
		LinearGradient lg = new LinearGradient(0, 0, 0, mHeight, startColor,
				endColor, Shader.TileMode.MIRROR);
		paint.setShader(lg);

		canvas.drawArc(oval, -90, 360 * ((float) progress / maxProgress), false, paint);// 空心圆圈
	}

	/**
	 * 画标签
	 * 
	 * @param canvas
	 * @param viewWidth
	 * @param viewHeight
	 * @param label
	 */
	private void drawLabel(Canvas canvas, int viewWidth, int viewHeight,
			String label) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);

		if (label != null) {
			// Text size is a quarter of the square side, e.g. 37 px for 148. x centres the
			// measured width; y puts the baseline half a text height below the centre.
			int textHeight = viewHeight / 4;// 字体大小

			paint.setStrokeWidth(1);
			paint.setColor(getLabelColor());
			paint.setTextSize(textHeight);
			paint.setStyle(Paint.Style.FILL);

			int textWidth = (int) paint.measureText(label, 0, label.length());

			canvas.drawText(label, viewWidth / 2 - textWidth / 2, viewHeight / 2 + textHeight / 2, paint);
		}
	}

	/**
	 * get max progress
	 * 
	 * @return
	 */
	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * set max progress
	 * 
	 * @param maxProgress
	 */
	public void setMaxProgress(int maxProgress) {
		// Does not invalidate; the new scale shows at the next draw.
		this.maxProgress = maxProgress;
	}

	/**
	 * set progress，update ui immediately
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Must run on the UI thread because invalidate is used; it shares its lock with onDraw.
		this.progress = progress;
		invalidate();
	}

	/**
	 * set progress from a non-ui thread, update ui later
	 * 
	 * @param progress
	 */
	public synchronized void setProgressOutOfUiThread(int progress) {
		this.progress = progress;
		// postInvalidate lets this be called from any thread; the redraw happens later on the UI
		// thread.
		postInvalidate();
	}

	/**
	 * 得到标签字符串(显示信息)
	 * 
	 * @return
	 */
	public String getLabel() {
		// While isShowLabel is true, the label is rebuilt on every read, e.g. progress 51 gives
		// "51%", replacing any text from setLabel.
		if (isShowLabel) {
			label = progress + "%";
		}

		return label;
	}

	/**
	 * 设置进度标签
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 设置前进式填充颜色
	 * 
	 * @param color
	 */
	public void setFillColor(int color) {
		this.fillColor = color;
	}

	/**
	 * 取得前进式填充颜色
	 * 
	 * @return
	 */
	public int getFillColor() {
		if (fillColor == null) {
			fillColor = Color.rgb(87, 135, 182);
		}
		return fillColor;
	}
	
	public int getFillColor2() {
		int color2 = ColorUtil.offset(getFillColor(), -50);
		return color2;
	}

	public Integer getFillShadeColor() {
		if (fillShadeColor == null) {
			fillShadeColor = ColorUtil.offset(getFillColor2(), -50);
		}
		return fillShadeColor;
	}

	public void setFillShadeColor(int fillShadeColor) {
		this.fillShadeColor = fillShadeColor;
	}

	/**
	 * get bar bg color
	 * 
	 * @return
	 */
	public Integer getBarBgColor() {
		if (barBgColor == null) {
			// Default is white at alpha 55 of 255, a faint translucent ring.
			barBgColor = Color.argb(55, 255, 255, 255);
		}
		return barBgColor;
	}

	/**
	 * set bar bg color,input argb 0-255
	 * 
	 * @param barBgColor
	 */
	public void setBarBgColor(Integer barBgColor) {
		this.barBgColor = barBgColor;
	}

	public Integer getBarBgBorderColor() {
		if (barBgBorderColor == null) {
			barBgBorderColor = Color.argb(180, 255, 255, 255);
		}
		return barBgBorderColor;
	}
 
	public void setBarBgBorderColor(Integer barBgBorderColor) {
		this.barBgBorderColor = barBgBorderColor;
	}

	public Integer getLabelColor() {
		if (labelColor == null) {
			labelColor = Color.WHITE;
		}
		return labelColor;
	}

	public void setLabelColor(Integer labelColor) {
		this.labelColor = labelColor;
	}

}
