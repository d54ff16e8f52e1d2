/*
 * Holds the texts and progress the player shows for the current broadcast, building the
 * next-programme line and the progress percentage once in the constructor.
 */
package tv.federal.ui.player.models;

import tv.federal.BaseApplication;
import tv.federal.channels.R;

public class ProgramModel {
    private String current;
    private String next;
    private int currentProgress;

    public ProgramModel(String current, String next, long programLength, long timeLeft) {
        this.current = current;
        this.next = BaseApplication.getAppComponent()
                .getContext()
                .getResources()
                .getQuantityString(R.plurals.program_model_next, (int) timeLeft / 60, timeLeft / 60, next);
        // Float division keeps the fraction: length 3600 with 900 left gives 2700 / 3600 * 100 =
        // 75.
        this.currentProgress = (int) (((float) (programLength - timeLeft)) / programLength * 100);
    }

    public String getCurrent() {
        return current;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public String getNext() {
        return next;
    }
}
