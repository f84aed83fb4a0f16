/*
 * Checks CardDatabase on its shipped card data under Robolectric. Each test writes schedules or
 * flags through the database's own setters, calls the method under test and reads card rows back
 * by column index. Times are epoch milliseconds built from the constants, so each expected value
 * is NOW plus a fixed offset.
 */
package com.solretor.beginnerkurdish;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules in CardDatabase that the jobs rest on, on the shipped card database. */
@RunWith(RobolectricTestRunner.class)
public class CardDatabaseTest {
    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;
    static final long NOW = 1_000_000_000_000L;
    /** rfq and dlr after NOW, and uit, of stages 1 to 8. */
    static final long[][] STAGES = {
        {MINUTE, 8 * DAY, 1}, {10 * MINUTE, 17 * DAY, 2}, {HOUR, 27 * DAY, 3}, {8 * HOUR, 36 * DAY, 4},
        {DAY, 45 * DAY, 5}, {3 * DAY, 53 * DAY, 6}, {8 * DAY, 62 * DAY, 7}, {12 * DAY, 75 * DAY, 8}};

    CardDatabase db = new CardDatabase(RuntimeEnvironment.getApplication()).open();

    void learnt(long id, long stage, long rfq, long dlr) {
        // Array order is id, dta, rfq, dlr, id again, uit. For example, learnt(12, 2, NOW - DAY,
        // NOW + 1) stores dta and rfq NOW - DAY, dlr NOW + 1 and uit 2.
        db.updateSchedule(new long[] {id, NOW - DAY, rfq, dlr, id, stage});
    }

    void assertSchedule(long id, long dta, long rfq, long dlr, long uit) {
        // The getCard cursor is read without a move, so it must already sit on the card's row.
        // Columns 10, 5, 6 and 8 are compared as dta, rfq, dlr and uit.
        Cursor card = db.getCard((int) id);
        assertEquals(Arrays.asList(dta, rfq, dlr, uit),
                Arrays.asList(card.getLong(10), card.getLong(5), card.getLong(6), card.getLong(8)));
    }

    void assertStage(long id, long[] stage) {
        assertSchedule(id, NOW, NOW + stage[0], NOW + stage[1], stage[2]);
    }

    List<Integer> ids(Cursor cards) {
        List<Integer> ids = new ArrayList<>();
        for (boolean more = cards.moveToFirst(); more; more = cards.moveToNext()) {
            ids.add(cards.getInt(0));
        }
        return ids;
    }

    void skipAllBut(int... kept) {
        // Cards 1 to 62 all get otr 35 first, so only the kept ids are left with otr 0 when the
        // draw test runs.
        for (int id = 1; id <= 62; id++) {
            db.setOtr(new long[] {35, id});
        }
        for (int id : kept) {
            db.setOtr(new long[] {0, id});
        }
    }

    @Test
    public void reviewStateMovesOneStageUpOnRightAndDownOnWrong() {
        // With 789, each evidence value e from 0 to 7 gives stage e + 1 from NOW. Evidence 3, for
        // example, gives rfq NOW + 8 hours, dlr NOW + 36 days and uit 4.
        for (int evidence = 0; evidence <= 7; evidence++) {
            db.updateReviewState(new long[] {NOW, 1, 789, evidence});
            assertStage(1, STAGES[evidence]);
        }
        // At evidence 8 the card stays at stage 8, with rfq still 12 days ahead but dlr 100 days
        // instead of 75.
        db.updateReviewState(new long[] {NOW, 1, 789, 8});
        assertSchedule(1, NOW, NOW + 12 * DAY, NOW + 100 * DAY, 8);
        for (int evidence = 2; evidence <= 8; evidence++) {
            // With 321, evidence e falls to stage e - 1, so evidence 3 gives rfq NOW + 10 minutes,
            // dlr NOW + 17 days and uit 2. Evidence 1 below clears all four values to 0.
            db.updateReviewState(new long[] {NOW, 1, 321, evidence});
            assertStage(1, STAGES[evidence - 2]);
        }
        db.updateReviewState(new long[] {NOW, 1, 321, 1});
        assertSchedule(1, 0, 0, 0, 0);
    }

    @Test
    public void overdueCardsDropOneStageAndStageOneReturnsToNew() {
        for (int stage = 1; stage <= 8; stage++) {
            // Cards 1 to 8 have dlr exactly NOW and cards 11 to 18 have dlr NOW + 1. The run shows
            // that a dlr equal to now counts as overdue and one a millisecond later does not.
            learnt(stage, stage, NOW - DAY, NOW);
            learnt(10 + stage, stage, NOW - DAY, NOW + 1);
        }
        db.setFavorite(new long[] {7, 1});
        long[] now = {NOW};
        // The reset and the seven stage steps all get the same now. Card 1 at stage 1 is cleared,
        // fav included, and each stage s from 2 to 8 takes the times of stage s - 1 counted from
        // NOW.
        db.resetCards(now);
        db.applyStage2(now);
        db.applyStage3(now);
        db.applyStage4(now);
        db.applyStage5(now);
        db.applyStage6(now);
        db.applyStage7(now);
        db.applyStage8(now);
        assertSchedule(1, 0, 0, 0, 0);
        assertEquals(0, db.getCard(1).getInt(11));
        for (int stage = 2; stage <= 8; stage++) {
            assertStage(stage, STAGES[stage - 2]);
            assertSchedule(10 + stage, NOW - DAY, NOW - DAY, NOW + 1, stage);
        }
        assertSchedule(11, NOW - DAY, NOW - DAY, NOW + 1, 1);
    }

    @Test
    public void randomCardDrawsNewCardsOrDueCardsUpToTheLevel() {
        learnt(1, 1, NOW - DAY, NOW + DAY);
        learnt(2, 1, NOW - DAY, NOW + DAY);
        learnt(32, 1, NOW - DAY, NOW + DAY);
        // markUnanswered and setVcu are applied before the draws. Under 90, level 2 yields only
        // card 31 of the kept ids and level 1 yields nothing. Under 97, level 1 yields learnt card
        // 1.
        db.markUnanswered(NOW);
        db.setVcu(new String[] {"b", "2"});
        skipAllBut(1, 31, 39);
        assertEquals(Arrays.asList(31), ids(db.getRandomCard(new int[] {90, 2})));
        assertEquals(Arrays.asList(), ids(db.getRandomCard(new int[] {90, 1})));
        assertEquals(Arrays.asList(1), ids(db.getRandomCard(new int[] {97, 1})));
    }

    @Test
    public void dueCardsListOneLevelNewestFirstOrItsFavourites() {
        learnt(1, 1, NOW, NOW + DAY);
        learnt(2, 1, NOW, NOW + DAY);
        learnt(31, 1, NOW, NOW + DAY);
        db.setFavorite(new long[] {7, 1});
        // Under 29, level 1 lists card 2 before card 1; under 79 it lists only favourite card 1.
        // Card 31 shows only for level 2.
        assertEquals(Arrays.asList(2, 1), ids(db.getDueCards(new int[] {1, 29})));
        assertEquals(Arrays.asList(1), ids(db.getDueCards(new int[] {1, 79})));
        assertEquals(Arrays.asList(31), ids(db.getDueCards(new int[] {2, 29})));
    }

    @Test
    public void otrAndVcuSetOneCardOrResetAllForTheirResetIds() {
        db.setOtr(new long[] {35, 1});
        db.setOtr(new long[] {35, 2});
        db.setVcu(new String[] {"b", "3"});
        assertEquals(35, db.getCard(1).getInt(12));
        assertEquals("b", db.getCard(3).getString(9));
        assertEquals("a", db.getCard(4).getString(9));
        // Card id 79 and the text "all" act as reset ids. otr returns to 0 on every card set
        // before, and vcu returns to "a" even though "b" was passed.
        db.setOtr(new long[] {35, 79});
        db.setVcu(new String[] {"b", "all"});
        assertEquals(0, db.getCard(1).getInt(12));
        assertEquals(0, db.getCard(2).getInt(12));
        assertEquals("a", db.getCard(3).getString(9));
    }

    @Test
    public void markUnansweredFlagsOnlyDueLearntCardsAndCountsThem() {
        learnt(1, 1, NOW, NOW + DAY);
        learnt(2, 1, NOW + 1, NOW + DAY);
        learnt(3, 1, NOW - 1, NOW + DAY);
        db.setVcu(new String[] {"b", "3"});
        // Only card 1, whose rfq equals the time passed, gets "?" in column 13. The cards with rfq
        // a millisecond either side, and unlearnt card 4, keep " ".
        db.markUnanswered(NOW);
        assertEquals("?", db.getCard(1).getString(13));
        assertEquals(" ", db.getCard(2).getString(13));
        assertEquals(" ", db.getCard(3).getString(13));
        assertEquals(" ", db.getCard(4).getString(13));
        assertEquals(1, db.countUnanswered(NOW));
        assertEquals(1, db.countUnansweredById(1));
        assertEquals(0, db.countUnansweredById(2));
        db.clearStatus(1);
        assertEquals(0, db.countUnanswered(NOW));
    }

    @Test
    public void countsFollowLevelAndState() {
        learnt(1, 1, NOW, NOW + DAY);
        learnt(31, 1, NOW, NOW + DAY);
        learnt(61, 1, NOW, NOW + DAY);
        db.setOtr(new long[] {35, 2});
        db.setOtr(new long[] {35, 31});
        assertEquals(28, db.countNewUpTo(1));
        assertEquals(35, db.countNewUpTo(2));
        assertEquals(1, db.countLevel1());
        assertEquals(2, db.countLevel2());
        assertEquals(2, db.countLevel5());
        assertEquals(3, db.countLevel6());
        assertEquals(3, db.countLevel7());
        assertEquals(2, db.countCards(new int[] {2, 51}));
        assertEquals(1, db.countCards(new int[] {2, 27}));
        assertEquals(3, db.countMarked(NOW));
    }

    @Test
    public void julianDayCountsWholeUtcDays() {
        // toJulianDay takes epoch seconds and drops the day fraction. So 0 and 86399 share day
        // 2440587, and the next UTC midnight, 86400, starts 2440588.
        assertEquals(2440587, db.toJulianDay(0));
        assertEquals(2440587, db.toJulianDay(86399));
        assertEquals(2440588, db.toJulianDay(86400));
        assertEquals(2451544, db.toJulianDay(946684800));
    }
}
