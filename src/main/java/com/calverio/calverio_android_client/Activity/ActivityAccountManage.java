/*
 * Shows the stored nickname, username, sex, masked phone and VIP level of the account, and lets
 * the user change sex through a picker, open the phone-change screen, or log out. The labels
 * always come from PLPLocalStorage through setData, which runs on every onResume and again after
 * the server answers a sex edit. Logging out blanks each stored login key and sets result 102
 * before finishing. Every other way out keeps the result 103 set in onCreate.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Popview.SexPicker;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理页面：登出返回 102，其他方式离开返回 103
 */
public class ActivityAccountManage extends BaseActivity implements View.OnClickListener, SexPicker.SexPickerClickListener {

    /**
     * Every local-storage key blanked on logout; a key not listed here keeps its value after
     * logout.
     */
    private static final String[] LOGINKEYS = {"tel", "password", "personInfo", "id", "username", "nikename",
            "sex", "birthday", "vip", "photo", "vipcount", "couponcount", "address"};

    private View account_manage_top;
    private TextView top_title;
    private Button top_left_btn;
    private TextView account_nike_tv, account_name_tv, account_sex_tv, account_phone_tv, account_vip_tv;
    private View account_sex_rl, account_phone_rl;
    private Button account_logout_btn;
    /**
     * Created once in initView and reused for every show; its button presses arrive in
     * sexButtonClick.
     */
    private SexPicker sexPicker;
    /**
     * Shared network singleton; onDestroy passes this activity to destroyNetwork.
     */
    private XNRNetworkManager xnrNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_account_manage);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        // Set first so that leaving by the top button or system back returns 103; only the logout
        // branch overwrites it with 102.
        setResult(103);
        initView();
    }

    private void initView() {
        account_manage_top = findViewById(R.id.account_manage_top);
        top_title = (TextView) account_manage_top.findViewById(R.id.top_title);
        top_title.setText("账号管理");
        top_left_btn = (Button) account_manage_top.findViewById(R.id.top_left_btn);
        top_left_btn.setVisibility(View.VISIBLE);
        top_left_btn.setOnClickListener(this);

        account_nike_tv = (TextView) findViewById(R.id.account_nike_tv);
        account_name_tv = (TextView) findViewById(R.id.account_name_tv);
        account_sex_tv = (TextView) findViewById(R.id.account_sex_tv);
        account_phone_tv = (TextView) findViewById(R.id.account_phone_tv);
        account_vip_tv = (TextView) findViewById(R.id.account_vip_tv);
        account_sex_rl = findViewById(R.id.account_sex_rl);
        account_sex_rl.setOnClickListener(this);
        account_phone_rl = findViewById(R.id.account_phone_rl);
        account_phone_rl.setOnClickListener(this);
        account_logout_btn = (Button) findViewById(R.id.account_logout_btn);
        account_logout_btn.setOnClickListener(this);

        sexPicker = new SexPicker(this);
        sexPicker.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从修改手机号页面回来时重新读取
        setData();
    }

    /**
     * Fills the labels from the map returned by getAccountManageInfo. Sex and vip are stored as
     * index strings: an empty string shows nothing, and otherwise the number picks an array entry,
     * e.g. a stored sex of "1" shows Constant.SEXES[1]. A stored value must therefore be empty or
     * a valid index into that array.
     */
    private void setData() {
        Map<String, String> info = PLPLocalStorage.getSington().getAccountManageInfo(this);
        account_nike_tv.setText(info.get("nikename"));
        account_name_tv.setText(info.get("username"));
        String sex = info.get("sex");
        account_sex_tv.setText(sex.equals("") ? "" : Constant.SEXES[Integer.parseInt(sex)]);
        // The phone number is shown only after passing through Utils.hidePhoneNumber.
        account_phone_tv.setText(Utils.hidePhoneNumber(info.get("tel")));
        String vip = info.get("vip");
        account_vip_tv.setText(vip.equals("") ? "" : Constant.VIP[Integer.parseInt(vip)]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.account_sex_rl:
                sexPicker.show();
                break;
            // Started without a request code; the new number reaches the label through setData in
            // onResume when this screen comes back.
            case R.id.account_phone_rl:
                Intent intent = new Intent();
                intent.setClass(this, ActivityAlterPhone.class);
                startActivity(intent);
                break;
            case R.id.account_logout_btn:
                // Each login key is overwritten with an empty string rather than removed, so later
                // reads get "", the same value setData treats as unset for sex and vip.
                for (String key : LOGINKEYS) {
                    PLPLocalStorage.getSington().savebyKey(this, key, "");
                }
                // 102 tells the caller the user logged out, replacing the 103 set in onCreate.
                setResult(102);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the picker's buttons: type 0 returns without any request, and any other type is
     * treated as a confirm.
     */
    @Override
    public void sexButtonClick(int type, String value) {
        if (type == 0) {
            return;
        }
        // value 为 null：没有滚动就点了确定，选中的是显示在中间的第一项
        String sex = value == null ? "0" : String.valueOf(Arrays.asList(Constant.SEXES).indexOf(value));
        // The value sent is the position of the chosen label in Constant.SEXES as a string, the
        // same index form setData reads back; a label not in the array would give "-1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("sex", sex);
        xnrNetworkManager.startProgressDialog(this);
        // Whatever the answer, the callback only rereads local storage through setData; it neither
        // parses respond nor stores the new sex itself.
        xnrNetworkManager.editPersonInfo(this, map, new XNRNetworkListener() {
            @Override
            public void onFinish(String respond, XNRNetworkType type) {
                setData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to the shared manager's destroyNetwork as the screen is torn down.
        xnrNetworkManager.destroyNetwork(this);
    }
}
