/*
 * Errors are shown through the child fragment manager, so the dialog belongs to this fragment
 * rather than to its activity; the two overloads take text or a string resource id.
 */
package tv.federal.ui.base.fragments;

import moxy.MvpAppCompatFragment;
import tv.federal.ui.base.dialogs.ErrorDialog;
import tv.federal.ui.base.views.BaseView;

/**
 * Every fragment shows a presenter's error in an {@link ErrorDialog}.
 */
public abstract class BaseFragment extends MvpAppCompatFragment implements BaseView {

    @Override
    public void onShowError(String textError) {
        ErrorDialog.newInstance(textError).show(getChildFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShowError(int textErrorId) {
        ErrorDialog.newInstance(textErrorId).show(getChildFragmentManager(), ErrorDialog.TAG);
    }
}
