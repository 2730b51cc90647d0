/*
 * Lists the sleep stages, each with a numeric value, a string code as stored in record data, a
 * display name and a color. convert maps a stored code back to its stage.
 */
package com.ixdevia.iwan2.module.record.constant;

import android.graphics.Color;

public enum SleepState{
	DEEP				(1,"3","深",Color.rgb(0x06,0xE3,0x00)),
	SHALLOW				(2,"2","浅",Color.rgb(0xE9,0xD1,0x09)),
	DREAM				(3,"1","梦",Color.rgb(0x00,0xCC,0xFF)),
	WAKE				(4,"0","醒",Color.rgb(0xE0,0x29,0x66)),
	INSLEEP				(5,"4","入睡",Color.rgb(0xE0,0x29,0x66));
 
	/**
	 * stateValue is a float, although every constant passes a whole number from 1 to 5.
	 */
	private SleepState(float stateValue,String code, String name, int color) {
		this.stateValue = stateValue;
		this.code = code;
		this.name = name;
		this.color = color;
	}

	private float stateValue;
	
	private String code;

	private String name;

	private int color;

	public float getStateValue() {
		return stateValue;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Checks the codes of DEEP, WAKE, DREAM and SHALLOW. Any other code, INSLEEP's "4" included,
	 * yields WAKE. A null code throws NullPointerException.
	 */
	public static SleepState convert(String code) {
		SleepState state ;
		if (code.equals(DEEP.getCode())) {
			state = DEEP;
		} else if (code.equals(WAKE.getCode())) {
			state = WAKE;
		} else if (code.equals(DREAM.getCode())) {
			state = DREAM;
		} else if (code.equals(SHALLOW.getCode())) {
			state = SHALLOW;
		} else {
			state = WAKE;
		}
		
		return state;
	}
	
}
