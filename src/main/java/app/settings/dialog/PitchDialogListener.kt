/*
 * Reads a pitch from an alert dialog, accepts -90 to 90 inclusive, and passes it as the first
 * argument of setAlignmentOffsets, with the other two null.
 */
package app.settings.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.nordania.android.androidapp.settings.SettingsFragment

internal class PitchDialogListener(
    private val editText: EditText,
    private val anchorView: View?,
    private val settingsFragment: SettingsFragment,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val d = dialog as AlertDialog
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // toFloatOrNull returns null for empty or non-numeric text such as "abc", which then
            // reaches the invalid-offset path.
            val value = editText.text.toString().toFloatOrNull()
            if (value != null && value.toDouble() in -90.0..90.0) {
                settingsFragment.setAlignmentOffsets(value, null, null)
                dialog?.dismiss()
                return@setOnClickListener
            }
            settingsFragment.showInvalidAlignmentOffset(anchorView)
        }
    }
}
