/*
 * Sleep quality levels, each with a display name, an upper score bound and an icon resource;
 * convert turns a score into a level.
 */
package com.ixdevia.iwan2.common.constant;

import com.ixdevia.iwan2.R;

public enum SleepQuality {
	
	WELL("好",      10.0f, R.drawable.ic_quality_state_well),
	SOSO("一般",    7.5f,  R.drawable.ic_quality_state_soso),
	BAD("较差",     5.0f,  R.drawable.ic_quality_state_bad),
	VERYBAD("差",   2.5f,  R.drawable.ic_quality_state_verybad);
	
	private String  name;
	
	private float   score;
	
	private int     icon;

	SleepQuality(String name, float score, int icon) {
		this.name  = name;
		this.score = score;
		this.icon  = icon;
	}
	
	public String getName() {
		return name;
	}

	public float getScore() {
		return score;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * Tests the bounds lowest first, so the first level whose bound is not exceeded wins: 6.0
	 * gives SOSO, 7.5 gives SOSO and 8.0 gives WELL.
	 */
	public static SleepQuality convert(double i) {
		return i<=VERYBAD.getScore() ? VERYBAD : 
			i<=BAD.getScore() ? BAD : 
			i<=SOSO.getScore() ? SOSO : WELL;
	}
	
}
