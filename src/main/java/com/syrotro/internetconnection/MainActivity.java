/*
 * Monitors whether a configured site can be reached. onCreate seeds one settings row in tbdatabank
 * if the table is empty, then loads the site and interval into static fields and the input boxes.
 * It then starts a Timer that runs pingtime every timetotot ms. Each run happens on the timer
 * thread: it marks the network-type and reachability icons through runOnUiThread, appends an ON or
 * OFF row to tbllog1 through catatlog, and plays an alarm on failure. The buttons save settings,
 * clear the log, reload the log list from adb_master.getSemuaLog, open help, or finish; the list
 * changes only on such a reload.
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
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened on master.db at creation and closed in onDestroy; every query in this class goes
     * through an ADB_Master helper instead.
     */
    SQLiteDatabase mDatabase;
    private static String siteto;
    /**
     * Interval in seconds as typed, e.g. 5; catatlog also stores it in each log row's pingtime
     * column.
     */
    private static int timeto;
    /**
     * Same interval in ms, e.g. 5000; it is used only as the timer period when onCreate schedules
     * the task.
     */
    private static int timetotot;

    AdView adView2;

    EditText editsite, edittime;
    Button butsave,butrefresh, butstop, butclear,buthelp;

    public static final String DATABASE_NAME =  "master.db";
    private ADB_Master adb_master;

    ImageView img1,con1;

    private List<BarangLog> barangListPOS = new ArrayList<>();
    private BarangAdapterLog rvAdapterpos;
    private RecyclerView mRecyclerViewpos;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Key of the settings row, read just before each update so the UPDATE targets that row.
     */
    private int idno=0;
    private Context context = this;

    /**
     * Last network type seen. It starts empty and keeps its previous value when there is no active
     * network or the type is neither Wi-Fi nor mobile, so a log row carries whatever was last set.
     */
    private static String typenet = "";
    private Timer timer1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editsite = findViewById(R.id.editsite);
        edittime = findViewById(R.id.edittime);

        butclear = findViewById(R.id.butclear);
        butrefresh = findViewById(R.id.butRefresh);
        butsave = findViewById(R.id.savedata);
        butstop = findViewById(R.id.butStop);
        buthelp = findViewById(R.id.butHelp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Network Connection Check v.2.1");
        setSupportActionBar(toolbar);

        img1 = findViewById(R.id.collapsed_iv);
        img1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.signal1));

        con1 = findViewById(R.id.con1);
        con1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.connection));

        mDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        adb_master = new ADB_Master(getBaseContext());

        // Must run before the reads below. Without a row, c2 is empty, timetotot keeps its
        // previous value (0 on first launch), and scheduleAtFixedRate throws.
        isibaru();
        SQLiteDatabase db2 = adb_master.getWritableDatabase();
        // c2 stays open past the listener setup and is only read and closed further down, where
        // its values fill the fields and boxes.
        Cursor c2 = db2.rawQuery("SELECT siteto,timeto,timetotot FROM tbdatabank", null);

        Cursor c = db2.rawQuery("SELECT siteto,timeto,idno,timetotot FROM tbdatabank", null);
        c.close();

        buthelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBannerAd();

                Intent k1=null;
                k1 = new Intent (getBaseContext(),help.class);
                startActivity(k1);

            }
        });


        // Deletes every log row, then clicks Refresh so the list shows empty; because both
        // handlers call showBannerAd, one press requests two ads.
        butclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBannerAd();

                SQLiteDatabase db22 = adb_master.getWritableDatabase();
                db22.execSQL("delete FROM tbllog1");
                butrefresh.performClick();
            }
        });

        butstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        butrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBannerAd();

                loaddata();
            }
        });

        mRecyclerViewpos = findViewById(R.id.my_recycler_view_pos);
        mRecyclerViewpos.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewpos.setLayoutManager(mLayoutManager);

        // Only the first row is read; isibaru inserts at most one, so tbdatabank is expected to
        // hold a single settings row.
        if (c2.moveToFirst()) {

            c2.moveToFirst();

            timeto = c2.getInt(c2.getColumnIndex("timeto"));
            siteto = c2.getString(c2.getColumnIndex("siteto"));
            timetotot = c2.getInt(c2.getColumnIndex("timetotot"));

            editsite.setText(siteto);
            edittime.setText(String.valueOf(timeto));
        }
        c2.close();

        // Updates the settings row by its idno and re-reads it into the static fields. siteto and
        // timeto take effect on the next tick, since pingtime reads them each run. The timer keeps
        // the period it was scheduled with, so a new timetotot applies only when onCreate
        // schedules again.
        butsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBannerAd();

                SQLiteDatabase db2 = adb_master.getWritableDatabase();
                Cursor c = db2.rawQuery("SELECT siteto,timeto,idno,timetotot FROM tbdatabank", null);

                if (c.moveToFirst()) {
                    c.moveToFirst();
                    idno = c.getInt(c.getColumnIndex("idno"));

                    // The field holds seconds. Saving stores both forms, for example 5 becomes
                    // 5000 ms. An empty field, 0, or more seconds than fit in int ms is not saved,
                    // as the timer cannot be scheduled with it.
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
                    ll=ll*1000;

                    // timeto gets the text as typed, e.g. "5", and timetotot gets "5000". The
                    // values are bound as arguments rather than spliced into the statement, so
                    // quotes in the site text are stored as they are.
                    db2.execSQL("UPDATE tbdatabank \n" +
                            "SET timeto = ?, \n" +
                            "timetotot = ?, \n" +
                            "siteto= ? \n" +
                            "WHERE idno = ?;\n",
                            new String[]{String.valueOf(edittime.getText().toString()),
                                    String.valueOf(ll),
                                    String.valueOf(editsite.getText().toString()),
                                    String.valueOf(idno)});

                    Cursor c2 = db2.rawQuery("SELECT siteto,timeto,idno,timetotot FROM tbdatabank", null);

                    if (c2.moveToFirst()) {

                        c2.moveToFirst();

                        timeto = c2.getInt(c2.getColumnIndex("timeto"));
                        siteto = c2.getString(c2.getColumnIndex("siteto"));
                        timetotot = c2.getInt(c2.getColumnIndex("timetotot"));

                        // The toast appears only when the re-read finds the row.
                        Toast.makeText(getBaseContext(),"Save Completed : ",Toast.LENGTH_LONG).show();
                    }
                    c2.close();

                }
                c.close();

            }
        });


        // The probe runs on the Timer's own thread, which keeps network I/O off the main thread.
        // scheduleAtFixedRate rejects a period that is not positive, so timetotot must be above 0.
        // onDestroy cancels it.
        timer1 = new Timer();

        // With a delay of 0 the first probe starts at once. At a fixed rate, a probe slower than
        // the period (up to about 20 s with both timeouts) makes the delayed runs start back to
        // back to catch up.
        timer1.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                pingtime();

            }
        }, 0000, timetotot);

        // Fills the list at start; this also requests an ad, and the line after requests another.
        butrefresh.performClick();

        showBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel stops future runs but does not interrupt one in progress, which can still call
        // runOnUiThread and catatlog.
        timer1.cancel();
        mDatabase.close();
    }

    /**
     * Builds a new adapter over a freshly read list on each call rather than notifying the
     * existing one.
     */
    private void loaddata() {

        barangListPOS = adb_master.getSemuaLog();
        rvAdapterpos = new BarangAdapterLog(barangListPOS);
        mRecyclerViewpos.setAdapter(rvAdapterpos);

    }

    /**
     * First sets con1 (selected for Wi-Fi, unselected for mobile, unchanged otherwise), then sends
     * one HTTP request to siteto. Any status code that comes back counts as reachable, e.g. a 404
     * still logs ON; any IOException logs OFF.
     */
    private void pingtime() {

        ConnectivityManager connManager1 = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager1.getActiveNetworkInfo();

        // Null means no active network, so con1 and typenet keep their earlier values.
        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                runOnUiThread(() -> con1.setSelected(true));
                typenet="WIFI";
            }else   if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                runOnUiThread(() -> con1.setSelected(false));
                typenet="MOBILE";
            }
        }

        try {

                URL url = new URL("http://" + siteto);
                // The copy makes the ON row name the site that was actually probed, even if Save
                // changes siteto during the request.
                String f1 = siteto;
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Waits up to 10 s for the connection to open, and up to 10 s for the answer.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();

                // This call performs the request and waits for the status line; the code it
                // returns is discarded.
                connection.getResponseCode();
                connection.disconnect();

                runOnUiThread(() -> img1.setSelected(true));
                catatlog(f1,"ON",timeto,typenet);

        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> img1.setSelected(false));

            catatlog(siteto,"OFF",timeto,typenet);

            // The alarm sounds on every failed probe, once per timer tick, and each player is
            // released when its sound ends.
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.alarm);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

        }
    }

    private void deletelog() {

        SQLiteDatabase db = adb_master.getWritableDatabase();
        db.execSQL("DELETE FROM tblog1", null);


    }

    /**
     * Inserts one log row per probe. Note that pingtime receives the configured interval in
     * seconds, not a measured response time.
     */
    private void catatlog(String site1,String p1, int timeping,String typenetwork) {

        // A helper of its own: closing it below on the timer thread leaves the connection that the
        // main thread queries open.
        SQLiteDatabase db2 = new ADB_Master(getBaseContext()).getWritableDatabase();

        ContentValues addRow = new ContentValues();
        addRow.put("lokasi",site1);
        addRow.put("status",p1);
        addRow.put("pingtime",timeping);
        addRow.put("typenet",typenetwork);

        db2.insert("tbllog1",null,addRow);

        db2.close();

    }

    private void isibaru() {

        SQLiteDatabase db222 = adb_master.getWritableDatabase();
        Cursor c2 = db222.rawQuery("SELECT * FROM tbdatabank", null);

        // Seed default settings only when the table is still empty
        if (c2.moveToFirst()){

        }else {
            // The defaults keep timetotot equal to timeto times 1000, the same relation Save
            // keeps.
            ContentValues addRow = new ContentValues();
            addRow.put("siteto","google.com");
            addRow.put("timeto",5);
            addRow.put("timetotot",5000);

            db222.insert("tbdatabank",null,addRow);
            // This closes the shared helper's database; the helper's next getWritableDatabase call
            // opens it again.
            db222.close();
        }
        c2.close();


    }

    /**
     * Initialises MobileAds with the ad app id from resources and loads a new banner request into
     * adView2. It runs on every call, i.e. at startup and on each press of any button except Stop.
     */
    private void showBannerAd() {

        MobileAds.initialize(MainActivity.this,
                getResources().getString(R.string.bannerad));

        adView2 = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EEC888B877FC376BA23A33FDE05749C1").build();
        adView2.loadAd(adRequest);
    }




}
