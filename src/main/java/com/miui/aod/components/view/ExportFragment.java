/*
 * Runs a caller-supplied export behind an indeterminate progress dialog and reports exactly one
 * outcome. The export runs on the main thread after the dialog starts. mDone makes whichever comes
 * first, export or cancel, the only one reported.
 */
package com.miui.aod.components.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shows progress while the crop is exported: once shown it runs {@link Callbacks#doExport()}, closes and
 * reports the result through {@link Callbacks#onExported(boolean)}; closing it first reports
 * {@link Callbacks#onCancelled(boolean)}.
 */
public class ExportFragment extends DialogFragment {
    public interface Callbacks {
        boolean doExport();

        void onExported(boolean isSuccess);

        void onCancelled(boolean byUser);
    }

    private Callbacks mCallbacks;
    /**
     * Set before the callback runs, so a later onStart or cancel cannot report a second time.
     */
    private boolean mDone;

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        // Outside touches do not cancel; a back press still cancels and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so the dialog is on screen before the export runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDone || mCallbacks == null) {
                return;
            }
            mDone = true;
            boolean ok = mCallbacks.doExport();
            // Dismissed before onExported, allowing state loss because the post may run after the
            // state was saved.
            dismissAllowingStateLoss();
            mCallbacks.onExported(ok);
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (!mDone && mCallbacks != null) {
            mDone = true;
            mCallbacks.onCancelled(true);
        }
    }
}
