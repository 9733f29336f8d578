/*
 * Exposes one SQLite table, foods, through a content provider so food rows can be inserted,
 * updated, queried and deleted by URI. onCreate builds the helper that owns the database file.
 * Each data method asks that helper for a writable database, sorts the URI into collection or
 * single-row with a matcher built on first use, and runs the operation on foods. Inserts return a
 * row URI made from getURIFoodData plus the new id. Inserts, updates and deletes notify the
 * content resolver so observers of that URI can reload.
 */
package org.renbenex.medtracker.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.util.MTValues;

public class MTFoodProvider extends ContentProvider
{

    /**
     * getType returns this for the collection URI and the item type below for a URI ending in a
     * row id.
     */
    private static final String MDD_DATA_DIR_MIME_TYPE = "vnd.android.cursor.dir/vnd.renbenex.mdd.mdd_data";

    private static final String MDD_DATA_ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.renbenex.mdd.mdd_data";

    /**
     * Set in onCreate and read by every data method, so none of them can run before onCreate.
     */
    private MDDDBHelper dbHelper;

    /**
     * Match codes the data methods switch on: ALL_ROWS for the collection path, SINGLE_ROW for the
     * collection path followed by a numeric id.
     */
    public static final int ALL_ROWS = 1;

    public static final int SINGLE_ROW = 2;

    /**
     * Built by getURIMatcher on first use and reused afterwards by this provider instance.
     */
    private UriMatcher mURIMatcher = null;

    private static final String AUTHORITY_SUFFIX = ".provider.mydietprovider";

    /**
     * Static, so once getURIFoodData builds it, every instance shares the same Uri object.
     */
    private static Uri uriFoodData = null;

    public static final String URI_PREFIX = "content://";

    public static final String URI_MDDDATA_POSTFIX = "/mdd_data";

    /**
     * The authority is the package name from MTValues followed by the suffix. For package p it is
     * p.provider.mydietprovider, and both the matcher and the content URI are built from it.
     */
    public static String getAuthority()
    {
        return MTValues.getPackageName() + AUTHORITY_SUFFIX;
    }

    public static Uri getURIFoodData()
    {
        if( uriFoodData == null )
        {
            uriFoodData = Uri.parse( URI_PREFIX + getAuthority() + URI_MDDDATA_POSTFIX );
        }

        return uriFoodData;
    }

    private UriMatcher getURIMatcher()
    {
        if( mURIMatcher == null )
        {
            // NO_MATCH is what match returns for unregistered URIs, so those reach the default
            // branches.
            mURIMatcher = new UriMatcher( UriMatcher.NO_MATCH );
            mURIMatcher.addURI( getAuthority(), "mdd_data", ALL_ROWS );
            // The # wildcard matches only a digit segment, so mdd_data/12 gives SINGLE_ROW while
            // mdd_data/abc gives NO_MATCH.
            mURIMatcher.addURI( getAuthority(), "mdd_data/#", SINGLE_ROW );
        }
        return mURIMatcher;
    }

    @Override
    public String getType( Uri uri )
    {
        String contentType;
        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                contentType = MDD_DATA_DIR_MIME_TYPE;
                break;
            case SINGLE_ROW:
                contentType = MDD_DATA_ITEM_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException( "Unsupported uri : " + uri );
        }
        return contentType;
    }

    @Override
    public boolean onCreate()
    {
        // This only constructs the helper. The file is opened, and the helper's onCreate runs, at
        // the first getWritableDatabase call.
        dbHelper = new MDDDBHelper( getContext() );
        return true;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        Uri returnUri = null;

        // Only the collection URI inserts; a single-row or unmatched URI returns null without
        // writing anything.
        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                long id = 0;
                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    id = sqliteDatabase.insert( "foods", null, values );
                }else
                {
                    id = SQLiteInstrumentation.insert(sqliteDatabase, "foods", null, values );
                }

                // insert returns -1 on failure, so only a positive id produces a row URI. For
                // example, id 7 yields .../mdd_data/7, and observers of that row are told.
                if( id > 0 )
                {
                    returnUri = ContentUris.withAppendedId( getURIFoodData(), id );
                    getContext().getContentResolver().notifyChange( returnUri, null );
                }
                break;
        }

        return returnUri;
    }

    @Override
    public int update( Uri uri, ContentValues values, String where, String[] whereArgs )
    {
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        int updateCount = 0;
        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    updateCount = sqliteDatabase.update( "foods", values, where, whereArgs );
                }else
                {
                    updateCount = SQLiteInstrumentation.update(sqliteDatabase, "foods", values, where, whereArgs );
                }

                break;

            default:
                break;
        }

        // The URI passed in is notified whether or not any row changed.
        getContext().getContentResolver().notifyChange( uri, null );

        return updateCount;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        // Only the collection URI sets a table. groupBy and having are passed as null, so the rows
        // come from selection, projection and sortOrder alone.
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                qb.setTables( "foods" );
                break;
        }

        Cursor cursor = qb.query( sqliteDatabase, projection, selection, selectionArgs, null, null, sortOrder );
        return cursor;
    }

    @Override
    public int delete( Uri uri, String where, String[] whereArgs )
    {
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        int deleteCount = 0;

        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:

                // SQLite's delete reports the number of removed rows when the clause "1" is used
                // to match every row, so a null clause is replaced to get a real count.
                if( where == null )
                {
                    where = "1";
                }

                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    deleteCount = sqliteDatabase.delete( "foods", where, whereArgs );
                }else
                {
                    deleteCount = SQLiteInstrumentation.delete( sqliteDatabase, "foods", where, whereArgs );
                }

                break;

            case SINGLE_ROW:
                String rowId = uri.getPathSegments().get( 1 );

                where = "_id=" + rowId + (!TextUtils.isEmpty( where ) ? " AND (" + where + ")" : "");

                // Any caller clause is ANDed after the id. For example, id 5 with name=? becomes
                // _id=5 AND (name=?), and whereArgs still fill the caller's placeholders.
                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    deleteCount = sqliteDatabase.delete( "foods", where, whereArgs );
                }else
                {
                    deleteCount = SQLiteInstrumentation.delete(sqliteDatabase, "foods", where, whereArgs );
                }
            default:
                break;
        }

        // Observers of the given URI are notified after the delete, whatever the count.
        getContext().getContentResolver().notifyChange( uri, null );

        return deleteCount;
    }

    /**
     * Opens my_diet_diary.sqlite at DB_VERSION 1; onCreate runs the create statement the first
     * time the file is opened.
     */
    private static class MDDDBHelper extends SQLiteOpenHelper implements MTC.postHapiData
    {
        private static final int DB_VERSION = 1;

        /**
         * _id autoincrements, so a stored row always gets a positive id, which the id > 0 check in
         * insert relies on. name and food have no default and must be supplied; the counters and
         * timestamps fall back to 0.
         */
        private final String CREATE_FOODS_TABLE = "CREATE TABLE IF NOT EXISTS foods ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, renbenex_id INTEGER, name TEXT NOT NULL, food TEXT NOT NULL, serving_id INTEGER NOT NULL DEFAULT 0, amount REAL NOT NULL DEFAULT 0, last_accessed_time INTEGER NOT NULL DEFAULT 0, access_count INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL DEFAULT 0, updated_at INTEGER NOT NULL DEFAULT 0);";

        private MDDDBHelper( Context context )
        {
            super( context, "my_diet_diary.sqlite", null, DB_VERSION );
        }


        @Override
        public void onCreate( SQLiteDatabase db )
        {
            if( !(db instanceof SQLiteDatabase) )
            {
                db.execSQL( CREATE_FOODS_TABLE );
            }else
            {
                SQLiteInstrumentation.execSQL(db, CREATE_FOODS_TABLE );
            }
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {

        }
    }
}
