/*
 * Shows and saves one nightly sleep window. onCreateView titles the MainActivity or
 * SleepTimeActivity host, puts 22:00 and 06:00 in the two time fields, then replaces them with
 * values from SleepTimeServer.sleepTimeList. onPause saves through the view index.
 */
package com.ixdevia.iwan2.module.clock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.common.db.entity.SleepTimeEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.clock.SleepTimeActivity;
import com.ixdevia.iwan2.module.clock.fragment.index.SleepTimeViewIndex;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;

public class SleepTimeFragment extends Fragment {
    private Activity act;
    private SleepTimeViewIndex viewIndex;

    private final String title = "睡眠监测设置";

    /**
     * 创建视图的时候调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        if (act instanceof MainActivity)
            ((MainActivity) act).setCustomTitle(title);
        else
            ((SleepTimeActivity) act).setCustomTitle(title);

        //初始化布局
        viewIndex = new SleepTimeViewIndex(act, inflater);
        viewIndex.textView_startTime.setText("22:00");
        viewIndex.textView_endTime.setText("06:00");
        // A null or empty list keeps the defaults. With several entries, the last one's times
        // remain.
        if (SleepTimeServer.sleepTimeList != null) {
            for (SleepTimeEntity sleepTimeEntity : SleepTimeServer.sleepTimeList) {
                viewIndex.textView_startTime.setText(sleepTimeEntity.getStartTime());
                viewIndex.textView_endTime.setText(sleepTimeEntity.getEndTime());
            }
        }

        return viewIndex.rootView;

    }

    /**
     * 页面暂停时调用，用于保存设置。
     */
    @Override
    public void onPause() {
        // Saving runs on every pause, even without changes. It runs on the UI thread, because save
        // makes its store and sync calls directly.
        viewIndex.save();
        super.onPause();
    }
}
