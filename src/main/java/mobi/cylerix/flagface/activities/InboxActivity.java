package mobi.cylerix.flagface.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.settings.Settings;

/**
 * Shows the inbox page. MainFragment finishes MainActivity when it opens this screen, so leaving
 * it starts MainActivity again.
 */
public class InboxActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);

        mWebView = (WebView) findViewById(R.id.inbox_web_view);
        // Links and redirects stay in this WebView instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(Settings.getInboxUrl());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }
}
