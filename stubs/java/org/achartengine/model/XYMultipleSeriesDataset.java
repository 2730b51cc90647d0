package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's dataset (not served by any registry): the series of one chart, in
 * the order they are drawn.
 */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized void removeSeries(XYSeries s) {
		series.remove(s);
	}

	public synchronized void clear() {
		series.clear();
	}

	/**
	 * Returns a copied list here; AChartEngine returns an XYSeries array.
	 */
	public synchronized List<XYSeries> getSeries() {
		return new ArrayList<XYSeries>(series);
	}
}
