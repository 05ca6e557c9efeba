/*
 * Runs as its own thread that repeats the no-data status every second for as long as the condition
 * holds, not just once, and it ends when interrupted, whether the flag is seen at the top of the
 * loop or arrives during the sleep.
 */
package app.bluetooth;

import app.model.StatusColour;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;

/**
 * Once a second, posts a red no-data status while the handler is connected and activityDeadline is
 * below the current time.
 */
public class DataTimeoutWatchdog extends Thread{
    public final BluetoothHandler connection;

    @Override
    public void run() {
        while(!Thread.currentThread().isInterrupted()) {
            // With activityDeadline 10000 and the clock at 10500 the test passes and a red status
            // is posted; with the clock at 9999 nothing is posted.
            if (connection.connected &&
                    (connection.activityDeadline < System.currentTimeMillis())) {

                System.out.println(
                connection.activityDeadline +"||"+System.currentTimeMillis()
                );
                connection.postStatus(
                            MainActivity.Companion.getInstance().getResources().getString(R.string.system_status_no_data),
                    StatusColour.RED
                );
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public DataTimeoutWatchdog(BluetoothHandler connection) {
        super();
        this.connection = connection;
    }
}
