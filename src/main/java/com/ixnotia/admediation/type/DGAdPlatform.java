/*
 * Ad networks an adapter reports through getPlatform, plus Unknown.
 */
package com.ixnotia.admediation.type;

public enum DGAdPlatform {
    Unknown,
    Toutiao,
    gdt,
    Kuaishou,
    baidu,
    sigmob,
    Mintegral,
    TapTap
}
