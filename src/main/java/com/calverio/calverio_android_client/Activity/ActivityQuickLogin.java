/*
 * Logs in with a phone number and an SMS code. A valid number gets a code from
 * Utils.randomAuthString, sent through sendToMessage, while a one-second Timer counts down on the
 * resend button via mHandler. Confirm checks the typed code and number against auth and authTel,
 * then calls quickLogin. That call's QUICKLOGIN reply requests person info, and the PERSONINFO
 * reply returns result code ActivityLogin.QUICK+1 and finishes the screen. auth, authTel,
 * authCount and timerTask are shared among the click handler, the handler and the timer.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.SMSType;
import com.calverio.calverio_android_client.Utils.ToastUtil;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityQuickLogin extends BaseActivity implements View.OnClickListener, XNRNetworkListener {


    private Button quick_login_back_btn;
    private Button alter_base_info_phone_confirm_btn;
    private Button alter_base_info_phone_auth_btn;
    private EditText alter_base_info_phone_auth_et;
    private EditText alter_base_info_phone_phoneNumber_et;
    private String auth;
    // The number the code was sent to; only that number logs in with it.
    private String authTel;

    /**
     * Seconds left on the resend button; decremented each tick and reset to Constant.AUTHTIME when
     * the countdown ends.
     */
    private int authCount = Constant.AUTHTIME;
                private XNRNetworkManager xnrNetworkManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_quick_login);
        xnrNetworkManager= XNRNetworkManager.getInstance();
        initView();
    }
    private void initView(){
        quick_login_back_btn=(Button)findViewById(R.id.quick_login_back_btn);
        quick_login_back_btn.setOnClickListener(this);

        alter_base_info_phone_confirm_btn=(Button)findViewById(R.id.alter_base_info_phone_confirm_btn);
        alter_base_info_phone_confirm_btn.setOnClickListener(this);
        alter_base_info_phone_auth_btn=(Button)findViewById(R.id.alter_base_info_phone_auth_btn);
        alter_base_info_phone_auth_btn.setOnClickListener(this);
        alter_base_info_phone_auth_et=(EditText)findViewById(R.id.alter_base_info_phone_auth_et);
        alter_base_info_phone_phoneNumber_et=(EditText)findViewById(R.id.alter_base_info_phone_phoneNumber_et);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_quick_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
 switch (v.getId()){
     case R.id.alter_base_info_phone_auth_btn:
         sendAuthcode(alter_base_info_phone_phoneNumber_et.getText().toString());
         break;
     case R.id.alter_base_info_phone_confirm_btn:
         final String phone = alter_base_info_phone_phoneNumber_et.getText().toString();
         // All three must hold: a code was sent, the typed code matches it, and the number field
         // still holds the number it went to. For example, if a code is sent to one number and the
         // field is then edited, confirm does nothing.
         if (auth!=null&&auth.equals(alter_base_info_phone_auth_et.getText().toString())&&phone.equals(authTel)){
             Map<String, String> map = new HashMap<String, String>();
             map.put("tel", phone);
             // Only the quickLogin reply comes to this anonymous listener; the person-info reply
             // goes to the activity's onFinish.
             xnrNetworkManager.quickLogin(this, map, new XNRNetworkListener() {
                 @Override
                 public void onFinish(String respond, XNRNetworkType type) {
                     if (type == XNRNetworkType.QUICKLOGIN) {
                         Map<String, String> parames = new HashMap<String, String>();
                         parames.put("tel", phone);
                        xnrNetworkManager.getPersonInfo(ActivityQuickLogin.this, parames, ActivityQuickLogin.this);
                     }
                 }
             });
         }
         break;
     case R.id.quick_login_back_btn:
         finish();
         break;
     default:
         break;
 }
    }

    private void sendAuthcode(String phoneNumber) {
        // Eleven digits starting with 13, 15, 17 or 18 plus any digit, or with 147 or 145.
        String regExp = "^(((13[0-9]{1})|(15[0-9]{1})|(17[0-9]{1})|(18[0-9]{1})|147|145)\\d{8})$";

        // Checking the length first gives a wrong-length number its own message before the pattern
        // is tried.
        if (phoneNumber.length() != 11) {
            ToastUtil.show(this, "请检查您的手机号");
            return;
        } else {
            if (phoneNumber.matches(regExp)) {
                // Each successful send replaces auth and authTel, so only the latest code and
                // number are accepted.
                countDown();
                auth = Utils.randomAuthString();
                authTel = phoneNumber;
                Map<String, String> map = new HashMap<String, String>();
                map.put("tel", phoneNumber);
                map.put("msg", auth);
                map.put("type", String.valueOf(SMSType.SMSType_UserLogin));
                // No listener is passed here, so the send produces no onFinish call in this
                // activity.
                xnrNetworkManager.sendToMessage(this, map);
            } else {
                ToastUtil.show(this, "请输入正确的手机号");
            }
        }
    }
    /**
     * Created on the thread that builds the activity, so Timer-thread messages update the button
     * on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1:
                    alter_base_info_phone_auth_btn.setText(authCount+"秒后重发");
                    alter_base_info_phone_auth_btn.setClickable(false);
                    // Post-decrement: the value shown is compared before it drops. With AUTHTIME
                    // 3, ticks show 3, 2, 1, 0; on the 0 tick the count resets, the task stops and
                    // the button is enabled again.
                    if (authCount--==0){
                        authCount=Constant.AUTHTIME;
                        // Cancels only this task; the shared Timer stays usable for the next
                        // countdown.
                        timerTask.cancel();
                        alter_base_info_phone_auth_btn.setText("获取验证码");
                        alter_base_info_phone_auth_btn.setClickable(true);
                    }
                    break;
            }
        }
    };
    TimerTask timerTask;
    /**
     * One Timer per activity, cancelled in onDestroy.
     */
    Timer timer=new Timer();
    private void countDown(){
        // Off at once, so a second tap before the first tick starts no second countdown.
        alter_base_info_phone_auth_btn.setClickable(false);
        timerTask=new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=1;
                mHandler.sendMessage(message);
            }
        };
        // The first tick runs at once, then one every 1000 ms.
        timer.schedule(timerTask,0,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the activity is gone.
        timer.cancel();
        xnrNetworkManager.destroyNetwork(this);
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type== XNRNetworkType.PERSONINFO){
            Intent intent = new Intent();
            // ActivityLogin.QUICK+1 tells the caller that login and the person-info load finished.
            setResult(ActivityLogin.QUICK+1, intent);
            finish();
        }
    }
}
