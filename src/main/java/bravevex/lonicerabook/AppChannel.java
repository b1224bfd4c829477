/*
 * Holds the channel name that the application passes to Baidu statistics.
 */
package bravevex.lonicerabook;

/**
 * 应用渠道定义
 */
public interface AppChannel {
    String BAIDU = "Baidu Market";
}
