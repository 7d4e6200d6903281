/*
 * Shows the help screen from activity_help; MainActivity's Help button opens it.
 */
package com.syrotro.internetconnection;

import android.app.Activity;
import android.os.Bundle;

public class help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
