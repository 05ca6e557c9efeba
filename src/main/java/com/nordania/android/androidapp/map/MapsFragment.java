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

import app.ViewIds;
import app.map.ClearPathListener;
import app.map.MapTypeListener;
import app.map.MapViewModel;
import app.map.NoOpDialogClickListener;
import app.map.NoOpMapClickListener;
import app.util.MapDefaults;
import app.util.PreferenceStore;

import j.b.k.k_2;
import j.m.u;

import java.util.ArrayList;
import java.util.HashMap;

import k.c.a.a.c.m.q;
import k.c.a.a.h.b;
import k.c.a.a.h.h.i_2;
import k.c.a.a.h.i.e;
import k.c.a.a.h.i.g;
import k.c.a.a.h.i.h;

public final class MapsFragment extends Fragment implements k.c.a.a.h.d {
  public b googleMap;
  public k.c.a.a.h.i.d marker;
  public g polyline;
  public MapViewModel mapViewModel;
  /**
   * An index into R.array.map_types, not a map type code; it is -1 when the code has no matching
   * entry. It is used as the preselected item of the map type dialog.
   */
  public int mapType;
  public ArrayList<LatLng> pathHistory = new ArrayList<>();
  public final h pathOptions;
  public boolean hasCentered;
  public float rotation;

  {
    //PolylineOptions object that represents the styling for the path that gets recorded on the map.
    h options = new h();
    options.f = Color.RED;
    options.i = true;
    l.i.b.d.a(options, "PolylineOptions().color(Color.RED).geodesic(true)");
    pathOptions = options;
  }

  @Override
  public void a(Bundle savedInstanceState) {
    H = true;
    // The MapView keeps its state in its own nested bundle under this key. The bundle is null on a
    // first creation.
    Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle("MapViewBundleKey") : null;
    ((MapView) findCachedView(ViewIds.mapView)).a(bundle);
    ((MapView)findCachedView(ViewIds.mapView)).a(this);

    ((ImageButton) findCachedView(ViewIds.mapTypeButton))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            showMapTypeDialog(MapsFragment.this);
          }
        });
    ((ImageButton) findCachedView(ViewIds.recenterButton))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View _it) {
            ArrayList<LatLng> pHistory = pathHistory;
            if (pHistory != null) {
              if (!pHistory.isEmpty()) {
                // A null zoom keeps the current zoom. An empty history instead goes to the default
                // position at the wide zoom 2.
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
    ((Button) findCachedView(ViewIds.clearPathHistoryButton))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View _it) {
            showClearHistoryDialog(MapsFragment.this);
          }
        });
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (inflater == null) l.i.b.d.a("inflater");
    return inflater.inflate(R.layout.fragment_maps, container, false);
  }

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    j.k.a.d activity = g();
    
    if (activity != null) {
      PreferenceStore.Companion companion = PreferenceStore.companion;
      l.i.b.d.a(activity, "it");
      // The stored type code is converted to a dialog index here so the dialog preselects the
      // current type.
      mapType = findMapTypeIndex(companion.getMapType(activity, 4));
        u provider =
            i.a.a.a.a.a(activity).a(MapViewModel.class);
      l.i.b.d.a(provider, "ViewModelProviders.of(it\u2026MapViewModel::class.java)");
        mapViewModel = (MapViewModel) provider;

        MapViewModel mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        mapViewModel.getMapType().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            Integer mapType = (Integer) value;
            MapsFragment fragment = MapsFragment.this;
            l.i.b.d.a(mapType, "mapType");
            // Keeps the dialog index and the live map in step with every type pushed through the
            // view model, including choices made via setMapType.
            fragment.mapType = mapTypeIndex(fragment, mapType.intValue());
            b googleMap = MapsFragment.this.googleMap;
            if (googleMap!= null) {
              googleMap.a(mapType.intValue());
            };
          }
        });
      } else {
        // mapViewModel was assigned just above, so these else branches run only if the provider
        // yielded null. They always end by throwing.
        l.i.b.d.b("mapViewModel");
        throw null;
      }

        mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When the path history gets updated, we update the path on the map accordingly.
        mapViewModel.getPath().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            ArrayList<LatLng> path = (ArrayList<LatLng>) value;
            pathHistory = path;
            g polyline = MapsFragment.this.polyline;
            if (polyline != null) {
              polyline.a(path);
            };
          }
        });
      } else {
        l.i.b.d.b("mapViewModel");
        throw null;
      }

        mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When a new rotation is observed, we rotate the marker accordingly.
        mapViewModel.getSpeed().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            k.c.a.a.h.i.d currentMarker = MapsFragment.getMarker(MapsFragment.this);
            if (currentMarker != null) {
              k.c.a.a.h.i.d marker = currentMarker;
              Float rotation = (Float) value;
              MapsFragment.this.rotation = rotation;
              marker.a(rotation.floatValue());
            };
          }
        });
      } else {
        l.i.b.d.b("mapViewModel");
        throw null;
      }

      mapViewModel = this.mapViewModel;
      if (mapViewModel != null) {
        //When a new position gets observed, we move the marker accordingly.
        mapViewModel.getPosition().a(this, new j.m.q() {
          @Override
          public void a(Object value) {
            k.c.a.a.h.i.d currentMarker = MapsFragment.getMarker(MapsFragment.this);
            if (currentMarker != null) {
              k.c.a.a.h.i.d marker = currentMarker;
              LatLng position = (LatLng) value;
              marker.a(position);

              if (!MapsFragment.this.hasCentered) {
                boolean hasCentered = true;
                MapsFragment.this.hasCentered = hasCentered;

                l.i.b.d.a(position, "position");
                // Only the first position centres the camera, at zoom 15.
                animateToPosition(MapsFragment.this, position, Float.valueOf(15F));
              }
            };
          }
        });
      } else {
        l.i.b.d.b("mapViewModel");
        throw null;
      }
    }
  }

  @Override
  public void g0() {
      // A MapView must be given the host's lifecycle events. Each override here forwards one of
      // them.
      H = true;
    ((MapView)findCachedView(ViewIds.mapView)).c();
  }

  @Override
  public void Z() {
      H = true;
    MapView mapView = (MapView)findCachedView(ViewIds.mapView);
    // findCachedView returns null when the fragment has no root view. Only this callback checks
    // for that.
    if (mapView != null) {
      mapView.a();
    };
  }

  @Override
  public void j0() {
      H = true;
    ((MapView)findCachedView(ViewIds.mapView)).d();
  }

  @Override
  public void l0() {
      H = true;
    ((MapView)findCachedView(ViewIds.mapView)).e();
  }

  @Override
  public void onLowMemory() {

      H = true;
    ((MapView)findCachedView(ViewIds.mapView)).b();
  }

  @Override
  public void b0() {

      H = true;
    clearFindViewByIdCache();
  }

  @Override
  public void d(Bundle outState) {
    if (outState == null) l.i.b.d.a("outState");
    Bundle bundle = outState.getBundle("MapViewBundleKey");
    if (bundle == null) {
      bundle = new Bundle();
      outState.putBundle("MapViewBundleKey", bundle);
    };
  }

  @Override
  public void a(b googleMap) {
    this.googleMap = googleMap;
      k.c.a.a.h.g uiSettings;
    b googleMap2 = this.googleMap;
    if (googleMap2 != null) {
      googleMap2.a(false);
      ArrayList<LatLng> pHistory = this.pathHistory;
      if (pHistory != null) {
        LatLng pos;
        float zoom;

          // Same rule as the recenter button: zoom 2 at the default position for an empty history,
          // otherwise zoom 15 at the newest point.
          if (pHistory.size() == 0) {
          pos = MapDefaults.companion.getDefaultPosition();
          zoom = 2.0F;
          } else {
          pos = (LatLng) pHistory.get(pHistory.size() - 1);
          zoom = 15.0F;
          };

          googleMap2.a(q.a(pos, zoom));
      }

      int mapPadding = 128;
        googleMap2.a(0, 0, 0, mapPadding);
      uiSettings = googleMap2.a();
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
        googleMap2.a(companion.getMapType(context, 4));
      } else {
        googleMap2.a(4);
      }

        k.c.a.a.h.i.d marker = this.marker;
      if (marker != null) {
        marker.a();
      }
      
      ArrayList<LatLng> pHistory2 = this.pathHistory;
      // Both branches build the same options and differ only in position. A null pathHistory
      // leaves no marker.
      if (pHistory2 != null && pHistory2.size() == 0) {
        e markerOptions = new e();
        markerOptions.l = true;
          markerOptions.a(MapDefaults.companion.getDefaultPosition());
          markerOptions.m = rotation;
          markerOptions.h = 0.5F;
          markerOptions.i = 0.7F;
          markerOptions.g = q.b(R.drawable.marker_48);

        this.marker = googleMap2.a(markerOptions);
      } else {
        ArrayList<LatLng> pHistory3 = this.pathHistory;
        if (pHistory3 != null) {
          e markerOptions = new e();
          markerOptions.l = true;
          markerOptions.a(pHistory3.get(pHistory3.size() - 1));
            markerOptions.m = rotation;
            markerOptions.h = 0.5F;
            markerOptions.i = 0.7F;
            markerOptions.g = q.b(R.drawable.marker_48);
          this.marker = googleMap2.a(markerOptions);
        }
      }

      this.polyline = googleMap2.a(pathOptions);
      g polyline = this.polyline;
      if (polyline != null) {
        // The polyline is seeded with the full history, so points recorded before the map was
        // ready are drawn.
        polyline.a(this.pathHistory);
      }
    }
  }

  /**
   * Codes 1 to 4 select the normal, satellite, terrain and hybrid strings; any other code returns
   * -1 without searching. For example, if the array lists them in that order, code 4 yields 3.
   */
  public final int findMapTypeIndex(int mapType) {
    String[] strings = C().getStringArray(R.array.map_types);
    l.i.b.d.a(strings, "resources.getStringArray(R.array.map_types)");
    int idx = -1;

    int stringRes;
    switch(mapType) {
      case 1:
        stringRes = R.string.map_type_normal;
        break;
      case 2:
        stringRes = R.string.map_type_satellite;
        break;
      case 3:
        stringRes = R.string.map_type_terrain;
        break;
      case 4:
        stringRes = R.string.map_type_hybrid;
        break;
      default:
        stringRes = -1;
    }
      if (stringRes != -1) {
      idx = q.a(strings, a(stringRes));
      }

      return idx;
  }

  public static final void showClearHistoryDialog(MapsFragment fragment) {
    Context context = fragment.n();
    if (context != null) {
      k_2.a builder = new k_2.a(context);
        builder.b(R.string.dialog_clear_history_title);
        builder.a(R.string.dialog_clear_history_message);
      builder.a(R.string.cancel, NoOpMapClickListener.INSTANCE);
      ClearPathListener positiveFun = new ClearPathListener(fragment);
      builder.b(R.string.dialog_clear_history_confirm_action, positiveFun);

      Dialog dialog = builder.a();
      l.i.b.d.a(dialog, "builder.create()");
      dialog.show();
    };
  }

  /**
   * A null zoom builds a camera update that only moves the position. Both paths animate over 1000
   * ms and do nothing before the map is ready.
   */
  public static final void animateToPosition(MapsFragment fragment, LatLng position, Float omittedZoom) {
      b googleMap = fragment.googleMap;
      if (googleMap != null) {
          int durationMs;
      if (omittedZoom != null) {
        durationMs = 1000;
            googleMap.a(q.a(position, omittedZoom.floatValue()), durationMs, null);
      } else {
        durationMs = 1000;
        //Camera update that only moves to the position and keeps the current zoom.
        k.c.a.a.h.a cameraUpdate;
        try {
          k.c.a.a.h.h.a delegate = q.d_3;
          q.a(delegate, "CameraUpdateFactory is not initialized");
          k.c.a.a.f.d.a proxy = (i_2) delegate;
          Parcel data = proxy.c();
          k.c.a.a.f.d.e.a(data, position);
          Parcel reply = proxy.a(8, data);
          k.c.a.a.d.b wrapper = k.c.a.a.d.b.a.a(reply.readStrongBinder());
          // The binder is read before the reply parcel is recycled, because a recycled parcel must
          // not be read.
          reply.recycle();
          cameraUpdate = new k.c.a.a.h.a(wrapper);
        } catch (RemoteException exception) {
          // Rethrown as an unchecked exception, since this method declares none.
          throw new k.c.a.a.h.i.i_2(exception);
        }
            googleMap.a(cameraUpdate, durationMs, null);
      }
    };
  }

  public static final void showMapTypeDialog(MapsFragment fragment) {
      Context context = fragment.n();
    if (context != null) {
      k_2.a builder = new k_2.a(context);
        builder.b(R.string.dialog_map_type_title);
      builder.a(R.string.cancel, NoOpDialogClickListener.INSTANCE);
      MapTypeListener listener = new MapTypeListener(fragment);
      // A -1 index from findMapTypeIndex is passed through unchanged.
      builder.a(R.array.map_types, fragment.mapType, listener);

      Dialog dialog = builder.a();
      l.i.b.d.a(dialog, "builder.create()");
      dialog.show();
    };
  }

  /**
   * The preference is stored before the type is pushed to the view model, so the observers in
   * every fragment sharing it see the saved choice. Without a context nothing is stored or pushed.
   */
  public static final void setMapType(MapsFragment fragment, int type) {
      Context context = fragment.n();
    if (context != null) {
      PreferenceStore.Companion companion = PreferenceStore.companion;
        l.i.b.d.a(context, "it");
      companion.setMapType(context, type);
      MapViewModel mapViewModel = fragment.mapViewModel;
      if (mapViewModel != null) {
        mapViewModel.getMapType().b(Integer.valueOf(type));
      } else {
        l.i.b.d.b("mapViewModel");
        throw null;
      }
    };
  }

  public HashMap findViewCache;

  public void clearFindViewByIdCache() {
    if (findViewCache != null) {
      findViewCache.clear();
    };
  }

  /**
   * Looks up a view of this fragment by id, caching the result.
   */
  public View findCachedView(int id) {
    // The cache is created lazily and cleared in b0, so views from a destroyed hierarchy are not
    // reused. A stored null looks the same as a miss, so ids that were not found are looked up
    // again each time.
    if (findViewCache == null) {
      findViewCache = new HashMap();
    }
    View view = (View) findViewCache.get(id);
    if (view == null) {
      View rootView = K();
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(id);
      findViewCache.put(id, view);
    }
    return view;
  }

  public static final int mapTypeIndex(MapsFragment fragment, int type) {
      int index = fragment.findMapTypeIndex(type);
    return index;
  }

  public static final k.c.a.a.h.i.d getMarker(MapsFragment fragment) {
    k.c.a.a.h.i.d marker = fragment.marker;
    return marker;
  }
}
