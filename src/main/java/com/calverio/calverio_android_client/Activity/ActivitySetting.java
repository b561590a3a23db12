/*
 * Settings screen whose title bar closes it and whose protocol row opens ActivityWebView on the
 * protocol page.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

public class ActivitySetting extends BaseActivity implements View.OnClickListener {

    private View setting_top;
    private Button back_btn;
    private TextView top_title;
    private View setting_protocol_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_setting);
        setting_top = findViewById(R.id.setting_top);
        back_btn = (Button) setting_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) setting_top.findViewById(R.id.top_title);
        top_title.setText(Constant.SETTING);
        setting_protocol_rl = findViewById(R.id.setting_protocol_rl);
        // The protocol row and the back button share this activity as click listener and are told
        // apart by view id in onClick.
        setting_protocol_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.setting_protocol_rl:
                Intent intent = new Intent();
                // "source" is the key ActivityWebView branches on; "protocol" gives it the
                // Constant.PROTOCOL title and /html/protocol.html.
                intent.putExtra("source", "protocol");
                intent.setClass(this, ActivityWebView.class);
                // Started without a request code, so nothing is returned here.
                startActivity(intent);
                break;
        }
    }
}
