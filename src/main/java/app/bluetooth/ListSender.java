/*
 * Writes each integer in the list, in order, as its own one-byte command frame with id 1, keeping
 * only the low byte of each value, so 300 becomes 44. After the last write it interrupts the
 * handler's batchThread. An empty list sends nothing and only interrupts that thread.
 */
package app.bluetooth;

import app.navigation.protocol.Checksum;

import java.util.List;

/**
 * Enables sending a list of commands
 */
public class ListSender extends Thread {

    public final BluetoothHandler handler;
    public final List commands;

    @Override
    public void run() {
        // A null element, or one that isn't an Integer, throws here and ends the thread before
        // batchThread is interrupted.
        for (int cmd : (List<Integer>) commands) {
            byte[] data = new byte[1];
            data[0] = (byte) cmd;
            byte[] msg = new byte[5 + data.length];
            int chk = Checksum.checksum(data, 0, data.length);
            msg[1] = (byte) 1;
            msg[2] = (byte) data.length;
            msg[3] = (byte) (chk & 255);
            msg[4] = (byte) ((chk >>> 8) & 255);
            msg[0] = Checksum.headerChecksum(msg, 1);
            for (int i = 0; i < data.length; ++i) msg[i + 5] = data[i];
            BluetoothHandler.write(msg);
        }
        handler.batchThread.interrupt();
    }

    public ListSender(BluetoothHandler handler, List commands) {
        super();
        this.handler = handler;
        this.commands = commands;
    }
}
