package k.a.b.a.mountpoint;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import app.bluetooth.MountpointComparator;
import app.bluetooth.NtripConnection;
import app.concurrent.BackgroundExecutor;
import app.concurrent.GuardedAction;
import app.concurrent.MainThread;
import app.concurrent.RunnableAdapter;
import app.concurrent.WeakHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/*
 * Requests information about available mount points (NTRIP connections).
 * Gives a list of available mount points to the fragment that is requesting
 * data.
 */
public final class MountpointsViewModel extends ViewModel {
    public final MutableLiveData<NtripConnection.NtripStatusCode> statusData = new MutableLiveData<>();

    public final MutableLiveData<List<CharSequence>> mountpointsData = new MutableLiveData<>();

    /**
     * Retrieve the status of the latest mountpoint request.
     * @return LiveData status code of the request.
     */
    public final MutableLiveData<NtripConnection.NtripStatusCode> getStatusData() {
        return this.statusData;
    }

    /**
     * Returns the same LiveData at once; the list arrives in it later, after the task has run.
     * Each call starts a new request.
     */
    public final LiveData<List<CharSequence>> fetchMountpoints(final String host,
                                                               final String port) {
        FetchSourcetableTask action = new FetchSourcetableTask(host, port);
        // The task holds the ViewModel only weakly, so a pending request does not keep it alive.
        // If it is collected, the list is dropped.
        WeakHolder holder = new WeakHolder<>(new WeakReference<>(this));
        BackgroundExecutor.INSTANCE.submit(new GuardedAction(action, holder, null));

        return this.mountpointsData;
    }

    /**
     * Downloads the sourcetable of the given caster in the background.
     */
    final class FetchSourcetableTask extends Lambda implements Function1 {
        final MountpointsViewModel viewModel = MountpointsViewModel.this;

        private final String host;

        private final String port;

        FetchSourcetableTask(String host, String port) {
            super(1);
            this.host = host;
            this.port = port;
        }

        /**
         * obj is the holder built in fetchMountpoints. A status code is passed on every path. The
         * list is handed over only if the ViewModel still exists, and stays empty on every early
         * break.
         */
        @Override
        public Object invoke(Object obj) {
            WeakHolder weakHolder = (WeakHolder) obj;

            NtripConnection tempConnection = new NtripConnection();
            String requestedHost = host;
            String requestedPort = port;
            MutableLiveData<NtripConnection.NtripStatusCode> statusLiveData = getStatusData();
            // Holds the mountpoints returned from the server.
            List<CharSequence> receivedMountpoints = new ArrayList<>();
            // Holds info about the received mountpoints.
            ArrayList<NtripConnection.SourceTableEntry> entries = new ArrayList<>();
            // Track NTRIP status code to return
            NtripConnection.NtripStatusCode statusCode;
            // Server response; stays "" as long as nothing has been read.
            String buffer = "";
            // Runs exactly once. Each break skips the parsing and jumps to the status hand-over
            // with receivedMountpoints still empty.
            request:
            do {
                try {
                    // Close the socket of a previous connection, if there is one.
                    if (tempConnection.socket != null)
                        tempConnection.socket.close();

                    // Open a TCP connection with the NTRIP server
                    tempConnection.socket = new Socket();

                    // Set time out value for an established connection
                    tempConnection.socket.setSoTimeout(3000);
                    // Name lookup can fail or block. Such failures end in the generic catch as
                    // NTRIP_CONNECTION_FAILED.
                    InetAddress address = InetAddress.getByName(requestedHost);
                    // A non-numeric port throws NumberFormatException, and a port outside 0..65535
                    // throws IllegalArgumentException. Both end as NTRIP_CONNECTION_FAILED.
                    InetSocketAddress socketAddress = new InetSocketAddress(address,
                            Integer.parseInt(requestedPort));
                    // The connect wait is limited separately from the 3000 ms read timeout set
                    // above.
                    tempConnection.socket.connect(socketAddress, 3000 /*connection
                     timeout in milliseconds*/);

                    tempConnection.input = new BufferedInputStream(tempConnection.socket
                            .getInputStream());
                    tempConnection.output = new BufferedOutputStream(tempConnection.socket
                            .getOutputStream());

                    // GET request for the sourcetable
                    byte[] requestOutput = ("GET / HTTP/1.1\r\n" + "Host: " + requestedHost + ":" + requestedPort + "\r\n" +
                            "Ntrip-Version: Ntrip/2.0\r\n" +
                            "User-Agent: NTRIP AndroidSpatialManager/2.0\r\n" +
                            "Accept: */* \r\n" + "Connection: close\r\n" + "\r\n").getBytes();
                    tempConnection.output.write(requestOutput, 0, requestOutput.length);
                    // The stream is buffered; without the flush the request may stay in the buffer
                    // and the server never answers.
                    tempConnection.output.flush();

                    // Read the server response in chunks.
                    buffer = "";
                    byte[] readBytes = new byte[4096];
                    int readResult;
                    // Reads until end of stream. "Connection: close" asks the caster to close
                    // after the table, which ends this loop; a caster that stays open ends it with
                    // a read timeout instead. Each chunk of up to 4096 bytes is decoded on its own
                    // with the default charset.
                    while ((readResult = tempConnection.input.read(readBytes, 0, 4096)) >= 0)
                        buffer += new String(readBytes, 0, readResult);
                    tempConnection.socket.close();
                } catch (SocketTimeoutException e) {
                    // Timed out before anything was read; a partial response is still processed.
                    if (buffer == "") {
                        // statusCode must be set before every break, because it is passed after
                        // the do block.
                        statusCode = NtripConnection.NtripStatusCode.NTRIP_TIMEOUT;
                        break;
                    }
                } catch (Exception e) {
                    // Failed before anything was read; a partial response is still processed.
                    if (buffer == "") {
                        statusCode = NtripConnection.NtripStatusCode.NTRIP_CONNECTION_FAILED;
                        break;
                    }
                } finally {
                    // Closed on every path, also after a timeout or an error once the connection
                    // is open.
                    try {
                        if (tempConnection.socket != null) tempConnection.socket.close();
                    } catch (Exception e) { }
                }

                // Process the response in "buffer".
                Scanner scanner = new Scanner(buffer);
                scanner.useLocale(Locale.ENGLISH);
                // An empty response has no lines and counts as a failed connection.
                if (scanner.hasNextLine()) {
                    String nextLine = scanner.nextLine();
                    String connectionLine = "";
                    String versionLine = "";
                    String typeLine = "";
                    // Only when the first line contains "HTTP" are header lines read. Scanner
                    // strips line ends, so the blank line after the headers becomes "\n" after the
                    // append and matches the whitespace pattern. An NTRIP 1.0 "SOURCETABLE 200 OK"
                    // line skips this loop.
                    while (nextLine.contains("HTTP") && !Pattern.matches("^\\s+$",
                            connectionLine)) {
                        // A reply cut off before the blank line is a failed connection.
                        if (!scanner.hasNextLine()) {
                            statusCode = NtripConnection.NtripStatusCode.NTRIP_CONNECTION_FAILED;
                            scanner.close();
                            break request;
                        }
                        connectionLine = scanner.nextLine();
                        connectionLine += "\n";
                        // Case-sensitive substring match. If a header repeats, the last line wins.
                        if (connectionLine.contains("Ntrip-Version:")) {
                            versionLine = connectionLine;
                        } else if (connectionLine.contains("Content-Type:")) {
                            typeLine = connectionLine;
                        }
                    }

                    // A response without an Ntrip-Version header is treated as NTRIP 1.0, where
                    // "SOURCETABLE 200 OK" is the only success line.
                    if (versionLine == "" || versionLine.contains("Ntrip/1.0")) {
                        if (!nextLine.contains(("SOURCETABLE 200 OK"))) {
                            if (nextLine.contains("HTTP/1.0 401 Unauthorized") || nextLine.contains("HTTP/1.1 401 Unauthorized")) {
                                statusCode = NtripConnection.NtripStatusCode.UNAUTHORIZED_MOUNTPOINT;
                                scanner.close();
                                break;
                            } else {
                                // Server is incompatible
                                statusCode = NtripConnection.NtripStatusCode.UNSUPPORTED_SERVER;
                                scanner.close();
                                break;
                            }
                        }
                    } else if (versionLine.contains("Ntrip/2.0")) {
                        // NTRIP 2.0 answers with a plain HTTP 200 and must also declare the
                        // gnss/sourcetable content type.
                        if (nextLine.contains("HTTP/1.0 200 OK") || nextLine.contains("HTTP/1.1 200 OK")) {
                            if (!typeLine.contains("gnss/sourcetable")) {
                                // Server is incompatible
                                statusCode = NtripConnection.NtripStatusCode.UNSUPPORTED_SERVER;
                                scanner.close();
                                break;
                            }
                        } else if (nextLine.contains("HTTP/1.0 401 Unauthorized") || nextLine.contains("HTTP/1.1 401 Unauthorized")) {
                            statusCode = NtripConnection.NtripStatusCode.UNAUTHORIZED_MOUNTPOINT;
                            scanner.close();
                            break;
                        } else {
                            // Server is incompatible
                            statusCode = NtripConnection.NtripStatusCode.UNSUPPORTED_SERVER;
                            scanner.close();
                            break;
                        }
                    } else {
                        // Server is using an unsupported NTRIP version
                        statusCode = NtripConnection.NtripStatusCode.UNSUPPORTED_NTRIP_VERSION;
                        scanner.close();
                        break;
                    }
                    // Passed before the records are read; the final code follows after the do
                    // block.
                    statusLiveData.postValue(NtripConnection.NtripStatusCode.RECEIVING_SOURCETABLE);

                    while (scanner.hasNextLine()) {
                        final String s = scanner.nextLine();
                        // Only STR records (streams) become mountpoints. CAS, NET and
                        // ENDSOURCETABLE lines are ignored.
                        if (s.startsWith("STR;")) {
                            // A malformed record drops only that line, not the whole table.
                            try {
                                NtripConnection.SourceTableEntry ntripEntry =
                                        tempConnection.new SourceTableEntry(s);
                                entries.add(ntripEntry);
                            } catch (final Exception ex) {
                                // Skip entries that aren't structured properly.
                            }
                        }
                    }
                } else {
                    // Nothing was received from the provided hostname and port
                    statusCode = NtripConnection.NtripStatusCode.NTRIP_CONNECTION_FAILED;
                    scanner.close();
                    break;
                }
                scanner.close();

                // Sort the collected entries
                Collections.sort(entries, new MountpointComparator(tempConnection));

                // Take the mountpoint names out of the entries and
                // push them into the result list
                List<CharSequence> mountpoints = new ArrayList<>();
                // Order follows the sort above; duplicate names are kept.
                for (final NtripConnection.SourceTableEntry entry : entries) {
                    mountpoints.add(entry.mountpoint);
                }
                CharSequence[] mountpointsSequence = mountpoints.toArray(new CharSequence
                        [mountpoints.size()]);
                receivedMountpoints.clear();
                for (CharSequence str : mountpointsSequence) {
                    receivedMountpoints.add(str);
                }
                // Also reported when the table had no usable STR records, with an empty list.
                statusCode = NtripConnection.NtripStatusCode.RECEIVED_MOUNTPOINTS;
            } while (false);
            // Reached on every path, including the early breaks.
            statusLiveData.postValue(statusCode);

            // Hand the received mountpoints to the ViewModel, on the main thread
            MountpointsCallback action =
                    new MountpointsCallback(this, receivedMountpoints);
            // Null once the ViewModel has been collected; the status has already been passed at
            // that point.
            Object source = weakHolder.ref.get();

            if (source != null) {
                // Runs the callback directly only when already on that thread; otherwise it is
                // posted and runs later.
                if (Intrinsics.areEqual(MainThread.INSTANCE.getMainThread(), Thread.currentThread())) {
                    action.invoke(source);
                } else {
                    MainThread.INSTANCE.getHandler().post(new RunnableAdapter(action, source));
                }
            }
            return Unit.INSTANCE;
        }
    }
}
