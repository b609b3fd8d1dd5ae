/*
 * Plain holder for one share-and-earn task row; every field starts as an empty string, never null.
 */
package com.free.data.recharge.utils;

/**
 * A social task row (share and earn).
 */
public class RewardItem {
    public String id = "", title = "", details = "", reward = "", shareText = "", shareUrl = "", iconUrl = "";
}
