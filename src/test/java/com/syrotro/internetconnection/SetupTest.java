package com.syrotro.internetconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupTest extends TestSite {

    @Test
    public void openShowsStoredSettingsAndProbes() throws Exception {
        settings(site, 1);
        List<ShadowMediaPlayer> alarms = alarms();
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(setup.class.getName(), launchers.get(1).activityInfo.name);
        ActivityController<setup> controller = Robolectric.buildActivity(setup.class, new Intent(Intent.ACTION_MAIN).setClassName(app, launchers.get(1).activityInfo.name)).setup();
        setup screen = controller.get();
        List<Boolean> onMain = onMainThread(screen.findViewById(R.id.collapsed_iv));

        assertEquals(site, text(screen.getWindow().getDecorView(), R.id.editsite));
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.edittime));
        assertTrue(((RecyclerView) screen.findViewById(R.id.my_recycler_view_pos)).getAdapter() instanceof BarangAdapterLog);
        await(() -> count("tbllog1", "lokasi = ? AND status = 'ON' AND pingtime = 1 AND typenet IS NULL", site) > 0);
        assertTrue(screen.findViewById(R.id.collapsed_iv).isSelected());

        server.stop(0);
        await(() -> count("tbllog1", "status = 'OFF' AND typenet IS NULL") > 0);
        await(() -> playing(alarms));
        assertFalse(screen.findViewById(R.id.collapsed_iv).isSelected());
        assertFalse(onMain.contains(false));

        screen.findViewById(R.id.butStop).performClick();
        controller.destroy();
        assertStopsLogging();
        assertReleasedOnCompletion(alarms);
    }

    @Test
    public void probeOfSiteThatNeverAnswersLogsOffAfterReadTimeout() throws Exception {
        String silent = silentSite();
        settings(silent, 1);
        Robolectric.buildActivity(setup.class).setup();

        await(() -> count("tbllog1", "lokasi = ? AND status = 'OFF'", silent) > 0);
    }

    @Test
    public void refreshClearAndStop() throws Exception {
        settings(site, 3600);
        setup screen = Robolectric.buildActivity(setup.class).setup().get();
        await(() -> count("tbllog1", "status = 'ON'") > 0);
        RecyclerView list = screen.findViewById(R.id.my_recycler_view_pos);

        screen.findViewById(R.id.butRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("1 " + site + " 3600 ON", text(row, R.id.textidno) + " " + text(row, R.id.textsite) + " "
                + text(row, R.id.textpingtime) + " " + text(row, R.id.textstatus));

        screen.findViewById(R.id.butclear).performClick();
        assertEquals(0, count("tbllog1", "1"));
        assertEquals(0, list.getAdapter().getItemCount());

        screen.findViewById(R.id.butStop).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveWritesSettingsAndRestartsMonitorOnlyWithPermission() throws Exception {
        settings(site, 3600);
        setup screen = Robolectric.buildActivity(setup.class).setup().get();
        ((EditText) screen.findViewById(R.id.editsite)).setText("127.0.0.1:1");
        ShadowSettings.setCanDrawOverlays(false);
        ((EditText) screen.findViewById(R.id.edittime)).setText("");
        screen.findViewById(R.id.savedata).performClick();
        assertEquals("Interval must be 1 to 2147483 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("tbdatabank", "timetotot = 3600000"));

        ((EditText) screen.findViewById(R.id.edittime)).setText("2");
        screen.findViewById(R.id.savedata).performClick();
        assertEquals(1, count("tbdatabank", "siteto = ? AND timeto = 2 AND timetotot = 2000", "127.0.0.1:1"));
        assertEquals(1, count("tbdatabank", "1"));
        assertEquals("Save Completed : ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowToast.reset();
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.savedata).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());
        assertEquals("Save Completed : ", ShadowToast.getTextOfLatestToast());
    }
}
