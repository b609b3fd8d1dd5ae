// Stand-in for the Facebook SDK's Sharer and Sharer.Result.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
