/*
 * Feeds a list that mixes channel logos with ad banners. Each row's view type is the ordinal of
 * its item's type. For banners, the ad network chosen at construction decides which holder is
 * created, and binding dispatches on the holder's class. Logo clicks are passed with the row
 * position to the listener from BaseAdapter, and update swaps the whole list and redraws every
 * row.
 */
package tv.federal.ui.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.util.List;

import tv.federal.channels.R;
import tv.federal.data.models.ChannelListItem;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.adapters.BaseAdapter;

public class ChannelsRVAdapter extends BaseAdapter<RecyclerView.ViewHolder> {

    /**
     * The list stays null until update is called. getItemCount then reports 0, but getItem would
     * throw.
     */
    private List<ChannelListItem> items;
    /**
     * Fixed for the adapter's lifetime, so every banner row uses the same ad network.
     */
    private final AdsType adsType;

    public ChannelsRVAdapter(AdsType adsType) {
        this.adsType = adsType;
    }

    public ChannelListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder maps the number back through values()[viewType]; for example, ordinal
        // 0 gives the first Type constant.
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (items.get(position).getItemType()) {
            case channel:
                ((ChannelViewHolder) holder).bind((IChannel) items.get(position));
                break;
            case ad_banner:
                // The holder class, not the item, decides which banner is bound, because
                // onCreateViewHolder builds banner holders according to adsType.
                if (holder instanceof AdmobAdsBannerViewHolder) {
                    ((AdmobAdsBannerViewHolder) holder).bind();
                } else if (holder instanceof YandexAdsBannerViewHolder) {
                    ((YandexAdsBannerViewHolder) holder).bind();
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ChannelListItem.Type type = ChannelListItem.Type.values()[viewType];
        switch (type) {
            case channel: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_channel_item, parent, false);
                return new ChannelViewHolder(view);
            }
            case ad_banner: {
                // An adsType other than admob or yandex leaves this inner switch, and control
                // reaches the throw below.
                switch (adsType) {
                    case admob: {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_admob_banner_item, parent, false);
                        return new AdmobAdsBannerViewHolder(view);
                    }
                    case yandex: {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_yandex_banner_item, parent, false);
                        return new YandexAdsBannerViewHolder(view);
                    }
                }
            }
        }
        // Reached only for a view type or ads type that the switches above do not handle.
        throw new IllegalArgumentException();
    }

    public void update(List<ChannelListItem> entities) {
        // The caller's list is kept as given, so changing it later without calling update leaves
        // the rows stale. notifyDataSetChanged rebinds every row.
        items = entities;
        notifyDataSetChanged();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView ivLogo;

        ChannelViewHolder(View view) {
            super(view);
            ivLogo = view.findViewById(R.id.iv_logo);
            // Only the logo reacts to clicks, not the rest of the row.
            ivLogo.setOnClickListener(this);
        }

        private void bind(IChannel entity) {
            ivLogo.setContentDescription(entity.getName());
            Glide.with(ivLogo).load(entity.getLogo()).into(ivLogo);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is read at click time, so it stays right after rows move. It can be
                // RecyclerView.NO_POSITION while the holder is being removed.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Static because it uses no adapter state. Each holder owns one AdView and keeps it across
     * rebinds.
     */
    static class AdmobAdsBannerViewHolder extends RecyclerView.ViewHolder {
        private final AdView adView;
        /**
         * Becomes true only through the load callback. A holder recycled after a successful load
         * keeps showing its ad and sends no new request.
         */
        private boolean isLoaded = false;

        AdmobAdsBannerViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    isLoaded = true;
                }
            });
        }

        private void bind() {
            // An earlier load that failed, or is still in flight, leaves the flag false, so every
            // bind in that state sends another request.
            if (!isLoaded) {
                AdRequest.Builder builder = new AdRequest.Builder();
                adView.loadAd(builder.build());
            }
        }
    }

    static class YandexAdsBannerViewHolder extends RecyclerView.ViewHolder {
        private final BannerAdView adView;
        private boolean isLoaded = false;

        YandexAdsBannerViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);
            // The ad unit id and size are set once, when the holder is created, before any loadAd
            // call in bind.
            adView.setAdUnitId(view.getContext().getString(R.string.yandex_banner_id));
            // Builds a sticky banner size with a width of 300.
            adView.setAdSize(BannerAdSize.stickySize(view.getContext(), 300));
            adView.setBannerAdEventListener(new BannerAdEventListener() {

                @Override
                public void onAdLoaded() {
                    isLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(AdRequestError error) {
                }

                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onImpression(ImpressionData data) {
                }

                @Override
                public void onLeftApplication() {
                    // Called when user is about to leave application (eg, to go to the browser), as a result of clicking on the ad.
                }

                @Override
                public void onReturnedToApplication() {
                    // Called when user returned to application after click.
                }

            });
        }

        private void bind() {
            // Works like the AdMob holder: a request goes out until one load succeeds, and after
            // that the loaded banner is reused.
            if (!isLoaded) {
                com.yandex.mobile.ads.common.AdRequest.Builder builder = new com.yandex.mobile.ads.common.AdRequest.Builder();
                adView.loadAd(builder.build());
            }
        }
    }

}
