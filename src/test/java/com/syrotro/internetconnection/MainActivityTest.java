package com.syrotro.internetconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSite {

    @Test
    public void startOnFreshInstall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Network Connection Check v.2.1", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(1, count("tbdatabank", "siteto = ? AND timeto = 5 AND timetotot = 5000", "google.com"));
        assertEquals(1, count("tbdatabank", "1"));
        assertEquals("google.com", text(activity.getWindow().getDecorView(), R.id.editsite));
        assertEquals("5", text(activity.getWindow().getDecorView(), R.id.edittime));
        assertEquals(BarangAdapterLog.class, ((RecyclerView) activity.findViewById(R.id.my_recycler_view_pos)).getAdapter().getClass());
        assertEquals("Ad", text(activity.getWindow().getDecorView(), R.id.adView));
    }

    @Test
    public void probeLogsOnWithNetworkTypeAndOffWithAlarm() throws Exception {
        settings(site, 1);
        List<ShadowMediaPlayer> alarms = alarms();
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Boolean> onMain = onMainThread(activity.findViewById(R.id.collapsed_iv), activity.findViewById(R.id.con1));

        await(() -> count("tbllog1", "lokasi = ? AND status = 'ON' AND pingtime = 1 AND typenet = 'WIFI'", site) > 0);
        assertTrue(activity.findViewById(R.id.collapsed_iv).isSelected());
        assertTrue(activity.findViewById(R.id.con1).isSelected());

        network(ConnectivityManager.TYPE_MOBILE);
        await(() -> count("tbllog1", "status = 'ON' AND typenet = 'MOBILE'") > 0);
        assertFalse(activity.findViewById(R.id.con1).isSelected());

        server.stop(0);
        await(() -> count("tbllog1", "lokasi = ? AND status = 'OFF'", site) > 0);
        await(() -> playing(alarms));
        assertFalse(activity.findViewById(R.id.collapsed_iv).isSelected());
        assertFalse(onMain.contains(false));

        controller.destroy();
        Thread.sleep(500);
        assertReleasedOnCompletion(alarms);
    }

    @Test
    public void probeOfSiteThatNeverAnswersLogsOffAfterReadTimeout() throws Exception {
        String silent = silentSite();
        settings(silent, 1);
        Robolectric.buildActivity(MainActivity.class).setup();

        await(() -> count("tbllog1", "lokasi = ? AND status = 'OFF'", silent) > 0);
    }

    @Test
    public void saveUpdatesSettingsRowAndNextProbeUsesNewSite() throws Exception {
        settings(site, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.editsite)).setText(site + "/new");
        ((EditText) activity.findViewById(R.id.edittime)).setText("7");
        activity.findViewById(R.id.savedata).performClick();

        assertEquals(1, count("tbdatabank", "siteto = ? AND timeto = 7 AND timetotot = 7000", site + "/new"));
        assertEquals(1, count("tbdatabank", "1"));
        assertEquals("Save Completed : ", ShadowToast.getTextOfLatestToast());
        await(() -> count("tbllog1", "lokasi = ? AND status = 'ON' AND pingtime = 7", site + "/new") > 0);
    }

    @Test
    public void saveKeepsSettingsWhenIntervalCannotBeScheduled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (String seconds : new String[]{"", "0", "2147484"}) {
            ((EditText) activity.findViewById(R.id.edittime)).setText(seconds);
            activity.findViewById(R.id.savedata).performClick();
            assertEquals("Interval must be 1 to 2147483 seconds", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, count("tbdatabank", "timeto = 5 AND timetotot = 5000"));
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void refreshShowsLogNewestFirstWithEveryColumn() throws Exception {
        ContentValues old = new ContentValues();
        old.put("lokasi", "old.example");
        old.put("status", "OFF");
        old.put("pingtime", 9);
        insert("tbllog1", old);
        settings(site, 3600);
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> count("tbllog1", "status = 'ON'") > 0);

        activity.findViewById(R.id.butRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.my_recycler_view_pos);
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("2 " + site + " 3600 ON WIFI", text(newest, R.id.textidno) + " " + text(newest, R.id.textsite) + " "
                + text(newest, R.id.textpingtime) + " " + text(newest, R.id.textstatus) + " " + text(newest, R.id.textconn));
        assertTrue(text(newest, R.id.texttime).matches("\\d\\d-\\d\\d-\\d{4} +\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1 old.example OFF", text(list.getChildAt(1), R.id.textidno) + " "
                + text(list.getChildAt(1), R.id.textsite) + " " + text(list.getChildAt(1), R.id.textstatus));
    }

    @Test
    public void refreshKeepsWorkingWhileProbesLog() {
        settings(site, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
            activity.findViewById(R.id.butRefresh).performClick();
        }
        assertTrue(count("tbllog1", "1") >= 2);
    }

    @Test
    public void clearDeletesEveryLogRowAndEmptiesList() throws Exception {
        settings(site, 3600);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> count("tbllog1", "1") > 0);

        activity.findViewById(R.id.butclear).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("tbllog1", "1"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.my_recycler_view_pos)).getAdapter().getItemCount());
    }

    @Test
    public void helpOpensHelpScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.butHelp).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(help.class.getName(), started.getComponent().getClassName());
        activity.getPackageManager().getActivityInfo(started.getComponent(), 0);
        help screen = Robolectric.buildActivity(help.class, started).setup().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void stopClosesMainScreenAndEndsProbing() throws Exception {
        settings(site, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> count("tbllog1", "1") > 0);

        controller.get().findViewById(R.id.butStop).performClick();

        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertStopsLogging();
    }

    @Test
    public void aboutOpensByItsIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, about.class);
        context.getPackageManager().getActivityInfo(new ComponentName(context, about.class), 0);

        about screen = Robolectric.buildActivity(about.class, intent).setup().get();

        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
