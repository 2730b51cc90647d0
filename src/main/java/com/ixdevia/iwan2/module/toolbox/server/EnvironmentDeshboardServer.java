/*
 * Turns sound, light and temperature readings into animated gauges: a pointer rotated across a
 * dial for sound and light, and a thermometer fill stretched upward for temperature. Each reading
 * is clamped to its range, turned into a fraction of that range, then mapped to an angle or scale.
 * A pointer view stores its last target angle as a Float tag, so the next rotation starts from
 * where the previous one ended. The sound monitor exists only after initDeshboardSound, so
 * startSoundMonitor and stopSoundMonitor do nothing before it.
 */
package com.ixdevia.iwan2.module.toolbox.server;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.ixdevia.iwan2.util.LogUtil;

public class EnvironmentDeshboardServer {

	/**环境数据对应的度数*/
	private static final float DEGRESS_LIGHT = -130;
	/**
	 * Both dials start at -130 degrees and sweep symmetrically to +130, a span of 260 degrees.
	 */
	private static final float DEGRESS_SOUND = -130;
	
	/**音量默认最小、最大值*/
	private static final double MAX_SOUND = 90;
	private static final double MIN_SOUND = 0;
	/**温度默认最小、最大值*/
	private static final double MAX_THERMOMETER = 40;
	private static final double MIN_THERMOMETER = -20;
	/**光照默认最小、最大值*/
	private static final double MAX_LIGHT = 1000;
	private static final double MIN_LIGHT = 100;
	/**十分比*/
	private static final double MARK_COUNT = 10;
	
	/**
	 * Null until initDeshboardSound creates it; it reports readings through the handler given
	 * there.
	 */
	private SoundMonitor soundMonitor;
	
	
	public void startSoundMonitor(){
		if (soundMonitor != null) {
			soundMonitor.start();
		}
	}
	
	public void stopSoundMonitor(View pointer){
		if (soundMonitor != null) {
			soundMonitor.pause();
			// Resets the stored angle without animating, so the next setDeshboardSound rotates
			// from the rest position.
			pointer.setTag(DEGRESS_SOUND);
		}
	}
	
	//初始化噪音仪表盘，并进行监听
	public void initDeshboardSound(View pointer, Handler handler) {
		initPointerDegrees(pointer, DEGRESS_SOUND);
		soundMonitor = new SoundMonitor(handler);
	}
	
	//设置噪音仪表盘
	public void setDeshboardSound(View pointer, double value) {
		if (value > MAX_SOUND) {
			value = MAX_SOUND;
		}
		if (value < MIN_SOUND) {
			value = MIN_SOUND;
		}
		// Example: value 45 gives 45 / 90 = 0.5, so the target is 260 * 0.5 - 130 = 0 degrees,
		// reached in 800 * 0.5 = 400 ms.
		double percent = getPercent(MAX_SOUND - MIN_SOUND, value - MIN_SOUND);
		float des = 2 * Math.abs(DEGRESS_SOUND);
		des = transform2Degrees(des, (float) (percent));
		des += DEGRESS_SOUND;
		
		// The tag holds the previous target; with no tag yet, the rotation starts from the rest
		// angle.
		float pointerFromDes = pointer.getTag() == null ? DEGRESS_SOUND : ((Float) pointer.getTag()).floatValue();
		setPointerDegrees(pointer, pointerFromDes, des, percent);
		pointer.setTag(des);
	}


	//初始化光照仪表盘
	public void initDeshboardLight(View pointer) {
		initPointerDegrees(pointer, DEGRESS_LIGHT);
	}

	
	//设置光照仪表盘
	public void setDeshboardLight(View pointer, double value) {
		if (value > MAX_LIGHT) {
			value = MAX_LIGHT;
		}
		if (value < MIN_LIGHT) {
			value = MIN_LIGHT;
		}
		// Example: value 550 gives (550 - 100) / 900 = 0.5, which maps to 0 degrees. Values under
		// 100 are raised to 100 and pin the pointer at -130.
		double percent = getPercent(MAX_LIGHT - MIN_LIGHT, value - MIN_LIGHT);
		float des = 2 * Math.abs(DEGRESS_LIGHT);
		des = transform2Degrees(des, (float) (percent));
		des = DEGRESS_LIGHT + des;
		
		float pointerFromDes = pointer.getTag() == null ? DEGRESS_LIGHT : ((Float) pointer.getTag()).floatValue();
		setPointerDegrees(pointer, pointerFromDes, des, percent);
		pointer.setTag(des);
	}

	//初始化温度仪到默认值
	public void resetThermometer(View fill) {
		setFill(fill, MIN_THERMOMETER, true);
	}
	
	//设置温度仪进度
	public void setFill(View fill, double value, boolean resetDuration) {
		if (value > MAX_THERMOMETER) {
			value = MAX_THERMOMETER;
		}
		if (value < MIN_THERMOMETER) {
			value = MIN_THERMOMETER;
		}
		double percent = getPercent(MAX_THERMOMETER - MIN_THERMOMETER, value - MIN_THERMOMETER);
		LogUtil.i("per=" + percent);
		// Example: value 10 gives (10 + 20) / 60 = 0.5, so the Y scale is 6. The minimum value gives
		// a scale of 1, the unscaled fill. The pivot is the bottom edge, so the fill grows upward.
		float thermometer = (float) (MARK_COUNT * percent);
		thermometer += 1;
		LogUtil.i("inc=" + thermometer);
		// Each call starts from Y scale 1, not from the previous fill level.
		Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, thermometer, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		// A reset shows the result at once. Otherwise the time scales with the fraction: a
		// full-scale value takes 2000 ms and the minimum takes 0.
		long duration = resetDuration ? 0 : 2000;
		animation.setDuration((long) (duration * percent));
		animation.setFillAfter(true);
		fill.startAnimation(animation);
	}
	
	/**初始化指针的角度*/
	public static void initPointerDegrees(View pointer, float toDegrees) {
		// With a fraction of 0 the duration is 0, so the pointer jumps from 0 to the rest angle,
		// and fill-after keeps it there.
		setPointerDegrees(pointer, 0, toDegrees, 0);
	}
	
	/**
	 * 设置指针指向的度数
	 * @param pointer 需要设置的指针
	 * @param fromDegrees 指针的初始角度
	 * @param toDegrees 指针将要指向的角度
	 */
	public static void setPointerDegrees(View pointer, float fromDegrees, float toDegrees, double percent) {
		// Rotates about the view's centre. The duration depends on the target fraction, not on the
		// distance moved.
		Animation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		long duration = 800;
		animation.setDuration((long) (duration * Math.abs(percent)));
		animation.setFillAfter(true);
		pointer.startAnimation(animation);
	}
	
	/**
	 * 计算百分比
	 * @param totalValue  计算百分比的总值
	 * @param partialValue 计算百分比的一部分
	 */
	public static double getPercent(double totalValue, double partialValue) {
		return partialValue / totalValue;
	}
	
	/**
	 * 通过百分比转换为角度
	 * @param degrees 总角度值
	 * @param percent 百分比
	 */
	public static float transform2Degrees(float degrees, float percent) {
		return degrees * percent;
	}
}
