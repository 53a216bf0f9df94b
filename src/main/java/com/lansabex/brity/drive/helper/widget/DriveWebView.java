/*
 * A WebView that turns off long-press handling and offers helpers for a page's scripts. One client
 * keeps all navigation inside this view and records the zoom scale. A chrome client shows
 * JavaScript alerts as native dialogs. A script bridge reports the device width and that scale.
 * The scale that the view client's onScaleChanged writes is what the bridge's jsGetCurrentScale
 * returns, so it only changes after setEFSSWebViewClient has been called.
 */
package com.lansabex.brity.drive.helper.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

/**
 * DriveWebView.java.
 */
public class DriveWebView extends WebView {
    /**
     * Stays 0 until the first onScaleChanged callback arrives.
     */
    public float currentScale;

    /**
     * 기본 생성자
     *
     * @param context context
     * @param attrs attribute set
     */
    public DriveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 롱클릭 이벤트를 소비하여 기본 동작을 막는다.
        setOnLongClickListener(view -> true);
        setLongClickable(false);
        setHapticFeedbackEnabled(false);
    }

    /**
     * 기본 생성자
     *
     * @param context context
     */
    public DriveWebView(Context context) {
        super(context);
        setOnLongClickListener(view -> true);
        setLongClickable(false);
        setHapticFeedbackEnabled(false);
    }

    public float getCurrentScale() {
        return currentScale;
    }

    @JavascriptInterface
    public JsInterface getJsInterface() {
        // Each call builds a new bridge, and all of them read the same enclosing view's context
        // and scale.
        return new JsInterface();
    }

    public void setEFSSWebViewClient() {
        super.setWebViewClient(new EFSSWebViewClient());
    }

    public void setEFSSWebChromeClient() {
        super.setWebChromeClient(new EFSSWebChromeClient());
    }

    public class JsInterface {
        /**
         * Returned only when the view has no context.
         */
        public int defaultWidth = 360;

        /**
         * 현재 device 너비를 반환 (가로 모드에서는 높이).
         *
         * @return Device width
         */
        @JavascriptInterface
        public int jsGetDeviceWidth() {

            if (getContext() != null) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;

                // In landscape the short side is reported. For example, a 2340x1080 landscape
                // screen returns 1080, the same value widthPixels gives in portrait. The result is
                // in pixels.
                if (getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    width = height;
                }

                return width;
            }
            return defaultWidth;
        }

        @JavascriptInterface
        public float jsGetCurrentScale() {
            return getCurrentScale();
        }

        @JavascriptInterface
        public boolean jsIsTablet() {
            // Always false, whatever the device.
            return false;
        }
    }

    public class EFSSWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every link is loaded in this same view, and returning true keeps the system from
            // handing the link to another app.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        @TargetApi(19)
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            currentScale = newScale;
        }

    }

    public class EFSSWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells WebView the alert is handled here. The page script stays paused
            // until OK calls result.confirm(), and setCancelable(false) leaves that button as the
            // only way to close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("AlertDialog").setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            return true;
        }

    }

}
