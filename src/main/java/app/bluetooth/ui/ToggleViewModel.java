/*
 * Holds two boolean LiveData flags, and the constructor sets both to false so observers get a
 * value as soon as they subscribe. Because it calls setValue, it must be created on the main
 * thread.
 */
package app.bluetooth.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ToggleViewModel extends ViewModel {

    public MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    public MutableLiveData<Boolean> active = new MutableLiveData<>();

    public ToggleViewModel() {
        this.enabled.setValue(false);
        this.active.setValue(false);
    }

    public final MutableLiveData<Boolean> getEnabled() {
        return enabled;
    }

    public final MutableLiveData<Boolean> getActive() {
        return active;
    }
}
