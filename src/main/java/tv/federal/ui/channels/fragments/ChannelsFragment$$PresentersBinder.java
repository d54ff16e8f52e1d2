/*
 * Lists the one presenter field of ChannelsFragment. Moxy calls providePresenter to create the
 * presenter, then calls bind to write it into the fragment's field.
 */
package tv.federal.ui.channels.fragments;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.federal.ui.channels.presenters.ChannelsPresenter;

/**
 * Moxy looks this class up by name to fill ChannelsFragment's @InjectPresenter field with the presenter
 * that its @ProvidePresenter method makes.
 */
public class ChannelsFragment$$PresentersBinder extends PresenterBinder<ChannelsFragment> {

    @Override
    public List<PresenterField<? super ChannelsFragment>> getPresenterFields() {
        List<PresenterField<? super ChannelsFragment>> presenters = new ArrayList<>(1);
        // One entry for each injected presenter field.
        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<ChannelsFragment> {

        public PresenterBinder() {
            super("presenter", null, ChannelsPresenter.class);
        }

        @Override
        public void bind(ChannelsFragment target, MvpPresenter presenter) {
            // Writes the field directly, so the field must stay non-private and the binder must
            // stay in the fragment's package.
            target.presenter = (ChannelsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ChannelsFragment delegated) {
            // Creation is left to the fragment's own factory method.
            return delegated.providePresenter();
        }
    }
}
