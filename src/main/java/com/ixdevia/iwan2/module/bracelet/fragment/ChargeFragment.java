/*
 * Shows bracelet charging instructions: it sets the host's title and fills one text view with a
 * fixed two-step text about USB charging, the red light, the two-hour charge time and about ten
 * days of use.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.ChargeActivity;

public class ChargeFragment extends Fragment {

	/**
	 * activity
	 */
	private Activity act;

	/**
	 * 标题
	 */
	private final String title = "手环充电";

	// ****************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		act = getActivity();
		// Any host other than the main activity is cast to the charge activity, so another host
		// would throw here.
		if (act instanceof MainActivity) {
			((MainActivity) act).setCustomTitle(title);
		} else {
			((ChargeActivity) act).setCustomTitle(title);
		}

		View view = inflater.inflate(R.layout.bracelet_charge_fragment, null);

		TextView textView_1 = (TextView) view.findViewById(R.id.textView_1);
		String text = "1 手环USB口与电脑或充电线连接，红色一直亮表示正在充电。\n\n2 红灯熄灭表示充电完成，充满一次需要两个小时，可正常使用10天左右。";		
		// The text is set in code and replaces whatever the layout gives this view.
		textView_1.setText(text);

		return view;
	}

}
