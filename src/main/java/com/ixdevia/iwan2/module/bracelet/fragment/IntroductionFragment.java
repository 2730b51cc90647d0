/*
 * Feature introduction screen: it sets the host's title, then lets an index object inflate and
 * hold the layout, and returns that object's root view.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.IntroductionActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.index.IntroductionViewIndex;

public class IntroductionFragment extends Fragment {

	/**
	 * activity
	 */
	private Activity act;

	/**
	 * 标题
	 */
	private final String title = "功能介绍";

	/**
	 * Holds the inflated layout and its widgets, and stays referenced as long as the fragment is.
	 */
	private IntroductionViewIndex viewIndex;

	// ****************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		act = getActivity();
		// The host must be the main activity or the introduction activity, since the else branch
		// casts to the latter.
		if (act instanceof MainActivity)
			((MainActivity) act).setCustomTitle(title);
		else
			((IntroductionActivity) act).setCustomTitle(title);

		viewIndex = new IntroductionViewIndex(act, inflater);

		return viewIndex.rootView;
	}
}
