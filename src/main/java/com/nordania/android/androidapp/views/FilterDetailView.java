/*
 * A row of four status indicators inflated from view_filter_detail, each drawn as a green or
 * transparent outlined circle. Every constructor inflates the layout and then clears all four
 * indicators through setIndicators. setIndicators finds each image view through findCachedView, so
 * repeated calls reuse one lookup per id. The cache is created on first use and keyed by view id.
 */
package com.nordania.android.androidapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordania.android.androidapp.R;

import java.util.HashMap;


import kotlin.jvm.internal.Intrinsics;

public final class FilterDetailView extends LinearLayout
{
    /**
     * Raw map from a boxed Integer view id to a View, filled by findCachedView. It is null until
     * the first lookup.
     */
    public HashMap viewCache;

    public final void initViews(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.view_filter_detail, this, true);
        // Must run after inflation because setIndicators needs the image views to exist. All four
        // circles start transparent.
        setIndicators(false, false, false, false);
    }

    // Looks up a child view by id once and caches it
    public View findCachedView(int id)
    {
        if (viewCache == null)
        {
            viewCache = new HashMap();
        }
        // The int id is boxed to an Integer for both get and put, so the keys match. A null result
        // from findViewById is also stored, but a null value reads the same as a missing key, so
        // that id is looked up again on the next call.
        View view = (View)viewCache.get(id);
        if (view == null)
        {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Each flag turns its indicator green: orientation, navigation, heading and time, in that order.
     */
    public final void setIndicators(boolean orientationInitialised, boolean navigationInitialised, boolean headingInitialised, boolean timeValid)
    {
        int drawableRes;
        ImageView imageview;
        // The same choice repeats for each flag: true picks the green drawable and false the
        // transparent one. For example, (true, false, false, true) lights only the orientation and
        // time circles.
        if (orientationInitialised)
        {
            drawableRes = R.drawable.circle_green_with_black_outline;
        } else
        {
            drawableRes = R.drawable.circle_transparent_with_black_outline;
        }
        // The cast assumes the id names an ImageView in the inflated layout. A missing id gives
        // null and fails on setImageResource.
        imageview = (ImageView)findCachedView(R.id.orientationImageView);
        imageview.setImageResource(drawableRes);
        if (navigationInitialised)
        {
            drawableRes = R.drawable.circle_green_with_black_outline;
        } else
        {
            drawableRes = R.drawable.circle_transparent_with_black_outline;
        }
        imageview = (ImageView)findCachedView(R.id.navigationImageView);
        imageview.setImageResource(drawableRes);
        if (headingInitialised)
        {
            drawableRes = R.drawable.circle_green_with_black_outline;
        } else
        {
            drawableRes = R.drawable.circle_transparent_with_black_outline;
        }
        imageview = (ImageView)findCachedView(R.id.headingImageView);
        imageview.setImageResource(drawableRes);
        if (timeValid)
        {
            drawableRes = R.drawable.circle_green_with_black_outline;
        } else
        {
            drawableRes = R.drawable.circle_transparent_with_black_outline;
        }
        imageview = (ImageView)findCachedView(R.id.timeImageView);
        imageview.setImageResource(drawableRes);
    }

    public FilterDetailView(Context context, AttributeSet attrs, int i)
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
     * Unlike the three-argument form, this constructor rejects a null attribute set, although
     * initViews does not use it.
     */
    public FilterDetailView(Context context, AttributeSet attrs)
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

    public FilterDetailView(Context context)
    {
        super(context);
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
}
