/*
 * Inflates the statistics layout once and keeps references to its child views in public fields, so
 * callers can read and update the date and chart selectors, the three average rows (value,
 * suggestion, state icon, checkbox) and the chart container without repeating lookups. Every
 * lookup runs in the constructor, so all fields are set as soon as the object exists.
 */
package com.ixdevia.iwan2.module.statistics.fragment.index;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevia.iwan2.R;

public class StatisticsViewIndex {

	/**
	 * Root of the inflated layout; every other field is found inside it, so the caller must attach
	 * this view to show any of them.
	 */
	public View rootView;
	
	public RadioGroup radioGroup_date;
	public RadioGroup radioGroup_chart;
	
	public TextView textView_date1;
	public TextView textView_date2;

	public TextView textView_sleepState;
	public TextView y2_title;
	
	public TextView textView_avgSleepDuration;
	public TextView textView_avgSleepDurationSuggest;
	public ImageView imageView_avgSleepDurationState;
	public CheckBox checkbox_avgSleepDurationSuggest;
	
	public TextView textView_avgWakeupCount;
	public TextView textView_avgWakeupCountSuggest;
	public ImageView imageView_avgWakeupCountState;
	public CheckBox checkbox_avgWakeupCountSuggest;

	public TextView textView_avgSleepQuality;
	public TextView textView_avgSleepQualitySuggest;
	public ImageView imageView_avgSleepQualityState;
	public CheckBox checkbox_avgSleepQualitySuggest;
	
	public RelativeLayout layout_chart;
	
	public StatisticsViewIndex(Activity act, LayoutInflater inflater) {
		// With a null parent the root is neither attached nor given layout params from a container
		// here; whoever shows it must add it to a parent.
		rootView = inflater.inflate(R.layout.statistics_fragment, null);
		
		// Each cast throws ClassCastException if the layout's view under that id has a different
		// type, and findViewById gives null for an id the layout lacks.
		radioGroup_date = (RadioGroup) rootView.findViewById(R.id.radioGroup_date);
		radioGroup_chart = (RadioGroup) rootView.findViewById(R.id.radioGroup_chart);
		
		textView_date1 = (TextView) rootView.findViewById(R.id.textView_date1);
		textView_date2 = (TextView) rootView.findViewById(R.id.textView_date2);
		
		textView_sleepState = (TextView) rootView.findViewById(R.id.textView_sleepState);
		y2_title = (TextView) rootView.findViewById(R.id.y2_title);
		
		textView_avgSleepDuration = (TextView) rootView.findViewById(R.id.textView_avgSleepDuration);
		textView_avgSleepDurationSuggest = (TextView) rootView.findViewById(R.id.textView_avgSleepDurationSuggest);
		imageView_avgSleepDurationState = (ImageView) rootView.findViewById(R.id.imageView_avgSleepDurationState);
		checkbox_avgSleepDurationSuggest = (CheckBox) rootView.findViewById(R.id.checkbox_avgSleepDurationSuggest);
		
		textView_avgWakeupCount = (TextView) rootView.findViewById(R.id.textView_avgWakeupCount);
		textView_avgWakeupCountSuggest = (TextView) rootView.findViewById(R.id.textView_avgWakeupCountSuggest);
		imageView_avgWakeupCountState = (ImageView) rootView.findViewById(R.id.imageView_avgWakeupCountState);
		checkbox_avgWakeupCountSuggest = (CheckBox) rootView.findViewById(R.id.checkbox_avgWakeupCountSuggest);
		
		textView_avgSleepQuality = (TextView) rootView.findViewById(R.id.textView_avgSleepQuality);
		textView_avgSleepQualitySuggest = (TextView) rootView.findViewById(R.id.textView_avgSleepQualitySuggest);
		imageView_avgSleepQualityState = (ImageView) rootView.findViewById(R.id.imageView_avgSleepQualityState);
		checkbox_avgSleepQualitySuggest = (CheckBox) rootView.findViewById(R.id.checkbox_avgSleepQualitySuggest);
		
		// Container the chart view is added to, for example by ChartServer.generateChartView.
		layout_chart = (RelativeLayout) rootView.findViewById(R.id.layout_chart);
	}
}
