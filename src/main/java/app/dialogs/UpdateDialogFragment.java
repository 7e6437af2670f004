/*
 * Shows a non-cancelable alert that asks the user to update, with a message built from a version
 * string passed in through fragment arguments. The static show method checks that the activity is
 * still alive, packs the version and a cancel-button flag into a Bundle, and hands the fragment to
 * the activity's fragment manager; onCreateDialog later reads the same keys back. Button presses
 * are reported to the hosting activity, which onAttach casts to the listener interface, so the
 * host must implement it.
 */
package app.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.resources2.StringIds;
import ads.UpdateMessages;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * Set only in onAttach, and the button handlers call it directly, so a click relies on attach
     * having already run.
     */
    UpdateDialogListener listener;

    public interface UpdateDialogListener {
        void onUpdateConfirmed(DialogFragment dialog);
        void onUpdateCancelled(DialogFragment dialog);
    }

    /**
     * Arguments go through setArguments so that the framework can hand them back when it recreates
     * the fragment.
     */
    private static UpdateDialogFragment newInstance(Bundle args) {
        UpdateDialogFragment ctrlFrag = new UpdateDialogFragment();
        ctrlFrag.setArguments(args);
        return ctrlFrag;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void show(FragmentActivity act, String newVersion,
                                boolean showCancel) {
        // On a finishing activity, or on API 17+ a destroyed one (isDestroyed exists only from
        // that level), this returns early and shows nothing, and the caller gets no signal.
        if (act.isFinishing())
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                act.isDestroyed())
            return;

        Bundle args = new Bundle();
        args.putString ("new_version", newVersion);
        args.putBoolean("show_cancel", showCancel);
        UpdateDialogFragment frag = newInstance(args);

        FragmentManager fm = act.getSupportFragmentManager();
        frag.show(fm, "UpdateDlg");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelable off, back presses and outside touches don't dismiss the dialog, so only
        // the buttons close it.
        setCancelable(false);

        // A missing version becomes an empty string before the message is built.
        String new_ver = getArguments().getString("new_version");
        if (new_ver == null)
            new_ver = "";
        CharSequence message = UpdateMessages.getUpdateMessage(getContext(), new_ver);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
            .setPositiveButton(StringIds.update,
                    new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                 int id) {
                             listener.onUpdateConfirmed(
                                     UpdateDialogFragment.this);
                         }
                    });

        // The default of true shows Cancel when the key is absent, but show() always writes the
        // key.
        if (getArguments().getBoolean("show_cancel", true)) {
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {
                            listener.onUpdateCancelled(
                                    UpdateDialogFragment.this);
                        }
                    });
        }

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (UpdateDialogListener) activity;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with a message that names the activity.
            throw new ClassCastException(activity.toString() +
                    " must implement UpdateDialogListener");
        }
    }
}
