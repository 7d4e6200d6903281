/*
 * Stores the app's data in the SQLite file master.db, schema version 7, with two tables: tbllog1
 * holds one row per connectivity check and tbdatabank holds the target site and timing settings.
 * The nested column classes supply the names used both in the CREATE statements here and in
 * queries and inserts elsewhere, such as FloatingViewService. getSemuaLog turns log rows into
 * BarangLog objects for display, while getData hands back a raw cursor for any query. A change of
 * version drops both tables and recreates them empty.
 */
package com.syrotro.internetconnection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class ADB_Master extends SQLiteOpenHelper {


    private  static  final String NamaDatabase = "master.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which erases all
     * logs and settings.
     */
    private  static  final int VersiDatabase = 7;


    /**
     * Returns every log row, newest first by idno. It returns an empty list when the table has no
     * rows. The cursor is closed before it returns.
     */
    public List<BarangLog> getSemuaLog() {

        List<BarangLog> transaksiList = new ArrayList<BarangLog>();

        SQLiteDatabase db = this.getWritableDatabase();

        // The column order here must match the BarangLog constructor: idno, lokasi as the site,
        // pingtime, status, tgl_rec, typenet; the cursor indexes 0 to 5 below depend on it.
        Cursor cursor = db.rawQuery("SELECT " + ADB_Master.MyColumns_item.idno + "," + ADB_Master.MyColumns_item.lokasi + "," + ADB_Master.MyColumns_item.pingtime + "," + ADB_Master.MyColumns_item.status + "," +ADB_Master.MyColumns_item.tgl_rec+"," +ADB_Master.MyColumns_item.typenet +  " from " + ADB_Master.MyColumns_item.NamaTabel +" order by "+ADB_Master.MyColumns_item.idno+ " desc",null);

        if (cursor.moveToFirst()) {
            do {

                // Adding transaksi to list
                transaksiList.add(new BarangLog(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return transaksi list
        return transaksiList;

    }



    /**
     * Runs the given SQL as it stands, with no bound arguments, and returns the open cursor; the
     * caller must close it.
     */
    public Cursor getData(String sql){
        SQLiteDatabase database = getReadableDatabase();
        return database.rawQuery(sql, null);
    }



    ADB_Master(Context context) {
        super(context,  NamaDatabase, null, VersiDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES_item);
        db.execSQL(SQL_CREATE_ENTRIES_databank);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both tables are dropped whatever oldVersion is, so an upgrade loses every stored row;
        // onCreate then builds the current schema.
        db.execSQL(SQL_DELETE_ENTRIES_item);
        db.execSQL(SQL_DELETE_ENTRIES_databank);

        onCreate(db);

    }

    /**
     * idno is an INTEGER PRIMARY KEY, so SQLite fills it with a new rowid when an insert leaves it
     * out, as catatlog does; tgl_rec defaults to local time stored as text in day-month-year
     * order, then three spaces and hours:minutes:seconds.
     */
    private static final String SQL_CREATE_ENTRIES_item = "CREATE TABLE " + ADB_Master.MyColumns_item.NamaTabel + "("+
            ADB_Master.MyColumns_item.idno + " INTEGER PRIMARY KEY, "+
            ADB_Master.MyColumns_item.lokasi + " TEXT NOT NULL, " +
            ADB_Master.MyColumns_item.status + " TEXT NOT NULL, " +
            ADB_Master.MyColumns_item.pingtime + " INTEGER , " +
            ADB_Master.MyColumns_item.typenet + " TEXT , " +
            ADB_Master.MyColumns_item.tgl_rec + " DATETIME DEFAULT (STRFTIME('%d-%m-%Y   %H:%M:%S', 'NOW','localtime')))";

    abstract static class MyColumns_item implements BaseColumns {

        static final String NamaTabel = "tbllog1";
        static final String idno = "idno";
        static final String lokasi = "lokasi";
        static final String pingtime = "pingtime";
        static final String status = "status";
        static final String typenet = "typenet";
        static final String tgl_rec = "tgl_rec";

    }
    private static final String SQL_DELETE_ENTRIES_item = "DROP TABLE IF EXISTS " + ADB_Master.MyColumns_item.NamaTabel;



    /**
     * Settings table; FloatingViewService reads only its first row, taking siteto as the host to
     * reach and timetotot as the check period in milliseconds.
     */
    private static final String SQL_CREATE_ENTRIES_databank = "CREATE TABLE " + ADB_Master.MyColumns_databank.NamaTabel + "("+
            ADB_Master.MyColumns_databank.idno + " INTEGER PRIMARY KEY, "+
            ADB_Master.MyColumns_databank.siteto + " TEXT NOT NULL, " +
            ADB_Master.MyColumns_databank.timeto + " INTEGER NOT NULL, " +
            ADB_Master.MyColumns_databank.timetotot + " INTEGER NOT NULL, " +
            ADB_Master.MyColumns_databank.tgl_rec + " DATETIME DEFAULT (STRFTIME('%d-%m-%Y   %H:%M:%S', 'NOW','localtime')))";

    abstract static class MyColumns_databank implements BaseColumns {

        static final String NamaTabel = "tbdatabank";
        static final String idno = "idno";
        static final String siteto = "siteto";
        static final String timeto = "timeto";
        static final String timetotot = "timetotot";
        static final String tgl_rec = "tgl_rec";


    }
    private static final String SQL_DELETE_ENTRIES_databank = "DROP TABLE IF EXISTS " + ADB_Master.MyColumns_databank.NamaTabel;

}
