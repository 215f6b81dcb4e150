/*
 * Shows the current project's web map in a WebView. The page and API addresses come from the local
 * ProjectCode table via the user's project code, and the page is loaded only when the device is
 * online. Before loading, the REST client's cookies for the API host are copied into the WebView
 * cookie store. After each page load, script is injected that hides the page header and footer and
 * writes session values into localStorage, and the first load is followed by one reload.
 * Pull-to-refresh is enabled only for touches near the top. The fragment listens for back and
 * connectivity events on EventBus between onResume and onPause.
 */
package com.app.fotogis.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.modules.bus.events.ConnectionChangeEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebMapFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private WebView mWebView;
    private ImageButton backButton;
    private String webUrl;
    private String apiUrl;
    private CookieManager cookieManager;
    /**
     * True until the first page finishes loading in the current view; onPageFinished uses it to
     * reload exactly once.
     */
    private boolean firstLoading = true;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static WebMapFragment newInstance() {
        return new WebMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the fields above, across activity recreation; only the views
        // are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the history saved by onSaveInstanceState into the new WebView created in
        // onCreateView.
        if (savedInstanceState != null)
            mWebView.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstLoading = true;

        getActions().bottomBar().hide();
        View view = inflater.inflate(R.layout.fragment_webmap, container, false);
        findViewsById(view);
        setListeners();

        // Cache, history and cookies are wiped only on a fresh start. Cookies cleared here are
        // written again from the REST client by setCookies, which initWebViewSettings calls.
        if (savedInstanceState == null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            clearCookies(getContext());
        }

        // Refresh starts disabled; onTouch enables it, and each refresh disables it again.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(false);
            }
        });

        initWebViewSettings(mWebView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IM.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registration is paired with onPause so the subscriber is never registered twice, which
        // EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void findViewsById(View view) {
        mWebView = view.findViewById(R.id.webview);
        backButton = view.findViewById(R.id.fragment_manual_photo_back_button);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
    }

    protected void initWebViewSettings(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new FotoGISWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every requesting origin for this request only; the grant
                // is not retained.
                callback.invoke(origin, true, false);
            }
        });



        //pobierz link do strony mapy na podstawie projektu w obrębie którego pracuje użytkownik
        webUrl = getUserWebUrl(CurrentUserUtils.getUser().getProjectCode());
        // The page address gets a trailing slash, and on non-tablets "mobile_map" is appended. For
        // example, a stored weburl W becomes "W/mobile_map" on a phone and "W/" on a tablet.
        if (webUrl != null) webUrl = webUrl + "/";

        //jesli nie tablet - wczytuj mobile_map
        if(webUrl != null && !getResources().getBoolean(R.bool.isTablet)){
            webUrl = webUrl + "mobile_map";
        }

        apiUrl = getUserApiUrl(CurrentUserUtils.getUser().getProjectCode());
        if (apiUrl != null) apiUrl = apiUrl + "/";
        // The branches are checked in order: load when a page address exists and the device is
        // online; otherwise ask for a new login when either address is missing; otherwise report
        // offline; otherwise report a server error.
        if (webUrl != null && Rest.isDeviceOnline(false)) {
            mWebView.loadUrl(webUrl);
        } else if ((webUrl == null || apiUrl == null) || webUrl.isEmpty()) {
            showToast(IM.context().getResources().getString(R.string.WEB_MAP_CANNOT_SHOW_PLEASE_RELOGIN));
        } else if (!Rest.isDeviceOnline(false)) {
            showToast(IM.context().getResources().getString(R.string.WEB_MAP_OFFLINE_LOGIN));
        } else {
            showToast(IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR));
        }
        // Runs whether or not the page was loaded.
        setCookies();

        //sprawdz czy device posiada multitouch
        PackageManager pm=getContext().getPackageManager();
        boolean hasMultitouch=pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        //w zaleznosci czy jest multitouch ustaw opcje zoomu
        mWebView.getSettings().setDisplayZoomControls(!hasMultitouch);
    }

    public static void clearCookies(Context context){
        // API 22 and above clears and flushes through CookieManager directly; older versions need
        // CookieSyncManager to push the removal to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }else{
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            android.webkit.CookieManager cookieManager=android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private class FotoGISWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Applied at every page start: no caching, and DOM storage enabled, which the
            // localStorage writes in onPageFinished need. Hardware layers are used on KitKat and
            // above.
            view.getSettings().setAppCacheEnabled(false);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            view.getSettings().setSupportZoom(true);
            view.getSettings().setBuiltInZoomControls(false);
            view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            view.getSettings().setDomStorageEnabled(true);
            view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            view.setScrollbarFadingEnabled(true);

            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                WebView.setWebContentsDebuggingEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            Tools.hideStatusBar();
            Log.i("HARDWARE", Boolean.toString(view.isHardwareAccelerated()));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself instead of handing
            // links to another app.
            return false;
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            // Hides the page's header and footer sections and stretches the main section to full
            // height with no top margin.
            view.loadUrl("javascript:(function() { " +
                    "document.getElementById('section_header').style.display = 'none';document.getElementById('section_main').style.marginTop = '0px';" +
                    "document.getElementById('section_main').style.height = '100%';" +
                    "document.getElementById('section_footer').style.display = 'none';" +
                    "})()");
            if (CurrentUserUtils.isLogged() && CurrentUserUtils.getUser() != null) {
                // Values are wrapped in escaped double quotes so each one is stored as a JSON
                // string, for example the email is stored with its quotes (it is quoted and
                // escaped as a JSON string, then escaped for the script's single quotes).
                view.loadUrl("javascript:localStorage.setItem('ngStorage-email', '" + JSONObject.quote(CurrentUserUtils.getUser().getEmail()).replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
            // The flags are stored with their double quotes, as the JSON string "true", matching
            // the email format.
            view.loadUrl("javascript:localStorage.setItem('ngStorage-loggedIn', '\"true\"');");
            view.loadUrl("javascript:localStorage.setItem('ngStorage-isActiveProject', '\"true\"');");

            // The role and API URL are placed inside double quotes as they are, so each is stored
            // as a JSON string.
            view.loadUrl("javascript:localStorage.setItem('ngStorage-role', '\"" + CurrentUserUtils.getCurrentUserRole() + "\"');");
            view.loadUrl("javascript:localStorage.setItem('ngStorage-urlBe', '\"" + apiUrl + "\"');");
            view.loadUrl("javascript:localStorage.removeItem('ngStorage-lang');");
            super.onPageFinished(view, url);

            // The values above are written only after the page has loaded, so one reload lets the
            // page start with them already stored. Clearing the flag stops further reloads.
            if (firstLoading) {
                mWebView.reload();
                firstLoading = false;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch in the top 20 percent of the WebView enables pull-to-refresh; for a height of
        // 1000 px that means y below 200. Returning false lets the WebView still handle the touch.
        if (event.getY() < mWebView.getHeight() * 0.2) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
        return false;
    }

    @JavascriptInterface
    private void setCookies() {
        // Makes the REST client's cookie handler the process-wide default, then copies its cookies
        // into the WebView store.
        cookieManager = Rest.getCookieHandler();
        CookieHandler.setDefault(cookieManager);
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        if (!cookies.isEmpty() && apiUrl != null) {
            android.webkit.CookieManager cookieMgr = android.webkit.CookieManager.getInstance();
            cookieMgr.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.LOLLIPOP) {
                cookieMgr.setAcceptThirdPartyCookies(mWebView, true);
            }
            Date date = new Date();
            // Date adds twelve months and rolls the extra months into the year, so the expiry is
            // one year ahead.
            date.setMonth(date.getMonth() + 12);
            String domain = apiUrl.split("/")[2];
            String cookieString = null;
            HttpCookie cookieLast = null;
            for (HttpCookie cookieItem : cookies) {
                if (cookieItem.getDomain().equals(domain)) {
                    cookieString = cookieItem.getName() + "=" + cookieItem.getValue() + "; expires=" + date + "; domain=" + cookieItem.getDomain() + "; path=/";
                    cookieMgr.setCookie(cookieItem.getDomain(), cookieString);
                    cookieLast = cookieItem;
                }
            }
            // Pauses the calling thread for one second, then writes the last matching cookie once
            // more before syncing the store.
            SystemClock.sleep(1000);
            if (cookieLast != null) {
                cookieMgr.setCookie(cookieLast.getDomain(), cookieString);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        mWebView.setOnTouchListener(this);
    }

    /**
     * Pobiera z bazy adres url strony projektu o danym kodzie i zwraca go.
     * @param code : kod projektu (projectCode)
     * @return adres url strony danego projektu
     */
    @Nullable
    private String getUserWebUrl(String code) {
        // The code must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException. A missing row yields null.
        ProjectCode projectCode = SQLite.select().from(ProjectCode.class).where(ProjectCode_Table.number.eq(Integer.valueOf(code))).querySingle();

        return projectCode != null ? projectCode.getWeburl() : null;
    }

    /**
     * Pobiera z bazy adres url API projektu o danym kodzie i zwraca go.
     * @param code : kod projektu (projectCode)
     * @return adres url API danego projektu
     */
    @Nullable
    private String getUserApiUrl(String code) {
        ProjectCode projectCode = SQLite.select().from(ProjectCode.class).where(ProjectCode_Table.number.eq(Integer.valueOf(code))).querySingle();

        return projectCode != null ? projectCode.getApiurl() : null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_manual_photo_back_button) {
            // The event is handled by onBackPressedEvent while this fragment is registered, that
            // is, while it is resumed.
            EventBus.getDefault().post(new OnBackPressedEvent(false));
        }
    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        // Shows again the bottom bar that onCreateView hid.
        if (getActions() != null) {
            getActions().navigateBack();
            getActions().bottomBar().show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState in onActivityCreated.
        mWebView.saveState(outState);
    }

    @SuppressLint("WrongConstant")
    private void showToast(String message) {
        Toast messageToast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        messageToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        messageToast.show();
    }

    @Subscribe
    public void onConnectionChangeEvent(ConnectionChangeEvent event) {
        // On reconnect the whole setup runs again, including the load, the toasts and the cookie
        // copy.
        if (event.isConnected)
            initWebViewSettings(mWebView);
        else
            showToast(IM.context().getResources().getString(R.string.WEB_MAP_OFFLINE_LOGIN));
    }
}
