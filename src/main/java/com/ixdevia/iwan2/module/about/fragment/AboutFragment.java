/*
 * Shows the static about page: when its view is created it sets the host activity's title and
 * inflates a fixed layout, with no listeners or data attached.
 */
package com.ixdevia.iwan2.module.about.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;

public class AboutFragment extends Fragment {
	public static final String RECEIVER_ACTION = AboutFragment.class.getName();
	private final String title = "关于";
	private Activity act;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a TemplateActivity, because the next line casts to it to set the title;
		// any other host throws a ClassCastException.
		act = this.getActivity();
		((TemplateActivity) act).setCustomTitle(title);
		View v = initView(inflater);
		return v;
	}

	private View initView(LayoutInflater inflater) {
		// With a null root, the layout_* attributes on the layout's top element are dropped, and
		// the container passed to onCreateView is never used.
		View v = inflater.inflate(R.layout.about_fragment, null);
		return v;
	}

}
