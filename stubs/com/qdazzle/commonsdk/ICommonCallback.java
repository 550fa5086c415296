/*
 * Stand-in for the game platform SDK, not the SDK itself: the callback through which the SDK
 * answers the game.
 */
package com.qdazzle.commonsdk;

import android.os.Bundle;

public interface ICommonCallback {

    void commonCallFunc(int code, int data, String desc, Bundle extras);
}
