/*
 * Stores track records in one SQLite table, singingTBL, inside the database "RIAMTracks" at schema
 * version 1, through Android's SQLiteOpenHelper. The helper calls onCreate the first time the
 * database is opened and onUpgrade when the version given to the constructor rises. The other
 * methods map TrackListModel objects to and from rows for insert, lookup by id, listing, update,
 * deletion and counting. Every column except id and origtempo is TEXT, and all values are read
 * back with getString, so models get text even for numeric fields. The model's filename is stored
 * in the filelocation_track column, which deleteFromNewFBRecycler also matches on.
 */
package example.mediaplayer5.stanaudioplayer.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import example.mediaplayer5.stanaudioplayer.Model.TrackListModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * These names must match the CREATE TABLE in onCreate and every query projection below. If one
     * is renamed in only one place, getColumnIndex returns -1 and the reads fail.
     */
    private static final String TABLE_SINGING = "singingTBL";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title_track";
    private static final String KEY_COLLECTIONFB = "collection_track";
    private static final String KEY_COMPOSER = "composer_track";
    private static final String KEY_ORIGKEY = "originalkey_track";
    private static final String KEY_ORIGTEMPO = "originaltempo_track";
    private static final String KEY_FILEDIRECTORY = "filedirectory_track";
    private static final String KEY_HASTRANSPOSEFILES = "hastransposefiles_track";
    private static final String KEY_HASNOTEBASHER = "hasnotebasher_track";
    private static final String KEY_PAUSEPOSITION = "pauseposition_track";
    private static final String KEY_PAUSEBAR = "pausebar_track";
    private static final String KEY_FILELOCATION = "filelocation_track";

    private Context ctx;

    /**
     * The helper opens the database lazily, on the first get...Database call. The constructor only
     * records the name and version.
     */
    public DatabaseHandler(Context context) {

        super(context, "RIAMTracks", null, 1);
        this.ctx = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so an insert that
        // leaves it out gets the next id automatically.
        String query = "CREATE TABLE " + TABLE_SINGING + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TITLE + " TEXT,"
                + KEY_COLLECTIONFB + " TEXT,"
                + KEY_COMPOSER + " TEXT,"
                + KEY_ORIGKEY + " TEXT,"
                + KEY_ORIGTEMPO + " INTEGER,"
                + KEY_FILEDIRECTORY + " TEXT,"
                + KEY_HASTRANSPOSEFILES + " TEXT,"
                + KEY_HASNOTEBASHER + " TEXT,"
                + KEY_PAUSEPOSITION + " TEXT,"
                + KEY_PAUSEBAR + " TEXT,"
                + KEY_FILELOCATION + " TEXT"
                + ");";
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading drops the table with all saved tracks and rebuilds it empty; no rows are
        // carried across versions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SINGING);
        onCreate(db);

    }

    public void addTrack(TrackListModel track) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Every column but id is set, so the new row's id comes from SQLite; the model's filename
        // goes into filelocation_track.
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, track.getTitle());
        values.put(KEY_COLLECTIONFB, track.getCollectionFB());
        values.put(KEY_COMPOSER, track.getComposer());
        values.put(KEY_ORIGKEY, track.getOrigkey());
        values.put(KEY_ORIGTEMPO, track.getOrigtempo());
        values.put(KEY_FILELOCATION, track.getFilename());
        values.put(KEY_FILEDIRECTORY, track.getFiledirectory());
        values.put(KEY_HASTRANSPOSEFILES, track.getHastransposefiles());
        values.put(KEY_HASNOTEBASHER, track.getHasnotebasher());
        values.put(KEY_PAUSEPOSITION, track.getPauseposition());
        values.put(KEY_PAUSEBAR, track.getPausebar());

        db.insert(TABLE_SINGING, null, values);
        // After this close, the next call reopens the database through the helper.
        db.close();

        Log.d("Saved!!","Saved to DB");

    }

    public TrackListModel getTrack(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_SINGING, new String[]{KEY_ID, KEY_TITLE, KEY_COLLECTIONFB, KEY_COMPOSER,
                        KEY_ORIGKEY, KEY_ORIGTEMPO, KEY_FILELOCATION, KEY_FILEDIRECTORY,
                        KEY_HASTRANSPOSEFILES, KEY_HASNOTEBASHER, KEY_PAUSEPOSITION, KEY_PAUSEBAR}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // The id must exist. With no matching row, moveToFirst returns false and the first
        // getString below throws.
        if (cursor != null) {

            cursor.moveToFirst();

        }

        TrackListModel trackListModel = new TrackListModel();

        // id comes back as text and is parsed with Integer.parseInt. origtempo, stored as INTEGER,
        // is likewise read as a string.
        trackListModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
        trackListModel.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
        trackListModel.setCollectionFB(cursor.getString(cursor.getColumnIndex(KEY_COLLECTIONFB)));
        trackListModel.setComposer(cursor.getString(cursor.getColumnIndex(KEY_COMPOSER)));
        trackListModel.setOrigkey(cursor.getString(cursor.getColumnIndex(KEY_ORIGKEY)));
        trackListModel.setOrigtempo(cursor.getString(cursor.getColumnIndex(KEY_ORIGTEMPO)));
        trackListModel.setFilename(cursor.getString(cursor.getColumnIndex(KEY_FILELOCATION)));
        trackListModel.setFiledirectory(cursor.getString(cursor.getColumnIndex(KEY_FILEDIRECTORY)));
        trackListModel.setHastransposefiles(cursor.getString(cursor.getColumnIndex(KEY_HASTRANSPOSEFILES)));
        trackListModel.setHasnotebasher(cursor.getString(cursor.getColumnIndex(KEY_HASNOTEBASHER)));
        trackListModel.setPauseposition(cursor.getString(cursor.getColumnIndex(KEY_PAUSEPOSITION)));
        trackListModel.setPausebar(cursor.getString(cursor.getColumnIndex(KEY_PAUSEBAR)));
        cursor.close();

        return trackListModel;

    }

    public List<TrackListModel> getAllTracks() {

        SQLiteDatabase db = this.getReadableDatabase();
        List<TrackListModel> trackList = new ArrayList<>();

        // Rows come sorted by title in ascending order. An empty table skips the loop and returns
        // an empty list.
        Cursor cursor = db.query(TABLE_SINGING, new String[]{KEY_ID, KEY_TITLE, KEY_COLLECTIONFB, KEY_COMPOSER,
                        KEY_ORIGKEY, KEY_ORIGTEMPO, KEY_FILELOCATION, KEY_FILEDIRECTORY,
                        KEY_HASTRANSPOSEFILES, KEY_HASNOTEBASHER, KEY_PAUSEPOSITION, KEY_PAUSEBAR}, null,
                null, null, null, KEY_TITLE + " ASC");

        if (cursor.moveToFirst()) {

            do {

                TrackListModel trackListModel = new TrackListModel();

                trackListModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                trackListModel.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                trackListModel.setCollectionFB(cursor.getString(cursor.getColumnIndex(KEY_COLLECTIONFB)));
                trackListModel.setComposer(cursor.getString(cursor.getColumnIndex(KEY_COMPOSER)));
                trackListModel.setOrigkey(cursor.getString(cursor.getColumnIndex(KEY_ORIGKEY)));
                trackListModel.setOrigtempo(cursor.getString(cursor.getColumnIndex(KEY_ORIGTEMPO)));
                trackListModel.setFilename(cursor.getString(cursor.getColumnIndex(KEY_FILELOCATION)));
                trackListModel.setFiledirectory(cursor.getString(cursor.getColumnIndex(KEY_FILEDIRECTORY)));
                trackListModel.setHastransposefiles(cursor.getString(cursor.getColumnIndex(KEY_HASTRANSPOSEFILES)));
                trackListModel.setHasnotebasher(cursor.getString(cursor.getColumnIndex(KEY_HASNOTEBASHER)));
                trackListModel.setPauseposition(cursor.getString(cursor.getColumnIndex(KEY_PAUSEPOSITION)));
                trackListModel.setPausebar(cursor.getString(cursor.getColumnIndex(KEY_PAUSEBAR)));

                trackList.add(trackListModel);

            } while (cursor.moveToNext());

        }
        cursor.close();

        return trackList;
    }

    /**
     * Rewrites every non-id column of the row whose id matches the model. Returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public int updateTrack(TrackListModel trackListModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_TITLE, trackListModel.getTitle());
        values.put(KEY_COLLECTIONFB, trackListModel.getCollectionFB());
        values.put(KEY_COMPOSER, trackListModel.getComposer());
        values.put(KEY_ORIGKEY, trackListModel.getOrigkey());
        values.put(KEY_ORIGTEMPO, trackListModel.getOrigtempo());
        values.put(KEY_FILELOCATION, trackListModel.getFilename());
        values.put(KEY_FILEDIRECTORY, trackListModel.getFiledirectory());
        values.put(KEY_HASTRANSPOSEFILES, trackListModel.getHastransposefiles());
        values.put(KEY_HASNOTEBASHER, trackListModel.getHasnotebasher());
        values.put(KEY_PAUSEPOSITION, trackListModel.getPauseposition());
        values.put(KEY_PAUSEBAR, trackListModel.getPausebar());


        return db.update(TABLE_SINGING, values, KEY_ID + "=?", new String[]{String.valueOf(trackListModel.getId())});
    }

    /**
     * Removes at most one row, since id is the primary key; an unknown id deletes nothing.
     */
    public void deletetrack(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SINGING, KEY_ID + "=?", new String[]{String.valueOf(id)});
        db.close();

    }


    /**
     * Deletes by stored filename rather than by id, so every row with that filelocation value is
     * removed, and none if nothing matches.
     */
    public void deleteFromNewFBRecycler(String fileloc) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SINGING, KEY_FILELOCATION + "=?", new String[]{fileloc});
        db.close();

    }

    /**
     * Counts by loading every row into a cursor and taking its size; returns 0 for an empty table.
     */
    public int getTrackCount() {

        String countQuery = "SELECT * FROM " + TABLE_SINGING;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

}
