/*
 * Inflates the single-record layout and keeps its views in public fields for the caller to fill.
 * These are the date and state text, the two doughnut bars for sleep duration and score with their
 * figures, the per-stage durations and wake-up count, the chart options and chart container, two
 * buttons and two checked labels. Apart from the lookups, this class only sets the two bars' fill
 * colors; it sets no listeners and no values.
 */
package com.ixdevia.iwan2.module.record.fragment.index;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.record.widget.DoughnutProgressBar;

public class RecordViewIndex {
	public TextView 			textView_date,
								textView_state,
								textView_duration,
								textView_durationPercent,
								textView_score,
								textView_deepSleepDuration,
								textView_shallowSleepDuration,
								textView_dreamDuration,
								textView_wakeupCount;
	public RadioGroup			radioGroup_chart;
	public RelativeLayout				layout_chart;
	public DoughnutProgressBar	bar_sleepDuration,
								bar_score;
	public View					rootView;
	public Button 				btnFlSw,
								btnFlTc;
	public CheckedTextView		ctvName_sina,
				      		    ctvName_tencent;
	
	public RecordViewIndex(Activity act,LayoutInflater inflater) {
		rootView=inflater.inflate(R.layout.record_fragment, null);
		textView_date=(TextView) rootView.findViewById(R.id.textView_date);
		textView_state=(TextView) rootView.findViewById(R.id.textView_state);
		radioGroup_chart=(RadioGroup) rootView.findViewById(R.id.radioGroup_chart);
		layout_chart=(RelativeLayout) rootView.findViewById(R.id.layout_chart);
		
		// Only the two bars get colors here, orange-red for sleep duration and green for score;
		// every other view keeps its layout styling.
		bar_sleepDuration=(DoughnutProgressBar) rootView.findViewById(R.id.bar_sleepDuration);
		bar_sleepDuration.setFillColor(Color.rgb(247, 138, 103));
		bar_score=(DoughnutProgressBar) rootView.findViewById(R.id.bar_score);
		bar_score.setFillColor(Color.rgb(52, 206, 47));
		
		textView_duration=(TextView) rootView.findViewById(R.id.textView_duration);
		textView_durationPercent=(TextView) rootView.findViewById(R.id.textView_durationPercent);
		textView_score=(TextView) rootView.findViewById(R.id.textView_score);
		textView_deepSleepDuration=(TextView) rootView.findViewById(R.id.textView_deepSleepDuration);
		textView_shallowSleepDuration=(TextView) rootView.findViewById(R.id.textView_shallowSleepDuration);
		textView_dreamDuration=(TextView) rootView.findViewById(R.id.textView_dreamDuration);
		textView_wakeupCount=(TextView) rootView.findViewById(R.id.textView_wakeupCount);
		// Each cast assumes the layout declares that widget type for the id; a mismatch throws
		// ClassCastException while this object is being built.
		btnFlSw=(Button) rootView.findViewById(R.id.btnFlSw);
		btnFlTc=(Button) rootView.findViewById(R.id.btnFlTc);
		ctvName_sina = (CheckedTextView)rootView.findViewById(R.id.ctvName_sina);
		ctvName_tencent = (CheckedTextView)rootView.findViewById(R.id.ctvName_tencent);
	}
}
