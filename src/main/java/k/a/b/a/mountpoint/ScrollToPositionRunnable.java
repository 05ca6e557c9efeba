/*
 * Runnable that scrolls a given RecyclerView to a fixed row when run. The mountpoint dialog posts
 * it, so the scroll happens after the adapter is set.
 */
package k.a.b.a.mountpoint;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToPositionRunnable implements Runnable {
    public final int position;
    public final RecyclerView recyclerView;

    public ScrollToPositionRunnable(int position, RecyclerView recyclerView) {
        this.position = position;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        this.recyclerView.scrollToPosition(this.position);
    }
}
