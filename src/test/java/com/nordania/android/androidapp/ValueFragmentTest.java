/*
 * Sends one fix from the receiver side for each display unit and checks that the Values tab shows
 * its height and speed in that unit; coordinates and angles are checked once, after the Imperial
 * round.
 */
package com.nordania.android.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class ValueFragmentTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void receiverPositionsShowInEachUnit() throws InterruptedException {
        ReceiverLink link = ReceiverLink.connect();
        ((BottomNavigationView) link.activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_values);
        shadowOf(Looper.getMainLooper()).idle();
        String[] units = {"Metric", "Imperial"};
        // Worked from the fix below: 100 m is 328.080 ft; velocity (3, 4, 0) gives 5 m/s, which is
        // 18 km/h, and 18 / 1.6 = 11.25 mph.
        String[][] shown = {{"100.000 m", "18.000 km/h"}, {"328.080 ft", "11.250 mph"}};
        for (int i = 0; i < units.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(link.activity).edit().putString("pref_value_unit", units[i]).commit();
            // The app passes on at most one position per 200 ms.
            Thread.sleep(250);
            // Angles go in as radians: 0.5 and -0.25 show as 28.647890° and -14.323945°, roll 0.1
            // as 5.730°, pitch -0.2 as -11.459° and heading 1 as 57.296°.
            link.receiver.send(20, Receiver.systemState(0, 0, 0.5, -0.25, 100, new float[] {3, 4, 0}, 0.1f, -0.2f, 1f));
            String speed = shown[i][1];
            // The screen updates asynchronously, so the test waits for the speed text and then
            // reads the height of the same fix without waiting again.
            ReceiverLink.await(speed, () -> text(link.activity, R.id.txtSpeed).equals(speed));
            assertEquals(shown[i][0], text(link.activity, R.id.txtHeight));
        }
        assertEquals("28.647890°", text(link.activity, R.id.txtLatitude));
        assertEquals("-14.323945°", text(link.activity, R.id.txtLongitude));
        assertEquals("5.730°", text(link.activity, R.id.txtRoll));
        assertEquals("-11.459°", text(link.activity, R.id.txtPitch));
        assertEquals("57.296°", text(link.activity, R.id.txtHeading));
    }
}
