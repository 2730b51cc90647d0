/*
 * Builds and fills an AChartEngine combined chart with a bar series for sleep duration on Y scale
 * 0 and a line series for sleep quality or wakeup count on Y scale 1. buildRenderer makes the
 * two-scale renderer, setUnitX sets up the X axis for week, month or year, the setDataOf methods
 * append a series and its series renderer, and generateChartView creates the view. Chart types
 * pair with series by position, so sleep duration must be added first to be drawn as bars. Series
 * and series renderers are cached in fields and reused, and clean must run before refilling or the
 * same series are appended again.
 */
package com.ixdevia.iwan2.module.statistics.server;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.constant.DateRangeUnit;
import com.ixdevia.iwan2.common.constant.Week;
import com.ixdevia.iwan2.module.statistics.entity.SleepDurationEntity;
import com.ixdevia.iwan2.module.statistics.entity.SleepQualityEntity;
import com.ixdevia.iwan2.module.statistics.entity.WeakupCountEntity;
import com.ixdevia.iwan2.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.CubicLineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 统计图表数据服务, 分别传入三份数据, 生成多份曲线
 */
public class ChartServer {
	
	public static final String KEY_VALUES_X = "x";
	public static final String KEY_VALUES_Y = "y";
	
	/** 设置睡眠时长图形数据集 */
	private void setDatasetOfSleepDuration(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			List<SleepDurationEntity> list, DateRangeUnit unit, Date[] date) {
		// Created once and reused; scale 0 ties it to the first Y axis, whose range is set below
		// from the data.
		if (sleepDurationSeries == null) {
			sleepDurationSeries = new XYSeries("睡眠时长", 0);
		}
		// Clearing makes a repeat call replace the points rather than add to them.
		sleepDurationSeries.clear();
		
		int size = 0;
		// Year has 12 month slots; otherwise the slot count is the whole days from date[0] to
		// date[1] plus one, e.g. Sunday 00:00 to Saturday 00:00 is 6 days, giving 7 slots. date
		// needs two entries except for YEAR.
		switch (unit) {
		case YEAR:
			size = 12;
			break;
		default:
			size = (int) ((date[1].getTime() - date[0].getTime()) / 1000 / 60 / 60 / 24) + 1;
			break;
		}
		
		List<SleepDurationEntity> segments = new ArrayList<SleepDurationEntity>();
		for (int i=0; i < size; ++i) {
			SleepDurationEntity tmp = null;
			
			// Week data is matched on the 0-based slot index, month data on days 1..31 and year
			// data on months 1..12. The first entry with a matching time wins, and later
			// duplicates are ignored.
			for (SleepDurationEntity item : list) {
				int target = 0;
				if (!unit.equals(DateRangeUnit.WEEK)) {
					target = i + 1;
				} else {
					target = i;
				}
				
				if (target == item.getTime()) {
					tmp = item;
					break;
				}
			}
			
			// Missing slots become zero-value points, so a 30-day month with data only on day 5
			// yields 30 points, 29 of them zero.
			if (tmp == null) {
				tmp = new SleepDurationEntity();
				tmp.setTime(unit.equals(DateRangeUnit.WEEK) 
						? i : i + 1);
				tmp.setValue(0.0D);
			}
			
			segments.add(tmp);
		}
		
		double[] d = new double[segments.size()];
		for (int i=0; i < segments.size(); ++i) {
			sleepDurationSeries.add(segments.get(i).getTime(), segments.get(i).getValue());
			d[i] = segments.get(i).getValue();
		}

		// The sorted copy's last value is the maximum; the Y range becomes 0 to max + 0.5, e.g.
		// 8.2 gives 8.7. With no slots the previous Y range stays.
		if (d.length > 0) {
			Arrays.sort(d);
			renderer.setYAxisMin(0d, 0);
			renderer.setYAxisMax(d[d.length - 1] + 0.5d, 0);
		}
		
		// addSeries appends, so this series lands at whatever index the dataset has reached.
		dataset.addSeries(sleepDurationSeries);
	}
	
	private XYSeries sleepDurationSeries;
	private XYSeriesRenderer sleepDurationRenderer;

	/**
	 * Nulling the field makes the next setRendererOfSleepDuration create a fresh green renderer.
	 */
	public void removeSleepDurationRenderer(XYMultipleSeriesRenderer renderer) {
		renderer.removeSeriesRenderer(sleepDurationRenderer);
		sleepDurationRenderer = null;
	}
	
	/** 设置睡眠时长渲染器 */
	private void setRendererOfSleepDuration(XYMultipleSeriesRenderer renderer) {
		// The color is set only when the renderer is created.
		if (sleepDurationRenderer == null) {
			sleepDurationRenderer = new XYSeriesRenderer();
			sleepDurationRenderer.setColor(Color.GREEN);
		}
		
		renderer.addSeriesRenderer(sleepDurationRenderer);
	}
	
	/** 设置睡眠时长数据 */
	public void setDataOfSleepDuration(XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset,
			List<SleepDurationEntity> list, DateRangeUnit unit, Date[] date) {
		// Dataset and renderer are appended in the same call so the series index matches the
		// renderer index.
		setDatasetOfSleepDuration(dataset, renderer, list, unit, date);
		setRendererOfSleepDuration(renderer);
	}
	
	/** 设置睡眠质量数据 */
	public void setDataOfSleepQuality(Context mContext,
			XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset, List<SleepQualityEntity> list) {
		setDatasetOfSleepQuality(dataset, list);
		setRendererOfSleepQuality(mContext, renderer);
	}
	
	/** 设置睡眠质量图形数据集 */
	private void setDatasetOfSleepQuality(XYMultipleSeriesDataset dataset, List<SleepQualityEntity> list) {
		if (sleepQualitySeries == null) {
			// Scale 1 is the second Y axis, drawn on the right by buildRenderer.
			sleepQualitySeries = new XYSeries("睡眠质量", 1);
		}
		sleepQualitySeries.clear();
		
		// Points are taken as given, without the gap filling used for sleep duration.
		for (SleepQualityEntity item : list) {
			sleepQualitySeries.add(item.getTime(), item.getValue());
		}
		dataset.addSeries(sleepQualitySeries);
	}
	
	private XYSeries sleepQualitySeries;
	private XYSeriesRenderer sleepQualityRenderer;

	/** 设置睡眠质量渲染器 */
	private void setRendererOfSleepQuality(Context mContext, XYMultipleSeriesRenderer renderer) {
		if (sleepQualityRenderer == null) {
			sleepQualityRenderer = new XYSeriesRenderer();
			sleepQualityRenderer.setColor(Color.WHITE);
			sleepQualityRenderer.setLineWidth(DensityUtil.dip2px(mContext, 1));
		}
		
		// Fixed range for scale 1; the wakeup-count setup writes the same scale, so whichever runs
		// last decides its range.
		renderer.setYAxisMin(0d, 1);
		renderer.setYAxisMax(10.5d, 1);
		
		renderer.addSeriesRenderer(sleepQualityRenderer);
	}
	
	/** 设置睡眠醒来次数数据 */
	public void setDataOfWeakupCount(Context mContext, XYMultipleSeriesRenderer renderer,
			XYMultipleSeriesDataset dataset, List<WeakupCountEntity> list) {
		setDatasetOfWeakupCount(dataset, list);
		setRendererOfWeakupCount(mContext, renderer);
	}
	
	/** 设置睡眠醒来次数图形数据集 */
	private void setDatasetOfWeakupCount(XYMultipleSeriesDataset dataset, List<WeakupCountEntity> list) {
		if (weakupCountSeries == null) {
			weakupCountSeries = new XYSeries("睡醒次数", 1);
		}
		weakupCountSeries.clear();
		
		for (WeakupCountEntity item : list) {
			weakupCountSeries.add(item.getTime(), item.getValue());
		}
		dataset.addSeries(weakupCountSeries);
	}
	
	private XYSeries weakupCountSeries;
	private XYSeriesRenderer weakupCountRenderer;

	/** 设置睡醒次数渲染器 */
	private void setRendererOfWeakupCount(Context mContext, XYMultipleSeriesRenderer renderer) {
		if (weakupCountRenderer == null) {
			weakupCountRenderer = new XYSeriesRenderer();
			weakupCountRenderer.setColor(Color.WHITE);
			weakupCountRenderer.setLineWidth(DensityUtil.dip2px(mContext, 1));
		}
		
		renderer.setYAxisMin(0d, 1);
		// Scale 1 range for wakeup counts, replacing any range set for sleep quality.
		renderer.setYAxisMax(5.25d, 1);
		
		renderer.addSeriesRenderer(weakupCountRenderer);
	}
	
	/**
	 * 初始化渲染器
	 * @param context
	 * @return
	 */
	public XYMultipleSeriesRenderer buildRenderer(Context context) {
		// Two scales: 0 for sleep duration on the left, 1 for quality or wakeup count on the
		// right.
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
		
		int dimenY = (int) context.getResources().getDimension(R.dimen.statistics_d_1);
		int dimenLeft = (int) context.getResources().getDimension(R.dimen.statistics_d_2);
		int dimenTop = (int) context.getResources().getDimension(R.dimen.statistics_d_3);
		int dimenBottom = (int) context.getResources().getDimension(R.dimen.statistics_d_4);
		// AChartEngine reads margins as top, left, bottom, right, so statistics_d_1 sets the right
		// margin beside the scale 1 axis.
		mRenderer.setMargins(new int[] {
				dimenTop, dimenLeft, dimenBottom, dimenY });

		mRenderer.setAxesColor(Color.GRAY);
		mRenderer.setAxisTitleTextSize(context
				.getResources().getDimension(R.dimen.statistics_t_2));
		mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		
		// Starts on the week axis so a chart built before setUnitX already has weekday labels.
		setUnitXWeek(mRenderer);
		
		mRenderer.setLabelsColor(Color.WHITE);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setYLabelsColor(1, Color.WHITE);
		
		mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.statistics_t_1));
		// Scale 0 labels sit right-aligned beside the left axis and scale 1 labels left-aligned
		// beside the right axis.
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		mRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
		mRenderer.setYLabels(7);
		
		mRenderer.setShowLegend(false);
		
		mRenderer.setBarSpacing(0.5);
		
		mRenderer.setApplyBackgroundColor(true);
		// An alpha of 1 out of 255 leaves the margin area almost fully transparent.
		mRenderer.setMarginsColor(Color.argb(0x01, 0x01, 0x01, 0x01));
		return mRenderer;
	}
	
	/**
	 * 设置X轴单位
	 * @param mContext
	 * @param mRenderer
	 * @param statisticsUnit
	 */
	public void setUnitX(Context mContext, XYMultipleSeriesRenderer mRenderer, DateRangeUnit statisticsUnit) {
		// Clearing first keeps weekday text labels from staying on month or year axes.
		mRenderer.clearXTextLabels();
		switch (statisticsUnit) {
		case MONTH:
			mRenderer.clearXTextLabels();
			
			// The window shows days 1 to 15 centred on whole numbers; horizontal panning is
			// limited to 0.5–31.5 so days up to 31 can be reached.
			final double mMinX = 0.5;
			final double mMaxX = 15.5;
			mRenderer.setXAxisMin(mMinX);	// 轴最小值
			mRenderer.setXAxisMax(mMaxX);	// 轴最大值
			mRenderer.setXTitle("日");	// x轴标题
			mRenderer.setXLabels(10);		// x轴坐标个数
			
			mRenderer.setXRoundedLabels(true);	// 坐标刻度是否圆整
			mRenderer.setZoomEnabled(false, false);	// 是否支持放大缩小功能
			mRenderer.setPanEnabled(true, false);	// 是否支持平移
			mRenderer.setPanLimits(new double[] { 0.5, 31.5, 0, 0 });	// 设置平移范围
			
			mRenderer.setBarWidth(mContext.getResources().getDimension(R.dimen.statistics_d_6));
			break;
		case YEAR:
			// The window 0.5–12.5 shows all 12 months at once, so panning is off.
			final double mMinXw = 0.5;
			final double mMaxXw = 12.5;
			mRenderer.setXAxisMin(mMinXw);	// 轴最小值
			mRenderer.setXAxisMax(mMaxXw);	// 轴最大值
			mRenderer.setXTitle("月");	// x轴标题
			
			mRenderer.clearXTextLabels();
			mRenderer.setXLabels(12);		// x轴坐标个数
			
			mRenderer.setZoomEnabled(false, false);	// 是否支持放大缩小功能
			mRenderer.setPanEnabled(false, false);	// 是否支持平移
			
			mRenderer.setBarWidth(mContext.getResources().getDimension(R.dimen.statistics_d_7));
			
			break;
		
		default:
			// Week re-adds the weekday labels removed by the clear above.
			setUnitXWeek(mRenderer);
			mRenderer.setZoomEnabled(false, false);
			mRenderer.setPanEnabled(false);
			
			mRenderer.setBarWidth(mContext.getResources().getDimension(R.dimen.statistics_d_5));
			break;
		}
	}
	
	/** 设置X轴为周单位 */
	private void setUnitXWeek(XYMultipleSeriesRenderer mRenderer) {
		// The range -0.5 to 6.5 centres seven slots on 0 to 6, the 0-based week slots used by the
		// sleep-duration series.
		final double mMinX = -0.5;
		final double mMaxX = 6.5;
		mRenderer.setXAxisMin(mMinX);	// 轴最小值
		mRenderer.setXAxisMax(mMaxX);	// 轴最大值
		mRenderer.setXTitle("星期");
		mRenderer.addXTextLabel(Week.SUN.getValue(), Week.SUN.getShortName());
		mRenderer.addXTextLabel(Week.MON.getValue(), Week.MON.getShortName());
		mRenderer.addXTextLabel(Week.TUES.getValue(), Week.TUES.getShortName());
		mRenderer.addXTextLabel(Week.WED.getValue(), Week.WED.getShortName());
		mRenderer.addXTextLabel(Week.THURS.getValue(), Week.THURS.getShortName());
		mRenderer.addXTextLabel(Week.FRI.getValue(), Week.FRI.getShortName());
		mRenderer.addXTextLabel(Week.SAT.getValue(), Week.SAT.getShortName());
		// Zero numeric labels leaves only the weekday text labels on the X axis.
		mRenderer.setXLabels(0);
	}
	
	/**
	 * 生成图表视图
	 * @param context
	 * @param layout
	 * @param mDatasets
	 * @param mRenderer
	 * @return
	 */
	public GraphicalView generateChartView(Context context,
			ViewGroup layout, XYMultipleSeriesDataset mDatasets, XYMultipleSeriesRenderer mRenderer) {
		// Series 0 is drawn as bars and series 1 as a cubic line, in dataset order.
		String[] types = new String[] { BarChart.TYPE, CubicLineChart.TYPE };
		GraphicalView mChartView = ChartFactory.getCombinedXYChartView(
				context, mDatasets, mRenderer, types); 
		// Each call adds a new view to layout.
		layout.addView(mChartView);
		
		return mChartView;
	}
	
	/** 清空mRenderer和mDataset */
	public void clean(XYMultipleSeriesDataset mDatasets, XYMultipleSeriesRenderer mRenderer) {
		// Cached series and renderer fields are kept, so the next fill reuses them after this
		// clear.
		mRenderer.removeAllRenderers();
		mDatasets.clear();
	}
}
