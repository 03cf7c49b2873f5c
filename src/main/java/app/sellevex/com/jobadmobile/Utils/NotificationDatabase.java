/*
 * Stores received push notifications in a local SQLite table and reads them back as
 * NotificationPush objects. Each method opens the database through DatabaseManager.open, runs one
 * statement and, except checkDbExist, closes the connection before returning. The hascheck column
 * links two of them: getNotificationCountUncheck counts the rows whose value is 0, and
 * updateAllNotification targets those same rows to set them to 1.
 */
package app.sellevex.com.jobadmobile.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sellevex.com.jobadmobile.Model.NotificationPush;

import java.util.ArrayList;

public class NotificationDatabase extends DatabaseManager {

    private static final String DATABASE_NAME = "NotificationManager";
    /**
     * Raising this number runs onUpgrade, which drops and recreates the table and discards every
     * stored notification.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String KEY_HASCHECK = "hascheck";

    private static final String TABLE_NOTIFICATIONS = "Notification";

    private static final String NOTIFICATION_ID = "id";

    /**
     * Constant names and column names differ: NOTIFICATION_MESSAGE is the "title" column and
     * NOTIFICATION_BODY is the "message" column.
     */
    private static final String NOTIFICATION_MESSAGE = "title";

    private static final String NOTIFICATION_BODY = "message";

    private static final String NOTIFICATION_DATE = "date";

    private static final String NOTIFICATION_JOBADID = "jobadid";

    private static final String NOTIFICATION_TYPE = "type";

    /**
     * @param context  The context of this database
     */
    public NotificationDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes read in getAllNotification: 0 id, 1 title, 2
        // message, 3 date, 4 hascheck, 5 jobadid, 6 type. Adding or moving a column means updating
        // those indexes.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATIONS
                + "(" + NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NOTIFICATION_MESSAGE + " TEXT," + NOTIFICATION_BODY + " TEXT,"
                + NOTIFICATION_DATE + " TEXT,"
                + KEY_HASCHECK  + " INTEGER,"
                + NOTIFICATION_JOBADID + " TEXT,"
                + NOTIFICATION_TYPE + " TEXT" + ")";
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version increase drops all rows, and nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    public void addNotification(NotificationPush mNotification) {
        SQLiteDatabase db = this.open();
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_MESSAGE, mNotification.getNotificationMessage());
        values.put(NOTIFICATION_BODY, mNotification.getNotificationBody());
        values.put(NOTIFICATION_DATE, mNotification.getNotificationDate());
        // Stored as given; only rows whose value is exactly 0 count as unchecked in
        // getNotificationCountUncheck.
        values.put(KEY_HASCHECK, mNotification.getHasCheck());
        values.put(NOTIFICATION_JOBADID, mNotification.getJobAdId());
        values.put(NOTIFICATION_TYPE, mNotification.getType());

        // Inserting Row
        db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close(); // Closing database connection
    }

    public ArrayList<NotificationPush> getAllNotification() {
        ArrayList<NotificationPush> notificationsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;

        SQLiteDatabase db = this.open();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NotificationPush notification = new NotificationPush();
                // The id is read as a string although the column is INTEGER; SQLite converts it,
                // so 7 comes back as "7".
                notification.setNotificationID(cursor.getString(0));
                notification.setNotificationMessage(cursor.getString(1));
                notification.setNotificationBody(cursor.getString(2));
                notification.setNotificationDate(cursor.getString(3));
                notification.setHasCheck(cursor.getInt(4));
                notification.setJobAdId(cursor.getString(5));
                notification.setType(cursor.getString(6));
                notificationsList.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        // return notifications list
        return notificationsList;
    }

    public int getNotificationCountUncheck() {
        // Counts by fetching every matching row and taking the cursor size instead of using
        // COUNT(*), and returns 0 for an empty table.
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS + " WHERE " + KEY_HASCHECK + " = 0" ;
        SQLiteDatabase db = this.open();

        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;

    }

    public int updateAllNotification() {
        String updateQuery = "UPDATE " + TABLE_NOTIFICATIONS + " SET " + KEY_HASCHECK +" = 1 WHERE " + KEY_HASCHECK + "= 0";
        SQLiteDatabase db = this.open();

        Cursor cursor = db.rawQuery(updateQuery, null);
        int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;

    }

    /**
     * Deletes by id through a bound argument; an id that matches no row deletes nothing and raises
     * no error.
     */
    public void deleteNotification(String NotId) {
        SQLiteDatabase db = this.open();
        db.delete(TABLE_NOTIFICATIONS, NOTIFICATION_ID + " = ?",
                new String[] { NotId });
        db.close();
    }

    /**
     * A null where clause removes every row but keeps the table and its AUTOINCREMENT counter, so
     * new ids continue from the old highest one.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.open();
        db.delete(TABLE_NOTIFICATIONS, null,
                null);
        db.close();
    }

    public boolean checkDbExist() {
        // Looks the table up by name in sqlite_master, and the result is true when at least one
        // row comes back.
        Cursor cursor = open().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NOTIFICATIONS + "'", null);
        boolean exists = false;

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            else
            {
                exists = false;
            }
            cursor.close();
        }

        return exists;
    }

}
