package ru.welsavia.channelone.tv1player.player;

/**
 * The player as RestrictionsResolver drives it: it swaps the stream for the replacement and back.
 */
public interface RestrictionsListener {
    VideoPlayer.State getPlayerState();

    VideoPlayer.ContentType getPlayerContentType();

    void startRestriction();

    void startMainVideo();
}
