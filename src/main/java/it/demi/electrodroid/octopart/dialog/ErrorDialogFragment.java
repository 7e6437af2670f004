/*
 * Builds and shows one of several dialogs, chosen by an integer id carried in the fragment
 * arguments. Callers go through showDialog or showDialogWithArgs, which create the fragment with
 * newInstance, store the id in its Bundle and show it under a tag built from that id.
 * onCreateDialog later reads the id back and picks one of four dialogs: a changelog notice, a
 * no-connection dialog with exit, dismiss and wireless-settings buttons, a plain no-connection
 * notice, or a non-cancelable progress dialog.
 */
package it.demi.electrodroid.octopart.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import it.demi.electrodroid.octopart.R;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Reuses the caller's Bundle when one is given, so the "id" entry is written into that Bundle
     * and replaces any "id" key already there. A null Bundle is replaced by a fresh one.
     */
    public static ErrorDialogFragment newInstance(int id, Bundle args) {
        ErrorDialogFragment frag = new ErrorDialogFragment();

        if (args == null) {
            args = new Bundle();
        }
        args.putInt("id", id);
        frag.setArguments(args);

        return frag;
    }

    public static void showDialog(FragmentActivity activity, int id) {
        ErrorDialogFragment.showDialogWithArgs(activity, id, null);
    }

    public static void showDialogWithArgs(FragmentActivity activity, int id, Bundle extra) {
        ErrorDialogFragment diag = ErrorDialogFragment.newInstance(id, extra);
        // The tag contains the id, so id 6, for example, is shown under the tag "dialog6".
        diag.show(activity.getSupportFragmentManager(), "dialog" + id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        // Reads the id that newInstance stored; for fragments created through newInstance the
        // arguments Bundle is always set.
        int id = getArguments().getInt("id");
        switch (id) {
            case 3:
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.novita)
                        .setMessage(getString(R.string.last_changelog))
                        .setPositiveButton(R.string.ok, null);

                return builder.create();
            case 6:
                // Back presses and outside taps can't close this dialog, so the user has to pick
                // one of its three buttons.
                setCancelable(false);
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.no_connection)
                        .setMessage(R.string.no_connection_desc)
                        .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Exit finishes the hosting activity, not just the dialog.
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .setNeutralButton(R.string.open_wifi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Opens the system wireless settings. If no activity handles
                                    // this action, ActivityNotFoundException is raised and the
                                    // user gets a short toast instead.
                                    Intent myIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                    getActivity().startActivity(myIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), R.string.open_wifi_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                return builder.create();
            case 10:
                // The progress dialog can't be cancelled by the user either, so it stays until it
                // is dismissed in code.
                setCancelable(false);

                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.calc_wait));
                // Only a message is set and no progress value, so the dialog shows the calc_wait
                // text while it waits.
                return progressDialog;
            // Uses the same title and message as id 6, but has a single OK button and stays
            // cancelable.
            case 5:
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.no_connection)
                        .setMessage(R.string.no_connection_desc)
                        .setPositiveButton(R.string.ok, null);
                return builder.create();
        }
        // Any id not handled above makes onCreateDialog return null.
        return null;
    }
}
