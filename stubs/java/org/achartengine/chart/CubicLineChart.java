package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's cubic line chart (not served by any registry): only its type name,
 * which ChartFactory.getCombinedXYChartView takes per series.
 */
public class CubicLineChart {
	public static final String TYPE = "Cubic";
}
