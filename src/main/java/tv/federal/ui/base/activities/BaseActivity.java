/*
 * Every screen that derives from this class gets the BaseView error methods: the text, or a string
 * resource id, goes into a new dialog. The dialog is shown through the activity's fragment manager
 * under one fixed tag.
 */
package tv.federal.ui.base.activities;

import moxy.MvpAppCompatActivity;
import tv.federal.ui.base.dialogs.ErrorDialog;
import tv.federal.ui.base.views.BaseView;

/**
 * Every screen shows a presenter's error in an {@link ErrorDialog}.
 */
public abstract class BaseActivity extends MvpAppCompatActivity implements BaseView {

    @Override
    public void onShowError(String textError) {
        ErrorDialog.newInstance(textError).show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShowError(int textErrorId) {
        ErrorDialog.newInstance(textErrorId).show(getSupportFragmentManager(), ErrorDialog.TAG);
    }
}
