/*
 * Wires ValvoroPlayerFragment's presenter into Moxy. The list from getPresenterFields holds one
 * field. For that field Moxy takes the presenter from the fragment's providePresenter and passes
 * it to bind, which stores it in the fragment's presenter field.
 */
package tv.federal.ui.player.fragments;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.federal.ui.player.presenters.ValvoroPlayerPresenter;

/**
 * Moxy looks this class up by name to fill ValvoroPlayerFragment's @InjectPresenter field with the
 * presenter that its @ProvidePresenter method makes.
 */
public class ValvoroPlayerFragment$$PresentersBinder extends PresenterBinder<ValvoroPlayerFragment> {

    @Override
    public List<PresenterField<? super ValvoroPlayerFragment>> getPresenterFields() {
        List<PresenterField<? super ValvoroPlayerFragment>> presenters = new ArrayList<>(1);
        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<ValvoroPlayerFragment> {

        public PresenterBinder() {
            // bind casts to this same class, so providePresenter has to return a
            // ValvoroPlayerPresenter or the cast throws ClassCastException.
            super("presenter", null, ValvoroPlayerPresenter.class);
        }

        @Override
        public void bind(ValvoroPlayerFragment target, MvpPresenter presenter) {
            target.presenter = (ValvoroPlayerPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ValvoroPlayerFragment delegated) {
            return delegated.providePresenter();
        }
    }
}
