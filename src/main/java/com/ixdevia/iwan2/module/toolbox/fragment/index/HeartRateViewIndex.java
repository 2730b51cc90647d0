/*
 * Holds the heart-rate screen's views, looked up once from the inflated layout, and formats the
 * main reading; HeartRateFragment writes to these fields and calls setHeartRate1 on each displayed
 * result.
 */
package com.ixdevia.iwan2.module.toolbox.fragment.index;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.toolbox.widget.DoughnutProgressBar;

/**
 * 心率测试视图索引
 *
 */
public class HeartRateViewIndex {

	public DoughnutProgressBar bar_heartRate;
	public TextView textView_heartRate1, textView_heartRate2, textView_heartRateState,textView_suggest;
	
	public HeartRateViewIndex(Context context, View v){
		
		bar_heartRate=(DoughnutProgressBar) v.findViewById(R.id.bar_heartRate);
		textView_heartRate1=(TextView) v.findViewById(R.id.textView_heartRate1);
		textView_heartRate2=(TextView) v.findViewById(R.id.textView_heartRate2);
		textView_heartRateState=(TextView) v.findViewById(R.id.textView_heartRateState);
		textView_suggest = (TextView) v.findViewById(R.id.textView_suggest);
	}
	
	public void setHeartRate1(Integer value){
		// Pads to three characters with leading zeros: 72 gives vacancy 1 and "072"; a three-digit
		// value gets no padding.
		int vacancy = 3 - value.toString().length();
		StringBuffer stringBuffer = new StringBuffer(value.toString());
		for (int i = 0; i < vacancy; i++) {
			stringBuffer.insert(0, "0");
		}
		SpannableString spannableString = new SpannableString(
				stringBuffer.toString());
		// Only the original digits, from index vacancy to the end, are colored black; the padding
		// zeros keep the TextView's own color, e.g. just "72" in "072".
		spannableString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#000000")),vacancy,
				stringBuffer.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView_heartRate1.setText(spannableString);
	}
}
