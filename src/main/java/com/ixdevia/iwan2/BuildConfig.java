package com.ixdevia.iwan2;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
