/*
 * A single-text list row inflated from view_bullet_point, whose text comes from the bulletText XML
 * attribute or from setText. The one-argument constructor calls initViews directly, and the
 * attribute constructors reach it through applyAttributes. initViews binds the textView field, and
 * applyAttributes then replaces the text only when a resource id is present. setText rejects null
 * text and throws until textView is bound.
 */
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

public final class BulletPointView extends LinearLayout {
    public TextView textView;

    /**
     * Calls initViews first because the text view must be bound before the attribute's text can be
     * written into it.
     */
    public final void applyAttributes(AttributeSet attrs)
    {
        initViews();
        // When bulletText is unset, getResourceId returns the -1 default and the text keeps what the
        // layout gives it.
        TypedArray typedarray = getContext().obtainStyledAttributes(attrs, R.styleable.BulletPointView, 0, 0);
        int textResId = typedarray.getResourceId(R.styleable.BulletPointView_bulletText, -1);
        // Only positive ids are used, so both the -1 default and an id of 0 leave the text
        // unchanged.
        if (textResId > 0)
        {
            TextView textview = textView;
            if (textview != null)
            {
                textview.setText(getContext().getString(textResId));
            } else
            {
                Intrinsics.throwUninitializedPropertyAccessException("textView");
                throw null;
            }
        }
        // Recycled only after the last read, which returns the TypedArray for reuse. It must not
        // be read after this.
        typedarray.recycle();
    }

    public final void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this layout adds the row's children directly to it, so findViewById on this
        // view finds the text view.
        inflater.inflate(R.layout.view_bullet_point, this, true);
        View view = findViewById(R.id.textView);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.textView)");
        textView = (TextView)view;
    }

    public final void setText(String text)
    {
        if (text != null)
        {
            TextView textview = textView;
            if (textview != null)
            {
                textview.setText(text);
                return;
            } else
            {
                Intrinsics.throwUninitializedPropertyAccessException("textView");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(text, "text");
            throw null;
        }
    }

    public BulletPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attrs != null) {
            applyAttributes(attrs);
            return;
        } else {
            Intrinsics.checkNotNullParameter(attrs, "attrs");
            throw null;
        }
    }

    /**
     * When attrs is null, this constructor calls neither applyAttributes nor initViews, so
     * textView stays unbound and setText throws.
     */
    public BulletPointView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        if (context != null) {
            if (attrs != null) {
                applyAttributes(attrs);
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
