package com.ixnotia.admediation.type;

/** The price grade of a cached ad; Default until it is graded. */
public enum DGAdCacheGroupGrade {
    /**
     * After Default the grades run from High down to Low, in ordinal order.
     */
    Default,
    High,
    Middle,
    Low
}
