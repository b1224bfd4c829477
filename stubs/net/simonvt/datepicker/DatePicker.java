// Stand-in for the simonvt date picker backport (not served by any registry): android.widget.DatePicker
// does the work.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the date; the month is 0-based. */
    public void init(int year, int monthOfYear, int dayOfMonth) {
        init(year, monthOfYear, dayOfMonth, null);
    }
}
