package com.nordania.android.androidapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordania.android.androidapp.R;


import kotlin.jvm.internal.Intrinsics;

/**
 * A single line of text, set either from layout XML or through setText.
 */
public final class BulletPointView extends LinearLayout {
    public TextView textView;

    public final void applyAttributes(AttributeSet attrs)
    {
        initViews();
        // Index 0 is the first attribute in the Styleables.BulletPointView array. When it is
        // unset, getResourceId returns the -1 default and the text keeps what the layout gives it.
        TypedArray typedarray = getContext().obtainStyledAttributes(attrs, R.styleable.BulletPointView, 0, 0);
        int i = typedarray.getResourceId(0, -1);
        // Valid resource ids are positive, so the > 0 test skips both the -1 default and a 0 id.
        if (i > 0)
        {
            TextView textview = textView;
            if (textview != null)
            {
                textview.setText(getContext().getString(i));
            } else
            {
                Intrinsics.throwUninitializedPropertyAccessException("textView");
                throw null;
            }
        }
        // Recycling returns the TypedArray to the system, so it must not be read after this line.
        typedarray.recycle();
    }

    public final void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_bullet_point, this, true);
        View view = findViewById(R.id.textView);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.textView)");
        textView = (TextView)view;
    }

    public final void setText(String s)
    {
        if (s != null)
        {
            TextView textview = textView;
            if (textview != null)
            {
                textview.setText(s);
                return;
            } else
            {
                Intrinsics.throwUninitializedPropertyAccessException("textView");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(s, "text");
            throw null;
        }
    }

    /**
     * applyAttributes inflates the views itself, so this constructor inflates the layout exactly
     * once.
     */
    public BulletPointView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attributeset != null) {
            applyAttributes(attributeset);
            return;
        } else {
            Intrinsics.checkNotNullParameter(attributeset, "attrs");
            throw null;
        }
    }

    public BulletPointView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        if (context != null) {
            if (attributeset != null) {
                applyAttributes(attributeset);
                return;
            }
            return;
        } else {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    public BulletPointView(Context context) {
        super(context);
        if (context != null) {
            initViews();
            return;
        }
        Intrinsics.checkNotNullParameter(context, "context");
        throw null;
    }
}
