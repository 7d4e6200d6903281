/*
 * Runs a settings-and-monitor screen much like MainActivity. It loads the site and interval from
 * tbdatabank, probes the site on a Timer thread every timetotot ms, sets the icons, logs ON or OFF
 * rows to tbllog1, and sounds an alarm on failure. It does not seed tbdatabank and records no
 * network type. Its Save writes the row and restarts FloatingViewService when overlays may be
 * drawn, but does not reload this screen's static fields.
 */
package com.syrotro.internetconnection;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class setup extends AppCompatActivity {

    SQLiteDatabase mDatabase;
    /**
     * These statics are separate from MainActivity's and are shared by this class's main thread
     * and timer thread.
     */
    private static String siteto;
    private static int timeto;
    private static int timetotot;

    EditText editsite, edittime;
    Button butsave,butrefresh, butstop, butclear;

    public static final String DATABASE_NAME =  "master.db";
    private ADB_Master adb_master;

    ImageView img1,con1;

    private List<BarangLog> barangListPOS = new ArrayList<>();
    private BarangAdapterLog rvAdapterpos;
    private RecyclerView mRecyclerViewpos;
    private RecyclerView.LayoutManager mLayoutManager;

    private int idno=0;
    private Context context = this;
    private Timer timer1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        editsite = findViewById(R.id.editsite);
        edittime = findViewById(R.id.edittime);

        butclear = findViewById(R.id.butclear);
        butrefresh = findViewById(R.id.butRefresh);
        butsave = findViewById(R.id.savedata);
        butstop = findViewById(R.id.butStop);

        img1 = findViewById(R.id.collapsed_iv);
        img1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.signal1));

        con1 = findViewById(R.id.con1);
        con1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.connection));

        mDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        adb_master = new ADB_Master(getBaseContext());

        SQLiteDatabase db2 = adb_master.getWritableDatabase();
        Cursor c2 = db2.rawQuery("SELECT siteto,timeto,timetotot FROM tbdatabank", null);

        // Loads all three fields once. The block further down reads the same cursor again for
        // timeto and siteto only, to fill the boxes.
        if (c2.moveToFirst()) {

            c2.moveToFirst();
            timeto = c2.getInt(c2.getColumnIndex("timeto"));
            siteto = c2.getString(c2.getColumnIndex("siteto"));
            timetotot = c2.getInt(c2.getColumnIndex("timetotot"));

        }

        Cursor c = db2.rawQuery("SELECT siteto,timeto,idno,timetotot FROM tbdatabank", null);
        c.close();

        // Deletes all log rows, then clicks Refresh so the list shows them gone.
        butclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SQLiteDatabase db = adb_master.getWritableDatabase();
                db.execSQL("delete FROM tbllog1");
                butrefresh.performClick();
            }
        });

        butstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Unlike MainActivity's Save, it does not re-read the row, so siteto, timeto and timetotot
        // here keep their onCreate values. The running probe therefore goes on using the old site
        // and interval until the screen is created again.
        butsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SQLiteDatabase db2 = adb_master.getWritableDatabase();
                Cursor c = db2.rawQuery("SELECT siteto,timeto,idno,timetotot FROM tbdatabank", null);

                if (c.moveToFirst()) {
                    c.moveToFirst();
                    idno = c.getInt(c.getColumnIndex("idno"));

                    // Writes both fields as the main screen's Save does: the interval in seconds and
                    // in ms. An interval that the timer cannot be scheduled with is not saved.
                    int ll;
                    try {
                        ll = Integer.valueOf(edittime.getText().toString());
                    } catch (NumberFormatException e) {
                        ll = 0;
                    }
                    if (ll < 1 || ll > Integer.MAX_VALUE / 1000) {
                        c.close();
                        Toast.makeText(getBaseContext(),"Interval must be 1 to 2147483 seconds",Toast.LENGTH_LONG).show();
                        return;
                    }
                    ll = ll * 1000;
                    db2.execSQL("UPDATE tbdatabank SET timeto = ?, timetotot = ?, siteto = ? WHERE idno = ?",
                            new String[]{edittime.getText().toString(), String.valueOf(ll),
                                    editsite.getText().toString(), String.valueOf(idno)});

                    // Restart the floating overlay service
                    Intent k1 = null;
                    // Stopping first means startService creates the service anew instead of only
                    // delivering a new start to a running instance.
                    stopService(new Intent(setup.this, FloatingViewService.class));
                    // Below API 23 no runtime grant is needed to draw overlays. From API 23 on,
                    // the service is started only if drawing over other apps is allowed; otherwise
                    // it stays stopped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        k1 = new Intent(setup.this, FloatingViewService.class);
                        startService(k1);

                    } else {
                        if (Settings.canDrawOverlays(setup.this)) {
                            k1 = new Intent(setup.this, FloatingViewService.class);
                            startService(k1);

                        }
                    }

                }
                c.close();

                // The toast appears whenever the table has no row, as well as after a successful
                // update; only the invalid-interval path returns before it.
                Toast.makeText(getBaseContext(),"Save Completed : ",Toast.LENGTH_LONG).show();
            }
        });

        butrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loaddata();
            }
        });

        mRecyclerViewpos = findViewById(R.id.my_recycler_view_pos);
        mRecyclerViewpos.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewpos.setLayoutManager(mLayoutManager);

        // Only the first row is used, and timetotot is not read again here.
        if (c2.moveToFirst()) {

            c2.moveToFirst();

            timeto = c2.getInt(c2.getColumnIndex("timeto"));
            siteto = c2.getString(c2.getColumnIndex("siteto"));

            editsite.setText(siteto);
            edittime.setText(String.valueOf(timeto));

        }
        c2.close();


        timer1 = new Timer();

        // First run is immediate, then one run every timetotot ms. This needs a row in tbdatabank,
        // or the period is 0 and scheduling throws. onDestroy cancels it.
        timer1.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                pingtime();

            }
        }, 0000, timetotot);


        // Fills the log list once at start.
        butrefresh.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A probe already in progress is not interrupted and may still log after this.
        timer1.cancel();
        mDatabase.close();
    }



    /**
     * Builds a new adapter over a freshly read list on each call.
     */
    private void loaddata() {

        barangListPOS = adb_master.getSemuaLog();
        rvAdapterpos = new BarangAdapterLog(barangListPOS);
        mRecyclerViewpos.setAdapter(rvAdapterpos);

    }

    /**
     * Probes the site first and sets con1 afterwards. An HTTP status of any value logs ON; any
     * IOException, including a malformed URL, logs OFF and plays the alarm on that tick.
     */
    private void pingtime() {


        try {

            URL url = new URL("http://" + siteto);
            String f1 = siteto;
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();

            // This call performs the request; the status code is discarded.
            connection.getResponseCode();
            connection.disconnect();

            runOnUiThread(() -> img1.setSelected(true));
            catatlog(f1,"ON",timeto);

        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> img1.setSelected(false));

            catatlog(siteto,"OFF",timeto);

            MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.alarm);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

        }

        //Cek lokal
        ConnectivityManager connManager1 = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager1.getActiveNetworkInfo();

        // With no active network, or a type other than Wi-Fi or mobile, con1 keeps its previous
        // state.
        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                runOnUiThread(() -> con1.setSelected(true));
            }else   if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                runOnUiThread(() -> con1.setSelected(false));
            }
        }

    }

    private void deletelog() {

        SQLiteDatabase db = adb_master.getWritableDatabase();
        db.execSQL("DELETE FROM tblog1", null);


    }

    /**
     * Inserts one row with the site, ON or OFF, and the interval in seconds; this insert does not
     * set the typenet column.
     */
    private void catatlog(String site1,String p1, int timeping) {

        // A helper of its own: closing it below on the timer thread leaves the connection that the
        // main thread queries open.
        SQLiteDatabase db2 = new ADB_Master(getBaseContext()).getWritableDatabase();

        ContentValues addRow = new ContentValues();
        addRow.put("lokasi",site1);
        addRow.put("status",p1);
        addRow.put("pingtime",timeping);

        db2.insert("tbllog1",null,addRow);

        db2.close();

    }

}
