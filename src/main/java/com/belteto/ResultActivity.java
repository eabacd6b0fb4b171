/*
 * Shows the text passed in the launching Intent's extra and offers two buttons that send a snooze
 * or dismiss action to AlertService. The click handlers take a View, the form used by layout
 * onClick attributes.
 */
package com.belteto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ResultActivity extends Activity {
    public String mRole;
    public String mRoleValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        String message = getIntent().getStringExtra("com.belteto.EXTRA_MESSAGE");
        TextView textView = findViewById(R.id.result_message);
        textView.setText(message);
    }

    public void onSnoozeClick(View view) {
        // Both handlers start the same service and differ only in the intent's action string.
        Intent intent = new Intent(getApplicationContext(), AlertService.class);
        intent.setAction("com.belteto.ACTION_SNOOZE");
        startService(intent);
    }

    public void onDismissClick(View view) {
        Intent intent = new Intent(getApplicationContext(), AlertService.class);
        intent.setAction("com.belteto.ACTION_DISMISS");
        startService(intent);
    }
}
