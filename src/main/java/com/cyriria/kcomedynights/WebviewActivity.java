/*
 * Loads one fixed page in a WebView, swaps in an error panel with a refresh menu item when the
 * device is offline or a load fails, and shows interstitial ads on a timer through AdManager.
 * WebPageClient drives the spinner and the isLoading and errorShown flags, which onKeyDown and
 * onPageFinished read. VideoChromeClient moves full-screen video into customViewContainer and
 * tracks it in customView. refreshTask is posted by onResume and removed by onPause; it polls
 * until an interstitial is loaded, shows it, and leaves the next countdown to the following
 * onResume. Every change to showRefreshMenu is followed by invalidateOptionsMenu so the menu is
 * rebuilt.
 */
package com.cyriria.kcomedynights;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crownaps.prizebond.R;
import com.cyriria.callback.AdCallback;
import com.cyriria.helper.AdManager;
import com.google.android.gms.ads.AdView;

public class WebviewActivity extends AppCompatActivity
        implements AdCallback
{
    WebView webView;
    WebPageClient pageClient;
    VideoChromeClient chromeClient;
    FrameLayout customViewContainer;
    /**
     * Non-null exactly while a page-supplied full-screen view sits in customViewContainer;
     * refreshTask and onKeyDown test it.
     */
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;

    final Activity activity = this;
    final Handler handler = new Handler();
    TextView errorText;
    ImageView errorImage;
    RelativeLayout progressLayout;
    LinearLayout networkErrorLayout;
    String noNetworkMessage = "";
    String generalErrorMessage = "";
    AdManager adManager;
    /**
     * Loaded on start and by every reload; links inside it open in this same WebView.
     */
    String homeUrl = "https://savings.gov.pk/draw-search/";
    boolean showRefreshMenu = false;
    boolean fromNotification = false;
    boolean errorShown = false;
    /**
     * Starts true so a Back press before the first page finishes uses the default behaviour and
     * leaves the activity.
     */
    boolean isLoading = true;
    int adCounter = 0;

    /**
     * All values are milliseconds; the first three are 60000 each, so after the first ad the
     * interval stays at one minute.
     */
    int initialDelay = 1 * 60 * 1000;
    int delayStep = 1 * 60 * 1000;
    int maxDelay = 1 * 60 * 1000;
    /**
     * The 5000 default never takes effect as a first wait, because onCreate overwrites it with
     * initialDelay before onResume first posts the task.
     */
    int currentDelay = 5 * 1000;
    int idleDelay = 10 * 1000;
    int customViewDelay = 5 * 1000;

    private Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Dropping any pending copy first keeps at most one instance of the task queued.
            handler.removeCallbacks(refreshTask);

            // While full-screen video plays no ad is shown; the check repeats every
            // customViewDelay (5 s) until the video is closed.
            if (!isCustomViewShowing())
            {
                if (adManager.interstitialAd.isLoaded())
                {
                    adManager.showInterstitial();
                    // Resets the miss counter so the next wait for a loaded ad counts from zero.
                    adCounter = 0;

                    // No reschedule here; onResume posts the task again
                    if (currentDelay <= initialDelay)
                    {
                        currentDelay = delayStep;
                    }
                    else if (currentDelay < maxDelay)
                    {
                        currentDelay += delayStep;
                    }
                    else if (currentDelay >= maxDelay)
                    {
                        currentDelay = maxDelay;
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    // Each tick without a loaded ad is counted and retried after idleDelay.
                    adCounter++;

                    // The counter reaches 3 on every third miss, so with idleDelay at 10 s a fresh
                    // interstitial is requested about every 30 s.
                    if (adCounter > 2)
                    {
                        adCounter = 0;
                        adManager.loadInterstitial(getString(R.string.admob_interstitial_id), false);
                    }

                    handler.postDelayed(refreshTask, idleDelay);
                    return;
                }
            }
            else
            {
                handler.postDelayed(refreshTask, customViewDelay);
                return;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // Set when the screen was opened from a notification; Back then goes to IndexActivity
        // instead of page history.
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIF", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);

        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            // Clearing the default title leaves only toolbar_title showing the app name.
            getSupportActionBar().setTitle(null);

            ((TextView)findViewById(R.id.toolbar_title)).setText(getResources().getString(R.string.app_name));
        }

        noNetworkMessage = getResources().getString(R.string.no_network);
        generalErrorMessage = getResources().getString(R.string.went_wrong);

        errorText = (TextView)findViewById(R.id.tv_error);
        errorImage = (ImageView) findViewById(R.id.img_error);
        progressLayout = (RelativeLayout)findViewById(R.id.layout_progress);
        networkErrorLayout = (LinearLayout)findViewById(R.id.layout_network);

        AdView adView = (AdView)findViewById(R.id.adView_web);

        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webView = (WebView)findViewById(R.id.webview);

        pageClient = new WebPageClient();
        webView.setWebViewClient(pageClient);

        chromeClient = new VideoChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);

        // Registering this activity as listener lets onDismissed request the next ad; the first
        // request here gives refreshTask a chance to find one loaded after the first minute.
        adManager = new AdManager(this, adView);
        adManager.setListener(this);
        adManager.loadInterstitial(getString(R.string.admob_interstitial_id), false);

        // Offline at start: the page is never requested, the wifi error panel shows, and the
        // refresh item lets reload() retry.
        if (!AppConfig.isNetworkAvailable(this))
        {
            showRefreshMenu = true;
            isLoading = false;
            errorText.setText(noNetworkMessage);
            errorImage.setImageResource(R.drawable.ic_wifi);
            networkErrorLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            invalidateOptionsMenu();
        }
        else
        {
            webView.loadUrl(homeUrl);
        }

        // Sets the first timer wait to one minute before onResume posts refreshTask.
        currentDelay = initialDelay;
    }

    /**
     * Repeats the onCreate network check, so it can be called any number of times while offline.
     */
    public void reload()
    {
        if (!AppConfig.isNetworkAvailable(this))
        {
            showRefreshMenu = true;
            isLoading = false;
            errorText.setText(noNetworkMessage);
            errorImage.setImageResource(R.drawable.ic_wifi);
            networkErrorLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            invalidateOptionsMenu();
        }
        else
        {
            // Clearing errorShown lets onPageFinished make the WebView visible again after
            // onReceivedError hid it.
            errorShown = false;
            showRefreshMenu = false;
            networkErrorLayout.setVisibility(View.GONE);
            invalidateOptionsMenu();

            webView.loadUrl(homeUrl);
            // A new interstitial request goes out with each successful reload.
            adManager.loadInterstitial(getString(R.string.admob_interstitial_id), false);
        }
    }

    public boolean isCustomViewShowing()
    {
        return (customView != null);
    }

    /**
     * Routes through the chrome client so the WebView is restored and the page's callback is told
     * the view is gone.
     */
    public void hideCustomView()
    {
        chromeClient.onHideCustomView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (showRefreshMenu)
        {
            getMenuInflater().inflate(R.menu.menu_refresh, menu);
            return true;
        }

        // Returning false shows no menu; this runs again after each invalidateOptionsMenu.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Checks run in order: notification launch, page still loading, full-screen video open,
        // then page history; the first match wins.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fromNotification)
            {
                startActivity(new Intent(this, IndexActivity.class));
                finish();
                return false;
            }

            if (isLoading)
            {
                // While a page loads, Back is not used for history and falls to the default, which
                // finishes the activity.
                return super.onKeyDown(keyCode, event);
            }

            if (isCustomViewShowing())
            {
                hideCustomView();
                return true;
            }

            if ((customView == null) && webView.canGoBack())
            {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                reload();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        webView.onPause();

        adManager.pause();
        // Removing the task stops ads from firing while the activity is in the background.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        webView.onResume();

        adManager.start();
        handler.removeCallbacks(refreshTask);
        // Each resume restarts the full currentDelay countdown, so time elapsed before a pause is
        // not carried over.
        handler.postDelayed(refreshTask, currentDelay);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Closing full-screen video here makes the WebView visible when the user returns.
        if (isCustomViewShowing())
        {
            hideCustomView();
        }
    }

    @Override
    public void onDismissed()
    {
        // refreshTask only shows an interstitial that is already loaded, so the next one is
        // requested as soon as this callback fires.
        adManager.loadInterstitial(getString(R.string.admob_interstitial_id), false);
    }

    class WebPageClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            // Runs for every navigation, including history steps, so Back handling sees isLoading
            // while each page loads.
            isLoading = true;
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            progressLayout.setVisibility(View.GONE);
            isLoading = false;

            // After a failed load errorShown keeps the WebView hidden behind the error panel until
            // reload() clears the flag.
            if (!errorShown)
                webView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning the default result lets the WebView load every link itself rather than
            // handing it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            isLoading = false;
            errorShown = true;
            showRefreshMenu = true;

            webView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            errorText.setText(generalErrorMessage);
            // The face icon separates a failed load from the offline case, which uses the wifi
            // icon.
            errorImage.setImageResource(R.drawable.ic_face);
            networkErrorLayout.setVisibility(View.VISIBLE);

            invalidateOptionsMenu();
        }
    }

    class VideoChromeClient extends WebChromeClient
    {
        private View progressView;

        @Override
        public View getVideoLoadingProgressView()
        {
            // Inflated once on first request and reused for later videos.
            if (progressView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(activity);
                progressView = inflater.inflate(R.layout.video_progress , null);
            }

            return progressView;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            // The orientation request is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // A second request while one view is showing is refused at once through its callback,
            // so the page is not left waiting.
            if (customView != null)
            {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();

            // Returning when nothing is shown makes repeated hides, such as onStop after a Back
            // press, harmless.
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);

            customViewContainer.removeView(customView);
            // The page is told the view is gone before customView is cleared, so it can resume
            // inline playback.
            customViewCallback.onCustomViewHidden();

            // Clearing the field lets refreshTask show ads again and returns Back to page history.
            customView = null;
        }
    }
}
