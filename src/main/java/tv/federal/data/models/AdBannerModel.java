/*
 * Stands for an ad banner entry in the channel list. Its item type is always ad_banner, and its
 * grid position and span width come from integer resources through Utils.getInteger, so they can
 * differ by resource configuration.
 */
package tv.federal.data.models;

import tv.federal.channels.R;
import tv.federal.utils.Utils;

public class AdBannerModel implements ChannelListItem {

    @Override
    public Type getItemType() {
        return Type.ad_banner;
    }

    public int getSpanPosition() {
        return Utils.getInteger(R.integer.channels_banner_span_position);
    }

    @Override
    public int getSpanSize() {
        return Utils.getInteger(R.integer.channels_banner_span_size);
    }
}
