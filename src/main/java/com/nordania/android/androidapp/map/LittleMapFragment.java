package com.nordania.android.androidapp.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordania.android.androidapp.R;
import com.google.android.gms.maps.model.LatLng;

import app.map.MapViewModel;
import app.util.MapDefaults;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import kotlin.jvm.internal.Intrinsics;

/**
 * A map fragment that keeps its map in sync with the shared [MapViewModel] and handles the text
 * and functionality of a reset button that moves the camera back to the last known position.
 */
public final class LittleMapFragment extends SupportMapFragment implements OnMapReadyCallback {
  public MapViewModel mapViewModel;
  public GoogleMap googleMap;
  public Marker marker;
  public Polyline polyline;
  /**
   * Starts empty so the map setup works before the view model delivers a path. The path observer
   * replaces this list with a new reference rather than appending to it.
   */
  public ArrayList<LatLng> pathHistory = new ArrayList<>();
  public final PolylineOptions pathOptions;
  /**
   * Set on the first position seen while a marker exists. Only that position moves the camera;
   * later positions only move the marker.
   */
  public boolean hasCentered;
  /**
   * The last observed rotation, kept so that a marker rebuilt when a map becomes available starts
   * with the same heading.
   */
  public float rotation;

  {
    //[PolylineOptions] object that represents the styling for the path that gets recorded on the
    //[Map].
    PolylineOptions options = new PolylineOptions();
    options.color(Color.RED);
    options.geodesic(true);
    Intrinsics.checkExpressionValueIsNotNull(options, "PolylineOptions().color(Color.RED).geodesic(true)");
    pathOptions = options;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (inflater == null) Intrinsics.checkNotNullParameter(inflater, "inflater");

    View view = super.onCreateView(inflater, container, savedInstanceState);
    FragmentActivity activity = getActivity();
    if (activity != null) {
      //Set the title of the containing activity according to this fragment.
      activity.setTitle(getString(R.string.map_fragment_title));
    }

    //Adds a listener to act on the Map instance becoming available.
    getMapAsync(this);
    return view;
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    //When the map becomes available, assign the reference.
    if (googleMap == null) Intrinsics.checkNotNullParameter(googleMap, "googleMap");
    this.googleMap = googleMap;

    UiSettings uiSettings;
    GoogleMap map = this.googleMap;
    if (map != null) {
      map.setIndoorEnabled(false);

      ArrayList<LatLng> pHistory = pathHistory;
      if (pHistory != null) {

        LatLng pos;
        float zoom;

        //Move the camera to the last known position, or to the default location if there is none.
        if (pHistory.size() == 0) {
          pos = MapDefaults.companion.getDefaultPosition();
          zoom = 2.0F;
        } else {
          pos = pHistory.get(pHistory.size() - 1);
          zoom = 15.0F;
        };
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
      }

      int mapPadding = 128;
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
        // 4 is both the argument to the preference lookup and the type applied when there is no
        // context; findMapTypeIndex pairs code 4 with the hybrid string.
        map.setMapType(companion.getMapType(context, GoogleMap.MAP_TYPE_HYBRID));
      } else {
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      }

      // Any marker from an earlier map is handled here before the reference is overwritten below.
      Marker marker = this.marker;
      if (marker != null) marker.remove();

      ArrayList<LatLng> pHistory2 = this.pathHistory;

      //Add the marker at the coordinates of the last element from the pathHistory (or the default
      //position if there isn't one.)
      if (pHistory2 != null && pHistory2.size() == 0) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.flat(true);
        markerOptions.position(MapDefaults.companion.getDefaultPosition());
        markerOptions.rotation(rotation);
        markerOptions.anchor(0.5F, 0.7F);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_48));
        this.marker = map.addMarker(markerOptions);
      } else {
        ArrayList<LatLng> pHistory3 = this.pathHistory;
        if (pHistory3 != null) {
          MarkerOptions markerOptions = new MarkerOptions();
          markerOptions.flat(true);
          // This branch is reached only with a non-empty list, so size() - 1 is a valid index.
          markerOptions.position(pHistory3.get(pHistory3.size() - 1));
          markerOptions.rotation(rotation);
          markerOptions.anchor(0.5F, 0.7F);
          markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_48));
          this.marker = map.addMarker(markerOptions);
        }
      }
      //Initialize the polyline with the existing data.
      this.polyline = map.addPolyline(pathOptions);
      Polyline polyline = this.polyline;
      if (polyline != null) polyline.setPoints(this.pathHistory);
    }
  }

  /**
   * Create the reset button for the map.
   *
   * @param view The view of the fragment.
   * @param savedInstanceState The state of the fragment.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (view == null) Intrinsics.checkNotNullParameter(view, "view");
    //Button with a click listener attached.
    //Clicking the button animates a move of the map to the last known position.
    Button resetButton = new Button(getActivity());
    resetButton.setText(getResources().getString(R.string.btn_reset_string));
    resetButton.setAlpha(0.85F);
    resetButton.setTextColor(Color.GRAY);
    resetButton.setBackgroundColor(Color.WHITE);
    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        ArrayList<LatLng> pHistory = pathHistory;
        if (pHistory != null) {
          // An empty history recenters on the default position, still at the fixed zoom 15.
          if (pHistory.size() != 0) {
            Object itemAt = pHistory.get((pHistory.size() - 1));
            Intrinsics.checkExpressionValueIsNotNull(itemAt, "pHistory[pHistory.size - 1]");
            LatLng item = (LatLng)itemAt;
            animateToPosition(LittleMapFragment.this, item);
          } else {
            animateToPosition(LittleMapFragment.this, MapDefaults.companion.getDefaultPosition());
          }
        };
      }
    });
    ((ViewGroup) view).addView(resetButton);
  }

  /**
   * Move the camera to position with a fixed zoom.
   */
  public static final void animateToPosition(LittleMapFragment fragment, LatLng position) {
    GoogleMap map = fragment.googleMap;
    if (map != null) {
      // The zoom is always 15 and the animation takes 1000 ms. Before the map is ready this does
      // nothing.
      float zoom = 15.0F;
      map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom), 1000, null);
    };
  }

  public static final Marker getMarker(LittleMapFragment fragment) {
    return fragment.marker;
  }

  public void clearFindViewByIdCache() {
    if (findViewCache != null) {
      findViewCache.clear();
    };
  }

  /**
   * Obtain the [MapViewModel] shared with the containing activity.
   *
   * Observe the various observables and adjust the UI accordingly when necessary.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // Taken from the activity, so every fragment in it shares the same path, position, rotation
      // and map type.
      mapViewModel = ViewModelProviders.of(activity).get(MapViewModel.class);
      MapViewModel mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When the path history gets updated, the path on the map too.
        mapViewModel.getPath().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            ArrayList<LatLng> path = (ArrayList<LatLng>) value;
            pathHistory = path;
            // The polyline is null until the map is ready. The path is still stored, and the map
            // callback draws it from pathHistory later.
            Polyline polyline = LittleMapFragment.this.polyline;
            if (polyline != null) {
              polyline.setPoints(path);
            };
          }
        });
        //When a new rotation is observed, rotate the marker.
        mapViewModel.getHeading().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            Marker currentMarker = getMarker(LittleMapFragment.this);
            // Rotations that arrive before a marker exists are dropped and not stored in rotation.
            if (currentMarker != null) {
              Marker marker = currentMarker;
              Float rotation = (Float) value;
              LittleMapFragment.this.rotation = rotation;
              marker.setRotation(rotation.floatValue());
            };
          }
        });
        //Move the marker accordingly.
        mapViewModel.getPosition().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            Marker currentMarker = getMarker(LittleMapFragment.this);
            LatLng position = (LatLng) value;
            // Positions that arrive before a marker exists are ignored and leave hasCentered
            // false. The first position after the map is ready is therefore the one centred on.
            if (currentMarker != null) {
              Marker marker = currentMarker;
              marker.setPosition(position);

              if (!LittleMapFragment.this.hasCentered) {
                boolean hasCentered = true;
                LittleMapFragment.this.hasCentered = hasCentered;

                Intrinsics.checkExpressionValueIsNotNull(position, "position");
                animateToPosition(LittleMapFragment.this, position);
              }
            };
          }
        });
        //When the map type (satellite, normal, terrain, etc.) gets updated, we have to react
        //accordingly.
        mapViewModel.getMapType().observe(this, new Observer() {
          @Override
          public void onChanged(Object value) {
            GoogleMap map = googleMap;
            Integer mapType = (Integer) value;
            // Types observed before the map exists are not kept here; the map callback applies the
            // stored preference instead.
            if (map != null) {
              int type = mapType.intValue();
              map.setMapType(type);
            }
          }
        });
      }
    }
  }

  public HashMap findViewCache;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearFindViewByIdCache();
  }

  public LittleMapFragment() {
    super();
  }
}
