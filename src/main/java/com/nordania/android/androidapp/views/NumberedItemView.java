package com.nordania.android.androidapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordania.android.androidapp.R;

import java.util.Arrays;


import kotlin.jvm.internal.Intrinsics;

/**
 * List item with a number label and a body text, both settable from layout XML.
 */
public final class NumberedItemView extends LinearLayout {
    public TextView numberTextView;

    public TextView textView;

    public final void applyAttributes(AttributeSet attrs)
    {
        TypedArray typedarray;
        int i;
        int j;
        initViews();
        typedarray = getContext().obtainStyledAttributes(attrs, R.styleable.NumberedItemView, 0, 0);
        // Attribute index 0 holds the text resource. When it is unset, the result is -1 and the
        // body text is left as the layout gives it.
        j = typedarray.getResourceId(0, -1);
        if (j > 0)
        {
            TextView textview = textView;
            if (textview != null)
            {
                textview.setText(getContext().getString(j));
            } else
            {
                Intrinsics.throwUninitializedPropertyAccessException("textView");
                throw null;
            }
        }
        // Attribute index 1 holds the number. It defaults to 1 when absent, so an item with no
        // number set shows 1.
        i = typedarray.getInt(1, 1);
        TextView numberView = numberTextView;
        if (numberView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("numberTextView");
            throw null;
        }
        // The number is passed as the single format argument. String.format uses the default
        // locale, so %d digits follow that locale.
        String format = getContext().getString(R.string.list_number);
        Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.string.list_number)");
        Object[] args = new Object[] {
            Integer.valueOf(i)
        };
        // Arrays.copyOf passes a fresh copy of the one-element array. The output is the same as
        // passing args directly.
        String text = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(format, *args)");
        numberView.setText(text);
        // Recycled only after both attributes have been read; reading it after this point is not
        // allowed.
        typedarray.recycle();
    }

    public final void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_numbered_item, this, true);
        View view = findViewById(R.id.textView);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.textView)");
        textView = (TextView)view;
        view = findViewById(R.id.numberTextView);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.numberTextView)");
        numberTextView = (TextView)view;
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
     * Sets the text first and then the movement method. A movement method such as
     * LinkMovementMethod is what lets clickable spans in the builder respond to taps. Both
     * arguments must be non-null.
     */
    public final void setTextWithMovement(SpannableStringBuilder spannablestringbuilder, MovementMethod movementmethod)
    {
        if (spannablestringbuilder != null)
        {
            if (movementmethod != null)
            {
                TextView textview = textView;
                if (textview == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("textView");
                    throw null;
                }
                textview.setText(spannablestringbuilder);
                textview = textView;
                if (textview != null)
                {
                    textview.setMovementMethod(movementmethod);
                    return;
                } else
                {
                    Intrinsics.throwUninitializedPropertyAccessException("textView");
                    throw null;
                }
            } else
            {
                Intrinsics.checkNotNullParameter(movementmethod, "movementMethod");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(spannablestringbuilder, "spannableStringBuilder");
            throw null;
        }
    }

    /**
     * applyAttributes inflates the views itself, so no separate initViews call is needed here.
     */
    public NumberedItemView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        if (context != null)
        {
            if (attributeset != null)
            {
                applyAttributes(attributeset);
                return;
            } else
            {
                Intrinsics.checkNotNullParameter(attributeset, "attrs");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    public NumberedItemView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        if (context != null)
        {
            if (attributeset != null)
            {
                applyAttributes(attributeset);
                return;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    public NumberedItemView(Context context)
    {
        super(context);
        if (context != null)
        {
            initViews();
            return;
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }
}
