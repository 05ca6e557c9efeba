/*
 * A numbered list item with a number label and a body text, both inflated from view_numbered_item.
 * applyAttributes binds the two text views through initViews, then reads bodyText and itemNumber
 * from XML and formats the number with the list_number string. setText and setTextWithMovement
 * replace the body later; setTextWithMovement also installs a movement method so spans in the text
 * can react to touch. Each accessor throws UninitializedPropertyAccessException if initViews has
 * not bound the views.
 */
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



import kotlin.jvm.internal.Intrinsics;

public final class NumberedItemView extends LinearLayout {
    public TextView numberTextView;

    public TextView textView;

    public final void applyAttributes(AttributeSet attrs)
    {
        TypedArray typedarray;
        int number;
        int textResId;
        // Must come first, because the body and number views are written below and would otherwise
        // still be null.
        initViews();
        typedarray = getContext().obtainStyledAttributes(attrs, R.styleable.NumberedItemView, 0, 0);
        // bodyText holds the text resource. When it is unset, the result is -1 and the
        // body text is left as the layout gives it.
        textResId = typedarray.getResourceId(R.styleable.NumberedItemView_bodyText, -1);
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
        // itemNumber holds the number. It defaults to 1 when absent, so an item with no
        // number set shows 1.
        number = typedarray.getInt(R.styleable.NumberedItemView_itemNumber, 1);
        TextView numberView = numberTextView;
        if (numberView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("numberTextView");
            throw null;
        }
        // list_number serves as a Java format string with one int argument. If it were "%d.",
        // itemNumber 3 would give "3.". String.format uses the default locale, so the digits
        // follow it.
        String format = getContext().getString(R.string.list_number);
        Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.string.list_number)");
        String text = String.format(format, number);
        Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(format, *args)");
        numberView.setText(text);
        // Recycled only after both attributes are read. The TypedArray must not be read after
        // this.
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

    /**
     * Both arguments must be non-null. The text is set before the movement method, and textView is
     * read twice, with each read checked for binding.
     */
    public final void setTextWithMovement(SpannableStringBuilder spannableStringBuilder, MovementMethod movementMethod)
    {
        if (spannableStringBuilder != null)
        {
            if (movementMethod != null)
            {
                TextView textview = textView;
                if (textview == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("textView");
                    throw null;
                }
                // A SpannableStringBuilder keeps its spans when passed as the text, so styled or
                // clickable ranges survive.
                textview.setText(spannableStringBuilder);
                textview = textView;
                if (textview != null)
                {
                    textview.setMovementMethod(movementMethod);
                    return;
                } else
                {
                    Intrinsics.throwUninitializedPropertyAccessException("textView");
                    throw null;
                }
            } else
            {
                Intrinsics.checkNotNullParameter(movementMethod, "movementMethod");
                throw null;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(spannableStringBuilder, "spannableStringBuilder");
            throw null;
        }
    }

    public NumberedItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (context != null)
        {
            if (attrs != null)
            {
                applyAttributes(attrs);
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
     * If attrs is null, nothing runs after super, so neither view is bound and the setters throw.
     */
    public NumberedItemView(Context context, AttributeSet attrs, int i)
    {
        super(context, attrs, i);
        if (context != null)
        {
            if (attrs != null)
            {
                applyAttributes(attrs);
                return;
            }
        } else
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    /**
     * Binds the views without reading any attributes, so the number and body keep whatever the
     * layout gives them.
     */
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
