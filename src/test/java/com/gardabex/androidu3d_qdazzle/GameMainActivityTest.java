/*
 * Checks the game's activity against the SDK and Unity stubs by reading back the log. Each test
 * gets a freshly set-up activity and either calls its Unity-facing methods or feeds codes straight
 * into its SDK callback. It then compares the lines logged under "QCentroSDK" (calls into the SDK)
 * with those under "Unity" (messages to the game). ShadowLog.clear is called wherever earlier
 * steps would otherwise be counted. Photo tests also play the camera, gallery and crop apps by
 * answering the intents the activity started.
 */
package com.gardabex.androidu3d_qdazzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.tencent.bugly.proguard.aa;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {

    /**
     * Resolved against the working directory, so the tests must run from the module folder; any
     * non-empty image serves, since a saved photo is checked only for having some length.
     */
    private static final File PICTURE = new File("src/main/res/drawable/splash_screen.png");

    private ActivityController<GameMainActivity> controller;
    private GameMainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the activity visible, so SDK
        // initialisation and the splash are in place before each test body.
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        activity = controller.get();
    }

    /** Lets posted work and view animations run to their end. */
    private void idle() {
        // Robolectric's main looper is paused, so posted and delayed work, such as the splash
        // fade, runs only when its clock is advanced like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What was logged under the tag since the last clear, in order. */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The Unity stub logs "object.method: message". Removing the _AppRoot.OnNativeMessage prefix
     * leaves the bare message, so "_AppRoot.OnNativeMessage: LogoutSuccess" becomes
     * "LogoutSuccess". Messages to any other target keep their prefix.
     */
    private static List<String> toUnity() {
        List<String> messages = new ArrayList<>();
        for (String message : logged("Unity")) {
            messages.add(message.replace("_AppRoot.OnNativeMessage: ", ""));
        }
        return messages;
    }

    private static List<String> toSdk() {
        return logged("QCentroSDK");
    }

    private static String lastToUnity() {
        List<String> messages = toUnity();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Asserts that the SDK was called with each of the given parts in one call. */
    private static void assertSdkGot(String call, String... parts) {
        for (String line : toSdk()) {
            // The parts are plain substrings, checked in any order, and all of them must be on the
            // same log line.
            if (line.startsWith(call) && Arrays.stream(parts).allMatch(line::contains)) {
                return;
            }
        }
        throw new AssertionError(call + " " + Arrays.toString(parts) + " not in " + toSdk());
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void startInitialisesTheSdkAndFadesTheSplashOutWhenUnityHasLoaded() {
        // No call is made here: the start-up in start() already logged the initialisation and the
        // opened pay limit.
        assertTrue(toSdk().contains("initSDK appId=placeholder-comm-appid appKey=placeholder-comm-appkey"));
        assertTrue(toSdk().contains("openPayLimit"));
        // The first content child is the player view the base activity set as content; the splash
        // background is expected inside it, with the image as its first child.
        ViewGroup unityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(unityView instanceof UnityPlayer);
        assertSame(unityView, activity._splashBg.getParent());
        assertSame(activity._splashImage, activity._splashBg.getChildAt(0));

        activity.OnUnityEngineLoaded();
        idle();

        // Only after idle() has run the fade is the field expected to be cleared and the player
        // left with no children.
        assertNull(activity._splashBg);
        assertEquals(0, unityView.getChildCount());
    }

    @Test
    public void signInSendsSevenFieldsToUnityAndSwitchesWebusOn() {
        activity.CallSdkLogin();

        // The stub signs in uid "guest" with a random UUID token and a time in seconds. The
        // expected message is therefore uid|token|time|comm app id|sdk_uid|us app id|us app key,
        // seven fields.
        assertTrue(toUnity().get(0), toUnity().get(0).matches("AuthSuccess#guest\\|[0-9a-f-]{36}\\|\\d+\\|"
                + "placeholder-comm-appid\\|sdk-guest\\|placeholder-us-appid\\|placeholder-us-appkey"));
        // The stub answers openFlag=1 with webus_switch "true", which reaches Unity as status 1.
        assertSdkGot("openWebus", "webusAction=webusSwitch", "openFlag=1");
        assertEquals("WebusStatus#1", toUnity().get(1));

        ShadowLog.clear();
        // A sign-in answer with an empty token, and one with no extras, must send nothing.
        activity.callback.commonCallFunc(115, 0, "", bundle("uid", "u1", "comsdk_token", "",
                "comsdk_time", "100", "sdk_uid", "s1"));
        activity.callback.commonCallFunc(115, 0, "", null);
        assertEquals(Collections.emptyList(), toUnity());
    }

    @Test
    public void signOutSucceedsAfterASignInAndFailsWithout() {
        activity.CallSdkLogin();
        // The stub answers a sign-out with 120 while someone is signed in and with 121 otherwise,
        // so the second call fails.
        activity.CallSdkLogout();
        assertEquals("LogoutSuccess", lastToUnity());

        activity.CallSdkLogout();
        assertEquals("LogoutFail", lastToUnity());
    }

    @Test
    public void roleInfoReportsEnterServerAndTheServerAndLoginStatistics() {
        ShadowLog.clear();
        // Arguments are server id, server name, role id, role name, level and creation time. The
        // report uses the role name as user name and leaves the user id empty.
        activity.CallSetRoleInfo(7, "Server7", "r1", "Hero", "12", "1700000000");

        assertEquals(Arrays.asList(
                "uploadUserData type=ENTER_SERVER roleId=r1 roleName=Hero userId= userName=Hero serverId=7"
                        + " serverName=Server7 roleCTime=1700000000 roleLevel=12",
                "sendStatistics SELECT_SERVER", "sendStatistics LOGIN_GAME", "checkAntiStatus"), toSdk());
        // The stub answers the trailing checkAntiStatus at once, hence an AntiSign message.
        assertTrue(lastToUnity().startsWith("AntiSign#"));
    }

    @Test
    public void sendDataTakesTheBranchOfEachTypeAndHandsNothingOverForOthers() {
        List<List<String>> handedOver = new ArrayList<>();
        // Types 1 to 5 each start from a cleared log; type 5 is expected to hand nothing over.
        for (int t = 1; t <= 5; t++) {
            ShadowLog.clear();
            activity.CallSdkSendData(t, 7, "Server7", "r1", "Hero", "12", 500, 1700000000, 1700000100, "3", "u1");
            if (t == 4) {
                assertSdkGot("uploadUserData type=ROLE_LEVEL_UP", "serverId=7", "roleCTime=1700000000", "roleLevel=12");
            }
            List<String> calls = new ArrayList<>();
            for (String line : toSdk()) {
                // Cuts each line at " roleId=" so that only the call and its type are compared;
                // type 4's fields were checked in full above.
                calls.add(line.replaceAll(" roleId=.*", ""));
            }
            handedOver.add(calls);
        }
        assertEquals(Arrays.asList(
                Arrays.asList("sendStatistics SELECT_SERVER"),
                Arrays.asList("uploadUserData type=CREATE_ROLE"),
                Arrays.asList("uploadUserData type=ENTER_SERVER", "sendStatistics LOGIN_GAME"),
                Arrays.asList("uploadUserData type=ROLE_LEVEL_UP"),
                Collections.emptyList()), handedOver);

        ShadowLog.clear();
        activity.SendGameBeginLoadResource();
        assertEquals(Arrays.asList("sendStatistics LOAD_RESOURCE"), toSdk());
    }

    @Test
    public void payHandsWholeUnitsToTheSdkAndForwardsTheUnpaidAnswer() {
        activity.CallSdkPay("rc1", "p1", "Gems", "60 gems", 650, 10, 1, 60, "s1", "Server1", "role1", "Hero",
                12, "3", "order42", "ext", "u1");

        // 650 arrives as price 6, with the fraction dropped.
        assertSdkGot("pay price=6 amount=60 exchange=10 roleId=role1 roleName=Hero userId= userName=Hero"
                + " serverId=s1 serverName=Server1 moneyName=Gems desc=60 gems order=order42 extra=extra");
        // With the pay limit opened at start-up, the stub answers every order with code 4000, type
        // "0" and a pay_msg. Unity gets these as PayLimit#type|pay_msg.
        assertEquals(Arrays.asList("PayLimit#0|no payment was made"), toUnity());

        // A 4000 answer without a "type" is expected to add no message.
        activity.callback.commonCallFunc(4000, 0, "", bundle("pay_msg", "limit"));
        assertEquals(1, toUnity().size());
    }

    @Test
    public void exitShowsTheQuitDialogAndContinueKeepsPlaying() {
        // The stub's exitSDK shows nothing itself and answers 144 at once, so the dialog checked
        // here is the activity's.
        activity.CallSdkExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(dialog.isShowing());
        assertEquals("继续游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The positive button should only close the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void webusCallsHandTheirValuesOverAndItsAnswersReachUnity() {
        // The stub answers only the switch call: openFlag "0" gives webus_switch "false" and count
        // "0", hence the two messages. The page calls are only logged.
        activity.SwitchWeBus("0");
        activity.OpenSvipWeBus("600", "3", "Hero");
        activity.OpenQuesPageWeBus("700", "4", "Mage");
        activity.OpenChatViewWeBus("800", "5", "Rogue", "30", "world");
        activity.OpenChatPageWeBus();

        assertSdkGot("openWebus", "webusAction=webusSwitch", "openFlag=0");
        assertSdkGot("openWebus", "webusAction=showSVIPPage", "charge=600", "vip=3", "username=Hero");
        assertSdkGot("openWebus", "webusAction=showQuesPage", "charge=700", "vip=4", "username=Mage");
        assertSdkGot("openWebus", "webusAction=showChatView", "charge=800", "vip=5", "username=Rogue",
                "userlevel=30", "viewFlag=world");
        assertSdkGot("openWebus", "webusAction=showChatPage");
        assertEquals(Arrays.asList("WebusStatus#0", "WebusNewMsg#0"), toUnity());

        ShadowLog.clear();
        // Status 0 here shows that only "true" counts as on; the count 5 is passed through
        // unchanged.
        activity.callback.commonCallFunc(1200, 0, "", bundle("webus_switch", "1", "webus_num", "5"));
        assertEquals(Arrays.asList("WebusStatus#0", "WebusNewMsg#5"), toUnity());
    }

    @Test
    public void antiStatusSendsSevenFieldsInOrderWithDefaultsForWhatIsMissing() {
        activity.CheckAntiStatus();
        // Fields run
        // anti_addiction|user_type|board_type|gift_qualification|anti_exp_switch|anti_item_switch|anti_tips_switch,
        // and the stub's defaults give "0|adult|0|0|0|0|0".
        assertEquals("AntiSign#0|adult|0|0|0|0|0", lastToUnity());

        activity.callback.commonCallFunc(5001, 0, "", bundle("datatocp", "{\"anti_addiction\":\"a\","
                + "\"board_type\":\"b\",\"anti_exp_switch\":\"e\",\"anti_item_switch\":\"i\",\"anti_tips_switch\":\"t\"}",
                "user_type", "u", "gift_qualification", "g"));
        assertEquals("AntiSign#a|u|b|g|e|i|t", lastToUnity());

        activity.callback.commonCallFunc(5001, 0, "", bundle("datatocp", "{\"anti_addiction\":\"a\",\"board_type\":\"b\"}",
                "user_type", "u"));
        // A missing gift_qualification becomes empty and each missing switch becomes -1.
        assertEquals("AntiSign#a|u|b||-1|-1|-1", lastToUnity());

        activity.OpenRealView();
        assertTrue(toSdk().contains("openRealView"));
    }

    /** The camera or crop app: writes the picture into the request's output file and returns OK. */
    private void writePictureAndReturn(Intent request) throws Exception {
        // The request's output must be a file URI, since its path is written to directly.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(PICTURE.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private void allowPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void assertPhotoSaved() {
        // The text after "PhotoGraph#" is the path of the saved photo, which must exist and not be
        // empty.
        String message = lastToUnity();
        assertTrue(message, message.startsWith("PhotoGraph#"));
        assertTrue(new File(message.substring("PhotoGraph#".length())).length() > 0);
    }

    @Test
    public void cameraAndGalleryPicturesAreCroppedAndSaved() throws Exception {
        allowPhotos();

        activity.CallTakePhoto();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePictureAndReturn(camera);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked to work on the file the camera just wrote.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        writePictureAndReturn(crop);
        assertPhotoSaved();

        ShadowLog.clear();
        activity.CallOpenGallery();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.fromFile(PICTURE.getAbsoluteFile());
        // The gallery answers with the picture's file URI, which becomes the crop's input.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        writePictureAndReturn(crop);
        assertPhotoSaved();
    }

    @Test
    public void cropsThatCannotBeReadOrSavedSendNothingToUnity() throws Exception {
        allowPhotos();
        activity.CallTakePhoto();
        writePictureAndReturn(shadowOf(activity).getNextStartedActivity());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop app returns OK without leaving its output file.
        new File(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).delete();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // A file named DCIM keeps the photo from being written there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile());
        activity.CallTakePhoto();
        writePictureAndReturn(shadowOf(activity).getNextStartedActivity());
        // Camera and crop answer normally, but saving fails on the DCIM file. The log is not
        // cleared in between, so the empty list covers both cases.
        writePictureAndReturn(shadowOf(activity).getNextStartedActivity());
        assertEquals(Collections.emptyList(), toUnity());
    }

    @Test
    public void photosNeedTheStoragePermissionAndStopWhenCancelled() {
        activity.CallTakePhoto();
        activity.CallOpenGallery();
        // Without the storage permission neither call starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        allowPhotos();
        activity.CallTakePhoto();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The activity is expected to forward the result to the SDK: the camera request used code
        // 2, and a cancel is resultCode 0.
        assertTrue(toSdk().contains("onActivityResult requestCode=2 resultCode=0"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Collections.emptyList(), toUnity());
    }

    @Test
    public void urlsOpenInTheBrowser() {
        activity.OpenUrlOnDefaultBrowser("https://example.org/news");

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/news"), browser.getData());
    }

    @Test
    public void notchIsReportedOnlyWithTheDeviceFeature() {
        assertFalse(activity.IsSpecialScreen());
        // Without the device feature the info is false with zero points; with it, the property's
        // two points are passed through.
        assertEquals("false:0,0:0,0", activity.GetSpecialScreenInfo());

        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        assertTrue(activity.IsSpecialScreen());
        assertEquals("true:378,0:702,80", activity.GetSpecialScreenInfo());
    }

    @Test
    public void imeiAndBrightnessFallBackWhenTheDeviceHasNone() {
        assertEquals("", activity.GetImei());
        // With no stored setting, 0.5 is expected.
        assertEquals(0.5f, activity.GetScreenBrightness(), 0f);

        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals("861234567890123", activity.GetImei());
        // 51 out of 255 gives 0.2.
        assertEquals(0.2f, activity.GetScreenBrightness(), 0.0001f);
    }

    @Test
    public void buglyGetsTheChannelAndVersion() {
        activity.SetBuglyAppInfo("test-channel", "9.8.7");

        // Without an app id Bugly does not start and its getters answer "unknown"; it keeps the
        // values in its app info object all the same.
        assertEquals("test-channel", aa.b().s);
        assertEquals("9.8.7", aa.b().o);
    }

    @Test
    public void lifecycleAndNewIntentsReachTheSdk() {
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent("push")).pause().stop().destroy();

        List<String> calls = new ArrayList<>(toSdk());
        // Keeps only lines that are a bare "on..." word, dropping onNewIntent and
        // onActivityResult, whose lines carry arguments; the new intent is checked by its
        // "act=push" text below.
        calls.removeIf(call -> !call.matches("on\\w+"));
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onPause", "onStop", "onDestroy"), calls);
        assertSdkGot("onNewIntent", "act=push");
    }
}
