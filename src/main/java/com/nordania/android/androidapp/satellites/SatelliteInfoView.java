/*
 * Shows satellite counts for five constellations in text views inflated from view_satellite_info.
 * Each constructor inflates the layout and binds the five fields through initViews. After that,
 * setCounts writes each count as decimal text, and resetSatellites writes zero into all five. The
 * getters, the setters and setCounts all throw Kotlin's UninitializedPropertyAccessException when
 * a field is still null, so initViews must run before any of them. Null arguments to constructors
 * and setters are rejected by Kotlin's Intrinsics checks before anything is stored.
 */
package com.nordania.android.androidapp.satellites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordania.android.androidapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class SatelliteInfoView extends LinearLayout {
    /**
     * Bound by initViews. The field is public, so outside code can also assign it directly and
     * skip the null check that the setter applies.
     */
    public TextView gpsTextView;

    public TextView glonassTextView;

    public TextView beidouTextView;

    public TextView galileoTextView;

    public TextView sbasTextView;

    /**
     * Replaces the bound view, and a null argument fails the parameter check, so this path never
     * stores null. The other four setters follow the same pattern.
     */
    public final void setBeidouTextView(TextView textView)
    {
        if (textView != null)
        {
            this.beidouTextView = textView;
            return;
        }
        // checkNotNullParameter throws for the null argument, so the throw null after it is never
        // reached and only ends the branch for flow analysis.
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        throw null;
    }

    public final void setGalileoTextView(TextView textView)
    {
        if (textView != null)
        {
            this.galileoTextView = textView;
            return;
        }
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        throw null;
    }

    public final void setGlonassTextView(TextView textView)
    {
        if (textView != null)
        {
            this.glonassTextView = textView;
            return;
        }
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        throw null;
    }

    public final void setGpsTextView(TextView textView)
    {
        if (textView != null)
        {
            this.gpsTextView = textView;
            return;
        }
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        throw null;
    }

    public final void setSbasTextView(TextView textView)
    {
        if (textView != null)
        {
            this.sbasTextView = textView;
            return;
        }
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        throw null;
    }

    public SatelliteInfoView(Context context)
    {
        super(context);
        if (context != null)
        {
            initViews(context);
            return;
        }
        Intrinsics.checkNotNullParameter(context, "context");
        throw null;
    }

    /**
     * The two-argument form, used for XML inflation, also requires a non-null attribute set,
     * although initViews never reads it.
     */
    public SatelliteInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (context == null)
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attrs != null)
        {
            initViews(context);
            return;
        } else
        {
            Intrinsics.checkNotNullParameter(attrs, "attrs");
            throw null;
        }
    }

    /**
     * The third argument passes straight to LinearLayout as the default style attribute. attrs is
     * not checked here.
     */
    public SatelliteInfoView(Context context, AttributeSet attrs, int i)
    {
        super(context, attrs, i);
        if (context != null)
        {
            initViews(context);
            return;
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    /**
     * Same as setCounts(0, 0, 0, 0, 0), so every label reads "0".
     */
    public final void resetSatellites()
    {
        setCounts(0, 0, 0, 0, 0);
    }

    /**
     * Writes each argument as its decimal string, so gps 7 shows "7" and a negative value is
     * written as is, -1 showing "-1". Views are updated in the order gps, glonass, beidou,
     * galileo, sbas, so if a later field is unbound, the earlier labels have already changed
     * before the exception.
     */
    public final void setCounts(int gps, int glonass, int beidou, int galileo, int sbas)
    {
        TextView textview = gpsTextView;
        if (textview != null)
        {
            textview.setText(String.valueOf(gps));
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("gpsTextView");
            throw null;
        }
        textview = glonassTextView;
        if (textview != null)
        {
            textview.setText(String.valueOf(glonass));
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("glonassTextView");
            throw null;
        }
        textview = beidouTextView;
        if (textview != null)
        {
            textview.setText(String.valueOf(beidou));
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("beidouTextView");
            throw null;
        }
        textview = galileoTextView;
        if (textview != null)
        {
            textview.setText(String.valueOf(galileo));
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("galileoTextView");
            throw null;
        }
        textview = sbasTextView;
        if (textview != null)
        {
            textview.setText(String.valueOf(sbas));
            return;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("sbasTextView");
            throw null;
        }
    }

    public final void initViews(Context context)
    {
        // Inflating with attachToRoot true adds the layout's children under this view and returns
        // this view, so the lookups below search this view's own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_satellite_info, this, true);
        View found = view.findViewById(R.id.gpsTextView);
        // checkExpressionValueIsNotNull throws when an id is missing from the layout, so a layout
        // lacking any of the five ids fails construction instead of leaving a field null.
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.gpsTextView)");
        gpsTextView = (TextView)found;
        found = view.findViewById(R.id.glonassTextView);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.glonassTextView)");
        glonassTextView = (TextView)found;
        found = view.findViewById(R.id.beidouTextView);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.beidouTextView)");
        beidouTextView = (TextView)found;
        found = view.findViewById(R.id.galileoTextView);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.galileoTextView)");
        galileoTextView = (TextView)found;
        found = view.findViewById(R.id.sbasTextView);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.sbasTextView)");
        sbasTextView = (TextView)found;
    }

    /**
     * Returns the bound view, or throws UninitializedPropertyAccessException if initViews has not
     * set it. The four getters below follow the same pattern.
     */
    public final TextView getBeidouTextView()
    {
        TextView textview = beidouTextView;
        if (textview != null)
        {
            return textview;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("beidouTextView");
            throw null;
        }
    }

    public final TextView getGalileoTextView()
    {
        TextView textview = galileoTextView;
        if (textview != null)
        {
            return textview;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("galileoTextView");
            throw null;
        }
    }

    public final TextView getGlonassTextView()
    {
        TextView textview = glonassTextView;
        if (textview != null)
        {
            return textview;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("glonassTextView");
            throw null;
        }
    }

    public final TextView getGpsTextView()
    {
        TextView textview = gpsTextView;
        if (textview != null)
        {
            return textview;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("gpsTextView");
            throw null;
        }
    }

    public final TextView getSbasTextView()
    {
        TextView textview = sbasTextView;
        if (textview != null)
        {
            return textview;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("sbasTextView");
            throw null;
        }
    }
}
