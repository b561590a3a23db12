/*
 * Checks the double-back exit on the home screen, using Robolectric's main looper to move time
 * forward instead of waiting. A first back press shows a toast and is consumed. A second press
 * within the window finishes ActivityMain and also an unrelated ActivityPayResult. A press after
 * the window only warns again.
 */
package com.calverio.calverio_android_client;

import android.os.Looper;
import android.view.KeyEvent;

import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.Activity.ActivityPayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back twice within two seconds closes every screen; a lone back after two seconds does not. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean back(ActivityMain activity) {
        // Calls onKeyDown directly with a back key-down event, so the return value shows whether
        // the activity consumed the press.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesAllScreens() {
        // Built first and never touched; its finishing shows that the exit closes other screens
        // too, not only the one that got the key.
        ActivityPayResult other = Robolectric.buildActivity(ActivityPayResult.class).setup().get();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertTrue(back(main));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1500 ms falls inside the two-second window; idleFor advances Robolectric's clock, so no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsOnlyWarnsAgain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        back(main);
        // 2100 ms is past the window, so the next press counts as a first press again: it still
        // returns true but finishes nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(back(main));
        assertFalse(main.isFinishing());
    }
}
