/*
 * Checks that starting the app registers the activity, reaches the native getLocalizedText, and
 * gets an answer to each of the store requests made on resume.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsWithTheGameLibraryLoaded() {
        AppActivity activity = Game.start();
        // idle runs the store's answers posted to the main looper; each one is logged once under
        // the tag SampleIAPManager.
        Game.idle();

        assertSame(activity, AppActivity.getAppContext());
        assertEquals("#3012", AppActivity.getLocalizedText(3012));
        assertEquals("[getLocalizedText 3012]", Game.nativeCalls().toString());
        // resume asked the store for the user, the pending purchases and the products
        assertEquals(3, ShadowLog.getLogsForTag("SampleIAPManager").size());
    }
}
