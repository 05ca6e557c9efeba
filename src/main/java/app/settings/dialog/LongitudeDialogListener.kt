/*
 * Accepts a longitude from -180 to 180 inclusive in an alert dialog and passes it as the third
 * argument of setAlignmentOffsets, with the others null.
 */
package app.settings.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.nordania.android.androidapp.settings.SettingsFragment

internal class LongitudeDialogListener(
    private val editText: EditText,
    private val anchorView: View?,
    private val settingsFragment: SettingsFragment,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val d = dialog as AlertDialog
        // Replacing the positive button's listener once the dialog is shown stops the automatic
        // dismiss, so the dialog closes only after the value is stored.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val value = editText.text.toString().toFloatOrNull()
            if (value != null && value.toDouble() in -180.0..180.0) {
                settingsFragment.setAlignmentOffsets(null, null, value)
                dialog?.dismiss()
                return@setOnClickListener
            }
            settingsFragment.showInvalidAlignmentOffset(anchorView)
        }
    }
}
