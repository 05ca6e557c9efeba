/*
 * Connects to an NTRIP caster over a raw TCP socket, sends an HTTP/1.1 request for the configured
 * mountpoint, checks the reply and then relays the correction stream to the Bluetooth device,
 * wrapping each read in a packet written through BluetoothHandler.write. run does the first
 * connect and header parsing, then hands the open streams to readStream, which keeps reading and
 * reconnects with the same request bytes after I/O errors. The running flag, socket and streams
 * are shared by these methods and disconnect, and clearing running ends both the read loop and the
 * reconnect loop. Every state change is reported through postStatus to the LiveData passed to the
 * constructor.
 */
package app.bluetooth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import app.navigation.protocol.Checksum;
import app.navigation.protocol.Position;
import app.model.NtripConnectionState;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

import androidx.lifecycle.MutableLiveData;

import androidx.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.ChunkedInputStream;

public class NtripClient implements Runnable {
    public final String host;
    public final int port;

    public final String user;
    public final String password;
    public final NtripClient2.Mountpoint mountpoint;
    public Socket socket;
    public BufferedOutputStream output;
    public InputStream input;
    /**
     * Set true by run before connecting and cleared only by disconnect; readStream and its
     * reconnect loop keep going only while it is true.
     */
    public boolean running;


    public MutableLiveData<NtripConnectionState> ntripStatus;

    /**
     * Wall-clock time in milliseconds after which run passes the GGA flag to readStream; starting
     * at 0 means the first run with an NMEA mountpoint always passes true.
     */
    public long nextGgaTime = 0;

    /**
     * Reads host, port, credentials and mountpoint from the default shared preferences once, so
     * later preference changes need a new instance; the port defaults to 2101, and
     * Integer.parseInt throws NumberFormatException if the stored value is not a number.
     */
    public NtripClient(MutableLiveData<NtripConnectionState> ntripStatus) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.Companion.getInstance());
        host = prefs.getString("pref_ntrip_host", "");
        port = Integer.parseInt(prefs.getString("pref_ntrip_port", "2101"));

        user = prefs.getString("pref_ntrip_user", "");
        password = prefs.getString("pref_ntrip_password", "");

        // Looks up the full mountpoint description by its saved name; its authentication and nmea
        // fields later choose the auth header and whether a GGA position is sent.
        mountpoint = SettingsFragment.Companion.getMountpoints().get(prefs.getString("pref_ntrip_mountpoint", ""));

        this.ntripStatus = ntripStatus;
    }

    @Override
    public void run() {
        NtripConnectionState errorCode;

        postStatus(NtripConnectionState.CONNECTING);

        // Blocks until a position exists, polling every 500 ms, even when the mountpoint needs no
        // GGA; an interrupt while waiting reports DISCONNECTED and returns without opening a
        // socket.
        while (BluetoothHandler.sensorData == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                postStatus(NtripConnectionState.DISCONNECTED);
                disconnect();

                return;
            }
        }

        try {
            final int timeoutMs = 3_000;
            running = true;

            // Closes any socket left from an earlier run of this object before opening a new one.
            if (socket != null) {
                socket.close();
            }

            socket = new Socket();
            // The 3 s read timeout makes a silent caster raise SocketTimeoutException, which the
            // catch below reports as ERROR_TIMEOUT; the same limit bounds the connect.
            socket.setSoTimeout(timeoutMs);

            InetAddress addr = InetAddress.getByName(host);
            socket.connect(new InetSocketAddress(addr, port), timeoutMs);
            output = new BufferedOutputStream(socket.getOutputStream());
            input = socket.getInputStream();

            String authHeader, ggaSentence;

            // 'N' sends no credentials and 'B' sends HTTP Basic auth; any other value is reported
            // as an unsupported server and nothing is sent.
            if (mountpoint.authentication == 'N') {
                authHeader = "";
            } else if (mountpoint.authentication == 'B') {
                // NO_WRAP keeps the Base64 text on one line so the header is not broken by a line
                // break.
                byte[] userPwd = Base64.encode((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
                authHeader = "Authorization: Basic " + new String(userPwd);
            } else {
                postStatus(NtripConnectionState.ERROR_UNSUPPORTED_SERVER);
                disconnect();
                return;
            }

            // Only mountpoints with nmea 1 get a GGA sentence with the current position; for the
            // rest the sentence is empty and left out of the request.
            if (mountpoint.nmea == 1) {
                Position sensorData = BluetoothHandler.sensorData;
                final char northSouth, eastWest;
                String latString, lonString;
                double altitude, latitude, longitude;
                int chksum = 0;

                // The fix time is the current UTC clock time as hhmmss.sss, so 14:05:09.042
                // becomes 140509.042.
                final Calendar gmt = Calendar.getInstance();
                gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                final String hhmmss = String.format
                        (Locale.ENGLISH, "%02d%02d%02d.%03d",
                                gmt.get(Calendar.HOUR_OF_DAY),
                                gmt.get(Calendar.MINUTE),
                                gmt.get(Calendar.SECOND),
                                gmt.get(Calendar.MILLISECOND));
                // position holds latitude and longitude in radians; multiplying by 180 and
                // dividing by PI gives degrees, and the sign picks the hemisphere letter.
                latitude = (sensorData.position[0] * 180) / Math.PI;
                if (latitude < 0) {
                    northSouth = 'S';
                } else {
                    northSouth = 'N';
                }
                // Degrees and decimal minutes from the absolute value: -33.5 degrees gives 33 and
                // 0.5 * 60 = 30 minutes, formatted as 3330.0000000 with hemisphere S.
                latString = String.format(Locale.ENGLISH,
                        "%02d%010.7f", Math.abs((int) latitude), Math.abs(latitude - (int) latitude)
                                * 60.0);

                longitude = (sensorData.position[1] * 180) / Math.PI;
                if (longitude < 0) {
                    eastWest = 'W';
                } else {
                    eastWest = 'E';
                }
                // Same as latitude but with three degree digits: 8.25 degrees gives 008 and 15
                // minutes, so 00815.0000000 with E.
                lonString = String.format(Locale.ENGLISH,
                        "%03d%010.7f", Math.abs((int) longitude),
                        Math.abs(longitude - (int) longitude) * 60.0);
                // Altitude is used as stored, without conversion, and written with at most two
                // decimals.
                altitude = sensorData.position[2];
                final String horizontalPrecision = "2.0";

                // Fields between $ and *: fix quality 1, 10 satellites, HDOP 2.0, then altitude
                // and a geoid separation of 0, both in metres, with the last two fields left
                // empty.
                final String ggaBody = "GPGGA," + hhmmss + "," + latString + "," + northSouth + "," +
                        lonString + "," + eastWest + ",1,10," + horizontalPrecision + "," +
                        new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH))
                                .format(altitude) + ",M," +
                        new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH))
                                .format(0) + ",M,,";

                // The NMEA checksum is the XOR of every character between $ and *, written as two
                // lowercase hex digits, so a body whose XOR is 10 ends in *0a.
                for (char c : ggaBody.toCharArray()) {
                    chksum ^= c;
                }

                ggaSentence = "$" + ggaBody + "*" + String.format(Locale.ENGLISH, "%02x", chksum);
            } else {
                ggaSentence = "";
            }

            // The request is marked as Ntrip 2.0; the GGA sentence goes both in the Ntrip-GGA
            // header and after the blank line, and a bare CRLF follows the headers even when there
            // is no sentence.
            String ntripRequest =
                    "GET /" + mountpoint.name + " HTTP/1.1\r\nHost: " +
                            host + ":" + port + "\r\n" +
                            "Ntrip-Version: Ntrip/2.0\r\n" +
                            "User-Agent: NTRIP AndroidSpatialManager/2.0\r\n" +
                            "Accept: */*\r\n" +
                            (authHeader.equals("") ? "" : authHeader + "\r\n") +
                            (ggaSentence.equals("") ? "" : "Ntrip-GGA: " + ggaSentence + "\r\n") +
                            "Connection: close\r\n\r\n" + ggaSentence + "\r\n";

            byte[] ntripRequestBytes = ntripRequest.getBytes();
            output.write(ntripRequestBytes, 0, ntripRequestBytes.length);
            output.flush();
            // Reads the status line byte by byte up to '\n'; the trailing '\r' stays in the
            // string, which the contains checks tolerate.
            int nextByte = input.read();
            String nextLine = "";
            while (nextByte != -1 && nextByte != '\n') {
                nextLine += (char) nextByte;
                nextByte = input.read();
            }

            boolean isICY200OK, isChunked;
            String response = nextLine, ntripVersion = "", mediaType = "", transferEnc = "";

            // Header lines are read only for HTTP-style replies, so an 'ICY 200 OK' status line
            // skips this loop and leaves ntripVersion empty, sending checkResponse down its
            // version 1 path. The loop stops at the blank line, which arrives as '\r' and matches
            // the whitespace pattern, or at end of stream, where nextLine stays empty.
            while ((response.contains("HTTP")) &&
                    !Pattern.matches("^\\s+$", nextLine) && !nextLine.equals("")) {
                nextLine = "";
                nextByte = input.read();
                while (nextByte != -1 && nextByte != '\n') {
                    nextLine += (char) nextByte;
                    nextByte = input.read();
                }

                if (nextLine.contains("Ntrip-Version:")) {
                    ntripVersion = nextLine;
                } else if (nextLine.contains("Content-Type:")) {
                    mediaType = nextLine;
                } else if (nextLine.contains("Transfer-Encoding:")) {
                    transferEnc = nextLine;

                }
            }

            // On rejection checkResponse has already posted the error and disconnected, so run
            // simply returns.
            isICY200OK = checkResponse(response, ntripVersion, mediaType);

            if(!isICY200OK) return;

            // Chunked transfer coding is unwrapped in readStream before the payload is forwarded.
            isChunked = transferEnc.contains("chunked");

            running = true;
            // readStream blocks until the connection ends, so nextGgaTime moves 30 s ahead only
            // afterwards; a second run of this object inside that window passes false.
            if (mountpoint.nmea == 1 && nextGgaTime < System.currentTimeMillis()) {
                readStream(ntripRequestBytes, isChunked, true);
                nextGgaTime = System.currentTimeMillis() + 30_000;
            } else {
                readStream(ntripRequestBytes, isChunked, false);
            }
            return;
        } catch (SocketTimeoutException e) {
            errorCode = NtripConnectionState.ERROR_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = NtripConnectionState.ERROR_CONNECTION_FAILED;
        }

        postStatus(errorCode);
        disconnect();
    }

    /**
     * Forwards correction bytes until running is cleared or the thread is interrupted. Each pass
     * of the outer loop reads the current input until end of stream or an I/O error; on an error
     * while still running it reconnects with the same request bytes, retrying every 3 s, and sends
     * a fresh GGA sentence when isGGAMessageRequest is true.
     */
    public final void readStream(byte[] ntripRequestBytes, boolean isChunked, boolean isGGAMessageRequest) {
        final int timeoutMs = 3_000;

        while (running) {
            try {
                boolean responseReceived = false;

                // 255 bytes per read keeps len within the single length byte of the packet header.
                byte[] buffer = new byte[255];

                if (isChunked)
                    input = new ChunkedInputStream(input);

                while (!Thread.currentThread().isInterrupted()) {
                    // A return of -1 means the caster closed the stream; the loop then ends and
                    // the connection is torn down below.
                    int len = input.read(buffer, 0, buffer.length);
                    if (len <= 0) {
                        break;
                    }

                    // CONNECTED is posted on the first payload bytes, not after the headers.
                    if (!responseReceived) {
                        responseReceived = true;
                        postStatus(NtripConnectionState.CONNECTED);
                    }

                    // Wrap the correction data in a packet for the device
                    byte[] data = new byte[len + 5];
                    // Same framing as the bearing packet but with id 55: byte 0 header checksum,
                    // byte 1 id, byte 2 payload length, bytes 3 and 4 the 16-bit payload checksum
                    // low byte first, then the payload. With len 255 the length byte holds 0xFF.
                    final int cs = Checksum.checksum(buffer, 0, len);
                    data[1] = (byte) 55;
                    data[2] = (byte) len;
                    data[3] = (byte) (cs & 255);
                    data[4] = (byte) (cs >>> 8 & 255);
                    // Computed last because it reads the header from index 1 on, which must
                    // already hold id, length and payload checksum.
                    data[0] = Checksum.headerChecksum(data, 1);

                    for (int i = 0; i < len; i++) {
                        data[5 + i] = buffer[i];
                    }

                    BluetoothHandler.write(data);
                }

                // The stream ended without the thread being interrupted
                if (!Thread.currentThread().isInterrupted()) {
                    postStatus(NtripConnectionState.ERROR_TIMEOUT);
                }
                // disconnect clears running, so after the stream ends the outer loop exits instead
                // of reading again.
                disconnect();

            } catch (java.io.IOException e) {
                e.printStackTrace();

                if (running) {
                    int reconnected = 0;
                    postStatus(NtripConnectionState.ERROR_CONNECTION_DROPPED);

                    // Retries until a reply passes checkResponse or running is cleared;
                    // checkResponse calls disconnect on rejection, so a refused reconnect ends
                    // this loop too.
                    while (reconnected == 0 && running) {
                        try {
                            MainActivity.Companion.getInstance().getResources().getString(R.string.ntrip_status_reconnecting);
                            postStatus(NtripConnectionState.CONNECTING);

                            if (socket != null) {
                                socket.close();
                            }

                            socket = new Socket();
                            socket.setSoTimeout(timeoutMs);

                            InetAddress addr = InetAddress.getByName(host);
                            socket.connect(new InetSocketAddress(addr, port), timeoutMs);
                            output = new BufferedOutputStream(socket.getOutputStream());
                            input = socket.getInputStream();

                            output.write(ntripRequestBytes, 0, ntripRequestBytes.length);
                            output.flush();

                            int nextByte = input.read();
                            String nextLine = "";
                            while (nextByte != -1 && nextByte != '\n') {
                                nextLine += (char) nextByte;
                                nextByte = input.read();
                            }

                            String response = nextLine, ntripVersion = "", mediaType = "";

                            while (response.contains("HTTP") && !Pattern.matches("^\\s+$", nextLine) && !nextLine.equals("")) {
                                nextLine = "";
                                nextByte = input.read();
                                while (nextByte != -1 && nextByte != '\n') {
                                    nextLine += (char) nextByte;
                                    nextByte = input.read();
                                }

                                if (nextLine.contains("Ntrip-Version:")) {
                                    ntripVersion = nextLine;
                                } else if (nextLine.contains("Content-Type:")) {
                                    mediaType = nextLine;
                                }
                            }

                            boolean accepted = checkResponse(response, ntripVersion, mediaType);

                            if (accepted) {
                                postStatus(NtripConnectionState.CONNECTED);
                                reconnected = 1;
                            }

                        } catch (java.io.IOException e1) {
                        }

                        // Waits one timeout length between failed attempts; an interrupt during
                        // the wait stops all retries.
                        if (reconnected == 0) {
                            try {
                                Thread.sleep(timeoutMs);
                            } catch (InterruptedException e2) {
                                disconnect();
                                break;
                            }
                        }
                    }

                    // The new connection gets a GGA sentence built as in run, with the time and
                    // position current at reconnect.
                    if (isGGAMessageRequest) {
                        Position sensorData = BluetoothHandler.sensorData;
                        final char northSouth, eastWest;
                        String latString, lonString, sentence;
                        double altitude, latitude, longitude;
                        int chksm = 0;

                        final Calendar gmt = Calendar.getInstance();
                        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));

                        final String hhmmss = String.format
                                (Locale.ENGLISH, "%02d%02d%02d.%03d",
                                        gmt.get(Calendar.HOUR_OF_DAY),
                                        gmt.get(Calendar.MINUTE),
                                        gmt.get(Calendar.SECOND),
                                        gmt.get(Calendar.MILLISECOND));

                        latitude = (sensorData.position[0] * 180) / Math.PI;

                        if (latitude < 0) {
                            northSouth = 'S';
                        } else {
                            northSouth = 'N';
                        }

                        latString = String.format(Locale.ENGLISH,
                                "%02d%010.7f", Math.abs((int) latitude), Math.abs(latitude - (int) latitude)
                                        * 60.0);

                        longitude = (sensorData.position[1] * 180) / Math.PI;

                        if (longitude < 0) {
                            eastWest = 'W';
                        } else {
                            eastWest = 'E';
                        }

                        lonString = String.format(Locale.ENGLISH,
                                "%03d%010.7f", Math.abs((int) longitude),
                                Math.abs(longitude - (int) longitude) * 60.0);

                        altitude = sensorData.position[2];

                        final String horizontalPrecision = "2.0";

                        final String ggaBody = "GPGGA," + hhmmss + "," + latString + "," + northSouth
                                + "," +
                                lonString + "," + eastWest + ",1,10," + horizontalPrecision + ","
                                +
                                new DecimalFormat("#.##",
                                        new DecimalFormatSymbols(Locale.ENGLISH))
                                        .format(altitude) + ",M," +
                                new DecimalFormat("#.##",
                                        new DecimalFormatSymbols(Locale.ENGLISH))
                                        .format(0) + ",M,,";
                        for (char c : ggaBody.toCharArray()) {
                            chksm ^= c;
                        }

                        sentence = "$" + ggaBody + "*" + String.format(Locale.ENGLISH, "%02x", chksm);
                        // The sentence is ended with CRLF before it is written to the caster.
                        sentence = sentence + "\r\n";

                        try {
                            byte[] ggaSentence = sentence.getBytes();

                            output.write(ggaSentence, 0, ggaSentence.length);
                            output.flush();
                        } catch (java.io.IOException e1) {
                            // A failed GGA write is only logged; the outer loop goes on reading
                            // from the new connection.
                            Log.e("GNSSRequester",
                                    (e1.getMessage()!=null)?
                                            e1.getMessage():"error writing or flushing stream");
                        }
                    }

                } else {
                    // running is false here only after disconnect, so the error is treated as an
                    // intended stop.
                    postStatus(NtripConnectionState.DISCONNECTED);
                    disconnect();
                    break;
                }
            }
        }
    }

    /**
     * Clearing running stops readStream's loops, and closing the socket makes a read blocked on it
     * throw, which wakes readStream. socket is set to null so a second call only clears the flag.
     */
    public void disconnect() {
        running = false;

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void postStatus(final NtripConnectionState status){
        // Hands the update to the main looper, so it can be called from this worker thread.
        new Handler(Looper.getMainLooper()).post( new Runnable() {
            @Override
            public void run() {
                ntripStatus.postValue(status);
            }
        });
    }

    /**
     * Turns the caster's status line and headers into a connection state, posting it and
     * disconnecting on any rejection. An Ntrip-Version header other than 1.0 selects the version 2
     * rules, where a 200 OK with gnss/data content is accepted and gnss/sourcetable means the
     * mountpoint is unknown. Without that header the reply is treated as version 1, where only
     * 'ICY 200 OK' is accepted.
     */
    public final boolean checkResponse(String serverResponse, String ntripVersion, String dataMediaType){
        NtripConnectionState errorCode;
        boolean isICY200OK = serverResponse.contains("ICY 200 OK");
        boolean isSOURCETABLE200OK = serverResponse.contains("SOURCETABLE 200 OK");
        boolean isHTTP10200OK = serverResponse.contains("HTTP/1.0 200 OK");
        boolean isHTTP11200OK = serverResponse.contains("HTTP/1.1 200 OK");
        boolean isHTTP10401Unauthorized = serverResponse.contains("HTTP/1.0 401 Unauthorized");
        boolean isHTTP11401Unauthorized = serverResponse.contains("HTTP/1.1 401 Unauthorized");





        // A missing header, or one naming 1.0, takes the version 1 path; any other value must name
        // 2.0.
        if (!ntripVersion.isEmpty() && !ntripVersion.contains("Ntrip/1.0")) {
            if (!ntripVersion.contains("Ntrip/2.0")) {
                errorCode = NtripConnectionState.ERROR_UNSUPPORTED_NTRIP_VERSION;
                postStatus(errorCode);
                disconnect();
                return false;

            } else {

                if (isHTTP10200OK || isHTTP11200OK) {
                    if (dataMediaType.contains("gnss/data")) {
                        postStatus(NtripConnectionState.CONNECTED);
                        return true;
                    } else if (dataMediaType.contains("gnss/sourcetable")) {
                        errorCode = NtripConnectionState.ERROR_INVALID_MOUNTPOINT;
                    } else {

                        errorCode = NtripConnectionState.ERROR_UNSUPPORTED_SERVER;
                    }
                } else if (isHTTP10401Unauthorized || isHTTP11401Unauthorized) {
                    errorCode = NtripConnectionState.ERROR_UNAUTHORIZED_MOUNTPOINT;
                } else {
                    errorCode = NtripConnectionState.ERROR_UNSUPPORTED_SERVER;
                }

                postStatus(errorCode);
                disconnect();
                return false;

            }
        } else {
            // For version 1 the state posted on success is CONNECTING; readStream changes it to
            // CONNECTED once data arrives.
            if (isICY200OK) {
                postStatus(NtripConnectionState.CONNECTING);
                return true;
            } else if (isSOURCETABLE200OK) {
                // A source table reply under version 1 also means the mountpoint was not found.
                errorCode = NtripConnectionState.ERROR_INVALID_MOUNTPOINT;
            } else if (isHTTP10401Unauthorized || isHTTP11401Unauthorized) {
                errorCode = NtripConnectionState.ERROR_UNAUTHORIZED_MOUNTPOINT;
            } else {
                errorCode = NtripConnectionState.ERROR_UNSUPPORTED_SERVER;
            }

            postStatus(errorCode);
            disconnect();
            return false;
        }


    }

}
