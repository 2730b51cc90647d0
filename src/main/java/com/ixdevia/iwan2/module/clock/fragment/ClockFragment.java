/*
 * Edits two alarm clocks, stored as groups 0 and 1. onCreateView titles the host activity, builds
 * a ClockViewIndex and fills each clock's time text, on/off switch and seven weekday boxes from
 * the shared AlarmClockServer.clockList. onStop saves only when isModify is set. It then reads the
 * views back on a background task, stores each group through setClock, reloads clockList and calls
 * synch2Bt.
 */
package com.ixdevia.iwan2.module.clock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.db.entity.AlarmClockEntity;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.clock.fragment.index.ClockViewIndex;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.util.LogUtil;

import java.sql.SQLException;

public class ClockFragment extends Fragment {
    private Activity act;
    private ClockViewIndex viewIndex;

    private final String title = "闹钟";

    @Override
    public void onStop() {
        // When nothing was changed since the view was built, nothing is stored or synced.
        if (viewIndex.isModify) {
            new VoidAsyncTask() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String clock1 = viewIndex.textView_clock1.getText()
                                .toString();
                        boolean sw1 = viewIndex.checkbox_clockSw1.isChecked();
                        // The week string holds one '1' or '0' per box, in the order of
                        // checkbox_weekId1, which starts at Sunday. For example, Sunday and Monday
                        // checked gives "1100000". onCreateView decodes the same order.
                        StringBuffer week1 = new StringBuffer();
                        for (int id : viewIndex.checkbox_weekId1)
                            week1.append(((CheckBox) viewIndex.rootView
                                    .findViewById(id)).isChecked() ? "1" : "0");

                        // Group 0 is the first clock's row and group 1 the second. These are the
                        // same numbers onCreateView uses to route entries back to their rows.
                        AlarmClockServer.setClock(act, 0, week1.toString(),
                                clock1, sw1);

                        String clock2 = viewIndex.textView_clock2.getText()
                                .toString();
                        boolean sw2 = viewIndex.checkbox_clockSw2.isChecked();
                        StringBuffer week2 = new StringBuffer();
                        for (int id : viewIndex.checkbox_weekId2)
                            week2.append(((CheckBox) viewIndex.rootView
                                    .findViewById(id)).isChecked() ? "1" : "0");

                        AlarmClockServer.setClock(act, 1, week2.toString(),
                                clock2, sw2);

                        // The shared list is refreshed so that the next onCreateView shows what
                        // was just stored.
                        AlarmClockServer.clockList = AlarmClockServer
                                .getAllClock(act);
                        AlarmClockServer.synch2Bt(act);
                        LogUtil.v("设置手环闹钟");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return super.doInBackground(params);
                }
            }.execute();
        }
        super.onStop();
    }

    /**
     * 创建视图的时候调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // The host must be MainActivity or TemplateActivity. Any other activity fails the cast.
        if (act instanceof MainActivity)
            ((MainActivity) act).setCustomTitle(title);
        else
            ((TemplateActivity) act).setCustomTitle(title);

        //初始化布局
        viewIndex = new ClockViewIndex(act, inflater);

        if (AlarmClockServer.clockList != null) {
            for (AlarmClockEntity clockEntity : AlarmClockServer.clockList) {
                // Each character is applied to the box at the same index. The string must
                // therefore be no longer than the seven ids in the array.
                char[] weeks = clockEntity.getWeek().toCharArray();
                // Entries with any other group are ignored. A later entry for the same group
                // overwrites an earlier one.
                if (clockEntity.getGroup() == 0) {
                    viewIndex.textView_clock1.setText(clockEntity.getTime());
                    viewIndex.checkbox_clockSw1.setChecked(clockEntity.getSw());
                    for (int i = 0; i < weeks.length; i++)
                        ((CheckBox) viewIndex.rootView
                                .findViewById(viewIndex.checkbox_weekId1[i]))
                                .setChecked('1' == weeks[i]);
                } else if (clockEntity.getGroup() == 1) {
                    viewIndex.textView_clock2.setText(clockEntity.getTime());
                    viewIndex.checkbox_clockSw2.setChecked(clockEntity.getSw());
                    for (int i = 0; i < weeks.length; i++)
                        ((CheckBox) viewIndex.rootView
                                .findViewById(viewIndex.checkbox_weekId2[i]))
                                .setChecked('1' == weeks[i]);
                }
            }
        }
        // The setChecked calls above set isModify through the listener. Without this reset, every
        // visit would store and sync on stop even when the user changed nothing.
        viewIndex.isModify = false;

        return viewIndex.rootView;

    }
}
