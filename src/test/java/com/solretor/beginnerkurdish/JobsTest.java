package com.solretor.beginnerkurdish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run from the launcher through the intents that the screens send. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;

    Application app = RuntimeEnvironment.getApplication();
    long now = Calendar.getInstance().getTimeInMillis();

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    <T extends Activity> T next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The screen that Op opens by itself after 1.8 s. */
    <T extends Activity> T started() throws Exception {
        Op op = launch();
        idle(1800);
        return next(op);
    }

    /** The word list, reached by Back from the learn screen that a first start opens. */
    Sv menu() throws Exception {
        Bp bp = started();
        bp.onBackPressed();
        return next(bp);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    CardDatabase db() {
        return new CardDatabase(app).open();
    }

    long today() {
        return db().toJulianDay(now / 1000);
    }

    /** Makes this a later run of today, with this many words learnt. */
    void laterToday(int learnt) {
        db().setStartDay(today() - 3);
        db().setCd(today());
        db().setNoa(learnt);
    }

    /** Schedules card id at a stage, due at rfq. */
    void learnt(long id, long stage, long rfq) {
        db().updateSchedule(new long[] {id, now - DAY, rfq, now + 8 * DAY, id, stage});
    }

    Cursor card(int id) {
        return db().getCard(id);
    }

    String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    void answer(Yn yn, boolean right) {
        tap(yn, (yn.questionType == 1) == right ? R.id.slb_fc : R.id.slb_sc);
    }

    @Test
    public void startOnFreshInstallShowsDayZeroStoresDaysAndOpensLearn() throws Exception {
        Op op = launch();
        assertEquals("Day 0", text(op, R.id.mod_t));
        Cursor settings = db().getSettings();
        assertEquals(today(), settings.getLong(1));
        assertEquals(today(), settings.getLong(2));
        idle(1000);
        assertEquals("0 words learnt.", text(op, R.id.mod_c));
        idle(800);
        assertEquals(Bp.class, next(op).getClass());
    }

    @Test
    public void startLaterTodayAtTheGoalWithNothingDueOpensTheList() throws Exception {
        laterToday(12);
        assertEquals(Sv.class, started().getClass());
    }

    @Test
    public void newDayResetsCountsAndMovesOverdueCardsDown() throws Exception {
        db().setStartDay(today() - 3);
        db().setCd(today() - 1);
        db().setNoa(5);
        db().updateSchedule(new long[] {1, now - 9 * DAY, now - DAY, now - MINUTE, 1, 1});
        db().setFavorite(new long[] {7, 1});
        db().updateSchedule(new long[] {2, now - 20 * DAY, now - DAY, now - MINUTE, 2, 3});
        learnt(3, 3, now + DAY);
        db().setVcu(new String[] {"b", "3"});
        db().setOtr(new long[] {35, 4});
        launch();
        Cursor settings = db().getSettings();
        assertEquals(today(), settings.getLong(1));
        assertEquals(0, settings.getInt(8));
        Cursor reset = card(1);
        for (int column : new int[] {5, 6, 7, 8, 10, 11}) {
            assertEquals(0, reset.getLong(column));
        }
        Cursor down = card(2);
        assertEquals(2, down.getInt(8));
        assertEquals(10 * MINUTE, down.getLong(5) - down.getLong(10));
        assertEquals(17 * DAY, down.getLong(6) - down.getLong(10));
        assertEquals(3, card(3).getInt(8));
        assertEquals("a", card(3).getString(9));
        assertEquals(0, card(4).getInt(12));
    }

    @Test
    public void learnSchedulesTheCardOnceAndSkipShowsAnother() throws Exception {
        Bp bp = started();
        int first = bp.phraseId;
        Cursor shown = card(first);
        assertEquals(shown.getString(1), text(bp, R.id.mld_t));
        assertEquals(shown.getString(2), text(bp, R.id.mld_c));
        idle(2000);
        tap(bp, R.id.lwr_but);
        Cursor added = card(first);
        long dta = added.getLong(10);
        assertTrue(dta >= now);
        assertEquals(dta + MINUTE, added.getLong(5));
        assertEquals(dta + 8 * DAY, added.getLong(6));
        assertEquals(1, added.getInt(7));
        assertEquals(1, added.getInt(8));
        tap(bp, R.id.lwr_but);
        assertEquals(1, db().getSettings().getInt(8));
        tap(bp, R.id.lwl_but);
        assertEquals(35, card(first).getInt(12));
        assertTrue(bp.phraseId != first);
        assertEquals("1 words learnt today. ", bp.getActionBar().getTitle().toString());
    }

    @Test
    public void learnAtTheGoalWithNothingDueOpensTheList() throws Exception {
        laterToday(11);
        Bp bp = started();
        idle(2000);
        tap(bp, R.id.lwr_but);
        tap(bp, R.id.lwl_but);
        assertEquals(Sv.class, next(bp).getClass());
    }

    @Test
    public void reviewRightMovesTheCardUp() throws Exception {
        laterToday(12);
        learnt(1, 2, now - MINUTE);
        Activity screen = started();
        Yn yn = screen instanceof Bp ? next(screen) : (Yn) screen;
        String meaning = yn.questionType == 1 ? "water" : yn.altMeaning;
        assertEquals(" The meaning of av is '" + meaning + "'", text(yn, R.id.mld_cyn));
        answer(yn, true);
        assertEquals("Correct ! ", ShadowToast.getTextOfLatestToast());
        Cursor up = card(1);
        assertEquals(3, up.getInt(8));
        assertEquals("b", up.getString(9));
        assertEquals(" ", up.getString(13));
        assertEquals(Sv.class, next(yn).getClass());
    }
}
