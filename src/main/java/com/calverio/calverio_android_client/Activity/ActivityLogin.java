/*
 * Signs a user in with phone number and password, or hands off to ActivityQuickLogin, and tells
 * the launching screen about success through a result code picked from the "flag" extra. A
 * password login is two requests in a row: LOGIN, then PERSONINFO for the same tel. Only after the
 * second reply are the number and password stored and the result set. tel and pwd live in fields
 * because those replies arrive later in onFinish. A quick login that returns QUICK + 1 finishes
 * the same way, through loginResult.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MallFragment;
import com.calverio.calverio_android_client.Fragment.MyPageFragment;
import com.calverio.calverio_android_client.Fragment.OrderFragment;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面，flag 决定返回给调用者的结果码
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, XNRNetworkListener {

    /**
     * Request code for ActivityQuickLogin; a success is expected back as QUICK + 1, that is 1501.
     */
    public static int QUICK = 1500;

    private View login_top;
    private TextView top_title;
    private Button top_left_btn;
    private EditText login_phone_et;
    private EditText login_pwd_et;
    private Button login_btn;
    private TextView login_quick_tv;
    private XNRNetworkManager xnrNetworkManager;
    /**
     * flag is read once in onCreate; tel and pwd keep the values of the last login press so both
     * onFinish steps use them.
     */
    private String flag, tel, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_login);
        // Shared instance; onDestroy hands this activity to destroyNetwork when the screen goes
        // away.
        xnrNetworkManager = XNRNetworkManager.getInstance();
        flag = getIntent().getStringExtra("flag");
        initView();
    }

    private void initView() {
        login_top = findViewById(R.id.login_top);
        top_title = (TextView) login_top.findViewById(R.id.top_title);
        top_title.setText("登录");
        top_left_btn = (Button) login_top.findViewById(R.id.top_left_btn);
        top_left_btn.setVisibility(View.VISIBLE);
        top_left_btn.setOnClickListener(this);

        login_phone_et = (EditText) findViewById(R.id.login_phone_et);
        login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        login_quick_tv = (TextView) findViewById(R.id.login_quick_tv);
        login_quick_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.login_btn:
                tel = login_phone_et.getText().toString().trim();
                // The phone number is trimmed but the password is taken as typed, so spaces in it
                // count.
                pwd = login_pwd_et.getText().toString();
                // An empty field, or a phone of only spaces, shows a toast and sends nothing.
                if (tel.equals("") || pwd.equals("")) {
                    ToastUtil.show(this, "请输入手机号和密码");
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("tel", tel);
                map.put("password", pwd);
                xnrNetworkManager.startProgressDialog(this);
                xnrNetworkManager.login(this, map, this);
                break;
            case R.id.login_quick_tv:
                Intent intent = new Intent();
                intent.setClass(this, ActivityQuickLogin.class);
                startActivityForResult(intent, QUICK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        // The LOGIN reply body is not read here; it only triggers the person-info request keyed by
        // the same tel.
        if (type == XNRNetworkType.LOGIN) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("tel", tel);
            xnrNetworkManager.getPersonInfo(this, map, this);
        } else if (type == XNRNetworkType.PERSONINFO) {
            // Credentials are saved only once both replies have come in.
            PLPLocalStorage.getSington().saveTelPWD(this, tel, pwd);
            loginResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a cancelled or other quick login leaves this screen open.
        if (requestCode == QUICK && resultCode == QUICK + 1) {
            loginResult();
        }
    }

    /**
     * Maps flag to the caller's request code plus one: for example "order" gives
     * OrderFragment.ORDERFRAGMENT + 1, which ActivitySortInfo checks, and a null or unknown flag
     * falls to MyPageFragment.LOGINTAG + 1.
     */
    private void loginResult() {
        Intent intent = new Intent();
        if ("mall".equals(flag)) {
            setResult(MallFragment.MALL + 1, intent);
        } else if ("order".equals(flag)) {
            setResult(OrderFragment.ORDERFRAGMENT + 1, intent);
        } else if ("mycard".equals(flag)) {
            setResult(ActivityMyWorryFreeCard.MYCARD + 1, intent);
        } else {
            setResult(MyPageFragment.LOGINTAG + 1, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xnrNetworkManager.destroyNetwork(this);
    }
}
