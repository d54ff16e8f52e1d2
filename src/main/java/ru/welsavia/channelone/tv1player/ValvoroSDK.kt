/*
 * Stores the Application globally and, in init, sets the logger tag and disables logging, starts
 * TeleportSDK, then prepares the advertising-id and MAC-address strings, in that order.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application
import com.dorsaren.sdk.TeleportSDK
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

object ValvoroSDK {
    /**
     * Written only by init and null until init runs, so readers must handle null.
     */
    @JvmStatic
    var instance: Application? = null
        private set

    @JvmStatic
    fun init(applicationContext: Application) {
        // Assigned first, so the setup steps below and anything they call can already read
        // instance.
        instance = applicationContext

        initLoggi(applicationContext)
        initTeleportSDK(applicationContext)
        setUpAdvValue(applicationContext)
        setUpMacValue()
    }

    private fun initLoggi(applicationContext: Application) {
        Loggi.setTag(applicationContext.getString(R.string.app_name))
        Loggi.setIsEnabled(false)
    }

    private fun initTeleportSDK(applicationContext: Application) = TeleportSDK.init(applicationContext)

    private fun setUpAdvValue(applicationContext: Application) = AdvertisingIdHelper.getInstance().setupAdvertisingString(applicationContext.applicationContext)

    private fun setUpMacValue() = MacAddressHelper.getInstance().setupMacAddressString()
}
