/*
 * Backs an expandable list in which each group is one SimpleRecordEntity, shown as a year and
 * month, and each child is one DateData of that entity. Child rows show the day, the weekday and a
 * sleep-quality icon. Group rows tick a check box to mirror whether the group is expanded. Data
 * only grows: addData appends and refreshes the list, and getData returns the live list itself
 * rather than a copy.
 */
package com.ixdevia.iwan2.module.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.record.entity.SimpleRecordEntity;
import com.ixdevia.iwan2.module.record.entity.SimpleRecordEntity.DateData;

import java.util.ArrayList;
import java.util.List;

/**
 * 中远期睡眠列表
 */
public class RecordListAdapter extends BaseExpandableListAdapter {


	/**
	 * Group positions index directly into this list, and getGroupId returns those positions as
	 * ids.
	 */
	private List<SimpleRecordEntity> entities;

	private LayoutInflater inflater;

	private Context context;

	public RecordListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		entities = new ArrayList<SimpleRecordEntity>();
	}

	// 获取group下指定位置的Child数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return entities.get(groupPosition).getDateDatas().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The position is used as the id, so a child id is unique only within its own group.
		return childPosition;
	}

	// 获取Child的数量
	@Override
	public int getChildrenCount(int groupPosition) {
		List<DateData> childData = entities.get(groupPosition).getDateDatas();
		return childData.size();
	}

	// 获取Child关联的View视图
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recordlist_child_item, null);
			holder = new ChildViewHolder();
			holder.textView_dd = (TextView) convertView.findViewById(R.id.textView_dd);
			holder.textView_week = (TextView) convertView.findViewById(R.id.textView_week);
			holder.imageView_sleepState =  (ImageView) convertView.findViewById(R.id.imageView_sleepState);
			holder.view_divide = convertView.findViewById(R.id.view_divide);
			convertView.setTag(holder);
		}
		// The holder is always read back from the tag, so a recycled row reuses the views looked
		// up once when it was inflated.
		holder = (ChildViewHolder) convertView.getTag();
		SimpleRecordEntity entity = entities.get(groupPosition);
		DateData dateData = entity.getDateDatas().get(childPosition);
		holder.textView_dd.setText(dateData.getDate()+"日");
		holder.textView_week.setText("（"+dateData.getWeek()+"）");
		holder.imageView_sleepState.setImageResource(dateData.getSleepQuality().getIcon());
		// Only the last child of a group hides its divider; INVISIBLE still keeps its space. Both
		// branches set visibility because a recycled row may carry the other state.
		if(childPosition == entity.getDateDatas().size()-1){
			holder.view_divide.setVisibility(View.INVISIBLE);
		}else{
			holder.view_divide.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return entities.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return entities.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recordlist_group_item, null);

			holder = new GroupViewHolder();
			holder.textView_yyyyMM = (TextView) convertView.findViewById(R.id.textView_yyyyMM);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.view_divide = convertView.findViewById(R.id.view_divide);
			convertView.setTag(holder);
		}
		SimpleRecordEntity entity = entities.get(groupPosition);
		holder = (GroupViewHolder) convertView.getTag();
		// yearMonth is read as yyyyMM: the first four characters are the year and the rest is the
		// month, so "201503" gives "2015年03月". A string shorter than four characters throws.
		holder.textView_yyyyMM.setText(entity.getYearMonth().substring(0, 4)+"年"+entity.getYearMonth().substring(4)+"月");
		// The check box only reflects whether the group is expanded; it holds no state of its own.
		if (isExpanded) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while entries are appended and never
		// reordered or removed.
		return true;
	}

	// Child是否可以选择
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public List<SimpleRecordEntity> getData() {
		return entities;
	}

	/**
	 * synchronized serializes concurrent addData calls on this adapter. Duplicates are not
	 * filtered, and a null list throws in addAll.
	 */
	public synchronized void addData(List<SimpleRecordEntity> data) {
		entities.addAll(data);
		notifyDataSetChanged();
	}

	static class GroupViewHolder {
		View view_divide;
		TextView textView_yyyyMM;
		CheckBox checkBox;

	}

	static class ChildViewHolder {
		View view_divide;
		TextView textView_dd;
		TextView textView_week;
		ImageView imageView_sleepState;
	}

}
