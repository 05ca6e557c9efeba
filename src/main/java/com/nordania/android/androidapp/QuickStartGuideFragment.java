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
import app.bluetooth.ui.SettingsSpan;
import app.bluetooth.ui.ViewIds;

import j.b.k.a;
import j.b.k.l_2;

import java.util.HashMap;

import l.k.g;

/**
 * A simple {@link Fragment} subclass.
 */
public final class QuickStartGuideFragment extends Fragment {
    /**
     * The container is passed only to supply layout parameters; with attachToRoot false the
     * returned view is not added to it here.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
            com.nordania.android.androidapp.R.layout.fragment_quick_start_guide,
            container,
            false
        );
    }

    @Override
    public void a(Bundle savedInstanceState) {
        l_2 activity;
        H = true;
        activity = (l_2) g();
        if (activity != null) {
            // The toolbar must be installed before the action bar is read below; otherwise there
            // would be no action bar to show the back button on.
            activity.a((Toolbar) findView(ViewIds.toolbar));
        }
        activity = (l_2) g();
        if (activity != null) {
            a supportActionBar = activity.l();
            if (supportActionBar != null) {
                supportActionBar.c(true); // Shows back button
            }
        }
        d(true); // This Fragment has an options menu
        Activity host = g();
        if (host != null) {
            host.setTitle(a(com.nordania.android.androidapp.R.string.quick_start_guide_title));
        }
        // Each step below inserts a label into a template, then marks that label as clickable. The
        // same label string is used for both, so the link covers exactly the inserted text.
        String androidSettingsStr = a(com.nordania.android.androidapp.R.string.android_settings);
        String configure1Str = String.format(
            a(com.nordania.android.androidapp.R.string.quick_start_guide_configure1),
            androidSettingsStr
        );
        SpannableStringBuilder configure1SpanStr;
        configure1SpanStr = new SpannableStringBuilder(configure1Str);
        GuideSpan androidSettingsSpan = new GuideSpan(this);
        // The span starts at the returned position and runs for the label's length. It therefore
        // covers the label only if that position is where the label sits in the formatted text.
        int androidSettingsPos = g.a(configure1Str, androidSettingsStr, 0, false, 6);
        configure1SpanStr.setSpan(
            androidSettingsSpan,
            androidSettingsPos,
            androidSettingsPos + androidSettingsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(ViewIds.configureItem1)).setTextWithMovement(
            configure1SpanStr,
            LinkMovementMethod.getInstance()
        );
        String appSettingsStr = a(com.nordania.android.androidapp.R.string.app_settings);
        String configure2Str = String.format(
            a(com.nordania.android.androidapp.R.string.quick_start_guide_configure2),
            appSettingsStr
        );
        SpannableStringBuilder configure2SpanStr;
        configure2SpanStr = new SpannableStringBuilder(configure2Str);
        SettingsLinkSpan settingsClick = new SettingsLinkSpan(this);
        int settingsPos1 = g.a(configure2Str, appSettingsStr, 0, false, 6);
        configure2SpanStr.setSpan(
            settingsClick,
            settingsPos1,
            settingsPos1 + appSettingsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(ViewIds.configureItem2)).setTextWithMovement(
            configure2SpanStr,
            LinkMovementMethod.getInstance()
        );
        String homeStr = a(com.nordania.android.androidapp.R.string.home_fragment_title);
        String configure3Str = String.format(
            a(com.nordania.android.androidapp.R.string.quick_start_guide_configure3),
            homeStr
        );
        SpannableStringBuilder configure3SpanStr;
        configure3SpanStr = new SpannableStringBuilder(configure3Str);
        HomeLinkSpan homeClick = new HomeLinkSpan(this);
        int homePos = g.a(configure3Str, homeStr, 0, false, 6);
        configure3SpanStr.setSpan(
            homeClick,
            homePos,
            homePos + homeStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((NumberedItemView) findView(ViewIds.configureItem3)).setTextWithMovement(
            configure3SpanStr,
            LinkMovementMethod.getInstance()
        );
        String settingsStr = a(com.nordania.android.androidapp.R.string.app_settings);
        String additionalFeaturesString = String.format(
            a(com.nordania.android.androidapp.R.string.quick_start_guide_additional_logging),
            settingsStr
        );
        SpannableStringBuilder additionalFeaturesSpannableString;
        additionalFeaturesSpannableString =
                new SpannableStringBuilder(additionalFeaturesString);
        SettingsSpan settingsClick2 = new SettingsSpan(this);
        // Bolds the first 12 characters of the formatted text, whatever they are. The range is
        // fixed, so a translation shorter than 12 characters makes setSpan throw.
        // INCLUSIVE_INCLUSIVE also bolds text later inserted at either edge.
        additionalFeaturesSpannableString.setSpan(
            new StyleSpan(Typeface.BOLD),
            0,
            12,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        int settingsPos2 = g.a(additionalFeaturesString, settingsStr, 0, false, 6);
        additionalFeaturesSpannableString.setSpan(
            settingsClick2,
            settingsPos2,
            settingsPos2 + settingsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // This one is a plain TextView, so the movement method is set on it directly instead of
        // through setTextWithMovement.
        TextView additionalFeaturesTextView = (TextView) findView(ViewIds.additionalFeaturesLoggingTextView);
        additionalFeaturesTextView.setText(additionalFeaturesSpannableString);
        additionalFeaturesTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String downloadsStr = a(com.nordania.android.androidapp.R.string.downloads);
        String retrieve2Str = String.format(
            a(com.nordania.android.androidapp.R.string.quick_start_retrieve_data_2),
            downloadsStr
        );
        SpannableStringBuilder retrieve2SpanStr;
        retrieve2SpanStr = new SpannableStringBuilder(retrieve2Str);
        DownloadsLinkSpan downloadClick = new DownloadsLinkSpan(this);
        int downloadsPos = g.a(retrieve2Str, downloadsStr, 0, false, 6);
        retrieve2SpanStr.setSpan(
            downloadClick,
            downloadsPos,
            downloadsPos + downloadsStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    @Override
    public void b0() {
        // Cached views belong to the current layout, so the cache is emptied here and later
        // findView calls look them up again.
        H = true;
        clearViewCache();
    }

    @Override
    public boolean a(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Returns true only when the back button is handled and a root view exists. Every
            // other item falls through to super and returns false.
            case android.R.id.home: {
                View view = K();
                if (view != null) {
                    i.a.a.a.a.a(view).c();
                    return true;
                }
                break;
            }
        }
        super.a(item);
        return false;
    }

    /**
     * Builds an intent for the system Bluetooth settings screen and passes it to a.
     */
    public final void openBluetoothSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        a(intent);
    }

    public HashMap viewCache;

    /**
     * Looks up views by id once and caches them. When there is no root view, it returns null
     * without caching. A lookup that finds nothing stores null, so the next call searches again.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View result = (View) viewCache.get(id);
        if (result == null) {
            result = K();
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
}
