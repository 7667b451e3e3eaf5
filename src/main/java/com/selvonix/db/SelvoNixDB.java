/*
 * Keeps the app's local SQLite store of thirteen tables: tracked activity, user challenges,
 * step-bank questions, the daily, weekly, monthly and reward-gallery challenge lists,
 * three-monthly challenges, gifts and four challenge histories. Callers get the one instance
 * through getDbInstance, whose constructor builds the helper that every method opens with
 * getReadableDatabase or getWritableDatabase. Most writes count rows that match a key, update them
 * when a match exists and the key is non-empty, and otherwise insert, putting only fields that are
 * not empty strings or zero. Reads query a whole table and pass the cursor to a private converter
 * that builds beans row by row, skips any row whose read throws, and closes the cursor. Every
 * delete method closes the database afterwards, so the next call has the helper open it again.
 */
package com.selvonix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.selvonix.history.HistoryBean;
import com.selvonix.stepbank.StepBankQues;
import com.selvonix.utils.Track;
import com.pritara.daily.DailyChallengesBean;
import com.pritara.threemonthly.GiftBean;
import com.pritara.threemonthly.ThreeMonthlyChallengeBean;

import java.util.ArrayList;
import java.util.List;

public class SelvoNixDB {
    /**
     * Log tag used by the catch blocks that call Log.e; the inner Gifts class has its own TAG that
     * names a column instead.
     */
    private static final String TAG = "SelvoNixDB";

    private static final String DB_NAME = "selvonix.db";
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes onUpgrade run on existing
     * installs, which drops every table and recreates them empty, so all stored rows are lost
     * rather than migrated.
     */
    private static final int DB_VERSION = 1;
    /**
     * Static helper that every public method opens. It is assigned only in the private
     * constructor, and that constructor runs only from getDbInstance.
     */
    private static SelvonixDbHelper selvoNixDbHelper;
    /**
     * The single instance that getDbInstance hands out.
     */
    private static SelvoNixDB selvoNixDatabase;

    /**
     * Lazily builds the instance on the first call. Only that first call's context reaches the
     * helper; later calls ignore their context argument and return the same object.
     */
    public static SelvoNixDB getDbInstance(Context context)
    {
        if(selvoNixDatabase==null)
        {
            selvoNixDatabase = new SelvoNixDB(context);
        }
        return selvoNixDatabase;
    }

    private SelvoNixDB(Context context) {
        // Building the helper does not open or create the file. That happens on the first
        // getReadableDatabase or getWritableDatabase call, which is also when onCreate or
        // onUpgrade runs.
        selvoNixDbHelper = new SelvonixDbHelper(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Helper class for tables definition and access
     */
    private static class SelvonixDbHelper extends SQLiteOpenHelper {

        /**
         * The name and version parameters are ignored. The super call always uses DB_NAME and
         * DB_VERSION, so only the context and factory arguments passed by the caller take effect.
         */
        public SelvonixDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, DB_NAME, factory, DB_VERSION);
        }

        /**
         * Runs once, when the database file does not exist yet, and creates all thirteen tables.
         * The order does not matter, because no table references another.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TrackColumns.DATABASE_CREATE);
            db.execSQL(UserChallengeColumns.DATABASE_USER_CHALLENGE);
            db.execSQL(StepBank.DATABASE_STEPBANK);
            db.execSQL(Daily.DATABASE_DAILY);
            db.execSQL(Daily.DATABASE_WEEKLY);
            db.execSQL(Daily.DATABASE_MONTHLY);
            db.execSQL(Threemonthly.DATABASE_THREEMONTHLY);
            db.execSQL(Gifts.DATABASE_GIFTS);
            db.execSQL(Daily.DATABASE_REWARD_GALLERY);
            db.execSQL(HistoryDb.DATABASE_HISTORY);
            db.execSQL(HistoryDb.WEEKLY_HISTORY);
            db.execSQL(HistoryDb.MONTHLY_HISTORY);
            db.execSQL(HistoryDb.THREE_MONTHLY_HISTORY);
        }

        /**
         * Drops each of the thirteen tables and then calls onCreate to rebuild them, whatever
         * oldVersion and newVersion are. IF EXISTS lets a drop succeed even when the table is
         * absent. A table added to onCreate needs a matching drop here. Otherwise its plain
         * "create table" would fail on upgrade, because the table would still exist.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TrackColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + UserChallengeColumns.TABLE_USER_CHALLENGE);
            db.execSQL("DROP TABLE IF EXISTS " +StepBank.STEP_BANK_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +Daily.DAILY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +Daily.WEEKLY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +Daily.MONTHLY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +Threemonthly.THREEMONTHLY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +Gifts.GIFTBEAN_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +Daily.REWARD_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +HistoryDb.HISTORY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +HistoryDb.WEEKLY_HISTORY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +HistoryDb.MONTHLY_HISTORY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " +HistoryDb.THREE_MONTHLY_HISTORY_TABLE_NAME);
            onCreate(db);
        }
    }
    /**
     * Columns for Tracks table
     */
    private static class TrackColumns implements BaseColumns {
        /**
         * The Track table holds one row per tracked activity. insertOrUpdateTrack writes it,
         * getTracks and getTrackById read it, and delete_track removes rows by _ID. Steps and time
         * are integer columns and calories, velocity and hr are real columns, each with default 0.
         * The remaining columns are text.
         */
        private static final String TABLE_NAME = "Track";  //table_name

        private static final String USERID = "userid";
        private static final String STEPS = "steps";
        private static final String CALORIES = "calories";
        private static final String VELOCITY = "velocity";
        private static final String HR = "hr";
        private static final String TIME = "time";
        private static final String Date = "date";
        private static final String MODE = "mode";
        private static final String rcId = "rc_id";
        private static final String participation_date = "participation_date";
        /**
         * The constant's name differs from the column it names: SQL and ContentValues use the
         * string "end_date", so raw queries must spell it that way.
         */
        private static final String participation_end_date = "end_date";
        private static final String sid = "sid";
        //--------------------------------------------------------------------------------------------------------------------------------REAL is used as double variable
        private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                USERID + " text, "
                + STEPS + " integer default 0, "
                + CALORIES + " real default 0, "
                + VELOCITY + " real default 0, "
                + HR + " real default 0, "
                + TIME + " integer default 0, "
                + Date + " text,"+rcId+" text,"+sid+" text,"+participation_date+" text,"+participation_end_date+" text,"+MODE+" text"+");";
    }
    /**
     * The user_challenge table. insertOrUpdateUserChallenge upserts its rows keyed by the
     * challenge_identifier text. getChallengeTrack() returns only rows whose isupdated holds 'N'.
     */
    private static class UserChallengeColumns implements BaseColumns {
        private static final String TABLE_USER_CHALLENGE = "user_challenge";  //table_name

        private static final String USERID = "userid";
        private static final String STEPS = "steps";
        private static final String CALORIES = "calories";
        private static final String VELOCITY = "velocity";
        private static final String HR = "hr";
        /**
         * end_time and start_time are declared integer, but they are filled from the bean's start
         * and end date strings and read back with getString. With integer affinity, SQLite stores
         * numeric-looking text as an integer and keeps other text as text.
         */
        private static final String ENDTIME = "end_time";
        private static final String STARTTIME = "start_time";
        private static final String Date = "date";
        private static final String STATUS = "status";
        /**
         * isupdated has integer affinity and default 0, while getChallengeTrack() compares it with
         * the text 'N'. A stored 'N' cannot convert to a number, so it stays text and matches. A
         * row inserted without an isupdated value keeps 0 and is not returned.
         */
        private static final String ISUPDATED = "isupdated";
        private static final String CHALLENGE_IDENTIFIER = "challenge_identifier";
        private static final String MODE = "mode";
        private static final String rcId = "rc_id";
        private static final String participation_date = "participation_date";
        private static final String participation_end_date = "end_date";
        private static final String sid = "sid";
        /**
         * current_steps is text, unlike the integer steps column. It is written from and read back
         * as a string.
         */
        private static final String current_steps = "current_steps";
        //--------------------------------------------------------------------------------------------------------------------------------REAL is used as double variable
        private static final String DATABASE_USER_CHALLENGE = "create table " + TABLE_USER_CHALLENGE + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                USERID + " text, "
                + STEPS + " integer default 0, "
                + CALORIES + " real default 0, "
                + VELOCITY + " real default 0, "
                + HR + " real default 0, "
                + ENDTIME + " integer default 0, "
                + STARTTIME + " integer default 0, "
                + STATUS + " text, "
                + ISUPDATED + " integer default 0, "
                + CHALLENGE_IDENTIFIER + " text, "
                + Date + " text,"+rcId+" text,"+sid+" text,"+participation_date+" text,"+participation_end_date+" text,"+current_steps+" text,"+MODE+" text"+");";
    }

    /**
     * The Stepbank table of quiz questions, where every column, steps and set_no included, is
     * text. q_id is the key for insertOrUpdateStepBank and deleteStepBankQuestion, while
     * deleteStepBankQuestionWithID targets the local _ID instead.
     */
    private static class StepBank implements BaseColumns {
        private static final String STEP_BANK_TABLE_NAME = "Stepbank";  //table_name

        private static final String QID = "q_id";
        private static final String ANS = "ans";
        private static final String OPTION_A = "option_a";
        private static final String OPTION_B = "option_b";
        private static final String OPTION_C = "option_c";
        private static final String SET_NO = "set_no";
        private static final String STEPS = "steps";
        private static final String QUESTION = "question";
        private static final String DATABASE_STEPBANK = "create table " + STEP_BANK_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                QID + " text, "
                + ANS + " text, "
                + OPTION_A + " text, "
                + OPTION_B + " text, "
                + OPTION_C + " text, "
                + SET_NO + " text,"
                + STEPS + " text,"
                + QUESTION + " text"+");";
    }
    /**
     * One column set shared by four tables: daily, weekly, monthly and rewardgallery. The methods
     * pick the table from a challenge_type string of exactly "daily", "weekly", "monthly" or
     * "reward". Any other value matches none of them.
     */
    private static class Daily implements BaseColumns {
        private static final String DAILY_TABLE_NAME = "daily";  //table_name
        private static final String WEEKLY_TABLE_NAME = "weekly";  //table_name
        private static final String MONTHLY_TABLE_NAME = "monthly";  //table_name
        private static final String REWARD_TABLE_NAME = "rewardgallery";  //table_name
        /**
         * The lowercase id column is a text key copied from the bean, separate from the
         * autoincrement BaseColumns._ID. Upserts and deletes match on id, and _ID is never written
         * by these methods.
         */
        private static final String id = "id";
        private static final String countryId = "countryId";
        private static final String sid = "sid";
        private static final String challenge_type_id = "challenge_type_id";
        private static final String no_of_steps = "no_of_steps";
        private static final String no_of_days = "no_of_days";
        private static final String reward_points = "reward_points";
        private static final String discount_item = "discount_item";
        private static final String percentage = "percentage";
        private static final String date = "date";
        private static final String status = "status";
        private static final String challenge_sub_type = "challenge_sub_type";
        private static final String walker_type = "walker_type";
        private static final String image_name = "image_name";
        private static final String discount = "discount";
        private static final String gift_name = "gift_name";
        private static final String points = "points";
        /**
         * The four Daily DDL strings differ only in the table name. A column change has to be made
         * in all four, in insertOrUpdateDaily and in getDailyChallengeList, or reads and writes
         * stop lining up.
         */
        private static final String DATABASE_DAILY = "create table " + DAILY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + countryId + " text, "
                + sid + " text, "
                + challenge_type_id + " text, "
                + no_of_steps + " text, "
                + no_of_days + " text,"
                + reward_points + " text,"
                + discount_item + " text,"
                + percentage + " text,"
                + date + " text,"
                + status + " text,"
                + challenge_sub_type + " text,"
                + walker_type + " text,"
                + image_name + " text,"
                + discount + " text,"
                + gift_name + " text,"
                + points + " text"+");";
        /**
         * Same columns as the daily table, for rows stored with challenge_type "weekly".
         */
        private static final String DATABASE_WEEKLY = "create table " + WEEKLY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + countryId + " text, "
                + sid + " text, "
                + challenge_type_id + " text, "
                + no_of_steps + " text, "
                + no_of_days + " text,"
                + reward_points + " text,"
                + discount_item + " text,"
                + percentage + " text,"
                + date + " text,"
                + status + " text,"
                + challenge_sub_type + " text,"
                + walker_type + " text,"
                + image_name + " text,"
                + discount + " text,"
                + gift_name + " text,"
                + points + " text"+");";
        /**
         * Same columns as the daily table, for rows stored with challenge_type "monthly".
         */
        private static final String DATABASE_MONTHLY = "create table " + MONTHLY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + countryId + " text, "
                + sid + " text, "
                + challenge_type_id + " text, "
                + no_of_steps + " text, "
                + no_of_days + " text,"
                + reward_points + " text,"
                + discount_item + " text,"
                + percentage + " text,"
                + date + " text,"
                + status + " text,"
                + challenge_sub_type + " text,"
                + walker_type + " text,"
                + image_name + " text,"
                + discount + " text,"
                + gift_name + " text,"
                + points + " text"+");";
        /**
         * Same columns as the daily table, for rows stored with challenge_type "reward".
         */
        private static final String DATABASE_REWARD_GALLERY = "create table " + REWARD_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + countryId + " text, "
                + sid + " text, "
                + challenge_type_id + " text, "
                + no_of_steps + " text, "
                + no_of_days + " text,"
                + reward_points + " text,"
                + discount_item + " text,"
                + percentage + " text,"
                + date + " text,"
                + status + " text,"
                + challenge_sub_type + " text,"
                + walker_type + " text,"
                + image_name + " text,"
                + discount + " text,"
                + gift_name + " text,"
                + points + " text"+");";
    }
    /**
     * Four history tables with identical all-text columns. The history methods choose one by a
     * challenge_type of "daily", "weekly", "monthly" or "3monthly". Unlike Daily, there is no
     * "reward" case and the three-monthly key is "3monthly".
     */
    private static class HistoryDb implements BaseColumns {
        private static final String HISTORY_TABLE_NAME = "History";
        private static final String WEEKLY_HISTORY_TABLE_NAME = "weekly_history";
        private static final String MONTHLY_HISTORY_TABLE_NAME = "monthly_history";
        private static final String THREE_MONTHLY_HISTORY_TABLE_NAME = "three_monthly_history";
        private static final String id = "id";
        private static final String participationDate = "participationDate";
        private static final String endDate = "endDate";
        private static final String challenge = "challenge";
        private static final String challengeType = "challengeType";
        private static final String target = "target";
        private static final String finishedSteps = "finishedSteps";
        private static final String pending = "pending";
        private static final String velocity = "velocity";
        private static final String heartRate = "heartRate";
        private static final String calariesBurn = "calariesBurn";
        private static final String redusedSteps = "redusedSteps";
        private static final String remainingDays = "remainingDays";
        private static final String challengeStatus = "challengeStatus";
        private static final String statusTag = "statusTag";
        private static final String hurdleEndTime = "hurdleEndTime";
        /**
         * The daily history table. Its DDL and the three after it differ only in the table name,
         * so a column change has to be repeated in all four.
         */
        private static final String DATABASE_HISTORY = "create table " + HISTORY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + challengeType + " text, "
                + challenge + " text, "
                + target + " text, "
                + finishedSteps + " text, "
                + pending + " text,"
                + velocity + " text,"
                + heartRate + " text,"
                + calariesBurn + " text,"
                + redusedSteps + " text,"
                + remainingDays + " text,"
                + participationDate + " text,"
                + endDate + " text,"
                + challengeStatus + " text,"
                + statusTag + " text,"

                + hurdleEndTime + " text"+");";
        private static final String WEEKLY_HISTORY = "create table " + WEEKLY_HISTORY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + challengeType + " text, "
                + challenge + " text, "
                + target + " text, "
                + finishedSteps + " text, "
                + pending + " text,"
                + velocity + " text,"
                + heartRate + " text,"
                + calariesBurn + " text,"
                + redusedSteps + " text,"
                + remainingDays + " text,"
                + participationDate + " text,"
                + endDate + " text,"
                + challengeStatus + " text,"
                + statusTag + " text,"

                + hurdleEndTime + " text"+");";

        private static final String MONTHLY_HISTORY = "create table " + MONTHLY_HISTORY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + challengeType + " text, "
                + challenge + " text, "
                + target + " text, "
                + finishedSteps + " text, "
                + pending + " text,"
                + velocity + " text,"
                + heartRate + " text,"
                + calariesBurn + " text,"
                + redusedSteps + " text,"
                + remainingDays + " text,"
                + participationDate + " text,"
                + endDate + " text,"
                + challengeStatus + " text,"
                + statusTag + " text,"

                + hurdleEndTime + " text"+");";

        private static final String THREE_MONTHLY_HISTORY = "create table " + THREE_MONTHLY_HISTORY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                id + " text, "
                + challengeType + " text, "
                + challenge + " text, "
                + target + " text, "
                + finishedSteps + " text, "
                + pending + " text,"
                + velocity + " text,"
                + heartRate + " text,"
                + calariesBurn + " text,"
                + redusedSteps + " text,"
                + remainingDays + " text,"
                + participationDate + " text,"
                + endDate + " text,"
                + challengeStatus + " text,"
                + statusTag + " text,"

                + hurdleEndTime + " text"+");";
    }
    /**
     * The single Threemonthly table. Its text ID column, named "id", is the key for the upsert and
     * the delete, separate from the autoincrement _ID.
     */
    private static class Threemonthly implements BaseColumns {
        private static final String THREEMONTHLY_TABLE_NAME = "Threemonthly";  //table_name
        private static final String ID = "id";
        private static final String START_DATE = "start_date";
        private static final String END_DATE = "end_date";
        private static final String WINNERS = "winners";
        private static final String NO_OF_STEPS = "no_of_steps";
        private static final String STATUS = "status";
        /**
         * All six data columns are text, including no_of_steps, so comparisons and ordering on
         * them are textual.
         */
        private static final String DATABASE_THREEMONTHLY = "create table " + THREEMONTHLY_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                ID + " text, "
                + START_DATE + " text, "
                + END_DATE + " text, "
                + WINNERS + " text, "
                + NO_OF_STEPS + " text, "
                + STATUS + " text"+");";



    }
    /**
     * The Gifts table. Its giftId column is the key for insertOrUpdateGiftbean and deleteGifts.
     * The column names are camelCase strings, so raw SQL must use them exactly as written here.
     */
    private static class Gifts implements BaseColumns {
        private static final String GIFTBEAN_TABLE_NAME = "Gifts";  //table_name
        private static final String GIFTID = "giftId";
        private static final String GIFTNAME = "giftName";
        private static final String CHALLENGETYPEID = "challengeTypeId";
        private static final String COUNTRYID = "countryId";
        private static final String ADDEDDATE = "addedDate";
        private static final String UPDATEDDATE = "updatedDate";
        private static final String IMAGENAME = "imageName";
        private static final String PRICE = "price";
        private static final String GIFTSTATS = "giftStats";
        private static final String GIFTCOUNT = "giftCount";
        private static final String PARTICIPANTSCOUNT = "participantsCount";
        private static final String SPONSORNAME = "sponsorName";
        private static final String SPONSORLOGO = "sponsorLogo";
        /**
         * Inside Gifts this TAG is the column name "tag" and hides the outer log tag. Code in
         * SelvoNixDB reaches it only as Gifts.TAG, while the bare TAG in the catch blocks is still
         * the log tag.
         */
        private static final String TAG = "tag";
        private static final String DATABASE_GIFTS = "create table " + GIFTBEAN_TABLE_NAME + "(" + BaseColumns._ID + " integer primary key autoincrement, " +
                GIFTID + " text,"
                + GIFTNAME + " text,"
                + CHALLENGETYPEID + " text,"
                + COUNTRYID + " text,"
                + ADDEDDATE + " text,"
                + UPDATEDDATE + " text,"
                + IMAGENAME + " text,"
                + PRICE + " text,"
                + GIFTSTATS + " text,"
                + GIFTCOUNT + " text,"
                + PARTICIPANTSCOUNT + " text,"
                + SPONSORNAME + " text, text,"
                + SPONSORLOGO + " text,"
                + TAG + " text"+");";

    }
    // returns track list from cursor
    private List<Track> getTrackList(Cursor cursor) {

        // Walks every row from the first and turns each into a Track. A row whose read throws is
        // printed and skipped, and the loop moves on to the next row. A null or empty cursor
        // yields an empty list. The cursor is closed here, so callers do not need to close it.
        List<Track> tracks = new ArrayList<Track>();

        // moveToFirst returns false on a cursor with no rows, which skips the do/while entirely.
        // Without this check the body would read from an invalid position.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    String userId = cursor.getString(cursor.getColumnIndex(TrackColumns.USERID));
                    long steps = cursor.getLong(cursor.getColumnIndex(TrackColumns.STEPS));
                    long time = cursor.getLong(cursor.getColumnIndex(TrackColumns.TIME));
                    double calories = cursor.getDouble(cursor.getColumnIndex(TrackColumns.CALORIES));
                    double hr = cursor.getDouble(cursor.getColumnIndex(TrackColumns.HR));
                    double velocity = cursor.getDouble(cursor.getColumnIndex(TrackColumns.VELOCITY));
                    String date = cursor.getString(cursor.getColumnIndex(TrackColumns.Date));
                    String mode = cursor.getString(cursor.getColumnIndex(TrackColumns.MODE));

                    // This is the eleven-argument Track constructor. It gets the _ID as its first
                    // argument and two literal empty strings at the end. The text columns other
                    // than date and mode are not read.
                    Track track = new Track(id, steps, time, calories, hr, userId, velocity,mode, date,"","");

                    tracks.add(track);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed after the loop, whether or not rows failed. The isClosed guard in
        // the callers then turns their own close into a no-op.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return tracks;
    }
    /**
     * Reads the rows like getTrackList but keeps only the last Track built, because each pass
     * overwrites track. Returns null when the cursor is empty or every row's read throws. Under
     * getTrackById's _ID filter there is at most one row.
     */
    private Track getTrack(Cursor cursor) {

        Track track = null;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    String userId = cursor.getString(cursor.getColumnIndex(TrackColumns.USERID));
                    long steps = cursor.getLong(cursor.getColumnIndex(TrackColumns.STEPS));
                    long time = cursor.getLong(cursor.getColumnIndex(TrackColumns.TIME));
                    double calories = cursor.getDouble(cursor.getColumnIndex(TrackColumns.CALORIES));
                    double hr = cursor.getDouble(cursor.getColumnIndex(TrackColumns.HR));
                    double velocity = cursor.getDouble(cursor.getColumnIndex(TrackColumns.VELOCITY));
                    String date = cursor.getString(cursor.getColumnIndex(TrackColumns.Date));
                    String mode = cursor.getString(cursor.getColumnIndex(TrackColumns.MODE));

                     track = new Track(id, steps, time, calories, hr, userId, velocity,mode, date,"","");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return track;
    }
    /**
     * Converts user_challenge rows into Tracks with the seventeen-argument constructor and a
     * literal 0L as its second argument. Start and end are read as strings even though their
     * columns are integer, and the cursor's getString gives the text form of a stored number. Rows
     * whose read throws are skipped, and the cursor is closed at the end.
     */
    private List<Track> getChallengeTrack(Cursor cursor) {

        List<Track> listTrack = new ArrayList<Track>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // The _ID value is fetched and thrown away, so the Tracks returned here do not
                    // carry the row's local id.
                    cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    String userId = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.USERID));
                    long steps = cursor.getLong(cursor.getColumnIndex(UserChallengeColumns.STEPS));
                    double calories = cursor.getDouble(cursor.getColumnIndex(UserChallengeColumns.CALORIES));
                    double hr = cursor.getDouble(cursor.getColumnIndex(UserChallengeColumns.HR));
                    double velocity = cursor.getDouble(cursor.getColumnIndex(UserChallengeColumns.VELOCITY));
                    String date = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.Date));
                    String startDate = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.STARTTIME));
                    String endDate = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.ENDTIME));
                    // isupdated is read as text: a row that kept the default comes back as "0",
                    // and a row written with 'N' comes back as "N".
                    String isupdated = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.ISUPDATED));
                    String mode = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.MODE));
                    String status = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.STATUS));
                    String challenge_identifier = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.CHALLENGE_IDENTIFIER));
                    String rcId = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.rcId));
                    String participation_date = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.participation_date));
                    String participation_end_date = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.participation_end_date));
                    String current_steps = cursor.getString(cursor.getColumnIndex(UserChallengeColumns.current_steps));

                    Track track = new Track(steps,0L, calories, hr, userId, velocity, mode, date,
                            startDate, endDate, status, isupdated, challenge_identifier,rcId,participation_date,participation_end_date,
                            current_steps);

                    listTrack.add(track);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return listTrack;
    }
    /* ***********************************  METHODS TO INSERT,SELECT,DELETE TRACK DATA   ***********************************************  */

    public List<Track> getTracks() {
        // Returns every Track row with the highest _ID first, which is the most recently inserted
        // row under autoincrement. With no rows, the empty list created here is returned
        // unchanged.
        List<Track> tracks = new ArrayList<Track>();
        SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
        // Specify the table on which to perform the query. This can be a
        // specific table or a join as required.
        String tableName = TrackColumns.TABLE_NAME;
        // Specify an optional column list for the resulting Cursor.
        // A null value indicates wanting to get all available columns.
        String[] projection = null;
        // Specify an optional where clause (a selection criteria).
        // A null value means no criteria.In following case
        String where = null;
        // Specify optional arguments for the where clause. Such arguments
        // replaces each instance of '?' character in the where clause.
        String[] whereArgs = null;
        // Specify an optional grouping for the query result.
        String groupBy = null;
        // Specify an optional filter to be applied to the grouped results.
        String having = null;
        // Specify an optional order for the resulting rows.
        String orderBy = BaseColumns._ID + " DESC";

        // With all arguments null except orderBy, this runs SELECT * FROM Track ORDER BY _id DESC,
        // since BaseColumns._ID is "_id".
        Cursor cursor = db.query(tableName, projection, where, whereArgs, groupBy, having, orderBy);

        // getCount is checked first, so the converter only runs when there is at least one row. A
        // zero count keeps the initial empty list.
        if (cursor != null && cursor.getCount() > 0) {
            tracks = getTrackList(cursor);
        }
        // After a converter has run, the cursor is already closed and this check skips it. It only
        // closes here when getCount was zero.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return tracks;
    }
    /**
     * Looks up one Track by its _ID. The freshly built Track is returned when no row matches or
     * when an exception is logged. If the matching row's read throws inside getTrack, null
     * replaces it. For example, track_id 12 with row 12 present returns that row's Track.
     */
    public Track getTrackById(long track_id) {
        Track track = new Track();
        try {
            SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
            // Specify the table on which to perform the query. This can be a
            // specific table or a join as required.
            String tableName = TrackColumns.TABLE_NAME;
            // Specify an optional column list for the resulting Cursor.
            // A null value indicates wanting to get all available columns.
            String[] projection = null;
            // Specify an optional where clause (a selection criteria).
            // A null value means no criteria.In following case
            String where = BaseColumns._ID + " = "+ track_id;
            // Specify optional arguments for the where clause. Such arguments
            // replaces each instance of '?' character in the where clause.
            String[] whereArgs = null;
            // Specify an optional grouping for the query result.
            String groupBy = null;
            // Specify an optional filter to be applied to the grouped results.
            String having = null;
            // Specify an optional order for the resulting rows.
            String orderBy = BaseColumns._ID + " DESC";

            // The id is concatenated into the where clause as a number, and _ID is the primary
            // key, so the cursor holds zero or one row. The DESC order has no effect on a single
            // row.
            Cursor cursor = db.query(tableName, projection, where, whereArgs, groupBy, having, orderBy);

            if (cursor != null && cursor.getCount() > 0) {
                track = getTrack(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }catch (Exception ex)
        {
            Log.e(TAG, "at getTrackById()", ex);
        }
        return track;
    }
    /**
     * Returns the user_challenge rows whose isupdated is the text 'N'. Any exception is logged and
     * whatever list exists at that point is returned, which is empty when the query itself failed.
     * The converter closes the cursor.
     */
    public List<Track> getChallengeTrack() {
        List<Track> listTrack = new ArrayList<Track>();
        try {
            SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
            String str = "SELECT * FROM "+ UserChallengeColumns.TABLE_USER_CHALLENGE+ " WHERE "+UserChallengeColumns.ISUPDATED+" = 'N'";
            Cursor cursor = db.rawQuery(str, null);
            // The converter handles a null or empty cursor by returning an empty list, so no
            // getCount check is needed here, unlike the other readers.
            listTrack = getChallengeTrack(cursor);
        }catch (Exception ex)
        {
            Log.e(TAG, "at getChallengeTrack()", ex);
        }
        return listTrack;
    }
    /**
     * Deletes the Track row with the given _ID. The quoted id is text, but SQLite applies the
     * integer affinity of _ID to it, so '42' matches the row whose _ID is 42. Errors are logged,
     * not thrown.
     */
    public void delete_track(long track_id) {
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            String sqlQuery = "DELETE FROM " + TrackColumns.TABLE_NAME + " WHERE " + BaseColumns._ID + " = '" + track_id + "'";
            db.execSQL(sqlQuery);
            // Closes the shared database after the delete. A later getReadableDatabase or
            // getWritableDatabase call on the helper opens it again.
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at delete_track", ex);
        }
    }
    /**
     * Updates the row with track.getId() when that id is non-zero and present, and inserts a new
     * row in every other case. For example, id 12 with row 12 present updates row 12. Id 12 with
     * no such row inserts a new row whose _ID is assigned by autoincrement, not 12. Id 0 always
     * inserts. Exceptions are logged and swallowed, so the caller gets no sign of failure.
     */
    public void insertOrUpdateTrack(Track track) {
        try {
            boolean update = false;
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            Cursor cursor;
            // An id of 0 is treated as a Track that was never stored, so it gets no per-id lookup.
            if (track.getId() != 0) {

                cursor = db.rawQuery("select count(*) from " + TrackColumns.TABLE_NAME +
                        " where " + TrackColumns._ID + " = " + track.getId(), null);
            } else {
                // Counts the whole table. The result cannot change the outcome for id 0, because
                // both branches of the later decision insert when the id is 0.
                cursor = db.rawQuery("select count(*) from " + TrackColumns.TABLE_NAME, null);
            }

            // count(*) always yields exactly one row, and moveToNext on a new cursor moves to it.
            // rows is the number of matches, and any positive count sets update.
            if (cursor != null && cursor.moveToNext()) {

                int rows = cursor.getInt(0);

                if (rows > 0) {
                    update = true;
                } else {
                    update = false;
                }

                cursor.close();
            }
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(TrackColumns.USERID, track.getUserId());
            // Zero-valued numbers are left out of the values. On update the stored value is kept,
            // and on insert the column default 0 applies. For example, steps 0 with calories 12.5
            // writes only calories, so a stored step count of 800 stays 800.
            if (track.getSteps() != 0) {
                contentvalues.put(TrackColumns.STEPS, track.getSteps());
            }

            if (track.getCalories() != 0.0) {
                contentvalues.put(TrackColumns.CALORIES, track.getCalories());
            }

            if (track.getVelocity() != 0.0) {
                contentvalues.put(TrackColumns.VELOCITY, track.getVelocity());
            }
            if (track.getHr() != 0.0) {
                contentvalues.put(TrackColumns.HR, track.getHr());
            }
            if (track.getTime() != 0) {
                contentvalues.put(TrackColumns.TIME, track.getTime());
            }
            // Only the empty string is skipped. A null date is not equal to "", so it is put as
            // null and clears the stored date on update.
            if (!"".equals(track.getDate())) {
                contentvalues.put(TrackColumns.Date, track.getDate());
            }
            // Mode is put unconditionally, like userid, so an update always overwrites both
            // columns, even with null.
            contentvalues.put(TrackColumns.MODE, track.getMode());

            // There are three cases. update with a non-zero id updates by _ID. update with id 0
            // inserts, because the count was over the whole table. No match inserts. _ID is never
            // placed in the values, so every insert gets a new autoincrement id.
            if (update) {
                if (track.getId() != 0) {

                    db.update(TrackColumns.TABLE_NAME, contentvalues,
                            TrackColumns._ID + " = " + track.getId(), null);

                } else {
                    db.insert(TrackColumns.TABLE_NAME, null, contentvalues);
                }
            } else {
                db.insert(TrackColumns.TABLE_NAME, null, contentvalues);
            }
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateTrack", ex);
        }

    }

    /* ***********************************  METHODS TO INSERT,SELECT,DELETE Challenge Data   ***********************************************  */
    public void insertOrUpdateUserChallenge(Track track) {
        // Upserts a user_challenge row keyed by its challenge identifier, matched as bound text.
        // Every row sharing the identifier is updated. For example, two rows with identifier "C1"
        // give a count of 2, and both are rewritten with the same values. An empty identifier
        // always leads to an insert. Exceptions are logged and swallowed.
        try {
            boolean update = false;
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            Cursor cursor;
            if (!"".equals(track.getChallengeIdentifier())) {

                cursor = db.rawQuery("select count(*) from " + UserChallengeColumns.TABLE_USER_CHALLENGE +
                        " where " + UserChallengeColumns.CHALLENGE_IDENTIFIER + " = ?",
                        new String[]{String.valueOf(track.getChallengeIdentifier())});
            } else {
                // The whole-table count only chooses between two inserts, since an empty
                // identifier cannot reach the update branch.
                cursor = db.rawQuery("select count(*) from " + UserChallengeColumns.TABLE_USER_CHALLENGE, null);
            }

            if (cursor != null && cursor.moveToNext()) {

                int rows = cursor.getInt(0);

                if (rows > 0) {
                    update = true;
                } else {
                    update = false;
                }

                cursor.close();
            }
            ContentValues contentvalues = new ContentValues();
            // userid is always written, even when null. The other fields are written only when
            // they are not the empty string or zero.
            contentvalues.put(UserChallengeColumns.USERID, track.getUserId());
            if (track.getSteps() != 0) {
                contentvalues.put(UserChallengeColumns.STEPS, track.getSteps());
            }

            if (track.getCalories() != 0.0) {
                contentvalues.put(UserChallengeColumns.CALORIES, track.getCalories());
            }

            if (track.getVelocity() != 0.0) {
                contentvalues.put(UserChallengeColumns.VELOCITY, track.getVelocity());
            }
            if (track.getHr() != 0.0) {
                contentvalues.put(UserChallengeColumns.HR, track.getHr());
            }
            if (!"".equals(track.getDate())) {
                contentvalues.put(UserChallengeColumns.Date, track.getDate());
            }
            if (!"".equals(track.getMode())) {
                contentvalues.put(UserChallengeColumns.MODE, track.getMode());
            }
            if (!"".equals(track.getStartDate())) {
                contentvalues.put(UserChallengeColumns.STARTTIME, track.getStartDate());
            }
            if (!"".equals(track.getEndDate())) {
                contentvalues.put(UserChallengeColumns.ENDTIME, track.getEndDate());
            }
            if (!"".equals(track.getStatus())) {
                contentvalues.put(UserChallengeColumns.STATUS, track.getStatus());
            }
            // Only a row whose isupdated holds 'N' is returned by getChallengeTrack(). When the
            // bean's value is the empty string, an insert leaves the default 0 and an update keeps
            // the stored value.
            if (!"".equals(track.getIsUpdated())) {
                contentvalues.put(UserChallengeColumns.ISUPDATED, track.getIsUpdated());
            }
            if (!"".equals(track.getChallengeIdentifier())) {
                contentvalues.put(UserChallengeColumns.CHALLENGE_IDENTIFIER, track.getChallengeIdentifier());
            }
            if (!"".equals(track.getSid())) {
                contentvalues.put(UserChallengeColumns.sid, track.getSid());
            }
            if (!"".equals(track.getRc_id())) {
                contentvalues.put(UserChallengeColumns.rcId, track.getRc_id());
            }
            if (!"".equals(track.getParticipation_date())) {
                contentvalues.put(UserChallengeColumns.participation_date, track.getParticipation_date());
            }
            if (!"".equals(track.getParticipation_end_date())) {
                contentvalues.put(UserChallengeColumns.participation_end_date, track.getParticipation_end_date());
            }
            if (!"".equals(track.getCurrentSteps())) {
                contentvalues.put(UserChallengeColumns.current_steps,track.getCurrentSteps());
            }
            // For an update, result is the number of rows changed. For an insert, it is the new
            // row's id, or -1 when the insert failed. It is only printed.
            long result=0;
            if (update) {
                if (!"".equals(track.getChallengeIdentifier())) {

                    result = db.update(UserChallengeColumns.TABLE_USER_CHALLENGE, contentvalues,
                            UserChallengeColumns.CHALLENGE_IDENTIFIER + " = ?",
                            new String[]{String.valueOf(track.getChallengeIdentifier())});

                } else {
                    result = db.insert(UserChallengeColumns.TABLE_USER_CHALLENGE, null, contentvalues);
                }
            } else {
                result = db.insert(UserChallengeColumns.TABLE_USER_CHALLENGE, null, contentvalues);
            }
            // This prints to standard output, not to the Android log that the catch blocks use.
            System.out.println(result);
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateUserChallenge", ex);
        }

    }

    /* ***********************************  METHODS FOR History  ***********************************************  */
    public void insertOrUpdateHistory(HistoryBean historyBean, String challenge_type) {
        // Always inserts a new history row, even though the name says update: nothing is counted
        // or matched, so repeated calls add duplicate rows. The table is chosen by challenge_type.
        // Any value other than the four handled strings writes nothing and raises no error. A null
        // challenge_type throws NullPointerException, which is logged.
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            ContentValues contentvalues = new ContentValues();

            // Empty-string fields are left out, so those columns stay null in the new row. The id
            // column of the history tables is never written here.
            if (!"".equals(historyBean.getCalariesBurn())) {
                contentvalues.put(HistoryDb.calariesBurn, historyBean.getCalariesBurn());
            }
            if (!"".equals(historyBean.getChallenge())) {
                contentvalues.put(HistoryDb.challenge, historyBean.getChallenge());
            }
            if (!"".equals(historyBean.getChallengeStatus())) {
                contentvalues.put(HistoryDb.challengeStatus, historyBean.getChallengeStatus());
            }
            if (!"".equals(historyBean.getChallengeType())) {
                contentvalues.put(HistoryDb.challengeType, historyBean.getChallengeType());
            }
            if (!"".equals(historyBean.getEndDate())) {
                contentvalues.put(HistoryDb.endDate, historyBean.getEndDate());
            }
            if (!"".equals(historyBean.getFinishedSteps())) {
                contentvalues.put(HistoryDb.finishedSteps, historyBean.getFinishedSteps());
            }
            if (!"".equals(historyBean.getHeartRate())) {
                contentvalues.put(HistoryDb.heartRate, historyBean.getHeartRate());
            }
            if (!"".equals(historyBean.getHurdleEndTime())) {
                contentvalues.put(HistoryDb.hurdleEndTime, historyBean.getHurdleEndTime());
            }
            if (!"".equals(historyBean.getParticipationDate())) {
                contentvalues.put(HistoryDb.participationDate, historyBean.getParticipationDate());
            }
            if (!"".equals(historyBean.getPending())) {
                contentvalues.put(HistoryDb.pending, historyBean.getPending());
            }
            if (!"".equals(historyBean.getRedusedSteps())) {
                contentvalues.put(HistoryDb.redusedSteps, historyBean.getRedusedSteps());
            }
            if (!"".equals(historyBean.getRemainingDays())) {
                contentvalues.put(HistoryDb.remainingDays, historyBean.getRemainingDays());
            }
            if (!"".equals(historyBean.getStatusTag())) {
                contentvalues.put(HistoryDb.statusTag, historyBean.getStatusTag());
            }
            if (!"".equals(historyBean.getTarget())) {
                contentvalues.put(HistoryDb.target, historyBean.getTarget());
            }
            if (!"".equals(historyBean.getVelocity())) {
                contentvalues.put(HistoryDb.velocity, historyBean.getVelocity());
            }
            // The values are built before the table is chosen, so an unknown challenge_type only
            // wastes that work and inserts nothing.
            if (challenge_type.equals("daily")) {
                 db.insert(HistoryDb.HISTORY_TABLE_NAME, null, contentvalues);
            } else if (challenge_type.equals("weekly")) {
                db.insert(HistoryDb.WEEKLY_HISTORY_TABLE_NAME, null, contentvalues);
            } else if (challenge_type.equals("monthly")) {
                db.insert(HistoryDb.MONTHLY_HISTORY_TABLE_NAME, null, contentvalues);
            } else if (challenge_type.equals("3monthly")) {
                db.insert(HistoryDb.THREE_MONTHLY_HISTORY_TABLE_NAME, null, contentvalues);
            }
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateUserChallenge history", ex);
        }

    }
    /**
     * Deletes every row of the chosen history table, not one entry. For example, "weekly" empties
     * weekly_history. Only "daily", "weekly", "monthly" and "3monthly" select a table. The
     * database is closed afterwards.
     */
    public void deleteHistory(String challenge_type) {
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            String sqlQuery = "";
            // The table is chosen by exact, case-sensitive string comparison, so "Daily" matches
            // none of the four cases.
            if (challenge_type.equals("daily")) {
                sqlQuery = "DELETE FROM " + HistoryDb.HISTORY_TABLE_NAME;
            } else if (challenge_type.equals("weekly")) {
                sqlQuery = "DELETE FROM " + HistoryDb.WEEKLY_HISTORY_TABLE_NAME;
            } else if (challenge_type.equals("monthly")) {
                sqlQuery = "DELETE FROM " + HistoryDb.MONTHLY_HISTORY_TABLE_NAME;
            } else if (challenge_type.equals("3monthly")) {
                sqlQuery = "DELETE FROM " + HistoryDb.THREE_MONTHLY_HISTORY_TABLE_NAME;
            }
            db.execSQL(sqlQuery);
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at deleteStepBankQuestion", ex);
        }
    }
    /**
     * Returns one history table's rows with the highest _ID first. An unknown challenge_type
     * leaves cursor null, and an empty list is returned. There is no try block, so a null
     * challenge_type or an exception from the query reaches the caller.
     */
    public ArrayList<HistoryBean> getHistory(String challenge_type) {
        ArrayList<HistoryBean> histories = new ArrayList<HistoryBean>();
        SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
        // Specify an optional column list for the resulting Cursor.
        // A null value indicates wanting to get all available columns.
        String[] projection = null;
        // Specify an optional where clause (a selection criteria).
        // A null value means no criteria.In following case
        String where = null;
        // Specify optional arguments for the where clause. Such arguments
        // replaces each instance of '?' character in the where clause.
        String[] whereArgs = null;
        // Specify an optional grouping for the query result.
        String groupBy = null;
        // Specify an optional filter to be applied to the grouped results.
        String having = null;
        // Specify an optional order for the resulting rows.
        String orderBy = BaseColumns._ID + " DESC";
        // cursor stays null unless one of the four types matches, and the null checks below depend
        // on that.
        Cursor cursor =null;
        if (challenge_type.equals("daily")) {
            cursor = db.query(HistoryDb.HISTORY_TABLE_NAME, projection, where, whereArgs, groupBy, having, orderBy);
        }else if (challenge_type.equals("weekly")) {
            cursor = db.query(HistoryDb.WEEKLY_HISTORY_TABLE_NAME, projection, where, whereArgs, groupBy, having, orderBy);
        }else if (challenge_type.equals("monthly")) {
            cursor = db.query(HistoryDb.MONTHLY_HISTORY_TABLE_NAME, projection, where, whereArgs, groupBy, having, orderBy);
        }else if (challenge_type.equals("3monthly")) {
            cursor = db.query(HistoryDb.THREE_MONTHLY_HISTORY_TABLE_NAME, projection, where, whereArgs, groupBy, having, orderBy);
        }


        // The converter runs only when rows exist, and a zero count returns the empty list created
        // above.
        if (cursor != null && cursor.getCount() > 0) {
            histories = getHistoryList(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return histories;
    }
    /**
     * Copies fifteen text columns of each history row into a HistoryBean. Neither _ID nor the id
     * column reaches the bean. Columns left null by insertOrUpdateHistory come back as null
     * strings. A row whose read throws is skipped, and the cursor is closed at the end.
     */
    private ArrayList<HistoryBean> getHistoryList(Cursor cursor) {

        ArrayList<HistoryBean> histories = new ArrayList<HistoryBean>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    HistoryBean historyBean = new HistoryBean();
                    // The _ID value is read and discarded, so it does not reach the bean.
                    cursor.getString(cursor.getColumnIndex(HistoryDb._ID));
                    String challengeType = cursor.getString(cursor.getColumnIndex(HistoryDb.challengeType));
                    String challenge = cursor.getString(cursor.getColumnIndex(HistoryDb.challenge));
                    String target = cursor.getString(cursor.getColumnIndex(HistoryDb.target));
                    String finishedSteps = cursor.getString(cursor.getColumnIndex(HistoryDb.finishedSteps));
                    String pending = cursor.getString(cursor.getColumnIndex(HistoryDb.pending));
                    String velocity = cursor.getString(cursor.getColumnIndex(HistoryDb.velocity));
                    String heartRate = cursor.getString(cursor.getColumnIndex(HistoryDb.heartRate));
                    String calariesBurn = cursor.getString(cursor.getColumnIndex(HistoryDb.calariesBurn));
                    String redusedSteps = cursor.getString(cursor.getColumnIndex(HistoryDb.redusedSteps));
                    String remainingDays = cursor.getString(cursor.getColumnIndex(HistoryDb.remainingDays));
                    String participationDate = cursor.getString(cursor.getColumnIndex(HistoryDb.participationDate));
                    String endDate = cursor.getString(cursor.getColumnIndex(HistoryDb.endDate));
                    String challengeStatus = cursor.getString(cursor.getColumnIndex(HistoryDb.challengeStatus));
                    String statusTag = cursor.getString(cursor.getColumnIndex(HistoryDb.statusTag));
                    String hurdleEndTime = cursor.getString(cursor.getColumnIndex(HistoryDb.hurdleEndTime));

                    historyBean.setChallengeType(challengeType);
                    historyBean.setChallenge(challenge);
                    historyBean.setChallengeStatus(challengeStatus);
                    historyBean.setCalariesBurn(calariesBurn);
                    historyBean.setEndDate(endDate);
                    historyBean.setFinishedSteps(finishedSteps);
                    historyBean.setHeartRate(heartRate);
                    historyBean.setHurdleEndTime(hurdleEndTime);
                    historyBean.setParticipationDate(participationDate);
                    historyBean.setPending(pending);
                    historyBean.setRedusedSteps(redusedSteps);
                    historyBean.setRemainingDays(remainingDays);
                    historyBean.setStatusTag(statusTag);
                    historyBean.setTarget(target);
                    historyBean.setVelocity(velocity);

                    histories.add(historyBean);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return histories;
    }
    /* ***********************************  METHODS TO INSERT,SELECT,DELETE STEPBANK Data   ***********************************************  */
    public void insertOrUpdateStepBank(StepBankQues question) {
        // Upserts a step-bank question keyed by its q_id text. For example, with q_id "Q7" already
        // stored, the non-empty fields of row "Q7" are updated, and with no "Q7" row a new row is
        // inserted. An empty q_id always inserts. Exceptions are logged and swallowed.
        try {
            boolean update = false;
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            Cursor cursor;
            // A non-empty q_id counts only rows with that q_id. Otherwise the whole table is
            // counted, which only decides between the two insert paths.
            if (!"".equals(question.getQID())) {

                cursor = db.rawQuery("select count(*) from " + StepBank.STEP_BANK_TABLE_NAME +
                        " where " + StepBank.QID + " = ?", new String[]{String.valueOf(question.getQID())});
            } else {
                cursor = db.rawQuery("select count(*) from " + StepBank.STEP_BANK_TABLE_NAME, null);
            }

            if (cursor != null && cursor.moveToNext()) {

                int rows = cursor.getInt(0);

                if (rows > 0) {
                    update = true;
                } else {
                    update = false;
                }

                cursor.close();
            }
            ContentValues contentvalues = new ContentValues();
            // q_id is put unconditionally, so a question inserted with an empty QID stores that
            // empty string. The other text fields are skipped when empty.
            contentvalues.put(StepBank.QID, question.getQID());
            if (!"".equals(question.getQUESTION())) {
                contentvalues.put(StepBank.QUESTION, question.getQUESTION());
            }
            if (!"".equals(question.getOptionA())) {
                contentvalues.put(StepBank.OPTION_A, question.getOptionA());
            }
            if (!"".equals(question.getOptionB())) {
                contentvalues.put(StepBank.OPTION_B, question.getOptionB());
            }
            if (!"".equals(question.getOptionC())) {
                contentvalues.put(StepBank.OPTION_C, question.getOptionC());
            }
            if (!"".equals(question.getANSWER())) {
                contentvalues.put(StepBank.ANS, question.getANSWER());
            }
            if (!"".equals(question.getSTEPS())) {
                contentvalues.put(StepBank.STEPS, question.getSTEPS());
            }
            if (!"".equals(question.getSETNo())) {
                contentvalues.put(StepBank.SET_NO, question.getSETNo());
            }

            // result holds the rows changed for an update, or the new row id (or -1) for an
            // insert. It is only printed.
            long result=0;
            if (update) {
                if (!"".equals(question.getQID())) {

                    result = db.update(StepBank.STEP_BANK_TABLE_NAME, contentvalues,
                            StepBank.QID + " = ?", new String[]{String.valueOf(question.getQID())});

                } else {
                     result = db.insert(StepBank.STEP_BANK_TABLE_NAME, null, contentvalues);
                }
            } else {
                result = db.insert(StepBank.STEP_BANK_TABLE_NAME, null, contentvalues);
            }
            System.out.println(result);
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateUserChallenge stepBank", ex);
        }

    }
    /**
     * Deletes every row whose q_id equals the bound argument, so duplicates sharing a q_id all go.
     * The database is closed afterwards.
     */
    public void deleteStepBankQuestion(String qid) {
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            String sqlQuery = "DELETE FROM " + StepBank.STEP_BANK_TABLE_NAME + " WHERE " + StepBank.QID + " = ?";
            db.execSQL(sqlQuery, new Object[]{String.valueOf(qid)});
            // Closing here means a later helper call reopens the database.
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at deleteStepBankQuestion", ex);
        }
    }
    /**
     * Deletes by the row's own _ID, unlike deleteStepBankQuestion, which matches q_id. The argument
     * is passed as text, but SQLite applies the integer affinity of _ID to it, so "12" deletes the
     * row whose _ID is 12.
     */
    public void deleteStepBankQuestionWithID(String qid) {
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            // A non-numeric argument cannot convert to a number under _ID's integer affinity. It
            // stays text and never equals an integer _ID, so no row is removed.
            String sqlQuery = "DELETE FROM " + StepBank.STEP_BANK_TABLE_NAME + " WHERE " + BaseColumns._ID + " = ?";
            db.execSQL(sqlQuery, new Object[]{String.valueOf(qid)});
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at deleteStepBankQuestion", ex);
        }
    }
    /**
     * Returns all step-bank questions with the highest _ID first. With no rows, or when every
     * row's read fails, the list is empty. There is no try block, so a query exception reaches the
     * caller.
     */
    public ArrayList<StepBankQues> getStepBankQuestions() {
        ArrayList<StepBankQues> stepBankQuesArray = new ArrayList<StepBankQues>();
        SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
        // Specify the table on which to perform the query. This can be a
        // specific table or a join as required.
        String tableName = StepBank.STEP_BANK_TABLE_NAME;
        // Specify an optional column list for the resulting Cursor.
        // A null value indicates wanting to get all available columns.
        String[] projection = null;
        // Specify an optional where clause (a selection criteria).
        // A null value means no criteria.In following case
        String where = null;
        // Specify optional arguments for the where clause. Such arguments
        // replaces each instance of '?' character in the where clause.
        String[] whereArgs = null;
        // Specify an optional grouping for the query result.
        String groupBy = null;
        // Specify an optional filter to be applied to the grouped results.
        String having = null;
        // Specify an optional order for the resulting rows.
        String orderBy = BaseColumns._ID + " DESC";

        // This runs SELECT * FROM Stepbank ORDER BY _id DESC. The converter closes the cursor when
        // there are rows, and the guard below closes it when there are none.
        Cursor cursor = db.query(tableName, projection, where, whereArgs, groupBy, having, orderBy);

        if (cursor != null && cursor.getCount() > 0) {
            stepBankQuesArray = getStepBankList(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return stepBankQuesArray;
    }
    private ArrayList<StepBankQues> getStepBankList(Cursor cursor) {

        // Builds one StepBankQues per row from nine text columns. Fields omitted at insert come
        // back as null. A row whose read throws is printed and skipped, and the cursor is closed
        // before returning.
        ArrayList<StepBankQues> questions = new ArrayList<StepBankQues>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    StepBankQues stepBankBean = new StepBankQues();
                    // Unlike the history and challenge readers, the row _ID is kept, read as text
                    // and passed to setId. deleteStepBankQuestionWithID can then use it.
                    String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                    String qid = cursor.getString(cursor.getColumnIndex(StepBank.QID));
                    String question = cursor.getString(cursor.getColumnIndex(StepBank.QUESTION));
                    String option_a = cursor.getString(cursor.getColumnIndex(StepBank.OPTION_A));
                    String option_b = cursor.getString(cursor.getColumnIndex(StepBank.OPTION_B));
                    String option_c = cursor.getString(cursor.getColumnIndex(StepBank.OPTION_C));
                    String ans = cursor.getString(cursor.getColumnIndex(StepBank.ANS));
                    String steps = cursor.getString(cursor.getColumnIndex(StepBank.STEPS));
                    String setNo = cursor.getString(cursor.getColumnIndex(StepBank.SET_NO));

                    stepBankBean.setId(id);
                    stepBankBean.setQID(qid);
                    stepBankBean.setQUESTION(question);
                    stepBankBean.setOptionA(option_a);
                    stepBankBean.setOptionB(option_b);
                    stepBankBean.setOptionC(option_c);
                    stepBankBean.setANSWER(ans);
                    stepBankBean.setSTEPS(steps);
                    stepBankBean.setSETNo(setNo);

                    questions.add(stepBankBean);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return questions;
    }

    /* ***********************************  METHODS TO INSERT,SELECT,DELETE DAILY Data   ***********************************************  */
    public void insertOrUpdateDaily(DailyChallengesBean dailyChallenge,String challenge_type) {
        // Upserts a challenge bean into one of four tables chosen by challenge_type, keyed by the
        // bean's id text. For example, id "15" with "weekly" counts weekly rows where id = '15'.
        // With one match it updates that row, otherwise it inserts into weekly. An unknown type
        // leaves cursor null and update false, and no insert case matches, so nothing is written
        // and 0 is printed.
        try {
            boolean update = false;
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            // Starts as null because only the four known types assign a cursor. The null check
            // after the lookup relies on this.
            Cursor cursor = null;
            if (!"".equals(dailyChallenge.getId())) {
                if(challenge_type.equals("daily")){
                    cursor = db.rawQuery("select count(*) from " + Daily.DAILY_TABLE_NAME +
                            " where " + Daily.id + " = ?", new String[]{String.valueOf(dailyChallenge.getId())});
                }else if(challenge_type.equals("weekly")){
                    cursor = db.rawQuery("select count(*) from " + Daily.WEEKLY_TABLE_NAME +
                            " where " + Daily.id + " = ?", new String[]{String.valueOf(dailyChallenge.getId())});
                }else if(challenge_type.equals("monthly")){
                    cursor = db.rawQuery("select count(*) from " + Daily.MONTHLY_TABLE_NAME +
                            " where " + Daily.id + " = ?", new String[]{String.valueOf(dailyChallenge.getId())});
                }else if(challenge_type.equals("reward")){
                    cursor = db.rawQuery("select count(*) from " + Daily.REWARD_TABLE_NAME +
                            " where " + Daily.id + " = ?", new String[]{String.valueOf(dailyChallenge.getId())});
                }


            } else {
                // With an empty id, the whole table is counted. That count only decides between
                // two inserts into the same table, because the update branch needs a non-empty id.
                if(challenge_type.equals("daily")){
                    cursor = db.rawQuery("select count(*) from " + Daily.DAILY_TABLE_NAME, null);
                }else if(challenge_type.equals("weekly")){
                    cursor = db.rawQuery("select count(*) from " + Daily.WEEKLY_TABLE_NAME, null);
                }else if(challenge_type.equals("monthly")){
                    cursor = db.rawQuery("select count(*) from " + Daily.MONTHLY_TABLE_NAME, null);
                }else if(challenge_type.equals("reward")){
                    cursor = db.rawQuery("select count(*) from " + Daily.REWARD_TABLE_NAME, null);
                }

            }

            // An unknown challenge_type skips this block, which leaves update false.
            if (cursor != null && cursor.moveToNext()) {

                int rows = cursor.getInt(0);

                if (rows > 0) {
                    update = true;
                } else {
                    update = false;
                }

                cursor.close();
            }
            ContentValues contentvalues = new ContentValues();
            // id is always put, even when empty, so an insert without an id stores the empty
            // string.
            contentvalues.put(Daily.id, dailyChallenge.getId());
            // countryId is stored here, but getDailyChallengeList does not read it back.
            if (!"".equals(dailyChallenge.getCountryId())) {
                contentvalues.put(Daily.countryId, dailyChallenge.getCountryId());
            }
            if (!"".equals(dailyChallenge.getSid())) {
                contentvalues.put(Daily.sid, dailyChallenge.getSid());
            }
            if (!"".equals(dailyChallenge.getChallenge_type_id())) {
                contentvalues.put(Daily.challenge_type_id, dailyChallenge.getChallenge_type_id());
            }
            if (!"".equals(dailyChallenge.getNo_of_steps())) {
                contentvalues.put(Daily.no_of_steps, dailyChallenge.getNo_of_steps());
            }
            if (!"".equals(dailyChallenge.getNo_of_days())) {
                contentvalues.put(Daily.no_of_days, dailyChallenge.getNo_of_days());
            }
            if (!"".equals(dailyChallenge.getReward_points())) {
                contentvalues.put(Daily.reward_points, dailyChallenge.getReward_points());
            }
            if (!"".equals(dailyChallenge.getDiscount_item())) {
                contentvalues.put(Daily.discount_item, dailyChallenge.getDiscount_item());
            }
            if (!"".equals(dailyChallenge.getPercentage())) {
                contentvalues.put(Daily.percentage, dailyChallenge.getPercentage());
            }
            if (!"".equals(dailyChallenge.getDate())) {
                contentvalues.put(Daily.date, dailyChallenge.getDate());
            }
            if (!"".equals(dailyChallenge.getStatus())) {
                contentvalues.put(Daily.status, dailyChallenge.getStatus());
            }
            if (!"".equals(dailyChallenge.getChallenge_sub_type())) {
                contentvalues.put(Daily.challenge_sub_type, dailyChallenge.getChallenge_sub_type());
            }
            if (!"".equals(dailyChallenge.getWalker_type())) {
                contentvalues.put(Daily.walker_type, dailyChallenge.getWalker_type());
            }
            if (!"".equals(dailyChallenge.getPoints())) {
                contentvalues.put(Daily.points, dailyChallenge.getPoints());
            }
            if (!"".equals(dailyChallenge.getImage_name())) {
                contentvalues.put(Daily.image_name, dailyChallenge.getImage_name());
            }
            if (!"".equals(dailyChallenge.getDiscount())) {
                contentvalues.put(Daily.discount, dailyChallenge.getDiscount());
            }
            if (!"".equals(dailyChallenge.getGift_name())) {
                contentvalues.put(Daily.gift_name, dailyChallenge.getGift_name());
            }
            long result=0;
            if (update) {
                if (!"".equals(dailyChallenge.getId())) {

                    // The daily table is the fallback name. Only the three other known types
                    // override it, and update can be true only after one of the four known types
                    // produced a cursor, so this picks the same table that was counted.
                    String tableName = Daily.DAILY_TABLE_NAME;
                    if(challenge_type.equals("weekly")){
                        tableName = Daily.WEEKLY_TABLE_NAME;
                    }else if(challenge_type.equals("monthly")){
                        tableName = Daily.MONTHLY_TABLE_NAME;
                    }else if(challenge_type.equals("reward")){
                        tableName = Daily.REWARD_TABLE_NAME;
                    }
                    result = db.update(tableName, contentvalues,
                            Daily.id + " = ?", new String[]{String.valueOf(dailyChallenge.getId())});

                } else {
                    // This branch is reached only with an empty id. It inserts into the table
                    // named by the type, so each call adds another row whose id is the empty
                    // string.
                    if(challenge_type.equals("daily")){
                        result = db.insert(Daily.DAILY_TABLE_NAME, null, contentvalues);
                    }else if(challenge_type.equals("weekly")){
                        result = db.insert(Daily.WEEKLY_TABLE_NAME, null, contentvalues);
                    }else if(challenge_type.equals("monthly")){
                        result = db.insert(Daily.MONTHLY_TABLE_NAME, null, contentvalues);
                    }else if(challenge_type.equals("reward")){
                        result = db.insert(Daily.REWARD_TABLE_NAME, null, contentvalues);
                    }

                }
            } else {
                if(challenge_type.equals("daily")){
                    result = db.insert(Daily.DAILY_TABLE_NAME, null, contentvalues);
                }else if(challenge_type.equals("weekly")){
                    result = db.insert(Daily.WEEKLY_TABLE_NAME, null, contentvalues);
                }else if(challenge_type.equals("monthly")){
                    result = db.insert(Daily.MONTHLY_TABLE_NAME, null, contentvalues);
                }else if(challenge_type.equals("reward")){
                    result = db.insert(Daily.REWARD_TABLE_NAME, null, contentvalues);
                }
            }
            // result is the rows changed by an update, or the new row id (or -1) from an insert,
            // or 0 when no table matched.
            System.out.println(result);
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateUserChallenge Daily", ex);
        }

    }
    /**
     * Deletes the rows whose id column equals the argument from the table chosen by
     * challenge_type. An unknown type leaves the table name empty, so the statement cannot run and
     * the resulting exception is logged. The database is closed after a successful delete.
     */
    public void deleteDaily(String id, String challenge_type) {
        try {
            String tableName = "";
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            if(challenge_type.equals("daily")){
                tableName = Daily.DAILY_TABLE_NAME;
            }else if(challenge_type.equals("weekly")){
                tableName = Daily.WEEKLY_TABLE_NAME;
            }else if(challenge_type.equals("monthly")){
                tableName = Daily.MONTHLY_TABLE_NAME;
            }else if(challenge_type.equals("reward")){
                tableName = Daily.REWARD_TABLE_NAME;
            }
            // The id is bound as text and compared with the text id column, so "15" matches "15"
            // but not "015".
            String sqlQuery = "DELETE FROM " + tableName + " WHERE " + Daily.id + " = ?";
            db.execSQL(sqlQuery, new Object[]{String.valueOf(id)});
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at deleteDaily", ex);
        }
    }
    /**
     * Returns one challenge table's rows in ascending _ID order, oldest insert first, unlike the
     * history and track readers. An unknown type leaves tableName empty. There is no try block, so
     * any exception from the query reaches the caller.
     */
    public ArrayList<DailyChallengesBean> getDailyChallengeDetails(String challenge_type) {
        ArrayList<DailyChallengesBean> dailyChallenges = new ArrayList<DailyChallengesBean>();
        SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
        // Specify the table on which to perform the query. This can be a
        // specific table or a join as required.
        String tableName = "";
        // Specify an optional column list for the resulting Cursor.
        // A null value indicates wanting to get all available columns.
        String[] projection = null;
        // Specify an optional where clause (a selection criteria).
        // A null value means no criteria.In following case
        String where = null;
        // Specify optional arguments for the where clause. Such arguments
        // replaces each instance of '?' character in the where clause.
        String[] whereArgs = null;
        // Specify an optional grouping for the query result.
        String groupBy = null;
        // Specify an optional filter to be applied to the grouped results.
        String having = null;
        // Specify an optional order for the resulting rows.
        String orderBy = BaseColumns._ID + " ASC";
        // The same four exact strings as insertOrUpdateDaily and deleteDaily. Data written under
        // one spelling is only visible under that spelling.
        if(challenge_type.equals("daily")){
            tableName = Daily.DAILY_TABLE_NAME;
        }else if(challenge_type.equals("weekly")){
            tableName = Daily.WEEKLY_TABLE_NAME;
        }else if(challenge_type.equals("monthly")){
            tableName = Daily.MONTHLY_TABLE_NAME;
        }else if(challenge_type.equals("reward")){
            tableName = Daily.REWARD_TABLE_NAME;
        }
        // With the table chosen, this is SELECT * FROM that table ORDER BY _id ASC.
        Cursor cursor = db.query(tableName, projection, where, whereArgs, groupBy, having, orderBy);

        if (cursor != null && cursor.getCount() > 0) {
            dailyChallenges = getDailyChallengeList(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return dailyChallenges;
    }
    /**
     * Copies sixteen text columns of each row into a DailyChallengesBean. countryId is not among
     * them, and _ID is read and dropped. A row whose read throws is skipped, and the cursor is
     * closed before returning.
     */
    private ArrayList<DailyChallengesBean> getDailyChallengeList(Cursor cursor) {

        ArrayList<DailyChallengesBean> dailyChallenges = new ArrayList<DailyChallengesBean>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    DailyChallengesBean dailyChallenge = new DailyChallengesBean();
                    cursor.getString(cursor.getColumnIndex(Daily._ID));
                    // This is the text id key used by the upsert and delete, not the local _ID.
                    String ids = cursor.getString(cursor.getColumnIndex(Daily.id));
                    String sid = cursor.getString(cursor.getColumnIndex(Daily.sid));
                    String challenge_type_id = cursor.getString(cursor.getColumnIndex(Daily.challenge_type_id));
                    String no_of_steps = cursor.getString(cursor.getColumnIndex(Daily.no_of_steps));
                    String no_of_days = cursor.getString(cursor.getColumnIndex(Daily.no_of_days));
                    String reward_points = cursor.getString(cursor.getColumnIndex(Daily.reward_points));
                    String discount_item = cursor.getString(cursor.getColumnIndex(Daily.discount_item));
                    String percentage = cursor.getString(cursor.getColumnIndex(Daily.percentage));
                    String date = cursor.getString(cursor.getColumnIndex(Daily.date));
                    String status = cursor.getString(cursor.getColumnIndex(Daily.status));
                    String challenge_sub_type = cursor.getString(cursor.getColumnIndex(Daily.challenge_sub_type));
                    String walker_type = cursor.getString(cursor.getColumnIndex(Daily.walker_type));
                    String points = cursor.getString(cursor.getColumnIndex(Daily.points));
                    String image_name = cursor.getString(cursor.getColumnIndex(Daily.image_name));
                    String discount = cursor.getString(cursor.getColumnIndex(Daily.discount));
                    String gift_name = cursor.getString(cursor.getColumnIndex(Daily.gift_name));

                    dailyChallenge.setId(ids);
                    dailyChallenge.setSid(sid);
                    dailyChallenge.setChallenge_type_id(challenge_type_id);
                    dailyChallenge.setNo_of_steps(no_of_steps);
                    dailyChallenge.setNo_of_days(no_of_days);
                    dailyChallenge.setReward_points(reward_points);
                    dailyChallenge.setDiscount_item(discount_item);
                    dailyChallenge.setPercentage(percentage);
                    dailyChallenge.setDate(date);
                    dailyChallenge.setStatus(status);
                    dailyChallenge.setChallenge_sub_type(challenge_sub_type);
                    dailyChallenge.setWalker_type(walker_type);
                    dailyChallenge.setPoints(points);
                    dailyChallenge.setImage_name(image_name);
                    dailyChallenge.setDiscount(discount);
                    dailyChallenge.setGift_name(gift_name);
                    dailyChallenges.add(dailyChallenge);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return dailyChallenges;
    }

    /* ***********************************  METHODS TO INSERT,SELECT,DELETE THREE MONTHLY Data   ***********************************************  */
    public void insertOrUpdateThreemonthly(ThreeMonthlyChallengeBean threeMonthly) {
        // Upserts a three-monthly challenge keyed by its ID text. A matching row is updated with
        // the non-empty fields, and otherwise a row is inserted. An empty ID always inserts.
        // Exceptions are logged and swallowed.
        try {
            boolean update = false;
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            Cursor cursor;
            // Both count queries yield one row. Only the keyed one can lead to an update.
            if (!"".equals(threeMonthly.getId())) {

                cursor = db.rawQuery("select count(*) from " + Threemonthly.THREEMONTHLY_TABLE_NAME +
                        " where " + Threemonthly.ID + " = ?", new String[]{String.valueOf(threeMonthly.getId())});
            } else {
                cursor = db.rawQuery("select count(*) from " + Threemonthly.THREEMONTHLY_TABLE_NAME, null);
            }

            if (cursor != null && cursor.moveToNext()) {

                int rows = cursor.getInt(0);

                if (rows > 0) {
                    update = true;
                } else {
                    update = false;
                }

                cursor.close();
            }
            ContentValues contentvalues = new ContentValues();
            // ID is put unconditionally. Start date, end date, winners, steps and status are
            // skipped when they are the empty string, so an update keeps their stored values.
            contentvalues.put(Threemonthly.ID, threeMonthly.getId());
            if (!"".equals(threeMonthly.getStart_date())) {
                contentvalues.put(Threemonthly.START_DATE, threeMonthly.getStart_date());
            }
            if (!"".equals(threeMonthly.getEnd_date())) {
                contentvalues.put(Threemonthly.END_DATE, threeMonthly.getEnd_date());
            }
            if (!"".equals(threeMonthly.getWinners())) {
                contentvalues.put(Threemonthly.WINNERS, threeMonthly.getWinners());
            }
            if (!"".equals(threeMonthly.getNo_of_steps())) {
                contentvalues.put(Threemonthly.NO_OF_STEPS, threeMonthly.getNo_of_steps());
            }
            if (!"".equals(threeMonthly.getStatus())) {
                contentvalues.put(Threemonthly.STATUS, threeMonthly.getStatus());
            }

            long result=0;
            // The branches follow the same rule as the other upserts: update by ID only when the
            // ID is non-empty and already stored, and insert in every other case.
            if (update) {
                if (!"".equals(threeMonthly.getId())) {

                    result = db.update(Threemonthly.THREEMONTHLY_TABLE_NAME, contentvalues,
                            Threemonthly.ID + " = ?", new String[]{String.valueOf(threeMonthly.getId())});

                } else {
                    result = db.insert(Threemonthly.THREEMONTHLY_TABLE_NAME, null, contentvalues);
                }
            } else {
                result = db.insert(Threemonthly.THREEMONTHLY_TABLE_NAME, null, contentvalues);
            }
            System.out.println(result);
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateUserChallenge Threemonthly", ex);
        }

    }
    /**
     * Deletes every Threemonthly row whose id column equals the bound argument, then closes the
     * database. Errors are logged.
     */
    public void deleteThreeMonthly(String id) {
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            String sqlQuery = "DELETE FROM " + Threemonthly.THREEMONTHLY_TABLE_NAME + " WHERE " + Threemonthly.ID + " = ?";
            db.execSQL(sqlQuery, new Object[]{String.valueOf(id)});
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at deleteDaily", ex);
        }
    }
    /**
     * Returns all three-monthly rows in ascending _ID order. An empty table yields an empty list.
     * There is no try block, so query exceptions reach the caller.
     */
    public ArrayList<ThreeMonthlyChallengeBean> getThreemonthly() {
        ArrayList<ThreeMonthlyChallengeBean> threeMonthlyChallenges = new ArrayList<ThreeMonthlyChallengeBean>();
        SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
        // Specify the table on which to perform the query. This can be a
        // specific table or a join as required.
        String tableName = Threemonthly.THREEMONTHLY_TABLE_NAME;
        // Specify an optional column list for the resulting Cursor.
        // A null value indicates wanting to get all available columns.
        String[] projection = null;
        // Specify an optional where clause (a selection criteria).
        // A null value means no criteria.In following case
        String where = null;
        // Specify optional arguments for the where clause. Such arguments
        // replaces each instance of '?' character in the where clause.
        String[] whereArgs = null;
        // Specify an optional grouping for the query result.
        String groupBy = null;
        // Specify an optional filter to be applied to the grouped results.
        String having = null;
        // Specify an optional order for the resulting rows.
        String orderBy = BaseColumns._ID + " ASC";
        // This runs SELECT * FROM Threemonthly ORDER BY _id ASC.
        Cursor cursor = db.query(tableName, projection, where, whereArgs, groupBy, having, orderBy);

        if (cursor != null && cursor.getCount() > 0) {
            threeMonthlyChallenges = getThreemonthly(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return threeMonthlyChallenges;
    }
    /**
     * An overload of getThreemonthly that takes a cursor. It copies six text columns into each
     * bean, skips rows whose read throws, and closes the cursor.
     */
    private ArrayList<ThreeMonthlyChallengeBean> getThreemonthly(Cursor cursor) {

        ArrayList<ThreeMonthlyChallengeBean> threeMonthlyChallenges = new ArrayList<ThreeMonthlyChallengeBean>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    ThreeMonthlyChallengeBean threeMonthly = new ThreeMonthlyChallengeBean();
                    // The _ID value is read and discarded, so beans carry only the text ID.
                    cursor.getString(cursor.getColumnIndex(Threemonthly._ID));
                    String ids = cursor.getString(cursor.getColumnIndex(Threemonthly.ID));
                    String start_date = cursor.getString(cursor.getColumnIndex(Threemonthly.START_DATE));
                    String no_of_steps = cursor.getString(cursor.getColumnIndex(Threemonthly.NO_OF_STEPS));
                    String end_date = cursor.getString(cursor.getColumnIndex(Threemonthly.END_DATE));
                    String winners = cursor.getString(cursor.getColumnIndex(Threemonthly.WINNERS));
                    String status = cursor.getString(cursor.getColumnIndex(Threemonthly.STATUS));
                    threeMonthly.setId(ids);
                    threeMonthly.setEnd_date(end_date);
                    threeMonthly.setNo_of_steps(no_of_steps);
                    threeMonthly.setStart_date(start_date);
                    threeMonthly.setStatus(status);
                    threeMonthly.setWinners(winners);

                    threeMonthlyChallenges.add(threeMonthly);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return threeMonthlyChallenges;
    }

    /* ***********************************  METHODS TO INSERT,SELECT,DELETE GIFT Data   ***********************************************  */
    public void insertOrUpdateGiftbean(GiftBean giftBean) {
        // Upserts a gift keyed by its giftId text. For example, giftId "g3" with a stored "g3" row
        // updates that row's non-empty fields, and without one a new row is inserted. An empty
        // giftId always inserts. Exceptions are logged and swallowed.
        try {
            boolean update = false;
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            Cursor cursor;
            // The keyed count drives the update decision. The whole-table count only leads to an
            // insert.
            if (!"".equals(giftBean.getGiftId())) {

                cursor = db.rawQuery("select count(*) from " + Gifts.GIFTBEAN_TABLE_NAME +
                        " where " + Gifts.GIFTID + " = ?", new String[]{String.valueOf(giftBean.getGiftId())});
            } else {
                cursor = db.rawQuery("select count(*) from " + Gifts.GIFTBEAN_TABLE_NAME, null);
            }

            if (cursor != null && cursor.moveToNext()) {

                int rows = cursor.getInt(0);

                if (rows > 0) {
                    update = true;
                } else {
                    update = false;
                }

                cursor.close();
            }
            ContentValues contentvalues = new ContentValues();
            // giftId is put unconditionally. The other fields are skipped when empty, and the
            // order of the put calls does not affect the row.
            contentvalues.put(Gifts.GIFTID, giftBean.getGiftId());
            if (!"".equals(giftBean.getGiftName())) {
                contentvalues.put(Gifts.GIFTNAME, giftBean.getGiftName());
            }
            if (!"".equals(giftBean.getChallengeTypeId())) {
                contentvalues.put(Gifts.CHALLENGETYPEID, giftBean.getChallengeTypeId());
            }
            if (!"".equals(giftBean.getAddedDate())) {
                contentvalues.put(Gifts.ADDEDDATE, giftBean.getAddedDate());
            }
            if (!"".equals(giftBean.getGiftCount())) {
                contentvalues.put(Gifts.GIFTCOUNT, giftBean.getGiftCount());
            }
            if (!"".equals(giftBean.getGiftStats())) {
                contentvalues.put(Gifts.GIFTSTATS, giftBean.getGiftStats());
            }
            if (!"".equals(giftBean.getUpdatedDate())) {
                contentvalues.put(Gifts.UPDATEDDATE, giftBean.getUpdatedDate());
            }
            if (!"".equals(giftBean.getImageName())) {
                contentvalues.put(Gifts.IMAGENAME, giftBean.getImageName());
            }
            if (!"".equals(giftBean.getPrice())) {
                contentvalues.put(Gifts.PRICE, giftBean.getPrice());
            }
            if (!"".equals(giftBean.getParticipantsCount())) {
                contentvalues.put(Gifts.PARTICIPANTSCOUNT, giftBean.getParticipantsCount());
            }
            if (!"".equals(giftBean.getSponsorName())) {
                contentvalues.put(Gifts.SPONSORNAME, giftBean.getSponsorName());
            }
            if (!"".equals(giftBean.getSponsorLogo())) {
                contentvalues.put(Gifts.SPONSORLOGO, giftBean.getSponsorLogo());
            }
            if (!"".equals(giftBean.getTag())) {
                contentvalues.put(Gifts.TAG, giftBean.getTag());
            }
            if (!"".equals(giftBean.getCountryId())) {
                contentvalues.put(Gifts.COUNTRYID, giftBean.getCountryId());
            }


            long result=0;
            // Updates every row with this giftId, or inserts when the id is empty or not yet
            // stored. result is printed afterwards.
            if (update) {
                if (!"".equals(giftBean.getGiftId())) {

                    result = db.update(Gifts.GIFTBEAN_TABLE_NAME, contentvalues,
                            Gifts.GIFTID + " = ?", new String[]{String.valueOf(giftBean.getGiftId())});

                } else {
                    result = db.insert(Gifts.GIFTBEAN_TABLE_NAME, null, contentvalues);
                }
            } else {
                result = db.insert(Gifts.GIFTBEAN_TABLE_NAME, null, contentvalues);
            }
            System.out.println(result);
        }catch (Exception ex) {
            Log.e(TAG, "at insertOrUpdateGiftBean", ex);
        }

    }
    /**
     * Deletes every gift row whose giftId equals the bound argument, then closes the database so
     * the helper reopens it on the next call.
     */
    public void deleteGifts(String id) {
        try {
            SQLiteDatabase db = selvoNixDbHelper.getWritableDatabase();
            String sqlQuery = "DELETE FROM " + Gifts.GIFTBEAN_TABLE_NAME + " WHERE " + Gifts.GIFTID + " = ?";
            db.execSQL(sqlQuery, new Object[]{String.valueOf(id)});
            if (db != null && db.isOpen())
                db.close();
        }catch (Exception ex) {
            Log.e(TAG, "at deleteGifts", ex);
        }
    }
    /**
     * Returns all gifts in ascending _ID order, oldest insert first. There is no try block, so
     * query exceptions reach the caller.
     */
    public ArrayList<GiftBean> getGifts() {
        ArrayList<GiftBean> gifts = new ArrayList<GiftBean>();
        SQLiteDatabase db = selvoNixDbHelper.getReadableDatabase();
        // Specify the table on which to perform the query. This can be a
        // specific table or a join as required.
        String tableName = Gifts.GIFTBEAN_TABLE_NAME;
        // Specify an optional column list for the resulting Cursor.
        // A null value indicates wanting to get all available columns.
        String[] projection = null;
        // Specify an optional where clause (a selection criteria).
        // A null value means no criteria.In following case
        String where = null;
        // Specify optional arguments for the where clause. Such arguments
        // replaces each instance of '?' character in the where clause.
        String[] whereArgs = null;
        // Specify an optional grouping for the query result.
        String groupBy = null;
        // Specify an optional filter to be applied to the grouped results.
        String having = null;
        // Specify an optional order for the resulting rows.
        String orderBy = BaseColumns._ID + " ASC";
        // This runs SELECT * FROM Gifts ORDER BY _id ASC. The count check and close guard follow
        // the same pattern as the other readers.
        Cursor cursor = db.query(tableName, projection, where, whereArgs, groupBy, having, orderBy);

        if (cursor != null && cursor.getCount() > 0) {
            gifts = getGifts(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return gifts;
    }
    /**
     * An overload of getGifts that takes a cursor. It copies fourteen text columns per row into a
     * GiftBean, and neither _ID nor anything else outside those columns is read. Rows whose read
     * throws are skipped, and the cursor is closed before returning.
     */
    private ArrayList<GiftBean> getGifts(Cursor cursor) {

        ArrayList<GiftBean> gifts = new ArrayList<GiftBean>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    GiftBean gift = new GiftBean();
                    // Columns are looked up by name, so the column order in the DDL does not
                    // matter here.
                    String giftId = cursor.getString(cursor.getColumnIndex(Gifts.GIFTID));
                    String addedDate = cursor.getString(cursor.getColumnIndex(Gifts.ADDEDDATE));
                    String challengeTypeId = cursor.getString(cursor.getColumnIndex(Gifts.CHALLENGETYPEID));
                    String countryId = cursor.getString(cursor.getColumnIndex(Gifts.COUNTRYID));
                    String giftCount = cursor.getString(cursor.getColumnIndex(Gifts.GIFTCOUNT));
                    String giftName = cursor.getString(cursor.getColumnIndex(Gifts.GIFTNAME));
                    String giftStats = cursor.getString(cursor.getColumnIndex(Gifts.GIFTSTATS));
                    String imageName = cursor.getString(cursor.getColumnIndex(Gifts.IMAGENAME));
                    String participantsCount = cursor.getString(cursor.getColumnIndex(Gifts.PARTICIPANTSCOUNT));
                    String price = cursor.getString(cursor.getColumnIndex(Gifts.PRICE));
                    String sponsorLogo = cursor.getString(cursor.getColumnIndex(Gifts.SPONSORLOGO));
                    String sponsorName = cursor.getString(cursor.getColumnIndex(Gifts.SPONSORNAME));
                    String tag = cursor.getString(cursor.getColumnIndex(Gifts.TAG));
                    String updatedDate = cursor.getString(cursor.getColumnIndex(Gifts.UPDATEDDATE));
                    gift.setGiftId(giftId);
                    gift.setAddedDate(addedDate);
                    gift.setChallengeTypeId(challengeTypeId);
                    gift.setCountryId(countryId);
                    gift.setGiftCount(giftCount);
                    gift.setGiftName(giftName);
                    gift.setGiftStats(giftStats);
                    gift.setImageName(imageName);
                    gift.setParticipantsCount(participantsCount);
                    gift.setPrice(price);
                    gift.setSponsorLogo(sponsorLogo);
                    gift.setSponsorName(sponsorName);
                    gift.setTag(tag);
                    gift.setUpdatedDate(updatedDate);

                    gifts.add(gift);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return gifts;
    }
}
