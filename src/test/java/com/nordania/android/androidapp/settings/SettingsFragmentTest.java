/*
 * Drives the real MainActivity under Robolectric, switching to the Settings tab and acting on
 * preference rows as a user would: openSettings finds the fragment, tap clicks a row and returns
 * the newest dialog, and enter fills a dialog field and presses OK. Every step that posts work to
 * the main looper is followed by an idle, because posted work runs only then. Each test seeds
 * default shared preferences before start(), so the fragment reads them when it is created. Tests
 * then check stored values, preference summaries and the texts on screen. Permission prompts are
 * answered through answerPermission, and started intents are read back from the activity's shadow.
 */
package com.nordania.android.androidapp.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Set by start(); every test calls it once, after any seeding of preferences.
     */
    private MainActivity activity;
    private SettingsFragment settings;

    /** Switches MainActivity to the Settings tab and returns the fragment shown. */
    static SettingsFragment openSettings(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_settings);
        // Runs the posted navigation, so the Settings destination exists before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        // The nav host's child manager holds the destination fragment, and its primary navigation
        // fragment is the one shown now.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the row of preference {@code key} in the settings list; returns the latest dialog. */
    static AlertDialog tap(SettingsFragment settings, String key) {
        RecyclerView list = settings.getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled in and laid out first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest dialog of the whole test, not only one this tap opened: a tap that
        // opens none returns an earlier dialog, or null if none was ever shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Replaces the text of {@code field}, presses OK of {@code dialog} and idles. */
    static void enter(AlertDialog dialog, EditText field, String text) {
        field.setText(text);
        // The positive button commits the text, and the idle lets the change listeners and summary
        // updates run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under {@code view}. */
    static String texts(View view) {
        // Each text gets a newline, so contains("NTRIP on\n") matches only a text ending in "NTRIP
        // on"; a text such as "NTRIP online" gives "NTRIP online\n" and does not match.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a group adds nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = openSettings(activity);
    }

    private SharedPreferences prefs() {
        // The file the tests seed and read back; values committed here before start() show in the
        // summaries after start().
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Answers the last permission request as the system does. */
    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The intent carries one result, so it answers a request for a single permission, which is
        // all these tests make.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the answer through the activity-result path the platform uses for permission
        // requests, so the app's permission callback runs as on a device.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog editText(String key, String text) {
        AlertDialog dialog = tap(settings, key);
        // android.R.id.edit is the text field of the preference's edit dialog.
        enter(dialog, dialog.findViewById(android.R.id.edit), text);
        return dialog;
    }

    @Test
    public void newHostIsStoredAndShown() {
        start();
        editText("pref_ntrip_host", "127.0.0.1");
        assertEquals("127.0.0.1", prefs().getString("pref_ntrip_host", null));
        assertEquals("127.0.0.1", settings.findPreference("pref_ntrip_host").getSummary());
        assertTrue(texts(settings.getListView()).contains("127.0.0.1"));
    }

    @Test
    public void changedHostOrPortResetsNtripButTheSameValueDoesNot() {
        prefs().edit().putString("pref_ntrip_host", "caster").putString("pref_ntrip_mountpoint", "MP")
                .putBoolean("pref_ntrip_enable", true).commit();
        start();
        CheckBoxPreference enable = settings.findPreference("pref_ntrip_enable");
        // Same host as stored: the mountpoint and the enable flag must survive.
        editText("pref_ntrip_host", "caster");
        // No port was seeded, yet entering 2101 keeps the mountpoint, so the test expects 2101 to
        // count as the current port.
        editText("pref_ntrip_port", "2101");
        assertEquals("MP", prefs().getString("pref_ntrip_mountpoint", null));
        assertTrue(enable.isChecked());

        // A different port clears the stored mountpoint to "", unchecks and stores enable as
        // false, and blanks the mountpoint summary.
        editText("pref_ntrip_port", "2102");
        assertEquals("", prefs().getString("pref_ntrip_mountpoint", null));
        assertFalse(prefs().getBoolean("pref_ntrip_enable", true));
        assertFalse(enable.isChecked());
        assertEquals("", settings.findPreference("pref_ntrip_mountpoint").getSummary());

        // Seeds again behind the fragment's back, to show a changed host resets the same way.
        prefs().edit().putString("pref_ntrip_mountpoint", "MP").putBoolean("pref_ntrip_enable", true).commit();
        editText("pref_ntrip_host", "127.0.0.1");
        assertEquals("", prefs().getString("pref_ntrip_mountpoint", null));
        assertFalse(prefs().getBoolean("pref_ntrip_enable", true));

        // With user, password and mountpoint set, enable (false after the host reset) toggles: the
        // first tap shows "NTRIP on", the second "NTRIP off".
        prefs().edit().putString("pref_ntrip_user", "user").putString("pref_ntrip_password", "secret")
                .putString("pref_ntrip_mountpoint", "MP").commit();
        for (String shown : new String[]{"NTRIP on\n", "NTRIP off\n"}) {
            tap(settings, "pref_ntrip_enable");
            assertTrue(shown, texts(settings.getListView()).contains(shown));
        }
    }

    @Test
    public void portTakesDigitsOnlyAndPasswordIsMasked() {
        prefs().edit().putString("pref_ntrip_password", "abcd").commit();
        start();
        // The summary masks one star per character: "abcd" gives "****", and "secret" below gives
        // six.
        assertEquals("****", settings.findPreference("pref_ntrip_password").getSummary());
        AlertDialog dialog = tap(settings, "pref_ntrip_password");
        EditText field = dialog.findViewById(android.R.id.edit);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        enter(dialog, field, "secret");
        assertEquals("secret", prefs().getString("pref_ntrip_password", null));
        assertEquals("******", settings.findPreference("pref_ntrip_password").getSummary());

        dialog = tap(settings, "pref_ntrip_port");
        field = dialog.findViewById(android.R.id.edit);
        // Cleared first, so the stored value holds only the typed keys.
        field.setText("");
        // Real key events go through the field's key handling, unlike setText. Of "21a.-05" the
        // test expects the letter, dot and minus dropped, leaving 2, 1, 0 and 5, which is "2105".
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("21a.-05".toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2105", prefs().getString("pref_ntrip_port", null));
    }

    @Test
    public void deviceConfigurationWithoutConnectionShowsTheNotConnectedDialog() {
        start();
        // The last two keys come from string resources rather than literals.
        String[] keys = {"pref_accelerometers_range", "pref_gyroscopes_range", "pref_magnetometer_range",
                "pref_alignment_roll_offset", "pref_alignment_pitch_offset", "pref_alignment_heading_offset",
                activity.getString(R.string.pref_key_manual_init_position), activity.getString(R.string.pref_key_manual_init_heading)};
        for (String key : keys) {
            AlertDialog dialog = tap(settings, key);
            assertTrue(key, dialog.isShowing());
            assertTrue(key, texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.configuration_not_connected_message)));
            // Dismissed so the next row's tap returns its own dialog, not this one.
            dialog.dismiss();
        }
    }

    @Test
    public void dataLoggerAsksForStorageAndReportsADenial() {
        start();
        CheckBoxPreference logger = settings.findPreference("pref_data_logger_enable");
        tap(settings, "pref_data_logger_enable");
        // The checkbox stays unchecked, and false is stored, until the permission request is
        // answered.
        assertFalse(logger.isChecked());
        assertFalse(prefs().getBoolean("pref_data_logger_enable", true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        answerPermission(PackageManager.PERMISSION_DENIED);
        // The denial message appears in the activity's own window rather than in a dialog.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.permission_denied_write_external)));
        assertFalse(logger.isChecked());

        // A second tap asks again, and a grant checks and stores the logger flag.
        tap(settings, "pref_data_logger_enable");
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(logger.isChecked());
        assertTrue(prefs().getBoolean("pref_data_logger_enable", false));
    }

    @Test
    public void deviceListAsksForLocationThenStoresTheAddressAndShowsTheName() {
        // The test later expects this name and address in the device list and in the stored
        // preference.
        Receiver.pair("Receiver", "00:11:22:33:44:55");
        start();
        // No dialog was shown yet, so null proves the first tap only asks for location.
        assertNull(tap(settings, "pref_bluetooth_device"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        answerPermission(PackageManager.PERMISSION_DENIED);
        // After a denial with a rationale to show, the next tap explains first, and its OK asks
        // again: a new request object for the same permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        AlertDialog why = tap(settings, "pref_bluetooth_device");
        assertTrue(texts(why.getWindow().getDecorView()).contains(activity.getString(R.string.dialog_bluetooth_permission_message)));
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(asked.requestedPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granted ahead of the tap, so the tap skips the request and opens the device list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AlertDialog list = tap(settings, "pref_bluetooth_device");
        assertEquals("Receiver", list.getListView().getAdapter().getItem(0).toString());
        // Clicks the first list entry, the paired device named above; the view and id are not
        // needed for the click.
        list.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:55", prefs().getString("pref_bluetooth_device", null));
        assertEquals("Receiver", settings.findPreference("pref_bluetooth_device").getSummary());
    }

    @Test
    public void folderMailAndGuideEntriesOpenTheirTargetsAndTheVersionShows() {
        start();
        assertEquals("2.0.3", settings.findPreference("pref_about_version").getSummary());
        tap(settings, "pref_data_logger_directory");
        // getNextStartedActivity takes started intents in order, so each tap's intent is read
        // right after it.
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(activity).getNextStartedActivity().getAction());
        tap(settings, "pref_email_support");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.support_email_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap(settings, "pref_quick_start_guide");
        // The guide entry navigates inside the app rather than starting an activity.
        assertEquals(R.id.quickStartGuideFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
