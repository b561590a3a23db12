/*
 * Collects a feedback text, sends it through XNRNetworkManager.feedback and closes once the
 * FEEDBACK answer arrives. onCreate wires the back and submit buttons to onClick, and onFinish
 * ignores every other response type.
 */
package com.calverio.calverio_android_client.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click and network listener, so the request passes this both as the context and
 * as the callback.
 */
public class ActivityHelpFeedback extends BaseActivity implements View.OnClickListener, XNRNetworkListener {

    private View help_feedback_top;
    private Button back_btn;
    private TextView top_title;
    private EditText help_feedback_content;
    private Button help_feedback_submit;
    private XNRNetworkManager xnrNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_help_feedback);
        // The shared manager is taken here and handed back for this activity in onDestroy.
        xnrNetworkManager = XNRNetworkManager.getInstance();
        help_feedback_top = findViewById(R.id.help_feedback_top);
        back_btn = (Button) help_feedback_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) help_feedback_top.findViewById(R.id.top_title);
        top_title.setText(Constant.HELPFEEDBACK);
        help_feedback_content = (EditText) findViewById(R.id.help_feedback_content);
        help_feedback_submit = (Button) findViewById(R.id.help_feedback_submit);
        help_feedback_submit.setText(Constant.SUBLIMT);
        help_feedback_submit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xnrNetworkManager.destroyNetwork(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.help_feedback_submit:
                // Trimmed before the check, so input made only of spaces counts as empty and is
                // never sent.
                String content = help_feedback_content.getText().toString().trim();
                if (content.equals("")) {
                    ToastUtil.show(this, "请输入反馈内容");
                    // Leaves the switch without opening a dialog or sending anything.
                    break;
                }
                Map<String, String> map = new HashMap<String, String>();
                // Only the trimmed text is sent, under the key "content".
                map.put("content", content);
                xnrNetworkManager.startProgressDialog(this);
                xnrNetworkManager.feedback(this, map, this);
                break;
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        // The success toast and finish follow any FEEDBACK answer; respond itself is not
        // inspected.
        if (type == XNRNetworkType.FEEDBACK) {
            ToastUtil.show(this, "提交成功，感谢您的反馈");
            finish();
        }
    }
}
