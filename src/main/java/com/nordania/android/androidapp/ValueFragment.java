/*
 * Shows a live table of latitude, longitude, height, roll, pitch, heading and speed. onCreate
 * fetches the activity-scoped PacketViewModel. onActivityCreated writes zeros, then observes the
 * view model's position stream for the view's lifetime. Each update flows through pushValues to
 * updateDisplay, which converts radians to degrees and picks metric or imperial units from a
 * preference. Views come from the findView cache, which onDestroyView clears.
 */
package com.nordania.android.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.protocol.Position;
import app.bluetooth.ui.PacketViewModel;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass. Displays a screen that shows a table of position, heading and speed data live.
 */
public final class ValueFragment extends Fragment {

    public HashMap viewCache;

    /**
     * Caches findViewById hits by id and returns null when the fragment has no view; a stored null
     * counts as a miss and is looked up again.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View result = (View) viewCache.get(id);
        if (result == null) {
            result = getView();
            if (result == null) {
                return null;
            }
            result = result.findViewById(id);
            viewCache.put(id, result);
        }
        return result;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Stays null if onCreate ran without an activity; onActivityCreated dereferences it without a
     * check.
     */
    public PacketViewModel packetViewModel; // To receive live data

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(com.nordania.android.androidapp.R.string.value_fragment_title);
        }
        FragmentActivity host = getActivity();
        if (host != null) {
            // Scoped to the host activity, so every fragment in that activity shares one instance
            // and sees the same positions.
            packetViewModel =
                ViewModelProviders.of(host).get(PacketViewModel.class);
        } // Get the PacketViewModel from the host activity
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
            com.nordania.android.androidapp.R.layout.fragment_value,
            container,
            false
        );
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Zeros replace the layout's placeholder text until the first position arrives.
        updateDisplay(0.0, 0.0, 0.0, 0f, 0f, 0f, 0f);

        // Whenever a position updates, update all variables of that position
        packetViewModel.getPosition().observe(getViewLifecycleOwner(),
            new Observer() {
                // The view lifecycle owner stops delivery once the view is destroyed, when
                // findView would return null and the casts in updateDisplay would fail.
                @Override
                public void onChanged(Object o) {
                    Position position = (Position) o;
                    if (position != null) {
                        // Speed is the length of the velocity vector: velocity (3, 4, 0) gives 5,
                        // shown as 18.000 km/h, or 11.250 mph in imperial.
                        float speed = (float) Math.sqrt(
                            position.velocity[0] * position.velocity[0] +
                            position.velocity[1] * position.velocity[1] +
                            position.velocity[2] * position.velocity[2]);
                        // Index 0 to 2 of position are latitude, longitude and height, and of
                        // orientation roll, pitch and heading, in that argument order.
                        pushValues(
                            ValueFragment.this,
                            position.position[0],
                            position.position[1],
                            position.position[2],
                            position.orientation[0],
                            position.orientation[1],
                            position.orientation[2],
                            speed
                        );
                    }
                }
            });
    }

    public static final void pushValues(
        ValueFragment fragment,
        double latitude,
        double longitude,
        double height,
        float roll,
        float pitch,
        float heading,
        float speed
    ) {
        // Only forwards to the instance method; the angles are taken as radians, so latitude 1.0
        // displays as 57.295780°.
        fragment.updateDisplay(latitude, longitude, height, roll, pitch, heading, speed);
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This drops views of the destroyed hierarchy so a recreated view is looked up fresh.
        clearViewCache();
    }

    /* Update the table of values
       :latitude the position latitude
       :longitude the position longitude
       :height the position height
       :roll the heading roll
       :pitch the heading pitch
       :heading the heading
       :speed the current speed
       :Return void
    */
    public final void updateDisplay(
        double latitude,
        double longitude,
        double height,
        float roll,
        float pitch,
        float heading,
        float speed
    ) {
        ((TextView) findView(R.id.txtLatitude)).setText(String.format("%.6f", latitude * 180 / Math.PI) + "°");

        ((TextView) findView(R.id.txtLongitude)).setText(String.format("%.6f", longitude * 180 / Math.PI) + "°");

        ((TextView) findView(R.id.txtRoll)).setText(String.format("%.3f", roll * 180 / Math.PI) + "°");

        ((TextView) findView(R.id.txtPitch)).setText(String.format("%.3f", pitch * 180 / Math.PI) + "°");

        ((TextView) findView(R.id.txtHeading)).setText(String.format("%.3f", heading * 180 / Math.PI) + "°");
        // Get the unit preference
        String unitPreference = PreferenceManager.getDefaultSharedPreferences(MainActivity.Companion.getInstance())
            .getString("pref_value_unit", "Metric");

        // The preference defaults to "Metric" when unset. Imperial multiplies metres by 3.2808, so
        // 10 m shows 32.808 ft. Any other stored value leaves height and speed unchanged.
        // String.format uses the default locale, so the decimal separator can be a comma.
        if ("Imperial".equals(unitPreference)) {
            ((TextView) findView(R.id.txtHeight)).setText(String.format("%.3f", height * 3.2808) + " ft");

            ((TextView) findView(R.id.txtSpeed)).setText(String.format("%.3f", (speed * 3.6) / 1.6) + " mph");
        } else if ("Metric".equals(unitPreference)) {
            ((TextView) findView(R.id.txtHeight)).setText(String.format("%.3f", height) + " m");

            ((TextView) findView(R.id.txtSpeed)).setText(String.format("%.3f", speed * 3.6) + " km/h");
        }
    }
}
