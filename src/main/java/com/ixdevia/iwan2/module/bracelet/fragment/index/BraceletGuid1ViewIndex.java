/*
 * Inflates the add-device guide's success page with no parent, leaving the caller to attach
 * rootView, and keeps a reference to its button.
 */
package com.ixdevia.iwan2.module.bracelet.fragment.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdevia.iwan2.R;

/**
 * Holds the views of the success page of the add-device guide.
 */
public class BraceletGuid1ViewIndex {
	public View rootView;
	public View btn;

	public BraceletGuid1ViewIndex(Context context, LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.bracelet_guid_page_1, null);
		btn = rootView.findViewById(R.id.btn);
	}
}
