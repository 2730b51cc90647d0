package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served by any registry): the X axis and
 * one Y axis per scale. An axis bound left unset (NaN) is taken from the data.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	/**
	 * Unset bounds are NaN in this stub; AChartEngine marks them with MathHelper.NULL_VALUE, which
	 * is Double.MAX_VALUE, so a check for NaN gives other results there.
	 */
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private final double[] yMin;
	private final double[] yMax;
	private final Paint.Align[] yAxisAlign;
	private final Paint.Align[] yLabelsAlign;
	private final int[] yLabelsColor;
	private final Map<Integer, TreeMap<Double, String>> yTextLabels = new TreeMap<Integer, TreeMap<Double, String>>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private int xLabels = 5;
	private int yLabels = 5;
	private int xLabelsColor = Color.LTGRAY;
	private int marginsColor = Color.TRANSPARENT;
	private boolean showGridX;
	private boolean showGridY;
	private boolean xRoundedLabels;
	private String xTitle = "";
	private double[] panLimits;
	private boolean[] panEnabled = { true, true };
	private boolean[] zoomEnabled = { true, true };
	private double barSpacing;
	private float barWidth = -1;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		yMin = new double[scaleNumber];
		yMax = new double[scaleNumber];
		yAxisAlign = new Paint.Align[scaleNumber];
		yLabelsAlign = new Paint.Align[scaleNumber];
		yLabelsColor = new int[scaleNumber];
		for (int i = 0; i < scaleNumber; i++) {
			yMin[i] = Double.NaN;
			yMax[i] = Double.NaN;
			yAxisAlign[i] = Paint.Align.LEFT;
			yLabelsAlign[i] = Paint.Align.CENTER;
			yLabelsColor[i] = Color.LTGRAY;
			yTextLabels.put(i, new TreeMap<Double, String>());
		}
	}

	public int getScaleNumber() {
		return yMin.length;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	public void setYAxisMin(double min, int scale) {
		yMin[scale] = min;
	}

	public double getYAxisMin(int scale) {
		return yMin[scale];
	}

	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	public void setYAxisMax(double max, int scale) {
		yMax[scale] = max;
	}

	public double getYAxisMax(int scale) {
		return yMax[scale];
	}

	public void addYTextLabel(double y, String text) {
		addYTextLabel(y, text, 0);
	}

	public synchronized void addYTextLabel(double y, String text, int scale) {
		yTextLabels.get(scale).put(y, text);
	}

	public synchronized void clearYTextLabels(int scale) {
		yTextLabels.get(scale).clear();
	}

	public synchronized TreeMap<Double, String> getYTextLabels(int scale) {
		return new TreeMap<Double, String>(yTextLabels.get(scale));
	}

	public synchronized void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public synchronized void clearXTextLabels() {
		xTextLabels.clear();
	}

	/**
	 * Returns a sorted copy here; AChartEngine gives the label positions through
	 * getXTextLabelLocations and each text through getXTextLabel.
	 */
	public synchronized TreeMap<Double, String> getXTextLabels() {
		return new TreeMap<Double, String>(xTextLabels);
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public Paint.Align getYAxisAlign(int scale) {
		return yAxisAlign[scale];
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	public Paint.Align getYLabelsAlign(int scale) {
		return yLabelsAlign[scale];
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean showGridX) {
		this.showGridX = showGridX;
	}

	public void setShowGridY(boolean showGridY) {
		this.showGridY = showGridY;
	}

	public boolean isXRoundedLabels() {
		return xRoundedLabels;
	}

	public void setXRoundedLabels(boolean xRoundedLabels) {
		this.xRoundedLabels = xRoundedLabels;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	/**
	 * min X, max X, min Y, max Y; null leaves panning unbounded
	 */
	public double[] getPanLimits() {
		return panLimits;
	}

	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public boolean isPanXEnabled() {
		return panEnabled[0];
	}

	/**
	 * Along both axes.
	 */
	public void setPanEnabled(boolean enabled) {
		setPanEnabled(enabled, enabled);
	}

	public void setPanEnabled(boolean x, boolean y) {
		panEnabled = new boolean[] { x, y };
	}

	/**
	 * Only stored in this stub, whose view never zooms; AChartEngine's GraphicalView zooms by
	 * pinch along the enabled axes.
	 */
	public void setZoomEnabled(boolean x, boolean y) {
		zoomEnabled = new boolean[] { x, y };
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}
}
