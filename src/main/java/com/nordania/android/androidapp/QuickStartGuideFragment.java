/*
 * Builds the quick-start guide screen. After inflating its layout, the fragment installs a toolbar
 * as the action bar when none exists and shows an up button and a title. It then fills several
 * guide items with formatted strings; in each, the inserted label gets a span built with this
 * fragment and is made tappable through LinkMovementMethod. Views are looked up through findView,
 * which keeps findViewById results in viewCache, and onDestroyView empties that cache so a
 * recreated hierarchy is searched afresh. The home menu item navigates up through the Navigation
 * controller, and openBluetoothSettings launches the system Bluetooth settings screen.
 */
package com.nordania.android.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.nordania.android.androidapp.views.NumberedItemView;

import app.bluetooth.ui.DownloadsLinkSpan;
import app.bluetooth.ui.GuideSpan;
import app.bluetooth.ui.HomeLinkSpan;
import app.bluetooth.ui.SettingsLinkSpan;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import androidx.navigation.Navigation;

/**
 * A simple {@link Fragment} subclass.
 */
public final class QuickStartGuideFragment extends Fragment {
    /**
     * Inflates without attaching (false), because the fragment machinery adds the returned view to
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
            com.nordania.android.androidapp.R.layout.fragment_quick_start_guide,
            container,
            false
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppCompatActivity activity;
        super.onActivityCreated(savedInstanceState);
        // getActivity can be null when the fragment is detached, so every use below is guarded.
        activity = (AppCompatActivity) getActivity();
        // An action bar the window already supplies (the app's theme) stays; setting a toolbar
        // over it would throw.
        if (activity != null && activity.getSupportActionBar() == null) {
            // findView depends on the view from onCreateView already existing; if the toolbar id
            // is absent, the cast passes null through to setSupportActionBar.
            activity.setSupportActionBar((Toolbar) findView(R.id.toolbar));
        }
        // The action bar is read again after a toolbar may have been installed, so the up button
        // goes on whichever bar is now active.
        activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true); // Shows back button
            }
        }
        // Without this call the home item would not reach onOptionsItemSelected.
        setHasOptionsMenu(true); // This Fragment has an options menu
        Activity host = getActivity();
        if (host != null) {
            host.setTitle(getString(com.nordania.android.androidapp.R.string.quick_start_guide_title));
        }
        String androidSettingsStr = getString(com.nordania.android.androidapp.R.string.android_settings);
        // The template takes the label through a format placeholder, and indexOf then finds the
        // label again to place the span. indexOf returns the first match, so if the template text
        // already contains the same words earlier, the span lands on that earlier copy. If the
        // label is not found, indexOf gives -1 and setSpan throws.
        String configure1Str = String.format(
            getString(com.nordania.android.androidapp.R.string.quick_start_guide_configure1),
            androidSettingsStr
        );
        SpannableStringBuilder configure1SpanStr;
        configure1SpanStr = new SpannableStringBuilder(configure1Str);
        GuideSpan androidSettingsSpan = new GuideSpan(this);
        int androidSettingsPos = configure1Str.indexOf(androidSettingsStr);
        // The end index is exclusive: a label at index 10 with length 8 covers characters 10 to
        // 17. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        configure1SpanStr.setSpan(
            androidSettingsSpan,
            androidSettingsPos,
            androidSettingsPos + androidSettingsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(R.id.configureItem1)).setTextWithMovement(
            configure1SpanStr,
            LinkMovementMethod.getInstance()
        );
        // This follows the same format, locate and span pattern as the first item, this time with
        // a SettingsLinkSpan.
        String appSettingsStr = getString(com.nordania.android.androidapp.R.string.app_settings);
        String configure2Str = String.format(
            getString(com.nordania.android.androidapp.R.string.quick_start_guide_configure2),
            appSettingsStr
        );
        SpannableStringBuilder configure2SpanStr;
        configure2SpanStr = new SpannableStringBuilder(configure2Str);
        SettingsLinkSpan appSettingsSpan = new SettingsLinkSpan(this);
        int appSettingsPos = configure2Str.indexOf(appSettingsStr);
        configure2SpanStr.setSpan(
            appSettingsSpan,
            appSettingsPos,
            appSettingsPos + appSettingsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(R.id.configureItem2)).setTextWithMovement(
            configure2SpanStr,
            LinkMovementMethod.getInstance()
        );
        // The home screen's own title string is the label, so the span covers exactly the words
        // the user sees in that screen's title.
        String homeStr = getString(com.nordania.android.androidapp.R.string.home_fragment_title);
        String configure3Str = String.format(
            getString(com.nordania.android.androidapp.R.string.quick_start_guide_configure3),
            homeStr
        );
        SpannableStringBuilder configure3SpanStr;
        configure3SpanStr = new SpannableStringBuilder(configure3Str);
        HomeLinkSpan homeClick = new HomeLinkSpan(this);
        int homePos = configure3Str.indexOf(homeStr);
        configure3SpanStr.setSpan(
            homeClick,
            homePos,
            homePos + homeStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(R.id.configureItem3)).setTextWithMovement(
            configure3SpanStr,
            LinkMovementMethod.getInstance()
        );
        // This is the same app_settings string the second item uses, so both settings spans sit on
        // identical label text.
        String settingsStr = getString(com.nordania.android.androidapp.R.string.app_settings);
        String additionalFeaturesString = String.format(
            getString(com.nordania.android.androidapp.R.string.quick_start_guide_additional_logging),
            settingsStr
        );
        SpannableStringBuilder additionalFeaturesSpannableString;
        additionalFeaturesSpannableString =
                new SpannableStringBuilder(additionalFeaturesString);
        SettingsLinkSpan loggingSettingsSpan = new SettingsLinkSpan(this);
        // Bolds the first 12 characters; a formatted string shorter than 12 makes setSpan throw.
        // INCLUSIVE_INCLUSIVE would also bold text inserted at either edge.
        additionalFeaturesSpannableString.setSpan(
            new StyleSpan(Typeface.BOLD),
            0,
            12,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        int loggingSettingsPos = additionalFeaturesString.indexOf(settingsStr);
        additionalFeaturesSpannableString.setSpan(
            loggingSettingsSpan,
            loggingSettingsPos,
            loggingSettingsPos + settingsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // This is a plain TextView rather than a NumberedItemView, so the text and the movement
        // method are set separately. Without the movement method, taps on the span are not
        // dispatched.
        TextView additionalFeaturesTextView = (TextView) findView(R.id.additionalFeaturesLoggingTextView);
        additionalFeaturesTextView.setText(additionalFeaturesSpannableString);
        additionalFeaturesTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String downloadsStr = getString(com.nordania.android.androidapp.R.string.downloads);
        String retrieve2Str = String.format(
            getString(com.nordania.android.androidapp.R.string.quick_start_retrieve_data_2),
            downloadsStr
        );
        SpannableStringBuilder retrieve2SpanStr;
        retrieve2SpanStr = new SpannableStringBuilder(retrieve2Str);
        // Built the same way as the other items, but marks the downloads label in the second
        // retrieve-data step.
        DownloadsLinkSpan downloadClick = new DownloadsLinkSpan(this);
        int downloadsPos = retrieve2Str.indexOf(downloadsStr);
        retrieve2SpanStr.setSpan(
            downloadClick,
            downloadsPos,
            downloadsPos + downloadsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(R.id.retrieveItem2)).setTextWithMovement(
            retrieve2SpanStr,
            LinkMovementMethod.getInstance()
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy; keeping them would hand stale views
        // to the next onActivityCreated.
        clearViewCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This is the up button enabled in onActivityCreated.
            case android.R.id.home: {
                View view = getView();
                if (view != null) {
                    // navigateUp moves to the parent destination of the navigation graph that owns
                    // this view.
                    Navigation.findNavController(view).navigateUp();
                    return true;
                }
                // With no view there is no navigation controller to find, so the item falls
                // through to super.
                break;
            }
        }
        // The superclass result is discarded, so every item not handled above reports false.
        super.onOptionsItemSelected(item);
        return false;
    }

    /**
     * Builds an intent for the system Bluetooth settings screen and starts it.
     */
    public final void openBluetoothSettings() {
        // startActivity through a fragment throws IllegalStateException if the fragment is not
        // attached to an activity.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * A raw map keyed by autoboxed view ids; it stays null until the first findView call.
     */
    public HashMap viewCache;

    /**
     * Returns the view with this id inside the fragment's view and caches hits. It returns null
     * before onCreateView or after the view is gone. A missing id stores null, which the next call
     * treats as a miss and looks up again.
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

    /**
     * Called from onDestroyView; a null map means findView was never used, so there is nothing to
     * clear.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
