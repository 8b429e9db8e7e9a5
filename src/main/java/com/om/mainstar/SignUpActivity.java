package com.om.mainstar;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    EditText username_edit;
    EditText mobile_edit;
    EditText password_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        username_edit = findViewById(R.id.username_edit);
        mobile_edit = findViewById(R.id.mobile_edit);
        password_edit = findViewById(R.id.password_edit);

        findViewById(R.id.signup_button).setOnClickListener(v -> signUp());
        // opened from the login screen: going back returns to it
        findViewById(R.id.move_to_login).setOnClickListener(v -> finish());
    }

    private void signUp() {
        String username = username_edit.getText().toString();
        String mobile = mobile_edit.getText().toString();
        String password = password_edit.getText().toString();
        if (username.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("mobile", mobile);
        params.put("password", password);
        client.setTimeout(20000);
        client.post(URLs.register, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                Toast.makeText(SignUpActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                if (response.optBoolean("success")) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(SignUpActivity.this, "Sign up failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
