/*
 * A FAQ screen marked deprecated; it sets the host's title and returns the inflated FAQ layout,
 * with no further setup or listeners.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.FaqActivity;

@Deprecated
public class FaqFragment extends Fragment {

	/**
	 * activity
	 */
	private Activity act;

	/**
	 * 标题
	 */
	private final String title = "常见问题";

	// ****************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		act = getActivity();
		// Any host that is not the main activity is cast to the FAQ activity for the title call,
		// so another host would throw here.
		if (act instanceof MainActivity) {
			((MainActivity) act).setCustomTitle(title);
		} else {
			((FaqActivity) act).setCustomTitle(title);
		}

		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.bracelet_faq_fragment, null);

		return view;
	}

}
