/*
 * Drives the my-page tab of ActivityMain under Robolectric against a ShopServer that is started
 * before each test and stopped after it. setUp stores a phone number, builds the main activity,
 * switches to the my-page tab and waits for the photo view. The photo tests click the photo and
 * pick a dialog entry. They then answer the started request the way the photo picker would, and
 * check the profile kept by PLPLocalStorage against a fresh profile request to the server. A
 * further test hands MyPageFragment a reply that has no data and checks that the name header keeps
 * its text.
 */
package com.calverio.calverio_android_client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MyPageFragment;
import com.calverio.calverio_android_client.photoalbum.CropHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A new photo from the album is cropped and uploaded as the user's photo. */
@RunWith(RobolectricTestRunner.class)
public class MyPagePhotoTest {
    private ShopServer server;
    private Context ctx;
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
        // The phone number is saved before the activity is built, so the tab loads a logged-in
        // profile. The upload test later asks the server for the profile under this same number.
        PLPLocalStorage.getSington().savebyKey(ctx, "tel", "13800000000");
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.findViewById(R.id.bottom_mypage_bg).performClick();
        // The wait makes sure the photo view exists before any test clicks it through choose().
        TestSupport.waitUntil(() -> activity.findViewById(R.id.mypage_icon) != null);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test runs against its own fresh server.
        server.stop();
    }

    /** Clicks the photo and the dialog entry, and returns the request the app started. */
    private ShadowActivity.IntentForResult choose(int item) {
        activity.findViewById(R.id.mypage_icon).performClick();
        // item is the index of the entry in the photo dialog. The album tests pass 0, which is
        // expected to start a request with code CropHelper.REQUEST_CROP.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Returns both the intent and the request code, so the test can answer that exact request
        // with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Plays the other app's part. It reads the Uri the request placed under
     * MediaStore.EXTRA_OUTPUT, creates the folders above it, and copies a drawable from the source
     * tree there, replacing any older file. The source path is relative, so the test must run from
     * the module folder.
     */
    private static void writePhoto(Intent request) throws Exception {
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/icon_head.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void albumPhotoIsCroppedAndUploaded() throws Exception {
        ShadowActivity.IntentForResult pick = choose(0);
        assertEquals(CropHelper.REQUEST_CROP, pick.requestCode);
        // The image file must exist before the result is delivered. answerWithoutPhotoFails skips
        // this step and gets the failure toast instead.
        writePhoto(pick.intent);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // an encoded image, not the seeded profile's photo
        TestSupport.waitUntil(() -> PLPLocalStorage.getSington().getPersonInfo(ctx).get("photo").length() > 100);

        // The one-slot array lets the anonymous listener hand back a value. null means no reply
        // yet, and an empty string marks a reply without a parsable photo, which assertFalse then
        // rejects.
        final String[] onServer = {null};
        Map<String, String> map = new HashMap<>();
        map.put("tel", "13800000000");
        XNRNetworkManager.getInstance().getPersonInfo(ctx, map, new XNRNetworkListener() {
            @Override
            public void onFinish(String respond, XNRNetworkType type) {
                try {
                    onServer[0] = new JSONObject(respond).getJSONArray("data").getJSONObject(0).getString("photo");
                } catch (JSONException e) {
                    onServer[0] = "";
                }
            }
        });
        TestSupport.waitUntil(() -> onServer[0] != null);
        assertFalse(onServer[0].isEmpty());
        // The server's photo must equal the one stored locally, which shows the upload sent the
        // image that was saved.
        assertEquals(onServer[0], PLPLocalStorage.getSington().getPersonInfo(ctx).get("photo"));
    }

    @Test
    public void profileReplyWithoutDataKeepsTheHeader() throws Exception {
        final TextView name = activity.findViewById(R.id.mypage_name);
        // Waiting for the name means the fragment's own profile reply has already filled the
        // header before the test injects its reply.
        TestSupport.waitUntil(() -> name.getText().toString().equals("小王"));
        ((MyPageFragment) activity.getFragmentManager().findFragmentByTag("mypage")).onFinish("{\"code\":1,\"msg\":\"成功\"}", XNRNetworkType.PERSONINFO);
        // The injected reply has code 1 but no data key, so the header must still show the name
        // loaded earlier.
        assertEquals("小王", name.getText().toString());
    }

    @Test
    public void answerWithoutPhotoFails() {
        ShadowActivity.IntentForResult pick = choose(0);
        // No file was written to the output Uri, so the test expects the failure toast instead of
        // a crop.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
    }
}
