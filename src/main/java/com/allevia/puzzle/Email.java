/*
 * Builds a mailto intent from the message field and opens the system chooser so the user picks the
 * mail app, with the app name as the subject.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Contact screen: the typed message goes to the developer through the user's mail app; back
 * closes the screen.
 */
public class Email extends Activity {
    public static final String DEVELOPER_EMAIL = "support@allevia.example";

    public EditText messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_layout);
        messageText = findViewById(R.id.editText3);
        findViewById(R.id.email_back).setOnClickListener(v -> finish());
        findViewById(R.id.button).setOnClickListener(this::sendEmail);
    }

    public final void sendEmail(View view) {
        // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email; the
        // address also goes in EXTRA_EMAIL for apps that read the recipient from there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + DEVELOPER_EMAIL));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{DEVELOPER_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, messageText.getText().toString());
        startActivity(Intent.createChooser(intent, getString(R.string.select_email)));
    }
}
