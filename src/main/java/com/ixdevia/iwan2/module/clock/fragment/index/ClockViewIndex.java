/*
 * Inflates the two-alarm layout and wires its controls. Tapping a clock's time text opens that
 * clock's 24-hour picker, and the chosen time is written back as "HH:mm". A pick, or any check
 * change on a switch or weekday box, sets isModify, which ClockFragment reads to decide whether to
 * save. The views are public fields so the fragment can fill and read them directly.
 */
package com.ixdevia.iwan2.module.clock.fragment.index;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdevia.iwan2.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class ClockViewIndex implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Activity act;

    public View rootView;

    public TextView textView_clock1;

    public TimePickerDialog clock1PickerDialog;

    public CheckBox checkbox_clockSw1;

    /**
     * The seven weekday box ids run Sunday to Saturday. Index i matches character i of the stored
     * week string.
     */
    public int[] checkbox_weekId1;

    public TextView textView_clock2;

    public TimePickerDialog clock2PickerDialog;

    public CheckBox checkbox_clockSw2;

    public int[] checkbox_weekId2;

    // 创建后是否被修改过，未修改时不进行保存操作
    public boolean isModify = false;

    public ClockViewIndex(final Activity act, LayoutInflater inflater) {
        this.act = act;
        // The layout is inflated without a parent. ClockFragment returns rootView from
        // onCreateView for the framework to attach.
        rootView = inflater.inflate(R.layout.clock_fragment, null);

        textView_clock1 = (TextView) rootView.findViewById(R.id.textView_clock1);
        textView_clock1.setOnClickListener(this);
        checkbox_weekId1 = new int[]{R.id.checkbox_sun1, R.id.checkbox_mon1,
                R.id.checkbox_tue1, R.id.checkbox_wed1, R.id.checkbox_thu1,
                R.id.checkbox_fri1, R.id.checkbox_sat1};
        // Listeners are attached before ClockFragment fills in the saved state, which clears
        // isModify again after restoring.
        for (int id : checkbox_weekId1)
            ((CheckBox) rootView.findViewById(id))
                    .setOnCheckedChangeListener(this);
        checkbox_clockSw1 = (CheckBox) rootView
                .findViewById(R.id.checkbox_clockSw1);
        checkbox_clockSw1.setOnCheckedChangeListener(this);

        // One snapshot is taken here, so both pickers open at the time this object was built, not
        // at the time shown in the text.
        final Calendar calendar = Calendar.getInstance();
        clock1PickerDialog = new TimePickerDialog(act,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // This flag is set by hand because setText on the text view does not reach
                        // onCheckedChanged.
                        isModify = true;
                        // The "00" pattern pads to two digits. For example, hour 7 and minute 5
                        // become "07:05".
                        DecimalFormat df = new DecimalFormat("00");
                        textView_clock1.setText(new StringBuilder().append(df.format(hourOfDay)).append(":")
                                .append(df.format(minute)).toString());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);

        textView_clock2 = (TextView) rootView.findViewById(R.id.textView_clock2);
        textView_clock2.setOnClickListener(this);
        checkbox_weekId2 = new int[]{R.id.checkbox_sun2, R.id.checkbox_mon2,
                R.id.checkbox_tue2, R.id.checkbox_wed2, R.id.checkbox_thu2,
                R.id.checkbox_fri2, R.id.checkbox_sat2};
        for (int id : checkbox_weekId2)
            ((CheckBox) rootView.findViewById(id))
                    .setOnCheckedChangeListener(this);
        checkbox_clockSw2 = (CheckBox) rootView
                .findViewById(R.id.checkbox_clockSw2);
        checkbox_clockSw2.setOnCheckedChangeListener(this);

        clock2PickerDialog = new TimePickerDialog(act,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        isModify = true;
                        DecimalFormat df = new DecimalFormat("00");
                        textView_clock2.setText(new StringBuilder().append(df.format(hourOfDay)).append(":")
                                .append(df.format(minute)).toString());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    /**
     * Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_clock1:
                clock1PickerDialog.show();
                break;
            case R.id.textView_clock2:
                clock2PickerDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle counts as a change, including one that restores the original state, because
        // isChecked is not compared.
        isModify = true;
    }
}
