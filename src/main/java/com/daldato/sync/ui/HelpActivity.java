/*
 * Shows a bundled help page in a WebView without a title bar, picking the Chinese or English asset
 * by the current locale.
 */
package com.daldato.sync.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.daldato.sync.R;
import com.daldato.sync.utils.MiscUtil;

public class HelpActivity extends Activity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_about_web);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        webView.loadUrl(getHelpUrl());
    }

    public String getHelpUrl() {
        String str[] = MiscUtil.getLocale();
        String uri = "file:///android_asset/help_about.html";
        // Only language code zh keeps help_about.html; every other language gets
        // help_about_en.html.
        if (str[0].equals("zh")) {
            uri = "file:///android_asset/help_about.html";
        } else {
            uri = "file:///android_asset/help_about_en.html";
        }
        return uri;
    }
}
