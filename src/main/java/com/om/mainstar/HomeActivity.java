/*
 * Hosts the app's main web page in a WebView and keeps it in step with connectivity and the stored
 * login. onCreate wires the views, dialogs, the JavaScript bridge and a connectivity receiver,
 * then either loads the main URL or shows a blocking no-internet dialog. Every later reconnect,
 * whether from the receiver or a retry button, goes through onNetworkChange, which reloads the
 * page. After each finished load, or when page script calls the bridge, a request carrying the
 * stored username and password is run inside the page, but only when the page has the main URL's
 * scheme, host and port. Default shared preferences hold the login flag, the welcome flag and the
 * credentials read here.
 */
package com.om.mainstar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkChangeListener {

    private WebView webView;
    private RelativeLayout errorLayout;
    private NetworkChangeReceiver networkChangeReceiver;
    private Dialog noInternetDialog;
private Dialog welcomeDialog;
private Dialog logoutDialog;
private FloatingActionButton fab;

    private boolean isJavaScriptInjected = false;
    SharedPreferences preferences;
    RelativeLayout logout_flotating;

    /**
     * Set once in onCreate from URLs.MainURL and loaded again on every reconnect or retry, so
     * whatever page the user had navigated to is replaced by the main page.
     */
    String url ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        webView = findViewById(R.id.webview);
        logout_flotating = findViewById(R.id.logout_flotating);

        errorLayout = findViewById(R.id.error_layout);
        Button retryButton = findViewById(R.id.retry_button);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout    fab_add_payment = findViewById(R.id.fab_add_payment);


        // The welcome flag defaults to true, so the dialog shows on the first launch only; it is
        // cleared right away and set back to true on logout, so the first home screen after the
        // next login shows it again.
        if (preferences.getBoolean("wlcome", true)) {
            showWelcomeDialog();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("wlcome", false);
            editor.apply();
        }

        fab_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, UPIPaymentActivity.class);
                startActivity(intent);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // The client is set before any loadUrl call, so the very first load already gets error
        // handling and the post-load session request.
        webView.setWebViewClient(new CustomWebViewClient2());


        webSettings.setJavaScriptEnabled(true);
         url = URLs.MainURL;
        // Exposes WebAppInterface to page script as the global object "Android", e.g.
        // Android.setSession().
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");


        noInternetDialog = new Dialog(this);
        noInternetDialog.setContentView(R.layout.dialog_no_internet);
        noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and outside taps cannot hide it; only the retry button
        // or a reconnect dismisses it.
        noInternetDialog.setCancelable(false);


        logout_flotating.setOnClickListener(v -> {
            showLogoutDialog();
        });
        Button retryButtonDialog = noInternetDialog.findViewById(R.id.retry_button);
        retryButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline the tap does nothing and the dialog stays up.
                if (isInternetAvailable()) {
                    noInternetDialog.dismiss();
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    webView.loadUrl(url);
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetAvailable()) {
                    // Reuses the reconnect path so a retry on the error screen and a real
                    // reconnect behave the same.
                    onNetworkChange(true);
                }
            }
        });
        networkChangeReceiver = new NetworkChangeReceiver(this);
        // The receiver calls back into onNetworkChange; this registration is undone in onDestroy.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


       if (isInternetAvailable()) {
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        webView.loadUrl(url);

           Window window = this.getWindow();
           window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
           window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
           // Black status bar for a normal load; the error path sets a different colour.
           window.setStatusBarColor(Color.parseColor("#000000"));


           PreferenceManager.getDefaultSharedPreferences(this);

        }
else {
            showNoInternetDialog(); // Show the no internet dialog
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(networkChangeReceiver);

    }


    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline,
     * as does a network that exists but is not connected.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }




    private void showNoInternetDialog() {
        // The isShowing checks make showing and dismissing idempotent, so repeated reports of the
        // same state neither stack nor fail.
        if (!noInternetDialog.isShowing()) {
            noInternetDialog.show();
        }
    }

    private void dismissNoInternetDialog() {
        if (noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    @Override
    public void onNetworkChange(boolean isConnected) {
        // Every connected report reloads url, even if the page is already loaded; a disconnect
        // only raises the dialog and leaves the WebView as it is.
        if (isConnected) {
            dismissNoInternetDialog();
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            showNoInternetDialog();
        }
    }



    /**
     * Any load error, including one for a subresource, swaps the WebView for the error layout;
     * only the retry button or onNetworkChange(true) brings the WebView back.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);

            Window window = HomeActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#8F1910"));
        }


    }



    private void showDialog() {
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void setSession() {
            // Posted to the UI thread because WebView methods such as getUrl and
            // evaluateJavascript must run there.
            webView.post(() -> {
                if (isAppPage(webView.getUrl())) {
                    injectJavaScript();
                }
            });
        }
    }

    // WebViewClient to handle page finish event
    private class CustomWebViewClient2 extends CustomWebViewClient {
        /**
         * Runs after every finished page load, so each navigation within the main URL's origin
         * sends the session request again.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isAppPage(url)) {
                injectJavaScript();
            }
        }
    }

    private boolean isAppPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri main = Uri.parse(URLs.MainURL);
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(main.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(main.getScheme())
                && page.getPort() == main.getPort();
    }

    /**
     * The dialog cannot be cancelled by the user; after 4000 ms it dismisses itself and forces a
     * page reload.
     */
    private void showWelcomeDialog() {
        // Show the welcome dialog first
        welcomeDialog = new Dialog(this);
        welcomeDialog.setContentView(R.layout.dialog_welcome);
        welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomeDialog.setCancelable(false);
        welcomeDialog.show();

        // Automatically dismiss the welcome dialog after 4 seconds
        new Handler().postDelayed(() -> {
            welcomeDialog.dismiss();
            webView.evaluateJavascript("window.location.reload(true);", null);
        }, 4000);
        webView.evaluateJavascript("window.location.reload(true);", null);
    }

    private void showLogoutDialog() {
        logoutDialog = new Dialog(this);
        logoutDialog.setContentView(R.layout.dialog_logout);
        logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        logoutDialog.setCancelable(false);

        Button logoutYesButton = logoutDialog.findViewById(R.id.logout_yes_button);
        Button logoutNoButton = logoutDialog.findViewById(R.id.logout_no_button);

        // Logout resets the welcome flag and clears isLoggedIn, then finishes this activity so
        // back cannot return to the logged-in page.
        logoutYesButton.setOnClickListener(v -> {
            // Handle logout here
            logoutDialog.dismiss();


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("wlcome", true);
            editor.putBoolean("isLoggedIn", false);
            editor.apply();


            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        });

        logoutNoButton.setOnClickListener(v -> {
            logoutDialog.dismiss();
        });

        logoutDialog.show();
    }



    /**
     * The username defaults to an empty string, and the stored password is passed through
     * PasswordCipher.decrypt before use. JSONObject.quote turns each value into a double-quoted,
     * escaped literal, so a quote or backslash in a credential cannot break the script, e.g. a"b
     * becomes "a\"b"; encodeURIComponent then encodes it for the form body.
     */
    private void injectJavaScript() {
        String username = preferences.getString("username", "");
        String password = PasswordCipher.decrypt(preferences.getString("password", ""));

        // Construct the JavaScript code with the stored username and password,
        // quoted as JavaScript string literals
        String jsCode = "javascript:(function() {" +
                "    var xhr = new XMLHttpRequest();" +
                "    xhr.open('POST', '" + URLs.setSession + "', true);" +
                "    xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');" +
                "    xhr.onreadystatechange = function() {" +
                "        if (xhr.readyState == 4 && xhr.status == 200) {" +
                "          alert('good');" +
                "                    console.log('Session set successfully');" +
                "        }" +
                "    };" +
                "    xhr.send('username=' + encodeURIComponent(" + JSONObject.quote(username) + ") + '&password=' + encodeURIComponent(" + JSONObject.quote(password) + "));" +
                "})()";


        // The null callback discards the script's result; the request itself completes
        // asynchronously inside the page.
        webView.evaluateJavascript(jsCode, null);
    }


}
