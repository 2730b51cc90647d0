package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's bar chart (not served by any registry): only its type name, which
 * ChartFactory.getCombinedXYChartView takes per series.
 */
public class BarChart {
	public static final String TYPE = "Bar";
}
