/*
 * Drives the Map tab and the little map with a MapDelegate whose polylines, markers, cameras and
 * map type the tests read back. openMap reopens the tab and hands its fragment a new MapDelegate;
 * tap clicks a fragment button and returns the newest dialog. Track contents come either from
 * receiver fixes sent over ReceiverLink or straight from the activity's MapViewModel.
 */
package com.nordania.android.androidapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.ReceiverLink;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.map.MapViewModel;
import app.util.MapDefaults;
import standin.MapDelegate;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    /**
     * Reassigned by openMap and by the little-map test, so assertions read the map most recently
     * handed to a fragment.
     */
    private MapDelegate map;

    /** Opens the Map tab and hands its fragment a map, as MapView would once the map is ready. */
    private MapsFragment openMap(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_map);
        shadowOf(Looper.getMainLooper()).idle();
        // The Map tab's fragment is the primary navigation fragment of the nav host's child
        // manager; the cast fails if another tab is showing.
        MapsFragment fragment = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        map = new MapDelegate();
        fragment.onMapReady(map.map);
        return fragment;
    }

    /**
     * Returns the newest dialog Robolectric has seen; if the click opened none, that is an earlier
     * dialog or null.
     */
    private AlertDialog tap(MapsFragment fragment, int button) {
        fragment.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void receiverPositionsDrawTrackAndMarker() throws InterruptedException {
        ReceiverLink link = ReceiverLink.connect();
        openMap(link.activity);
        MapDelegate.Marker marker = map.shownMarkers().get(0);
        double[][] fixes = {{0.5, 0.2, 0.3}, {0.5001, 0.2002, 0.6}};
        for (int i = 0; i < fixes.length; i++) {
            // The app passes on at most one position per 200 ms.
            Thread.sleep(250);
            link.receiver.send(20, Receiver.systemState(0, 0, fixes[i][0], fixes[i][1], 10, new float[3], 0f, 0f, (float) fixes[i][2]));
            // A copy of i + 1, because the lambda below can only capture an effectively final
            // variable.
            int points = i + 1;
            // Drawing happens asynchronously, so the loop waits for this fix's point before
            // sleeping and sending the next one.
            ReceiverLink.await("track point " + points, () -> map.polylines.get(0).points.size() == points);
        }
        // The track stores degrees: 0.5 rad is about 28.648° latitude and 0.2 rad about 11.459°
        // longitude.
        LatLng first = new LatLng(fixes[0][0] * 180.0 / Math.PI, fixes[0][1] * 180.0 / Math.PI);
        LatLng last = new LatLng(fixes[1][0] * 180.0 / Math.PI, fixes[1][1] * 180.0 / Math.PI);
        assertEquals(Arrays.asList(first, last), map.polylines.get(0).points);
        assertEquals(1, map.shownMarkers().size());
        assertEquals(last, marker.position);
        // The marker turns with the heading of the latest fix: 0.6 rad is about 34.377°.
        assertEquals(Math.toDegrees(0.6), marker.rotation, 1e-3);
        // Ready with no track: default position at zoom 2; then only the first position centres, at zoom 15.
        assertEquals(2, map.cameras.size());
        assertEquals(2f, map.cameras.get(0).zoom, 0f);
        assertEquals(first, map.camera().target);
        assertEquals(15f, map.camera().zoom, 0f);
        assertTrue(map.camera().animated);
    }

    @Test
    public void mapTypeChooserMapsCodesToItsItemsSavesAndAppliesThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapsFragment fragment = openMap(activity);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType);
        // The index in this array is the item position in the chooser, so picking item i is
        // expected to save and apply codes[i].
        int[] codes = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID};
        int checked = 3;
        // Items 1, 0, 3, 2 choose satellite, normal, hybrid and terrain; checked starts at 3
        // because the map opens as hybrid, and each round expects the chooser to preselect the
        // previous pick.
        for (int item : new int[] {1, 0, 3, 2}) {
            AlertDialog chooser = tap(fragment, R.id.mapTypeButton);
            assertEquals(checked, chooser.getListView().getCheckedItemPosition());
            chooser.getListView().performItemClick(null, item, item);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(chooser.isShowing());
            // The preference holds the GoogleMap code, not the item position; the default -1 makes
            // a missing value fail.
            assertEquals(codes[item], PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_map_type", -1));
            assertEquals(codes[item], map.mapType);
            checked = item;
        }
        assertEquals(-1, fragment.findMapTypeIndex(GoogleMap.MAP_TYPE_NONE));
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_home);
        // Coming back from Home hands the fragment a new MapDelegate, so terrain here, the last
        // pick, must have been applied from the saved preference.
        openMap(activity);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType);
    }

    @Test
    public void theLittleMapShowsAResetButtonThatRecentersIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LittleMapFragment little = new LittleMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, little).commitNow();
        map = new MapDelegate();
        little.onMapReady(map.map);
        ViewGroup root = (ViewGroup) little.getView();
        Button reset = (Button) root.getChildAt(root.getChildCount() - 1);
        assertEquals(activity.getString(R.string.btn_reset_string), reset.getText().toString());
        reset.performClick();
        // Reset moves to the MapDefaults default position at zoom 15 with animation, with no track
        // recorded at all.
        assertEquals(MapDefaults.companion.getDefaultPosition(), map.camera().target);
        assertEquals(15f, map.camera().zoom, 0f);
        assertTrue(map.camera().animated);
    }

    @Test
    public void clearKeepsOnlyTheLastPointOnConfirmAndRecenterGoesThere() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapsFragment fragment = openMap(activity);
        tap(fragment, R.id.recenterButton);
        assertEquals(new LatLng(0, 0), map.camera().target);
        assertEquals(2f, map.camera().zoom, 0f);

        // Confirming a clear on an empty track leaves it empty rather than failing.
        tap(fragment, R.id.clearPathHistoryButton).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), map.polylines.get(0).points);

        // The view model is scoped to the activity, so positions added here reach the fragment's
        // track through the same instance.
        MapViewModel model = ViewModelProviders.of(activity).get(MapViewModel.class);
        LatLng a = new LatLng(55.6, 12.5), b = new LatLng(55.7, 12.6);
        model.addPosition(a);
        model.addPosition(b);
        // Idling lets the track be redrawn with both points before the clear dialog is opened.
        shadowOf(Looper.getMainLooper()).idle();
        tap(fragment, R.id.clearPathHistoryButton).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(a, b), map.polylines.get(0).points);
        tap(fragment, R.id.clearPathHistoryButton).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(b), map.polylines.get(0).points);

        tap(fragment, R.id.recenterButton);
        assertEquals(b, map.camera().target);
        // A recenter onto a track point records no zoom, unlike the zoom-2 move made while the
        // track was empty.
        assertNull(map.camera().zoom);
    }
}
