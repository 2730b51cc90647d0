package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's XY series renderer (not served by any registry): line width and the
 * fill below the line.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 1;
	private boolean fillBelowLine;
	private int fillBelowLineColor;

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setFillBelowLine(boolean fillBelowLine) {
		this.fillBelowLine = fillBelowLine;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLineColor(int fillBelowLineColor) {
		this.fillBelowLineColor = fillBelowLineColor;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}
}
