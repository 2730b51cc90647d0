/*
 * Acts as a "load more" item that inflates R.layout.more_item into itself, starts hidden, and runs
 * updateData when its button is clicked. updateData drives an OnDataUpdateListener through the
 * AsyncTask-style hooks of VoidAsyncTask: prepareUpdateData with the spinner showing, updateData
 * in doInBackground, and finishUpdateData in onPostExecute. Nothing resets the loading state after
 * finishUpdateData; the item shows the normal text and becomes visible only through change2Normal.
 */
package com.ixdevia.iwan2.module.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;

public class LoadMoreListItemView extends FrameLayout implements View.OnClickListener {

	private static final int STATE_NORMAL = 0;

	private static final int STATE_UPDATING = 1;

	private OnDataUpdateListener onDataUpdateListener;

	public LoadMoreListItemView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Stays GONE after inflation until change2Normal makes it visible.
		this.setVisibility(View.GONE);
		createView(getContext());
	}

	private View createView(Context context) {
		// With a root given, LayoutInflater attaches the layout to this frame and returns the
		// frame, so later findViewById calls on this view find its children.
		View view = LayoutInflater.from(context).inflate(R.layout.more_item,
				this);
		view.findViewById(R.id.btn).setOnClickListener(this);
		changeState(STATE_NORMAL);
		return view;
	}

	/**
	 * 状态改变时调度的方法 0 正常 1 正在更新
	 * 
	 * @param what
	 */
	private void changeState(int what) {
		// Children are looked up on each change; a state other than the two constants leaves them
		// unchanged.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		TextView textView = (TextView) findViewById(R.id.textView);
		switch (what) {
		case STATE_NORMAL:
			progressBar.setVisibility(View.GONE);
			textView.setText("查看更多");

			break;
		case STATE_UPDATING:
			progressBar.setVisibility(View.VISIBLE);
			textView.setText("正在加载");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		updateData();
	}

	/**
	 * 异步更新数据
	 */
	public void updateData() {
		// A new task is built per call because an AsyncTask runs only once; the button stays
		// clickable while loading, so each click starts another task.
		VoidAsyncTask asyncTask = new VoidAsyncTask() {

			@Override
			protected void onPreExecute() {
				changeState(STATE_UPDATING);
				if (onDataUpdateListener != null)
					onDataUpdateListener.prepareUpdateData();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (onDataUpdateListener != null)
					onDataUpdateListener.updateData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The loading text and spinner remain after this; change2Normal restores them.
				if (onDataUpdateListener != null)
					onDataUpdateListener.finishUpdateData();
				super.onPostExecute(result);
			}

		};
		asyncTask.execute();
	}

	public void change2Normal() {
		this.setVisibility(View.VISIBLE);
		changeState(STATE_NORMAL);
	}

	/**
	 * 数据读取接口
	 * 
	 */
	public interface OnDataUpdateListener {

		/**
		 * 在更新数据线程开始之前调用
		 */
		void prepareUpdateData();

		/**
		 * 在后台线程中调用
		 */
		void updateData();

		/**
		 * 在更新数据线程结束之后调用
		 */
		void finishUpdateData();
	}

	/**
	 * 设置监听器
	 * 
	 * @param onDataUpdateListener
	 */
	public void setOnDataUpdateListener(
			OnDataUpdateListener onDataUpdateListener) {
		this.onDataUpdateListener = onDataUpdateListener;
	}

}
