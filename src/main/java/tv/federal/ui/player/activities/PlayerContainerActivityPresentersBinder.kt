package tv.federal.ui.player.activities

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import tv.federal.ui.player.presenters.PlayerContainerPresenter

/**
 * Moxy looks this class up by name to fill PlayerContainerActivity's @InjectPresenter property with the presenter
 * that its @ProvidePresenter method makes.
 */
class `PlayerContainerActivity$$PresentersBinder` : PresenterBinder<PlayerContainerActivity>() {

    override fun getPresenterFields(): List<PresenterField<in PlayerContainerActivity>> = listOf(Binder())

    inner class Binder : PresenterField<PlayerContainerActivity>("presenter", null, PlayerContainerPresenter::class.java) {

        override fun bind(target: PlayerContainerActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as PlayerContainerPresenter
        }

        override fun providePresenter(delegated: PlayerContainerActivity): MvpPresenter<*> = delegated.providePresenter()
    }
}
