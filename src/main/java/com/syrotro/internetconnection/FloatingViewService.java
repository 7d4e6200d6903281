/*
 * Runs a draggable overlay that checks at a fixed period whether a configured site answers over
 * HTTP, and records every result. onCreate adds the overlay and reads siteto, timeto and timetotot
 * from the first tbdatabank row through ADB_Master. It then starts a Timer whose task calls
 * pingtime every timetotot milliseconds. pingtime runs on the Timer thread, writes an ON or OFF
 * row through catatlog, plays an alarm on failure and posts icon changes to the main thread. The
 * buttons collapse the overlay, open the setup activity or stop the service, and onDestroy removes
 * the overlay and cancels the Timer.
 */
package com.syrotro.internetconnection;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingViewService extends Service implements View.OnClickListener {
    private WindowManager mWindowManager;
    private View mFloatingView;
    private View collapsedView;
    private View expandedView;
    Button butstop;
    ImageView img1;
    ImageView con1;
    /**
     * siteto, timeto and timetotot are static, so they keep the last loaded values for the life of
     * the process; if tbdatabank has no row, the earlier values stay in use.
     */
    private static String siteto;
    private static  int timeto;
    private ADB_Master adb_master;
    /**
     * This is the same file name ADB_Master uses, so mDatabase opens the same master.db file.
     */
    public static final String DATABASE_NAME = "master.db";
    SQLiteDatabase mDatabase;

    private static int timetotot;
    private Timer timer;
    // pingtime runs on the Timer thread and changes the icons through this main-thread handler.
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    public FloatingViewService() {
    }

    private final int LAYOUT_TOP_INDEX = 0;
    private static int layoutType;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        //Overlay window type depends on the API level
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            // Before Android O this is TYPE_PHONE; from O on, app overlays have to use
            // TYPE_APPLICATION_OVERLAY instead.
            layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        }else {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and TRANSLUCENT lets the
        // overlay's background show through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.RIGHT;        //Initially view will be added to top-right corner

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        mDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        adb_master = new ADB_Master(getBaseContext());


        //The root element of the collapsed view layout
        collapsedView = mFloatingView.findViewById(R.id.layoutCollapsed);
        //The root element of the expanded view layout
        expandedView = mFloatingView.findViewById(R.id.layoutExpanded);


        //Set the close button
        View closeButtonCollapsed = mFloatingView.findViewById(R.id.buttonClosed2);
        closeButtonCollapsed.setOnClickListener(this);
        View butsetup = mFloatingView.findViewById(R.id.butsetup);
        butsetup.setOnClickListener(this);

        View butstop = mFloatingView.findViewById(R.id.buttonStop);
        butstop.setOnClickListener(this);

        expandedView.setOnClickListener(this);

        //Drag and move floating view using user's touch action.
        mFloatingView.findViewById(R.id.relativeLayoutParent).setOnTouchListener(new View.OnTouchListener() {
            // Window position and touch point are captured at ACTION_DOWN; later events move the
            // window by how far the finger has travelled from that point.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        initialX = params.x;
                        initialY = params.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Returning true claims the gesture, so the MOVE and UP events that follow
                        // reach this listener.
                        return true;
                    case MotionEvent.ACTION_UP:


                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, params);



                        return true;
                    // Example: down at raw (100,200) with params at (0,0), then a move to
                    // (130,260), gives params (30,60).
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);


                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });

        img1 = mFloatingView.findViewById(R.id.collapsed_iv);
        img1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.signal1));

        con1 = mFloatingView.findViewById(R.id.con1);
        con1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.connection));


        SQLiteDatabase mdb = adb_master.getWritableDatabase();
        // Only the first row is read; column indexes are looked up by name, so the order in the
        // SELECT does not matter.
        Cursor cursor = mdb.rawQuery("SELECT siteto,timeto,timetotot FROM tbdatabank", null);
        if (cursor.moveToFirst())
        {
            cursor.moveToFirst();
            timeto = (cursor.getInt(cursor.getColumnIndex("timeto")));
            siteto = (cursor.getString(cursor.getColumnIndex("siteto")));
            timetotot = (cursor.getInt(cursor.getColumnIndex("timetotot")));

        }
        cursor.close();



        timer = new Timer() ;
        // scheduleAtFixedRate requires a positive period, so tbdatabank must give timetotot above
        // zero; a delay of 0 runs the first check at once, on the Timer's own thread.
        timer.scheduleAtFixedRate( new TimerTask() {

            public void run() {

                pingtime();

            }

        }, 0, timetotot);

    }



    private  void pingtime()
    {
        try {
            // A single connection is opened with 10-second connect and read timeouts. Any response
            // code counts as ON; only an IOException counts as OFF.
            URL iurl = new URL("http://"+siteto);
            String site = siteto;

            // getResponseCode is what sends the request and waits for the reply, under the read
            // timeout; the code it returns is discarded.
            HttpURLConnection urlc = (HttpURLConnection) iurl.openConnection();
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);
            urlc.connect();
            urlc.getResponseCode();
            urlc.disconnect();



            mainThread.post(() -> img1.setSelected(true));//ON
            // timeto is the configured value from tbdatabank and is logged as pingtime; no
            // response time is measured.
            catatlog(site,"ON",timeto);




        } catch (IOException e1) {
            e1.printStackTrace();
            mainThread.post(() -> img1.setSelected(false));//OFF
            catatlog(siteto,"OFF",timeto);
            // A new MediaPlayer is created for each failure and is released when its sound ends.
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.alarm);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

        }

        // The network type is checked after every attempt, whatever its result; only Wi-Fi and
        // mobile change con1, so any other type, or no network at all, leaves the icon as it was.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            mainThread.post(() -> con1.setSelected(true));

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                mainThread.post(() -> con1.setSelected(false));
            }
        }

    }

    private void deletelog(){

        SQLiteDatabase mdb = adb_master.getWritableDatabase();
        mdb.execSQL("DELETE FROM tblog1",null);

    }

    /**
     * Only lokasi, status and pingtime are set: SQLite assigns idno, tgl_rec takes its default
     * time and typenet stays null. The database is closed after each insert, and
     * getWritableDatabase reopens it on the next call.
     */
    private void catatlog(String site,String status,int time){


        SQLiteDatabase mdb = adb_master.getWritableDatabase();
        ContentValues valueslog = new ContentValues();
        valueslog.put(ADB_Master.MyColumns_item.lokasi,site);
        valueslog.put(ADB_Master.MyColumns_item.status,status);
        valueslog.put(ADB_Master.MyColumns_item.pingtime,time);

        mdb.insert(ADB_Master.MyColumns_item.NamaTabel, null, valueslog);
        mdb.close();

    }




    /**
     * Runs getPingResult on a fixed address and drops its result; context is not used.
     */
    public static void inSomeWhere(Context context){
        getPingResult("203.0.113.10");

    }


    /**
     * Runs the system ping three times against hostAddress, reads its whole output and returns a
     * trimmed summary, or null when anything fails.
     */
    public static String getPingResult(String hostAddress){

        Process process = null;
        BufferedReader reader = null;
        StringBuffer output=new StringBuffer();

        char[] buffer = new char[4096];
        try
        {
            process = Runtime.getRuntime().exec("/system/bin/ping -c 3 " + hostAddress);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            int read = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read=reader.read(buffer))>0)
            {
                output.append(buffer, 0, read);
            }

            // Example: the output x---ab---cd rtt ef splits into x, ab and cd rtt ef; the third
            // part splits at rtt into "cd " and " ef", and the return joins ab minus its first
            // character, "cd " and ef without its space, giving bcd ef.
            String[] aryD= output.toString().split("---");
            // With fewer than two --- markers, aryD[2] throws ArrayIndexOutOfBoundsException, the
            // catch below absorbs it and the method returns null; output without rtt also returns
            // null.
            String[] aryS= aryD[2].split("rtt");
            if(aryD.length==0||aryS.length==0) return null;
            if(aryD.length==1||aryS.length==1){
                return null;
            }else {
                return aryD[1].substring(1, aryD[1].length()) + aryS[0] + aryS[1].substring(1, aryS[1].length());
            }

        }
        catch (IOException e) { }
        catch (Exception e){ }
        finally {
            // The reader is closed and the process destroyed whether parsing succeeded or threw.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) { }
            }
            if (process != null) process.destroy();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Collapses the overlay: the small view shows and the expanded one is taken out of the
            // layout.
            case R.id.buttonClosed2:

                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);

                break;

            case R.id.butsetup:

                Intent intentsetup = new Intent(getBaseContext(), setup.class);
                intentsetup.putExtra("awalboot","ok");
                // NEW_TASK is required to start an activity from a Service context.
                intentsetup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentsetup);
                // After launching setup the overlay collapses, as it does for the close button.
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                break;

            case R.id.buttonStop:
                // Stopping the service calls onDestroy, which removes the overlay and cancels the
                // Timer.
                stopService(new Intent(FloatingViewService.this, FloatingViewService.class));

                break;



        }

    }
    /**
     * Does the reverse of the buttonClosed2 case: hides the collapsed view and shows the expanded
     * one.
     */
    public void onClickBtn(View view){
        collapsedView.setVisibility(View.GONE);
        expandedView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView runs only when the overlay was inflated; cancelling the Timer stops any
        // further scheduled pingtime runs after the service ends.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        timer.cancel();
        mDatabase.close();
    }



}
