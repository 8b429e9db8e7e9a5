package com.om.mainstar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText username_edit;
    EditText password_edit;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (sharedPreferences.getBoolean("isLoggedIn", false)) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);

        username_edit = findViewById(R.id.username_edit);
        password_edit = findViewById(R.id.password_edit);

        findViewById(R.id.login_button).setOnClickListener(v -> login());
        findViewById(R.id.move_to_signup).setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, SignUpActivity.class)));
    }

    private void login() {
        String username = username_edit.getText().toString();
        String password = password_edit.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter username and password", Toast.LENGTH_SHORT).show();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        client.setTimeout(20000);
        client.post(URLs.login, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                if (response.optBoolean("success")) {
                    sharedPreferences.edit()
                            .putString("username", username)
                            .putString("password", PasswordCipher.encrypt(password))
                            .putBoolean("isLoggedIn", true)
                            .apply();
                    openHome();
                } else {
                    Toast.makeText(LoginActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(LoginActivity.this, "Login failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
    }
}
