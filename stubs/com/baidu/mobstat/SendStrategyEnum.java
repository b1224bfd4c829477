// Stand-in for the Baidu statistics SDK, whose served jar does not load on a JVM (its classes lack
// stack map frames): when collected logs would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
