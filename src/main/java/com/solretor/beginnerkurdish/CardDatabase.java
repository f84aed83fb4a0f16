/*
 * Stores and schedules flashcards in a prepackaged SQLite database: a single settings row in table
 * sct (_id 1) and the cards in table mnt. Callers construct the object, call open() to set the
 * shared connection, then read and write through it, and finally call close(). Each started card
 * carries dta (when it was last scheduled), rfq (next review time), dlr (deadline) and a stage uit
 * from 1 to 8, all times in milliseconds. Answers set a stage through updateReviewState; missed
 * deadlines drop a card one stage through applyStage8 to applyStage2, and resetCards turns an
 * expired stage 1 card back into a new one with dta 0. markUnanswered flags cards whose review
 * time has come with ott '?', and clearStatus clears that flag.
 */
package com.solretor.beginnerkurdish;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class CardDatabase {

    DatabaseHelper openHelper;
    /**
     * Millisecond durations used to build rfq and dlr, for example dayMillis is 86,400,000, so
     * they must stay in the same unit as the stored timestamps.
     */
    long dayMillis = 24*60*60*1000L;
    long minuteMillis = 60*1000L;
    long hourMillis = 60*60*1000L;
    /**
     * Selects the single settings row in table sct that every setter and getSettings works on.
     */
    String idClause = "_id = 1";

    private final Context context;
    /**
     * Static, so it is shared by every CardDatabase instance; it stays null until some instance
     * calls open(), and every query method here dereferences it.
     */
    private static SQLiteDatabase database;

    //when a call is made to CardDatabase, it's constructor is called with the app's context
    public CardDatabase(Context context) {
        this.context = context;
        // Creating the helper does not open the database yet; open() must run before any query or
        // update.
        openHelper = new DatabaseHelper(this.context);
    }

    /**
     * SQLite's 'unixepoch' modifier reads the value as seconds since 1970; date() cuts it to a
     * calendar day and julianday() turns that day into a day number, which
     * DatabaseUtils.longForQuery reads back as a long through the shared connection.
     */
    public long toJulianDay(long unix) {
        String julianQuery = "SELECT julianday(date(" + unix + ", 'unixepoch'))";
        return DatabaseUtils.longForQuery(database,julianQuery,null);
    }

    /**
     * Opens the database named "BdB" at version 5 through SQLiteAssetHelper, which supplies it
     * from the app's packaged assets instead of creating tables in code.
     */
    private static class DatabaseHelper extends SQLiteAssetHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, "BdB", null, 5);
        }
    }

    /**
     * Returns this so a caller can chain, as in new CardDatabase(context).open().
     */
    public CardDatabase open() {
        database = openHelper.getWritableDatabase();
        return this;
    }

    /**
     * Reads the settings row as a distinct query with limit 1, so the cursor holds at most one
     * row; the caller owns the cursor and must close it.
     */
    public Cursor getSettings() {
        String[] columns = new String[] {"_id","cd","fda","noq","sio","sit","svc","sxt","noa","sor","nsc"};
        Cursor dbc = database.query(true,"sct",columns,
                idClause,null,null,null,null,"1");
        // moveToFirst lets callers read columns at once; if the row is missing the cursor is empty
        // and stays before the first position.
        if (dbc!= null)
            dbc.moveToFirst();
        return dbc;
    }

    /**
     * Each setter below replaces one column of settings row 1 and leaves the others as they are;
     * if that row does not exist the update changes nothing.
     */
    public void setStartDay(long fda) {
        ContentValues newFda = new ContentValues();
        newFda.put("fda", fda);
        database.update("sct",newFda,idClause,null);
    }

    public void setSit(int sit) {
        ContentValues newSit = new ContentValues();
        newSit.put("sit", sit);
        database.update("sct",newSit,idClause,null);
    }

    public void setCd(long cd) {
        ContentValues newCd = new ContentValues();
        newCd.put("cd", cd);
        database.update("sct",newCd,idClause,null);
    }

    public void setSio(int sio) {
        ContentValues newSio = new ContentValues();
        newSio.put("sio", sio);
        database.update("sct",newSio,idClause,null);
    }

    public void setNoa(int noa) {
        ContentValues newNoa = new ContentValues();
        newNoa.put("noa", noa);
        database.update("sct",newNoa,idClause,null);
    }

    /**
     * favIdSet is [fav value, card _id]; only the card with that _id is changed.
     */
    public void setFavorite(long[] favIdSet) {
        long fav = favIdSet[0];
        String where = "_id = " + favIdSet[1];
        ContentValues values = new ContentValues();
        values.put("fav", fav);
        database.update("mnt",values,where,null);
    }

    /**
     * idOtrArr is [otr value, card _id].
     */
    public void setOtr(long[] idOtrArr) {
        long otr = idOtrArr[0];
        long id = idOtrArr[1];
        String where = "_id = " + String.valueOf(id);
        ContentValues values = new ContentValues();
        values.put("otr",otr);
        ContentValues resetValues = new ContentValues();
        resetValues.put("otr", 0);
        // The id 79 does not address a card: it sets otr to 0 on every row of mnt and ignores the
        // given otr value.
        if (id==79)
            database.update("mnt",resetValues,null,null);
        else
            database.update("mnt",values,where,null);
    }

    public void setVcu(String[] vcuIdSet) {
        String vcu = vcuIdSet[0];
        String numId = vcuIdSet[1];
        ContentValues values = new ContentValues();
        values.put("vcu",vcu);
        ContentValues resetValues = new ContentValues();
        resetValues.put("vcu", "a");
        // The string "all" sets vcu back to 'a' on every card instead of writing one row.
        if(numId.equals("all"))
            database.update("mnt",resetValues,null,null);
        else {
            // Any other numId must parse as an int, otherwise Integer.parseInt throws
            // NumberFormatException and nothing is written.
            int realId = Integer.parseInt(numId);
            String where = "_id = " + realId;
            database.update("mnt", values, where, null);
        }
    }

    /**
     * vlSvc is [level, selector]. Selector 29 returns every scheduled card (rfq != 0) at exactly
     * that level, and 79 further limits them to fav = 7; rfq is not compared with the current time
     * here.
     */
    public Cursor getDueCards(int[] vlSvc) {
        int vl = vlSvc[0];
        int svc = vlSvc[1];
        String where = " ";
        if (svc == 29)
            where = "rfq != 0 and vl = " + vl;
        else if (svc == 79)
            where = "rfq != 0 and vl = " + vl + " and fav = 7";
        String[] columns = new String[] {"_id","ph","mea","pro","vl","rfq","dlr","uio","uit","vcu","dta","fav","ott"};
        // Cards come back with the largest uio first.
        Cursor dbc = database.query(true, "mnt", columns, where, null, null, null,
                " uio DESC ", null);
        if (dbc!= null)
            dbc.moveToFirst();

        return dbc;
    }

    /**
     * modeLevel is [mode, level]. Levels 1 to 5 include every level up to that one, and 6 to 8 drop
     * the level filter. Mode 90 draws unseen cards (dta = 0) with otr 0. Mode 97 draws started
     * cards flagged '?' with vcu 'a'. The cursor holds at most one random row and may be empty.
     */
    public Cursor getRandomCard(int[] modeLevel) {
        int mode = modeLevel[0];
        int vl = modeLevel[1];
        String where = " ";
        // Mode 99 draws from all unseen cards whatever their level, and mode 101 from unseen cards
        // whose nw equals the second element instead of vl.
        if (mode == 99)
            where = "dta = 0 ";
        else if (mode == 101)
            where = "dta = 0 and nw = " + vl;
        else if (mode == 90) {
            if (vl == 1)
                where = "vl = 1 and dta = 0 and otr = 0";
            else if (vl == 2)
                where = "(vl = 1  or  vl = 2) and dta = 0 and otr = 0";
            else if (vl == 3)
                where = "(vl = 1  or  vl = 2 or vl=3) and dta = 0 and otr = 0";
            else if (vl == 4)
                where = "(vl = 1  or  vl = 2 or vl = 3 or vl = 4) and dta = 0 and otr = 0";
            else if (vl == 5)
                where = "(vl = 1  or  vl = 2 or vl = 3 or vl = 4 or vl = 5) and dta = 0 and otr = 0";
            else if (vl == 6 || vl == 7 || vl == 8)
                where = "dta = 0 and otr = 0";
        }
        else if (mode == 97) {
            if (vl == 1)
                where = "vl = 1 and dta != 0 and vcu = 'a' and ott = '?'";
            else if (vl == 2)
                where = "(vl = 1  or  vl = 2) and dta != 0 and vcu = 'a' and ott = '?'";
            else if (vl == 3)
                where = "(vl = 1  or  vl = 2 or vl=3) and dta != 0 and vcu = 'a' and ott = '?'";
            else if (vl == 4)
                where = "(vl = 1  or  vl = 2 or vl = 3 or vl = 4) and dta != 0 and vcu = 'a' and ott = '?'";
            else if (vl == 5)
                where = "(vl = 1  or  vl = 2 or vl = 3 or vl = 4 or vl = 5) and dta != 0 and vcu = 'a' and ott = '?'";
            else if (vl == 6 || vl == 7 || vl == 8)
                where = "dta != 0 and vcu = 'a' and ott = '?'";
        }

        String[] columns = new String[] {"_id","ph","mea","pro","vl","rfq","dlr","uio","uit","vcu","dta","fav","otr","ott","odt","nw","len"};
        // Ordering by RANDOM() with limit 1 picks one row at random among the matches.
        Cursor dbc = database.query(true, "mnt", columns, where, null, null, null,
                "RANDOM()", "1");
        if (dbc!= null)
            dbc.moveToFirst();

        return dbc;
    }

    /**
     * Returns the card with that _id, positioned on its row, or an empty cursor if no card has it.
     */
    public Cursor getCard(int idnum) {
        String[] columns = new String[] {"_id","ph","mea","pro","vl","rfq","dlr","uio","uit","vcu","dta","fav","otr","ott","odt","nw","len"};
        String where = "_id = " + idnum;
        Cursor dbc = database.query(true, "mnt", columns, where, null, null, null,
                null, "1");
        if (dbc!= null)
            dbc.moveToFirst();

        return dbc;
    }

    /**
     * dataSet is [_id, dta, rfq, dlr, uio, uit]; all five columns are written as given, with no
     * check of their values.
     */
    public void updateSchedule(long[] dataSet) {
        String where = "_id = " + dataSet[0];
        ContentValues values = new ContentValues();
        values.put("dta",dataSet[1]);
        values.put("rfq",dataSet[2]);
        values.put("dlr",dataSet[3]);
        values.put("uio",dataSet[4]);
        values.put("uit",dataSet[5]);
        database.update("mnt",values,where,null);
    }

    /**
     * Cards at stage 1 whose deadline dlr is at or before jdlt[0] go back to the new state: dta,
     * rfq, dlr, uio, uit and fav become 0, while otr, vcu and ott keep their values.
     */
    public void resetCards(long[] jdlt) {
        String where = "dta != 0 and uit = 1" + " and dlr <= " + jdlt[0];
        ContentValues values = new ContentValues();
        values.put("dta", 0);
        values.put("rfq", 0);
        values.put("dlr", 0);
        values.put("uio", 0);
        values.put("uit", 0);
        values.put("fav", 0);
        database.update("mnt",values,where,null);
    }

    /**
     * Each applyStage method moves started cards at stage N whose deadline has passed down to
     * stage N-1, with the same rfq and dlr offsets updateReviewState gives that stage. The new dlr
     * lies in the future, so in one pass with the same time a card drops exactly one stage
     * whatever order the methods are called in.
     */
    public void applyStage8(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 8" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", 8*dayMillis + dta);
        values.put("dlr", 62*dayMillis + dta);
        values.put("uit", 7);
        database.update("mnt",values,where,null);
    }

    public void applyStage7(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 7" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", 3*dayMillis + dta);
        values.put("dlr", 53*dayMillis + dta);
        values.put("uit", 6);
        database.update("mnt",values,where,null);
    }

    public void applyStage6(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 6" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", dayMillis + dta);
        values.put("dlr", 45*dayMillis + dta);
        values.put("uit", 5);
        database.update("mnt",values,where,null);
    }
    public void applyStage5(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 5" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        // With dta = 1,000,000,000,000 the card becomes due at 1,000,028,800,000 (8 hours later)
        // and its deadline is 1,003,110,400,000 (36 days later).
        values.put("rfq", 8*hourMillis + dta);
        values.put("dlr", 36*dayMillis + dta);
        values.put("uit", 4);
        database.update("mnt",values,where,null);
    }

    public void applyStage4(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 4" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", hourMillis + dta);
        values.put("dlr", 27*dayMillis + dta);
        values.put("uit", 3);
        database.update("mnt",values,where,null);
    }

    public void applyStage3(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 3" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", 10*minuteMillis + dta);
        values.put("dlr", 17*dayMillis + dta);
        values.put("uit", 2);
        database.update("mnt",values,where,null);
    }

    /**
     * Stage 2 cards fall to stage 1 with a one-minute review time; when their 8-day deadline
     * passes, resetCards is what moves them further.
     */
    public void applyStage2(long[] dataSet) {
        long dta = dataSet[0];
        String where = "dta != 0 and uit = 2" + " and dlr <= " + dta;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", minuteMillis + dta);
        values.put("dlr", 8*dayMillis + dta);
        values.put("uit", 1);
        database.update("mnt",values,where,null);
    }

    //Returns the highest uio value in the card table
    public long maxUio() {
        String sql = "SELECT MAX(uio) FROM mnt";
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    //Flags every active card whose review time has been reached with ott = '?'
    public void markUnanswered(long jdlt) {
        // rfq != 0 leaves out new cards; jdlt must be in milliseconds like rfq, and only ott is
        // set, so scheduling columns are untouched.
        String clause = " rfq <= " + jdlt + " and rfq != 0 and vcu = 'a' ";
        ContentValues values = new ContentValues();
        values.put("ott", "?");
        database.update("mnt",values,clause,null);
    }

    /**
     * Gives 0 when the card is not flagged '?' or its vcu is not 'a'.
     */
    public long countUnansweredById(long cardId) {
        String sql = "SELECT COUNT(*) FROM mnt where  ott = '?' and vcu = 'a' and _id =" + cardId;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * Counts started cards still flagged '?' with vcu 'a', the same pool getRandomCard draws from
     * in mode 97 with levels 6 to 8.
     */
    public long countUnanswered(long jdlt) {
        String clause = "dta != 0 and vcu = 'a' and ott = '?'";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * Counts every started card with vcu 'a', flagged or not.
     */
    public long countMarked(long jdlt) {
        String clause = "dta != 0 and vcu = 'a'";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * Counts unseen cards with otr 0 at level at most the argument; for cards with vl from 1 up,
     * this matches the pool of getRandomCard mode 90.
     */
    public long countNewUpTo(long level) {
        String clause = "dta = '0' and otr = '0' and vl <= " + level;
        String sql = "SELECT COUNT(*) FROM mnt where " + clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * countLevel1 to countLevel7 count started cards from level 1 up to N; countLevel3, for
     * example, counts those with vl 1, 2 or 3.
     */
    public long countLevel1() {
        String clause = "dta != 0 and vl = 1";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    public long countLevel2() {
        String clause = "dta != 0 and (vl = 1 or vl = 2)";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    public long countLevel3() {
        String clause = "dta != 0 and (vl = 1 or vl = 2 or vl = 3)";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    public long countLevel4() {
        String clause = "dta != 0 and (vl = 1 or vl = 2 or vl = 3 or vl = 4)";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    public long countLevel5() {
        String clause = "dta != 0 and (vl = 1 or vl = 2 or vl = 3 or vl = 4 or vl = 5)";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    public long countLevel6() {
        String clause = "dta != 0 and (vl = 1 or vl = 2 or vl = 3 or vl = 4 or vl = 5 or vl = 6)";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    public long countLevel7() {
        String clause = "dta != 0 and (vl = 1 or vl = 2 or vl = 3 or vl = 4 or vl = 5 or vl = 6 or vl = 7)";
        String sql = "SELECT COUNT(*) FROM mnt where "+ clause;
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * lvlType is [level, type]. Type 51 counts started cards at that level or below, and type 27
     * counts the same cards but leaves out those with otr 35.
     */
    public long countCards(int[] lvlType) {
        String where = " ";
        String sql = " ";
        int lvl = lvlType[0];
        int type = lvlType[1];
        if (type == 51) {
            where = "dta != 0 and vl <= " + lvl;
            sql = "SELECT COUNT(*) FROM mnt where " + where;
        }
        else if (type == 27) {
            where = "dta != 0 and vl <=" + lvl + " and otr != 35";
            sql = "SELECT COUNT(*) FROM mnt where " + where;
        }
        return DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * Writing a single space replaces the '?' flag, so countUnansweredById then returns 0 for this
     * card and mode 97 draws skip it.
     */
    public void clearStatus(long cardId) {
        String clause = " _id = " + cardId;
        ContentValues values = new ContentValues();
        values.put("ott", " ");
        database.update("mnt",values,clause,null);
    }

    /**
     * Closes the connection held by this instance's helper; the static database field is not
     * cleared, so open() must run again before further queries.
     */
    public void close() {
        openHelper.close();
    }

    /**
     * rs holds [now in ms, card _id, mode, evidence]. Mode 789 maps evidence 0 to 8 onto stages
     * uit 1 to 8. Mode 321 gives evidence N the stage that mode 789 gives N - 2. Under mode 321,
     * evidence 1 returns the card to the new state, with every field set to 0.
     */
    public void updateReviewState(long[] rs) {
        long jdlt = rs[0];
        long cardId = rs[1];
        long evidence = rs[3];

        // These defaults stay when the mode or evidence matches no branch: dta becomes now and
        // rfq, dlr and uit become 0.
        long dta = jdlt;
        long rfq = 0;
        long dlr = 0;
        long uit = 0;

        // Example: mode 789, evidence 3, now 1,000,000,000,000 gives rfq 1,000,028,800,000, dlr
        // 1,003,110,400,000 and stage 4.
        if (rs[2]==789) {
            if (evidence == 0) {
                dta = jdlt;
                rfq = jdlt + minuteMillis;
                dlr = jdlt + 8*dayMillis;
                uit = 1;
            }
            if (evidence == 1) {
                dta = jdlt;
                rfq = jdlt + 10*minuteMillis;
                dlr = jdlt + 17*dayMillis;
                uit = 2;
            }
            else if (evidence == 2) {
                dta = jdlt;
                rfq = jdlt + hourMillis;
                dlr = jdlt + 27*dayMillis;
                uit = 3;
            }
            else if (evidence == 3) {
                dta = jdlt;
                rfq = jdlt + 8*hourMillis;
                dlr = jdlt + 36*dayMillis;
                uit = 4;
            }
            else if (evidence == 4) {
                dta = jdlt;
                rfq = jdlt + dayMillis;
                dlr = jdlt + 45*dayMillis;
                uit = 5;
            }
            else if (evidence == 5) {
                dta = jdlt;
                rfq = jdlt + 3*dayMillis;
                dlr = jdlt + 53*dayMillis;
                uit = 6;
            }
            else if (evidence == 6) {
                dta = jdlt;
                rfq = jdlt + 8*dayMillis;
                dlr = jdlt + 62*dayMillis;
                uit = 7;
            }
            else if (evidence == 7) {
                dta = jdlt;
                rfq = jdlt + 12*dayMillis;
                dlr = jdlt + 75*dayMillis;
                uit = 8;
            }
            else if (evidence == 8) {
                dta = jdlt;
                rfq = jdlt + 12*dayMillis;
                dlr = jdlt + 100*dayMillis;
                uit = 8;
            }
        }
        else if (rs[2]==321) {
            // Unlike resetCards, this return to the new state leaves fav and uio as they were.
            if (evidence == 1) {
                dta = 0;
                rfq = 0;
                dlr = 0;
                uit = 0;
            }
            if (evidence == 2) {
                dta = jdlt;
                rfq = jdlt + minuteMillis;
                dlr = jdlt + 8*dayMillis;
                uit = 1;
            }
            else if (evidence == 3) {
                dta = jdlt;
                rfq = jdlt + 10*minuteMillis;
                dlr = jdlt + 17*dayMillis;
                uit = 2;
            }
            else if (evidence == 4) {
                dta = jdlt;
                rfq = jdlt + hourMillis;
                dlr = jdlt + 27*dayMillis;
                uit = 3;
            }
            else if (evidence == 5) {
                dta = jdlt;
                rfq = jdlt + 8*hourMillis;
                dlr = jdlt + 36*dayMillis;
                uit = 4;
            }
            else if (evidence == 6) {
                dta = jdlt;
                rfq = jdlt + dayMillis;
                dlr = jdlt + 45*dayMillis;
                uit = 5;
            }
            else if (evidence == 7) {
                dta = jdlt;
                rfq = jdlt + 3*dayMillis;
                dlr = jdlt + 53*dayMillis;
                uit = 6;
            }
            else if (evidence == 8) {
                dta = jdlt;
                rfq = jdlt + 8*dayMillis;
                dlr = jdlt + 62*dayMillis;
                uit = 7;
            }
        }
        // Only dta, rfq, dlr and uit are written; uio, ott and the other columns keep their
        // values.
        String where = "_id = " + cardId;
        ContentValues values = new ContentValues();
        values.put("dta", dta);
        values.put("rfq", rfq);
        values.put("dlr", dlr);
        values.put("uit", uit);
        database.update("mnt",values,where,null);
    }
}
