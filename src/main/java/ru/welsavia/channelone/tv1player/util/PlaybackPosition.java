/*
 * A mutable, serializable pair holding a window index and a position in milliseconds. The value -1
 * in either field marks the pair as empty, and the factory and clearPosition both produce that
 * state.
 */
package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

/**
 * Information about playback point: window index, playback position in milliseconds.
 */
public final class PlaybackPosition implements Serializable {

  private int windowIndex;
  private long positionMs;

  public PlaybackPosition(int windowIndex, long position) {
    this.windowIndex = windowIndex;
    this.positionMs = position;
  }

  /**
   * Returns a new instance each call, so callers never share one empty object.
   */
  public static PlaybackPosition getEmptyPlaybackPosition() {
    return new PlaybackPosition(-1, -1L);
  }

  public void clearPosition() {
    positionMs = -1L;
    windowIndex = -1;
  }

  public long getPositionMs() {
    return positionMs;
  }

  public int getWindowIndex() {
    return windowIndex;
  }

  /**
   * Only the exact value -1 in either field counts as empty. A valid window with position -1 is
   * empty, but a position of -3000 is not.
   */
  public boolean isEmpty() {
    return (positionMs == -1L) || (windowIndex == -1);
  }

  public void setPlaybackPosition(int windowIndex, long positionMs) {
    this.windowIndex = windowIndex;
    this.positionMs = positionMs;
  }

  public void setPositionMs(long positionMs) {
    this.positionMs = positionMs;
  }

  public void setWindowIndex(int windowIndex) {
    this.windowIndex = windowIndex;
  }

  /**
   * No clamping is done. For example, 5000 minus 8000 gives -3000, and 5000 minus 5001 gives -1,
   * which isEmpty then reports as empty.
   */
  public void subtractPosition(long deltaMs){
    positionMs -= deltaMs;
  }

  @Override
  public String toString() {
    return "PlaybackPosition{" +
            "windowIndex=" + windowIndex +
            ", positionMs=" + positionMs +
            '}';
  }
}
