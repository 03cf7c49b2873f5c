package app.sellevex.com.jobadmobile.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's SQLite stores: a subclass gives the schema (onCreate, onUpgrade) and opens a
 * connection with open() for each operation.
 */
public abstract class DatabaseManager {

    private final SQLiteOpenHelper helper;

    public DatabaseManager(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseManager.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseManager.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase open() {
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
