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

import k.c.a.a.c.m.q;
import k.c.a.a.h.b;
import k.c.a.a.h.i.e;
import k.c.a.a.h.i.g;
import k.c.a.a.h.i.h;

/**
 * A map fragment that keeps its map in sync with the shared [MapViewModel] and handles the text
 * and functionality of a reset button that moves the camera back to the last known position.
 */
public final class LittleMapFragment extends k.c.a.a.h.f implements k.c.a.a.h.d {
  public MapViewModel mapViewModel;
  public b googleMap;
  public k.c.a.a.h.i.d marker;
  public g polyline;
  /**
   * Starts empty so the map setup works before the view model delivers a path. The path observer
   * replaces this list with a new reference rather than appending to it.
   */
  public ArrayList<LatLng> pathHistory = new ArrayList<>();
  public final h pathOptions;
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
    h options = new h();
    options.f = Color.RED;
    options.i = true;
    l.i.b.d.a(options, "PolylineOptions().color(Color.RED).geodesic(true)");
    pathOptions = options;
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (inflater == null) l.i.b.d.a("inflater");

    View view = super.a(inflater, container, savedInstanceState);
    j.k.a.d activity = g();
    if (activity != null) {
      //Set the title of the containing activity according to this fragment.
      activity.setTitle(a(R.string.map_fragment_title));
    }

    //Adds a listener to act on the Map instance becoming available.
    a((k.c.a.a.h.d) this);
    return view;
  }

  @Override
  public void a(b googleMap) {
    //When the map becomes available, assign the reference.
    if (googleMap == null) l.i.b.d.a("googleMap");
    this.googleMap = googleMap;

    k.c.a.a.h.g uiSettings;
    b map = this.googleMap;
    if (map != null) {
      map.a(false);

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
        map.a(q.a(pos, zoom));
      }

      int mapPadding = 128;
        map.a(0, 0, 0, mapPadding);

        uiSettings = map.a();
      l.i.b.d.a(uiSettings, "uiSettings");
      uiSettings.e(false);
      uiSettings.b(false);
      uiSettings.a(false);
      uiSettings.c(true);
      uiSettings.d(false);

      Context context = n();
      if (context != null) {
        PreferenceStore.Companion companion = PreferenceStore.companion;
        l.i.b.d.a(context, "it");
        // 4 is both the argument to the preference lookup and the type applied when there is no
        // context; findMapTypeIndex pairs code 4 with the hybrid string.
        map.a(companion.getMapType(context, 4));
      } else {
        map.a(4);
      }

      // Any marker from an earlier map is handled here before the reference is overwritten below.
      k.c.a.a.h.i.d marker = this.marker;
      if (marker != null) marker.a();

      ArrayList<LatLng> pHistory2 = this.pathHistory;

      //Add the marker at the coordinates of the last element from the pathHistory (or the default
      //position if there isn't one.)
      if (pHistory2 != null && pHistory2.size() == 0) {
        e markerOptions = new e();
        markerOptions.l = true;
        markerOptions.a(MapDefaults.companion.getDefaultPosition());
        markerOptions.m = rotation;
        markerOptions.h = 0.5F;
        markerOptions.i = 0.7F;
        markerOptions.g = q.b(R.drawable.marker_48);
        this.marker = map.a(markerOptions);
      } else {
        ArrayList<LatLng> pHistory3 = this.pathHistory;
        if (pHistory3 != null) {
          e markerOptions = new e();
          markerOptions.l = true;
          // This branch is reached only with a non-empty list, so size() - 1 is a valid index.
          markerOptions.a(pHistory3.get(pHistory3.size() - 1));
          markerOptions.m = rotation;
          markerOptions.h = 0.5F;
          markerOptions.i = 0.7F;
          markerOptions.g = q.b(R.drawable.marker_48);
          this.marker = map.a(markerOptions);
        }
      }
      //Initialize the polyline with the existing data.
      this.polyline = map.a(pathOptions);
      g polyline = this.polyline;
      if (polyline != null) polyline.a(this.pathHistory);
    }
  }

  /**
   * Create the reset button for the map.
   *
   * @param view The view of the fragment.
   * @param savedInstanceState The state of the fragment.
   */
  @Override
  public void a(View view, Bundle savedInstanceState) {
    if (view == null) l.i.b.d.a("view");
    //Button with a click listener attached.
    //Clicking the button animates a move of the map to the last known position.
    Button resetButton = new Button(g());
    resetButton.setText(C().getString(R.string.btn_reset_string));
    resetButton.setAlpha(0.85F);
    resetButton.setTextColor(Color.GRAY);
    resetButton.setBackgroundColor(Color.WHITE);
    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View _it) {
        ArrayList<LatLng> pHistory = pathHistory;
        if (pHistory != null) {
          // An empty history recenters on the default position, still at the fixed zoom 15.
          if (pHistory.size() != 0) {
            Object itemAt = pHistory.get((pHistory.size() - 1));
            l.i.b.d.a(itemAt, "pHistory[pHistory.size - 1]");
            LatLng item = (LatLng)itemAt;
            animateToPosition(LittleMapFragment.this, item);
          } else {
            animateToPosition(LittleMapFragment.this, MapDefaults.companion.getDefaultPosition());
          }
        };
      }
    });
  }

  /**
   * Move the camera to position with a fixed zoom.
   */
  public static final void animateToPosition(LittleMapFragment fragment, LatLng position) {
    b map = fragment.googleMap;
    if (map != null) {
      // The zoom is always 15 and the animation takes 1000 ms. Before the map is ready this does
      // nothing.
      float zoom = 15.0F;
      map.a(q.a(position, zoom), 1000, null);
    };
  }

  public static final k.c.a.a.h.i.d getMarker(LittleMapFragment fragment) {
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
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    j.k.a.d activity = g();
    if (activity != null) {
      // Taken from the activity, so every fragment in it shares the same path, position, rotation
      // and map type.
      mapViewModel = (MapViewModel) i.a.a.a.a.a(activity).a(MapViewModel.class);
      MapViewModel mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When the path history gets updated, the path on the map too.
        mapViewModel.getPath().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            ArrayList<LatLng> it = (ArrayList<LatLng>) value;
            pathHistory = it;
            // The polyline is null until the map is ready. The path is still stored, and the map
            // callback draws it from pathHistory later.
            g polyline = LittleMapFragment.this.polyline;
            if (polyline != null) {
              polyline.a(it);
            };
          }
        });
        //When a new rotation is observed, rotate the marker.
        mapViewModel.getSpeed().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            k.c.a.a.h.i.d currentMarker = getMarker(LittleMapFragment.this);
            // Rotations that arrive before a marker exists are dropped and not stored in rotation.
            if (currentMarker != null) {
              k.c.a.a.h.i.d marker = currentMarker;
              Float rotation = (Float) value;
              LittleMapFragment.this.rotation = rotation;
              marker.a(rotation.floatValue());
            };
          }
        });
        //Move the marker accordingly.
        mapViewModel.getPosition().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            k.c.a.a.h.i.d currentMarker = getMarker(LittleMapFragment.this);
            LatLng position = (LatLng) value;
            // Positions that arrive before a marker exists are ignored and leave hasCentered
            // false. The first position after the map is ready is therefore the one centred on.
            if (currentMarker != null) {
              k.c.a.a.h.i.d marker = currentMarker;
              marker.a(position);

              if (!LittleMapFragment.this.hasCentered) {
                boolean hasCentered = true;
                LittleMapFragment.this.hasCentered = hasCentered;

                l.i.b.d.a(position, "position");
                animateToPosition(LittleMapFragment.this, position);
              }
            };
          }
        });
        //When the map type (satellite, normal, terrain, etc.) gets updated, we have to react
        //accordingly.
        mapViewModel.getMapType().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            b map = googleMap;
            Integer mapType = (Integer) value;
            // Types observed before the map exists are not kept here; the map callback applies the
            // stored preference instead.
            if (map != null) {
              int type = mapType.intValue();
              map.a(type);
            }
          }
        });
      }
    }
  }

  public HashMap findViewCache;

  @Override
  public void b0() {
    super.b0();
    this.clearFindViewByIdCache();
  }

  public LittleMapFragment() {
    super();
  }
}
