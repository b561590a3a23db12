/*
 * Covers login by password and by SMS code, changing the phone number, and the account screen,
 * each under Robolectric against a freshly started ShopServer. Screens are filled in and clicked
 * through their views. The outcome is checked in three places: the activity's result code, what
 * PLPLocalStorage holds, and, through serverProfile, what the server stored. The SMS tests read
 * the server's code with smsCode and try it with a wrong code or a wrong number before the right
 * pair, so each refusal is seen before the final success.
 */
package com.calverio.calverio_android_client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityAccountManage;
import com.calverio.calverio_android_client.Activity.ActivityAlterPhone;
import com.calverio.calverio_android_client.Activity.ActivityLogin;
import com.calverio.calverio_android_client.Activity.ActivityQuickLogin;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MallFragment;
import com.calverio.calverio_android_client.Fragment.MyPageFragment;
import com.calverio.calverio_android_client.Utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login by password or SMS code; the account screen: sex, phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The number the server knows with password 123456 and nickname 小王, as the assertions below
     * expect.
     */
    private static final String TEL = "13800000000";
    private ShopServer server;
    private Context ctx;
    /**
     * The same singleton the app writes to; the tests expect tel to read back empty whenever no
     * login has succeeded.
     */
    private PLPLocalStorage storage = PLPLocalStorage.getSington();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The customer's profile as the stand-in server holds it. */
    private JSONObject serverProfile(String tel) throws Exception {
        // Posts tel as a form field straight to /api/findinfobytel, so server-side changes are
        // checked apart from anything the app stored.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/findinfobytel").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("tel=" + URLEncoder.encode(tel, "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Takes the first entry of the data array; an empty array makes this throw.
            return new JSONObject(body).getJSONArray("data").getJSONObject(0);
        }
    }

    @Test
    public void passwordLoginAnswersTheCallersCodeAndStoresTheProfile() throws Exception {
        // The flag extra mall decides the result code, checked below as MallFragment.MALL + 1.
        Intent intent = new Intent(ctx, ActivityLogin.class).putExtra("flag", "mall");
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        type(login, R.id.login_phone_et, TEL);
        type(login, R.id.login_pwd_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // Login finishes only after the server's answer, so the result is read only once
        // isFinishing is true.
        TestSupport.waitUntil(() -> login.isFinishing());

        assertEquals(MallFragment.MALL + 1, shadowOf(login).getResultCode());
        assertEquals(TEL, storage.getTel(ctx));
        // A successful login leaves the password and the server's profile, nickname included, in
        // storage.
        assertEquals("123456", storage.getPWD(ctx));
        assertEquals("小王", storage.getPersonInfo(ctx).get("nikename"));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.login_phone_et, TEL);
        // With only the phone filled in, the refusal toast is checked at once, without waiting for
        // any answer.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_pwd_et, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password is refused through the server's answer, so this toast arrives later
        // and the test waits for its exact text.
        TestSupport.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Nothing is stored on a refused login; tel reads back as an empty string.
        assertEquals("", storage.getTel(ctx));
    }

    @Test
    public void quickLoginBySmsCode() throws Exception {
        final String tel = "13911112222";
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.login_quick_tv).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityQuickLogin.class.getName(), started.getComponent().getClassName());

        final ActivityQuickLogin quick = Robolectric.buildActivity(ActivityQuickLogin.class, started).setup().get();
        type(quick, R.id.alter_base_info_phone_phoneNumber_et, tel);
        quick.findViewById(R.id.alter_base_info_phone_auth_btn).performClick();
        // The auth button asks the server to send a code; smsCode exposes it so the test can type
        // it.
        TestSupport.waitUntil(() -> server.smsCode(tel) != null);

        // Appending a digit gives a code that cannot match; settle lets the refusal arrive before
        // the checks.
        type(quick, R.id.alter_base_info_phone_auth_et, server.smsCode(tel) + "1");
        quick.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();
        settle();
        assertFalse(quick.isFinishing());
        assertEquals("", storage.getTel(ctx));

        // the code logs in only the number it was sent to
        type(quick, R.id.alter_base_info_phone_phoneNumber_et, "13911113333");
        type(quick, R.id.alter_base_info_phone_auth_et, server.smsCode(tel));
        quick.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();
        settle();
        assertFalse(quick.isFinishing());
        assertEquals("", storage.getTel(ctx));

        type(quick, R.id.alter_base_info_phone_phoneNumber_et, tel);
        type(quick, R.id.alter_base_info_phone_auth_et, server.smsCode(tel));
        quick.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();
        TestSupport.waitUntil(() -> quick.isFinishing());
        assertEquals(ActivityLogin.QUICK + 1, shadowOf(quick).getResultCode());
        assertEquals(tel, storage.getTel(ctx));

        // Handing QUICK + 1 back to the login screen makes it finish with LOGINTAG + 1 for its own
        // caller.
        shadowOf(login).receiveResult(started, ActivityLogin.QUICK + 1, null);
        assertEquals(MyPageFragment.LOGINTAG + 1, shadowOf(login).getResultCode());
    }

    /**
     * Writes into storage the profile the server holds for TEL, so the account screen opens
     * without a login; sex 0 shows as the first sex entry and vip 0 as the plain-user label.
     */
    private void storeSeededProfile() {
        storage.savebyKey(ctx, "tel", TEL);
        storage.savebyKey(ctx, "nikename", "小王");
        storage.savebyKey(ctx, "sex", "0");
        storage.savebyKey(ctx, "vip", "0");
    }

    @Test
    public void accountShowsTheProfileAndChangesSex() throws Exception {
        storeSeededProfile();
        final ActivityAccountManage account = Robolectric.buildActivity(ActivityAccountManage.class).setup().get();
        assertEquals("小王", text(account, R.id.account_nike_tv));
        assertEquals("男", text(account, R.id.account_sex_tv));
        // The phone is shown masked, so it is compared with the output of Utils.hidePhoneNumber
        // rather than a literal.
        assertEquals(Utils.hidePhoneNumber(TEL), text(account, R.id.account_phone_tv));
        assertEquals("普通用户", text(account, R.id.account_vip_tv));

        account.findViewById(R.id.account_sex_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheel starts on sex 0; one row up selects the second entry, which the screen then
        // shows and stores as 1.
        dragUpOneRow(picker.findViewById(R.id.sex_picker));
        picker.findViewById(R.id.sex_picker_ok).performClick();
        TestSupport.waitUntil(() -> "女".equals(text(account, R.id.account_sex_tv)));
        assertEquals("1", storage.getAccountManageInfo(ctx).get("sex"));
        // The change must also reach the server, read back through serverProfile.
        assertEquals(1, serverProfile(TEL).getInt("sex"));
    }

    /** Drags the picker wheel up by one row (40dp), to the second entry. */
    static void dragUpOneRow(View wheel) {
        // All three events share t as down time; their event times step by 50 ms.
        long t = SystemClock.uptimeMillis();
        // Both distances are converted from dp with the display density, so the drag covers one
        // 40dp row at any density, starting 100dp down.
        float y = 100 * wheel.getResources().getDisplayMetrics().density;
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - row, 0));
    }

    /** Lets answers and animations that are under way arrive. */
    private static void settle() throws InterruptedException {
        // A fixed half-second sleep, then waitUntil on an always-true condition; used where the
        // expected outcome is that nothing changes, so there is no condition to wait for.
        Thread.sleep(500);
        TestSupport.waitUntil(() -> true);
    }

    @Test
    public void phoneChangeTakesTheSmsCodeTwice() throws Exception {
        storage.savebyKey(ctx, "tel", TEL);
        final String newTel = "13900001111";
        final ActivityAlterPhone alter = Robolectric.buildActivity(ActivityAlterPhone.class).setup().get();
        // The first code is sent to the stored TEL, not to a typed number.
        alter.findViewById(R.id.alter_base_info_phone_auth_btn).performClick();
        TestSupport.waitUntil(() -> server.smsCode(TEL) != null);
        type(alter, R.id.alter_base_info_phone_auth_et, server.smsCode(TEL));
        // Confirming with the old number's code passes the first step; the same code must then be
        // refused for the new number.
        alter.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();

        // the first code does not confirm the new phone
        type(alter, R.id.alter_base_info_phone_phoneNumber_et, newTel);
        type(alter, R.id.alter_base_info_phone_auth_et, server.smsCode(TEL));
        alter.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();
        // The refusal shows the check_auth string as a toast and is checked at once.
        assertEquals(alter.getString(R.string.check_auth), ShadowToast.getTextOfLatestToast());

        alter.findViewById(R.id.alter_base_info_phone_auth_btn).performClick();
        TestSupport.waitUntil(() -> server.smsCode(newTel) != null);
        // nor does its code confirm another number typed after it was sent
        type(alter, R.id.alter_base_info_phone_phoneNumber_et, "13900002222");
        type(alter, R.id.alter_base_info_phone_auth_et, server.smsCode(newTel));
        alter.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();
        settle();
        assertFalse(alter.isFinishing());

        type(alter, R.id.alter_base_info_phone_phoneNumber_et, newTel);
        type(alter, R.id.alter_base_info_phone_auth_et, server.smsCode(newTel));
        alter.findViewById(R.id.alter_base_info_phone_confirm_btn).performClick();
        TestSupport.waitUntil(() -> alter.isFinishing());
        assertEquals(newTel, storage.getTel(ctx));
        // After the change the server finds the profile under the new number.
        assertEquals(newTel, serverProfile(newTel).getString("tel"));
    }

    @Test
    public void leavingAnswers103AndLogOutAnswers102() throws Exception {
        storeSeededProfile();
        // A personInfo entry with a password is stored so that logout has a password to clear;
        // getPWD must return null afterwards.
        storage.savebyKey(ctx, "personInfo", "{\"password\":\"123456\"}");
        ActivityAccountManage account = Robolectric.buildActivity(ActivityAccountManage.class).setup().get();
        account.findViewById(R.id.top_left_btn).performClick();
        // Leaving by the top-left button finishes with 103.
        assertEquals(103, shadowOf(account).getResultCode());

        // A second instance is built because the first one has already finished.
        account = Robolectric.buildActivity(ActivityAccountManage.class).setup().get();
        account.findViewById(R.id.account_logout_btn).performClick();
        assertEquals(102, shadowOf(account).getResultCode());
        // Logout leaves tel as an empty string, the password as null and the nickname as an empty
        // string.
        assertEquals("", storage.getTel(ctx));
        assertNull(storage.getPWD(ctx));
        assertEquals("", storage.getAccountManageInfo(ctx).get("nikename"));
    }
}
