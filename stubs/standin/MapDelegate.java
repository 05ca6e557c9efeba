/*
 * Records what the app does to a GoogleMap built on a dynamic proxy, and installs proxy factories
 * so CameraUpdateFactory and BitmapDescriptorFactory work without Play services.
 */
package standin;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Maps map delegate (play-services-maps' IGoogleMapDelegate, which Google
 * Play services implements and draws; not present here). A dynamic proxy of that interface, with
 * proxies of the marker (zzt) and polyline (zzz) delegates it hands out, of the UI settings delegate
 * and of the camera-update and bitmap-descriptor factory delegates (installed into
 * CameraUpdateFactory and BitmapDescriptorFactory). It keeps what the app sets: map type, camera
 * moves, padding, UI settings, markers and polyline points. Nothing is drawn. Only the members the
 * app calls are served; any other throws.
 */
public final class MapDelegate {

    /** A camera update the map was given: target, zoom (null keeps the zoom), animated or not. */
    public static final class Camera {
        public final LatLng target;
        public final Float zoom;
        public boolean animated;

        Camera(LatLng target, Float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    /** A marker on the map. */
    public static final class Marker {
        public volatile LatLng position;
        public volatile float rotation;
        public volatile boolean removed;
    }

    /** A polyline on the map. */
    public static final class Polyline {
        public final int color;
        public volatile List<LatLng> points;

        Polyline(int color, List<LatLng> points) {
            this.color = color;
            this.points = points;
        }
    }

    public volatile int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public volatile boolean indoorEnabled = true;
    public volatile int[] padding = new int[4];
    public final Map<String, Boolean> uiSettings = Collections.synchronizedMap(new HashMap<>());
    public final List<Camera> cameras = Collections.synchronizedList(new ArrayList<>());
    public final List<Marker> markers = Collections.synchronizedList(new ArrayList<>());
    public final List<Polyline> polylines = Collections.synchronizedList(new ArrayList<>());
    /** The map the app is handed, as MapView would hand it. */
    public final GoogleMap map;

    public MapDelegate() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, args) -> {
            switch (name) {
                case "newLatLng": return ObjectWrapper.wrap(new Camera((LatLng) args[0], null));
                case "newLatLngZoom": return ObjectWrapper.wrap(new Camera((LatLng) args[0], (Float) args[1]));
                default: throw new UnsupportedOperationException(name);
            }
        }));
        BitmapDescriptorFactory.zza(proxy(zze.class, (name, args) -> {
            if (name.equals("zza") && args[0] instanceof Integer) return ObjectWrapper.wrap(args[0]);
            throw new UnsupportedOperationException(name);
        }));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
    }

    /** The camera update the map was given last, or null. */
    public Camera camera() {
        synchronized (cameras) {
            return cameras.isEmpty() ? null : cameras.get(cameras.size() - 1);
        }
    }

    /** The markers that are on the map. */
    public List<Marker> shownMarkers() {
        List<Marker> shown = new ArrayList<>();
        synchronized (markers) {
            for (Marker marker : markers) if (!marker.removed) shown.add(marker);
        }
        return shown;
    }

    private Object onMap(String name, Object[] args) {
        switch (name) {
            case "setMapType":
                mapType = (Integer) args[0];
                return null;
            case "setIndoorEnabled":
                indoorEnabled = (Boolean) args[0];
                return true;
            case "setPadding":
                padding = new int[] {(Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]};
                return null;
            case "moveCamera":
            // The animated move records only the update, ignoring the duration and never calling
            // the callback, whereas GoogleMap calls the callback's onFinish when the animation
            // ends.
            case "animateCameraWithDurationAndCallback": {
                Camera camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                camera.animated = !name.equals("moveCamera");
                cameras.add(camera);
                return null;
            }
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (setter, values) -> {
                    if (!setter.startsWith("set")) throw new UnsupportedOperationException(setter);
                    uiSettings.put(setter.substring(3), (Boolean) values[0]);
                    return null;
                });
            case "addMarker":
                return addMarker((MarkerOptions) args[0]);
            case "addPolyline":
                return addPolyline((PolylineOptions) args[0]);
            default:
                throw new UnsupportedOperationException(name);
        }
    }

    private zzt addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        marker.position = options.getPosition();
        marker.rotation = options.getRotation();
        markers.add(marker);
        return proxy(zzt.class, (name, args) -> {
            switch (name) {
                case "setPosition": marker.position = (LatLng) args[0]; return null;
                case "setRotation": marker.rotation = (Float) args[0]; return null;
                case "remove": marker.removed = true; return null;
                default: throw new UnsupportedOperationException(name);
            }
        });
    }

    private zzz addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getColor(), new ArrayList<>(options.getPoints()));
        polylines.add(polyline);
        return proxy(zzz.class, (name, args) -> {
            if (!name.equals("setPoints")) throw new UnsupportedOperationException(name);
            // A map keeps its own copy of the points it was given.
            polyline.points = new ArrayList<>((List<LatLng>) args[0]);
            return null;
        });
    }

    private interface Calls {
        Object call(String name, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Calls calls) {
        InvocationHandler handler = (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return objectMethod(self, method, args);
            return calls.call(method.getName(), args == null ? new Object[0] : args);
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static Object objectMethod(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals": return self == args[0];
            case "hashCode": return System.identityHashCode(self);
            default: return self.getClass().getSimpleName();
        }
    }
}
