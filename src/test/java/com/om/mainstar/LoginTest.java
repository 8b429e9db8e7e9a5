package com.om.mainstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void logsInAndOpensHomeWithThePreferencesStoredAndThePasswordEncrypted() throws Exception {
        String[] account = newAccount();
        Activity login = logIn(launch(), account[0], account[1]);
        waitFor(login::isFinishing);

        assertTrue(next(login) instanceof HomeActivity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals(account[0], preferences.getString("username", null));
        assertNotEquals(account[1], preferences.getString("password", null));
        assertTrue(preferences.getBoolean("isLoggedIn", false));
    }

    @Test
    public void refusesAnEmptyFieldAndAWrongPassword() throws Exception {
        String[] account = newAccount();
        Activity login = logIn(launch(), account[0], "");
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());

        logIn(login, account[0], "wrong");
        waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("isLoggedIn", false));
    }

    @Test
    public void signsUpThenLogsIn() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.move_to_signup).performClick();
        Activity signUp = next(login);
        assertTrue(signUp instanceof SignUpActivity);

        type(signUp, R.id.username_edit, "newcomer");
        type(signUp, R.id.mobile_edit, "9876543210");
        type(signUp, R.id.password_edit, "secret");
        signUp.findViewById(R.id.signup_button).performClick();
        waitFor(signUp::isFinishing);
        assertNotNull(site.balance("newcomer"));

        logIn(login, "newcomer", "secret");
        waitFor(login::isFinishing);
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndATakenUsername() throws Exception {
        String[] account = newAccount();
        Activity login = launch();
        login.findViewById(R.id.move_to_signup).performClick();
        Activity signUp = next(login);

        type(signUp, R.id.username_edit, account[0]);
        type(signUp, R.id.password_edit, "other");
        signUp.findViewById(R.id.signup_button).performClick();
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.mobile_edit, "9876543210");
        signUp.findViewById(R.id.signup_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Fill in every field"));
        assertFalse(signUp.isFinishing());

        signUp.findViewById(R.id.move_to_login).performClick();
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void aLoggedInStartSkipsTheLoginForm() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isLoggedIn", true).apply();
        Activity login = launch();

        assertTrue(login.isFinishing());
        assertNull(login.findViewById(R.id.login_button));
        assertTrue(next(login) instanceof HomeActivity);
    }
}
