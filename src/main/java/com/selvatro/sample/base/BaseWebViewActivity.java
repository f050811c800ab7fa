/*
 * Shows web content in a WebView under a toolbar; the intent extras choose between loading a URL
 * and loading HTML text. The WebViewClient toggles the progress bar and isShowProNum when a page
 * starts and finishes. The WebChromeClient reads that flag on each progress step to write a
 * percentage into the title. Links that are not http or https are handed to other apps.
 */
package com.selvatro.sample.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.selvatro.sample.R;
import com.selvatro.sample.net.ApiClient;

/**
 * description：网页 (webFrom "url" 加载链接 webPath，其他加载网页数据 webPath)
 */
public class BaseWebViewActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pb_web_base)
    ProgressBar pbWebBase;//网页加载的进度条
    @BindView(R.id.web_base)
    WebView webBase;//网页view

    /**
     * True only between onPageStarted and onPageFinished, so progress reported after a finished
     * page leaves the title alone.
     */
    private boolean isShowProNum = false;//是否显示加载百分百文案
    private String webFrom;
    private String webTitle;
    private String webPath;

    @Override
    protected void onDestroy() {
        // Swaps the page out before the base class unbinds the views and drops requests.
        webBase.loadUrl("about:blank");
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        // The extras are webPath, webTitle and webFrom, each defaulting to the empty string.
        Bundle extras = getIntent().getExtras();
        webPath = extras.getString("webPath", "");//数据来源
        webTitle = extras.getString("webTitle", "");//网页标题
        webFrom = extras.getString("webFrom", "");
        initToolbar();

        // Matches the 0 to 100 range of newProgress.
        pbWebBase.setMax(100);
        WebSettings webSettings = webBase.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Together with overview mode, wide pages are zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webBase.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbWebBase.setProgress(newProgress);
                // Applies below 100 only: 42 shows the loading text with 42%, while 100 waits for
                // onPageFinished to put webTitle back.
                if (isShowProNum && newProgress < 100) {
                    toolbar.setTitle("加载中..." + newProgress + "%");
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webBase.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载显示加载进度
                pbWebBase.setVisibility(View.VISIBLE);
                isShowProNum = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 加载完成隐藏progressbar
                pbWebBase.setVisibility(View.GONE);
                isShowProNum = false;
                toolbar.setTitle(webTitle);
            }

            /**
             * http(s) 直接显示在当前Webview, 其他链接交给系统处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // BROWSABLE limits the handlers to activities that accept links opened from a
                    // browser.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // 加载URL或网页数据
        pbWebBase.setVisibility(View.VISIBLE);
        // The constant comes first, so the empty default simply takes the HTML branch.
        if ("url".equals(webFrom)) {
            // resolve moves API addresses onto the configured base; other URLs load unchanged.
            webBase.loadUrl(ApiClient.resolve(webPath));
        } else {
            // webPath is loaded as HTML text, declared UTF-8 in the MIME type.
            webBase.loadData(webPath, "text/html; charset=UTF-8", null);
        }
        // This screen has no presenter.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle(webTitle);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        // As action bar, the toolbar's navigation icon sends android.R.id.home, which BaseActivity
        // turns into finish.
        setSupportActionBar(toolbar);
    }
}
