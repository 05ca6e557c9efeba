/*
 * Checks a latitude offset typed into an alert dialog and, if it is valid, passes it to the
 * settings fragment as the only non-null argument of setAlignmentOffsets.
 */
package app.settings.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.nordania.android.androidapp.settings.SettingsFragment

internal class LatitudeDialogListener(
    private val editText: EditText,
    private val anchorView: View?,
    private val settingsFragment: SettingsFragment,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val d = dialog as AlertDialog
        // Overriding the shown positive button's listener keeps the dialog open until the input
        // passes.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val value = editText.text.toString().toFloatOrNull()
            if (value != null && value.toDouble() in -90.0..90.0) {
                settingsFragment.setAlignmentOffsets(null, value, null)
                dialog?.dismiss()
                return@setOnClickListener
            }
            // Invalid or empty input leaves the dialog open.
            settingsFragment.showInvalidAlignmentOffset(anchorView)
        }
    }
}
