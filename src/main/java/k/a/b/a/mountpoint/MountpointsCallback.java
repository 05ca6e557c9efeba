package k.a.b.a.mountpoint;

import java.util.List;

/**
 * Publishes the received mountpoints to the ViewModel that requested them.
 */
public final class MountpointsCallback extends l.i.b.e implements l.i.a.b {

    public final MountpointsViewModel.FetchSourcetableTask viewModel;

    public final List mountpoints;

    public MountpointsCallback(MountpointsViewModel.FetchSourcetableTask viewModel, List mountpoints) {
        super(1);

        this.viewModel = viewModel;
        this.mountpoints = mountpoints;
    }

    @Override
    public Object a(Object obj) {
        // Publishes the list through the ViewModel that started the task. The argument obj is not
        // read.
        this.viewModel.outer.mountpointsData.b(mountpoints);

        return l.f.a;
    }
}
