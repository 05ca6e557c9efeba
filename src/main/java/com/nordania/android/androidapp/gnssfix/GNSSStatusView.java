/*
 * Compound widget that inflates its own layout into itself and exposes two setters: one writes a
 * fix-type string into a text view, the other shows or hides a status indicator. Every constructor
 * calls initViews, so both child references are filled before any setter can run. Null arguments
 * where a non-null is required throw through Intrinsics.
 */
package com.nordania.android.androidapp.gnssfix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordania.android.androidapp.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Small widget that displays the GNSS fix type.
 */
public final class GNSSStatusView extends LinearLayout {
  public TextView fixTextView;
  public View    ntripIndicator;

  public GNSSStatusView(Context context) {
    super(context);
    if (context == null) Intrinsics.checkNotNullParameter(context, "context");
    initViews(context);
  }

  public GNSSStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (context == null) Intrinsics.checkNotNullParameter(context, "context");
    if (attrs == null) Intrinsics.checkNotNullParameter(attrs, "attrs");
    initViews(context);
  }

  public GNSSStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (context == null) Intrinsics.checkNotNullParameter(context, "context");
    initViews(context);
  }

  public final void initViews(Context context) {
    // With attachToRoot set to true, inflate returns this view itself, so the lookups below search
    // the children that were just added.
    View view = LayoutInflater.from(context).inflate(R.layout.view_gnss_status, this, true);
    fixTextView = view.findViewById(R.id.gnssFixTextView);
    ntripIndicator = view.findViewById(R.id.ntripIndicator);
  }

  public final void setGNSSFixType(String fixType) {
    if (fixType == null) Intrinsics.checkNotNullParameter(fixType, "fixType");
    fixTextView.setText(fixType);
  }

  /**
   * Visually signal via the visibility of the indicator whether NTRIP is currently active or not.
   */
  public final void setNtripStatus(boolean ntripActive) {
    // INVISIBLE rather than GONE keeps the indicator's space in the layout, so toggling it does
    // not shift the text beside it.
    ntripIndicator.setVisibility(ntripActive ? VISIBLE : INVISIBLE);
  }
}
