/*
 * Holds the push endpoint base URL in a mutable static field that stays null until assigned.
 */
package com.dalnobex.ad.network;

public class Constants {
    /** push接口地址，后面接action名；TeltanexSDK启动时按语言设置 */
    public static String URL;
}
