package k.a.b.a.mountpoint;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordania.android.androidapp.R;

/*
 * Row of the mountpoint list. Passes the name of a tapped mountpoint on to
 * the listener it was created with.
 */
public final class MountpointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MountpointListener listener;
    public CharSequence mountpointName;
    public TextView nameView;
    public ImageView selectedIndicator;

    /**
     * Type of the object that receives taps on the mountpoint list.
     */
    public interface MountpointListener {
        void onMountpointSelected(CharSequence mountpoint);
    }

    /**
     * Setup Mountpoint ViewHolder.
     * @param v Inflated view root.
     * @param mountpointListener Receives the Mountpoint tap event.
     */
    public MountpointViewHolder(View v, MountpointListener mountpointListener) {
        super(v);
        listener = mountpointListener;
        // The row layout must contain nameTextView and selectedIndicatorImageView.
        View nameTextView = v.findViewById(R.id.nameTextView);
        nameView = (TextView)nameTextView;
        View selectedIndicatorImageView = v.findViewById(R.id.selectedIndicatorImageView);
        selectedIndicator = (ImageView)selectedIndicatorImageView;
        // The whole row reacts to taps, not only the text.
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row tapped before a name is assigned is ignored, so the listener never receives null.
        if (mountpointName != null)
            listener.onMountpointSelected(mountpointName);

    }
}
