/*
 * Drives the app's screens under Robolectric from the launcher intent onward. Each helper opens
 * the activity named by the intent the previous screen started, so a test follows the path a
 * user's taps take. Database state is set beforehand through CardDatabase, and card and settings
 * columns are read back after actions. The main looper is idled for set spans so that the start
 * screen's delay and the review timeout run. `now` is read from the clock when each test instance
 * is made, and schedules are placed relative to it.
 */
package com.solretor.beginnerkurdish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

/** Each job of the app, run from the launcher through the intents that the screens send. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;

    Application app = RuntimeEnvironment.getApplication();
    long now = Calendar.getInstance().getTimeInMillis();

    /**
     * Opens the activity class named in the intent's component and runs it through setup, which
     * creates, starts and resumes it. Because the cast is unchecked, the caller's declared type
     * must match that screen or the assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    <T extends Activity> T next(Activity from) throws Exception {
        // Takes the next intent the screen started from the shadow's record. If the screen started
        // none, the intent is null and open fails on getComponent.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The screen that Op opens by itself after 1.8 s. */
    <T extends Activity> T started() throws Exception {
        Op op = launch();
        // Idling 1800 ms lets the start screen's delayed move to the next screen run.
        idle(1800);
        return next(op);
    }

    /** The word list, reached by Back from the learn screen that Op opens. */
    Sv menu() throws Exception {
        Bp bp = started();
        bp.onBackPressed();
        return next(bp);
    }

    void idle(long millis) {
        // Runs the tasks posted on the main looper that fall due within this span of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The review screen that a later start of today opens while a card is due. */
    Yn review() throws Exception {
        Activity screen = started();
        // The start may open the learn screen first. In that case, the learn screen's own next
        // started intent is taken as the review screen.
        return screen instanceof Bp ? next(screen) : (Yn) screen;
    }

    /** The bonus word that four right answers in a row open. */
    Fu bonus() throws Exception {
        laterToday(12);
        for (int id = 1; id <= 5; id++) {
            // Five stage-2 cards fall due a minute ago, so the review screen has due cards to ask
            // across the four answers.
            learnt(id, 2, now - MINUTE);
        }
        Yn yn = review();
        for (int streak = 1; streak < 4; streak++) {
            answer(yn, true);
            yn = next(yn);
            // Each right answer starts a fresh review screen whose correctStreak holds the run so
            // far: 1, 2, then 3. The fourth right answer then starts Fu.
            assertEquals(streak, yn.correctStreak);
        }
        answer(yn, true);
        return next(yn);
    }

    /** Taps the list row at position and opens the screen that the tap starts. */
    <T extends Activity> T pick(Sv list, int position) throws Exception {
        ListView words = list.findViewById(R.id.svm);
        // The click is performed with a null view and the adapter's item id, which is enough to
        // start the tapped row's screen.
        words.performItemClick(null, position, words.getItemIdAtPosition(position));
        return next(list);
    }

    /** The texts of the given views in each row of the list, joined by '|'. */
    List<String> rows(Sv list, int... ids) {
        ListView words = list.findViewById(R.id.svm);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < words.getCount(); i++) {
            // Each row is built through the adapter with no recycled view, so every row is read
            // whether or not it is laid out. A row with texts "av", "2" and "?" becomes "av|2|?|".
            View row = words.getAdapter().getView(i, null, words);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                line.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            rows.add(line.toString());
        }
        return rows;
    }

    int icon(Activity screen, int id) {
        // Gives the drawable resource id the button's image was created from, so an icon swap can
        // be compared with R.drawable ids.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    Intent sent(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    Intent item(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        return sent(screen);
    }

    void assertShared(Intent share) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }

    void assertOpensList(Intent intent) {
        assertEquals(Sv.class.getName(), intent.getComponent().getClassName());
    }

    CardDatabase db() {
        // A new CardDatabase on the same application each call. Tests read back through it what
        // the screens wrote.
        return new CardDatabase(app).open();
    }

    long today() {
        return db().toJulianDay(now / 1000);
    }

    /** Makes this a later run of today, with this many words learnt. */
    void laterToday(int learnt) {
        // A start day three days back and a current day of today make the launch a later run of
        // the same day, not a new one. setNoa sets the day's learnt count, which settings column 8
        // reads back.
        db().setStartDay(today() - 3);
        db().setCd(today());
        db().setNoa(learnt);
    }

    /** Schedules card id at a stage, due at rfq. */
    void learnt(long id, long stage, long rfq) {
        // dta is a day ago and dlr eight days ahead, while rfq sets when the card falls due.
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
        // When questionType is 1, the right answer is slb_fc and the wrong one slb_sc. For any
        // other type the two are swapped.
        tap(yn, (yn.questionType == 1) == right ? R.id.slb_fc : R.id.slb_sc);
    }

    @Test
    public void startOnFreshInstallShowsDayZeroStoresDaysAndOpensLearn() throws Exception {
        Op op = launch();
        // On a fresh install the start screen shows Day 0, and settings columns 1 and 2 both hold
        // today's Julian day.
        assertEquals("Day 0", text(op, R.id.mod_t));
        Cursor settings = db().getSettings();
        assertEquals(today(), settings.getLong(1));
        assertEquals(today(), settings.getLong(2));
        // The learnt count appears after 1 s, and the learn screen opens only once the full 1.8 s
        // has passed.
        idle(1000);
        assertEquals("0 words learnt.", text(op, R.id.mod_c));
        idle(800);
        assertEquals(Bp.class, next(op).getClass());
    }

    @Test
    public void startPausedWithinTheDelayMovesOnAfterResume() throws Exception {
        ActivityController<Op> start = Robolectric.buildActivity(Op.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle(1000);
        // Pausing and resuming within the delay still ends in the learn screen once another 1.8 s
        // has passed.
        start.pause().resume();
        idle(1800);
        assertEquals(Bp.class, next(start.get()).getClass());
    }

    @Test
    public void startLaterTodayAtTheGoalWithNothingDueOpensTheList() throws Exception {
        laterToday(12);
        // At 12 learnt with nothing due, the start goes straight to the list.
        assertEquals(Sv.class, started().getClass());
    }

    @Test
    public void newDayResetsCountsAndMovesOverdueCardsDown() throws Exception {
        db().setStartDay(today() - 3);
        // A current day of yesterday makes this launch a new day, and the launch alone changes
        // counts and overdue cards.
        db().setCd(today() - 1);
        db().setNoa(5);
        // Card 1 (stage 1, favourite) and card 2 (stage 3) both have dlr a minute ago, so both are
        // overdue at launch.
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
        // The stage-1 card is cleared in columns 5, 6, 7, 8, 10 and 11, and the day's count in
        // column 8 of settings is back to 0.
        for (int column : new int[] {5, 6, 7, 8, 10, 11}) {
            assertEquals(0, reset.getLong(column));
        }
        Cursor down = card(2);
        assertEquals(2, down.getInt(8));
        // The stage-3 card drops to stage 2 and gets fresh times: rfq 10 minutes and dlr 17 days
        // after its new dta.
        assertEquals(10 * MINUTE, down.getLong(5) - down.getLong(10));
        assertEquals(17 * DAY, down.getLong(6) - down.getLong(10));
        // Card 3, due only tomorrow, keeps stage 3. The vcu set on it and the otr set on card 4
        // are back to "a" and 0.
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
        // After the 2 s wait, lwr_but schedules the shown card with rfq a minute and dlr eight
        // days after dta, and sets columns 7 and 8 to 1. A second tap leaves the day's count at 1.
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
        // lwl_but sets otr 35 on the shown card and moves to a different phrase.
        tap(bp, R.id.lwl_but);
        assertEquals(35, card(first).getInt(12));
        assertTrue(bp.phraseId != first);
        assertEquals("1 words learnt today. ", bp.getActionBar().getTitle().toString());
    }

    @Test
    public void learningThe130thLevelOneWordUnlocksLevelTwo() throws Exception {
        // Opening CardDatabase first makes the database file exist, since openDatabase with
        // OPEN_READWRITE alone does not create it.
        db();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                app.getDatabasePath("BdB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Each pass copies every new level-1 row (dta 0) as a learnt stage-2 card with dta a day
        // ago. The copies have non-zero dta, so each later pass copies only the original new rows
        // again, and four passes add four copies of each.
        for (int copy = 0; copy < 4; copy++) {
            file.execSQL("INSERT INTO mnt (ph, mea, vl, rfq, dlr, uit, vcu, dta, fav, otr, ott)"
                    + " SELECT ph, mea, vl, ?, ?, ?, ?, ?, ?, ?, ? FROM mnt WHERE vl = ? AND dta = ?",
                    new Object[] {now + DAY, now + DAY, 2, "a", now - DAY, 0, 0, " ", 1, 0});
        }
        file.close();
        for (int id = 1; id <= 9; id++) {
            learnt(id, 2, now + DAY);
        }
        Bp bp = started();
        idle(2000);
        // Settings column 4 holds 1 until the single learn tap, after which it holds 2.
        assertEquals(1, db().getSettings().getInt(4));
        tap(bp, R.id.lwr_but);
        assertEquals(2, db().getSettings().getInt(4));
    }

    @Test
    public void learnWithOneNewWordLeftOpensTheList() throws Exception {
        for (int id = 2; id <= 30; id++) {
            learnt(id, 2, now + DAY);
        }
        // With cards 2 to 30 learnt, the start opens the list, and the screen the add button opens
        // starts the list itself.
        Sv sv = started();
        tap(sv, R.id.svi_aa);
        assertOpensList(sent(next(sv)));
    }

    @Test
    public void learnAtTheGoalWithNothingDueOpensTheList() throws Exception {
        // At 11 learnt, one learn tap reaches 12, after which lwl_but opens the list.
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
        Yn yn = review();
        // For questionType 1 the prompt offers card 1's own meaning, "water"; otherwise it offers
        // the screen's altMeaning.
        String meaning = yn.questionType == 1 ? "water" : yn.altMeaning;
        assertEquals(" The meaning of av is '" + meaning + "'", text(yn, R.id.mld_cyn));
        answer(yn, true);
        assertEquals("Correct ! ", ShadowToast.getTextOfLatestToast());
        Cursor up = card(1);
        // A right answer moves stage 2 to 3, sets vcu "b" and clears the mark in column 13.
        assertEquals(3, up.getInt(8));
        assertEquals("b", up.getString(9));
        assertEquals(" ", up.getString(13));
        assertEquals(Sv.class, next(yn).getClass());
    }

    @Test
    public void reviewWrongOnStageOneReturnsTheCardToNew() throws Exception {
        laterToday(12);
        learnt(1, 1, now - MINUTE);
        db().setFavorite(new long[] {7, 1});
        Yn yn = review();
        answer(yn, false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Incorrect."));
        Cursor reset = card(1);
        // A wrong answer at stage 1 zeroes dta, uit and fav, while vcu becomes "b".
        assertEquals(0, reset.getLong(10));
        assertEquals(0, reset.getInt(8));
        assertEquals(0, reset.getInt(11));
        assertEquals("b", reset.getString(9));
    }

    @Test
    public void reviewUnansweredFor12SecondsReturnsToTheList() throws Exception {
        laterToday(12);
        learnt(1, 2, now - MINUTE);
        Yn yn = review();
        // The screen is still open after 11 s and moves to the list at 12 s.
        idle(11000);
        assertFalse(yn.isFinishing());
        idle(1000);
        assertEquals(Sv.class, next(yn).getClass());
    }

    @Test
    public void bonusWordAfterFourRightAddsANewCardAndReturnsToTheList() throws Exception {
        Fu fu = bonus();
        assertEquals(131, fu.mode);
        Cursor shown = card(fu.bonusId);
        assertEquals(0, shown.getLong(10));
        assertEquals(shown.getString(1), text(fu, R.id.mld_t));
        assertEquals(shown.getString(2), text(fu, R.id.mld_c));
        tap(fu, R.id.lwr_but);
        Cursor added = card(fu.bonusId);
        long dta = added.getLong(10);
        assertEquals(dta + MINUTE, added.getLong(5));
        // Added from the bonus screen, the card's dlr is 12 hours after dta, not the eight days
        // the learn screen gives. The day's count goes from 12 to 13.
        assertEquals(dta + 12 * 60 * MINUTE, added.getLong(6));
        assertEquals(1, added.getInt(8));
        assertEquals(13, db().getSettings().getInt(8));
        assertEquals(Sv.class, next(fu).getClass());
    }

    @Test
    public void listShowsTheLevelsLearntCardsNewestFirstWithStageAndDueMark() throws Exception {
        laterToday(3);
        learnt(1, 2, now - MINUTE);
        learnt(2, 3, now + DAY);
        learnt(31, 1, now + DAY);
        Sv sv = menu();
        assertEquals("3 /12 words learnt today.", sv.getActionBar().getTitle().toString());
        // Level-1 cards list card 2 before card 1, with stage in tic_p and "?" on the due one.
        // Level-2 card 31 appears only after bt_d.
        assertEquals(Arrays.asList("nan|3| |", "av|2|?|"), rows(sv, R.id.scre, R.id.tic_p, R.id.eli_y));
        tap(sv, R.id.bt_d);
        assertEquals(Arrays.asList("yek|1| |"), rows(sv, R.id.scre, R.id.tic_p, R.id.eli_y));
    }

    @Test
    public void listHeartFiltersFavouritesAndEyeShowsMeanings() throws Exception {
        learnt(1, 2, now + DAY);
        learnt(2, 2, now + DAY);
        db().setFavorite(new long[] {7, 1});
        Sv sv = menu();
        // The heart keeps only favourite card 1 and fills its icon. The eye adds meanings in mrsu
        // and opens its icon, and tapping either again undoes it.
        tap(sv, R.id.svi_fv);
        assertEquals(Arrays.asList("av|"), rows(sv, R.id.scre));
        assertEquals(R.drawable.ic_favorite_white_36dp, icon(sv, R.id.svi_fv));
        tap(sv, R.id.svi_sa);
        assertEquals(Arrays.asList("av|water|"), rows(sv, R.id.ccre, R.id.mrsu));
        assertEquals(R.drawable.ic_visibility_white_36dp, icon(sv, R.id.svi_sa));
        tap(sv, R.id.svi_fv);
        assertEquals(Arrays.asList("nan|bread|", "av|water|"), rows(sv, R.id.ccre, R.id.mrsu));
        assertEquals(R.drawable.ic_favorite_border_white_36dp, icon(sv, R.id.svi_fv));
        tap(sv, R.id.svi_sa);
        assertEquals(Arrays.asList("nan|", "av|"), rows(sv, R.id.scre));
        assertEquals(R.drawable.ic_visibility_off_white_36dp, icon(sv, R.id.svi_sa));
    }

    @Test
    public void listTapReviewsADueWordAndOpensDetailsOfAnother() throws Exception {
        learnt(1, 2, now - MINUTE);
        learnt(2, 2, now + DAY);
        Sv sv = menu();
        Yn yn = pick(sv, 1);
        // Row 1 is due card 1 and opens review with yk_gx {14, 1, 0}. Row 0 is card 2 and opens
        // details with bk_gx {15, 2}.
        assertArrayEquals(new int[] {14, 1, 0}, yn.getIntent().getIntArrayExtra("yk_gx"));
        assertTrue(text(yn, R.id.mld_cyn).startsWith(" The meaning of av is '"));
        Fv fv = pick(sv, 0);
        assertArrayEquals(new int[] {15, 2}, fv.getIntent().getIntArrayExtra("bk_gx"));
    }

    @Test
    public void detailsShowTheWordToggleTheFavouriteAndListReturns() throws Exception {
        learnt(2, 2, now + DAY);
        Fv fv = pick(menu(), 0);
        assertEquals("nan", text(fv, R.id.mld_t));
        assertEquals("bread", text(fv, R.id.mld_c));
        // Each heart tap flips card 2's fav between 7 and 0, and its icon between filled and
        // border.
        tap(fv, R.id.hrt_bt);
        assertEquals(7, card(2).getInt(11));
        assertEquals(R.drawable.ic_favorite_white_36dp, icon(fv, R.id.hrt_bt));
        tap(fv, R.id.hrt_bt);
        assertEquals(0, card(2).getInt(11));
        assertEquals(R.drawable.ic_favorite_border_white_36dp, icon(fv, R.id.hrt_bt));
        tap(fv, R.id.lwl_but);
        assertOpensList(sent(fv));
    }

    @Test
    public void detailsListButtonReviewsWhenFiveAreDue() throws Exception {
        for (int id = 1; id <= 5; id++) {
            learnt(id, 2, now - MINUTE);
        }
        learnt(6, 2, now + DAY);
        Fv fv = pick(menu(), 0);
        // With five cards due, lwl_but opens review instead of the list.
        tap(fv, R.id.lwl_but);
        assertEquals(Yn.class, next(fv).getClass());
    }

    @Test
    public void addButtonOpensLearnBelowTheGoalAndIsOffAtIt() throws Exception {
        Sv sv = menu();
        tap(sv, R.id.svi_aa);
        Bp bp = next(sv);
        assertArrayEquals(new int[] {57, 0}, bp.getIntent().getIntArrayExtra("bk_gx"));
        laterToday(12);
        assertFalse(started().findViewById(R.id.svi_aa).isEnabled());
        db().setNoa(3);
        learnt(1, 2, now - MINUTE);
        Sv due = menu();
        // With 3 learnt and a card due, each of 20 presses still starts an intent.
        for (int press = 0; press < 20; press++) {
            tap(due, R.id.svi_aa);
            assertNotNull(sent(due));
        }
    }

    @Test
    public void shareSendsATextFromEveryScreen() throws Exception {
        learnt(1, 2, now - MINUTE);
        learnt(2, 2, now + DAY);
        Bp bp = started();
        assertShared(item(bp, R.id.bpm_sh));
        bp.onBackPressed();
        Sv sv = next(bp);
        tap(sv, R.id.svi_sha);
        assertShared(sent(sv));
        assertShared(item(pick(sv, 0), R.id.fvm_sh));
        assertShared(item(pick(sv, 1), R.id.ynm_sh));
        assertShared(item(bonus(), R.id.bpm_sh));
    }

    @Test
    public void storeButtonViewsTheStorePage() throws Exception {
        Sv sv = menu();
        tap(sv, R.id.svi_sho);
        Intent store = sent(sv);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void backExitsStartAndListOnlyWhenPressedTwice() throws Exception {
        Op op = launch();
        // The first Back only shows a toast and the second finishes, on the start screen and on
        // the list alike.
        op.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(op.isFinishing());
        op.onBackPressed();
        assertTrue(op.isFinishing());
        Sv sv = menu();
        sv.onBackPressed();
        assertFalse(sv.isFinishing());
        sv.onBackPressed();
        assertTrue(sv.isFinishing());
    }

    @Test
    public void backUpAndListItemReturnToTheList() throws Exception {
        learnt(1, 2, now - MINUTE);
        learnt(2, 2, now + DAY);
        Bp bp = started();
        // Home, the list menu item and Back each start the list from learn, details, review and
        // bonus screens.
        assertOpensList(item(bp, android.R.id.home));
        assertOpensList(item(bp, R.id.bpm_sv));
        bp.onBackPressed();
        Sv sv = next(bp);
        Fv fv = pick(sv, 0);
        assertOpensList(item(fv, android.R.id.home));
        fv.onBackPressed();
        assertOpensList(sent(fv));
        Yn yn = pick(sv, 1);
        assertOpensList(item(yn, android.R.id.home));
        assertOpensList(item(yn, R.id.ynm_sv));
        yn.onBackPressed();
        assertOpensList(sent(yn));
        Fu fu = bonus();
        assertOpensList(item(fu, android.R.id.home));
        assertOpensList(item(fu, R.id.bpm_sv));
        fu.onBackPressed();
        assertOpensList(sent(fu));
    }

    @Test
    public void adsLoadBannersAndAskForAnInterstitialOnlyWithoutNsc() throws Exception {
        learnt(1, 2, now - MINUTE);
        learnt(2, 2, now + DAY);
        Bp bp = started();
        assertTrue(bp.findViewById(R.id.bp_adv) instanceof AdView);
        bp.onBackPressed();
        Sv sv = next(bp);
        assertTrue(pick(sv, 0).findViewById(R.id.fv_adv) instanceof AdView);
        Yn yn = pick(sv, 1);
        // The interstitial field and loadAd are reached by reflection; with the field null and
        // adFree 1, 1000 calls leave it null.
        Field interstitial = Yn.class.getDeclaredField("interstitial");
        Method loadAd = Yn.class.getDeclaredMethod("loadAd");
        interstitial.setAccessible(true);
        loadAd.setAccessible(true);
        interstitial.set(yn, null);
        yn.adFree = 1;
        for (int i = 0; i < 1000; i++) {
            loadAd.invoke(yn);
        }
        assertNull(interstitial.get(yn));
        yn.adFree = 0;
        // With adFree 0 the loop stops at the first call that sets the interstitial, allowing up
        // to 1000 tries.
        for (int i = 0; i < 1000 && interstitial.get(yn) == null; i++) {
            loadAd.invoke(yn);
        }
        assertNotNull(interstitial.get(yn));
        assertTrue(bonus().findViewById(R.id.fu_adv) instanceof AdView);
    }
}
