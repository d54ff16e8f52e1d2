/*
 * Classifies the device as TV, tablet or mobile, and TV takes precedence over tablet.
 */
package ru.welsavia.channelone.tv1player.util

import android.content.Context
import android.content.pm.PackageManager
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.entities.DeviceType

object DeviceUtils {

    /** Используйте если внутри плеера надо записать, что включили принудительно режим TV. Иногда такое требуется.
     */
    var isTvModeEnabled = false

    fun getType(context: Context?): DeviceType {
        // A device that reports no touchscreen feature counts as TV. With a null context, only the
        // forced flag can make it TV.
        val isTv = (context != null && context.packageManager?.let { pm -> !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) } ?: false) || isTvModeEnabled
        // Comes from the is_tablet boolean resource, and a null context gives false.
        val isTablet = context?.resources?.getBoolean(R.bool.is_tablet) == true

        return when {
            isTv -> DeviceType.TV
            isTablet -> DeviceType.TABLET
            else -> DeviceType.MOBILE
        }
    }
}
