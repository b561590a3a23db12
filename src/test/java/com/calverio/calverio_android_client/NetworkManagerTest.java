/*
 * Calls XNRNetworkManager directly against a ShopServer that is started before each test and
 * stopped after it, with a plain Activity as the context. The shared listener asserts that it runs
 * on the main looper, then records each answer's type and body in step. From these records the
 * tests check which answers arrived and what they held. They also check what PLPLocalStorage kept
 * as a side effect and whether the progress dialog was closed. Failure replies and lost
 * connections are expected to raise a toast without ever reaching onFinish, and destroyNetwork is
 * expected to drop an answer that is still pending.
 */
package com.calverio.calverio_android_client;

import android.app.Activity;
import android.os.Looper;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private ShopServer server;
    private Activity activity;
    private final XNRNetworkManager manager = XNRNetworkManager.getInstance();
    /**
     * answers and bodies each gain one entry per onFinish call, so the same index in both belongs
     * to one reply.
     */
    private final List<XNRNetworkType> answers = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    private final XNRNetworkListener listener = new XNRNetworkListener() {
        @Override
        public void onFinish(String result, XNRNetworkType type) {
            // Requires the manager to deliver every answer on the main thread. A worker-thread
            // callback fails this assertion.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answers.add(type);
            bodies.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void personInfoAnswersOnMainThreadAndStoresProfile() throws Exception {
        // The dialog is opened first so the test can check afterwards that the answer closed it.
        manager.startProgressDialog(activity);
        manager.getPersonInfo(activity, map("tel", "13800000000"), listener);
        TestSupport.waitUntil(() -> !answers.isEmpty());

        assertEquals(XNRNetworkType.PERSONINFO, answers.get(0));
        assertTrue(bodies.get(0).contains("小王"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PLPLocalStorage storage = PLPLocalStorage.getSington();
        // The test never saves the phone, nickname or password itself, so finding them in storage
        // shows getPersonInfo stored the profile.
        assertEquals("13800000000", storage.getTel(activity));
        assertEquals("小王", storage.getPersonInfo(activity).get("nikename"));
        assertEquals("123456", storage.getPWD(activity));
    }

    @Test
    public void failureAnswerToastsReasonWithoutOnFinish() throws Exception {
        Map<String, String> map = map("tel", "13800000000");
        // The wrong password makes the server answer with a failure. The reason is toasted, the
        // dialog closes, and the listener is never called.
        map.put("password", "wrong");
        manager.startProgressDialog(activity);
        manager.login(activity, map, listener);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void noConnectionToastsWithoutOnFinish() throws Exception {
        // Stopping the server first leaves the request nothing to connect to, which is the
        // connection-failure path.
        server.stop();
        manager.getMall(activity, listener);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void editPersonInfoActsForStoredUserAndStoresSentFields() throws Exception {
        PLPLocalStorage.getSington().savebyKey(activity, "tel", "13800000000");
        // Only the nickname is sent. The user it applies to is the phone saved just above.
        manager.editPersonInfo(activity, map("nikename", "大王"), listener);
        TestSupport.waitUntil(() -> !answers.isEmpty());

        assertEquals(XNRNetworkType.ALTERNIKE, answers.get(0));
        assertEquals("大王", PLPLocalStorage.getSington().getPersonInfo(activity).get("nikename"));
        // the server changed the stored user's profile, named by the manager's "usertel"
        manager.getPersonInfo(activity, map("tel", "13800000000"), listener);
        TestSupport.waitUntil(() -> answers.size() == 2);
        assertTrue(bodies.get(1).contains("大王"));
    }

    @Test
    public void destroyNetworkDropsPendingAnswers() throws Exception {
        manager.startProgressDialog(activity);
        manager.getMall(activity, listener);
        // destroyNetwork is called while the GETMALL answer is still pending, and the dialog must
        // close at once.
        manager.destroyNetwork(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Two later requests through the application context show that the manager still delivers
        // answers after destroyNetwork.
        manager.getCity(RuntimeEnvironment.getApplication(), listener);
        manager.getCity(RuntimeEnvironment.getApplication(), listener);
        TestSupport.waitUntil(() -> answers.size() == 2);
        // After both city answers, the test sleeps and then drains the main looper. A GETMALL
        // answer that had not been dropped would be counted here.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertFalse(answers.contains(XNRNetworkType.GETMALL));
    }
}
