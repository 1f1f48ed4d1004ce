package com.dalnobex.ad.util;

public class Const {
    /** 是否从服务器下载(在线参数 OpenDownOnServer 为 yes 时) */
    public static boolean isDownOnServer;
}
