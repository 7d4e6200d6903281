/*
 * Shows the about screen by inflating activity_about; it has no other behaviour.
 */
package com.syrotro.internetconnection;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class about extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
