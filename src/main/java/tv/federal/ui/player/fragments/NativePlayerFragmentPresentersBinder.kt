package tv.federal.ui.player.fragments

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import tv.federal.ui.player.presenters.NativePlayerPresenter

/**
 * Moxy looks this class up by name to fill NativePlayerFragment's @InjectPresenter property with the presenter
 * that its @ProvidePresenter method makes.
 */
class `NativePlayerFragment$$PresentersBinder` : PresenterBinder<NativePlayerFragment>() {

    override fun getPresenterFields(): List<PresenterField<in NativePlayerFragment>> = listOf(Binder())

    inner class Binder : PresenterField<NativePlayerFragment>("presenter", null, NativePlayerPresenter::class.java) {

        override fun bind(target: NativePlayerFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as NativePlayerPresenter
        }

        override fun providePresenter(delegated: NativePlayerFragment): MvpPresenter<*> = delegated.provide()
    }
}
