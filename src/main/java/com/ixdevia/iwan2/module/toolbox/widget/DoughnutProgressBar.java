/*
 * Draws a square ring progress view: a background band with outer and inner border circles, then a
 * gradient arc proportional to progress over maxProgress, then a centred label. onDraw squares the
 * drawing area to the smaller of width and height, anchored top-left, and passes that size to the
 * three draw steps in that order, so the fill covers the band and the text lies on top. Colour
 * getters fill in defaults on first use and store them. Progress setters redraw from the UI thread
 * or from any thread.
 */
package com.ixdevia.iwan2.module.toolbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixdevia.iwan2.util.ColorUtil;
import com.ixdevia.iwan2.util.DensityUtil;

public class DoughnutProgressBar extends View{
	private int maxProgress = 100;
	private int progress = 0;
	/**
	 * Field initializers run after the super constructor, so getContext() is already set here.
	 */
	private float progressStrokeWidth = DensityUtil.dip2px(getContext(), 9f);
	private Integer fillColor;
	private Integer fillShadeColor;
	private Integer barBgColor;
	private Integer barBgBorderColor;
	private String label;
	private Integer labelColor;
	/**
	 * Stays false in this class, so getLabel returns whatever setLabel stored.
	 */
	private boolean isShowLabel = false;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Subtracted from the drawing size and shifted off the fill oval; at 0 neither has an effect.
	 */
	float wedgeOffset = DensityUtil.dip2px(getContext(), 0f);
	/**
	 * Narrows the background band relative to the fill stroke.
	 */
	float bgSizeOffset = DensityUtil.dip2px(getContext(), 2f);  //bg size offset (relative to wedge)

	public DoughnutProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// Example: a 200 x 150 view gives 199 x 149, squared to 149 x 149.
    	mWidth = getWidth() - 1 - (int) wedgeOffset;
    	mHeight = getHeight() - 1 - (int) wedgeOffset;
    	if( mWidth != mHeight){
    		int min = Math.min(mWidth, mHeight);
    		mHeight = min;
    		mWidth = min;
    	}
        drawBarBg(canvas, mWidth, mHeight);
        drawFill(canvas, mWidth, mHeight);
        drawLabel (canvas, mWidth, mHeight, getLabel());
    }

    private void drawBarBg(Canvas canvas, int mWidth, int mHeight) {
    	//draw outer donut background
    	RectF oval= new RectF();
        Paint fillColorPaint = new Paint();
        fillColorPaint.setAntiAlias(true);
        fillColorPaint.setStyle(Paint.Style.STROKE);
        // Example: a 27 px stroke and a 6 px offset give sizeOffset 3 and bgSize 21. The band's
        // centre line sits at 3 + 10.5 = 13.5 px, so the band spans 3 to 24 px from the edge.
        float sizeOffset = bgSizeOffset / 2; // 画笔是以中心位置向两边画的,边框将线宽度平分,所以让bg向内缩小英寸/2的大小,不然会盖住小环
        //backgroud size = progressbar stroke - offset
        float bgSize = progressStrokeWidth - bgSizeOffset;
        fillColorPaint.setStrokeWidth(bgSize);
        //bg start position = offset + bgsize/2
        oval.left = sizeOffset + (bgSize/2.0f);
        oval.top = sizeOffset + (bgSize/2.0f);
        oval.right = mWidth - oval.left;
        oval.bottom = mHeight - oval.top;
        fillColorPaint.setColor(getBarBgColor());
        canvas.drawArc (oval, -90, 360, false, fillColorPaint);
        
        //draw donut bg border
        float value = DensityUtil.dip2px(getContext(), 1f);
        fillColorPaint.setStrokeWidth(value);
        fillColorPaint.setColor(getBarBgBorderColor());
        // Outer border at the band's outer edge (3 px in the example).
        oval.left = sizeOffset ;
        oval.top = sizeOffset ;
        oval.right = mWidth - sizeOffset;
        oval.bottom = mHeight - sizeOffset;
        canvas.drawArc (oval, -90, 360, false, fillColorPaint);
        
        //draw the inner donut border
        oval.left = sizeOffset * 1.5f + bgSize;
        oval.top = sizeOffset * 1.5f + bgSize ;
        oval.right = mWidth - oval.left;
        oval.bottom = mHeight - oval.top;
        canvas.drawArc (oval, -90, 360, false, fillColorPaint);
	}

	private void drawFill(Canvas canvas, int mWidth, int mHeight) {
		//draw donut fill width
        RectF oval= new RectF();
        Paint fillColorPaint = new Paint();
        fillColorPaint.setAntiAlias(true);
        fillColorPaint.setStyle(Paint.Style.STROKE);
        fillColorPaint.setStrokeWidth(progressStrokeWidth);
        //index taking into account the stroke width
        oval.left = progressStrokeWidth/2.0f;
        oval.top = progressStrokeWidth/2.0f;
        oval.right = mWidth - oval.left;
        oval.bottom = mHeight - oval.top;
        //offset the wedge
        oval.top -= wedgeOffset;
        oval.bottom -= wedgeOffset;
        oval.left -= wedgeOffset;
        oval.right -= wedgeOffset;
        
        int shaderColor = getFillColor();
        int middleColor = getFillColor2();
        // Vertical gradient from the fill colour at the top to the derived colour at mHeight,
        // mirrored beyond that.
        Shader lg = new LinearGradient(0, 0, 0, mHeight, shaderColor, middleColor, Shader.TileMode.MIRROR);
        fillColorPaint.setShader(lg);
        // Starts at 12 o'clock and sweeps clockwise; progress 30 of 100 gives 108 degrees.
        canvas.drawArc (oval, -90, 360f * progress / maxProgress, false, fillColorPaint);
	}
	
	private void drawLabel(Canvas canvas, int mWidth, int mHeight, String label) {
	    Paint fillColorPaint = new Paint();
	    fillColorPaint.setAntiAlias(true);
	    fillColorPaint.setStyle(Paint.Style.STROKE);
	    if( label != null ){
	        // Integer maths: the text is a quarter of the height, and the baseline drops half the
	        // text size below centre to centre it roughly.
	        int textSize = mHeight/4;
	        fillColorPaint.setStrokeWidth(1);
	        fillColorPaint.setColor(getLabelColor());
	        fillColorPaint.setTextSize(textSize);
	        fillColorPaint.setStyle(Paint.Style.FILL);
	        int middle = (int) fillColorPaint.measureText(label, 0, label.length());
	        canvas.drawText(label, mWidth/2 - middle/2, mHeight/2 + textSize/2, fillColorPaint);
	    }
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * Synchronized with onDraw; invalidate must run on the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	/**
	 * postInvalidate queues the redraw, so any thread may call this.
	 */
	public synchronized void setProgressOutOfUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

    public String getLabel() {
        if( isShowLabel ){
            // Overwrites the stored label with the percent text, e.g. "42%".
            label = "" + progress+"%";
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setFillColor(int color) {
        fillColor = color;
    }
    
    public int getFillColor() {
    	if( fillColor == null )
    		fillColor = Color.rgb(252, 42, 151);
        return fillColor;
    }
    
    public int getFillColor2() {
    	fillColor = getFillColor();
    	// Computed on every call, never cached.
    	int middleColor = ColorUtil.offset(fillColor, -50);
		return middleColor;
	}

    public Integer getFillShadeColor() {
    	if( fillShadeColor == null )
    		fillShadeColor = ColorUtil.offset(getFillColor2(), -50);
        return fillShadeColor;
    }
    
    public void setFillShadeColor(int fillShadeColor) {
        this.fillShadeColor = fillShadeColor;
    }

	public Integer getBarBgColor() {
		if(barBgColor == null)
			barBgColor = Color.rgb(49, 49, 49);
		return barBgColor;
	}

	public void setBarBgColor(Integer barBgColor) {
		this.barBgColor = barBgColor;
	}

	public Integer getBarBgBorderColor() {
		if(barBgBorderColor == null)
			barBgBorderColor = Color.argb(180, 255, 255, 255);
		return barBgBorderColor;
	}

	public void setBarBgBorderColor(Integer barBgBorderColor) {
		this.barBgBorderColor = barBgBorderColor;
	}

	public Integer getLabelColor() {
		if(labelColor == null)
			labelColor = Color.WHITE;
		return labelColor;
	}

	public void setLabelColor(Integer labelColor) {
		this.labelColor = labelColor;
	}
}
