/*
 * Shows the language choices and applies the one tapped. CHOICES and LANGUAGES are parallel
 * arrays, so the view at an index maps to the code at the same index; a new language needs an
 * entry in both. A tap stores the code through LocaleHelper on the application context, restarts
 * MainActivity in a new cleared task so no screen keeps the old language, and finishes this
 * screen.
 */
package com.welteria.downloadvideo.extraFeatures.instagramHashtagGenarator;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.video.core.util.LocaleHelper;

import com.welteria.downloadvideo.MainActivity;
import com.welteria.downloadvideo.R;

/** The app's settings: its language, one of five. */
public class SettingsActivity extends AppCompatActivity {
    private static final int[] CHOICES = {R.id.l_english, R.id.l_arabic, R.id.l_urdu, R.id.l_turkey, R.id.l_hindi};
    private static final String[] LANGUAGES = {"en", "ar", "ur", "tr", "hi"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        setContentView(R.layout.dialog_change_language);
        for (int i = 0; i < CHOICES.length; i++) {
            // Copied into a local so each lambda captures its own language instead of the changing
            // loop index.
            String language = LANGUAGES[i];
            findViewById(CHOICES[i]).setOnClickListener(v -> {
                LocaleHelper.setLocale(getApplication(), language);
                // The main screen starts again, in the chosen language.
                startActivity(new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            });
        }
    }
}
