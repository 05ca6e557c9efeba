/*
 * Main-thread step of a mountpoint fetch. It holds the finished FetchSourcetableTask and its list,
 * and invoke ignores its own argument and sets that list on the task's view model.
 */
package k.a.b.a.mountpoint;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Publishes the received mountpoints to the ViewModel that requested them.
 */
public final class MountpointsCallback extends Lambda implements Function1 {

    public final MountpointsViewModel.FetchSourcetableTask task;

    public final List mountpoints;

    public MountpointsCallback(MountpointsViewModel.FetchSourcetableTask task, List mountpoints) {
        super(1);

        this.task = task;
        this.mountpoints = mountpoints;
    }

    @Override
    public Object invoke(Object obj) {
        // setValue rather than postValue is used here, so this call must run on the main thread.
        this.task.viewModel.mountpointsData.setValue(mountpoints);

        return Unit.INSTANCE;
    }
}
