package com.gardabex.androidu3d_qdazzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {

    private GameMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
    }

    /** Lets posted work and view animations run to their end. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What was logged under the tag, in order. */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> toUnity() {
        return logged("Unity");
    }

    private static List<String> toSdk() {
        return logged("QCentroSDK");
    }

    @Test
    public void startInitialisesTheSdkAndFadesTheSplashOutWhenUnityHasLoaded() {
        assertTrue(toSdk().contains("initSDK appId=placeholder-comm-appid appKey=placeholder-comm-appkey"));
        assertTrue(toSdk().contains("openPayLimit"));
        ViewGroup unityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(unityView instanceof UnityPlayer);
        assertSame(unityView, activity._splashBg.getParent());
        assertSame(activity._splashImage, activity._splashBg.getChildAt(0));

        activity.OnUnityEngineLoaded();
        idle();

        assertNull(activity._splashBg);
        assertEquals(0, unityView.getChildCount());
    }
}
