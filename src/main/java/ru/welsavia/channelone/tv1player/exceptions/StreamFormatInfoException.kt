/*
 * Exception carrying an ErrorId alongside its message, so handlers can tell errors apart.
 */
package ru.welsavia.channelone.tv1player.exceptions

import ru.welsavia.channelone.tv1player.player.model.ErrorId

class StreamFormatInfoException(val errorId: ErrorId, message: String) : Exception(message)
