/*
 * Opens a file browser when the span's text is clicked. On devices whose manufacturer is Samsung
 * it launches the My Files app at the app's external files directory, and on others it sends a
 * view-downloads intent. Nothing happens when the fragment has no activity.
 */
package app.bluetooth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.style.ClickableSpan;
import android.view.View;

import com.nordania.android.androidapp.QuickStartGuideFragment;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadsLinkSpan extends ClickableSpan {
    public final QuickStartGuideFragment fragment;

    public DownloadsLinkSpan(QuickStartGuideFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(v == null) { Intrinsics.checkNotNullParameter(v, "v"); throw null; }
        Activity it = fragment.getActivity();
        if(it != null) {
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            if(it == null) { Intrinsics.checkNotNullParameter(it, "activity"); throw null; }

            boolean isSamsung;
            // The name is compared after lower-casing with the default locale, so "Samsung" and
            // "SAMSUNG" both match, and a null manufacturer counts as non-Samsung.
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null) {
                Locale locale = Locale.getDefault();
                Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
                String lowerCaseManufacturer = manufacturer.toLowerCase(locale);
                Intrinsics.checkExpressionValueIsNotNull(lowerCaseManufacturer, "(this as java.lang.String).toLowerCase(locale)");
                isSamsung = Intrinsics.areEqual((Object)lowerCaseManufacturer, (Object)"samsung");
            } else {
                isSamsung = false;
            }

            if (isSamsung) {
                // This is null when the package isn't installed or has no launcher activity, and
                // then the click does nothing.
                Intent launch = it.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                if (launch != null) {
                    Intrinsics.checkExpressionValueIsNotNull(launch, "it");
                    launch.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                    launch.putExtra("samsung.myfiles.intent.extra.START_PATH", it.getExternalFilesDir(null));
                    it.startActivity(launch);
                }
            } else {
                it.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
            }
        }
    }
}
