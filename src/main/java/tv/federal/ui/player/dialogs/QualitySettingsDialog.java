/*
 * Shows a dialog with two check boxes for choosing standard or high stream quality, starting from
 * the quality passed to newInstance. Checking one box unchecks the other and records the choice in
 * quality. The positive button reports that choice to the listener set through setListener, while
 * the negative button only closes the dialog.
 */
package tv.federal.ui.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import tv.federal.channels.R;
import tv.federal.data.models.StreamQuality;

@SuppressWarnings("Convert2MethodRef")
public class QualitySettingsDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "QualitySettingsDialog";

    private static final String KEY_SELECTED_QUALITY = "key_selected_quality";

    private StreamQuality quality;

    private IQualityChangeListener qualityChangeListener;

    private CheckBox cbSQ;
    private CheckBox cbHQ;

    /**
     * The fragment framework recreates dialogs through a public no-argument constructor, so all
     * start-up state must come from the arguments bundle.
     */
    public QualitySettingsDialog() {

    }

    public static QualitySettingsDialog newInstance(StreamQuality quality) {
        QualitySettingsDialog dialog = new QualitySettingsDialog();
        Bundle args = new Bundle();
        // Read back in onCreateDialog with the same key, and a recreated dialog receives the
        // arguments again.
        args.putSerializable(KEY_SELECTED_QUALITY, quality);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_sq: {
                quality = StreamQuality.sq;
                // The listener is removed before unchecking the other box. Otherwise that box's
                // own onCheckedChanged would run and overwrite quality with the other value.
                cbHQ.setOnCheckedChangeListener(null);
                cbHQ.setChecked(false);
                cbHQ.setOnCheckedChangeListener(this);
                break;
            }
            case R.id.cb_hq: {
                quality = StreamQuality.hq;
                cbSQ.setOnCheckedChangeListener(null);
                cbSQ.setChecked(false);
                cbSQ.setOnCheckedChangeListener(this);
                break;
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quality_settings, null);

        StreamQuality savedQuality =
                (StreamQuality) getArguments().getSerializable(KEY_SELECTED_QUALITY);

        cbSQ = view.findViewById(R.id.cb_sq);
        cbHQ = view.findViewById(R.id.cb_hq);

        // A null argument leaves both boxes unchecked and quality null until a box is checked.
        // Pressing the positive button first then passes null to the listener.
        if (savedQuality != null) {
            quality = savedQuality;
            switch (savedQuality) {
                case sq: {
                    cbSQ.setChecked(true);
                    break;
                }
                case hq: {
                    cbHQ.setChecked(true);
                    break;
                }
            }
        }

        // The listeners are attached only after the initial setChecked, so restoring the saved
        // state does not run onCheckedChanged.
        cbSQ.setOnCheckedChangeListener(this);
        cbHQ.setOnCheckedChangeListener(this);

        return new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(R.string.quality_settings_dialog_title)
                .setPositiveButton(R.string.quality_settings_dialog_positive_btn, (dialog, which) -> {
                    // The listener is a plain field that is not stored in the arguments. A
                    // recreated dialog has none until setListener is called again, and in that
                    // case the choice is dropped.
                    if (qualityChangeListener != null) {
                        qualityChangeListener.onQualityChange(quality);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.quality_settings_dialog_negative_btn, (dialog, which) ->
                    dialog.dismiss()
                )
                .create();
    }

    public void setListener(IQualityChangeListener listener) {
        qualityChangeListener = listener;
    }

    public interface IQualityChangeListener {
        void onQualityChange(StreamQuality quality);
    }
}
