/*
 * Builds AppActivity through setup(), which runs create, start and resume. idle runs main-looper
 * tasks that are due, such as the store's answers. nativeCalls lists messages logged under the tag
 * cocos2dcpp in the order they were logged; ShadowLog is reset between tests, so each test's list
 * starts empty.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// What the tests do as the game and as Android: start the app, run the main looper, read the native calls.
public final class Game {
    private Game() {
    }

    public static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    // Starts the activity that the app asked Android to start last.
    public static <T extends Activity> T startNext(Class<T> activityClass) {
        // getNextStartedActivity also removes the intent it returns, so each started activity can
        // be taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    // The calls that reached the game's native library, as its stand-in logged them.
    public static List<String> nativeCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
