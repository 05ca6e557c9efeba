/*
 * RecyclerView adapter that shows one row per mountpoint name and marks the row equal to
 * selectedMountpoint with a check icon. onCreateViewHolder inflates a row and hands it the
 * listener, and onBindViewHolder fills the holder's name and indicator. A change of selection
 * shows on screen only after the owner requests a rebind.
 */
package k.a.b.a.mountpoint;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nordania.android.androidapp.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MountpointAdapter extends RecyclerView.Adapter {
    /**
     * The binding step compares this name with equals against each entry. The owner updates it and
     * must notify the adapter to refresh the rows.
     */
    public CharSequence selectedMountpoint = "";
    public final List<CharSequence> mountpoints;
    public final MountpointViewHolder.MountpointListener listener;

    public MountpointAdapter(List<? extends CharSequence> mountpoints, MountpointViewHolder.MountpointListener listener) {

        if (mountpoints == null) {
            Intrinsics.checkNotNullParameter(mountpoints, "mountpoints");
            throw null;
        }

        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "mountpointListener");
            throw null;
        }

        // The caller's list is kept by reference through the cast, so later changes to it show
        // only when the adapter is told to rebind.
        this.mountpoints = (List<CharSequence>) mountpoints;
        this.listener = listener;
    }

    public final void setSelectedMountpoint(CharSequence selectedMountpoint) {

        if (selectedMountpoint == null) {
            Intrinsics.checkNotNullParameter(selectedMountpoint, "<set-?>");
            throw null;
        }

        this.selectedMountpoint = selectedMountpoint;
    }

    @Override
    public int getItemCount() {
        return this.mountpoints.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }

        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mountpoint, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        return new MountpointViewHolder(inflate, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MountpointViewHolder mountpointViewHolder = (MountpointViewHolder) holder;

        if (mountpointViewHolder == null) {
            Intrinsics.checkNotNullParameter(mountpointViewHolder, "holder");
            throw null;
        }

        CharSequence mountpoint = this.mountpoints.get(position);
        // Intrinsics.areEqual calls equals on the selected name, so the match depends on that
        // CharSequence's equals accepting the entry.
        boolean isSelected = Intrinsics.areEqual(this.selectedMountpoint, this.mountpoints.get(position));

        if (mountpoint == null) {
            Intrinsics.checkNotNullParameter(mountpoint, "mountpointName");
            throw null;
        }

        mountpointViewHolder.mountpointName = mountpoint;
        mountpointViewHolder.nameView.setText(mountpoint);
        // Unselected rows get a transparent colour resource, which clears any check icon left over
        // from a recycled row.
        mountpointViewHolder.selectedIndicator.setImageResource(isSelected ? R.drawable.ic_check_circle_accent_24dp : android.R.color.transparent);
    }
}
