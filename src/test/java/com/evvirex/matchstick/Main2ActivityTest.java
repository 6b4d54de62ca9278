/*
 * Robolectric tests for the torch screen Main2Activity, the Preference settings screen and About2.
 * Before each test, every sound the activity may play gets fake media info, and a listener records
 * the shadow of every MediaPlayer created. Preferences are written with choose before start builds
 * and resumes the activity, because the activity reads them while it is being created. The start
 * helper decides whether the device reports a flash and has camera "0". tapAndExpect then clicks
 * the button, checks the torch, the image and the sound, and lets the sounds finish.
 */
package com.evvirex.matchstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /**
     * The same Application the activities run in; its package manager and camera manager shadows
     * are what start configures and the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in every test; tapAndExpect and the pause test clear it so it
     * holds only the players made after that point.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void registerSounds() {
        // Each sound gets a 300 ms duration and no preparation delay, so a started sound completes
        // well within the one-second idle in tapAndExpect.
        for (int sound : new int[] {R.raw.match, R.raw.lighter, R.raw.blowing, R.raw.lighterclose}) {
            ShadowMediaPlayer.addMediaInfo(sound(sound), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        // The listener sees every MediaPlayer constructed after this point, including those the
        // activity creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * tapAndExpect compares the players' data sources with these values, so this form must match
     * what the players report for a raw resource.
     */
    private static DataSource sound(int id) {
        return DataSource.toDataSource("android.resource://com.evvirex.matchstick/" + id);
    }

    /**
     * With flash false the feature is reported absent and no camera is added; with true, camera
     * "0" is added with empty characteristics. setup() runs the activity through create, start and
     * resume.
     */
    private ActivityController<Main2Activity> start(boolean flash) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (flash) {
            shadowOf(cameras()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        return Robolectric.buildActivity(Main2Activity.class).setup();
    }

    private CameraManager cameras() {
        return app.getSystemService(CameraManager.class);
    }

    /**
     * Taps the button and checks the torch, the image it then shows, the one sound started, and
     * that each player the tap made is released once the sound ends.
     */
    private void tapAndExpect(Main2Activity activity, boolean torch, int image, int sound) {
        // Clearing first means the STARTED filter below sees only players made by this click.
        players.clear();
        ImageButton button = activity.findViewById(R.id.flash_light);
        button.performClick();
        assertEquals(torch, shadowOf(cameras()).getTorchMode("0"));
        // The drawable shadow gives the resource id the current image was loaded from.
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Exactly one player may be playing, and it must play the given sound; for example, the
        // first tap on the default lighter expects only R.raw.lighter.
        assertEquals(List.of(sound(sound)), players.stream()
                .filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED)
                .map(ShadowMediaPlayer::getDataSource).toList());
        // Advancing the main looper by one second runs past the 300 ms duration, so completion
        // handling fires; every player from this tap must then be in END, meaning released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    private String menuTitle(Main2Activity activity, int item) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by the activity's own onCreateOptionsMenu, so titles come from
        // resources in the locale in effect.
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(item).getTitle().toString();
    }

    /**
     * Booleans serve the "model" checkbox and strings the "languageMenu" list. commit stores the
     * value synchronously, so the next start already reads it.
     */
    private void choose(String key, Object value) {
        var editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    @Test
    public void startsPortraitKeptOnWithInstructionsAndOffImage() {
        Main2Activity activity = start(true).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Starting with a flash shows the instructions toast.
        assertEquals(app.getString(R.string.instructions), ShadowToast.getTextOfLatestToast());
        ImageButton button = activity.findViewById(R.id.flash_light);
        assertEquals(R.drawable.lighteroff, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutFlashStartAndTapOnlyToastNoCamera() {
        Main2Activity activity = start(false).get();
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        // Resetting proves that the toast checked next comes from the tap and not from the start.
        ShadowToast.reset();
        activity.findViewById(R.id.flash_light).performClick();
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsLightAndPutOutTheLighter() {
        Main2Activity activity = start(true).get();
        tapAndExpect(activity, true, R.drawable.lighter, R.raw.lighter);
        tapAndExpect(activity, false, R.drawable.lighteroff, R.raw.lighterclose);
    }

    @Test
    public void modelFalseLightsAndBlowsOutTheMatch() {
        // With model false, the off image is background_box and the sounds are match and blowing,
        // instead of lighter and lighterclose.
        choose("model", false);
        Main2Activity activity = start(true).get();
        ImageButton button = activity.findViewById(R.id.flash_light);
        assertEquals(R.drawable.background_box, shadowOf(button.getDrawable()).getCreatedFromResId());
        tapAndExpect(activity, true, R.drawable.match, R.raw.match);
        tapAndExpect(activity, false, R.drawable.background_box, R.raw.blowing);
    }

    @Test
    public void leavingPutsTheTorchOutSilentlyAndReturnStartsOff() {
        ActivityController<Main2Activity> controller = start(true);
        tapAndExpect(controller.get(), true, R.drawable.lighter, R.raw.lighter);
        // The pause must turn the torch off without creating any player, so no sound plays. After
        // resume, the next tap lights the torch again, which shows the state was reset to off.
        players.clear();
        controller.pause();
        assertFalse(shadowOf(cameras()).getTorchMode("0"));
        assertTrue(players.isEmpty());
        controller.resume();
        tapAndExpect(controller.get(), true, R.drawable.lighter, R.raw.lighter);
    }

    @Test
    public void menuItemsToastInstructionsAndOpenSettingsAndAbout() {
        Main2Activity activity = start(true).get();
        // Otherwise the instructions toast from the start would satisfy the assertion below.
        ShadowToast.reset();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_instructions));
        assertEquals(app.getString(R.string.instructions), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // getNextStartedActivity returns the recorded intents in order, one per call.
        assertEquals(Preference.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(About2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheApp() {
        Main2Activity activity = start(true).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenLanguageGivesItsToastAndMenu() {
        // As the expected strings show, "3" gives French text and "2" gives Portuguese, and "9"
        // gives the default English. A Preference screen built afterwards is French too, so the
        // locale holds beyond Main2Activity.
        choose("languageMenu", "3");
        Main2Activity activity = start(false).get();
        assertEquals("Pas de flash sur cet appareil.", ShadowToast.getTextOfLatestToast());
        assertEquals("Paramètres", menuTitle(activity, R.id.action_settings));
        Preference settings = Robolectric.buildActivity(Preference.class).setup().get();
        assertEquals("Briquet", settings.findPreference("model").getTitle());

        choose("languageMenu", "2");
        activity = start(true).get();
        assertEquals("Configurações", menuTitle(activity, R.id.action_settings));

        choose("languageMenu", "9");
        activity = start(false).get();
        assertEquals("No camera flash on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowBothPreferencesWithTheirDefaults() {
        Preference settings = Robolectric.buildActivity(Preference.class).setup().get();
        // These are the XML defaults: model checked, which is the lighter, and language "1".
        assertTrue(((android.preference.CheckBoxPreference) settings.findPreference("model")).isChecked());
        assertEquals("1", ((android.preference.ListPreference) settings.findPreference("languageMenu")).getValue());
    }

    @Test
    public void aboutLinkOpensWhenTapped() {
        About2 about = Robolectric.buildActivity(About2.class).setup().get();
        TextView text = about.findViewById(R.id.textView8);
        // Without LinkMovementMethod the spans in the text would not react to taps.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // Calling the first span's onClick directly starts an ACTION_VIEW intent for its URL,
        // which the application shadow records.
        links[0].onClick(text);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.evvirex.matchstick", opened.getDataString());
    }
}
