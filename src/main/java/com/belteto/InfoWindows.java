/*
 * Activity that only sets info_windows_layout as its content view and adds no behavior.
 */
package com.belteto;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InfoWindows extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_windows_layout);
    }
}
