package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AChartEngine's chart view (not served by any registry): a plain renderer that draws
 * the dataset with the renderer's settings each time it is drawn. Series i is drawn with renderer i
 * against the Y scale of the series: bars, or lines (smoothed, optionally filled below). Y labels
 * are the scale's text labels, else evenly spaced numbers; scales aligned right have their labels
 * on the right. X labels are the text labels, else evenly spaced numbers or times. When panning
 * along X is enabled, a horizontal drag moves the visible X range by the dragged distance, kept
 * within the pan limits. Zoom is not offered.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final SimpleDateFormat dateFormat;
	private final float smoothness;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types,
			String dateFormat, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
		this.dateFormat = dateFormat == null ? null : new SimpleDateFormat(dateFormat);
		this.smoothness = smoothness;
	}

	/**
	 * Draws again with the current dataset and renderer.
	 */
	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!renderer.isPanXEnabled()) {
			return super.onTouchEvent(event);
		}
		// Only X is panned in this stub; AChartEngine also pans along Y when panning along Y is
		// enabled.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int[] m = renderer.getMargins();
			double[] x = range(dataset.getSeries(), -1, renderer.getXAxisMin(), renderer.getXAxisMax());
			double d = (lastX - event.getX()) * (x[1] - x[0]) / (getWidth() - m[1] - m[3]);
			double[] limits = renderer.getPanLimits();
			if (limits != null) {
				double lo = limits[0] - x[0];
				double hi = limits[1] - x[1];
				d = lo > hi ? 0 : Math.max(lo, Math.min(hi, d));
			}
			if (d != 0) {
				renderer.setXAxisMin(x[0] + d);
				renderer.setXAxisMax(x[1] + d);
				invalidate();
			}
		}
		lastX = event.getX();
		return true;
	}

	/**
	 * No legend, axis titles or point markers are drawn here, though showLegend defaults to true;
	 * AChartEngine draws the legend and the axis titles when they are set.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<XYSeries> series = dataset.getSeries();
		List<SimpleSeriesRenderer> renderers = renderer.getSeriesRenderers();
		int[] m = renderer.getMargins();
		float text = renderer.getLabelsTextSize();
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
		}
		RectF plot = new RectF(m[1], m[0] + text, getWidth() - m[3], getHeight() - m[2] - text * 1.6f);
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}

		double[] x = range(series, -1, renderer.getXAxisMin(), renderer.getXAxisMax());
		int scales = renderer.getScaleNumber();
		double[][] y = new double[scales][];
		for (int s = 0; s < scales; s++) {
			y[s] = range(series, s, renderer.getYAxisMin(s), renderer.getYAxisMax(s));
		}

		paint.setTextSize(text);
		paint.setStyle(Paint.Style.FILL);
		drawXLabels(canvas, plot, x);
		for (int s = 0; s < scales; s++) {
			drawYLabels(canvas, plot, s, y[s]);
		}
		if (renderer.isShowAxes()) {
			paint.setColor(renderer.getAxesColor());
			paint.setStrokeWidth(1);
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
			if (scales > 1) {
				canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
			}
		}

		canvas.save();
		canvas.clipRect(plot);
		for (int i = 0; i < series.size() && i < renderers.size(); i++) {
			XYSeries s = series.get(i);
			if (s.getItemCount() == 0) {
				continue;
			}
			float[][] points = new float[s.getItemCount()][];
			for (int k = 0; k < points.length; k++) {
				points[k] = new float[] { pos(s.getX(k), x, plot.left, plot.right),
						pos(s.getY(k), y[s.getScaleNumber()], plot.bottom, plot.top) };
			}
			float base = pos(Math.max(0, y[s.getScaleNumber()][0]), y[s.getScaleNumber()], plot.bottom, plot.top);
			if (types != null && BarChart.TYPE.equals(types[i])) {
				drawBars(canvas, points, base, renderers.get(i), plot.width() / Math.max(1, points.length));
			} else {
				drawLine(canvas, points, base, renderers.get(i));
			}
		}
		canvas.restore();
	}

	/**
	 * The set bounds, else the bounds of the data (of one scale, or of X for scale -1).
	 */
	private static double[] range(List<XYSeries> series, int scale, double min, double max) {
		double dataMin = Double.MAX_VALUE;
		double dataMax = -Double.MAX_VALUE;
		for (XYSeries s : series) {
			if (scale < 0 || s.getScaleNumber() == scale) {
				for (int k = 0; k < s.getItemCount(); k++) {
					double v = scale < 0 ? s.getX(k) : s.getY(k);
					dataMin = Math.min(dataMin, v);
					dataMax = Math.max(dataMax, v);
				}
			}
		}
		double lo = !Double.isNaN(min) ? min : dataMin == Double.MAX_VALUE ? 0 : dataMin;
		double hi = !Double.isNaN(max) ? max : dataMax == -Double.MAX_VALUE ? lo + 1 : dataMax;
		return new double[] { lo, hi > lo ? hi : lo + 1 };
	}

	private static float pos(double v, double[] range, float from, float to) {
		return (float) (from + (v - range[0]) / (range[1] - range[0]) * (to - from));
	}

	private void drawXLabels(Canvas canvas, RectF plot, double[] x) {
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		Map<Double, String> labels = renderer.getXTextLabels();
		int n = renderer.getXLabels();
		if (labels.isEmpty() && n > 0) {
			for (int i = 0; i < n; i++) {
				double v = x[0] + (x[1] - x[0]) * (n == 1 ? 0.5 : i / (double) (n - 1));
				if (renderer.isXRoundedLabels()) {
					v = Math.round(v);
				}
				labels.put(v, dateFormat != null ? dateFormat.format(new Date((long) v)) : number(v));
			}
		}
		for (Map.Entry<Double, String> label : labels.entrySet()) {
			if (label.getKey() >= x[0] && label.getKey() <= x[1]) {
				float px = pos(label.getKey(), x, plot.left, plot.right);
				canvas.drawText(label.getValue(), px, plot.bottom + paint.getTextSize() * 1.3f, paint);
				if (renderer.isShowGridX()) {
					canvas.drawLine(px, plot.top, px, plot.bottom, paint);
				}
			}
		}
	}

	private void drawYLabels(Canvas canvas, RectF plot, int scale, double[] y) {
		Map<Double, String> labels = renderer.getYTextLabels(scale);
		int n = renderer.getYLabels();
		if (labels.isEmpty() && n > 0) {
			for (int i = 0; i < n; i++) {
				double v = y[0] + (y[1] - y[0]) * i / Math.max(1, n - 1);
				labels.put(v, number(v));
			}
		}
		boolean right = renderer.getYAxisAlign(scale) == Paint.Align.RIGHT;
		paint.setColor(renderer.getYLabelsColor(scale));
		// The renderer's Y labels alignment is ignored here; AChartEngine aligns the Y label text
		// by getYLabelsAlign.
		paint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
		// No horizontal grid lines are drawn in this stub, unlike AChartEngine, which draws them
		// when showGridY is set.
		for (Map.Entry<Double, String> label : labels.entrySet()) {
			if (label.getKey() >= y[0] && label.getKey() <= y[1]) {
				float py = pos(label.getKey(), y, plot.bottom, plot.top) + paint.getTextSize() / 3;
				canvas.drawText(label.getValue(), right ? plot.right + 4 : plot.left - 4, py, paint);
			}
		}
	}

	private static String number(double v) {
		return new DecimalFormat("#.#").format(v);
	}

	private void drawBars(Canvas canvas, float[][] points, float base, SimpleSeriesRenderer r, float slot) {
		// Bar spacing is ignored in this stub, which takes half the slot when no bar width is set;
		// AChartEngine narrows the bars by barSpacing.
		float half = (renderer.getBarWidth() > 0 ? renderer.getBarWidth() : slot / 2) / 2;
		paint.setColor(r.getColor());
		paint.setStyle(Paint.Style.FILL);
		for (float[] p : points) {
			canvas.drawRect(p[0] - half, Math.min(p[1], base), p[0] + half, Math.max(p[1], base), paint);
		}
	}

	/**
	 * A line through the points, each segment bent towards its neighbours by the smoothness.
	 */
	private void drawLine(Canvas canvas, float[][] p, float base, SimpleSeriesRenderer r) {
		Path path = new Path();
		path.moveTo(p[0][0], p[0][1]);
		for (int i = 0; i + 1 < p.length; i++) {
			float[] prev = p[Math.max(0, i - 1)];
			float[] next = p[Math.min(p.length - 1, i + 2)];
			path.cubicTo(p[i][0] + (p[i + 1][0] - prev[0]) * smoothness, p[i][1] + (p[i + 1][1] - prev[1]) * smoothness,
					p[i + 1][0] - (next[0] - p[i][0]) * smoothness, p[i + 1][1] - (next[1] - p[i][1]) * smoothness,
					p[i + 1][0], p[i + 1][1]);
		}
		XYSeriesRenderer xy = r instanceof XYSeriesRenderer ? (XYSeriesRenderer) r : new XYSeriesRenderer();
		if (xy.isFillBelowLine()) {
			Path fill = new Path(path);
			fill.lineTo(p[p.length - 1][0], base);
			fill.lineTo(p[0][0], base);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(xy.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(xy.getLineWidth());
		paint.setColor(r.getColor());
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
