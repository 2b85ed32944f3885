package com.bytedance.msdk.api.reward;

/** Stand-in for the GroMore SDK's reward of a rewarded ad (GroMore is not served by any registry). */
public interface RewardItem {
}
