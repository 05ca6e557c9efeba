/*
 * Preference dialog that fetches the mountpoints of an NTRIP caster at a host and port and lets
 * the user pick one. Factory.newInstance stores key, host, port and the current mountpoint in the
 * arguments. onCreate reads them back, obtains the view model and subscribes to its status codes,
 * then onBindDialogView starts the fetch and fills the list when results arrive. Row taps come
 * back through onMountpointSelected, which moves the check mark. A positive close passes the
 * chosen name to savePref, which the owner must assign beforehand.
 */
package k.a.b.a.mountpoint;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordania.android.androidapp.R;

import java.util.HashMap;
import java.util.List;

import app.bluetooth.NtripConnection.NtripStatusCode;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MountpointFragment extends PreferenceDialogFragmentCompat implements MountpointViewHolder.MountpointListener {
    public static final Factory factory = new Factory(null);
    public TextView statusTextView;
    public HashMap findViewCache;
    public MountpointsViewModel viewModel;
    /**
     * Receives the chosen name on a positive close. The owner must set it, or onDialogClosed
     * throws UninitializedPropertyAccessException.
     */
    public Function1<? super String, Unit> savePref;
    public String host;
    public String port;
    /**
     * Name to preselect and later to save. It is null when none was passed and no row has been
     * tapped.
     */
    public String currentMountpoint;
    public MountpointAdapter adapter;
    public ProgressBar progressBar;

    public static final class Factory {

        public Factory(DefaultConstructorMarker marker) {
        }

        /**
         * key, host and port must be non-null. currentMountpoint may be null, and then nothing is
         * preselected or saved until a row is tapped.
         */
        public final MountpointFragment newInstance(String key, String host, String port, String currentMountpoint) {

            if (key == null) {
                Intrinsics.checkNotNullParameter(key, "key");
                throw null;
            }

            if (host == null) {
                Intrinsics.checkNotNullParameter(host, "host");
                throw null;
            }

            if (port == null) {
                Intrinsics.checkNotNullParameter(port, "port");
                throw null;
            }

            MountpointFragment mountpointFragment = new MountpointFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            bundle.putString("host", host);
            bundle.putString("port", port);
            bundle.putString("currentMountpoint", currentMountpoint);
            mountpointFragment.setArguments(bundle);
            return mountpointFragment;
        }
    }

    /**
     * These static helpers let the anonymous observers reach the fragment's fields;
     * setProgressVisible does nothing before the dialog view is bound.
     */
    public static final void setProgressVisible(MountpointFragment fragment, boolean visible) {
        ProgressBar progressBar = fragment.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final MountpointAdapter getAdapter(MountpointFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public void onBindDialogView(final View rootView) {
        super.onBindDialogView(rootView);
        // The views are looked up before the fetch starts, so the status observer from onCreate
        // can write to statusTextView once codes arrive.
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.statusTextView = (TextView) rootView.findViewById(R.id.statusTextView);
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        MountpointsViewModel viewModel = this.viewModel;
        // onCreate must have run first, because it sets viewModel, host and port; a missing host
        // or port argument surfaces here as an exception.
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }

        String host = this.host;
        if (host == null) {
            Intrinsics.throwUninitializedPropertyAccessException("host");
            throw null;
        }

        String port = this.port;
        if (port == null) {
            Intrinsics.throwUninitializedPropertyAccessException("port");
            throw null;
        }

        // The list is observed with the fragment as lifecycle owner, so results stop arriving
        // after it is destroyed. Each emission hides the progress bar.
        viewModel.fetchMountpoints(host, port).observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                List mountpoints = (List) obj;
                setProgressVisible(MountpointFragment.this, false);
                boolean empty = mountpoints.isEmpty();
                // Stays null unless the list is non-empty and the dialog view is available.
                RecyclerView mountpointsRecyclerView = null;

                if (empty) {
                    MountpointsViewModel model = MountpointFragment.this.viewModel;

                    if (model == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }

                    // An empty list leaves the recycler as it was and shows the message through
                    // the status observer registered in onCreate.
                    // A failed request also hands over an empty list: its status stays shown.
                    if (model.getStatusData().getValue() != NtripStatusCode.RECEIVED_MOUNTPOINTS) return;
                    // Changing the status makes the observer registered in onCreate show the
                    // no-mountpoints text.
                    model.getStatusData().setValue(NtripStatusCode.NO_MOUNTPOINTS_FOUND);
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(mountpoints, "mountpoints");
                    // A fresh adapter replaces any previous one for every non-empty list, so an
                    // earlier selection is restored only from currentMountpoint.
                    MountpointFragment.this.adapter = new MountpointAdapter(mountpoints, MountpointFragment.this);
                    String current = MountpointFragment.this.currentMountpoint;

                    Number number;

                    if (current != null) {
                        MountpointAdapter mountpointAdapter = getAdapter(MountpointFragment.this);

                        if (mountpointAdapter != null) {
                            mountpointAdapter.setSelectedMountpoint(current);
                        }

                        // indexOf returns -1 when the current name is not among the fetched
                        // entries. Example: current A with list B, C gives -1, so no row is marked
                        // and no scroll happens.
                        number = mountpoints.indexOf(current);
                    } else {
                        number = null;
                    }

                    if (rootView != null) {
                        mountpointsRecyclerView = (RecyclerView) rootView.findViewById(R.id.mountpointsRecycerView);
                    }

                    if (mountpointsRecyclerView != null) {
                        mountpointsRecyclerView.setAdapter(getAdapter(MountpointFragment.this));
                    }

                    if (number != null) {
                        int intValue = number.intValue();

                        // Only scroll when the current mountpoint is found beyond the first row
                        if (intValue > 0 && mountpointsRecyclerView != null) {
                            // Posting queues the scroll on the view's thread, so it runs after
                            // this callback returns and the new adapter is attached.
                            mountpointsRecyclerView.post(new ScrollToPositionRunnable(intValue, mountpointsRecyclerView));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Runs before onBindDialogView, so the fields it fills are ready when the fetch starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String str;
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing argument leaves the field unset; for host and port that fails later in
        // onBindDialogView.
        if (bundle != null) {
            str = bundle.getString("host");
            if (str != null) {
                Intrinsics.checkExpressionValueIsNotNull(str, "it");
                this.host = str;
            }
        }

        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            str = bundle2.getString("port");
            if (str != null) {
                Intrinsics.checkExpressionValueIsNotNull(str, "it");
                this.port = str;
            }
        }

        Bundle bundle3 = getArguments();
        if (bundle3 != null) {
            String string = bundle3.getString("currentMountpoint");

            if (string != null) {
                this.currentMountpoint = string;
            }
        }

        // The view model is scoped to this fragment, so it survives configuration changes together
        // with its status data.
        MountpointsViewModel model = ViewModelProviders.of(this).get(MountpointsViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…intViewModel::class.java)");
        this.viewModel = model;

        MountpointsViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.getStatusData().observe(this, new Observer() {
                @Override
                public void onChanged(Object obj) {
                    NtripStatusCode ntripStatusCode = (NtripStatusCode) obj;
                    TextView textView = MountpointFragment.this.statusTextView;

                    // Codes that arrive before the dialog view is bound are not shown, because
                    // statusTextView is still null.
                    if (textView != null) {
                        Intrinsics.checkExpressionValueIsNotNull(ntripStatusCode, "mountpointStatus");
                        textView.setText(MountpointFragment.this.describeStatus(ntripStatusCode));
                    }
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    /**
     * Stores the tapped name as a String, updates the adapter's selection and rebinds all rows so
     * the check icon moves. Nothing is saved until a positive close.
     */
    @Override
    public void onMountpointSelected(CharSequence charSequence) {

        if (charSequence == null) {
            Intrinsics.checkNotNullParameter(charSequence, "charSequence");
            throw null;
        }

        this.currentMountpoint = charSequence.toString();
        MountpointAdapter mountpointAdapter = this.adapter;
        if (mountpointAdapter != null) {
            String selected = charSequence.toString();
            if (selected == null) {
                Intrinsics.checkNotNullParameter(selected, "<set-?>");
                throw null;
            }
            mountpointAdapter.selectedMountpoint = selected;
        }
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null) {
            // A full rebind is needed because the adapter reads its selection only while binding
            // rows.
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each status code to a string resource. RECEIVED_MOUNTPOINTS gives empty text, so the
     * status line shows nothing once a list has arrived, and a code not listed throws
     * NoWhenBranchMatchedException.
     */
    public final String describeStatus(NtripStatusCode ntripStatusCode) {
        String text;
        String expression;
        switch (ntripStatusCode) {
            case NTRIP_CONNECTION_FAILED:
                text = getString(R.string.ntrip_status_connection_failed);
                expression = "getString(R.string.ntrip_status_connection_failed)";
                break;
            case NTRIP_TIMEOUT:
                text = getString(R.string.ntrip_status_timeout);
                expression = "getString(R.string.ntrip_status_timeout)";
                break;
            case RECEIVING_SOURCETABLE:
                text = getString(R.string.retrieving_sourcetable);
                expression = "getString(R.string.retrieving_sourcetable)";
                break;
            case UNAUTHORIZED_MOUNTPOINT:
                text = getString(R.string.unauthorised_mountpoint);
                expression = "getString(R.string.unauthorised_mountpoint)";
                break;
            case UNSUPPORTED_NTRIP_VERSION:
                text = getString(R.string.unsupported_ntrip_version);
                expression = "getString(R.string.unsupported_ntrip_version)";
                break;
            case UNSUPPORTED_SERVER:
                text = getString(R.string.unsupported_server);
                expression = "getString(R.string.unsupported_server)";
                break;
            case RECEIVED_MOUNTPOINTS:
                return "";
            case NO_MOUNTPOINTS_FOUND:
                text = getString(R.string.no_mountpoints_received);
                expression = "getString(R.string.no_mountpoints_received)";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Intrinsics.checkExpressionValueIsNotNull(text, expression);
        return text;
    }

    /**
     * A negative close discards a tapped selection, and with no current name nothing is saved.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String current = this.currentMountpoint;
            if (current != null) {
                Function1<? super String, Unit> savePref = this.savePref;
                if (savePref != null) {
                    savePref.invoke(current);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("savePref");
                    throw null;
                }
            }
        }
    }
}
