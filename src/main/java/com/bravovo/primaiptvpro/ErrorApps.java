/*
 * Shows the error_apps layout; no listener or other logic is attached to it here.
 */
package com.bravovo.primaiptvpro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ErrorApps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_apps);
    }
}
