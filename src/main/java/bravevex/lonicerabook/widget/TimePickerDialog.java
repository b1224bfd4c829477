/*
 * Shows a titled dialog whose body holds a time picker. OK passes the picked hour and minute to
 * the listener and leaves dismissing the dialog to it.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.view.View;

import net.simonvt.timepicker.TimePicker;

import bravevex.lonicerabook.R;

/**
 * A time picker whose OK button reports the time; the listener dismisses the dialog.
 */
public class TimePickerDialog extends TitleDialog {
    private TimePicker picker;
    private OnTimeSetListener listener;

    public TimePickerDialog(Context context) {
        super(context);
        setTitle(R.string.utils_set_time);
        setContentView(R.layout.app_time_picker_dialog);
        picker = (TimePicker) findViewById(R.id.time_picker);
        // The listener is read when OK is clicked, so it may be set later; with none set, OK does
        // nothing.
        findViewById(R.id.done_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
                }
            }
        });
    }

    /**
     * Sets the 12- or 24-hour display first, then the hour and minute.
     */
    public void initTime(boolean is24Hour, int hourOfDay, int minute) {
        picker.setIs24HourView(is24Hour);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }
}
