/*
 * Stand-in for the Unity engine's player view, not the engine: a plain FrameLayout that the
 * activity can add views to, and a UnitySendMessage that logs each message under the tag "Unity"
 * instead of handing it to a script.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + ": " + message);
    }
}
