package tv.federal.ui.player.fragments

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import tv.federal.ui.player.presenters.WebviewPlayerPresenter

/**
 * Moxy looks this class up by name to fill WebviewPlayerFragment's @InjectPresenter property with the presenter
 * that its @ProvidePresenter method makes.
 */
class `WebviewPlayerFragment$$PresentersBinder` : PresenterBinder<WebviewPlayerFragment>() {

    override fun getPresenterFields(): List<PresenterField<in WebviewPlayerFragment>> = listOf(Binder())

    inner class Binder : PresenterField<WebviewPlayerFragment>("presenter", null, WebviewPlayerPresenter::class.java) {

        override fun bind(target: WebviewPlayerFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as WebviewPlayerPresenter
        }

        override fun providePresenter(delegated: WebviewPlayerFragment): MvpPresenter<*> = delegated.provide()
    }
}
