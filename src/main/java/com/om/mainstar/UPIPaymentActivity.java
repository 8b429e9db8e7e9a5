package com.om.mainstar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UPIPaymentActivity extends AppCompatActivity {

    RelativeLayout progressBar;
    /**
     * Tags the payment launch so onActivityResult can tell its result apart; results with any
     * other request code are ignored there.
     */
    private static final int UPI_PAYMENT_REQUEST_CODE = 123;
    /**
     * Package names of known UPI apps, consulted only as a fallback in isUPIAppAvailable when no
     * activity resolves the payment intent.
     */
    private static final List<String> UPI_APPS = Arrays.asList(
            "com.google.android.apps.nbu.paisa.user", // Google Pay
            "net.one97.paytm", // Paytm
            "com.phonepe.app", // PhonePe
            "in.org.npci.upiapp",
            "com.sbi.upi",
            "com.icici.bank.imobile",
            "com.axis.mobile"
    );

    EditText amount;
    /**
     * Default preferences, read for the username that becomes the payee name, the note suffix and
     * the username sent with the top-up.
     */
    SharedPreferences sharedPreferences;
    ImageView back_arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upipayment);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        amount = findViewById(R.id.amount);
        progressBar = findViewById(R.id.progress_layout);
        back_arrow = findViewById(R.id.back_arrow);

        // The translucent flag is cleared and bar backgrounds enabled first, otherwise the colour
        // set below would not show on the status bar.
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(Color.parseColor("#8F1910"));

        // Opens HomeActivity with a plain intent; this activity is not finished here.
        back_arrow.setOnClickListener(v -> startActivity(new Intent(UPIPaymentActivity.this, HomeActivity.class)));
    }

    /**
     * Takes a View so it can serve as a click handler; each of the three handlers passes only its
     * app's package name and shares the rest of the flow.
     */
    public void onGooglePayButtonClick(View view) {
        initiateUPIPayment("com.google.android.apps.nbu.paisa.user");
    }

    public void onPhonePeButtonClick(View view) {
        initiateUPIPayment("com.phonepe.app"); // PhonePe package name
    }

    public void onPaytmButtonClick(View view) {
        initiateUPIPayment("net.one97.paytm"); // Paytm package name
    }

    /**
     * Gate before any network call: an empty field or a value below 100 stops here with a
     * snackbar, e.g. "99.5" is rejected while "100" goes on to the UPI ID lookup.
     */
    private void initiateUPIPayment(String packageName) {
        // Retrieve the amount from the EditText
        String amountStr = amount.getText().toString();
        // The isEmpty test comes first so parseDouble is never handed an empty string.
        if (amountStr.isEmpty() || Double.parseDouble(amountStr) < 100) {
            // Show Snackbar if the entered amount is less than 100 INR
            showSnackbar("Please enter an amount greater than or equal to 100 INR", R.drawable.error_ic);
            return;
        }
        // Show the progress bar
        progressBar.setVisibility(View.VISIBLE);

        // The package name is carried into the async callback so the chosen app is still known
        // when the reply arrives.
        getUpiId_API(packageName);
    }

    private void getUpiId_API(String packageName) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Requests give up after 20000 ms.
        client.setTimeout(20000);
        client.get(URLs.getUpiId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        String upiId = response.getString("upi_id");
                        String payeeName = sharedPreferences.getString("username","");
                        String transactionNote = "Payment for "+sharedPreferences.getString("username","");
                        // The amount field is read again here, so the value sent is what the field
                        // holds when the reply arrives.
                        initiateUPIPayment(upiId, payeeName, transactionNote, amount.getText().toString(), packageName);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // When success is false, the server's own message text is shown to the
                        // user.
                        String message = response.getString("message");
                        showSnackbar(message, R.drawable.error_ic);
                    }
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    showSnackbar("Failed to parse response",R.drawable.error_ic);
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.GONE);
                showSnackbar("Failed to get UPI ID!",R.drawable.error_ic);
            }
        });
    }

    /**
     * Builds and launches the payment link, but only after confirming the chosen package is
     * installed and that the intent can be handled.
     */
    private void initiateUPIPayment(String payeeAddress, String payeeName, String transactionNote, String amount, String packageName) {
        if (!isUPIAppInstalled(packageName)) {
            // Hide the progress bar
            progressBar.setVisibility(View.GONE);
            showSnackbar("UPI app not found. Please install the app and try again.",R.drawable.error_ic);
            return;
        }

        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", payeeAddress)
                .appendQueryParameter("pn", payeeName)
                .appendQueryParameter("tn", transactionNote)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Pinning the package sends the link to the chosen app alone instead of any app that can
        // handle upi links.
        intent.setPackage(packageName);

        if (isUPIAppAvailable(intent)) {
            // The overlay stays visible while the UPI app runs and is hidden in
            // handleUPIPaymentResponse.
            startActivityForResult(intent, UPI_PAYMENT_REQUEST_CODE);
        } else {
            // Hide the progress bar
            progressBar.setVisibility(View.GONE);

            showSnackbar("No UPI app found, please install one to continue",R.drawable.error_ic);
        }
    }

    /**
     * Flag 0 asks only for basic package info; an absent package raises NameNotFoundException,
     * which becomes false.
     */
    private boolean isUPIAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true when any activity resolves the intent, or else when any package in UPI_APPS is
     * installed. Only when both checks fail are all installed apps written to the debug log under
     * UPIAppCheck and false returned.
     */
    private boolean isUPIAppAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Check if there are any activities that can handle the intent
        if (activities != null && !activities.isEmpty()) {
            return true;
        }

        // If no activities are found, check if any of the known UPI apps are installed
        for (String upiApp : UPI_APPS) {
            try {
                packageManager.getPackageInfo(upiApp, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore and continue checking other apps
            }
        }

        // Additional logging for debugging purposes
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            String appName = packageManager.getApplicationLabel(app).toString();
            String packageName = app.packageName;
            Log.d("UPIAppCheck", "Installed app: " + appName + " (" + packageName + ")");
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result or missing data is treated the same as a failed or cancelled payment.
        if (requestCode == UPI_PAYMENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // The UPI app's reply is read from the response extra as a query-style string.
                String response = data.getStringExtra("response");
                // Handle the UPI payment response
                handleUPIPaymentResponse(response);
            } else {
                // Transaction cancelled or failed
                handleUPIPaymentResponse(null);
            }
        }
    }

    private void handleUPIPaymentResponse(String response) {
        // Hide the progress bar
        progressBar.setVisibility(View.GONE);
        if (response == null) {
            // UPI payment failed or cancelled by the user
            showSnackbar("Transaction failed or cancelled by user.",R.drawable.error_ic);
        } else {
            // Parse the response string to extract the status and other details
            String status = "";
            // Splits the reply on & and each pair on =, lower-casing both sides; e.g.
            // "txnId=AB1&Status=SUCCESS" gives status "success". Pairs without a value are
            // skipped, a later status pair overwrites an earlier one, and no status key leaves it
            // empty, which counts as failure.
            String[] responseArray = response.split("&");
            for (String r : responseArray) {
                String[] keyValue = r.split("=");
                if (keyValue.length >= 2) {
                    String key = keyValue[0].toLowerCase();
                    String value = keyValue[1].toLowerCase();

                    switch (key) {
                        case "status":
                            status = value;
                            break;
                    }
                }
            }

            // Only an exact success status credits the account; values such as "submitted" or
            // "failure" show the failure snackbar.
            if ("success".equals(status)) {
                // UPI payment was successful
                AddPayment_API();
            } else {
                // UPI payment failed or cancelled by the user
                showSnackbar("Transaction failed or cancelled by user.",R.drawable.error_ic);
            }
        }
    }

    /**
     * Posts username and amount as form parameters to the balance endpoint; the response body is
     * not inspected, so any successful HTTP reply sends the user to HomeActivity.
     */
    private void AddPayment_API() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", PreferenceManager
                .getDefaultSharedPreferences(UPIPaymentActivity.this)
                .getString("username",""));
        // The amount is again taken from the field at send time.
        params.put("amt", amount.getText().toString());
        client.setTimeout(20000);
        client.post(URLs.addblance, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.GONE);
                startActivity(new Intent(UPIPaymentActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.GONE);
                showSnackbar("Payment not added to account!",R.drawable.error_ic);
            }
        });
    }

    /**
     * Builds a snackbar with empty text and puts the custom icon-and-message layout at index 0 of
     * its view, with the default background made transparent so only the custom layout shows. It
     * anchors on google_pay_button, so that view must exist in the current layout.
     */
    private void showSnackbar(String message, int iconResId) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.google_pay_button), "", Snackbar.LENGTH_LONG);
        View snackbarLayout = getLayoutInflater().inflate(R.layout.custom_snackbar, null);

        ImageView icon = snackbarLayout.findViewById(R.id.snackbar_icon);
        icon.setImageResource(iconResId);

        TextView messageTextView = snackbarLayout.findViewById(R.id.snackbar_message);
        messageTextView.setText(message);

        // Remove the background color
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }
        });

        // The cast relies on Snackbar's root view being a SnackbarLayout.
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarView.addView(snackbarLayout, 0);
        snackbar.show();
    }

}
