package org.achartengine.model;

import java.util.Date;

/**
 * Stand-in for AChartEngine's TimeSeries (not served by any registry): an XYSeries whose X values
 * are times in milliseconds.
 */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		this(title, 0);
	}

	public TimeSeries(String title, int scaleNumber) {
		super(title, scaleNumber);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
