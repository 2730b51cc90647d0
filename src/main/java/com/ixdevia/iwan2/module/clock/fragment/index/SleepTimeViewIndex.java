/*
 * Inflates the sleep-window layout. Tapping the start or end row opens a 24-hour picker, writes
 * the pick into that row's text as "HH:mm" and saves at once. save stores the two texts as the
 * time for every day through SleepTimeServer, reloads the shared sleepTimeList, syncs, and then
 * calls saveSleepTime2Server.
 */
package com.ixdevia.iwan2.module.clock.fragment.index;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class SleepTimeViewIndex implements View.OnClickListener {

    private Activity act;

    public View rootView;

    public TextView textView_startTime;

    public TimePickerDialog startTimePickerDialog;

    public TextView textView_endTime;

    public TimePickerDialog endTimePickerDialog;

    public CircleProgressDialog progressDialog;

    public SleepTimeViewIndex(final Activity act, LayoutInflater inflater) {
        this.act = act;
        rootView = inflater.inflate(R.layout.sleep_time_fragment, null);

        textView_startTime = (TextView) rootView.findViewById(R.id.textView_startTime);
        textView_endTime = (TextView) rootView.findViewById(R.id.textView_endTime);

        // Listeners sit on the row layouts, so a tap anywhere in a row opens its picker.
        rootView.findViewById(R.id.layout_startTime).setOnClickListener(this);
        rootView.findViewById(R.id.layout_endTime).setOnClickListener(this);

        // Both pickers open at the time captured here, not at the time shown in the text.
        final Calendar calendar = Calendar.getInstance();
        startTimePickerDialog = new TimePickerDialog(act,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Zero padding turns, for example, 6 and 0 into "06:00", which matches the
                        // defaults SleepTimeFragment shows.
                        DecimalFormat df = new DecimalFormat("00");
                        textView_startTime.setText(new StringBuilder().append(df.format(hourOfDay)).append(":")
                                .append(df.format(minute)).toString());
                        // Each pick is saved at once. SleepTimeFragment's onPause saves the same
                        // values again.
                        save();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);

        endTimePickerDialog = new TimePickerDialog(act,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        DecimalFormat df = new DecimalFormat("00");
                        textView_endTime.setText(new StringBuilder().append(df.format(hourOfDay)).append(":")
                                .append(df.format(minute)).toString());
                        save();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);

        progressDialog = new CircleProgressDialog(act);
    }

    public void save() {

        String start = textView_startTime.getText().toString();
        String end = textView_endTime.getText().toString();

        try {
            SleepTimeServer.setTime4EveryDay(act, start, end, false);
            // The shared list is reloaded so the next SleepTimeFragment view shows what was just
            // stored.
            SleepTimeServer.sleepTimeList = SleepTimeServer.getAllSleepTime(act);
            SleepTimeServer.synch(act);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This call sits outside the try, so it runs whether or not the store succeeded.
        SleepTimeServer.saveSleepTime2Server(act);

    }

    @Override
    public void onClick(View v) {
        // Clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.layout_startTime:
                startTimePickerDialog.show();
                break;
            case R.id.layout_endTime:
                endTimePickerDialog.show();
                break;
        }
    }
}
