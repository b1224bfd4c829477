/*
 * Shows a titled dialog whose body holds a date picker. The OK view passes the picked year, month
 * and day to the listener, and the dialog itself does not close.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.view.View;

import net.simonvt.datepicker.DatePicker;

import bravevex.lonicerabook.R;

/**
 * A date picker whose OK button reports the date; the listener dismisses the dialog. Months are
 * 0-based, as Calendar.MONTH.
 */
public class DatePickerDialog extends TitleDialog {
    private DatePicker picker;
    private OnDateSetListener listener;

    public DatePickerDialog(Context context) {
        super(context);
        setTitle(R.string.utils_set_date);
        setContentView(R.layout.app_date_picker_dialog);
        picker = (DatePicker) findViewById(R.id.date_picker);
        // The listener field is read at click time, so it may be set after construction; with none
        // set, OK does nothing.
        findViewById(R.id.done_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
    }

    /**
     * month is 0-based, so 0 is January.
     */
    public void initDate(int year, int month, int dayOfMonth) {
        picker.updateDate(year, month, dayOfMonth);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
