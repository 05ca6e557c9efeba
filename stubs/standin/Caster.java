/*
 * Serves NTRIP requests on a loopback port, one daemon thread per client, keeping open mountpoint
 * sockets as streams that send() writes to and drop() closes.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for an NTRIP caster (no caster is reachable here): a small working caster on a loopback
 * port. {@code GET /} answers with the sourcetable made of the STR records in the file a run gives
 * it; {@code GET /<mountpoint>} with the correction stream of that mountpoint, carrying the bytes
 * the run sends; an unknown mountpoint with the sourcetable. It answers in NTRIP 2.0 (HTTP/1.1,
 * gnss/sourcetable, gnss/data, chunked) when the request asks for Ntrip/2.0, else in NTRIP 1.0
 * (SOURCETABLE 200 OK, ICY 200 OK); {@code 401 Unauthorized} when a mountpoint that asks for Basic
 * credentials gets other than the user and password it was given. It keeps the GGA sentences it
 * receives, and the lines sent after a request's header. It runs until it is closed.
 */
public final class Caster implements Closeable {

    public final int port;
    /** The GGA sentences received, in header lines or in the stream, as sent ("$...*cs"). */
    public final List<String> gga = Collections.synchronizedList(new ArrayList<>());
    /** The lines clients sent after their request's header. */
    public final List<String> body = Collections.synchronizedList(new ArrayList<>());
    /** Answers as an NTRIP 1.0 caster whatever version the request asks for, as older casters do. */
    public volatile boolean version1Only;

    private final List<String> records;
    private final String credentials;
    private final ServerSocket server;
    private final List<Stream> streams = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());

    private static final class Stream {
        final Socket socket;
        final boolean chunked;

        Stream(Socket socket, boolean chunked) {
            this.socket = socket;
            this.chunked = chunked;
        }
    }

    /** Starts a caster on 127.0.0.1 (a free port) serving the STR records of {@code sourcetable}. */
    public Caster(Path sourcetable, String user, String password) throws IOException {
        records = new ArrayList<>();
        for (String line : Files.readAllLines(sourcetable, StandardCharsets.UTF_8)) {
            // Only STR lines are kept, so the sourcetable it serves holds no CAS or NET records,
            // which a caster's sourcetable may also carry.
            if (line.startsWith("STR;")) records.add(line);
        }
        credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread acceptor = new Thread(this::accept, "caster stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The number of correction streams open now. */
    public int streams() {
        return streams.size();
    }

    /** Sends {@code corrections} on every open stream (one chunk each on NTRIP 2.0 streams). */
    public void send(byte[] corrections) {
        synchronized (streams) {
            for (Stream stream : new ArrayList<>(streams)) {
                try {
                    OutputStream out = stream.socket.getOutputStream();
                    if (stream.chunked) out.write((Integer.toHexString(corrections.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(corrections);
                    if (stream.chunked) out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException e) {
                    streams.remove(stream);
                }
            }
        }
    }

    /** Drops every open stream, as a caster or network failure would. */
    public void drop() {
        synchronized (streams) {
            for (Stream stream : streams) closeQuietly(stream.socket);
            streams.clear();
        }
    }

    @Override
    public void close() {
        closeQuietly(server);
        drop();
        synchronized (sockets) {
            for (Socket socket : sockets) closeQuietly(socket);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                sockets.add(socket);
                Thread client = new Thread(() -> serve(socket), "caster stand-in client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) return;
            boolean version2 = false;
            String authorization = "";
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                if (line.startsWith("Ntrip-Version:")) version2 = line.contains("Ntrip/2.0");
                if (line.startsWith("Authorization:")) authorization = line.substring(14).trim();
                keepGga(line);
            }
            version2 &= !version1Only;
            String[] parts = requestLine.split(" ");
            String name = parts.length > 1 && parts[1].length() > 1 ? parts[1].substring(1) : "";
            String record = record(name);
            if (record == null) {
                answerSourcetable(out, version2);
                finish(socket, in);
                return;
            }
            String[] fields = record.split(";");
            // Any authentication field but "N" is treated as Basic with the single user and
            // password given, so a mountpoint marked "D" accepts Basic here, unlike a caster
            // offering Digest.
            if (!fields[15].equals("N") && !authorization.equals("Basic " + credentials)) {
                out.write(((version2 ? "HTTP/1.1" : "HTTP/1.0") + " 401 Unauthorized\r\n"
                        + (version2 ? "Ntrip-Version: Ntrip/2.0\r\n" : "")
                        + "WWW-Authenticate: Basic realm=\"/" + name + "\"\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                finish(socket, in);
                return;
            }
            out.write((version2
                    ? "HTTP/1.1 200 OK\r\nNtrip-Version: Ntrip/2.0\r\nServer: NTRIP caster stand-in\r\n"
                    + "Content-Type: gnss/data\r\nTransfer-Encoding: chunked\r\nCache-Control: no-store\r\n\r\n"
                    : "ICY 200 OK\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            streams.add(new Stream(socket, version2));
            for (String line = readLine(in); line != null; line = readLine(in)) keepBody(line);
        } catch (IOException e) {
            // The client went away.
        } finally {
            streams.removeIf(stream -> stream.socket == socket);
            closeQuietly(socket);
        }
    }

    /** Ends an answer as HTTP servers do: what the client still sends is read before the socket closes. */
    private void finish(Socket socket, InputStream in) throws IOException {
        socket.shutdownOutput();
        socket.setSoTimeout(2000);
        for (String line = readLine(in); line != null; line = readLine(in)) keepBody(line);
    }

    private String record(String name) {
        for (String record : records) {
            if (record.split(";")[1].equals(name)) return record;
        }
        return null;
    }

    private void answerSourcetable(OutputStream out, boolean version2) throws IOException {
        StringBuilder table = new StringBuilder();
        for (String record : records) table.append(record).append("\r\n");
        table.append("ENDSOURCETABLE\r\n");
        byte[] body = table.toString().getBytes(StandardCharsets.UTF_8);
        String head = version2
                ? "HTTP/1.1 200 OK\r\nNtrip-Version: Ntrip/2.0\r\nServer: NTRIP caster stand-in\r\n"
                + "Content-Type: gnss/sourcetable\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"
                : "SOURCETABLE 200 OK\r\nServer: NTRIP caster stand-in\r\nContent-Type: text/plain\r\n"
                + "Content-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private void keepBody(String line) {
        body.add(line);
        keepGga(line);
    }

    private void keepGga(String line) {
        int start = line.indexOf('$');
        if (start >= 0 && line.startsWith("GGA,", start + 3)) gga.add(line.substring(start));
    }

    /** One line without its CR LF (bare LF ends a line too); null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') line.write(b);
        if (b == -1 && line.size() == 0) return null;
        String text = line.toString(StandardCharsets.ISO_8859_1.name());
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
