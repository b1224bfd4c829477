/*
 * Measures elapsed wall-clock milliseconds from a start call to a consume call. It uses either one
 * shared start time or a per-key entry in a static map, and start(key) also resets the shared
 * time.
 */
package bravevex.lonicerabook.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现方法耗时的测试接口
 */
public class TimeStatUtils {
    private static long start;
    private static Map<String, Long> map = new HashMap<>();

    public static void start() {
        start = System.currentTimeMillis();
    }

    public static void start(String key) {
        start = System.currentTimeMillis();
        map.put(key, start);
    }

    public static long consume() {
        return System.currentTimeMillis() - start;
    }

    public static long consume(String key) {
        Long t = map.get(key);
        // A key that was never started yields 0 rather than an error.
        return t != null ? System.currentTimeMillis() - t : 0L;
    }

    public static void printConsume() {
        Log.i("TAG", "consume time:" + consume());
    }

    public static void printConsume(String key) {
        Log.i(key, "consume time:" + consume(key));
    }
}
