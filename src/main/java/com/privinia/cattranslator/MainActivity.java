/*
 * Runs a single-screen game whose stages are layouts shown and hidden over one another: a menu, a
 * choice of three modes, a hold-to-record screen, two result screens and a board of twelve cat
 * sounds. Modes 1 and 2 lead to recording, and a long enough hold waits three seconds before
 * showing a random cat sound to play or a random cat picture with a random line of text. Mode 3
 * opens the sound board. The twelve MediaPlayers are created once in onCreate, paused whenever
 * another sound starts or the game returns to the menu, and released in onDestroy. Back returns to
 * the menu and resets progress, sound and any pending result.
 */
package com.privinia.cattranslator;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {


    private static final String TAG ="MainActivity";
    private SFun sFun;
    /**
     * Mode from the choose screen, read by recordR: 1 and 2 pick which result layout appears, and
     * 3 opens the sound board.
     */
    private int choose = 1;
    private boolean startGame = true;
    /**
     * Set to false once a mode is chosen and back to true by backButton.
     */
    private boolean mainScreen = true;
    private boolean endGame = false;
    private ProgressBar progressBar;
    private ObjectAnimator progressAnim;
    private MediaPlayer sound;
    /**
     * Slot i holds the sound from raw resource cat_(i+1), played by view cat(i+1), so callers pass
     * 1-based numbers and subtract one.
     */
    private ArrayList<MediaPlayer> cats = new ArrayList<>();
    /**
     * A 0-based index into cats, picked by recordR in mode 1.
     */
    private int resultSound = 0;
    private GAdv adv;
    private int displayH;
    private int displayW;
    private String[] cat_text;
    /**
     * Counts calls to showAd; its parity decides whether the interstitial is shown.
     */
    private int countGames = 0;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
// Remove Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
// Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
// Keep Screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window feature and flags above are applied before setContentView, which a title-bar
        // feature request requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // GAdv looks up the banner view, so it must be created after setContentView.
        adv = new GAdv(MainActivity.this);
        sFun = new SFun(this);
        
        // Besides sizing the buttons, this installs the record button's touch handling.
        setSizes();

        cat_text = getResources().getStringArray(R.array.cat_text);

        progressBar = findViewById(R.id.record_progress);

        // Views choose1 to choose3 are looked up by name, and each listener captures its own copy
        // of i, so a click passes 1, 2 or 3.
        for(int i = 1; i <= 3; i++){
            int chooseId = getResources().getIdentifier("choose" + i, "id", getPackageName());
            final int finalI = i;
            findViewById(chooseId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoose(finalI);
                }
            });
        }
        // For i from 1 to 12, view cat<i> plays raw sound cat_<i>; players are added in order so
        // slot i-1 matches.
        for(int i = 1; i <= 12; i++){
            int catId = getResources().getIdentifier("cat" + i, "id", getPackageName());
            int soundId = getResources().getIdentifier("cat_" + i, "raw", getPackageName());

            // MediaPlayer.create returns null if the sound can't be prepared, and that null still
            // takes its slot, so the indexes stay aligned.
            cats.add(MediaPlayer.create(this, soundId));

            final int finalI = i;
            findViewById(catId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMusic(finalI);
                }
            });
        }

        // Swallow clicks so they don't reach the layers underneath
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.cat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.result_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.result_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.playb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resultSound is 0-based while startMusic takes a 1-based number, hence the +1.
                startMusic(resultSound + 1);
            }
        });

    }

    private void setSizes() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;


        // Height-to-width ratio of the button bitmap; for example, a 600x200 bitmap gives 0.333.
        final float btnRatio = (float) ((BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.button1))
                .getBitmap().getHeight()
                /
                ((BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.button1))
                        .getBitmap().getWidth();

        final float btnRatio2 = (float) ((BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.button2))
                .getBitmap().getHeight()
                /
                ((BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.button2))
                        .getBitmap().getWidth();

        // Width is 30% of screen height and height is scaled by the bitmap ratio so the image
        // keeps its shape; with displayH 1920 and ratio 0.333, this gives 576 by 192.
        findViewById(R.id.button1_start).getLayoutParams().width = (int) (displayH * 0.3);
        findViewById(R.id.button1_start).getLayoutParams().height =
                (int) (displayH * 0.3 * btnRatio);

        findViewById(R.id.button2_more).getLayoutParams().width = (int) (displayH * 0.3);
        findViewById(R.id.button2_more).getLayoutParams().height =
                (int) (displayH * 0.3 * btnRatio2);


        // Hold to "record": progress fills over 5 seconds, release past 20% shows a result
        findViewById(R.id.record_button).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Animates from the bar's current value to 100 in 5000 ms linearly, so
                        // each point takes 50 ms; the release test below needs at least 21, about
                        // 1.05 s of holding from zero.
                        progressAnim = ObjectAnimator.ofInt(progressBar, "progress", 100);
                        progressAnim.setDuration(5000);
                        progressAnim.setInterpolator(new LinearInterpolator());
                        progressAnim.start();
                        ((ImageView) v).setImageResource(R.mipmap.recordb2);
                        ((AnimationDrawable) findViewById(R.id.wave).getBackground()).start();

                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).setImageResource(R.mipmap.recordb1);
                        if (progressAnim != null) {
                            progressAnim.cancel();
                        }
                        if (((AnimationDrawable) findViewById(R.id.wave).getBackground()).isRunning()) {
                            ((AnimationDrawable) findViewById(R.id.wave).getBackground()).stop();
                        }

                        // Shorter holds leave the bar where it stopped, and the next press
                        // animates on from that value.
                        if(progressBar.getProgress() > 20){
                            mainFinish();
                        }
                        break;
                    // A cancelled gesture stops the animation and wave like a release, but gives
                    // no result.
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.mipmap.recordb1);
                        if (progressAnim != null) {
                            progressAnim.cancel();
                        }
                        ((AnimationDrawable) findViewById(R.id.wave).getBackground()).stop();
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes the later UP and CANCEL
                // events come to this listener.
                return true;
            }
        });
    }


    public void startGame(View v) {

        // Hiding the menu shows the layouts beneath it, starting with the choose screen.
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        showAd();
        if (startGame) {
            startGame = false;
        }
        
    }

    // Shows the interstitial on every second call
    private void showAd() {
        // With countGames at 0 nothing is shown, at 1 the ad shows, at 2 nothing, and so on; the
        // counter increments either way.
        if(countGames%2 !=0 ) {
            adv.showAD(0);
        }
        countGames++;
    }

    public void moreGames(View v){

        try {
            // Tries the store app's market URI first and falls back to the web store page when no
            // activity can handle it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri
                            .parse("market://search?q=pub:Sample+Studio")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
        }
    }

    /**
     * Restores the menu over the choose screen and hides every game layout, undoing whatever stage
     * the user reached.
     */
    private void backButton() {
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.record_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.cat_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.result_layout1).setVisibility(View.INVISIBLE);
        findViewById(R.id.result_layout2).setVisibility(View.INVISIBLE);
        findViewById(R.id.record_button_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.wait_result).setVisibility(View.INVISIBLE);
        showAd();
        stopMusic();
        if (progressAnim != null) {
            progressAnim.cancel();
        }
        progressBar.setProgress(0);
        // Cancels a pending result so it can't appear after the user has left the game screen.
        recordH.removeCallbacks(recordR);
        mainScreen = true;
        endGame = false;
    }

    
    private void mainFinish(){

        findViewById(R.id.record_button_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.wait_result).setVisibility(View.VISIBLE);

        // The result appears three seconds later through recordR; backButton removes it if the
        // user leaves first.
        recordH.postDelayed(recordR, 3000);

    }

    /**
     * Created while the activity is constructed, so it posts to the main thread and recordR can
     * touch views.
     */
    Handler recordH = new Handler();
    Runnable recordR = new Runnable() {
        @Override
        public void run() {
            // Reset so that in mode 2 playb falls back to the first sound.
            resultSound = 0;
            findViewById(R.id.record_layout).setVisibility(View.INVISIBLE);
            if(choose == 1) {
                findViewById(R.id.result_layout1).setVisibility(View.VISIBLE);
                Random catRandom = new Random();
                // With twelve players, nextInt(12) gives 0 to 11, a valid slot in cats.
                resultSound = catRandom.nextInt(cats.size());
            } else if(choose == 2) {
                findViewById(R.id.result_layout2).setVisibility(View.VISIBLE);
                Random catRandom = new Random();
                Random catTextRandom = new Random();
                // Picks an image number from 1 to 11 and builds its drawable name, for example 4
                // gives cat_4_1; getIdentifier returns 0 when no such drawable exists.
                int catImg = catRandom.nextInt(11) + 1;
                int catText = catTextRandom.nextInt(cat_text.length);
                int catImgId = getResources().getIdentifier("cat_" + catImg + "_1", "drawable", getPackageName());
                ((ImageView) findViewById(R.id.result_img)).setImageResource(catImgId);
                ((TextView) findViewById(R.id.result_text)).setText(cat_text[catText]);
            }
            // Each finished result counts toward the every-other-call interstitial.
            showAd();
        }
    };
    
    /**
     * Modes 1 and 2 share the record screen and differ only in its image; mode 3 shows the sound
     * board and also counts toward showAd.
     */
    private void setChoose(int ch) {
        choose = ch;
        if (ch == 1){
            findViewById(R.id.record_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cat_layout).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.record_img)).setImageResource(R.mipmap.record1);
        } else if (ch == 2){
            findViewById(R.id.record_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cat_layout).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.record_img)).setImageResource(R.mipmap.record2);
        } else if (ch == 3){
            findViewById(R.id.record_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.cat_layout).setVisibility(View.VISIBLE);
            showAd();
        }
        mainScreen = false;
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
    }


    /**
     * Pauses every player, then restarts the chosen one from the beginning; ch must be 1 to 12,
     * otherwise cats.get throws.
     */
    private void startMusic(int ch) {
        stopMusic();
        if(!cats.get(ch - 1).isPlaying()){
            if(cats.get(ch - 1) != null) {
                cats.get(ch - 1).seekTo(0);
                cats.get(ch - 1).start();
            }
        }
    }

    /**
     * Pauses rather than stops so each player stays prepared and startMusic can seekTo and start
     * it again.
     */
    private void stopMusic() {
        for(int i = 0; i < cats.size(); i++){
            if(cats.get(i).isPlaying()) {
                if (cats.get(i) != null) {
                    cats.get(i).pause();
                }
            }
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sounds are paused when the activity leaves the foreground, and onResume does not restart
        // them.
        stopMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases each player's native resources; the list is not used after this.
        for (MediaPlayer cat : cats) {
            if (cat != null) {
                cat.release();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A hidden menu means a game screen is showing, so back returns to the menu; from the
        // menu, back leaves the activity as usual.
        if(findViewById(R.id.menu).getVisibility() == View.INVISIBLE){
            backButton();
        } else{
            super.onBackPressed();
        }

    }
}
