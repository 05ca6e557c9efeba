/*
 * A status row with a title, a status text, a colour swatch and an expand indicator, all bound
 * from view_status by initViews. The XML constructors then run setAttributes, which shows or hides
 * the indicator based on the showIndicator attribute. After that, setTitle, setStatus and
 * setExpanded update the row. setStatus maps the StatusColour to a colour resource for the swatch,
 * and setExpanded rotates the indicator with a short animation.
 */
package com.nordania.android.androidapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordania.android.androidapp.R;

import app.model.StatusColour;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class StatusView extends LinearLayout {

    public View colourView;

    public TextView statusTextView;

    public TextView statusTitleTextView;

    public ImageView indicator;

    /**
     * Needs initViews to have run because the indicator is read after the attribute. Both
     * constructors that call this method call it after initViews.
     */
    private final void setAttributes(AttributeSet attrs)
    {
        int indicatorVisibility;
        boolean showIndicator;
        // showIndicator decides whether the expand indicator is shown, and it defaults to false.
        TypedArray typedarray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusView, 0, 0);
        showIndicator = typedarray.getBoolean(R.styleable.StatusView_showIndicator, false);
        ImageView imageview = indicator;
        if (imageview == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("indicator");
            throw null;
        }
        if (!showIndicator)
        {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout, so hiding it
            // does not shift the other children.
            indicatorVisibility = INVISIBLE;
        } else
        {
            indicatorVisibility = VISIBLE;
        }
        imageview.setVisibility(indicatorVisibility);
        typedarray.recycle();
    }

    public final void initViews(Context context)
    {
        View root = LayoutInflater.from(context).inflate(R.layout.view_status, this, true);
        View view = root.findViewById(R.id.statusTitleTextView);
        Intrinsics.checkExpressionValueIsNotNull(view, "view.findViewById(R.id.statusTitleTextView)");
        statusTitleTextView = (TextView)view;
        view = root.findViewById(R.id.statusTextView);
        Intrinsics.checkExpressionValueIsNotNull(view, "view.findViewById(R.id.statusTextView)");
        statusTextView = (TextView)view;
        view = root.findViewById(R.id.colourView);
        Intrinsics.checkExpressionValueIsNotNull(view, "view.findViewById(R.id.colourView)");
        colourView = view;
        view = root.findViewById(R.id.expandableIndicator);
        Intrinsics.checkExpressionValueIsNotNull(view, "view.findViewById(R.id.expandableIndicator)");
        indicator = (ImageView)view;
    }

    /**
     * Rotates to 180 degrees when expanded and back to 0 when collapsed, over 200 ms. The rotation
     * is absolute, so calling this twice with the same value leaves the indicator in place instead
     * of turning it further.
     */
    public final void setExpanded(boolean expanded)
    {
        float rotation;
        ImageView imageview;
        if (expanded)
        {
            rotation = 180F;
        } else
        {
            rotation = 0.0F;
        }
        imageview = indicator;
        if (imageview != null)
        {
            imageview.animate().rotation(rotation).setDuration(200L).start();
            return;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("indicator");
            throw null;
        }
    }

    public final void setStatus(String status, StatusColour statusColour)
    {
        int colourRes;
        View view;
        {
            // Both arguments are checked before anything changes, so a null status or colour
            // leaves the row untouched.
            if (status == null)
            {
                Intrinsics.checkNotNullParameter(status, "status");
                throw null;
            }
            if (statusColour == null)
            {
                Intrinsics.checkNotNullParameter(statusColour, "statusColour");
                throw null;
            }
            TextView textview = statusTextView;
            if (textview == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("statusTextView");
                throw null;
            }
            // The text is written before the colour is chosen, so an unmatched enum value throws
            // NoWhenBranchMatchedException after the text has already changed.
            textview.setText(status);
            // ORANGE picks R.color.orange, which becomes the swatch background below; GREEN and
            // RED map the same way.
            switch (statusColour)
            {
            default:
                throw new NoWhenBranchMatchedException();

            case GREEN:
                colourRes = R.color.green;
                break;

            case ORANGE:
                colourRes = R.color.orange;
                break;

            case RED:
                colourRes = R.color.red;
                break;
            }
        }
        view = colourView;
        if (view != null)
        {
            view.setBackgroundResource(colourRes);
            return;
        } else
        {
            Intrinsics.throwUninitializedPropertyAccessException("colourView");
            throw null;
        }
    }

    public final void setTitle(String title)
    {
        if (title != null)
        {
            TextView textview = statusTitleTextView;
            if (textview != null)
            {
                textview.setText(title);
                return;
            } else
            {
                Intrinsics.throwUninitializedPropertyAccessException("statusTitleTextView");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(title, "title");
            throw null;
        }
    }

    public StatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (context != null)
        {
            if (attrs != null)
            {
                initViews(context);
                setAttributes(attrs);
                return;
            } else
            {
                Intrinsics.checkNotNullParameter(attrs, "attrs");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    /**
     * initViews runs even when attrs is null, so the row is still usable. Only the indicator's
     * visibility is left as the layout sets it.
     */
    public StatusView(Context context, AttributeSet attrs, int i)
    {
        super(context, attrs, i);
        if (context != null)
        {
            initViews(context);
            if (attrs != null)
            {
                setAttributes(attrs);
                return;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    /**
     * No attributes are read, so the indicator's visibility is whatever the layout declares.
     */
    public StatusView(Context context)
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
