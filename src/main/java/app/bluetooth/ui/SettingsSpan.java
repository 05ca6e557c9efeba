package app.bluetooth.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.nordania.android.androidapp.QuickStartGuideFragment;
import com.nordania.android.androidapp.R;

import i.a.a.a.a;

import l.i.b.d;

public final class SettingsSpan extends ClickableSpan {
    public final QuickStartGuideFragment fragment;

    public SettingsSpan(QuickStartGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(v == null) { d.a("v"); throw null; }
        // When fragment.K() is null, the click does nothing. The target is the same as in
        // SettingsLinkSpan.
        View view = this.fragment.K();
        if(view != null) {
            a.a(view).a(R.id.nav_settings, null, null);
        }
    }
}
