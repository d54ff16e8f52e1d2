/*
 * getPresenterFields builds a new one-entry list on every call. Its single field names the
 * presenter property and registers SplashPresenter as the type. It reaches the activity only
 * through the target passed to bind and providePresenter.
 */
package tv.federal.ui.splash.activities;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.federal.ui.splash.presenters.SplashPresenter;

/**
 * Moxy finds this by the activity's name plus "$$PresentersBinder": it creates the presenter
 * through provide() and sets the @InjectPresenter field.
 */
public class SplashActivity$$PresentersBinder extends PresenterBinder<SplashActivity> {
    @Override
    public List<PresenterField<? super SplashActivity>> getPresenterFields() {
        List<PresenterField<? super SplashActivity>> presenters = new ArrayList<>(1);
        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<SplashActivity> {
        public PresenterBinder() {
            super("presenter", null, SplashPresenter.class);
        }

        @Override
        public void bind(SplashActivity target, MvpPresenter presenter) {
            // The cast expects the SplashPresenter type registered in the constructor, so a
            // presenter of another type from provide() throws ClassCastException here.
            target.presenter = (SplashPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SplashActivity delegated) {
            return delegated.provide();
        }
    }
}
