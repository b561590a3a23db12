/*
 * Checks the settings page, the protocol and about web pages and the help-and-feedback page, each
 * activity built and resumed by Robolectric. A ShopServer is started before each test and stopped
 * after it. TestSupport.startServer also points XNRNetworkManager.SERVER_IP at that server, so the
 * loaded page URLs and the feedback request go to it.
 */
package com.calverio.calverio_android_client;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityHelpFeedback;
import com.calverio.calverio_android_client.Activity.ActivitySetting;
import com.calverio.calverio_android_client.Activity.ActivityWebView;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the protocol and about pages, help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String title(Activity activity, int top) {
        // Looks up top_title only inside the view with id top, which is the page's title bar, and
        // returns its text.
        return ((TextView) activity.findViewById(top).findViewById(R.id.top_title)).getText().toString();
    }

    private ActivityWebView page(Intent intent) {
        // setup() runs the activity through create, start and resume, so the intent's extras are
        // read and the page is loaded before this returns.
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    @Test
    public void settingsOpensProtocolAndAboutPagesOpen() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals("设置", title(setting, R.id.setting_top));
        setting.findViewById(R.id.setting_protocol_rl).performClick();
        // Robolectric records the activity a click launches but does not start it, so the recorded
        // intent is taken back and built here.
        ActivityWebView protocol = page(shadowOf(setting).getNextStartedActivity());
        assertEquals("安家帮用户协议", title(protocol, R.id.web_view_top));
        // The expected URL is the server's base URL, which TestSupport.startServer set, followed
        // by /html/protocol.html.
        assertEquals(server.url() + "/html/protocol.html",
                shadowOf((WebView) protocol.findViewById(R.id.web_view_wv)).getLastLoadedUrl());

        // The source extra "abount" selects the about page; the intent is built by hand because no
        // click in this test opens it.
        ActivityWebView about = page(new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class).putExtra("source", "abount"));
        assertEquals("关于安家帮", title(about, R.id.web_view_top));
    }

    @Test
    public void feedbackRefusesEmptyTextAndReachesTheServer() throws Exception {
        // A phone is saved under the key "tel" before the activity is built, so it is already in
        // local storage from the page's first step.
        PLPLocalStorage.getSington().savebyKey(RuntimeEnvironment.getApplication(), "tel", "13800000000");
        final ActivityHelpFeedback activity = Robolectric.buildActivity(ActivityHelpFeedback.class).setup().get();
        assertEquals("帮助和反馈", title(activity, R.id.help_feedback_top));
        activity.findViewById(R.id.help_feedback_submit).performClick();
        // An empty text is refused on the device: the toast shows and the activity stays open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.help_feedback_content)).setText("师傅很专业");
        activity.findViewById(R.id.help_feedback_submit).performClick();
        // Idles the main looper until the server's answer lets the activity finish, and fails
        // after ten seconds.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
