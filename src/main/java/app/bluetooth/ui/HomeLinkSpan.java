/*
 * Clickable text span that navigates from the given fragment's view to the nav_home destination,
 * with no arguments or navigation options.
 */
package app.bluetooth.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.nordania.android.androidapp.QuickStartGuideFragment;
import com.nordania.android.androidapp.R;

import androidx.navigation.Navigation;

import kotlin.jvm.internal.Intrinsics;

public final class HomeLinkSpan extends ClickableSpan {
    public final QuickStartGuideFragment fragment;

    public HomeLinkSpan(QuickStartGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(v == null) { Intrinsics.checkNotNullParameter(v, "v"); throw null; }
        // When fragment.getView() is null, the click does nothing. Otherwise it navigates to nav_home.
        View view = this.fragment.getView();
        if(view != null) {
            // findNavController throws IllegalStateException when the view has no NavController,
            // so the click fails if the fragment is not hosted in navigation.
            Navigation.findNavController(view).navigate(R.id.nav_home, null, null);
        }
    }
}
