package tv.federal.data.models;

/**
 * Standard or high quality stream of a native channel.
 */
public enum StreamQuality {
    sq,
    hq
}
