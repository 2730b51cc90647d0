/*
 * Inflates the older guide page with no parent, leaving the caller to attach rootView, and keeps
 * its connect button for the caller to wire up.
 */
package com.ixdevia.iwan2.module.bracelet.fragment.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdevia.iwan2.R;

/**
 * Holds the views of the older add-device guide page.
 */
@Deprecated
public class BraceletGuidViewIndex {
	public View rootView;
	public View button;

	public BraceletGuidViewIndex(Context context, LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.bracelet_guid_page, null);
		button = rootView.findViewById(R.id.btn_connect);
	}
}
