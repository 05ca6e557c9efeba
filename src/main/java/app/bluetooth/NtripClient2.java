/*
 * Fetches an NTRIP caster's source table over a raw socket and publishes the sorted mountpoints to
 * the settings screen. run() opens a connection to the host and port read from preferences, sends
 * one GET, and reads until the server closes the stream. It then checks the status line and
 * headers for either a version 1.0 "SOURCETABLE 200 OK" reply or a version 2.0 HTTP 200 reply with
 * a gnss/sourcetable content type. It then parses each STR line into a Mountpoint. Every outcome
 * is reported through showStatus, which runs on the main thread.
 */
package app.bluetooth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

public class NtripClient2 implements Runnable {

    /**
     * One source-table STR record; the constructor reads the semicolon-separated fields in fixed
     * order and keeps only the name, the NMEA flag and the first character of the authentication
     * field.
     */
    public class Mountpoint {
        public String name;
        public int nmea;
        public char authentication;

        /**
         * For example "STR;AB;id;fmt;det;2;GPS;NET;DEU;52.0;13.0;1;0;gen;none;B;N;9600" yields
         * name "AB", nmea 1 and authentication 'B'. A non-numeric carrier, position, NMEA or
         * solution field makes the Scanner throw, and run() then skips that line.
         */
        public Mountpoint(String str) {
            Scanner scanner = new Scanner(str).useDelimiter(";");
            // Fixed to English so latitude and longitude with a dot decimal separator parse
            // regardless of the device locale.
            scanner.useLocale(Locale.ENGLISH);

            scanner.next(); // "STR"
            name = scanner.next(); // name
            scanner.next(); // identifier
            scanner.next(); // format
            scanner.next(); // details
            scanner.nextInt(); // carrier
            scanner.next(); // nav system
            scanner.next(); // network
            scanner.next(); // country
            scanner.nextDouble(); // lat
            scanner.nextDouble(); // lon
            nmea = scanner.nextInt(); // NMEA
            scanner.nextInt(); // solution
            scanner.next(); // generator
            scanner.next(); // compr encryp
            authentication = scanner.next().charAt(0); // authentication
            scanner.next().charAt(0); // fee
            // The bitrate is read as an int only when it is one; any other token is consumed as
            // text so the record still parses.
            if (scanner.hasNextInt()) {
                scanner.nextInt(); // bitrate
            } else {
                scanner.next();
            }
            if (scanner.hasNext()) {
                scanner.next(); // misc
            }
            scanner.close();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public final String host;
    public final int port;

    public Socket socket;
    public BufferedInputStream input;
    public BufferedOutputStream output;

    /**
     * Runs on the constructing thread; a non-numeric port preference makes parseInt throw here,
     * before any connection is attempted.
     */
    public NtripClient2() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.Companion.getInstance());
        host = sp.getString("pref_ntrip_host", "");
        port = Integer.parseInt(sp.getString("pref_ntrip_port", "2101"));
    }

    public final void showStatus(final String status) {
        // Preference summaries may only be changed on the UI thread, so the update is posted to
        // the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SettingsFragment.Companion.getMountpointPreference() != null) {
                    // Newlines become spaces so the message fits a single-line summary.
                    String summary = status.replace('\n', ' ');
                    SettingsFragment.Companion.getMountpointPreference().setSummary(summary);
                }
            }
        });
    }

    @Override
    public void run() {
        List<Mountpoint> mountpoints = new ArrayList<Mountpoint>();

        String response = "";

        try {
            // A socket left from an earlier run on this instance is closed before a new one
            // replaces it.
            if (socket != null) socket.close();

            socket = new Socket();
            socket.setSoTimeout(3000); // timeout when reading
            InetAddress address = InetAddress.getByName(host);
            socket.connect(new InetSocketAddress(address, port), 3000); // timeout during connect
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());

            // "Connection: close" asks the server to end the stream after the reply, which is what
            // terminates the read loop below.
            String request = "GET / HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n" +
                    "Ntrip-Version: Ntrip/2.0\r\n" +
                    "User-Agent: NTRIP AndroidSpatialManager/2.0\r\n" +
                    "Accept: */* \r\n" +
                    "Connection: close\r\n" + "\r\n";
            byte[] b = request.getBytes();
            output.write(b, 0, b.length);
            output.flush();

            b = new byte[4096];
            int n;
            // Reads until end of stream (-1); if the server stalls for 3000 ms, the read timeout
            // ends the loop through the exception handlers.
            while ((n = input.read(b, 0, b.length)) >= 0) {
                response += new String(b, 0, n);
            }

            socket.close();
        } catch (SocketTimeoutException ex) {
            // A timeout or error that arrives after some bytes were received does not return here,
            // so the partial response is still parsed below.
            if (response == "") {
                showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.ntrip_status_timeout));
                return;
            }
        } catch (Exception ex) {
            if (response == "") {
                showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.ntrip_status_connection_failed));
                return;
            }
        } finally {
            // Closed on every path, also after a timeout or an error once the connection is open.
            try {
                if (socket != null) socket.close();
            } catch (Exception ex) { }
        }

        Scanner scanner = new Scanner(response);
        scanner.useLocale(Locale.ENGLISH);

        if (!scanner.hasNextLine()) {
            showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.ntrip_status_connection_failed));
            scanner.close();
            return;
        }

        String firstLine = scanner.nextLine();
        String line = "";
        String ntripVersion = "";
        String contentType = "";

        // An NTRIP 1.0 reply starts with "SOURCETABLE 200 OK" and has no HTTP headers, so this
        // loop is skipped. Each line gets "\n" appended, so a blank header terminator becomes "\n"
        // and matches the whitespace-only pattern, which an empty string would not.
        while (firstLine.contains("HTTP") && !Pattern.matches("^\\s+$", line)) // read until header end is reached
        {
            // A reply cut off before the blank line is a failed connection.
            if (!scanner.hasNextLine()) {
                showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.ntrip_status_connection_failed));
                scanner.close();
                return;
            }
            line = scanner.nextLine() + "\n";

            if (line.contains("Ntrip-Version:")) // Ntrip version specific information
            {
                ntripVersion = line;
            } else if (line.contains("Content-Type:")) {
                contentType = line;
            }
        }

        // A reply with no Ntrip-Version header, or one naming 1.0, takes the version 1.0 branch
        // and must start with "SOURCETABLE 200 OK".
        if (ntripVersion != "" && !ntripVersion.contains("Ntrip/1.0")) // server reports an Ntrip version other than 1.0
        {
            if (ntripVersion.contains("Ntrip/2.0")) {
                // For version 2.0 only a 200 status line is accepted, and a 401 gets its own
                // message.
                if (!firstLine.contains("HTTP/1.0 200 OK") && !firstLine.contains("HTTP/1.1 200 OK")) {
                    if (firstLine.contains("HTTP/1.0 401 Unauthorized") || firstLine.contains("HTTP/1.1 401 Unauthorized")) {
                        showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.unauthorised_mountpoint));
                        scanner.close();
                        return;
                    }

                    showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.unsupported_server));
                    scanner.close();
                    return;
                }

                if (!contentType.contains("gnss/sourcetable")) {
                    showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.unsupported_server));
                    scanner.close();
                    return;
                }
            } else {
                showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.unsupported_ntrip_version));
                showStatus("Unsupported NTRIP version");
                scanner.close();
                return;
            }
        } else if (!firstLine.contains("SOURCETABLE 200 OK")) {
            if (firstLine.contains("HTTP/1.0 401 Unauthorized") || firstLine.contains("HTTP/1.1 401 Unauthorized")) {
                showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.unauthorised_mountpoint));
                scanner.close();
                return;
            }

            showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.unsupported_server));
            scanner.close();
            return;
        }

        showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.retrieving_sourcetable));

        // Cleared only after the reply passed the checks above, so a failed request leaves the
        // previous list intact.
        SettingsFragment.Companion.getMountpoints().clear();

        // mountpoints
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            // Only STR records are mountpoints; caster, network and end-of-table lines are
            // skipped.
            if (!line.startsWith("STR;")) continue;
            try {
                mountpoints.add(new Mountpoint(line));
            } catch (Exception ex) {
                continue;
            }
        }

        scanner.close();

        // sort mountpoints by name
        Collections.sort(mountpoints, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Mountpoint m1 = (Mountpoint) o1;
                Mountpoint m2 = (Mountpoint) o2;
                return m1.name.compareTo(m2.name);
            }
        });

        // fill the mountpoint map
        for (Mountpoint m : mountpoints) {
            // Keyed by name; if two records share a name, the later one in sorted order replaces
            // the earlier.
            SettingsFragment.Companion.getMountpoints().put(m.name, m);
        }

        showStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.mountpoints_received));
    }
}
