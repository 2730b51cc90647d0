/*
 * Inflates the record list layout, finds its list, background and no-data views, and attaches a
 * new RecordListAdapter. The fragment then reaches all of them through public fields.
 */
package com.ixdevia.iwan2.module.record.fragment.index;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.record.adapter.RecordListAdapter;

public class RecordListViewIndex {
	public RecordListAdapter adapter;
	public ExpandableListView listView;
	public View rootView;
	public View layout_0;
	public View imageView_nodata;

	public RecordListViewIndex(Activity act,LayoutInflater inflater) {
		// Inflated without a parent; the fragment returns rootView from onCreateView.
		rootView=inflater.inflate(R.layout.recordlist_fragment, null);
		layout_0=rootView.findViewById(R.id.layout_0);
		imageView_nodata=rootView.findViewById(R.id.imageView_nodata);
		listView=(ExpandableListView) rootView.findViewById(R.id.listView);
		adapter=new RecordListAdapter(act);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		listView.setAdapter(adapter);
	}
}
