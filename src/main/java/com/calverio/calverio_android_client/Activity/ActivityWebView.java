/*
 * Shows one of four fixed server pages in a WebView: setData picks the title and path from the
 * "source" extra and loads SERVER_IP plus that path. Any source other than "vip", "coupon" or
 * "protocol", including none, gets the about page.
 */
package com.calverio.calverio_android_client.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

/**
 * Help and information pages by the extra "source": "vip", "abount", "coupon" or "protocol".
 * Pages are served under SERVER_IP + /html/.
 */
public class ActivityWebView extends BaseActivity implements View.OnClickListener {

    private View web_view_top;
    private Button back_btn;
    private TextView top_title;
    private WebView web_view_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_web_view);
        // initView must come first, as setData writes to top_title and web_view_wv.
        initView();
        setData();
    }

    private void initView() {
        web_view_top = findViewById(R.id.web_view_top);
        back_btn = (Button) web_view_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) web_view_top.findViewById(R.id.top_title);
        web_view_wv = (WebView) findViewById(R.id.web_view_wv);
        web_view_wv.getSettings().setJavaScriptEnabled(true);
        // The plain WebViewClient keeps link clicks loading inside this WebView.
        web_view_wv.setWebViewClient(new WebViewClient());
    }

    private void setData() {
        String source = getIntent().getStringExtra("source");
        String path;
        // The literal comes first, so a missing "source" compares false instead of throwing.
        if ("vip".equals(source)) {
            top_title.setText(Constant.VIPHELP);
            path = "/html/viphelp.html";
        } else if ("coupon".equals(source)) {
            top_title.setText(Constant.COUPON_HELP);
            path = "/html/couponhelp.html";
        } else if ("protocol".equals(source)) {
            top_title.setText(Constant.PROTOCOL);
            path = "/html/protocol.html";
        } else {
            // "abount" and every unmatched or null source land here.
            top_title.setText(Constant.ABOUNTXNR);
            path = "/html/about.html";
        }
        // For example, source "coupon" loads SERVER_IP + "/html/couponhelp.html".
        web_view_wv.loadUrl(XNRNetworkManager.SERVER_IP + path);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_left_btn) {
            finish();
        }
    }
}
