/*
 * Runnable for the main thread that sets fixPublisher to whatever BluetoothHandler.gnssData holds
 * when it runs.
 */
package app.bluetooth;

public class FixNotifier implements Runnable {

    public final BluetoothHandler handler;

    public FixNotifier(BluetoothHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fixPublisher.setValue(
                BluetoothHandler.gnssData
        );
    }

}
