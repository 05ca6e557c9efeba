/*
 * Checks a heading typed into an alert dialog and passes it to the settings fragment as a Float
 * after AngleConverter's toRadians.
 */
package app.settings.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.util.AngleConverter
import com.nordania.android.androidapp.R
import com.nordania.android.androidapp.settings.SettingsFragment
import com.google.android.material.snackbar.Snackbar

internal class HeadingDialogListener(
    private val editText: EditText,
    private val anchorView: View?,
    private val settingsFragment: SettingsFragment,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val d = dialog as AlertDialog
        // The button exists only once the dialog is shown, and replacing its listener drops the
        // default dismiss, so the dialog closes only on valid input.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val value = editText.text.toString().toDoubleOrNull()
            // Both ends are inclusive, so 360 passes; empty or non-numeric text parses to null.
            if (value != null && value in 0.0..360.0) {
                settingsFragment.setHeading(
                    AngleConverter.companion.toRadians(value).toFloat(),
                )
                dialog?.dismiss()
                return@setOnClickListener
            }
            // Without an anchor view, invalid input is silently ignored.
            anchorView?.let {
                Snackbar.make(it, R.string.invalid_heading, Snackbar.LENGTH_LONG).show()
            }
        }
    }
}
