/*
 * Turns the Channels response into the item list for the channel grid and decides which channel
 * the player starts with. The categories are the favorites and all-channels pseudo entries,
 * followed by the server's categories. The chosen category is saved in preferences and restored
 * when the presenter is built. Every list rebuild goes through formChannelListAndShow, which fills
 * the shared rvItems, inserts one ad banner and pushes the result to the view. onChannelClick
 * later reads rvItems by position, so it must match what the adapter shows.
 */
package tv.federal.ui.channels.presenters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import moxy.InjectViewState;

import tv.federal.channels.R;
import tv.federal.data.models.AdBannerModel;
import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.CategoryModelIcon;
import tv.federal.data.models.CategoryModelText;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.CategoryResponse;
import tv.federal.data.responses.Channels;
import tv.federal.domain.entities.IChannel;
import tv.federal.domain.entities.ISubscriptionChannel;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.channels.views.ChannelsView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

@InjectViewState
public class ChannelsPresenter extends BasePresenter<ChannelsView> {

	private final Channels channels;
	private final int channelIdToOpen;
	/**
	 * Id of the chosen category; provideCategoryChanged saves it under key_selected_category_id.
	 */
	private int selectedCategory;

	private final List<CategoryModel> categoryModels = new ArrayList<>();
	/**
	 * Current grid content: channels plus at most one banner. onChannelClick indexes it by adapter
	 * position, so it must match what was last sent to onShowChannels.
	 */
	private final List<ChannelListItem> rvItems = new ArrayList<>();

	public ChannelsPresenter(Channels channels, int channelIdToOpen) {
		this.channels = channels;
		// Pseudo categories: favorites (MAX_VALUE) and all channels (MAX_VALUE - 1)
		categoryModels.add(
				new CategoryModelIcon(Integer.MAX_VALUE, R.drawable.ic_category_favorite)
		);
		categoryModels.add(
				new CategoryModelText(Integer.MAX_VALUE - 1,
						Utils.getString(R.string.fragment_channels_category_all))
		);

		// Server categories follow the two pseudo entries, so their chips appear in that order.
		for (CategoryResponse categoryResponse : channels.getCategories()) {
			categoryModels.add(new CategoryModelText(categoryResponse));
		}
		
		this.channelIdToOpen = channelIdToOpen;

		// Defaults to all channels when nothing was stored.
		selectedCategory = PreferenceUtils.getPref()
				.getInt("key_selected_category_id", Integer.MAX_VALUE - 1);
	}

	/**
	 * Returns the index where the banner goes. For span position 0 that is 0; otherwise it is the
	 * count of items whose spans first fill spanPosition - 1 whole rows of spanSize. With spanSize
	 * 3, spanPosition 2 and single-span items, the total reaches 3 at the third item and 3 / 3 ==
	 * 1, so the banner goes at index 3 and opens the second row. A list that never fills enough
	 * rows returns its size, so the banner lands last.
	 */
	private int calcBannerListPosition(List<ChannelListItem> rvItems, int spanPosition,
			int spanSize) {
		if (spanPosition == 0) {
			return 0;
		}
		int i = 0, countItemSpan = 0;
		for (ChannelListItem item : rvItems) {
			countItemSpan += item.getSpanSize();
			i++;
			if (countItemSpan / spanSize == spanPosition - 1) {
				break;
			}
		}

		return i;
	}

	/**
	 * Linear search by id; returns null when nothing matches, which the caller treats as no
	 * channel to open.
	 */
	private IChannel findChannel(List<? extends IChannel> channelList, int channelId) {
		for (IChannel channel : channelList) {
			if (channel.getId() == channelId) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Rebuilds rvItems from scratch for the given category. The banner is added only to a
	 * non-empty list, and the hint label shows only when favorites is empty.
	 */
	private synchronized void formChannelListAndShow(List<? extends IChannel> channelList,
			List<ISubscriptionChannel> subscriptionChannelList, int selectedCategoryId) {
		rvItems.clear();
		rvItems.addAll(
				getSelectedCategoryChannels(channelList, subscriptionChannelList, selectedCategoryId));

		if (!rvItems.isEmpty()) {
			putAdBanners(rvItems);
		}
		if (rvItems.isEmpty() && selectedCategoryId == Integer.MAX_VALUE) {
			getViewState().setLabelTextVisibility(true);
			getViewState()
					.setLabelText(Utils.getString(R.string.fragment_channels_add_favorites));
		} else {
			getViewState().setLabelTextVisibility(false);
		}
		getViewState().onShowChannels(rvItems);
	}

	private List<IChannel> getSelectedCategoryChannels(List<? extends IChannel> channelList,
			List<ISubscriptionChannel> subscriptionChannelList, int selectedCategoryId) {
		List<IChannel> channels = new ArrayList<>();
		// Regular channels come before subscription channels in every branch, which sets the
		// playlist order.
		if (selectedCategoryId == Integer.MAX_VALUE - 1) {
			channels.addAll(channelList);
			channels.addAll(subscriptionChannelList);
		} else if (selectedCategoryId == Integer.MAX_VALUE) {
			// Favorites are stored as string ids, so each numeric id goes through String.valueOf
			// before the lookup; with no stored set there are no favorites.
			Set<String> favoriteChannelIds = PreferenceUtils.getPref()
					.getStringSet("key_favorite_channel_ids", new HashSet<>());
			for (IChannel channel : channelList) {
				if (favoriteChannelIds.contains(String.valueOf(channel.getId()))) {
					channels.add(channel);
				}
			}
			for (IChannel channel : subscriptionChannelList) {
				if (favoriteChannelIds.contains(String.valueOf(channel.getId()))) {
					channels.add(channel);
				}
			}
		} else {
			for (IChannel channel : channelList) {
				if (channel.getCategoryID() == selectedCategoryId) {
					channels.add(channel);
				}
			}
			for (IChannel channel : subscriptionChannelList) {
				if (channel.getCategoryID() == selectedCategoryId) {
					channels.add(channel);
				}
			}
		}
		return channels;
	}

	/**
	 * calcBannerListPosition returns at most rvItems.size(), which add accepts as the append
	 * position.
	 */
	private void putAdBanners(List<ChannelListItem> rvItems) {
		AdBannerModel adBannerModel = new AdBannerModel();
		int bannerPos = calcBannerListPosition(rvItems, adBannerModel.getSpanPosition(),
				adBannerModel.getSpanSize());
		if (rvItems.size() >= bannerPos) {
			rvItems.add(bannerPos, adBannerModel);
		}
	}

	@Override
	public void attachView(ChannelsView view) {
		// Favorites are re-read from preferences on every attach; other categories keep the list
		// built earlier.
		if (selectedCategory == Integer.MAX_VALUE) {
			List<ISubscriptionChannel> subscriptionChannels = Collections.emptyList();

			formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);
		}
		super.attachView(view);
	}

	public void onChannelClick(int position) {
		try {
			// position counts the banner, so a banner position is not a channel and ends in the
			// exception below.
			ChannelListItem channelListItem = rvItems.get(position);
			if (channelListItem instanceof IChannel) {
				List<ISubscriptionChannel> subscriptionChannels = Collections.emptyList();
				// The playlist is rebuilt without the banner, so the player index comes from
				// indexOf in that list, not from position.
				List<IChannel> channels = getSelectedCategoryChannels(this.channels.getChannels(),
						subscriptionChannels, selectedCategory);
				getViewState().startPlayer(
						channels,
						channels.indexOf(channelListItem),
						this.channels.getSettings().getStats(),
						this.channels.getSettings().getAd().getProvider()
				);
			} else {
				throw new IllegalArgumentException(
						rvItems.get(position).getClass() + " is not a channel, position " + position);
			}
		} catch (Exception e) {
			// Errors, including a position out of range, are only reported to Crashlytics, and the
			// click then does nothing.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	protected void onFirstViewAttach() {
		super.onFirstViewAttach();

		try {
			List<ISubscriptionChannel> subscriptionChannels = Collections.emptyList();

			// The grid is filled first, the optional player start follows, and the chips are
			// created before selectCategory checks one of them.
			formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);
			IChannel initialChannel = findChannel(channels.getChannels(), channelIdToOpen);
			if (initialChannel == null) {
				initialChannel = findChannel(subscriptionChannels, channelIdToOpen);
			}
			if (initialChannel != null) {
				List<IChannel> channels = getSelectedCategoryChannels(this.channels.getChannels(),
						subscriptionChannels, selectedCategory);
				// A pushed channel outside the chosen category opens among all channels.
				if (!channels.contains(initialChannel)) {
					channels = getSelectedCategoryChannels(this.channels.getChannels(),
							subscriptionChannels, Integer.MAX_VALUE - 1);
				}
				getViewState().startPlayer(
						channels,
						channels.indexOf(initialChannel),
						this.channels.getSettings().getStats(),
						this.channels.getSettings().getAd().getProvider()
				);
			}
			getViewState().showCategories(categoryModels);
			getViewState().selectCategory(selectedCategory);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public void provideCategoryChanged(int categoryId) {
		// Only ids of known categories are accepted; any other id leaves the selection and
		// preferences unchanged.
		for (CategoryModel categoryModel : categoryModels) {
			if (categoryModel.getId() == categoryId) {
				selectedCategory = categoryModel.getId();
				PreferenceUtils.edit().putInt("key_selected_category_id", selectedCategory)
						.apply();
				// The fragment re-checks the chip with its listener detached, so this does not
				// loop back here.
				getViewState().selectCategory(selectedCategory);

				List<ISubscriptionChannel> subscriptionChannels = Collections.emptyList();
				formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);
				break;
			}
		}
	}
}
