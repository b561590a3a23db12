/*
 * Changes the user's phone number in two steps on one screen. In step one the stored number is
 * shown read-only. sendAuthcode generates a code, sends it with an SMS request and starts a
 * countdown. onClick then checks the typed code before alterPhone switches the screen to step two.
 * In step two the user types a new number and requests a fresh code, and confirm saves the number
 * through editPersonInfo only if both the code and the number match what was sent. The countdown
 * runs on a Timer whose tasks post messages to mHandler, which updates the code button; isFirst,
 * auth and authTel carry the state between the steps.
 */
package com.calverio.calverio_android_client.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.SMSType;
import com.calverio.calverio_android_client.Utils.ToastUtil;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityAlterPhone extends AppCompatActivity implements View.OnClickListener{

    private TextView top_title;
    private Button back_btn;
    private View top_phone;
    private EditText alter_base_info_phone_phoneNumber_et,alter_base_info_phone_auth_et;
    private Button alter_base_info_phone_auth_btn,alter_base_info_phone_confirm_btn;
    private View alter_base_info_oldpanel_ll,alter_base_info_newpanel_ll;
    private XNRNetworkManager xnrNetworkManager;
    /**
     * tel holds the stored number shown in step one; auth holds the last code generated here, and
     * typed codes are compared against it on the device.
     */
    private String tel,auth;
    // The number the code was sent to; only that number is saved with it.
    private String authTel;
    /**
     * Seconds left before the code button works again; the handler counts it down and sets it back
     * to Constant.AUTHTIME.
     */
    private int authCount = Constant.AUTHTIME;
    /**
     * True while the stored number is being confirmed; alterPhone sets it false for the step that
     * saves a new number.
     */
    private boolean isFirst = true;
    /**
     * Created on the main thread with the activity, so messages posted from the Timer's thread are
     * handled on the UI thread, where the button may be changed. For example, if AUTHTIME were 3,
     * the ticks show 3, 2 and 1. On the fourth tick, about three seconds in, the text just set to
     * 0 is replaced at once, the counter resets and the button is enabled again.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    alter_base_info_phone_auth_btn.setText(authCount+"秒后重发");
                    alter_base_info_phone_auth_btn.setClickable(false);
                    // The comparison uses the value before the decrement, so the reset happens on
                    // the tick that reads zero.
                    if(authCount--==0){
                        authCount = Constant.AUTHTIME;
                        timerTask.cancel();
                        alter_base_info_phone_auth_btn.setText("获取验证码");
                        alter_base_info_phone_auth_btn.setClickable(true);
                    }
                    break;
            }
        }
    };
    /**
     * Replaced by each countDown, so a cancel stops only the latest task; the shared Timer itself
     * keeps running until onDestroy.
     */
    TimerTask timerTask;
    Timer timer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_alter_phone);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        // initData must run before setData, which writes tel into the field that initView finds.
        initData();
        initView();
        setData();
    }

    private void setData() {
        alter_base_info_phone_phoneNumber_et.setText(tel);
        // The stored number can't be edited in step one; alterPhone makes the field editable for
        // the new number.
        alter_base_info_phone_phoneNumber_et.setFocusableInTouchMode(false);
    }

    private void initData() {
        tel = PLPLocalStorage.getSington().getTel(this);
    }

    private void initView() {
        top_phone = findViewById(R.id.top_phone);
        back_btn = (Button) top_phone.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("修改手机号");

        // body
        alter_base_info_phone_phoneNumber_et = (EditText) findViewById(R.id.alter_base_info_phone_phoneNumber_et);
        alter_base_info_phone_auth_et = (EditText) findViewById(R.id.alter_base_info_phone_auth_et);
        alter_base_info_phone_auth_btn = (Button) findViewById(R.id.alter_base_info_phone_auth_btn);
        alter_base_info_phone_auth_btn.setOnClickListener(this);
        alter_base_info_phone_confirm_btn = (Button) findViewById(R.id.alter_base_info_phone_confirm_btn);
        alter_base_info_phone_confirm_btn.setOnClickListener(this);

        alter_base_info_oldpanel_ll = findViewById(R.id.alter_base_info_oldpanel_ll);
        alter_base_info_newpanel_ll = findViewById(R.id.alter_base_info_newpanel_ll);
    }

    private void sendAuthcode(String phoneNumber){
        // The pattern already demands eleven digits after a 13x, 15x, 17x, 18x, 145 or 147 prefix,
        // so the length check only picks which toast is shown. For example, "1471234567" has ten
        // digits and gets the check-your-number toast, while "12012345678" has eleven digits but
        // fails the pattern.
        String patternString = "^(((13[0-9]{1})|(15[0-9]{1})|(17[0-9]{1})|(18[0-9]{1})|147|145)\\d{8})$";
        if(phoneNumber.length()!=11){
            ToastUtil.show(this,"请检查您的手机号");
        }else if(phoneNumber.matches(patternString)){
            countDown();
            // The code is generated here and sent to the server as msg; auth keeps it for the
            // comparison in onClick.
            auth = Utils.randomAuthString();
            authTel = phoneNumber;
            Map<String,String> map = new HashMap<String, String>();
            map.put("tel",phoneNumber);
            map.put("msg",auth);
            map.put("type",String.valueOf(SMSType.SMSType_UserModifyPassword));
            xnrNetworkManager.sendToMessage(this,map);
        }else{
            ToastUtil.show(this,"请输入正确的手机号");
        }
    }

    private void countDown() {
        // Off at once, so a second tap before the first tick starts no second countdown.
        alter_base_info_phone_auth_btn.setClickable(false);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask,0,1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_alter_phone, menu);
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
            case R.id.top_left_btn:
                ActivityAlterPhone.this.finish();
                break;
            case R.id.alter_base_info_phone_auth_btn:
                // In step one the field holds the stored number; in step two it holds whatever was
                // typed as the new number.
                sendAuthcode(alter_base_info_phone_phoneNumber_et.getText().toString());
                break;
            case R.id.alter_base_info_phone_confirm_btn:{
                String input_auth = alter_base_info_phone_auth_et.getText().toString();
                // Until a code has been requested, auth is null and equals on the typed text is
                // false. So alterPhone, which cancels timerTask, runs only after countDown has
                // created that task.
                if(isFirst){
                    if(input_auth.equals(auth)){
                        alterPhone();
                    }else{
                        ToastUtil.show(this,R.string.check_auth);
                    }
                }else{
                    String new_tel = alter_base_info_phone_phoneNumber_et.getText().toString();
                    // Both the code and the number must match. Editing the number after the code
                    // was sent makes the check fail, and nothing is saved.
                    if(input_auth.equals(auth) && new_tel.equals(authTel)){
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("tel",new_tel);
                        // The listener finishes the activity whatever the response holds.
                        xnrNetworkManager.editPersonInfo(this, map, new XNRNetworkListener() {
                            @Override
                            public void onFinish(String respond, XNRNetworkType type) {
                                ActivityAlterPhone.this.finish();
                            }
                        });
                    }else{
                        ToastUtil.show(this,R.string.check_auth);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Moves from step one to step two. It stops the countdown so a code can be requested for the
     * new number at once, and clears auth so the first code can't confirm the second step. It also
     * swaps the highlighted panel and empties both fields.
     */
    private void alterPhone() {
        authCount = Constant.AUTHTIME;
        timerTask.cancel();
        alter_base_info_phone_auth_btn.setText("获取验证码");
        alter_base_info_phone_auth_btn.setClickable(true);
        isFirst = false;
        auth = null;
        alter_base_info_oldpanel_ll.setBackgroundColor(getResources().getColor(R.color.white));
        alter_base_info_newpanel_ll.setBackgroundColor(getResources().getColor(R.color.calverio));
        alter_base_info_phone_phoneNumber_et.setText("");
        alter_base_info_phone_phoneNumber_et.setFocusableInTouchMode(true);
        alter_base_info_phone_phoneNumber_et.setHint(R.string.new_phone);
        alter_base_info_phone_auth_et.setText("");
        alter_base_info_phone_confirm_btn.setText(R.string.ok_alter);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops further ticks, so no more messages reach the handler to
        // change the button after the activity is gone.
        timer.cancel();
        xnrNetworkManager.destroyNetwork(this);
        super.onDestroy();
    }
}
