/*
 * Builds a five-page introduction pager with a row of five radio buttons that stay in step with it
 * in both directions. Swiping checks the radio button at the new page index. Checking a radio
 * button moves the pager to the matching index. Page position i and radioBtn_indexPoints[i] must
 * therefore stay paired.
 */
package com.ixdevia.iwan2.module.bracelet.fragment.index;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.widget.CommonPagerAdapter;
import com.ixdevia.iwan2.module.bracelet.view.IntroductionView;

import java.util.ArrayList;

public class IntroductionViewIndex implements RadioGroup.OnCheckedChangeListener{

	public View rootView;
	public ViewPager pager;
	public RadioButton[] radioBtn_indexPoints;
	
	public IntroductionViewIndex(Context context,LayoutInflater inflater){
		
		rootView = inflater.inflate(R.layout.introduction_fragment, null);

		RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// The order of this array defines the index mapping. Its length must equal the number of
		// pages added below, because onPageSelected indexes this array by page position.
		radioBtn_indexPoints = new RadioButton[] {
				(RadioButton) rootView.findViewById(R.id.radioBtn_0),
				(RadioButton) rootView.findViewById(R.id.radioBtn_1),
				(RadioButton) rootView.findViewById(R.id.radioBtn_2),
				(RadioButton) rootView.findViewById(R.id.radioBtn_3),
				(RadioButton) rootView.findViewById(R.id.radioBtn_4)
				};

		ArrayList<View> pageViews = new ArrayList<View>();
		
		IntroductionView introduction_0 = new IntroductionView(context,
				R.drawable.introduction_0,
				"检测您的睡眠状态，深睡眠、浅睡眠、做梦、醒来，让您了解睡眠过程的各个睡眠状态");
		// Pages are shown in insertion order, not drawable-name order: introduction_0, 3, 4, 1,
		// then 2 occupy positions 0 to 4.
		pageViews.add(introduction_0);
		
		IntroductionView introduction_3 = new IntroductionView(context,
				R.drawable.introduction_3,
				"随时随地检测您的心率变化，及时了解您的健康情况");
		pageViews.add(introduction_3);
		
		IntroductionView introduction_4 = new IntroductionView(context,
				R.drawable.introduction_4,
				"过多的睡眠不仅不能消除疲劳，反而影响正常睡眠健康，iwan手环在您需要醒来的时候无声的将您唤醒");
		pageViews.add(introduction_4);
		
		IntroductionView introduction_1 = new IntroductionView(context,
				R.drawable.introduction_1,
				"检测睡眠过程中的环境温度，为您创造更好的睡眠条件，让您拥有舒适、安静的环境");
		pageViews.add(introduction_1);

		IntroductionView introduction_2 = new IntroductionView(context,
				R.drawable.introduction_2,
				"运动过程的贴身管家，24小时记录您的运动状况，尽享运动乐趣");
		pageViews.add(introduction_2);

		pager = (ViewPager) rootView.findViewById(R.id.viewPager);
		CommonPagerAdapter pagerAdapter = new CommonPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int nowIndex) {
				// Checking the button fires onCheckedChanged, which asks the pager for the page it
				// already shows.
				radioBtn_indexPoints[nowIndex].setChecked(true);
			}
		});
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Matches the checked view id against each button to find its page index. An id that
		// matches none of them, such as -1 when the group is cleared, leaves the page unchanged.
		for (int i = 0; i < radioBtn_indexPoints.length; i++) {
			if (checkedId == radioBtn_indexPoints[i].getId()) {
				pager.setCurrentItem(i);
			}
		}
	}
	
}
