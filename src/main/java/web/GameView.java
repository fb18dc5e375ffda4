package web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 游戏页：全屏承载 H5 游戏的 WebView。
 */
public final class GameView extends FrameLayout {
    public final WebView webView;

    public GameView(Context context) {
        super(context);
        webView = new WebView(context);
        // The page runs on JavaScript and keeps its state in DOM storage.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
