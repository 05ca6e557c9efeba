/*
 * Builds a StatusView from an attribute set with showIndicator true, then checks that setTitle and
 * setStatus reach its title, status and colour views, that the indicator is visible, and that a
 * later setStatus replaces the colour.
 */
package com.nordania.android.androidapp.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.nordania.android.androidapp.R;

import app.model.StatusColour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusViewTest {

    @Test
    public void showsTitleStatusAndColourFromItsLayout() {
        Context context = RuntimeEnvironment.getApplication();
        StatusView view = new StatusView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showIndicator, "true").build());

        view.setTitle("Filter");
        view.setStatus("Ready", StatusColour.GREEN);

        assertEquals("Filter", view.statusTitleTextView.getText().toString());
        assertEquals("Ready", view.statusTextView.getText().toString());
        // The colour view's background is a ColorDrawable whose colour matches the resource for
        // the StatusColour given, green here and red below.
        assertEquals(context.getColor(R.color.green), ((ColorDrawable) view.colourView.getBackground()).getColor());
        assertEquals(View.VISIBLE, view.indicator.getVisibility());

        view.setStatus("No data", StatusColour.RED);
        assertEquals(context.getColor(R.color.red), ((ColorDrawable) view.colourView.getBackground()).getColor());
    }
}
