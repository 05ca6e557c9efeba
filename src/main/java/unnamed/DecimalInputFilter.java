/*
 * Configures the text field of an EditTextPreference when it is bound, chosen by mode. NUMERIC (0)
 * accepts digits only and PASSWORD (1) hides the text as a password. Both put the cursor at the
 * end of the current value.
 */
package unnamed;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import kotlin.jvm.internal.Intrinsics;

public final class DecimalInputFilter implements EditTextPreference.OnBindEditTextListener {

    public static final DecimalInputFilter NUMERIC = new DecimalInputFilter(0);
    public static final DecimalInputFilter PASSWORD = new DecimalInputFilter(1);

    @Override
    public final void onBindEditText(EditText editText) {
        switch (mode) {
            case 0:
                // A null field is rejected by the Kotlin check before any setting is made.
                if (editText == null) {
                    Intrinsics.checkNotNullParameter(editText, "editText");
                    throw null;
                }
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Only the ten digits are accepted, so signs, decimal points and spaces cannot be
                // typed.
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                editText.setSelection(editText.getText().length());
                break;
            case 1:
                if (editText == null) {
                    Intrinsics.checkNotNullParameter(editText, "editText");
                    throw null;
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setSelection(editText.getText().length());
                break;
            default:
                // Other modes throw NullPointerException.
                throw null;
        }
    }

    public DecimalInputFilter(int mode) {
        this.mode = mode;
    }

    public final int mode;

}
