/*
 * Drives MainActivity under Robolectric the way a user would: it launches the activity, clicks
 * buttons, presses and releases the record button, presses back and pauses. It then checks view
 * visibility, the images shown, button sizes, the activity's sound players and the ad log lines.
 * Before each test, setUp builds a fresh activity. Every media source reports 300 ms, and frames
 * are paused so they run only as the looper clock moves. The helpers share the controller and
 * activity fields. The activity's private fields "cats" and "resultSound" are read by reflection,
 * so renaming them breaks these tests.
 */
package com.privinia.cattranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept beside the activity so a test can drive lifecycle steps such as pause.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The host's media: every sound is known and 300 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Frames run as the clock moves, so an animation takes its real time.
        ShadowChoreographer.setPaused(true);
        // Started as the launcher starts it, from the manifest's launcher intent.
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the intent through the package manager gives the activity the launcher
        // category, which the launch test checks.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume and makes the activity visible, so layout params
        // and the launch-time ad loads exist before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsMenuSizesButtonsAndRequestsAds() {
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertVisible(R.id.menu, R.id.choose_layout);
        assertInvisible(R.id.record_layout, R.id.cat_layout, R.id.result_layout1,
                R.id.result_layout2);

        // Expected button width is 30% of the display height, and the height keeps the bitmap's
        // aspect ratio; for an 800 px display the width is 240 and the height is 240 times the
        // ratio.
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertButtonSize(R.id.button1_start, R.mipmap.button1, height);
        assertButtonSize(R.id.button2_more, R.mipmap.button2, height);

        String devices = Arrays.asList(
                activity.getResources().getStringArray(R.array.devices_id)).toString();
        // The banner must be asked for exactly once, listing the devices_id strings in order. The
        // interstitial log only has to contain the same request, since later shows reload it.
        assertEquals(Arrays.asList("loadAd AdRequest testDevices=" + devices), logs("AdView"));
        assertTrue(logs("InterstitialAd").contains("loadAd AdRequest testDevices=" + devices));
    }

    @Test
    public void startHidesMenuAndLeavesChooser() {
        click(R.id.button1_start);
        assertInvisible(R.id.menu);
        assertVisible(R.id.choose_layout);
    }

    @Test
    public void moreGamesOpensMarketElseWebStore() {
        click(R.id.button2_more);
        assertEquals(Uri.parse("market://search?q=pub:Sample+Studio"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With no market app installed, the web store is opened instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio");
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        click(R.id.button2_more);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void modeOneRecordsThenPlaysChosenSoundFromStart() {
        choose(1);
        assertVisible(R.id.record_layout);
        assertInvisible(R.id.choose_layout, R.id.cat_layout);
        assertImage(R.id.record_img, R.mipmap.record1);

        AnimationDrawable wave = (AnimationDrawable) activity.findViewById(R.id.wave).getBackground();
        touch(MotionEvent.ACTION_DOWN);
        assertImage(R.id.record_button, R.mipmap.recordb2);
        assertTrue(wave.isRunning());
        // A 2000 ms hold must leave the progress bar between 35 and 45, a window that allows for
        // frame timing.
        idle(2000);
        int progress = ((ProgressBar) activity.findViewById(R.id.record_progress)).getProgress();
        assertTrue("progress " + progress, progress >= 35 && progress <= 45);
        touch(MotionEvent.ACTION_UP);
        assertImage(R.id.record_button, R.mipmap.recordb1);
        assertFalse(wave.isRunning());
        assertInvisible(R.id.record_button_layout);
        assertVisible(R.id.wait_result);

        // The result must appear 3000 ms after release and not before: it is still hidden at 2900
        // ms and shown after another 100 ms.
        idle(2900);
        assertInvisible(R.id.result_layout1);
        idle(100);
        assertInvisible(R.id.record_layout, R.id.result_layout2);
        assertVisible(R.id.result_layout1);

        // resultSound is the index into cats of the sound picked for this result.
        int chosen = ReflectionHelpers.getField(activity, "resultSound");
        MediaPlayer sound = cats().get(chosen);
        // The second click, 100 ms after the first, must restart the same sound from its start,
        // with no other player running.
        click(R.id.playb);
        idle(100);
        click(R.id.playb);
        idle(10);
        assertTrue(sound.isPlaying());
        assertTrue(sound.getCurrentPosition() <= 10);
        assertEquals(1, playing());
    }

    @Test
    public void modeTwoShowsCatImageAndText() {
        choose(2);
        assertImage(R.id.record_img, R.mipmap.record2);
        hold(2000);
        idle(3000);
        assertInvisible(R.id.record_layout, R.id.result_layout1);
        assertVisible(R.id.result_layout2);

        int image = shadowOf(((ImageView) activity.findViewById(R.id.result_img)).getDrawable())
                .getCreatedFromResId();
        String name = activity.getResources().getResourceEntryName(image);
        // The result image must be one of cat_1_1 to cat_11_1.
        assertTrue(name, name.matches("cat_([1-9]|1[01])_1"));
        String text = ((TextView) activity.findViewById(R.id.result_text)).getText().toString();
        assertTrue(text, Arrays.asList(activity.getResources().getStringArray(R.array.cat_text))
                .contains(text));
    }

    @Test
    public void soundboardPlaysOneSoundAtATimeFromStart() {
        choose(3);
        assertVisible(R.id.cat_layout);
        assertInvisible(R.id.record_layout, R.id.choose_layout);

        click(R.id.cat1);
        idle(100);
        assertTrue(cats().get(0).isPlaying());
        // Tapping another cat must stop the one already playing; index 11 of cats belongs to
        // cat12.
        click(R.id.cat12);
        assertFalse(cats().get(0).isPlaying());
        assertTrue(cats().get(11).isPlaying());
        idle(100);
        click(R.id.cat12);
        idle(10);
        assertTrue(cats().get(11).getCurrentPosition() <= 10);
        assertEquals(1, playing());
    }

    @Test
    public void shortHoldGivesNoResult() {
        choose(1);
        // A 500 ms hold counts as too short: the button resets, no wait indicator appears, and
        // even 3000 ms later no result is shown.
        hold(500);
        assertImage(R.id.record_button, R.mipmap.recordb1);
        assertVisible(R.id.record_button_layout);
        assertInvisible(R.id.wait_result);
        idle(3000);
        assertVisible(R.id.record_layout);
        assertInvisible(R.id.result_layout1);
    }

    @Test
    public void backResetsInnerScreensAndCancelsPendingResult() {
        choose(3);
        click(R.id.cat5);
        // Back from the soundboard must stop its sound.
        activity.onBackPressed();
        assertEquals(0, playing());

        choose(1);
        hold(2000);
        // Back while the result is pending resets every inner screen and the progress bar. The
        // result posted for later must also never appear, as checked 3000 ms on.
        activity.onBackPressed();
        assertVisible(R.id.menu, R.id.choose_layout, R.id.record_button_layout);
        assertInvisible(R.id.record_layout, R.id.cat_layout, R.id.wait_result);
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.record_progress)).getProgress());
        idle(3000);
        assertInvisible(R.id.result_layout1, R.id.result_layout2);
        assertVisible(R.id.menu);

        // Back on the menu itself finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausePausesPlayingSound() {
        choose(3);
        click(R.id.cat2);
        // Pausing the activity must stop any playing sound.
        controller.pause();
        assertEquals(0, playing());
    }

    @Test
    public void everySecondCallShowsInterstitialWhichReloadsAfterClosing() {
        // Each comment marks which of the counted calls an interaction makes. The interstitial is
        // expected to show on the 2nd and 4th calls.
        click(R.id.button1_start);    // 1st call
        idle(100);
        assertFalse(logs("InterstitialAd").contains("show"));
        activity.onBackPressed();     // 2nd
        idle(100);
        choose(3);                    // start 3rd, soundboard 4th
        idle(100);
        activity.onBackPressed();     // 5th
        idle(100);
        List<String> log = logs("InterstitialAd");
        assertEquals(2, log.stream().filter("show"::equals).count());
        // Each show is followed by a new load.
        assertEquals("loadAd", log.get(log.lastIndexOf("show") + 1).split(" ")[0]);
        // Three loads are expected: one at launch plus one reload after each of the two shows,
        // since showing closes the ad at once and the close triggers the reload.
        assertEquals(3, log.stream().filter(line -> line.startsWith("loadAd")).count());
    }

    /**
     * Opens the chooser, then clicks the view whose id name is "choose" plus the mode; mode 3
     * clicks R.id.choose3.
     */
    private void choose(int mode) {
        click(R.id.button1_start);
        click(activity.getResources().getIdentifier("choose" + mode, "id",
                activity.getPackageName()));
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also asserts that the
        // view handles clicks.
        assertTrue(activity.findViewById(id).performClick());
    }

    private void hold(long millis) {
        touch(MotionEvent.ACTION_DOWN);
        idle(millis);
        touch(MotionEvent.ACTION_UP);
    }

    /**
     * Both the down time and the event time are the current uptime, so the activity sees a fresh
     * gesture at point (10, 10) on the record button.
     */
    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.record_button)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    // Lets time pass frame by frame, as a device would.
    private void idle(long millis) {
        // Time moves in 10 ms steps, so every delayed post and animation frame due within each
        // step fires in order. A duration that is not a multiple of 10 rounds up: 15 ms runs two
        // steps, 20 ms in all.
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private List<MediaPlayer> cats() {
        return ReflectionHelpers.getField(activity, "cats");
    }

    /**
     * Counts the activity's players that are playing now, which the tests use to check that only
     * one sound plays at a time.
     */
    private int playing() {
        return (int) cats().stream().filter(MediaPlayer::isPlaying).count();
    }

    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    private void assertButtonSize(int id, int bitmap, int displayH) {
        BitmapDrawable drawable = (BitmapDrawable) activity.getDrawable(bitmap);
        // The ratio comes from the bitmap's own pixel size, so the expected height follows the
        // image whatever the display.
        float ratio = (float) drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth();
        View button = activity.findViewById(id);
        assertEquals((int) (displayH * 0.3), button.getLayoutParams().width);
        assertEquals((int) (displayH * 0.3 * ratio), button.getLayoutParams().height);
    }

    private void assertImage(int view, int drawable) {
        // getCreatedFromResId tells which resource the image view's drawable was built from.
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(view)).getDrawable())
                .getCreatedFromResId());
    }

    private void assertVisible(int... ids) {
        assertVisibility(View.VISIBLE, ids);
    }

    private void assertInvisible(int... ids) {
        assertVisibility(View.INVISIBLE, ids);
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failed check names the view.
            assertEquals(activity.getResources().getResourceEntryName(id), visibility,
                    activity.findViewById(id).getVisibility());
        }
    }
}
