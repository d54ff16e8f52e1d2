/*
 * Carries one card's data from whoever builds it to the view. The constructor sets every field
 * once and the getters only read them. Channel wraps a single icon string for each channel on the
 * card.
 */
package tv.federal.ui.subscriptions.models;

import java.util.List;

/**
 * One subscription card: its texts, the logos of its channels and whether it is bought.
 */
public class SubscriptionViewModel {

    private final String productId;
    private final String name;
    private final String desc;
    private final String price;
    private final List<Channel> channels;
    private final boolean subscribed;

    public SubscriptionViewModel(String productId, String name, String desc, String price,
            List<Channel> channels, boolean subscribed) {
        this.productId = productId;
        this.name = name;
        this.desc = desc;
        this.price = price;
        // The list is stored as passed, not copied, so getChannels returns that same list and
        // later changes to it show on this model.
        this.channels = channels;
        this.subscribed = subscribed;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public static class Channel {
        private final String icon;

        public Channel(String icon) {
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }
    }
}
