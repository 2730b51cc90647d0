/*
 * Shows locally stored records as an expandable list of year-month groups whose children are days,
 * and opens a day's record when one is tapped. onCreateView sets the host's title, builds the
 * views, shows the progress bar and starts a background load through the data server. When the
 * load finishes, onPostExecute fills the adapter and hides the bar. The host must be a
 * MainActivity or RecordListActivity for the title, and a TemplateActivity for the progress bar.
 */
package com.ixdevia.iwan2.module.record.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.record.RecordActivity;
import com.ixdevia.iwan2.module.record.RecordListActivity;
import com.ixdevia.iwan2.module.record.entity.SimpleRecordEntity;
import com.ixdevia.iwan2.module.record.fragment.index.RecordListViewIndex;
import com.ixdevia.iwan2.module.record.server.RecordListDataServer;
import com.ixdevia.iwan2.module.record.widget.LoadMoreListItemView;

import java.sql.SQLException;

public class RecordListFragment extends Fragment implements ExpandableListView.OnChildClickListener,LoadMoreListItemView.OnDataUpdateListener{

	private RecordListViewIndex viewIndex;
	private RecordListDataServer dataService;
	private final String title = "记录";
	private Activity act;


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// act is cached here and read by every later callback, including the async task, so it has
		// to be set before initView and updateData run.
		act=getActivity();
		if(act instanceof MainActivity) {
			((MainActivity)act).setCustomTitle(title);
		}else {
			((RecordListActivity)act).setCustomTitle(title);
		}
		View v=initView(inflater);
		// Created before updateData because the background task calls it.
		dataService=new RecordListDataServer(act);
		prepareUpdateData();
		updateData();
		return v;
	}

	private View initView(LayoutInflater inflater) {
		viewIndex=new RecordListViewIndex(act,inflater);
		viewIndex.listView.setOnChildClickListener(this);
		return viewIndex.rootView;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The key is the group's year-month with the child's day appended, and one-digit days are
		// padded: "201403" with day "5" gives "20140305", and with day "15" it gives "20140315".
		// Returning true marks the click as handled.
		SimpleRecordEntity simpleRecordEntity=viewIndex.adapter.getData().get(groupPosition);
		SimpleRecordEntity.DateData dateData=simpleRecordEntity.getDateDatas().get(childPosition);
		String ym=simpleRecordEntity.getYearMonth();
		String year=ym.substring(0, 4);
		String month=ym.substring(4);
		RecordActivity.gotoActivity(act, ym+(dateData.getDate().length()==1?"0"+dateData.getDate():dateData.getDate()));
		return true;
	}

	private void updateUi() {
		// An empty result swaps the list for the no-data image on a gray background, but the
		// adapter still receives the empty list.
		if(dataService.getSimpleRecordEntities().size()==0) {
			viewIndex.layout_0.setBackgroundColor(Color.rgb(215, 215, 215));
			viewIndex.listView.setVisibility(View.INVISIBLE);
			viewIndex.imageView_nodata.setVisibility(View.VISIBLE);
		}
		viewIndex.adapter.addData(dataService.getSimpleRecordEntities());
		// Only the first group is expanded, and only if there is one.
		if(viewIndex.adapter.getData().size()>0) {
			viewIndex.listView.expandGroup(0);
		}
		((TemplateActivity)act).showProgressBar(false);
	}

	@Override
	public void prepareUpdateData() {
		((TemplateActivity)act).showProgressBar(true);
	}


	@Override
	public void updateData() {
		new VoidAsyncTask() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					dataService.loadDataFromLocal();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				updateUi();
				((TemplateActivity)act).showProgressBar(false);
				super.onPostExecute(result);
			}
		}.execute();
	}


	@Override
	public void finishUpdateData() {
	}

}
