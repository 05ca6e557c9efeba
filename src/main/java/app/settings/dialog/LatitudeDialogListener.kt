package app.settings.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.nordania.android.androidapp.settings.SettingsFragment
import common.util.NumberParser

internal class LatitudeDialogListener(
    private val editText: EditText,
    private val anchorView: View?,
    private val settingsFragment: SettingsFragment,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val d = dialog as AlertDialog
        // Buttons exist only after show. This listener replaces the default one, so invalid input
        // keeps the dialog open.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val value = NumberParser.parseFloatOrNull(editText.text.toString())
            // The range is inclusive, so -90 and 90 are accepted. Unparsable text gives null and
            // shows the error.
            if (value != null && value.toDouble() in -90.0..90.0) {
                settingsFragment.setAlignmentOffset(latitude = value)
                dialog?.dismiss()
                return@setOnClickListener
            }
            settingsFragment.showAlignmentOffsetError(anchorView)
        }
    }
}
