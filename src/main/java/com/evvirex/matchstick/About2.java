/*
 * Shows the about screen from its layout and makes the links inside its text view respond to taps.
 */
package com.evvirex.matchstick;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public class About2 extends AppCompatActivity {

    public AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_about);

        TextView mytextMessage = findViewById(R.id.textView8);
        // Without this movement method, link spans in the text are drawn but do nothing when
        // tapped.
        mytextMessage.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
