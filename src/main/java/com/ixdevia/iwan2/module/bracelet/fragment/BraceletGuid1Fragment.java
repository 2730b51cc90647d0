/*
 * Shows the success screen once a bracelet has been added: it sets the host's title, shows a short
 * toast on creation, and its button finishes the host activity.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.index.BraceletGuid1ViewIndex;
import com.ixdevia.iwan2.util.ToastUtil;

public class BraceletGuid1Fragment extends Fragment implements
		View.OnClickListener {

	private final String	title	= "添加新手环";
	private Activity		act;
	private BraceletGuid1ViewIndex viewIndex;

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		// The host must be a MainActivity or a TemplateActivity; any other activity fails the cast
		// in the else branch.
		if (act instanceof MainActivity) {
			((MainActivity) act).setCustomTitle(title);
		}else {
			((TemplateActivity) act).setCustomTitle(title);
		}
		viewIndex = new BraceletGuid1ViewIndex(act, inflater);
		viewIndex.btn.setOnClickListener(this);
		ToastUtil.shortShow(act, "添加成功");
		return viewIndex.rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				act.finish();
				break;
		}
	}

}
