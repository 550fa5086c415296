/*
 * Drives the game's activity by hand inside a Robolectric environment. main runs the single test
 * through JUnitCore. run builds the activity, then makes one reflective call per input line. After
 * each call, answerDevice drains the main looper and replies to every activity the game started.
 */
package com.gardabex.androidu3d_qdazzle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part and the device's: starts GameMainActivity under Robolectric, calls its public
 * methods as typed on standard input ("Name arg1 arg2 ...", "this" for a Context), prints what they return and all
 * that is logged, and answers camera, gallery and crop requests with the picture named by the
 * system property "picture" (cancelled when none is named).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /**
     * Running the class as a JUnit test lets Robolectric load the Android environment first; the
     * exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads running: end the run here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Read once per instance; with the default empty value every camera, gallery or crop request
     * is answered as cancelled.
     */
    private final String picture = System.getProperty("picture", "");

    @Test
    public void run() throws Exception {
        // Prints every Log call, the SDK stub's and the Unity messages among them, as it happens.
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().visible().get();
        answerDevice(activity);

        System.out.println("Ready: type a method's name and its arguments, one call a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // A blank line splits to a single empty word and is skipped; trimming first keeps
            // leading blanks from making one. Example: "Foo 3 this" gives ["Foo", "3", "this"].
            String[] words = line.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                call(activity, words);
                answerDevice(activity);
            }
        }
    }

    /** Calls the public method of that name whose typed parameters match the arguments. */
    private static void call(Activity activity, String[] words) throws IllegalAccessException {
        // getMethods also lists public methods inherited from Activity, in no fixed order, so of
        // two overloads with the same argument count either may be called.
        for (Method method : activity.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) {
                    // Each word is converted by its parameter type: an int parameter parses the
                    // word, a type the activity is an instance of (such as Context) gets the
                    // activity whatever word was typed, and any other type gets the word as a
                    // String.
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1])
                            : types[i].isInstance(activity) ? activity : words[i + 1];
                }
                Object result = method.invoke(activity, values);
                System.out.println(method.getReturnType() == void.class ? "done" : "returned " + result);
            } catch (NumberFormatException e) {
                System.out.println("not a number: " + e.getMessage());
            } catch (InvocationTargetException e) {
                System.out.println(words[0] + " threw " + e.getCause());
            }
            // Only the first method matching name and count is tried, even when its arguments
            // failed to convert.
            return;
        }
        System.out.println("no public method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    /** Runs posted work and animations, then answers what the activity started, until it starts nothing more. */
    private void answerDevice(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity removes each intent as it is read. An answer can make the
        // activity start another, as a camera result leads to a crop, and this same loop then
        // picks that one up.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // String.valueOf turns a missing action into "null" so the comparisons below don't
            // throw.
            String action = String.valueOf(intent.getAction());
            // The camera and crop deliver by writing the file named in EXTRA_OUTPUT; a pick
            // returns its choice as the result's data.
            boolean writes = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP");
            if (!writes && !action.equals(Intent.ACTION_PICK)) {
                System.out.println("started " + intent.getAction() + " " + intent.getData());
                continue;
            }
            if (picture.isEmpty()) {
                System.out.println(action + ": no picture named, cancelled");
                shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            } else if (writes) {
                // The output is taken to be a file URI: its path is written to directly on disk.
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.copy(new File(picture).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println(action + ": wrote " + picture + " to " + output);
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
            } else {
                System.out.println(action + ": picked " + picture);
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture).getAbsoluteFile())));
            }
            // Runs the activity's reaction to this result before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }
}
