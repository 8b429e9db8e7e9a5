package com.om.mainstar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStandIn;
import site.SiteServer;

/** Starts the app as its launcher does, against the server from stubs/ at the address the build gives URLs,
 * with the keystore stand-in from stubs/ in place of the device's. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static SiteServer site;
    private static int users;
    static String[] account;

    @Before
    public void startSite() throws Exception {
        if (site == null) {
            site = SiteServer.start(URI.create(URLs.NG_ROK_LINK).getPort(), "mainstar@upi");
        }
        AndroidKeyStoreStandIn.install();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started through the launch intent. */
    static Activity launch() throws Exception {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that this one started, started in turn. */
    static <T extends Activity> T next(Activity activity) throws Exception {
        return start(shadowOf(activity).getNextStartedActivity());
    }

    /** Runs the main looper, where the server's replies are handed, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A new account on the server: {username, password}. */
    static String[] newAccount() {
        users++;
        String[] account = {"user" + users, "pa'ss\"" + users};
        site.addAccount(account[0], "98765432" + users, account[1]);
        return account;
    }

    /** The app started and, unless still logged in, logged in as a new account (held in account) through its form. */
    static HomeActivity home() throws Exception {
        Activity login = launch();
        if (!login.isFinishing()) {
            account = newAccount();
            logIn(login, account[0], account[1]);
            waitFor(login::isFinishing);
        }
        return next(login);
    }

    static Activity logIn(Activity login, String username, String password) {
        type(login, R.id.username_edit, username);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
