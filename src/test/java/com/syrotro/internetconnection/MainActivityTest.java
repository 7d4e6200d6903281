package com.syrotro.internetconnection;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOnFreshInstall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Network Connection Check v.2.1", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Cursor c = new ADB_Master(activity).getReadableDatabase().rawQuery("SELECT siteto,timeto,timetotot FROM tbdatabank", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("google.com 5 5000", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        assertEquals("google.com", ((EditText) activity.findViewById(R.id.editsite)).getText().toString());
        assertEquals("5", ((EditText) activity.findViewById(R.id.edittime)).getText().toString());
        assertEquals(BarangAdapterLog.class, ((RecyclerView) activity.findViewById(R.id.my_recycler_view_pos)).getAdapter().getClass());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }
}
