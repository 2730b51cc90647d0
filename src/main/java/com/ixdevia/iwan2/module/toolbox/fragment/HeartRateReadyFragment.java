/*
 * Shows the start screen of the heart-rate test: it sets the activity title, inflates the ready
 * layout and, when the start button is clicked, asks HeartRateActivity to switch to the test
 * fragment. onResume hides the activity's progress bar each time the fragment resumes.
 */
package com.ixdevia.iwan2.module.toolbox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.toolbox.HeartRateActivity;

/**
 * 心跳测试开始Fragment
 *
 */
public class HeartRateReadyFragment extends Fragment implements
		View.OnClickListener {

	private final String title = "心率测试";

	public static final String RECEIVER_ACTION = HeartRateReadyFragment.class
			.getName();

	private Activity act;

	@Override
	public void onResume() {
		((TemplateActivity) act).showProgressBar(false);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// act is cast to TemplateActivity here and in onResume, and to HeartRateActivity on click,
		// so the host activity must be both.
		act = getActivity();
		((TemplateActivity) act).setCustomTitle(title);

		View v = initView(inflater);
		return v;

	}

	private View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.toolbox_heartrate_ready_fragment,
				null);
		// Only btn_start gets this fragment as listener, so onClick does not check which view was
		// clicked.
		v.findViewById(R.id.btn_start).setOnClickListener(this);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		((HeartRateActivity) act).gotoStartTestFragment();
	}
}
