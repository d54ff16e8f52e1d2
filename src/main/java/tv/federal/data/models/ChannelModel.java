/*
 * Combines a channel's id, name, logo and category from IChannel with stream URLs and flags from
 * NativeSource. It picks a starting stream quality once, in the constructor. getStream returns the
 * URL for the current quality, and setQuality can change that quality later. isShowQualitySettings
 * is true only when both URLs exist.
 */
package tv.federal.data.models;

import tv.federal.data.responses.NativeSource;
import tv.federal.domain.entities.IChannel;
import tv.federal.utils.Utils;

public class ChannelModel {

    private final int id;

    private final String name;

    private final String logo;

    private StreamQuality quality;

    private final String streamHQ;

    private final String streamSQ;

    private final boolean sendStats;

    private final boolean startAsValvoro;

    private final int categoryID;


    public ChannelModel(IChannel channel, NativeSource source) {
        this.id = channel.getId();
        this.name = channel.getName();
        this.logo = channel.getLogo();
        this.streamHQ = source.getStreamHQ();
        this.streamSQ = source.getStreamSQ();
        // Must run after both stream fields are assigned, because the choice reads them.
        setStreamQuality();
        this.sendStats = source.getSendStats();
        this.startAsValvoro = source.getStartAsValvoro();
        this.categoryID = channel.getCategoryID();
    }

    /**
     * If only one stream exists, that one wins. With both, HQ is picked on tablets or on Wi-Fi and
     * SQ otherwise; for example, a phone on mobile data with both URLs gets sq. The result is set
     * only here and at setQuality, so a later change of connection does not alter it.
     */
    private void setStreamQuality() {
        if (streamHQ == null) {
            quality = StreamQuality.sq;
        } else if (streamSQ == null) {
            quality = StreamQuality.hq;
        } else if (Utils.isTablet()) {
            quality = StreamQuality.hq;
        } else if (Utils.isConnectedToWiFi()) {
            quality = StreamQuality.hq;
        } else {
            quality = StreamQuality.sq;
        }
    }

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public Boolean getSendStats() {
        return sendStats;
    }

    public Boolean getStartAsValvoro() {
        return startAsValvoro;
    }

    public String getStream() {
        return quality == StreamQuality.sq ? streamSQ : streamHQ;
    }

    public StreamQuality getStreamQuality() {
        return quality;
    }

    public boolean hasAnyStream() {
        return streamSQ != null || streamHQ != null;
    }

    public boolean isShowQualitySettings() {
        return streamSQ != null && streamHQ != null;
    }

    /**
     * getStream then returns the URL field matching this quality, which is null if that stream is
     * absent.
     */
    public void setQuality(StreamQuality quality) {
        this.quality = quality;
    }
}
