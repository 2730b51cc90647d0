package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's ChartFactory (not served by any registry): the two chart views the
 * app asks for.
 */
public class ChartFactory {

	/**
	 * A time chart: every series is a line smoothed by smoothness (0..1), X labels are times in
	 * format.
	 */
	public static GraphicalView getSmoothnessTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format, float smoothness) {
		return new GraphicalView(context, dataset, renderer, null, format, smoothness);
	}

	/**
	 * An XY chart whose series i is drawn as types[i] (BarChart.TYPE or CubicLineChart.TYPE).
	 */
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types, null, 0.3f);
	}
}
