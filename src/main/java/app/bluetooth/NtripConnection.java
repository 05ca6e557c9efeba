/*
 * Defines the connection streams and status codes for fetching an NTRIP source table, and parses
 * each source table line into an entry that keeps only the mountpoint name. toString returns that
 * name, and MountpointComparator orders entries by it.
 */
package app.bluetooth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.Locale;
import java.util.Scanner;

public class NtripConnection {

    public Socket socket;
    public BufferedInputStream input;
    public BufferedOutputStream output;

    public enum NtripStatusCode {
        NTRIP_TIMEOUT, NTRIP_CONNECTION_FAILED, RECEIVING_SOURCETABLE, UNAUTHORIZED_MOUNTPOINT, UNSUPPORTED_SERVER, UNSUPPORTED_NTRIP_VERSION, RECEIVED_MOUNTPOINTS, NO_MOUNTPOINTS_FOUND
    }

    public class SourceTableEntry {
        public String mountpoint;

        // Parses a semicolon separated source table line; only the mountpoint is kept
        public SourceTableEntry( String text){
            final String splitter = ";";
            final Scanner descriptor = new Scanner(text);
            descriptor.useDelimiter(splitter);
            // The English locale makes nextDouble expect a dot as decimal separator, as in 55.68.
            descriptor.useLocale(Locale.ENGLISH);

            // The first field, the record type, is skipped and the second becomes the mountpoint;
            // the remaining reads only check the line's shape.
            descriptor.next();

            mountpoint = descriptor.next();
            descriptor.next();
            descriptor.next();
            descriptor.next();
            // Typed reads throw InputMismatchException when a field does not parse, and too few
            // fields throw NoSuchElementException, so a malformed line fails the constructor
            // instead of giving an entry.
            descriptor.nextInt();
            descriptor.next();
            descriptor.next();
            descriptor.next();
            descriptor.nextDouble();
            descriptor.nextDouble();
            descriptor.nextInt();
            descriptor.nextInt();
            descriptor.next();
            descriptor.next();
            descriptor.next().charAt(0);
            descriptor.next().charAt(0);
            // The field after the two single-character fields may be an integer or text, and the
            // trailing field is optional.
            if(descriptor.hasNextInt()){
                descriptor.nextInt();
            }
            else
                descriptor.next();
            if(descriptor.hasNext()) descriptor.next();
            descriptor.close();

        }

        @Override
        public String toString(){
            return mountpoint;
        }

    }

}
