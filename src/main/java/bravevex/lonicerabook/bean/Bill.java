/*
 * Describes a recurring bill: a name, a default amount, a start time and a repeat period given by
 * one of the REPEAT_ constants, values 1 to 7. It is built from fields or from JSON, and
 * mReminderTime is not read from JSON.
 */
package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单（周期性交易项目）
 */
public class Bill {
    /**
     * 只有一次
     */
    public static final int REPEAT_ONE_TIME = 1;
    /**
     * 两周
     */
    public static final int REPEAT_TWO_WEEKS = 2;
    /**
     * 一个月
     */
    public static final int REPEAT_ONE_MONTH = 3;
    /**
     * 两个月
     */
    public static final int REPEAT_TWO_MONTHS = 4;
    /**
     * 三个月
     */
    public static final int REPEAT_THREE_MONTHS = 5;
    /**
     * 六个月
     */
    public static final int REPEAT_SIX_MONTHS = 6;
    /**
     * 一年
     */
    public static final int REPEAT_ONE_YEAR = 7;

    /**
     * ID
     */
    public long id;

    /**
     * 名称
     */
    public String name;

    /**
     * 默认金额
     */
    public double amount;

    /**
     * 默认开始日期
     */
    public int startTime;

    /**
     * 重复周期
     */
    public int repeatType;

    public Bill() {
    }

    public Bill(long id, String name, double amount, int startTime, int repeatType) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.startTime = startTime;
        this.repeatType = repeatType;
    }

    /**
     * Byte overload of the field constructor. The byte widens to int, so both constructors store
     * the same value.
     */
    public Bill(long id, String name, double amount, int startTime, byte repeatType) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.startTime = startTime;
        this.repeatType = repeatType;
    }

    /**
     * All five keys are required, and a missing one makes its getter throw JSONException.
     * repeatType is stored as given, without checking that it matches a REPEAT_ constant.
     */
    public Bill(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.name = jsonObject.getString("name");
        this.amount = jsonObject.getDouble("amount");
        this.startTime = jsonObject.getInt("startTime");
        this.repeatType = jsonObject.getInt("repeatType");
    }

    // =================其他字段================

    /**
     * 下次到期时间
     */
    public long mReminderTime;

}
