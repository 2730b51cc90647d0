/*
 * Builds the bracelet help screen: it sets the host activity's title, then fills a list with two
 * menu entries, charging and feature introduction, each opening its own activity when tapped. The
 * host must be either the main activity or the help menu activity, because the title call casts to
 * one of the two.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.ChargeActivity;
import com.ixdevia.iwan2.module.bracelet.HelpMenuActivity;
import com.ixdevia.iwan2.module.bracelet.IntroductionActivity;
import com.ixdevia.iwan2.module.menu.adapter.MenuAdapter;
import com.ixdevia.iwan2.module.menu.entity.MenuEntity;

import java.util.ArrayList;

public class BraceletHelpMenuFragment extends Fragment {

	/**
	 * activity
	 */
	private Activity act;

	/**
	 * 标题
	 */
	private final String title = "帮助";

	// ****************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		act = getActivity();
		// Any host that is not the main activity is cast to the help menu activity, so hosting
		// this fragment anywhere else throws ClassCastException here.
		if (act instanceof MainActivity)
			((MainActivity) act).setCustomTitle(title);
		else
			((HelpMenuActivity) act).setCustomTitle(title);

		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.bracelet_help_menu_fragment, null);

		ListView listView = (ListView) view.findViewById(R.id.listView);
		MenuAdapter adapter = new MenuAdapter(act);

		ArrayList<MenuEntity> menus = new ArrayList<MenuEntity>();
		{
			// Each entry is built in its own block so the local name can be reused; the order
			// entries are added is the order the list shows them.
			MenuEntity menuEntity = new MenuEntity();
			menuEntity.setIcon(R.drawable.ic_charge);
			menuEntity.setTitle("手环充电");
			menuEntity.setOnClickListener(new MenuEntity.OnClickListener() {

				@Override
				public void onClick() {
					// act is read from the field, which is assigned at the top of onCreateView,
					// before any click can reach this listener.
					ChargeActivity.gotoActivity(act);
				}
			});
			menus.add(menuEntity);
		}
		{
			MenuEntity menuEntity = new MenuEntity();
			menuEntity.setIcon(R.drawable.ic_introduction);
			menuEntity.setTitle("功能介绍");
			menuEntity.setOnClickListener(new MenuEntity.OnClickListener() {

				@Override
				public void onClick() {
					IntroductionActivity.gotoActivity(act);
				}
			});
			menus.add(menuEntity);
		}

		adapter.setContents(menus);
		listView.setAdapter(adapter);
		// The adapter holds the entries and is also the item click listener, so list taps go to
		// the adapter rather than to this fragment.
		listView.setOnItemClickListener(adapter);

		return view;
	}

}
