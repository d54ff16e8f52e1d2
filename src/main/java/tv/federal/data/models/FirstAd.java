package tv.federal.data.models;

/**
 * When the first full-screen ad is shown. The server sends the index into values(), so the order
 * is part of the protocol: 0 after the first channel, 1 after the splash screen.
 */
public enum FirstAd {
    AFTER_CHANNEL,
    AFTER_SPLASH
}
