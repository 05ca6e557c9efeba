/*
 * Holds a single LiveData for the NTRIP connection state, empty until something sets it. The
 * getter returns the field itself.
 */
package app.bluetooth.ui;

import app.model.NtripConnectionState;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class NtripStatusViewModel extends ViewModel {

    public MutableLiveData<NtripConnectionState> ntripStatus = new MutableLiveData<>();

    public final MutableLiveData<NtripConnectionState> getNtripStatus() {
        return ntripStatus;
    }
}
