/*
 * Serves two tables from one SQLite file through a content provider: health data under
 * mt_healthdata and sync keys under mt_sync. Each data method gets a writable database from the
 * helper made in onCreate, maps the URI to a table through a matcher built on first use, and runs
 * the operation there. Inserts return a row URI under the matching base URI and, like updates and
 * deletes, notify the content resolver. The base URIs and the matcher belong to the instance, are
 * built under the instance lock, and take their authority from MTValues. The helper creates both
 * tables on first open and adds three columns when upgrading a version 1 file.
 */
package org.renbenex.medtracker.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

public class MTHealthDataProvider extends ContentProvider
{

    /**
     * The directory and item MIME types for health data and for sync keys; getType picks one of
     * the four by match code.
     */
    private static final String HEALTH_DATA_DIR_MIME_TYPE = "vnd.android.cursor.dir/vnd.renbenex.healthdata";

    private static final String HEALTH_DATA_ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.renbenex.healthdata";

    private static final String SYNC_DIR_MIME_TYPE = "vnd.android.cursor.dir/vnd.renbenex.sync";

    private static final String SYNC_ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.renbenex.sync";

    /**
     * Codes 1 and 2 address health data, and 101 and 102 address the sync table. All four are
     * registered in one matcher, so they must differ.
     */
    public static final int ALL_ROWS = 1;

    public static final int SINGLE_ROW = 2;

    public static final int SYNC_KEYS_ALL = 101;

    public static final int SYNC_KEY = 102;

    public static final String URI_PREFIX = "content://";

    public static final String URI_HEALTHDATA_POSTFIX = "/mt_healthdata";

    /**
     * Null until the synchronized getter first builds it, then reused by this instance.
     */
    private Uri URI_DATA_USING_CLIENT_ID_ = null;

    private Uri URI_SYNC_ = null;

    private UriMatcher uriMatcher_;

    private MTDBHelper dbHelper;

    public synchronized Uri getURI_DATA_USING_CLIENT_ID()
    {
        if( URI_DATA_USING_CLIENT_ID_ == null )
        {
            URI_DATA_USING_CLIENT_ID_ = Uri.parse( URI_PREFIX + getAuthority() + URI_HEALTHDATA_POSTFIX );
        }

        return URI_DATA_USING_CLIENT_ID_;
    }

    public synchronized Uri getURI_SYNC()
    {
        if( URI_SYNC_ == null )
        {
            URI_SYNC_ = Uri.parse( URI_PREFIX + getAuthority() + "/mt_sync" );
        }

        return URI_SYNC_;
    }

    /**
     * Registers a collection pattern and a numeric-id pattern for each table. The lock keeps two
     * threads from building separate matchers on first use.
     */
    private synchronized UriMatcher getURIMatcher()
    {
        if( uriMatcher_ == null )
        {
            uriMatcher_ = new UriMatcher( UriMatcher.NO_MATCH );
            uriMatcher_.addURI( getAuthority(), "mt_healthdata", ALL_ROWS );
            uriMatcher_.addURI( getAuthority(), "mt_healthdata/#", SINGLE_ROW );
            uriMatcher_.addURI( getAuthority(), "mt_sync", SYNC_KEYS_ALL );
            uriMatcher_.addURI( getAuthority(), "mt_sync/#", SYNC_KEY );
        }
        return uriMatcher_;
    }

    /**
     * The authority comes from MTValues.getHealthDataAuthority rather than from the package name
     * plus a suffix.
     */
    private String getAuthority()
    {
        return MTValues.getHealthDataAuthority();
    }

    @Override
    public String getType( Uri uri )
    {
        String contentType;
        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                contentType = HEALTH_DATA_DIR_MIME_TYPE;
                break;
            case SINGLE_ROW:
                contentType = HEALTH_DATA_ITEM_MIME_TYPE;
                break;
            case SYNC_KEYS_ALL:
                contentType = SYNC_DIR_MIME_TYPE;
                break;
            case SYNC_KEY:
                contentType = SYNC_ITEM_MIME_TYPE;
                break;
            default:
                // An unknown URI is rejected instead of getting a fallback type.
                throw new IllegalArgumentException( "Unsupported uri : " + uri );
        }
        return contentType;
    }

    @Override
    public boolean onCreate()
    {
        // This only constructs the helper; the file is opened and its tables are created at the
        // first getWritableDatabase call.
        dbHelper = new MTDBHelper( getContext() );
        return true;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        Uri returnUri = null;

        // Only the two collection URIs insert; a single-row or unmatched URI returns null without
        // writing.
        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                long id = 0;
                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    id = sqliteDatabase.insert( "mt_health_data", null, values );
    
                }else
                {
                    id = SQLiteInstrumentation.insert( sqliteDatabase, "mt_health_data", null, values );
                }
                // insert reports -1 on failure, for example when a NOT NULL column such as
                // field_id or date is missing. In that case nothing is notified and null is
                // returned.
                if( id > 0 )
                {
                    returnUri = ContentUris.withAppendedId( getURI_DATA_USING_CLIENT_ID(), id );
                    getContext().getContentResolver().notifyChange( returnUri, null );
                }
                break;
            case SYNC_KEYS_ALL:
                long _id = 0;
                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    _id = sqliteDatabase.insert( "mt_sync", null, values );
    
                }else
                {
                    _id = SQLiteInstrumentation.insert( sqliteDatabase, "mt_sync", null, values );
                }
                if( _id > 0 )
                {
                    returnUri = ContentUris.withAppendedId( getURI_SYNC(), _id );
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
        // Only the collection URIs update, using the caller's clause to choose rows. For any other
        // URI, updateCount stays 0.
        try
        {
            switch( getURIMatcher().match( uri ) )
            {
                case ALL_ROWS:
                    if( !(sqliteDatabase instanceof SQLiteDatabase) )
                    {
                        updateCount = sqliteDatabase.update( "mt_health_data", values, where, whereArgs );
                    }else
                    {
                        updateCount = SQLiteInstrumentation.update( sqliteDatabase, "mt_health_data", values, where, whereArgs );
                    }
                    break;
                case SYNC_KEYS_ALL:
                    if( !(sqliteDatabase instanceof SQLiteDatabase) )
                    {
                        updateCount = sqliteDatabase.update( "mt_sync", values, where, whereArgs );
                    }else
                    {
                        updateCount = SQLiteInstrumentation.update( sqliteDatabase, "mt_sync", values, where, whereArgs );
                    }
                    break;
            }
        }catch( SQLiteConstraintException e )
        {
            // Constraint violations are ignored; the change is still notified below.
        }
        // Notification happens after the switch, so it also runs when the update hit a constraint
        // violation or matched nothing.
        getContext().getContentResolver().notifyChange( uri, null );
        return updateCount;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        // The match picks the table. groupBy and having are null, so rows come only from
        // projection, selection and sortOrder.
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch( getURIMatcher().match( uri ) )
        {
            case ALL_ROWS:
                qb.setTables( "mt_health_data" );
                break;
            case SYNC_KEYS_ALL:
                qb.setTables( "mt_sync" );
                break;
            // A URI that matches neither collection is logged with MTDebug.breadCrumb, and the
            // query still runs with whatever the builder holds.
            default:
            	MTDebug.breadCrumb("No Match");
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

                // A null clause becomes "1" so SQLite deletes every row and still reports how many
                // were removed.
                if( where == null )
                {
                    where = "1";
                }

                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    deleteCount = sqliteDatabase.delete( "mt_health_data", where, whereArgs );
                }else
                {
                    deleteCount = SQLiteInstrumentation.delete( sqliteDatabase, "mt_health_data", where, whereArgs );
                }
                break;

            case SINGLE_ROW:
                // For .../mt_healthdata/5 the segments are mt_healthdata and 5, so index 1 is the
                // id, and the # pattern ensures it is digits.
                String rowId = uri.getPathSegments().get( 1 );

                where = "_id=" + rowId + (!TextUtils.isEmpty( where ) ? " AND (" + where + ")" : "");

                // The built clause puts the id first and ANDs any caller clause. For example, id 5
                // with deleted=? gives _id=5 AND (deleted=?), with whereArgs bound to the caller's
                // placeholders.
                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    deleteCount = sqliteDatabase.delete( "mt_health_data", where, whereArgs );
                }else
                {
                    deleteCount = SQLiteInstrumentation.delete( sqliteDatabase, "mt_health_data", where, whereArgs );
                }
                break;
            // Same all-rows rule for the sync table: a null clause becomes "1".
            case SYNC_KEYS_ALL:

                if( where == null )
                {
                    where = "1";
                }

                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    deleteCount = sqliteDatabase.delete( "mt_sync", where, whereArgs );
                }else
                {
                    deleteCount = SQLiteInstrumentation.delete( sqliteDatabase, "mt_sync", where, whereArgs );
                }
                break;
            case SYNC_KEY:
                // As for health data, index 1 of .../mt_sync/3 is 3, and it is prefixed as _id=3
                // before any caller clause.
                String sync_rowid = uri.getPathSegments().get( 1 );

                where = "_id=" + sync_rowid + (!TextUtils.isEmpty( where ) ? " AND (" + where + ")" : "");

                if( !(sqliteDatabase instanceof SQLiteDatabase) )
                {
                    deleteCount = sqliteDatabase.delete( "mt_sync", where, whereArgs );
                }else
                {
                    deleteCount = SQLiteInstrumentation.delete( sqliteDatabase, "mt_sync", where, whereArgs );
                }
                break;

        }

        // Observers of the passed URI are notified once, after whichever branch ran, even when
        // nothing was deleted.
        getContext().getContentResolver().notifyChange( uri, null );

        return deleteCount;
    }

    /**
     * Opens mt_healthdata.sqlite at DB_VERSION 2. onCreate builds the current schema, and
     * onUpgrade brings a version 1 file up to it.
     */
    private static class MTDBHelper extends SQLiteOpenHelper implements MTC.db
    {
        private static final int DB_VERSION = 2;

        /**
         * field_id, date, created_at and updated_at are NOT NULL with no default, so an insert
         * lacking any of them fails and insert returns -1. source_id, source_type and origin are
         * already part of this statement for new files.
         */
        private final String CREATE_HEALTH_DATA_TABLE = "CREATE TABLE IF NOT EXISTS mt_health_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, renbenex_id TEXT, field_id TEXT NOT NULL, value TEXT, source_id TEXT, source_type TEXT, origin TEXT, date INTEGER NOT NULL, time INTEGER, deleted INTEGER, immutable INTEGER, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL, synced INTEGER, user_id TEXT, relative_id TEXT);";

        /**
         * Both sync_key and updated_at must be supplied on insert, since neither has a default.
         */
        private final String CREATE_SYNC_TABLE = "CREATE TABLE IF NOT EXISTS mt_sync ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sync_key TEXT NOT NULL, updated_at INTEGER NOT NULL);";

        /**
         * Used only by onUpgrade. A new file already has these columns from the create statement,
         * and adding an existing column again makes SQLite raise a duplicate column error.
         */
        private final String ADD_DEVICE_SOURCE_ID_COLUMN = "ALTER TABLE mt_health_data ADD COLUMN source_id TEXT";

        private final String ADD_DEVICE_TYPE_COLUMN = "ALTER TABLE mt_health_data ADD COLUMN source_type TEXT";

        private final String ADD_ORIGIN_COLUMN = "ALTER TABLE mt_health_data ADD COLUMN origin TEXT";
        
        private MTDBHelper( Context context )
        {
            super( context, "mt_healthdata.sqlite", null, DB_VERSION );
        }


        @Override
        public void onCreate( SQLiteDatabase db )
        {
            // The health data table is created first, then the sync table; both statements use IF
            // NOT EXISTS, so a table already present is left alone.
            if( !(db instanceof SQLiteDatabase) )
            {
                db.execSQL( CREATE_HEALTH_DATA_TABLE );
            }else
            {
                SQLiteInstrumentation.execSQL( db, CREATE_HEALTH_DATA_TABLE );
            }
            if( !(db instanceof SQLiteDatabase) )
            {
                db.execSQL( CREATE_SYNC_TABLE );
            }else
            {
                SQLiteInstrumentation.execSQL( db, CREATE_SYNC_TABLE );
            }
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            // A version 1 file gains source_id, source_type and origin, in that order. A file
            // already at version 2 never reaches onUpgrade, so the columns are not added twice.
            if( oldVersion < 2 )
            {
                if( !(db instanceof SQLiteDatabase) )
                {
                    db.execSQL( ADD_DEVICE_SOURCE_ID_COLUMN );
                }else
                {
                    SQLiteInstrumentation.execSQL( db, ADD_DEVICE_SOURCE_ID_COLUMN );
                }

                if( !(db instanceof SQLiteDatabase) )
                {
                    db.execSQL( ADD_DEVICE_TYPE_COLUMN );
                }else
                {
                    SQLiteInstrumentation.execSQL( db, ADD_DEVICE_TYPE_COLUMN );
                }

                if( !(db instanceof SQLiteDatabase) )
                {
                    db.execSQL( ADD_ORIGIN_COLUMN );
                }else
                {
                    SQLiteInstrumentation.execSQL( db, ADD_ORIGIN_COLUMN );
                }
            }
        }
    }
}
