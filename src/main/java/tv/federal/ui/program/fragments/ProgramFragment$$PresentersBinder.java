/*
 * Connects ProgramFragment to Moxy through one presenter field. Moxy reads the single-entry list
 * from getPresenterFields, gets the presenter from the fragment's provideProgramPresenter, and
 * hands it to bind, which assigns it to the fragment's presenter field.
 */
package tv.federal.ui.program.fragments;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.federal.ui.program.presenters.ProgramPresenter;

/**
 * Moxy looks this class up by name to fill ProgramFragment's @InjectPresenter field with the presenter
 * that its @ProvidePresenter method makes.
 */
public class ProgramFragment$$PresentersBinder extends PresenterBinder<ProgramFragment> {

    @Override
    public List<PresenterField<? super ProgramFragment>> getPresenterFields() {
        List<PresenterField<? super ProgramFragment>> presenters = new ArrayList<>(1);
        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<ProgramFragment> {

        public PresenterBinder() {
            // The class given here has to match the cast in bind, so anything other than a
            // ProgramPresenter from provideProgramPresenter fails there with ClassCastException.
            super("presenter", null, ProgramPresenter.class);
        }

        @Override
        public void bind(ProgramFragment target, MvpPresenter presenter) {
            target.presenter = (ProgramPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ProgramFragment delegated) {
            return delegated.provideProgramPresenter();
        }
    }
}
