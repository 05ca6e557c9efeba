/*
 * Holds the map's live position, heading and map type, plus the path of every position added,
 * which addPosition extends and trimPathHistory cuts back.
 */
package app.map;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class MapViewModel extends ViewModel {
    /**
     * Grows by one per addPosition with no limit; only trimPathHistory shrinks it.
     */
    public final ArrayList<LatLng> pathHistory = new ArrayList<>();
    public final MutableLiveData<ArrayList<LatLng>> pathLive = new MutableLiveData<>();
    public final MutableLiveData<Float> headingLive = new MutableLiveData<>();
    public final MutableLiveData<LatLng> positionLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> mapTypeLive = new MutableLiveData<>();

    public final void addPosition(LatLng position) {
        pathHistory.add(position);
        // Posts the history list itself, so observers share the list that later calls keep
        // changing.
        pathLive.postValue(pathHistory);
        positionLive.postValue(position);
    }

    public final void trimPathHistory() {
        // For [A, B, C] the path becomes [C]; an empty path stays empty but is still posted.
        if (pathHistory.size() > 0) {
            LatLng lastPosition = pathHistory.get(pathHistory.size() - 1);
            pathHistory.clear();
           
            pathHistory.add(lastPosition);
        }

        pathLive.postValue(pathHistory);
    }

    public final MutableLiveData<Integer> getMapType() {
        return mapTypeLive;
    }

    public final MutableLiveData<LatLng> getPosition() {
        return positionLive;
    }

    public final MutableLiveData<Float> getHeading() {
        return headingLive;
    }

    public final LiveData<ArrayList<LatLng>> getPath() {
        return pathLive;
    }

    public MapViewModel() {
        // The path starts as a separate empty list, so observers see pathHistory only after the
        // first post; setValue means the model must be created on the main thread.
        pathLive.setValue(new ArrayList<>());
    }
}
