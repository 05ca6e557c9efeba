/*
 * Opens the quick start guide from the settings list and checks its numbered and bulleted items
 * and each in-text link. tapLink checks that an item has exactly one link covering its label and
 * that taps can reach it, then clicks it. External links must start system activities, and in-app
 * links must navigate to the right tab. Those navigations leave the guide, so openGuide is called
 * again before the next link, and last the up arrow must return to settings.
 */
package com.nordania.android.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordania.android.androidapp.settings.SettingsFragment;
import com.nordania.android.androidapp.views.BulletPointView;
import com.nordania.android.androidapp.views.NumberedItemView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickStartGuideFragmentTest {

    private MainActivity activity;

    @Before
    public void start() {
        // Each test gets a freshly started activity showing Home.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int destination() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Settings tab, then a tap on the guide's row in the settings list. */
    private void openGuide() {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_settings);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView list = settings.getListView();
        // The row is found by preference key, so the test does not depend on its place in the
        // list.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("pref_quick_start_guide");
        list.scrollToPosition(row);
        // The scrolled row is laid out only once the looper runs; until then
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        assertEquals(R.id.quickStartGuideFragment, destination());
    }

    /** Checks that the one link in the text covers exactly its label and that taps reach it, then clicks it. */
    private void tapLink(int viewId, int labelRes) {
        View item = activity.findViewById(viewId);
        // NumberedItemView keeps its text in textView; other ids are plain TextViews.
        TextView text = item instanceof NumberedItemView ? ((NumberedItemView) item).textView : (TextView) item;
        Spanned spanned = (Spanned) text.getText();
        String label = activity.getString(labelRes);
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span must start where the label first occurs and cover exactly its text, so a span
        // shifted by even one character fails.
        int start = spanned.toString().indexOf(label);
        assertEquals(label, spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals(start, spanned.getSpanStart(links[0]));

        // Without LinkMovementMethod, taps on the text would not reach the span, so this is
        // checked before clicking the span directly.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        links[0].onClick(text);
        idle();
    }

    @Test
    public void guideStepsLinkToTheirTargetsAndBackArrowGoesBack() {
        openGuide();
        assertEquals("1.", ((NumberedItemView) activity.findViewById(R.id.configureItem1)).numberTextView.getText().toString());
        assertEquals("3.", ((NumberedItemView) activity.findViewById(R.id.configureItem3)).numberTextView.getText().toString());
        assertEquals(activity.getString(R.string.quick_start_retrieve_data_1),
                ((NumberedItemView) activity.findViewById(R.id.retrieveItem1)).textView.getText().toString());
        assertEquals(activity.getString(R.string.quick_start_guide_additional_ntrip),
                ((BulletPointView) activity.findViewById(R.id.additionalFeaturesNtrip)).textView.getText().toString());

        // External links start system activities: Bluetooth settings, then the downloads view.
        tapLink(R.id.configureItem1, R.string.android_settings);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        tapLink(R.id.retrieveItem2, R.string.downloads);
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(activity).getNextStartedActivity().getAction());

        // In-app links navigate away from the guide, so it is reopened before the next link.
        tapLink(R.id.configureItem2, R.string.app_settings);
        assertEquals(R.id.nav_settings, destination());
        openGuide();
        tapLink(R.id.additionalFeaturesLoggingTextView, R.string.app_settings);
        assertEquals(R.id.nav_settings, destination());
        openGuide();
        tapLink(R.id.configureItem3, R.string.home_fragment_title);
        assertEquals(R.id.nav_home, destination());

        openGuide();
        // The up arrow is taken as the action bar's ImageButton child; the last one found is used.
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        ImageButton up = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) up = (ImageButton) bar.getChildAt(i);
        }
        up.performClick();
        idle();
        // Up returns to the settings screen that opened the guide.
        assertEquals(R.id.nav_settings, destination());
    }
}
