/*
 * Runnable that posts a StatusInfo, built from the given text and colour, to the handler's
 * statusPublisher. postStatus() queues it on the main looper.
 */
package app.bluetooth;

import app.model.StatusColour;
import app.model.StatusInfo;

public class StatusUpdater implements Runnable {

    public final BluetoothHandler handler;
    public final String text;
    public final StatusColour colour;

    public StatusUpdater(BluetoothHandler handler, String text, StatusColour colour) {
        this.handler = handler;
        this.text = text;
        this.colour = colour;
    }

    @Override
    public void run() {
        handler.statusPublisher.postValue(
                new StatusInfo(text, colour)
        );
    }
}
