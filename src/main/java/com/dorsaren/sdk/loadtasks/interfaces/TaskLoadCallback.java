/*
 * Receives the outcome of a segment request: the loaded bytes or the failure.
 */
package com.dorsaren.sdk.loadtasks.interfaces;

import com.dorsaren.sdk.model.SegmentResult;

public interface TaskLoadCallback {
    void onSegmentLoadError(Exception exception);

    void onSegmentLoaded(SegmentResult result);
}
