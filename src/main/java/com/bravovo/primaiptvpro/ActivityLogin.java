/*
 * Lets the user enter a server address, user name and password, saves them to the private
 * "loginPrefs" preferences when the login button is pressed, then opens the home screen and closes
 * itself, so pressing back from home does not return here.
 */
package com.bravovo.primaiptvpro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class ActivityLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText serverUrl = findViewById(R.id.server_url);
        final EditText username = findViewById(R.id.username);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are s for a true flag, z for the server, u for the user name and p for
                // the password, and fields are saved as typed, even when empty. apply() updates
                // the in-memory preferences at once, so ActivityHome can read them before the disk
                // write finishes.
                getSharedPreferences("loginPrefs", MODE_PRIVATE).edit()
                        .putBoolean("s", true)
                        .putString("z", serverUrl.getText().toString())
                        .putString("u", username.getText().toString())
                        .putString("p", password.getText().toString())
                        .apply();
                startActivity(new Intent(ActivityLogin.this, ActivityHome.class));
                finish();
            }
        });
    }
}
