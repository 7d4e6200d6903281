package com.syrotro.internetconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest extends TestSite {

    private ServiceController<FloatingViewService> controller;
    private boolean destroyed;

    @After
    public void destroy() {
        if (controller != null && !destroyed) controller.destroy();
    }

    /** Starts the service by its Intent on a settings row for the given site; returns the overlay. */
    private View start(String site, int seconds) {
        settings(site, seconds);
        Context app = RuntimeEnvironment.getApplication();
        FloatingViewService service = new FloatingViewService();
        controller = ServiceController.of(service, new Intent(app, FloatingViewService.class));
        // Android gives a service a context of its own whose outer context is the service, so that
        // views it inflates find android:onClick handlers on it; Robolectric hands it the app's.
        Context own = app.createConfigurationContext(app.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(own, "setOuterContext", ClassParameter.from(Context.class, service));
        ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", own);
        controller.create();
        List<View> views = overlays();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static void assertExpanded(View overlay, boolean expanded) {
        assertEquals(expanded ? View.GONE : View.VISIBLE, overlay.findViewById(R.id.layoutCollapsed).getVisibility());
        assertEquals(expanded ? View.VISIBLE : View.GONE, overlay.findViewById(R.id.layoutExpanded).getVisibility());
    }

    @Test
    public void startAddsCollapsedOverlayTopRightAndProbes() throws Exception {
        List<ShadowMediaPlayer> alarms = alarms();
        network(ConnectivityManager.TYPE_WIFI);
        View overlay = start(site, 1);
        List<Boolean> onMain = onMainThread(overlay.findViewById(R.id.collapsed_iv));

        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        assertExpanded(overlay, false);
        await(() -> count("tbllog1", "lokasi = ? AND status = 'ON' AND pingtime = 1 AND typenet IS NULL", site) > 0);
        await(() -> overlay.findViewById(R.id.con1).isSelected());
        assertTrue(overlay.findViewById(R.id.collapsed_iv).isSelected());

        server.stop(0);
        await(() -> count("tbllog1", "lokasi = ? AND status = 'OFF'", site) > 0);
        await(() -> playing(alarms));
        assertFalse(overlay.findViewById(R.id.collapsed_iv).isSelected());
        assertFalse(onMain.contains(false));

        controller.destroy();
        destroyed = true;
        Thread.sleep(500);
        assertReleasedOnCompletion(alarms);
    }

    @Test
    public void probeOfSiteThatNeverAnswersLogsOffAfterReadTimeout() throws Exception {
        String silent = silentSite();
        start(silent, 1);

        await(() -> count("tbllog1", "lokasi = ? AND status = 'OFF'", silent) > 0);
    }

    @Test
    public void tapExpandsAndCloseCollapses() {
        View overlay = start(site, 3600);

        overlay.findViewById(R.id.collapsed_iv).performClick();
        assertExpanded(overlay, true);

        overlay.findViewById(R.id.buttonClosed2).performClick();
        assertExpanded(overlay, false);
    }

    @Test
    public void dragMovesOverlayByFingerOffset() {
        View overlay = start(site, 3600);
        View parent = overlay.findViewById(R.id.relativeLayoutParent);

        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 530, 550, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals("30 50", params.x + " " + params.y);

        parent.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 540, 560, 0));
        assertEquals("40 60", params.x + " " + params.y);
    }

    @Test
    public void setupButtonOpensSetupAndCollapses() {
        View overlay = start(site, 3600);
        overlay.findViewById(R.id.collapsed_iv).performClick();

        overlay.findViewById(R.id.butsetup).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(setup.class.getName(), started.getComponent().getClassName());
        assertEquals("ok", started.getStringExtra("awalboot"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertExpanded(overlay, false);
    }

    @Test
    public void stopButtonStopsServiceRemovesOverlayAndProbing() throws Exception {
        View overlay = start(site, 1);
        await(() -> count("tbllog1", "status = 'ON'") > 0);

        overlay.findViewById(R.id.buttonStop).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FloatingViewService.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        destroyed = true;

        assertTrue(overlays().isEmpty());
        assertStopsLogging();
    }

    @Test
    public void pingResultIsNullWithoutTheDevicePingBinary() {
        assertNull(FloatingViewService.getPingResult("127.0.0.1"));
    }
}
