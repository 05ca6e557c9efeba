/*
 * Listens for media scans of log files and takes no action on the result.
 */
package app.bluetooth;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public ScanListener(BluetoothHandler handler) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

}
