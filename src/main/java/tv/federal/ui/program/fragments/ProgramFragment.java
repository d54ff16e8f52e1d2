/*
 * Shows the TV schedule screen: day-of-week and category chip groups above a six-column grid of
 * channels and telecasts. Chip changes go to ProgramPresenter, which calls back through
 * ProgramView to fill the grid, mark and select chips, or open the player. Chip selection done in
 * code detaches the listener first, so it is not reported back as a user change. The layout
 * manager and adapter live with the fragment rather than the view: the manager is created in
 * onAttach before onCreateView, and both are detached in onDestroyView.
 */
package tv.federal.ui.program.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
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
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.player.activities.PlayerContainerActivity;
import tv.federal.ui.program.adapters.ProgramTelecastRVAdapter;
import tv.federal.ui.program.models.IProgramItem;
import tv.federal.ui.program.models.ProgramChannelLittleModel;
import tv.federal.ui.program.presenters.ProgramPresenter;
import tv.federal.ui.program.views.ProgramView;
import tv.federal.utils.Utils;

public class ProgramFragment extends BaseFragment implements
        ProgramView,
        ChipGroup.OnCheckedChangeListener {
    public final static String TAG = ProgramFragment.class.getSimpleName();
    @InjectPresenter
    ProgramPresenter presenter;

    /**
     * Click callbacks read the presenter only when they are invoked, so the adapter can be built
     * as a field before the presenter is injected.
     */
    private final ProgramTelecastRVAdapter telecastRVAdapter = new ProgramTelecastRVAdapter(
            payload -> presenter.provideChannelClick(payload),
            payload -> presenter.provideTelecastItemClick(payload),
            payload -> presenter.provideBroadcastClick(payload)
    );
    private ChipGroup cgDaysOfWeek;
    private ChipGroup cgCategories;
    private RecyclerView rvChannels;
    /**
     * Built in onAttach and reused by every view this fragment creates.
     */
    private GridLayoutManager channelsLayoutManager;

    public static ProgramFragment newInstance(Channels channels) {
        Bundle args = new Bundle();
        args.putParcelable("key_channels", channels);
        ProgramFragment fragment = new ProgramFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Six spans per row; the lookup below gives channel tiles one span each, so six sit in a
        // row, and every other item type fills the full width.
        channelsLayoutManager = new GridLayoutManager(context, 6);
        channelsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (telecastRVAdapter.getItem(position).getViewType()) {
                    case CHANNEL:
                        return 1;
                    case CHANNEL_BIG:
                    case TELECAST:
                    case PROGRESS:
                    case PLACEHOLDER:
                        return 6;
                    default:
                        // A new item type must be added here, or laying out the grid throws.
                        throw new IllegalStateException("Unknown view type");
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
        // Both groups share this listener, so the group's ID picks the presenter call; the checked
        // chip's ID is passed on, which for categories is the category ID set in showCategories.
        switch (group.getId()) {
            case R.id.cg_categories:
                presenter.provideCategoryChanged(checkedId);
                break;
            case R.id.cg_days_of_week:
                presenter.provideDayOfWeekChanged(checkedId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program, container, false);
        cgDaysOfWeek = view.findViewById(R.id.cg_days_of_week);
        cgDaysOfWeek.setOnCheckedChangeListener(this);

        rvChannels = view.findViewById(R.id.rv_channels);
        // channelsLayoutManager comes from onAttach, which runs first.
        rvChannels.setLayoutManager(channelsLayoutManager);
        rvChannels.setAdapter(telecastRVAdapter);
        // Tells the RecyclerView that adapter changes do not change its own size.
        rvChannels.setHasFixedSize(true);

        // Every side of every item gets 4 dp, so neighbouring items end up 8 dp apart and the
        // grid's outer edge 4 dp.
        int offset = (int) Utils.convertDpToPx(view.getContext(), 4);
        rvChannels.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(offset, offset, offset, offset);
            }
        });

        cgCategories = view.findViewById(R.id.cg_categories);
        cgCategories.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter and the layout manager outlive the view; detaching them stops them from
        // holding on to the destroyed RecyclerView, and lets the next view take the manager.
        if (rvChannels != null) {
            rvChannels.setAdapter(null);
            rvChannels.setLayoutManager(null);
            rvChannels = null;
        }

        cgDaysOfWeek = null;
        cgCategories = null;
    }

    @ProvidePresenter
    ProgramPresenter provideProgramPresenter() {
        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this throws.
        return new ProgramPresenter(getArguments().getParcelable("key_channels"));
    }

    @Override
    public void selectCategory(@IdRes int categoryId) {
        // Detaching the listener keeps this presenter-driven selection from being reported back as
        // a category change.
        cgCategories.setOnCheckedChangeListener(null);
        cgCategories.check(categoryId);
        cgCategories.setOnCheckedChangeListener(this);
    }

    @Override
    public void setChannels(List<ProgramChannelLittleModel> channelLittleModels, boolean isFavoritesCategory) {
        // The channel list replaces what the adapter shows.
        telecastRVAdapter.update(channelLittleModels);
    }

    @Override
    public void setDayOfWeek(ProgramPresenter.DayOfWeek dayOfWeek) {
        // The chip group is cleared in onDestroyView, so a call arriving without a view is
        // ignored.
        if (cgDaysOfWeek == null) {
            return;
        }
        // As in selectCategory, the listener is detached so this selection is not sent back to the
        // presenter.
        cgDaysOfWeek.setOnCheckedChangeListener(null);
        switch (dayOfWeek) {
            case MONDAY:
                cgDaysOfWeek.check(R.id.chip_monday);
                break;
            case TUESDAY:
                cgDaysOfWeek.check(R.id.chip_tuesday);
                break;
            case WEDNESDAY:
                cgDaysOfWeek.check(R.id.chip_wednesday);
                break;
            case THURSDAY:
                cgDaysOfWeek.check(R.id.chip_thursday);
                break;
            case FRIDAY:
                cgDaysOfWeek.check(R.id.chip_friday);
                break;
            case SATURDAY:
                cgDaysOfWeek.check(R.id.chip_saturday);
                break;
            case SUNDAY:
                cgDaysOfWeek.check(R.id.chip_sunday);
                break;
            // Any other value leaves the selection as it was, and the listener is still restored
            // below.
            default:
                break;
        }
        cgDaysOfWeek.setOnCheckedChangeListener(this);
    }

    @Override
    public void setTodayChip(ProgramPresenter.DayOfWeek dayOfWeek) {
        // Marks today's chip with an icon and scrolls the day strip to it; nothing happens without
        // a view or context.
        View view = getView();
        if (view == null) {
            return;
        }
        Chip today = null;
        switch (dayOfWeek) {
            case MONDAY:
                today = view.findViewById(R.id.chip_monday);
                break;
            case TUESDAY:
                today = view.findViewById(R.id.chip_tuesday);
                break;
            case WEDNESDAY:
                today = view.findViewById(R.id.chip_wednesday);
                break;
            case THURSDAY:
                today = view.findViewById(R.id.chip_thursday);
                break;
            case FRIDAY:
                today = view.findViewById(R.id.chip_friday);
                break;
            case SATURDAY:
                today = view.findViewById(R.id.chip_saturday);
                break;
            case SUNDAY:
                today = view.findViewById(R.id.chip_sunday);
                break;
        }
        Context context = getContext();
        if (today != null && context != null) {
            today.setChipIcon(ContextCompat.getDrawable(context, R.drawable.ic_vector_today));
            // Only the scroll view holding the day chips is moved; if the layout lacks it, the
            // icon is still set.
            HorizontalScrollView horizontalScrollView = getView().findViewById(R.id.sv_days_of_week);
            if (horizontalScrollView != null) {
                Chip finalToday = today;
                // Posting defers the scroll, so getX is read later, once the pending layout has
                // had a chance to run.
                horizontalScrollView
                        .post(() -> horizontalScrollView
                                .scrollTo((int) finalToday.getX(), 0));
            }
        }
    }

    @Override
    public void showCategories(List<CategoryModel> categories) {
        // Chips are appended to the group; nothing already there is removed.
        if (cgCategories != null) {
            for (CategoryModel category : categories) {
                Chip chipView = (Chip) LayoutInflater.from(requireContext()).inflate(R.layout.chip_category, cgCategories, false);
                // Using the category ID as the view ID lets checkedId in onCheckedChanged and
                // selectCategory refer to categories directly.
                chipView.setId(category.getId());
                if (category instanceof CategoryModelIcon) {
                    // Icon categories become icon-only chips, with 4 dp chip padding at each end
                    // and no text padding.
                    chipView.setChipIcon(ContextCompat.getDrawable(requireContext(), ((CategoryModelIcon) category).getIcon()));
                    chipView.setChipStartPadding(Utils.convertDpToPx(requireContext(),  4));
                    chipView.setChipEndPadding(Utils.convertDpToPx(requireContext(),  4));
                    chipView.setTextStartPadding(0);
                    chipView.setTextEndPadding(0);
                } else if (category instanceof CategoryModelText) {
                    chipView.setText(((CategoryModelText) category).getNameText());
                }
                cgCategories.addView(chipView);
            }
        }
    }

    @Override
    public void showProgram(List<IProgramItem> program) {
        // Programme items replace the adapter's contents, sharing the adapter used for the channel
        // grid.
        telecastRVAdapter.update(program);
    }

    @Override
    public void startPlayer(List<? extends IChannel> channels, int playIndex, Stats stats, AdsType adsType) {
        // The channels are copied into a new ArrayList for the player activity.
        PlayerContainerActivity.startPlayer(requireContext(), new ArrayList<>(channels), playIndex, stats, adsType);
    }

    @Override
    public void updateProgramItem(int position) {
        // Refreshes a single row instead of the whole list.
        telecastRVAdapter.updateItem(position);
    }
}
