/*
 * Builds the first-run guide view. It inflates the layout, fills the ViewPager with three fixed
 * IntroductionView pages through CommonPagerAdapter, and exposes the start button for the caller
 * to handle.
 */
package com.ixdevia.iwan2.module.guid.index;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.widget.CommonPagerAdapter;
import com.ixdevia.iwan2.module.bracelet.view.IntroductionView;

import java.util.ArrayList;

/**
 * 首次引导页的视图：可左右滑动的几页介绍和一个开始按钮
 */
public class GuidViewIndex {
	public View rootView;
	public ViewPager pager;
	public View button;

	public GuidViewIndex(Context context, LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.guid_view, null);
		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(new IntroductionView(context, R.drawable.guide_0, "每晚的睡眠状态、心率和体温，醒来就能看到"));
		pageViews.add(new IntroductionView(context, R.drawable.guide_1, "按周、月、年统计睡眠时长、起夜次数和睡眠质量"));
		pageViews.add(new IntroductionView(context, R.drawable.guide_2, "手环通过蓝牙同步数据，并为您保存到云端"));
		pager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// Pages appear in list order, so adding a page only needs another add above this line.
		pager.setAdapter(new CommonPagerAdapter(pageViews));
		button = rootView.findViewById(R.id.btn_start);
	}
}
