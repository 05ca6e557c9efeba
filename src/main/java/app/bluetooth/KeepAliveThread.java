/*
 * Writes a one-byte command frame, with id 1 and payload 0x1E, through BluetoothHandler.write()
 * every 500 ms until the thread is interrupted. The frame uses the same layout as the other
 * hand-built frames: the id, the length and the payload checksum, with the header checksum filled
 * in last.
 */
package app.bluetooth;

import app.navigation.protocol.Checksum;

public class KeepAliveThread extends Thread
{
    @Override
    public void run() {
        // build a "KEEP-ALIVE" packet
        byte[] data = new byte[1];
        data[0] = 0x1E;

        while(!Thread.currentThread().isInterrupted()) {
            try {
                byte[] msg = new byte[5 + data.length];
                int chk = Checksum.checksum(data, 0, data.length);
                msg[1] = (byte) 1;
                msg[2] = (byte) data.length;
                msg[3] = (byte) (chk & 255);
                msg[4] = (byte) ((chk >>> 8) & 255);
                msg[0] = Checksum.headerChecksum(msg, 1);
                for(int i = 0; i < data.length; i++) msg[i+5] = data[i];
                // Send it to the device
                BluetoothHandler.write(msg);

                // An interrupt during the sleep ends the loop through the catch. An interrupt
                // between sends ends it through the while check.
                Thread.sleep(500);

            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public KeepAliveThread(BluetoothHandler handler) {
    }
}
