/*
 * Start screen that opens the card database, loads the stored settings, and decides which of three
 * activities follows, then starts it and finishes itself. On creation it compares the stored last
 * day with today's Julian day number. On a new day it runs a chain of database updates and always
 * routes to learning. On the same day it routes by how many words were learnt and whether any
 * cards are unanswered. Short timers fill in the title and the learnt count, and after 1.8
 * seconds, or a tap on the title, openNext opens the chosen screen. onPause cancels the timers and
 * closes the database; onResume reopens it and restarts them.
 */
package com.solretor.beginnerkurdish;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Op extends Activity {

    /**
     * Opened in setupDb and again in onResume, and closed in onPause and onDestroy.
     */
    CardDatabase db;

    /**
     * Two-digit day of month, full month name and four-digit year, in the default locale.
     */
    String datePattern = "dd MMMM yyyy";

    long lastDay_ButtonClicked = 0;

    long nowMillis = 0;
    String dateText = " ";
    /**
     * setupStart always sets this to 11, 22 or 33 before btnTimer starts, so openNext always finds
     * one of its three cases.
     */
    int nextScreen = 0;
    int rowId = 0;
    int qi = 0;
    long lastDay = 0;
    String qs_no = " ";
    long startDay = 0;
    String qs_no2 = " ";
    int qs_no3 = 0;
    int level = 0;
    int score = 0;
    int learntToday = 0;
    int lastSettingValue = 0;

    long io = 0;
    String nu = " ";
    int mt = 0;
    String gb = " ";
    int spareCount = 0;
    String y_1 = " ";
    int spareIndex = 0;
    String YOP = " ";

    int Ybi = 0;
    int nonthing = 0;
    int mm = 0;
    String txt10 = " ";
    long spareTime = 0;
    /**
     * Static, so the last Back press time is kept across instances of this screen. It starts at 0,
     * so the first press can never pass the 1.5 second check in onBackPressed.
     */
    private static long back_pressed;
    long rightNow_Timer = 0;
    /**
     * countTimer and btnTimer are created on every setupStart. randomTimer is created only when a
     * start day is stored, so it can stay null.
     */
    CountDownTimer countTimer;
    CountDownTimer randomTimer;
    CountDownTimer btnTimer;

    /**
     * Every row overwrites the same fields, so the last row wins; on an empty cursor the fields
     * keep their defaults and startDay stays 0, which setupStart reads as no stored start day.
     */
    private void readSettings(Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {

                // Column indexes 0 to 10 must match the column order of the cursor from
                // db.getSettings.
                rowId = cursor.getInt(0);
                lastDay = cursor.getLong(1);
                startDay = cursor.getLong(2);
                qi = cursor.getInt(3);
                level = cursor.getInt(4);
                score = cursor.getInt(5);
                qs_no = cursor.getString(6);
                qs_no2 = cursor.getString(7);
                learntToday = cursor.getInt(8);
                qs_no3 = cursor.getInt(9);
                lastSettingValue = cursor.getInt(10);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not read from it afterwards.
        cursor.close();
    }

    private void setupDb() {
        db = new CardDatabase(this);
        db.open();
    }

    private void setupStart() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        dateText = formatter.format(calendar.getTime());
        nowMillis = calendar.getTimeInMillis();
        // db.toJulianDay is given seconds, not milliseconds; the int cast then drops the fraction,
        // so today changes only once per whole day.
        long nowSeconds = nowMillis/1000;
        double julianDay = db.toJulianDay(nowSeconds);
        long today = (int) julianDay;
        // Days since the stored start, e.g. today 2460010 with startDay 2460000 gives "Day 10".
        String dayNumber  = Long.toString(today-startDay);
        long markedCount = db.countMarked(nowMillis);
        if (markedCount >=1){
            db.markUnanswered(nowMillis);
        }
        String learntCount = Long.toString(db.countLevel7());
        final Button mod_t = (Button) findViewById(R.id.mod_t);
        final TextView mod_c = (TextView) findViewById(R.id.mod_c);
        // onTick is empty, so only onFinish matters: after one second the learnt count is shown.
        // learntCount is read once, before the timer starts.
        countTimer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish() {
                mod_c.setText(learntCount+" words learnt.");
            }
        }.start();

        // No start day stored yet: today becomes day 0
        if (startDay == 0) {
            // On this path the title gets no click listener, so only btnTimer moves on from the
            // screen.
            mod_t.setText("Day 0");
            db.setStartDay(today);
            db.setCd(today);
        } else {
            randomTimer = new CountDownTimer(500, 100) {
                @Override
                public void onTick(long arg0) {

                }

                @Override
                public void onFinish() {
                    Random r = new Random();
                    // i2 runs from 1 to 20. A 1 (1 chance in 20) shows the other app's name at
                    // 18sp and opens its store page on tap; that tap does not call openNext, so
                    // btnTimer still advances. 2 to 10 (9 in 20) shows the app name, and 11 to 20
                    // (10 in 20) shows the day count. Both of these bind the tap to openNext.
                    int i2 = r.nextInt(20) +1;
                    if (i2 == 1){
                        mod_t.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                        mod_t.setText("StartFromZero Kurdish app");
                        mod_t.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solretor.startfromzero_kurdish"));
                                startActivity(i);
                            }
                        });
                    } else {
                        if (i2 > 1 && i2  <= 10){
                            mod_t.setText("Beginner Kurdish");
                            bindTitleButton();
                        }
                        else if (i2 >= 11){
                            mod_t.setText("Day "+dayNumber);
                            bindTitleButton();
                        }
                    }
                }
            }.start();
        }

        // Example: lastDay equals today, learntToday is 12 and countUnanswered returns 0, so
        // nextScreen is 33. With learntToday at 11 it would be 11 whatever the unanswered count.
        if (lastDay == today){
            if (learntToday >= 12){
                if (db.countUnanswered(nowMillis) >= 1){
                    nextScreen = 22;
                } else {
                    nextScreen = 33;
                }
            } else {
                nextScreen = 11;
            }
        } else if (lastDay != today) {
            // On a new day, setCd stores today first. Then setNoa(0) and the reset and stage
            // updates run in this order, each given the same one-element array holding nowMillis.
            db.setCd(today);
            db.setNoa(0);
            long[] longArray = new long[1];
            longArray[0] = nowMillis;
            db.resetCards(longArray);
            db.applyStage2(longArray);
            db.applyStage3(longArray);
            db.applyStage4(longArray);
            db.applyStage5(longArray);
            db.applyStage6(longArray);
            db.applyStage7(longArray);
            db.applyStage8(longArray);
            db.setVcu(new String[] {"a", "all"});
            db.setOtr(new long[] {0, 79});
            nextScreen = 11;
        }
        // Opens the next screen by itself after 1.8 seconds unless a tap or Back happens first;
        // leaving the screen stops it until the screen is back.
        btnTimer = new CountDownTimer(1800, 100) {
            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish() {
                openNext();
            }
        }.start();
    }



    /**
     * The button is looked up again here because the caller's local reference is not passed in.
     */
    private void bindTitleButton(){
        final Button mod_t = (Button) findViewById(R.id.mod_t);
        mod_t.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // openNext reaches a method that cancels every timer before leaving, so a tap
                // stops btnTimer from opening a second screen.
                openNext();
            }
        });
    }

    // Picks the next screen by mode: 11 Bp, 22 Yn or Bp at random, 33 Sv
    private void openNext(){
        if (nextScreen == 11) {
            openLearn();
        } else if (nextScreen == 22) {
            Random r = new Random();
            // n2 runs from 1 to 3, so mode 22 opens the review path 1 time in 3 and the learning
            // path 2 times in 3.
            int n2 = r.nextInt(3) +1;
            if (n2 == 1){
                openReview();
            } else if (n2 > 1){
                openLearn();
            }
        } else if (nextScreen == 33) {
            openWordList();
        }
    }

    /**
     * The null checks matter because randomTimer may never be created, and this also runs from
     * onPause, onDestroy and the exit toast.
     */
    public void cancelTimers(){
        if(btnTimer != null)
        {
            btnTimer.cancel();

        }
        if(randomTimer != null)
        {
            randomTimer.cancel();

        }
        if(countTimer != null)
        {
            countTimer.cancel();

        }
    }

    public void openLearn(){
        cancelTimers();
        // If countNewUpTo(level) returns 0 or 1, this goes to Sv instead. The long result is cast
        // to int before the comparison.
        int newCount = (int) db.countNewUpTo(level);
        if (newCount <= 1) {
            openWordList();
        } else {
            Bundle extras = new Bundle();
            extras.putIntArray("bk_gx", new int[]{97, 0});
            Intent i = new Intent(this, Bp.class);
            i.putExtras(extras);
            // finish() right after startActivity removes this screen, so Back from the next screen
            // does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            Op.this.finish();
        }
    }

    public void openWordList(){
        cancelTimers();

        Intent i = new Intent(this, Sv.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        Op.this.finish();
    }

    public void openReview(){
        cancelTimers();

        Bundle extras = new Bundle();
        // The same pattern as openLearn, but with a three-value array under "yk_gx" for Yn.
        extras.putIntArray("yk_gx", new int[]{77, 999, 0});
        Intent i = new Intent(this, Yn.class);
        i.putExtras(extras);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        Op.this.finish();
    }

    private void loadSettings(){
        readSettings(db.getSettings());
    }
    @Override 
    public void onBackPressed() {
        // Example: a first press at time t shows the toast. A second press at t+1200 exits, since
        // 1200 is under 1500. A second press at t+1600 only shows the toast again and resets the
        // time.
        if (back_pressed + 1500 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            showExitToast();
        }
    }
    public void showExitToast() {
        // After the first Back, the screen no longer advances by itself; only a bound title tap or
        // a second Back leaves it.
        cancelTimers();
        Toast toast = Toast.makeText(getBaseContext(),
                "Press again to exit!",
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL,0,300);
        toast.show();
        back_pressed = System.currentTimeMillis();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y_op);
        setupDb();
        // loadSettings runs before setupStart because setupStart reads startDay, lastDay, level and
        // learntToday from the loaded settings.
        db.setSit(0);
        loadSettings();
        setupStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close(); 
        cancelTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Close our database to free resources.
        db.close();
        cancelTimers();
    }


    @Override
    protected void onResume() {
        super.onResume();
        db.open(); 
        // Starts again, from their full time, the timers that onPause cancelled.
        cancelTimers();
        // onCreate always creates countTimer and btnTimer before the first onResume, so these are
        // non-null. Restarting them sets the learnt count again and restarts the 1.8 second
        // advance. Restarting randomTimer picks a new random title.
        countTimer.start();
        if (randomTimer != null)
            randomTimer.start();
        btnTimer.start();
    }

}
