package com.om.mainstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

public class HomeTest extends AppTest {

    private static ShadowWebView webView(Activity home) {
        return shadowOf((WebView) home.findViewById(R.id.webview));
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static NetworkInfo online() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    /** Switches the device's network off (null) or back on, and tells the app as the system does. */
    private static void setNetwork(NetworkInfo network) {
        connectivity().setActiveNetworkInfo(network);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheSiteWithJavaScriptAndTheBridge() throws Exception {
        HomeActivity home = home();

        assertEquals(URLs.MainURL, webView(home).getLastLoadedUrl());
        assertTrue(((WebView) home.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
        assertTrue(webView(home).getJavascriptInterface("Android") instanceof HomeActivity.WebAppInterface);
    }

    @Test
    public void welcomesOnceAndClosesAfterFourSeconds() throws Exception {
        home();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("wlcome", true));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(welcome.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        home();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void offlineStartShowsTheDialogWhoseRetryReloadsOnceOnline() throws Exception {
        connectivity().setActiveNetworkInfo(null);
        HomeActivity home = home();
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing());
        assertNull(webView(home).getLastLoadedUrl());

        noInternet.findViewById(R.id.retry_button).performClick();
        assertTrue(noInternet.isShowing());

        connectivity().setActiveNetworkInfo(online());
        noInternet.findViewById(R.id.retry_button).performClick();
        assertFalse(noInternet.isShowing());
        assertEquals(URLs.MainURL, webView(home).getLastLoadedUrl());
    }

    @Test
    public void networkChangesShowTheDialogThenCloseItAndReload() throws Exception {
        HomeActivity home = home();
        setNetwork(null);
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing());

        ((WebView) home.findViewById(R.id.webview)).loadUrl("about:blank");
        setNetwork(online());
        assertFalse(noInternet.isShowing());
        assertEquals(URLs.MainURL, webView(home).getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheErrorLayoutWhoseRetryReloads() throws Exception {
        HomeActivity home = home();
        WebView page = home.findViewById(R.id.webview);
        View errorLayout = home.findViewById(R.id.error_layout);

        webView(home).getWebViewClient().onReceivedError(page, null, null);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        page.loadUrl("about:blank");
        home.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(URLs.MainURL, webView(home).getLastLoadedUrl());
    }

    @Test
    public void thePagesShowToastShowsItsText() throws Exception {
        HomeActivity home = home();
        ((HomeActivity.WebAppInterface) webView(home).getJavascriptInterface("Android")).showToast("Balance added");

        assertEquals("Balance added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSessionScriptPostsTheStoredCredentialsToSetSession() throws Exception {
        HomeActivity home = home();
        WebView page = home.findViewById(R.id.webview);
        String credentials = "encodeURIComponent(" + JSONObject.quote(account[0])
                + ") + '&password=' + encodeURIComponent(" + JSONObject.quote(account[1]) + ")";

        webView(home).getWebViewClient().onPageFinished(page, "https://elsewhere.example/index.php");
        assertFalse(webView(home).getLastEvaluatedJavascript().contains("setLogin.php"));

        webView(home).getWebViewClient().onPageFinished(page, URLs.MainURL);
        String script = webView(home).getLastEvaluatedJavascript();
        assertTrue(script.contains("xhr.open('POST', '" + URLs.setSession + "', true)"));
        assertTrue(script.contains(credentials));

        page.evaluateJavascript("", null);
        ((HomeActivity.WebAppInterface) webView(home).getJavascriptInterface("Android")).setSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(script, webView(home).getLastEvaluatedJavascript());
    }

    @Test
    public void logOutNoStaysAndYesReturnsToTheLoginForm() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.logout_flotating).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.logout_no_button).performClick();
        assertFalse(logout.isShowing());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.logout_flotating).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_button).performClick();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
        assertTrue(preferences.getBoolean("wlcome", false));
        assertFalse(preferences.getBoolean("isLoggedIn", true));
        assertTrue(home.isFinishing());

        Activity login = next(home);
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_button));
    }
}
