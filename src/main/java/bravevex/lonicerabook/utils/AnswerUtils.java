/*
 * Picks one of five string resources from the hour of timeMs, read in the device's default time
 * zone, and returns its text from the given context.
 */
package bravevex.lonicerabook.utils;

import android.content.Context;

import java.util.Calendar;

import bravevex.lonicerabook.R;

/**
 * The "Bohe echo" reply shown after a transaction is saved, chosen by the time of day.
 */
public class AnswerUtils {

    public static String getAnswer(Context context, long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int id;
        // Hour bands are half-open: 5–10 morning, 11–13 noon, 14–17 afternoon, 18–22 evening; 23
        // and 0–4 fall through to night, so 23:30 gives night.
        if (hour >= 5 && hour < 11) {
            id = R.string.utils_answer_morning;
        } else if (hour >= 11 && hour < 14) {
            id = R.string.utils_answer_noon;
        } else if (hour >= 14 && hour < 18) {
            id = R.string.utils_answer_afternoon;
        } else if (hour >= 18 && hour < 23) {
            id = R.string.utils_answer_evening;
        } else {
            id = R.string.utils_answer_night;
        }
        return context.getString(id);
    }
}
