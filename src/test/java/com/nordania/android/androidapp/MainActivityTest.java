/*
 * Starts MainActivity and checks that it opens on Home and that each bottom-navigation tab shows
 * its fragment, ending back on Home. Along the way, it checks that observers on panelViewModel's
 * enabled state exist only while Home is the screen shown.
 */
package com.nordania.android.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordania.android.androidapp.map.MapsFragment;
import com.nordania.android.androidapp.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The screen shown is the NavHostFragment's primary navigation fragment.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void startsOnHomeAndEachTabOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.nav_home, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertTrue(shown(activity) instanceof HomeFragment);
        // Keeps this Home so its panelViewModel can be watched across the tab changes.
        HomeFragment home = (HomeFragment) shown(activity);

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        int[] tabs = {R.id.nav_map, R.id.nav_values, R.id.nav_settings, R.id.nav_home};
        Class<?>[] screens = {MapsFragment.class, ValueFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(activity)));
            // Home's observers go with its view, so each return to Home observes once
            assertEquals(screens[i].getSimpleName(), i == 3, home.panelViewModel.getEnabled().hasObservers());
        }
    }
}
