/*
 * Routes every URI through one UriMatcher. where() turns the matched form into a SQL condition and
 * argument list shared by query, update and delete, while insert accepts only the collection form.
 * DatabaseHelper creates or upgrades the single table. Writes that change rows notify CONTENT_URI,
 * the same URI every returned cursor watches, so open lists reload.
 */
package it.demi.electrodroid.octopart.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Favourite parts in SQLite: _id, partid (the old v2 uid), partid_v3, partname, dslink, img.
 * CONTENT_URI and FAVOURITES_URI take any selection; FAVOURITES_URI/id is one row and
 * FAVORITE_BY_PART_URI/uid the rows whose partid_v3 is uid. Cursors follow CONTENT_URI, which
 * every change notifies.
 */
public class OptoProvider extends ContentProvider {

    /**
     * Content resolvers route to this provider by this authority; every URI below is built on it.
     */
    public static final String AUTHORITY = "it.demi.electrodroid.octopart.provider.OptoProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri FAVOURITES_URI = Uri.withAppendedPath(CONTENT_URI, "favourites");
    public static final Uri FAVORITE_BY_PART_URI = Uri.withAppendedPath(CONTENT_URI, "favourite_by_part");

    private static final String TABLE = "favourites";

    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final int BY_PART = 3;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A null path matches the bare authority, so CONTENT_URI behaves like FAVOURITES_URI. #
        // matches one numeric segment and * any single segment.
        matcher.addURI(AUTHORITY, null, ALL);
        matcher.addURI(AUTHORITY, "favourites", ALL);
        matcher.addURI(AUTHORITY, "favourites/#", ONE);
        matcher.addURI(AUTHORITY, "favourite_by_part/*", BY_PART);
    }

    /**
     * Version 1 had no partid_v3. Upgrading adds it and sets need_to_update_database_to_v3, so
     * the app fills it in (PartIdV3Migration).
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;

        DatabaseHelper(Context context) {
            // Version 2 is current; opening a version 1 database runs onUpgrade.
            super(context, "octopart.db", null, 2);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs create partid_v3 directly and never pass through onUpgrade, so they
            // never set the migration flag.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, partid TEXT, "
                    + "partid_v3 TEXT, partname TEXT, dslink TEXT, img TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only databases older than 2 lack the column; adding it again would fail as a
            // duplicate column.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN partid_v3 TEXT");
                // apply writes the flag asynchronously, so the upgrade does not wait on disk.
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                        .edit()
                        .putBoolean("need_to_update_database_to_v3", true)
                        .apply();
            }
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        // Opened now so that an upgrade sets its preference before the app's first screen reads it.
        helper.getWritableDatabase();
        return true;
    }

    /**
     * The selection and its arguments for uri, with the row or part condition added.
     */
    private static String where(Uri uri, String selection, ArrayList<String> args) {
        String condition;
        switch (matcher.match(uri)) {
            case ALL:
                // ALL passes the selection and arguments through untouched; a null selection means
                // every row.
                return selection;
            case ONE:
                condition = "_id = ?";
                break;
            case BY_PART:
                condition = "partid_v3 = ?";
                break;
            default:
                // Unknown URIs fail before any database access.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The URI value goes first because its placeholder comes first. Example:
        // FAVORITE_BY_PART_URI/abc with selection "partname = ?" and args [x] gives args [abc, x].
        args.add(0, uri.getLastPathSegment());
        // Parentheses keep an OR in the caller's selection from escaping the condition: "partid_v3
        // = ? AND (partname = ?)".
        return (selection == null || selection.isEmpty()) ? condition : condition + " AND (" + selection + ")";
    }

    private static ArrayList<String> argList(String[] selectionArgs) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and where() inserts at
        // index 0.
        return selectionArgs == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(selectionArgs));
    }

    private void notifyChange() {
        // Only CONTENT_URI is notified, matching the notification URI that query sets on every
        // cursor.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<String> args = argList(selectionArgs);
        String where = where(uri, selection, args);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case ALL:
            case BY_PART:
                // ALL and BY_PART can match many rows, so they get the dir type, and ONE gets the
                // item type. Unknown URIs return null here instead of throwing.
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
            case ONE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TABLE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An id or part URI is rejected for insert.
        if (matcher.match(uri) != ALL)
            throw new IllegalArgumentException("Unknown URI " + uri);
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so null is returned and nothing is
        // notified.
        if (id < 0)
            return null;
        notifyChange();
        // Example: new row id 7 gives FAVOURITES_URI/7.
        return ContentUris.withAppendedId(FAVOURITES_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ArrayList<String> args = argList(selectionArgs);
        String where = where(uri, selection, args);
        // With ALL and a null selection, the where is null and every row is deleted.
        int count = helper.getWritableDatabase().delete(TABLE, where, args.toArray(new String[0]));
        // Notifies only when rows changed, so a delete or update that matched nothing does not
        // reload lists.
        if (count > 0)
            notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ArrayList<String> args = argList(selectionArgs);
        String where = where(uri, selection, args);
        int count = helper.getWritableDatabase().update(TABLE, values, where, args.toArray(new String[0]));
        if (count > 0)
            notifyChange();
        return count;
    }
}
