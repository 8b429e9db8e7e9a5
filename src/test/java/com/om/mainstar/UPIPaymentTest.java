package com.om.mainstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.math.BigDecimal;

public class UPIPaymentTest extends AppTest {

    private static final String GOOGLE_PAY = "com.google.android.apps.nbu.paisa.user";

    /** Logged in, home, then fab_add_payment. */
    private static UPIPaymentActivity payment() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.fab_add_payment).performClick();
        return next(home);
    }

    private static String user() {
        return PreferenceManager.getDefaultSharedPreferences(context()).getString("username", null);
    }

    /** A UPI app as the device would have it: a package with an activity for upi:// links. */
    private static void installUpiApp(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(R.id.snackbar_message);
        return message == null ? null : message.getText().toString();
    }

    /** Types the amount, pays with Google Pay and waits for the UPI app to be opened. */
    private static Intent pay(UPIPaymentActivity payment, String amount) throws InterruptedException {
        type(payment, R.id.amount, amount);
        payment.findViewById(R.id.google_pay_button).performClick();
        ShadowActivity shadow = shadowOf(payment);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void anAmountUnder100OrEmptyGivesTheSnackbarAndCallsNothing() throws Exception {
        installUpiApp(GOOGLE_PAY);
        UPIPaymentActivity payment = payment();
        String message = "Please enter an amount greater than or equal to 100 INR";

        payment.findViewById(R.id.google_pay_button).performClick();
        assertEquals(message, snackbar(payment));

        type(payment, R.id.amount, "99");
        payment.findViewById(R.id.paytm_button).performClick();
        assertEquals(message, snackbar(payment));
        assertEquals(View.GONE, payment.findViewById(R.id.progress_layout).getVisibility());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void aSuccessfulPaymentCreditsTheBalanceAndReturnsHome() throws Exception {
        installUpiApp(GOOGLE_PAY);
        UPIPaymentActivity payment = payment();
        Intent upi = pay(payment, "150");

        Uri uri = upi.getData();
        assertEquals(GOOGLE_PAY, upi.getPackage());
        assertEquals("upi", uri.getScheme());
        assertEquals("mainstar@upi", uri.getQueryParameter("pa"));
        assertEquals("150", uri.getQueryParameter("am"));
        assertEquals("INR", uri.getQueryParameter("cu"));

        shadowOf(payment).receiveResult(upi, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1"));
        ShadowActivity shadow = shadowOf(payment);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(new BigDecimal("150"), site.balance(user()));
    }

    @Test
    public void aFailedOrCancelledPaymentCreditsNothing() throws Exception {
        installUpiApp(GOOGLE_PAY);
        String message = "Transaction failed or cancelled by user.";
        UPIPaymentActivity failed = payment();
        shadowOf(failed).receiveResult(pay(failed, "150"), Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&responseCode=ZD&Status=FAILURE"));
        assertEquals(message, snackbar(failed));
        assertEquals(BigDecimal.ZERO, site.balance(user()));

        UPIPaymentActivity cancelled = payment();
        shadowOf(cancelled).receiveResult(pay(cancelled, "150"), Activity.RESULT_CANCELED, null);
        assertEquals(message, snackbar(cancelled));
        assertEquals(BigDecimal.ZERO, site.balance(user()));
    }

    @Test
    public void aMissingUpiAppGivesTheSnackbar() throws Exception {
        UPIPaymentActivity payment = payment();
        type(payment, R.id.amount, "150");
        payment.findViewById(R.id.phonepe_button).performClick();

        waitFor(() -> "UPI app not found. Please install the app and try again.".equals(snackbar(payment)));
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerGivesTheSnackbar() throws Exception {
        installUpiApp(GOOGLE_PAY);
        String getUpiId = URLs.getUpiId;
        String addblance = URLs.addblance;
        try {
            URLs.getUpiId = "http://127.0.0.1:1/app1/android/get_upi.php";
            UPIPaymentActivity payment = payment();
            type(payment, R.id.amount, "150");
            payment.findViewById(R.id.google_pay_button).performClick();
            waitFor(() -> "Failed to get UPI ID!".equals(snackbar(payment)));
            URLs.getUpiId = getUpiId;

            URLs.addblance = "http://127.0.0.1:1/app1/android/addblance.php";
            UPIPaymentActivity paid = payment();
            shadowOf(paid).receiveResult(pay(paid, "150"), Activity.RESULT_OK,
                    new Intent().putExtra("response", "Status=SUCCESS"));
            waitFor(() -> "Payment not added to account!".equals(snackbar(paid)));
            assertEquals(BigDecimal.ZERO, site.balance(user()));
        } finally {
            URLs.getUpiId = getUpiId;
            URLs.addblance = addblance;
        }
    }

    @Test
    public void backArrowReturnsHome() throws Exception {
        UPIPaymentActivity payment = payment();
        payment.findViewById(R.id.back_arrow).performClick();

        assertTrue(next(payment) instanceof HomeActivity);
    }
}
