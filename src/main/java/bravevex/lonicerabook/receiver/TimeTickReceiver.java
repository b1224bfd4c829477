/*
 * Runs on each time-tick broadcast and, while the app is not in the foreground, posts at most one
 * reminder notification per tick. notifyWeekReport is tried first. If it returns true,
 * notifyRecord is skipped, so a weekly summary and a bookkeeping reminder never go out on the same
 * tick. Each helper saves its send time in the user prefs before notifying. A same-day check
 * against that saved time limits each notification to once per calendar day.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.summary.SummaryActivity;
import bravevex.lonicerabook.bean.ReminderType;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.prefs.UserPrefsManager;
import bravevex.lonicerabook.utils.ActivityMonitor;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.NotificationUtils;

/**
 * 一分钟定时广播接收器
 *
 */
public class TimeTickReceiver extends BroadcastReceiver {
    public TimeTickReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, so every check below runs once per system tick.
        if (!action.equals(Intent.ACTION_TIME_TICK)) {
            return;
        }

        //如果App正在前台，则不需要弹出提醒通知
        if (ActivityMonitor.isAppRunningForeground()) {
            return;
        }

        //如果通知了周报，则不进行记账提醒
        if (notifyWeekReport(context)) {
            return;
        }

        //否则检查是否需要记账提醒
        if (notifyRecord(context)) {
            return;
        }

    }

    /**
     * 如果当前时间是周一10点到22点之间，且今天没有推送过周报，则推送上周周报
     */
    private boolean notifyWeekReport(Context context) {
        UserPrefsManager userPrefsManager = AppPrefsManager.getInstance(context).getUserPrefsManager();
        // Both times are epoch milliseconds; the saved value is the last time a weekly report was
        // posted.
        long lastTimestamp = userPrefsManager.getNotifyLastWeekReportTime();
        long nowTimestamp = System.currentTimeMillis();
        //如果上周周报在将来才推过，则不用再推
        if (lastTimestamp >= nowTimestamp) {
            return false;
        }
        //同一天推送过了，则不再推送
        if (DateTimeUtils.isSameDay(lastTimestamp, nowTimestamp)) {
            return false;
        }

        // Weekday and hour are read from a Calendar in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowTimestamp);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //不是或者时间不对，则不推送
        if (hour < 10 || hour > 22) {
            return false;
        }

        if (weekDay != Calendar.MONDAY) {
            return false;
        }

        // The stamp is written before notifying, so later ticks on the same Monday stop at the
        // same-day check above.
        userPrefsManager.setNotifyLastWeekReportTime(nowTimestamp);

        // The previous week's bounds, computed by DateTimeUtils from now, go to SummaryActivity as
        // the weekStart and weekEnd extras.
        long weekStart = DateTimeUtils.getLastChinaWeekStart(nowTimestamp);
        long weekEnd = DateTimeUtils.getLastChinaWeekEnd(nowTimestamp);

        Intent intent = new Intent(context, SummaryActivity.class);
        // The two flags are separate bits, so adding them equals OR-ing them. NEW_TASK allows a
        // start from outside an activity, and SINGLE_TOP reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("weekStart", weekStart);
        intent.putExtra("weekEnd", weekEnd);
        NotificationUtils.notifyIntent(context, context.getString(R.string.notify_week_report_ticker),
                context.getString(R.string.notify_week_report_title),
                context.getString(R.string.notify_week_report_content), intent);

        return true;
    }

    /**
     * 如果开启了记账提醒，且今天还没有记账也没有提醒过，则在晚上20点到22点之间提醒记账
     */
    private boolean notifyRecord(Context context) {
        UserPrefsManager userPrefsManager = AppPrefsManager.getInstance(context).getUserPrefsManager();
        // Only ReminderType.NONE disables the reminder; any other value lets the checks continue.
        ReminderType reminderType = userPrefsManager.getReminderType();
        //最后一次记账提醒的时间戳
        long lastTimestamp = userPrefsManager.getNotifyLastRecordTime();
        //最后一次记账的时间戳
        long lastRecordTimestamp = userPrefsManager.getLastAddTransactionTime();
        long nowTimestamp = System.currentTimeMillis();

        //没有开启记账提醒
        if (reminderType == ReminderType.NONE) {
            return false;
        }

        //今天已经有记账了，则不再提醒
        if (lastRecordTimestamp >= nowTimestamp || DateTimeUtils.isSameDay(lastRecordTimestamp, nowTimestamp)) {
            return false;
        }

        //今天已经提醒过了，则不再提醒
        if (lastTimestamp >= nowTimestamp || DateTimeUtils.isSameDay(lastTimestamp, nowTimestamp)) {
            return false;
        }


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowTimestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //不是或者时间不对，则不提醒
        if (hour < 20 || hour > 22) {
            return false;
        }

        //记录提醒时间戳
        userPrefsManager.setNotifyLastRecordTime(nowTimestamp);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pageType", 0);
        NotificationUtils.notifyIntent(context, context.getString(R.string.notify_record_ticker),
                context.getString(R.string.notify_record_title),
                context.getString(R.string.notify_record_content), intent);
        return true;
    }

}
