/*
 * Hosts a MapView and keeps its marker, path polyline, camera and map type in step with the
 * activity's shared MapViewModel. onCreate reads the stored map type and registers the view model
 * observers. onCreateView inflates the layout, and onActivityCreated then starts the MapView,
 * requests the map and wires the three buttons. onMapReady builds the camera, UI settings, marker
 * and polyline from whatever path is known by then. Until onMapReady runs, the observers only
 * record the path; marker, heading and map type updates find no map objects and change nothing.
 * Map type choices go through setMapType, which stores the preference and feeds the view model,
 * whose observer updates both the map and the dialog's selected index.
 */
package com.nordania.android.androidapp.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.nordania.android.androidapp.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import androidx.fragment.app.FragmentActivity;
import app.map.ClearPathListener;
import app.map.MapTypeListener;
import app.map.MapViewModel;
import app.map.NoOpDialogClickListener;
import app.map.NoOpMapClickListener;
import app.util.MapDefaults;
import app.util.PreferenceStore;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import androidx.lifecycle.Observer;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class MapsFragment extends Fragment implements OnMapReadyCallback {
  public GoogleMap googleMap;
  public Marker marker;
  public Polyline polyline;
  public MapViewModel mapViewModel;
  /**
   * Position of the current map type in R.array.map_types, or -1 when it has no entry; used as the
   * preselected row of the map type dialog.
   */
  public int selectedMapTypeIndex;
  /**
   * Replaced by each path update from the view model; its last element is the most recent position
   * used by the recenter button and by onMapReady.
   */
  public ArrayList<LatLng> pathHistory = new ArrayList<>();
  public final PolylineOptions pathOptions;
  /**
   * Set by the first position update that finds a marker, so the camera is centered automatically
   * only once.
   */
  public boolean hasCentered;
  /**
   * Last heading applied to the marker, reused as the rotation when onMapReady creates a new
   * marker.
   */
  public float rotation;

  {
    //PolylineOptions object that represents the styling for the path that gets recorded on the map.
    PolylineOptions options = new PolylineOptions();
    options.color(Color.RED);
    options.geodesic(true);
    Intrinsics.checkExpressionValueIsNotNull(options, "PolylineOptions().color(Color.RED).geodesic(true)");
    pathOptions = options;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Same key that onSaveInstanceState writes, so the MapView gets back its own saved state; on
    // first creation the bundle is null.
    Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle("MapViewBundleKey") : null;
    ((MapView) findCachedView(R.id.mapView)).onCreate(bundle);
    ((MapView)findCachedView(R.id.mapView)).getMapAsync(this);

    ((ImageButton) findCachedView(R.id.mapTypeButton))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            showMapTypeDialog(MapsFragment.this);
          }
        });
    ((ImageButton) findCachedView(R.id.recenterButton))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            // A non-empty history moves to its last point and keeps the current zoom (null zoom);
            // an empty one goes to the default position at zoom 2.
            ArrayList<LatLng> pHistory = pathHistory;
            if (pHistory != null) {
              if (!pHistory.isEmpty()) {
                animateToPosition(MapsFragment.this, pHistory.get(pHistory.size() - 1), null);
              } else {
                animateToPosition(
                    MapsFragment.this,
                    MapDefaults.companion.getDefaultPosition(),
                    Float.valueOf(2F));
              }
            }
          }
        });
    ((Button) findCachedView(R.id.clearPathHistoryButton))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            showClearHistoryDialog(MapsFragment.this);
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (inflater == null) Intrinsics.checkNotNullParameter(inflater, "inflater");
    return inflater.inflate(R.layout.fragment_maps, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentActivity activity = getActivity();
    
    if (activity != null) {
      PreferenceStore.Companion companion = PreferenceStore.companion;
      Intrinsics.checkExpressionValueIsNotNull(activity, "it");
      // Converts the stored map type, with hybrid as the default, into its list index for the
      // dialog.
      selectedMapTypeIndex = findMapTypeIndex(companion.getMapType(activity, GoogleMap.MAP_TYPE_HYBRID));
        MapViewModel viewModel =
            ViewModelProviders.of(activity).get(MapViewModel.class);
      Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(it\u2026MapViewModel::class.java)");
        mapViewModel = viewModel;

        MapViewModel mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        mapViewModel.getMapType().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            Integer mapType = (Integer) value;
            MapsFragment fragment = MapsFragment.this;
            Intrinsics.checkExpressionValueIsNotNull(mapType, "mapType");
            // Recomputed on every change so the dialog always preselects the type now in effect,
            // even if it was changed elsewhere.
            fragment.selectedMapTypeIndex = mapTypeIndex(fragment, mapType.intValue());
            GoogleMap googleMap = MapsFragment.this.googleMap;
            if (googleMap!= null) {
              // Before onMapReady the map is null, and onMapReady later applies the stored type
              // itself.
              googleMap.setMapType(mapType.intValue());
            };
          }
        });
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mapViewModel");
        throw null;
      }

        mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When the path history gets updated, we update the path on the map accordingly.
        mapViewModel.getPath().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            ArrayList<LatLng> path = (ArrayList<LatLng>) value;
            // Kept even when there is no polyline yet, so onMapReady can draw the full path once
            // the map arrives.
            pathHistory = path;
            Polyline polyline = MapsFragment.this.polyline;
            if (polyline != null) {
              polyline.setPoints(path);
            };
          }
        });
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mapViewModel");
        throw null;
      }

        mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When a new rotation is observed, we rotate the marker accordingly.
        mapViewModel.getHeading().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            Marker currentMarker = MapsFragment.getMarker(MapsFragment.this);
            if (currentMarker != null) {
              Marker marker = currentMarker;
              Float rotation = (Float) value;
              // The heading is only stored while a marker exists, so headings observed before
              // onMapReady are not kept.
              MapsFragment.this.rotation = rotation;
              marker.setRotation(rotation.floatValue());
            };
          }
        });
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mapViewModel");
        throw null;
      }

      mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When a new position gets observed, we move the marker accordingly.
        mapViewModel.getPosition().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            Marker currentMarker = MapsFragment.getMarker(MapsFragment.this);
            if (currentMarker != null) {
              Marker marker = currentMarker;
              LatLng position = (LatLng) value;
              // The marker follows every position update, but this path does not add the position
              // to pathHistory; the path comes only from the path observer.
              marker.setPosition(position);

              if (!MapsFragment.this.hasCentered) {
                boolean hasCentered = true;
                MapsFragment.this.hasCentered = hasCentered;

                Intrinsics.checkExpressionValueIsNotNull(position, "position");
                // First fix: center on it at zoom 15; later fixes move only the marker and leave
                // the camera where the user put it.
                animateToPosition(MapsFragment.this, position, Float.valueOf(15F));
              }
            };
          }
        });
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mapViewModel");
        throw null;
      }
    }
  }

  /**
   * MapView needs each lifecycle call of its host forwarded; onStart, onResume, onPause and
   * onLowMemory here all pass the call straight on.
   */
  @Override
  public void onPause() {
      super.onPause();
    ((MapView)findCachedView(R.id.mapView)).onPause();
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
    MapView mapView = (MapView)findCachedView(R.id.mapView);
    // findCachedView returns null when the fragment has no root view. Only this callback and
    // onSaveInstanceState check for that.
    if (mapView != null) {
      mapView.onDestroy();
    };
  }

  @Override
  public void onResume() {
      super.onResume();
    ((MapView)findCachedView(R.id.mapView)).onResume();
  }

  @Override
  public void onStart() {
      super.onStart();
    ((MapView)findCachedView(R.id.mapView)).onStart();
  }

  @Override
  public void onLowMemory() {

      super.onLowMemory();
    ((MapView)findCachedView(R.id.mapView)).onLowMemory();
  }

  @Override
  public void onDestroyView() {
      // The map view goes with the fragment's view, so it is destroyed here, while it can still
      // be found.
    ((MapView)findCachedView(R.id.mapView)).onDestroy();
      super.onDestroyView();
    clearFindViewByIdCache();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState == null) Intrinsics.checkNotNullParameter(outState, "outState");
    // An existing bundle under the key is reused and filled in place; otherwise a new one is
    // stored first, so the MapView always writes into the bundle that onActivityCreated reads
    // back.
    Bundle bundle = outState.getBundle("MapViewBundleKey");
    if (bundle == null) {
      bundle = new Bundle();
      outState.putBundle("MapViewBundleKey", bundle);
    };
    MapView mapView = (MapView)findCachedView(R.id.mapView);
    if (mapView != null) mapView.onSaveInstanceState(bundle);
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.googleMap = googleMap;
      UiSettings uiSettings;
    GoogleMap map = this.googleMap;
    if (map != null) {
      map.setIndoorEnabled(false);
      ArrayList<LatLng> pHistory = this.pathHistory;
      if (pHistory != null) {
        LatLng pos;
        float zoom;

          // No history means no known position: show the default position at zoom 2; otherwise
          // show the last recorded point at street-level zoom 15.
          if (pHistory.size() == 0) {
          pos = MapDefaults.companion.getDefaultPosition();
          zoom = 2.0F;
          } else {
          pos = (LatLng) pHistory.get(pHistory.size() - 1);
          zoom = 15.0F;
          };

          map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
      }

      int mapPadding = 128;
        // 128 pixels of bottom padding shrink the area the camera centers in and the controls are
        // placed in, so targets sit above the bottom edge.
        map.setPadding(0, 0, 0, mapPadding);
      uiSettings = map.getUiSettings();
      Intrinsics.checkExpressionValueIsNotNull(uiSettings, "uiSettings");
      uiSettings.setMapToolbarEnabled(false);
      uiSettings.setCompassEnabled(false);
      uiSettings.setZoomControlsEnabled(false);
      uiSettings.setZoomGesturesEnabled(true);
      uiSettings.setRotateGesturesEnabled(false);

        Context context = getContext();
      if (context != null) {
        PreferenceStore.Companion companion = PreferenceStore.companion;
        Intrinsics.checkExpressionValueIsNotNull(context, "it");
        // The stored type, defaulting to hybrid; without a context (fragment detached) hybrid is
        // used directly.
        map.setMapType(companion.getMapType(context, GoogleMap.MAP_TYPE_HYBRID));
      } else {
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      }

        Marker marker = this.marker;
      if (marker != null) {
        // Removes a marker left from an earlier onMapReady, so repeated calls leave only one
        // marker on the map.
        marker.remove();
      }
      
      ArrayList<LatLng> pHistory2 = this.pathHistory;
      // Empty history places the marker at the default position; otherwise the marker goes on the
      // last path point, carrying the last stored heading.
      if (pHistory2 != null && pHistory2.size() == 0) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.flat(true);
          markerOptions.position(MapDefaults.companion.getDefaultPosition());
          markerOptions.rotation(rotation);
          // Anchor fractions of the icon: horizontally centered and 70% of the way down is what
          // sits on the coordinate, and flat markers rotate with the map surface.
          markerOptions.anchor(0.5F, 0.7F);
          markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_48));

        this.marker = map.addMarker(markerOptions);
      } else {
        ArrayList<LatLng> pHistory3 = this.pathHistory;
        if (pHistory3 != null) {
          MarkerOptions markerOptions = new MarkerOptions();
          markerOptions.flat(true);
          markerOptions.position(pHistory3.get(pHistory3.size() - 1));
            markerOptions.rotation(rotation);
            markerOptions.anchor(0.5F, 0.7F);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_48));
          this.marker = map.addMarker(markerOptions);
        }
      }

      // A new polyline with the shared red geodesic style is added and filled with the whole
      // current history; later path updates only replace its points.
      this.polyline = map.addPolyline(pathOptions);
      Polyline polyline = this.polyline;
      if (polyline != null) {
        polyline.setPoints(this.pathHistory);
      }
    }
  }

  /**
   * Finds the list index of a GoogleMap type constant by matching its label string against
   * R.array.map_types, so the array's order need not follow the constants. For example,
   * MAP_TYPE_TERRAIN maps to the map_type_terrain label and returns that label's position. An
   * unknown constant, or a label missing from the array, gives -1.
   */
  public final int findMapTypeIndex(int mapType) {
    String[] strings = getResources().getStringArray(R.array.map_types);
    Intrinsics.checkExpressionValueIsNotNull(strings, "resources.getStringArray(R.array.map_types)");
    int idx = -1;

    int stringRes;
    switch(mapType) {
      case GoogleMap.MAP_TYPE_NORMAL:
        stringRes = R.string.map_type_normal;
        break;
      case GoogleMap.MAP_TYPE_SATELLITE:
        stringRes = R.string.map_type_satellite;
        break;
      case GoogleMap.MAP_TYPE_TERRAIN:
        stringRes = R.string.map_type_terrain;
        break;
      case GoogleMap.MAP_TYPE_HYBRID:
        stringRes = R.string.map_type_hybrid;
        break;
      default:
        stringRes = -1;
    }
      if (stringRes != -1) {
      // indexOf compares with equals and returns -1 when the label is absent.
      idx = ArraysKt.indexOf(strings, getString(stringRes));
      }

      return idx;
  }

  /**
   * Asks for confirmation before clearing the path; does nothing when the fragment is not
   * attached. Cancel uses NoOpMapClickListener, and confirm runs ClearPathListener, which gets
   * this fragment.
   */
  public static final void showClearHistoryDialog(MapsFragment fragment) {
    Context context = fragment.getContext();
    if (context != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_clear_history_title);
        builder.setMessage(R.string.dialog_clear_history_message);
      builder.setNegativeButton(R.string.cancel, NoOpMapClickListener.INSTANCE);
      ClearPathListener clearListener = new ClearPathListener(fragment);
      builder.setPositiveButton(R.string.dialog_clear_history_confirm_action, clearListener);

      Dialog dialog = builder.create();
      Intrinsics.checkExpressionValueIsNotNull(dialog, "builder.create()");
      dialog.show();
    };
  }

  /**
   * Animates the camera over 1000 ms; a null zoom moves to the position and keeps the current zoom
   * level. Does nothing before onMapReady has supplied a map.
   */
  public static final void animateToPosition(MapsFragment fragment, LatLng position, Float zoom) {
      GoogleMap googleMap = fragment.googleMap;
      if (googleMap != null) {
          int durationMs;
      if (zoom != null) {
        durationMs = 1000;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom.floatValue()), durationMs, null);
      } else {
        durationMs = 1000;
        //Camera update that only moves to the position and keeps the current zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);
            googleMap.animateCamera(cameraUpdate, durationMs, null);
      }
    };
  }

  /**
   * Shows the map types as a single-choice list with selectedMapTypeIndex checked; -1 leaves no
   * row checked. A pick goes to MapTypeListener, which gets this fragment, and cancel uses
   * NoOpDialogClickListener.
   */
  public static final void showMapTypeDialog(MapsFragment fragment) {
      Context context = fragment.getContext();
    if (context != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_map_type_title);
      builder.setNegativeButton(R.string.cancel, NoOpDialogClickListener.INSTANCE);
      MapTypeListener listener = new MapTypeListener(fragment);
      builder.setSingleChoiceItems(R.array.map_types, fragment.selectedMapTypeIndex, listener);

      Dialog dialog = builder.create();
      Intrinsics.checkExpressionValueIsNotNull(dialog, "builder.create()");
      dialog.show();
    };
  }

  /**
   * Stores the type as a preference and then sets it on the view model; the map type observer
   * registered in onCreate then updates the map and the selected index. Does nothing when the
   * fragment is not attached.
   */
  public static final void setMapType(MapsFragment fragment, int type) {
      Context context = fragment.getContext();
    if (context != null) {
      PreferenceStore.Companion companion = PreferenceStore.companion;
        Intrinsics.checkExpressionValueIsNotNull(context, "it");
      companion.setMapType(context, type);
      MapViewModel mapViewModel = fragment.mapViewModel;
      if (mapViewModel != null) {
        mapViewModel.getMapType().setValue(Integer.valueOf(type));
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mapViewModel");
        throw null;
      }
    };
  }

  public HashMap findViewCache;

  /**
   * Called from onDestroyView so views from the destroyed hierarchy are not returned after the
   * view is recreated.
   */
  public void clearFindViewByIdCache() {
    if (findViewCache != null) {
      findViewCache.clear();
    };
  }

  /**
   * Looks up a view of this fragment by id, caching the result.
   */
  public View findCachedView(int id) {
    // The cache is created lazily and cleared in onDestroyView, so views from a destroyed
    // hierarchy are not reused. A stored null looks the same as a miss, so ids that were not
    // found are looked up again each time.
    if (findViewCache == null) {
      findViewCache = new HashMap();
    }
    View view = (View) findViewCache.get(id);
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(id);
      findViewCache.put(id, view);
    }
    return view;
  }

  /**
   * Static entry point used by the map type observer to reach findMapTypeIndex.
   */
  public static final int mapTypeIndex(MapsFragment fragment, int type) {
      int index = fragment.findMapTypeIndex(type);
    return index;
  }

  /**
   * Null until onMapReady has added a marker, which is why the heading and position observers
   * check it.
   */
  public static final Marker getMarker(MapsFragment fragment) {
    Marker marker = fragment.marker;
    return marker;
  }
}
