package com.tradplus.ads.base.adapter.banner;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/** Stand-in for TradPlus's base of banner adapters (TradPlus is not served by any registry). */
public abstract class TPBannerAdapter extends TPBaseAdapter {
}
