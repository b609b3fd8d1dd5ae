/*
 * Lets a pager page report its position, given as a string.
 */
package com.free.data.recharge;

/**
 * A page of the payout plan pager that knows its position.
 */
public interface PagerItem {
    String getPosition();
}
