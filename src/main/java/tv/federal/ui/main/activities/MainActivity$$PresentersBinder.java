/*
 * Lists the one presenter field of MainActivity. Moxy obtains the presenter through
 * providePresenter and stores it in the activity with bind.
 */
package tv.federal.ui.main.activities;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.federal.ui.main.presenters.MainPresenter;

/**
 * Moxy looks this class up by name to fill MainActivity's @InjectPresenter field with the presenter
 * that its @ProvidePresenter method makes.
 */
public class MainActivity$$PresentersBinder extends PresenterBinder<MainActivity> {

    @Override
    public List<PresenterField<? super MainActivity>> getPresenterFields() {
        List<PresenterField<? super MainActivity>> presenters = new ArrayList<>(1);
        // One entry for each injected presenter field.
        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<MainActivity> {

        public PresenterBinder() {
            super("presenter", null, MainPresenter.class);
        }

        @Override
        public void bind(MainActivity target, MvpPresenter presenter) {
            // Assigns the field directly, so the field must stay non-private and the binder must
            // stay in the activity's package.
            target.presenter = (MainPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MainActivity delegated) {
            // Creation is left to the activity's own factory method.
            return delegated.providePresenter();
        }
    }
}
