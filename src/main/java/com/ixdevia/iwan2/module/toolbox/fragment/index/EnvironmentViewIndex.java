/*
 * Looks up the environment test screen's views once in the constructor and exposes them as public
 * fields, so a fragment can update the tab group, texts, dashboard layouts and pointer images
 * directly without repeated findViewById calls.
 */
package com.ixdevia.iwan2.module.toolbox.fragment.index;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdevia.iwan2.R;

/**
 * 测试环境视图索引
 * 
 */
public class EnvironmentViewIndex {

	public RadioGroup radioGroup_tab;

	public TextView textView1, textView2, textView3, textView4;
	public View layout_deshboardThermometer, layout_deshboardSound,
			layout_deshboardLight;
	public ImageView imageView_thermometerFill, imageView_soundPointer,
			imageView_lightPointer;

	public TextView textView_soundValue, textView_lightValue;

	public View layout_1;

	/**
	 * v must be the inflated layout holding these ids; findViewById returns null for any id it
	 * lacks, and a view of another type makes its cast throw ClassCastException.
	 */
	public EnvironmentViewIndex(Context context, View v) {

		radioGroup_tab = (RadioGroup) v.findViewById(R.id.radioGroup_tab);

		textView1 = (TextView) v.findViewById(R.id.textView1);
		textView2 = (TextView) v.findViewById(R.id.textView2);
		textView3 = (TextView) v.findViewById(R.id.textView3);
		textView4 = (TextView) v.findViewById(R.id.textView4);

		textView_soundValue = (TextView) v.findViewById(R.id.textView_soundValue);
		textView_lightValue = (TextView) v.findViewById(R.id.textView_lightValue);

		// The three dashboard containers are kept as plain View, so only View methods such as
		// visibility changes apply to them without a cast.
		layout_deshboardThermometer = v
				.findViewById(R.id.layout_deshboardThermometer);
		layout_deshboardSound = v.findViewById(R.id.layout_deshboardSound);
		layout_deshboardLight = v.findViewById(R.id.layout_deshboardLight);

		imageView_thermometerFill = (ImageView) v
				.findViewById(R.id.imageView_thermometerFill);

		imageView_soundPointer = (ImageView) v
				.findViewById(R.id.imageView_soundPointer);
		imageView_lightPointer = (ImageView) v
				.findViewById(R.id.imageView_lightPointer);

		layout_1=v.findViewById(R.id.layout_1);
		
	}
}
