/*
 * Holds the resource ID of the vp_channels view as a static int constant.
 */
package tv.federal;

public final class R$id {
    public static final int vp_channels = 0x7f0a02b9;
}
