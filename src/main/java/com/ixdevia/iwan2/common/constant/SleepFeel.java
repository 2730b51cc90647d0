/*
 * Post-sleep feelings, each with a display name that getName returns.
 */
package com.ixdevia.iwan2.common.constant;

/**
 * 
 * @ClassName: SleepFeel 
 * @Description: 醒后感受
 *
 */
public enum SleepFeel {
	BIT_TIRE("有点累");
	private String name;
	SleepFeel(String name){
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
