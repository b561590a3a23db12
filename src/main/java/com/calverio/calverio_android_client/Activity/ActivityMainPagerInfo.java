/*
 * Shows a web page under a title bar, with the URL from the "data" extra and the title from
 * "title", and closes on the back button.
 */
package com.calverio.calverio_android_client.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.R;

/**
 * A home banner's page: extras "data" (the URL) and "title".
 */
public class ActivityMainPagerInfo extends BaseActivity implements View.OnClickListener {

    private View main_pager_info_top;
    private Button back_btn;
    private TextView top_title;
    private WebView main_pager_info_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_main_pager_info);
        main_pager_info_top = findViewById(R.id.main_pager_info_top);
        back_btn = (Button) main_pager_info_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) main_pager_info_top.findViewById(R.id.top_title);
        top_title.setText(getIntent().getStringExtra("title"));
        main_pager_info_wv = (WebView) findViewById(R.id.main_pager_info_wv);
        // JavaScript is on, and the plain WebViewClient keeps link clicks loading inside this
        // WebView rather than in another app.
        main_pager_info_wv.getSettings().setJavaScriptEnabled(true);
        main_pager_info_wv.setWebViewClient(new WebViewClient());
        // The URL is loaded exactly as passed in the extra.
        main_pager_info_wv.loadUrl(getIntent().getStringExtra("data"));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.top_left_btn) {
            finish();
        }
    }
}
