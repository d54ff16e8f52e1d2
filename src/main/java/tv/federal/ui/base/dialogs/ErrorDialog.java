/*
 * Shows an alert dialog holding only a message. The factory methods store the text in the
 * fragment's arguments under "key_message", and onCreateDialog reads it back, so the text survives
 * the fragment being recreated.
 */
package tv.federal.ui.base.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import tv.federal.utils.Utils;

public class ErrorDialog extends DialogFragment {

    public static final String TAG = "ErrorDialog";

    public static ErrorDialog newInstance(int resId) {
        // The resource id is turned into text first, so both factories store a String under the
        // same key.
        return newInstance(Utils.getString(resId));
    }

    public static ErrorDialog newInstance(String message) {
        ErrorDialog fragment = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("key_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("key_message")).create();
    }
}
