/*
 * Shows either a web address or an HTML string in a WebView, with an optional info card above it.
 * The extras decide what is loaded: when "webFrom" is "url", "webPath" is loaded as an address;
 * otherwise it is loaded as page markup. The card shows only when "gkkTitle" is non-empty. The
 * chrome and view clients share the isShowProNum flag: page start sets it so progress updates
 * write a percentage into the toolbar, and page finish clears it and restores webTitle. http and
 * https links stay in the view, while other schemes and downloads go to the system as VIEW
 * intents.
 */
package com.selvatro.sample.ui.home.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.views.NoScrollWebView;
import com.selvatro.sample.views.TextAutoZoomEditText;

/**
 * description：公开课
 */
public class GKKActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pb_web_base)
    ProgressBar pbWebBase;//网页加载的进度条
    @BindView(R.id.web_base)
    NoScrollWebView webBase;//网页view
    @BindView(R.id.afet_tv_title)
    TextAutoZoomEditText afetTvTitle;//网页标题
    @BindView(R.id.ll_mfgkk)
    LinearLayout llMfgkk;
    @BindView(R.id.iv_item_4)
    ImageView ivItem4;
    @BindView(R.id.tv_item_4_title)
    TextView tvItem4Title;
    @BindView(R.id.tv_item_4_address)
    TextView tvItem4Address;
    @BindView(R.id.tv_item_4_time)
    TextView tvItem4Time;

    /**
     * Set by onPageStarted and cleared by onPageFinished; only while it is true does
     * onProgressChanged overwrite the toolbar title.
     */
    private boolean isShowProNum = false;//是否显示加载百分百文案
    private String webFrom;//url 加载链接   其他加载网页数据
    /**
     * The toolbar and title view take this extra rather than the page's own title, which
     * onReceivedTitle ignores.
     */
    private String webTitle;//webView 加载完成后的 标题

    private String gkkTitle;
    private String gkkAddress;
    private String gkkTime;
    private String gkkImge;

    // webView展示的网页
    private String webPath = "http://www.sina.com.cn/";

    @Override
    protected void onDestroy() {
        // Loading a blank page first stops the current content before the WebView is released; the
        // superclass runs last.
        webBase.loadUrl("about:blank");
        webBase.destroy();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gkk;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();

        // The field's initial value is the fallback when no "webPath" extra is given.
        webPath = getIntent().getExtras().getString("webPath", webPath);//数据来源
        webTitle = getIntent().getExtras().getString("webTitle", "");//网页标题
        webFrom = getIntent().getExtras().getString("webFrom", "");
        gkkTitle = getIntent().getExtras().getString("gkkTitle", "");
        gkkAddress = getIntent().getExtras().getString("gkkAddress", "");
        gkkTime = getIntent().getExtras().getString("gkkTime", "");
        gkkImge = getIntent().getExtras().getString("gkkImge", "");

        // An empty or missing gkkTitle hides the whole card, so address, time and image are shown
        // only alongside a title.
        if (!TextUtils.isEmpty(gkkTitle)) {
            llMfgkk.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(gkkImge).placeholder(R.mipmap.ic_banner).error(R.mipmap.ic_banner).into(ivItem4);
            tvItem4Title.setText(gkkTitle);
            tvItem4Address.setText(gkkAddress);
            tvItem4Time.setText(gkkTime);
        } else {
            llMfgkk.setVisibility(View.GONE);
        }


        /** 防止弹出软键盘, 推动布局 */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 100 matches the 0–100 range that onProgressChanged reports.
        pbWebBase.setMax(100);
        WebSettings webSettings = webBase.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cached content is used whenever present, even if stale; the network is used only
            // when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Before KitKat images start disabled and are switched on in onPageFinished, so text
        // appears before images load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webBase.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webBase.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setJavaScriptEnabled(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Together with overview mode below, the page is laid out at its declared viewport width
        // and zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSavePassword(true);
        // 是否可以支持Dom存储
        webSettings.setDomStorageEnabled(true);
        webBase.setSaveEnabled(true);
        webBase.setKeepScreenOn(true);//保持屏幕
        webBase.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Ignores the received title and shows webTitle in both places.
                afetTvTitle.setText(webTitle);
                toolbar.setTitle(webTitle);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbWebBase.setProgress(newProgress);
                // For example, progress 42 while loading shows "加载中...42%"; at 100 the title is
                // left for onPageFinished to restore.
                if (isShowProNum && newProgress < 100) {
                    toolbar.setTitle("加载中..." + (newProgress) + "%");
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webBase.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-enables the images that were switched off before KitKat.
                if (!webBase.getSettings().getLoadsImagesAutomatically()) {
                    webBase.getSettings().setLoadsImagesAutomatically(true);
                }

                // 加载完成隐藏progressbar
                pbWebBase.setVisibility(View.GONE);
                // Clearing the flag keeps late progress callbacks from overwriting the restored
                // title.
                isShowProNum = false;//关闭后不再显示百分比文案
                toolbar.setTitle(webTitle);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载显示加载进度
                pbWebBase.setVisibility(View.VISIBLE);
                isShowProNum = true;//是否显示加载百分百文案

                super.onPageStarted(view, url, favicon);
            }

            /**
             * http(s) 直接显示在当前Webview, 其他链接交给系统处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Any other scheme is sent out as a browsable VIEW intent, and returning true
                    // keeps the WebView from loading it; if starting the intent throws, the error
                    // is printed and true is still returned.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return false;
                    } else {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With no explicit component, the system picks which app handles the link.
                        intent.setComponent(null);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webBase.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // 交给系统打开下载链接
                Intent intent = new Intent();
                // Downloads are not handled in the WebView; the file address goes to whatever app
                // handles a browsable VIEW of it.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }
        });

        // 加载URL或网页数据
        if ("url".equals(webFrom)) {
            // In the non-"url" case, webPath itself is the page markup, declared as UTF-8 HTML.
            webBase.loadUrl(webPath);
        } else {
            webBase.loadData(webPath, "text/html; charset=UTF-8", null);
        }
        Log.v("帮助类完整连接", webPath);


        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("加载中...");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's current address under "url" in the saved state.
        outState.putString("url", webBase.getUrl());
    }

    /**
     * 横竖屏切换监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Only logs the new orientation; any exception raised during the change is caught and
            // printed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.v("Himi", "onConfigurationChanged_ORIENTATION_LANDSCAPE");

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.v("Himi", "onConfigurationChanged_ORIENTATION_PORTRAIT");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
