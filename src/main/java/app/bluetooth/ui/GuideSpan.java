/*
 * Clickable text span that calls openBluetoothSettings on the fragment given at construction. A
 * null click view raises a NullPointerException before that call.
 */
package app.bluetooth.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.nordania.android.androidapp.QuickStartGuideFragment;

import kotlin.jvm.internal.Intrinsics;

public final class GuideSpan extends ClickableSpan {
    public final QuickStartGuideFragment fragment;

    public GuideSpan(QuickStartGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        }
        this.fragment.openBluetoothSettings();
    }
}
