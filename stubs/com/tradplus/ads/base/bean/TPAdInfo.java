package com.tradplus.ads.base.bean;

/** Stand-in for TradPlus's description of a shown ad (TradPlus is not served by any registry). */
public class TPAdInfo {
    public String tpAdUnitId;
    /** The eCPM in yuan, as text. */
    public String ecpmcny;
    public String adSourceName;
    public String adSourceId;
}
