/*
 * Turns the device's camera torch on and off from one image button, drawn either as a lighter or
 * as a match. Each tap, start and resume re-reads the "model" and "languageMenu" preferences,
 * applies the chosen locale and picks the matching image, and taps also play a sound. The
 * isFlashLightOn field is the activity's record of the torch state and is changed only after
 * setTorchMode returns without an exception. Pausing or resuming switches the torch off silently,
 * so the light is turned off when the screen leaves the foreground. The options menu opens
 * settings, instructions and the about screen.
 */
package com.evvirex.matchstick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Main2Activity extends AppCompatActivity {

    /**
     * Decides what the next tap does. It starts false, which matches the off image that onStart
     * and onResume set.
     */
    private boolean isFlashLightOn = false;
    /**
     * Read once in onCreate. When false, taps, onPause and onResume make no torch calls.
     */
    private boolean deviceHasFlash;
    private ImageButton flashLight;

    public AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Portrait is locked and the screen is kept awake so the display does not sleep while the
        // button is in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        flashLight = findViewById(R.id.flash_light);
        deviceHasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        this.mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdView.loadAd(adRequest);

        // Load Saved Preferences
        PreferenceManager.setDefaultValues(Main2Activity.this, R.xml.preferences, true);
        // setDefaultValues with readAgain true fills only keys that have no stored value, so the
        // user's saved choices are kept.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // "3" maps to French, "2" to Portuguese, and any other value, including the default "1",
        // to English; for example, a stored "2" gives "pt".
        String language = preferences.getString("languageMenu", "1");
        if (language.equalsIgnoreCase("3")) LocaleHelper.setLocale(Main2Activity.this, "fr");
        else if (language.equalsIgnoreCase("2")) LocaleHelper.setLocale(Main2Activity.this, "pt");
        else LocaleHelper.setLocale(Main2Activity.this, "en");

        // Shown once at creation: either the no-camera message or the usage instructions.
        if (!deviceHasFlash) {
            Toast.makeText(Main2Activity.this, getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(Main2Activity.this, getString(R.string.instructions), Toast.LENGTH_LONG).show();
        }

        flashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flash check is repeated on every tap, so a device without a flash just sees
                // the message again.
                if (!deviceHasFlash) {

                    Toast.makeText(Main2Activity.this, getString(R.string.no_camera), Toast.LENGTH_LONG).show();

                } else {

                    // If the camera call fails, the field keeps its value, so the next tap tries
                    // the same action again.
                    if (!isFlashLightOn) {

                        turnOnTheFlash();
                    } else {
                        turnOffTheFlash();
                    }
                }
            }
        });

    }

    /**
     * Lights the torch on the first id the camera service lists, then shows the lighter or match
     * image and plays its sound. On CameraAccessException only a toast appears, and the field,
     * image and sound stay unchanged.
     */
    private void turnOnTheFlash() {

        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
            // Set only after setTorchMode succeeded, so the field follows the real torch state.
            isFlashLightOn = true;

            // Load Saved Preferences
            PreferenceManager.setDefaultValues(Main2Activity.this, R.xml.preferences, true);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // "model" defaults to true. When lighter is true the lighter image and sound are used,
            // otherwise the match ones.
            boolean lighter = preferences.getBoolean("model", true);

            String language = preferences.getString("languageMenu", "1");
            if (language.equalsIgnoreCase("3")) LocaleHelper.setLocale(Main2Activity.this, "fr");
            else if (language.equalsIgnoreCase("2"))
                LocaleHelper.setLocale(Main2Activity.this, "pt");
            else LocaleHelper.setLocale(Main2Activity.this, "en");

            // Image and Effects
            if (lighter) {
                flashLight.setImageResource(R.drawable.lighter);
                playOnce(R.raw.lighter);
            } else {
                flashLight.setImageResource(R.drawable.match);
                playOnce(R.raw.match);
            }

        } catch (CameraAccessException e) {
            Toast.makeText(Main2Activity.this, getString(R.string.camera_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirror of turnOnTheFlash. The lighter shows lighteroff and plays lighterclose, while the
     * match shows background_box and plays blowing.
     */
    private void turnOffTheFlash() {

        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
            isFlashLightOn = false;

            // Load Saved Preferences
            PreferenceManager.setDefaultValues(Main2Activity.this, R.xml.preferences, true);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            boolean lighter = preferences.getBoolean("model", true);

            String language = preferences.getString("languageMenu", "1");
            if (language.equalsIgnoreCase("3")) LocaleHelper.setLocale(Main2Activity.this, "fr");
            else if (language.equalsIgnoreCase("2"))
                LocaleHelper.setLocale(Main2Activity.this, "pt");
            else LocaleHelper.setLocale(Main2Activity.this, "en");

            // Image and Effects
            if (lighter) {
                flashLight.setImageResource(R.drawable.lighteroff);
                playOnce(R.raw.lighterclose);
            } else {
                flashLight.setImageResource(R.drawable.background_box);
                playOnce(R.raw.blowing);
            }

        } catch (CameraAccessException e) {
            Toast.makeText(Main2Activity.this, getString(R.string.camera_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    /** Plays one sound on its own player, which is released once the sound ends. */
    private void playOnce(int sound) {
        // Each call gets its own player, so quick taps can overlap sounds, and each player frees
        // itself when its sound finishes.
        MediaPlayer player = MediaPlayer.create(this, sound);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Same as turnOffTheFlash but with no sound and with camera failures ignored. It is used by
     * onPause and onResume so lifecycle changes switch the torch off quietly.
     */
    private void turnOffTheFlashMute() {

        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
            isFlashLightOn = false;

            // Load Saved Preferences
            PreferenceManager.setDefaultValues(Main2Activity.this, R.xml.preferences, true);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            boolean lighter = preferences.getBoolean("model", true);

            String language = preferences.getString("languageMenu", "1");
            if (language.equalsIgnoreCase("3")) LocaleHelper.setLocale(Main2Activity.this, "fr");
            else if (language.equalsIgnoreCase("2"))
                LocaleHelper.setLocale(Main2Activity.this, "pt");
            else LocaleHelper.setLocale(Main2Activity.this, "en");

            // Image and Effects
            if (lighter) {
                flashLight.setImageResource(R.drawable.lighteroff);
            } else {
                flashLight.setImageResource(R.drawable.background_box);
            }

        } catch (CameraAccessException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Opens the settings screen. Its choices take effect here through the preference reads
            // in onStart and onResume when this activity comes back.
            Intent myIntent = new Intent(this, Preference.class);
            startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_instructions) {
            Toast.makeText(Main2Activity.this, getString(R.string.instructions), Toast.LENGTH_LONG).show();
            return true;
        }

        if (id == R.id.action_about) {
            Intent myIntent = new Intent(this, About2.class);
            startActivity(myIntent);
            return true;
        }

        // Any other item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, so Back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is switched off whenever the screen is paused. The flash check keeps devices
        // without a flash from making camera calls.
        if (deviceHasFlash) turnOffTheFlashMute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, for example after a language change in
        // settings.
        invalidateOptionsMenu();
        // Every resume begins in the off state, so the image set below and isFlashLightOn agree.
        if (deviceHasFlash) turnOffTheFlashMute();

        // Load Saved Preferences
        PreferenceManager.setDefaultValues(Main2Activity.this, R.xml.preferences, true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean lighter = preferences.getBoolean("model", true);

        String language = preferences.getString("languageMenu", "1");
        if (language.equalsIgnoreCase("3")) LocaleHelper.setLocale(Main2Activity.this, "fr");
        else if (language.equalsIgnoreCase("2"))
            LocaleHelper.setLocale(Main2Activity.this, "pt");
        else LocaleHelper.setLocale(Main2Activity.this, "en");

        // Image and Effects
        if (lighter) {
            flashLight.setImageResource(R.drawable.lighteroff);
        } else {
            flashLight.setImageResource(R.drawable.background_box);
        }
    }

    @Override
    protected void onStart() {
        // Runs before onResume, which switches the torch off and sets the same off image again
        // from the current preferences.
        super.onStart();

        // Load Saved Preferences
        PreferenceManager.setDefaultValues(Main2Activity.this, R.xml.preferences, true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean lighter = preferences.getBoolean("model", true);

        String language = preferences.getString("languageMenu", "1");
        if (language.equalsIgnoreCase("3")) LocaleHelper.setLocale(Main2Activity.this, "fr");
        else if (language.equalsIgnoreCase("2"))
            LocaleHelper.setLocale(Main2Activity.this, "pt");
        else LocaleHelper.setLocale(Main2Activity.this, "en");

        // Image and Effects
        if (lighter) {
            flashLight.setImageResource(R.drawable.lighteroff);
        } else {
            flashLight.setImageResource(R.drawable.background_box);
        }
    }

}
