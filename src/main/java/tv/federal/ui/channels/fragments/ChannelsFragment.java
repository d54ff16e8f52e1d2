/*
 * Shows the channel grid and a row of category chips, passes user actions to ChannelsPresenter and
 * draws whatever it pushes back through the ChannelsView methods. newInstance stores the channel
 * data and a channel id to open in the arguments. onCreate reads them once for the adapter's ad
 * provider, and providePresenter reads them again to build the presenter, so the fragment must be
 * created through newInstance. Chip ids are category ids, so a checked chip goes straight to
 * provideCategoryChanged. A click on a channel logo passes the adapter position, which the
 * presenter looks up in its own item list.
 */
package tv.federal.ui.channels.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.channels.R;
import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.CategoryModelIcon;
import tv.federal.data.models.CategoryModelText;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.adapters.BaseAdapter;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;
import tv.federal.ui.channels.presenters.ChannelsPresenter;
import tv.federal.ui.channels.views.ChannelsView;
import tv.federal.ui.player.activities.PlayerContainerActivity;
import tv.federal.utils.Utils;

public class ChannelsFragment extends BaseFragment implements ChannelsView, BaseAdapter.OnItemClickListener,
		ChipGroup.OnCheckedChangeListener {

	public static final String TAG = "ChannelsFragment";

	/**
	 * Moxy fills this field through providePresenter.
	 */
	@InjectPresenter
	ChannelsPresenter presenter;
	/**
	 * Built in onCreate, before onCreateView reads it in the span lookup and hands it to the
	 * RecyclerView.
	 */
	private ChannelsRVAdapter adapter;
	private ChipGroup cgCategories;
	private TextView tvLabel;

	/**
	 * Both values are read back by these keys in onCreate and providePresenter, so a key changed
	 * here must change there too.
	 */
	public static ChannelsFragment newInstance(Channels channels, int channelIdToOpen) {

		ChannelsFragment fragment = new ChannelsFragment();
		Bundle args = new Bundle();

		args.putParcelable("key_channels", channels);
		args.putInt("key_channel_id_to_open", channelIdToOpen);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCheckedChanged(ChipGroup group, int checkedId) {
		presenter.provideCategoryChanged(checkedId);
	}

	@Override
	public void onClick(View view, int position) {
		if (view.getId() == R.id.iv_logo) {
			presenter.onChannelClick(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws a NullPointerException if the fragment was not created through newInstance and
		// has no arguments.
		Channels channels = getArguments().getParcelable("key_channels");
		adapter = new ChannelsRVAdapter(channels.getSettings().getAd().getProvider());
		adapter.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_channels, container, false);

		RecyclerView recyclerView = view.findViewById(R.id.rv_channels);
		// Number of grid columns; it is also the span a banner takes, so the banner fills a whole
		// row.
		final int numberOfColumns = getResources().getInteger(R.integer.channels_banner_span_size);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfColumns);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Banners take the whole row, channels a single cell
				switch (adapter.getItem(position).getItemType()) {
					case ad_banner:
						// For example, with 3 columns a banner returns 3 and sits on its own row,
						// while each channel returns 1.
						return numberOfColumns;
					default:
						return 1;
				}
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Every item gets 8dp on each side, so neighbouring items sit 16dp apart and the
				// grid edge keeps 8dp.
				int dimen = (int) Utils.convertDpToPx(view.getContext(), 8);
				outRect.set(dimen, dimen, dimen, dimen);
			}
		});

		cgCategories = view.findViewById(R.id.cg_categories);
		cgCategories.setOnCheckedChangeListener(this);

		tvLabel = view.findViewById(R.id.tv_label);

		return view;
	}

	@Override
	public void onShowChannels(List<ChannelListItem> channelsList) {
		adapter.update(channelsList);
	}

	@ProvidePresenter
	ChannelsPresenter providePresenter() {
		return new ChannelsPresenter(
				getArguments().getParcelable("key_channels"),
				getArguments().getInt("key_channel_id_to_open")
		);
	}

	@Override
	public void selectCategory(int categoryId) {
		// Without detaching, check() would call onCheckedChanged, and provideCategoryChanged would
		// save again, rebuild the list and call back here.
		cgCategories.setOnCheckedChangeListener(null);
		cgCategories.check(categoryId);
		cgCategories.setOnCheckedChangeListener(this);
	}

	@Override
	public void setLabelText(String text) {
		tvLabel.setText(text);
	}

	@Override
	public void setLabelTextVisibility(boolean visible) {
		if (visible) {
			tvLabel.setVisibility(View.VISIBLE);
		} else {
			tvLabel.setVisibility(View.GONE);
		}
	}

	@Override
	public void showCategories(List<CategoryModel> categoryModelList) {
		// Nothing is added before the view exists; each call appends chips to those already in the
		// group.
		if (cgCategories != null) {
			for (CategoryModel categoryModel : categoryModelList) {
				Chip chip = (Chip) LayoutInflater.from(requireContext())
						.inflate(R.layout.chip_category, cgCategories, false);
				// The chip id is the category id, which onCheckedChanged and selectCategory rely
				// on.
				chip.setId(categoryModel.getId());

				if (categoryModel instanceof CategoryModelIcon) {
					chip.setChipIcon(ContextCompat.getDrawable(requireContext(),
							((CategoryModelIcon) categoryModel).getIcon()));
					// Icon chips set no text, drop the text padding and keep 4dp around the icon,
					// giving a compact icon-only chip.
					chip.setChipStartPadding(Utils.convertDpToPx(requireContext(), 4));
					chip.setChipEndPadding(Utils.convertDpToPx(requireContext(), 4));

					chip.setTextStartPadding(0);
					chip.setTextEndPadding(0);

				} else if (categoryModel instanceof CategoryModelText) {
					chip.setText(((CategoryModelText) categoryModel).getNameText());
				}
				cgCategories.addView(chip);
			}
		}
	}

	@Override
	public void startPlayer(List<? extends IChannel> playlist, int playlistItemIndex, Stats stats,
			AdsType adsType) {
		// The playlist is copied into an ArrayList for the activity's start call.
		PlayerContainerActivity.startPlayer(requireContext(), new ArrayList<>(playlist),
				playlistItemIndex, stats, adsType);
	}
}
