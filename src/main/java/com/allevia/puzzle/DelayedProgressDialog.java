package com.allevia.puzzle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Progress dialog on R.layout.dialog_progress that appears only when the work is still running
 * after a short delay, so a quick solve never flashes it. cancel() drops a pending show or
 * dismisses the shown dialog.
 */
public class DelayedProgressDialog extends DialogFragment {
    /**
     * Work that ends within 400 ms calls cancel() before the dialog is ever added.
     */
    public static final long DELAY_MILLIS = 400;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean cancelled;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Back cannot dismiss the dialog, so only cancel() ends it.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // This is reset so a dialog used again after cancel() can still appear.
        cancelled = false;
        handler.postDelayed(() -> {
            // A show after the state is saved would commit a fragment transaction and throw
            // IllegalStateException, so the show is skipped then.
            if (!cancelled && !manager.isStateSaved()) {
                super.show(manager, tag);
            }
        }, DELAY_MILLIS);
    }

    public void cancel() {
        cancelled = true;
        // The null token removes every pending callback on this handler, including the delayed
        // show.
        handler.removeCallbacksAndMessages(null);
        // The dialog is only dismissed if the delayed show already added it. State loss is
        // allowed, so this also works after onSaveInstanceState.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
