package ru.welsavia.channelone.tv1player.widget;

/**
 * The host's toolbar over the player; shown and hidden together with the controls panel.
 */
public interface ValvoroPlayerToolbarListener {
    void show();

    void hide();
}
