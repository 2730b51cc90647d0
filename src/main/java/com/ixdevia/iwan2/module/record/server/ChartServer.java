/*
 * Builds and updates an achartengine time chart with two y scales: sleep-state bands on scale 0,
 * and temperature and heart-rate lines on scale 1. buildRenderer creates the renderer and labels
 * scale 0 with the sleep-state names. Each setDataOf method appends series to the dataset and then
 * matching renderers to the renderer, in the same order, because each series is drawn with the
 * renderer at its index. generateChartView puts the finished chart into a container. The series
 * and renderers are kept in fields so the remove methods can take them out again, and clean
 * empties both the dataset and the renderer.
 */
package com.ixdevia.iwan2.module.record.server;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.record.constant.SleepState;
import com.ixdevia.iwan2.module.record.entity.DayHeartRateEntity;
import com.ixdevia.iwan2.module.record.entity.DaySleepStateEntity;
import com.ixdevia.iwan2.module.record.entity.DayTemperatureEntity;
import com.ixdevia.iwan2.util.ColorUtil;
import com.ixdevia.iwan2.util.DensityUtil;
import com.ixdevia.iwan2.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartServer {
	/**
	 * Map keys used by transformDataOfSleepState for the list of Date pairs and the list of value
	 * pairs.
	 */
	public static final String KEY_VALUES_X = "x";
	public static final String KEY_VALUES_Y = "y";
	
	private TimeSeries temperatureSeries;
	private XYSeriesRenderer temperatureRenderer;
	
	private TimeSeries heartRateSeries;
	private XYSeriesRenderer heartRateRenderer;

	private ArrayList<XYSeries> sleepStateSeries;
	private ArrayList<XYSeriesRenderer> sleepStateRenderers;

	public void removeTemperatureDataset(XYMultipleSeriesDataset mDataset){
		mDataset.removeSeries(temperatureSeries);
		// Nulling the field makes the next setDataOfTemperature build a new series.
		temperatureSeries=null;
	}
	private void setDatasetOfTemperature(XYMultipleSeriesDataset mDataset,XYMultipleSeriesRenderer mRenderer,
			List<DayTemperatureEntity> list) {
		// A kept series is cleared and refilled, so a repeated call replaces its points. The 1
		// matches the scale index that setYAxisText labels.
		if(temperatureSeries==null){
			temperatureSeries = new TimeSeries("温度",1);
		}
		temperatureSeries.clear();
		
		// The readings are copied out and sorted to find the lowest and the highest, and the
		// lowest minus 1 is passed on. An empty list leaves the axis as it was.
		double[] arr = new double[list.size()];
		for(int index=0;index<list.size();index++){
			DayTemperatureEntity entity = list.get(index);
			temperatureSeries.add(entity.getTime(), entity.getValue() );
			arr[index] = entity.getValue();
		}
		
		if(arr.length>0){
			Arrays.sort(arr);
			if(arr.length>0){
				Arrays.sort(arr);
				setYAxisText(mRenderer, arr[0]-1, arr[arr.length-1]);
				System.out.println("arr0="+arr[0]);
				System.out.println("arr_length="+arr[arr.length-1]);
			}
		    
		}
		mDataset.addSeries(temperatureSeries);
	}
	
	public void removeTemperatureRenderer(XYMultipleSeriesRenderer mRenderer){
		mRenderer.removeSeriesRenderer(temperatureRenderer);
		temperatureRenderer=null;
	}
	private void setRendererOfTemperature(Context context,XYMultipleSeriesRenderer mRenderer) {
		// Created once and reused; the line width is 1 dp converted to pixels.
		if(temperatureRenderer==null){
			temperatureRenderer = new XYSeriesRenderer();
			temperatureRenderer.setColor(Color.WHITE);
			temperatureRenderer.setLineWidth(DensityUtil.dip2px(context, 1));
		}
		mRenderer.addSeriesRenderer(temperatureRenderer);
	}
	
	public void setDataOfTemperature(Context context,XYMultipleSeriesRenderer mRenderer,
			XYMultipleSeriesDataset mDataset,List<DayTemperatureEntity> list){
		setDatasetOfTemperature(mDataset,mRenderer,list);
		setRendererOfTemperature(context,mRenderer);
	}
	
	public void removeHeartRateDataset(XYMultipleSeriesDataset mDataset){
		mDataset.removeSeries(heartRateSeries);
		heartRateSeries=null;
	}
	private void setDatasetOfHeartRate(XYMultipleSeriesDataset mDataset,XYMultipleSeriesRenderer mRenderer,
			List<DayHeartRateEntity> list) {
		if(heartRateSeries==null){
			heartRateSeries = new TimeSeries("心率",1);
		}
		heartRateSeries.clear();
		
		double[] arr = new double[list.size()];
		for(int index=0;index<list.size();index++){
			DayHeartRateEntity entity = list.get(index);
			heartRateSeries.add(entity.getTime(), entity.getValue() );
			arr[index] = entity.getValue();
		}
		
		// Same axis fitting as for temperature: the lowest reading minus 1 and the highest go to
		// setYAxisText.
		if(arr.length>0){
			Arrays.sort(arr);
			setYAxisText(mRenderer, arr[0]-1, arr[arr.length-1]);
			System.out.println("arr0="+arr[0]);
			System.out.println("arr_length="+arr[arr.length-1]);
		}
		mDataset.addSeries(heartRateSeries);
	}
	
	/**
	 * Fits scale 1 to a start at a multiple of ten, taken from t_min's tens digit, with five
	 * labels one step apart. The step depends on how far t_max lies above that start: up to 4
	 * gives step 1, up to 20 gives 5, up to 40 gives 10, up to 80 gives 20, and anything more
	 * gives 50.
	 */
	private void setYAxisText(XYMultipleSeriesRenderer mRenderer,double t_min,double t_max){
		int min=((int) t_min)/10;
		double interval=t_max-(min*10);
		int step=1;  //间距
		if(interval<=4){
			step=1;
		}else if(interval>4&&interval<=20){
			step=5;
		}else if(interval>20&&interval<=40){
			step=10;
		}else if(interval>40&&interval<=80){
			// Example: heart rate 55 to 110 gives t_min 54, so min is 5 and the span is 110 - 50 =
			// 60. The tens digit is made even, so min becomes 4 and the step is 20, giving labels
			// 40, 60, 80, 100, 120 and a max of 130.
			if(min%2!=0){
				min--;
			}
			step=20;
		}else{
			// For spans over 80, the start snaps to 0, 50, 100 or 150.
			if(min<5){
				min=0;
			}else if(min>=5&&min<10){
				min=5;
			}else if(min>=10&&min<15){
				min=10;
			}else{
				min=15;
			}
			step=50;
		}
		
		// Example: temperatures 35.5 to 37.2 give t_min 34.5 and min 3, and the span is 7.2, so
		// the step is 5. The labels are 30, 35, 40, 45, 50 and the max is 52.5.
		min*=10;
		mRenderer.setYAxisMin(min,1);
		for (int i = 0; i < 5; i++) {
			int no=min+i*step;
			mRenderer.addYTextLabel(no, no+"",1);
		}
		// The max sits 4.5 steps above the start, leaving half a step of room above the fifth
		// label.
		mRenderer.setYAxisMax(min+step*4.5,1);
		mRenderer.setYLabels(5);
		System.out.println("min="+min);
		System.out.println("max="+(min+step*4.5));
	}
	
	public void removeHeartRateRenderer(XYMultipleSeriesRenderer mRenderer){
		mRenderer.removeSeriesRenderer(heartRateRenderer);
		heartRateRenderer=null;
	}
	private void setRendererOfHeartRate(Context context,XYMultipleSeriesRenderer mRenderer) {
		if(heartRateRenderer==null){
			heartRateRenderer = new XYSeriesRenderer();
			heartRateRenderer.setColor(Color.WHITE);
			heartRateRenderer.setLineWidth(DensityUtil.dip2px(context, 1));
		}
		mRenderer.addSeriesRenderer(heartRateRenderer);
	}
	
	public void setDataOfHeartRate(Context context,XYMultipleSeriesRenderer mRenderer,
			XYMultipleSeriesDataset mDataset,List<DayHeartRateEntity> list){
		setDatasetOfHeartRate(mDataset,mRenderer,list);
		setRendererOfHeartRate(context,mRenderer);
	}
	
	/**
	 * Each sleep entity gets one series and one renderer colored by its state, both added in list
	 * order so the indexes line up.
	 */
	public void setDataOfSleepState(XYMultipleSeriesRenderer mRenderer,
			XYMultipleSeriesDataset mDataset, List<DaySleepStateEntity> list){
		setDatasetOfSleepState(mDataset,mRenderer,list);
		int[] colors=new int[list.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i]=list.get(i).getSleepState().getColor();
		}
		setRendererOfSleepState(mRenderer,colors);
	}
	
	public void removeSleepStateDataset(XYMultipleSeriesDataset mDataset){
		// setDataOfSleepState must run first; otherwise sleepStateSeries is null and this loop
		// throws NullPointerException.
		for(XYSeries series:sleepStateSeries){
			mDataset.removeSeries(series);
		}
		sleepStateSeries.clear();
		sleepStateSeries=null;
	}
	private void setDatasetOfSleepState(XYMultipleSeriesDataset mDataset,XYMultipleSeriesRenderer mRenderer,
			List<DaySleepStateEntity> list) {
		if(sleepStateSeries==null){
			sleepStateSeries = new ArrayList<XYSeries>();
		}
		sleepStateSeries.clear();
		
		double start=0;
		double end=0;
		Map<String, List<?>> valuesMap=transformDataOfSleepState(list);
		String[] titles=new String[list.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i]=list.get(i).getSleepState().getName();
		}
		List<Date[]> xValues=(List<Date[]>) valuesMap.get(KEY_VALUES_X);  
		List<double[]> yValues=(List<double[]>) valuesMap.get(KEY_VALUES_Y);
		int len=titles.length;
		LogUtil.i("DatasetOfSleepState="+len);
		for (int i = 0; i < len; i++) {
			// Each entity becomes a two-point series at its state's value, running from its start
			// time to its end time. Its filled renderer turns that into a block whose height shows
			// the state.
			TimeSeries series = new TimeSeries(titles[i]);
			
			
			Date[] xV=xValues.get(i);
			double[] yV=yValues.get(i);
			int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            sleepStateSeries.add(series);
            mDataset.addSeries(series);
            
            // Pan limits run from the first entity's start to the last entity's end, so list order
            // decides them; a single entry is both. An empty list leaves both at 0.
            if(i==0){
            	start=xV[0].getTime();
            }
            if(i==len-1){
            	end=xV[1].getTime();
            }
		}
		mRenderer.setPanLimits(new double[]{start,end,0,0});
		
	}
	private Map<String, List<?>> transformDataOfSleepState(List<DaySleepStateEntity> list){
		Map<String, List<?>> map=new HashMap<String, List<?>>();
		List<Date[]> xV=new ArrayList<Date[]>();
		List<double[]> yV=new ArrayList<double[]>();
		for (DaySleepStateEntity entity : list) {
			// Index i of both lists comes from entity i, matching the titles and colors built from
			// the same list.
			Date[] x={entity.getStartTime(),entity.getEndTime()};
			double[] y={entity.getSleepState().getStateValue(),entity.getSleepState().getStateValue()};
			xV.add(x);
			yV.add(y);
		}
		map.put(KEY_VALUES_X, xV);
		map.put(KEY_VALUES_Y, yV);
		return map;
	}
	public void removeSleepStateRenderers(XYMultipleSeriesRenderer mRenderer){
		// setDataOfSleepState must run first; otherwise sleepStateRenderers is null and this loop
		// throws NullPointerException.
		for (XYSeriesRenderer sleepStateRenderer : sleepStateRenderers) {
			mRenderer.removeSeriesRenderer(sleepStateRenderer);
		}
		sleepStateRenderers.clear();
		sleepStateRenderers=null;
	}
	private void setRendererOfSleepState(XYMultipleSeriesRenderer mRenderer,int[] colors) {
		if(sleepStateRenderers==null){
			sleepStateRenderers = new ArrayList<XYSeriesRenderer>();
		}
		sleepStateRenderers.clear();
		int len=colors.length;
		LogUtil.i("RendererOfSleepState="+len);
		for (int i = 0; i < len; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			// The line uses the state color shifted by -30 through ColorUtil, and the area below
			// it is filled with the plain state color.
			r.setColor(ColorUtil.offset(colors[i],-30));
		    r.setFillBelowLine(true);
		    r.setFillBelowLineColor(colors[i]);
		    sleepStateRenderers.add(r);
		    mRenderer.addSeriesRenderer(r);
		}
	}
	
	public XYMultipleSeriesRenderer buildRenderer(Context context) {
		// Scale 0 carries the sleep states on a fixed range of 0 to 4.5, labeled deep at 1 through
		// wake at 4 with 0 left blank. Scale 1 uses the right-aligned axis that setYAxisText
		// fills.
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
		
		int right=(int) context.getResources().getDimension(R.dimen.record_d_3);
		int left=(int) context.getResources().getDimension(R.dimen.record_d_2);
		mRenderer.setMargins(new int[]{0, left, 0, right});// top,left,bottom,right
		mRenderer.setAxesColor(Color.GRAY);
		mRenderer.setAxisTitleTextSize(16);
			mRenderer.setYAxisMin(0);
			mRenderer.setYAxisMax(4.5);
		mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setYLabelsColor(1, Color.WHITE);
		mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.record_t_8));
		mRenderer.addYTextLabel(0, "");
		mRenderer.addYTextLabel(1,SleepState.DEEP.getName());
		mRenderer.addYTextLabel(2,SleepState.SHALLOW.getName());
		mRenderer.addYTextLabel(3,SleepState.DREAM.getName());
		mRenderer.addYTextLabel(4,SleepState.WAKE.getName());
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		mRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
		mRenderer.setXLabels(8);
		mRenderer.setShowLegend(false);
		// Panning and zooming act only along the time axis; the y ranges stay fixed.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);
		mRenderer.setApplyBackgroundColor(true);
		// Alpha 0 makes the margin area transparent.
		mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		mRenderer.setShowGridX(true);
		mRenderer.setShowGridY(false);
		mRenderer.setShowAxes(false);
		return mRenderer;
	}
	
	
	public GraphicalView generateChartView(Context context,ViewGroup container,
			XYMultipleSeriesDataset mDataset,XYMultipleSeriesRenderer mRenderer) {
		synchronized (container) {
			// Removes any earlier chart so the container holds only the new view.
			container.removeAllViews();
		}
		// "H:mm" formats the time labels as hour and minutes.
		GraphicalView mView = ChartFactory.getSmoothnessTimeChartView(context,
				mDataset, mRenderer,"H:mm",0.2f);
		container.addView(mView);
		return mView;
	}
	
	public void clean(XYMultipleSeriesDataset mDataset,XYMultipleSeriesRenderer mRenderer){
		mRenderer.removeAllRenderers();
		// Only scale 1's text labels are cleared, so the sleep-state names on scale 0 stay. The
		// cached fields are kept, and the next setDataOf calls reuse and re-add them.
		mRenderer.clearYTextLabels(1);
		mDataset.clear();
	}
	
}
