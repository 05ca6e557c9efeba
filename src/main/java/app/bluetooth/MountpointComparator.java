/*
 * Sorts source table entries by mountpoint name with String.compareTo, which is case-sensitive, so
 * "Zeta" sorts before "alpha".
 */
package app.bluetooth;

import java.util.Comparator;

public class MountpointComparator implements Comparator<NtripConnection.SourceTableEntry> {

    public MountpointComparator(NtripConnection connection) {
    }

    @Override
    public int compare(NtripConnection.SourceTableEntry o1, NtripConnection.SourceTableEntry o2) {
        return o1.mountpoint.compareTo(o2.mountpoint);
    }
}
