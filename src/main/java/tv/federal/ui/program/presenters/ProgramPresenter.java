/*
 * Drives a weekly TV program screen: it turns the channel list into category-filtered channel
 * rows, loads one day's schedule from the API, caches it per weekday by channel id, and rebuilds
 * the flat row list the view shows. The constructor fixes the current week's dates and the channel
 * filter. onFirstViewAttach then draws categories and channels and starts the first load. Day,
 * category, channel and item clicks each update the selection state and then rebuild or patch the
 * shared programItems list, whose positions the click handlers use to find rows.
 */
package tv.federal.ui.program.presenters;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;

import moxy.InjectViewState;

import tv.federal.channels.R;
import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.CategoryModelIcon;
import tv.federal.data.models.CategoryModelText;
import tv.federal.data.responses.CategoryResponse;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.ProgramItemResponse;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.program.models.IProgramItem;
import tv.federal.ui.program.models.ProgramChannelBigModel;
import tv.federal.ui.program.models.ProgramChannelLittleModel;
import tv.federal.ui.program.models.ProgramItemModel;
import tv.federal.ui.program.models.ProgramPlaceholder;
import tv.federal.ui.program.models.ProgramProgress;
import tv.federal.ui.program.views.ProgramView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

@InjectViewState
public class ProgramPresenter extends BasePresenter<ProgramView> {

    private static final String TAG = "ProgramPresenter";
    /**
     * Key format for weekDates, which is also the date string sent with the day request.
     */
    private final String dayPattern = "yyyy-MM-dd";
    /**
     * Program start and end strings from the API end in a zone designator, which the trailing z
     * parses.
     */
    private final String datePattern = "yyyy-MM-dd'T'HH:mm:ssz";
    private final SimpleDateFormat dayFormat = new SimpleDateFormat(dayPattern, Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
    /**
     * One cache per weekday, keyed by channel id, each holding that channel's items in response
     * order. A day's cache is filled only by a successful load of that day.
     */
    private final HashMap<Integer, List<ProgramItemModel>> mondayProgram = new HashMap<>();
    private final HashMap<Integer, List<ProgramItemModel>> tuesdayProgram = new HashMap<>();
    private final HashMap<Integer, List<ProgramItemModel>> wednesdayProgram = new HashMap<>();
    private final HashMap<Integer, List<ProgramItemModel>> thursdayProgram = new HashMap<>();
    private final HashMap<Integer, List<ProgramItemModel>> fridayProgram = new HashMap<>();
    private final HashMap<Integer, List<ProgramItemModel>> saturdayProgram = new HashMap<>();
    private final HashMap<Integer, List<ProgramItemModel>> sundayProgram = new HashMap<>();
    /**
     * Dates of the Monday-based week that held today when the presenter was built, as yyyy-MM-dd
     * strings.
     */
    private final HashMap<DayOfWeek, String> weekDates = new HashMap<>();
    private final List<ProgramChannelLittleModel> allChannelModels = new ArrayList<>();
    private final List<ProgramChannelLittleModel> filteredChannelModels = new ArrayList<>();
    /**
     * Flat row list handed to the view. Click positions index into it, so it must match what was
     * last shown.
     */
    private final List<IProgramItem> programItems = new ArrayList<>();
    /**
     * Category ids Integer.MAX_VALUE (favorites) and Integer.MAX_VALUE - 1 (all) are reserved
     * ahead of the server categories.
     */
    private final List<CategoryModel> categoryModels = new ArrayList<>();
    private final Stats stats;
    private final List<? extends IChannel> channels;
    private final AdsType adsType;
    private DayOfWeek today;
    private DayOfWeek selectedDay;
    private int selectedCategory;
    private ProgramChannelLittleModel selectedChannel;

    public ProgramPresenter(Channels channels) {
        this.stats = channels.getSettings().getStats();
        this.channels = channels.getChannels();
        this.adsType = channels.getSettings().getAd().getProvider();
        // Calendar numbers days from Sunday, so getByCalendarDay maps them onto this Monday-first
        // enum.
        this.today = DayOfWeek.getByCalendarDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        this.selectedDay = this.today;
        this.categoryModels.add(new CategoryModelIcon(Integer.MAX_VALUE, R.drawable.ic_category_favorite));
        this.categoryModels.add(new CategoryModelText(Integer.MAX_VALUE - 1, Utils.getString(R.string.fragment_channels_category_all)));
        for (CategoryResponse response : channels.getCategories())
            this.categoryModels.add(new CategoryModelText(response));
        // With no saved choice, the "all channels" id is used.
        this.selectedCategory = PreferenceUtils.getPref().getInt("key_selected_category_id", Integer.MAX_VALUE - 1);

        // This must run while selectedDay still equals today, because the week start is counted
        // back from it.
        fillWeekDates();

        for (IChannel channel : this.channels) {
            this.allChannelModels.add(new ProgramChannelLittleModel(channel));
        }
        // Both callers pass the current selectedCategory, so the special-id checks and the id
        // match agree.
        filterChannelsListByCategory(selectedCategory);
    }

    private void fillWeekDates() {
        Calendar calendar = Calendar.getInstance();
        // Steps back by the day's ordinal to reach Monday. For example, on a Wednesday (ordinal 2)
        // it goes back two days, and on a Sunday (ordinal 6) six days. It then walks forward one
        // day for each enum value, in Monday-to-Sunday order.
        calendar.add(Calendar.DAY_OF_WEEK, -selectedDay.ordinal());
        for (DayOfWeek day : DayOfWeek.values()) {
            weekDates.put(day, dayFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    private void filterChannelsListByCategory(int categoryId) {
        filteredChannelModels.clear();

        // The "all" id keeps every channel. The favorites id keeps channels whose id, as a string,
        // is in the saved favorite set. Any other id keeps channels of that category.
        if (selectedCategory == Integer.MAX_VALUE - 1) {
            filteredChannelModels.addAll(allChannelModels);
        } else if (selectedCategory == Integer.MAX_VALUE) {
            Set<String> favoriteChannelIds = PreferenceUtils.getPref().getStringSet("key_favorite_channel_ids", new HashSet<>());
            for (ProgramChannelLittleModel model : this.allChannelModels)
                if (favoriteChannelIds.contains(String.valueOf(model.getId())))
                    filteredChannelModels.add(model);
        } else {
            for (ProgramChannelLittleModel model : this.allChannelModels)
                if (model.getCategoryID() == categoryId)
                    filteredChannelModels.add(model);
        }
    }

    /**
     * Picks the cache for selectedDay, not for a day passed in, so callers must set selectedDay
     * first.
     */
    private HashMap<Integer, List<ProgramItemModel>> getCurrentProgram() {
        switch (selectedDay) {
            case MONDAY:
                return mondayProgram;
            case TUESDAY:
                return tuesdayProgram;
            case WEDNESDAY:
                return wednesdayProgram;
            case THURSDAY:
                return thursdayProgram;
            case FRIDAY:
                return fridayProgram;
            case SATURDAY:
                return saturdayProgram;
            case SUNDAY:
                return sundayProgram;
            default:
                // The switch names all seven enum values, so this is reached only if a value has
                // no case.
                throw new IllegalStateException();
        }
    }

    private void loadAndShowDayProgram(DayOfWeek day) {
        Date now = new Date();
        // The cache of the day asked for, which stays so when another day is chosen meanwhile.
        HashMap<Integer, List<ProgramItemModel>> dayProgram = getCurrentProgram();
        // The filter below runs off the main thread, which uses the shared formatter, so it has
        // one of its own.
        SimpleDateFormat endFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        // The offset is sent in seconds. getRawOffset gives milliseconds without daylight saving,
        // so UTC+3 gives 10800000 / 1000 = 10800.
        disposable.add(mCoreServices.getApiService().getApi().getDayProgram(weekDates.get(day), Calendar.getInstance().getTimeZone().getRawOffset() / 1000)
                .flatMap(Observable::fromIterable)
                .filter(item -> {
                    // For today only, programs that have already ended are dropped. A parse
                    // failure here ends the whole load and goes to the error handler.
                    if (day == today) {
                        Date endDate = endFormat.parse(item.getEnd());
                        return endDate.after(now);
                    }
                    return true;
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((s) -> {
                    // On subscribe the view at once shows the channel strip followed by a loading
                    // row.
                    programItems.clear();
                    programItems.addAll(filteredChannelModels);
                    programItems.add(new ProgramProgress());
                    getViewState().showProgram(programItems);
                })
                .subscribe(list -> {
                    List<ProgramItemModel> items;
                    // The cache is emptied and refilled from this response, so a reload replaces
                    // the day rather than appending to it.
                    dayProgram.clear();

                    for (ProgramItemResponse response : list) {
                        // Each item is wrapped on its own, so an unparsable item is recorded and
                        // skipped while the rest are kept.
                        try {
                            items = dayProgram.get(response.getChannelID());
                            if (items == null) items = new ArrayList<>();

                            boolean showProgress = false;
                            boolean isBroadcastNow = false;
                            float progress = -1;

                            if (day == this.today) {
                                Date startDate = dateFormat.parse(response.getStart());
                                Date endDate = dateFormat.parse(response.getEnd());
                                // Only today's items can be on air. "Now" is the moment the load
                                // started, not when the response arrives.
                                showProgress = isBroadcastNow = now.after(startDate) && now.before(endDate);

                                if (showProgress) {
                                    long maxTime = endDate.getTime() - startDate.getTime();
                                    long currentTime = now.getTime() - startDate.getTime();
                                    // Percentage of the slot already played. For a 20:00–21:00
                                    // program at 20:15, it is 15 / 60 × 100 = 25.
                                    progress = ((float) currentTime / (float) maxTime) * 100;
                                }
                            }

                            items.add(new ProgramItemModel(response, this.dateFormat, showProgress, isBroadcastNow, progress));
                            dayProgram.put(response.getChannelID(), items);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    programItems.clear();

                    // With no channels in the filter, a single placeholder row replaces the list,
                    // and its text depends on whether favorites are selected.
                    if (filteredChannelModels.isEmpty()) {
                        if (selectedCategory == Integer.MAX_VALUE)
                            programItems.add(new ProgramPlaceholder(R.string.fragment_program_empty_favorites_channels));
                        else
                            programItems.add(new ProgramPlaceholder(R.string.fragment_program_empty_channels));
                    } else {
                        programItems.addAll(filteredChannelModels);
                        // A selected channel shows only its own header and items. Otherwise every
                        // filtered channel gets a header followed by its items, and a channel with
                        // no cached items gets just the header.
                        if (selectedChannel != null && selectedChannel.isSelected()) {
                            programItems.add(new ProgramChannelBigModel(selectedChannel));
                            items = dayProgram.get(selectedChannel.getId());
                            if (items != null) programItems.addAll(items);
                        } else {
                            for (ProgramChannelLittleModel channelLittleModel : filteredChannelModels) {
                                programItems.add(new ProgramChannelBigModel(channelLittleModel));
                                items = dayProgram.get(channelLittleModel.getId());
                                if (items != null) programItems.addAll(items);
                            }
                        }
                    }

                    getViewState().showProgram(programItems);
                }, e -> {
                    Log.w(TAG, e);
                    // The loading row gives way to the channel strip, and the failure is told.
                    programItems.clear();
                    programItems.addAll(filteredChannelModels);
                    getViewState().showProgram(programItems);
                    getViewState().onShowError(R.string.error_default);
                }));
    }

    @Override
    public void attachView(ProgramView view) {
        super.attachView(view);
        // The day chip is restored from the remembered selection before today is recomputed.
        getViewState().setDayOfWeek(selectedDay);

        // today is refreshed on each attach, so the "today" chip follows the clock. weekDates is
        // not recomputed here.
        today = DayOfWeek.getByCalendarDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        getViewState().setTodayChip(today);
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        // Categories, the selected category and the channel strip are drawn before the first load.
        // The flag tells the view whether favorites are shown.
        getViewState().showCategories(categoryModels);
        getViewState().selectCategory(selectedCategory);
        getViewState().setChannels(this.filteredChannelModels, selectedCategory == Integer.MAX_VALUE);

        loadAndShowDayProgram(selectedDay);
    }

    /**
     * An id not found among the category models leaves everything unchanged.
     */
    public void provideCategoryChanged(int categoryId) {
        for (CategoryModel model : categoryModels) {
            if (model.getId() == categoryId) {
                selectedCategory = model.getId();
                PreferenceUtils.edit().putInt("key_selected_category_id", selectedCategory).apply();
                // The channel selection is dropped, so the rebuilt list below shows every filtered
                // channel.
                if (selectedChannel != null) selectedChannel.setSelected(false);
                getViewState().selectCategory(selectedCategory);
                filterChannelsListByCategory(model.getId());

                List<ProgramItemModel> items;
                // Rows are rebuilt from the selected day's cache with no new request. If that day
                // has not loaded yet, channels show headers only.
                HashMap<Integer, List<ProgramItemModel>> map = getCurrentProgram();
                programItems.clear();

                if (filteredChannelModels.isEmpty()) {
                    if (selectedCategory == Integer.MAX_VALUE)
                        programItems.add(new ProgramPlaceholder(R.string.fragment_program_empty_favorites_channels));
                    else
                        programItems.add(new ProgramPlaceholder(R.string.fragment_program_empty_channels));
                } else {
                    programItems.addAll(filteredChannelModels);
                    if (selectedChannel != null && selectedChannel.isSelected()) {
                        programItems.add(new ProgramChannelBigModel(selectedChannel));
                        items = map.get(selectedChannel.getId());
                        if (items != null) programItems.addAll(items);
                    } else {
                        for (ProgramChannelLittleModel channelLittleModel : filteredChannelModels) {
                            programItems.add(new ProgramChannelBigModel(channelLittleModel));
                            items = map.get(channelLittleModel.getId());
                            if (items != null) programItems.addAll(items);
                        }
                    }
                }

                getViewState().showProgram(programItems);
                break;
            }
        }
    }

    /**
     * An unknown view id keeps the previous day but still reloads it.
     */
    public void provideDayOfWeekChanged(int viewId) {
        switch (viewId) {
            case R.id.chip_monday:
                selectedDay = DayOfWeek.MONDAY;
                break;
            case R.id.chip_tuesday:
                selectedDay = DayOfWeek.TUESDAY;
                break;
            case R.id.chip_wednesday:
                selectedDay = DayOfWeek.WEDNESDAY;
                break;
            case R.id.chip_thursday:
                selectedDay = DayOfWeek.THURSDAY;
                break;
            case R.id.chip_friday:
                selectedDay = DayOfWeek.FRIDAY;
                break;
            case R.id.chip_saturday:
                selectedDay = DayOfWeek.SATURDAY;
                break;
            case R.id.chip_sunday:
                selectedDay = DayOfWeek.SUNDAY;
                break;
        }

        loadAndShowDayProgram(selectedDay);
    }

    private IChannel findChannelById(int channelId) {
        if (channels == null) return null;

        for (IChannel channel : this.channels)
            if (channel.getId() == channelId)
                return channel;

        return null;
    }

    public Unit provideChannelClick(int position) {
        if (selectedChannel != null)
            selectedChannel.setSelected(false);

        // position indexes filteredChannelModels, that is, the channel strip rows that lead
        // programItems.
        selectedChannel = filteredChannelModels.get(position);
        selectedChannel.setSelected(true);

        HashMap<Integer, List<ProgramItemModel>> map = getCurrentProgram();
        List<ProgramItemModel> list = map.get(selectedChannel.getId());

        // With no cached items for this channel, the selection flags change but the list is not
        // redrawn.
        if (list == null) return null;

        for (ProgramItemModel item : list) {
            // Progress is recomputed against the current time only for today's items. Other days'
            // items keep their stored flags.
            if (selectedDay == today) {
                boolean showProgress = false;

                try {
                    Date now = new Date();
                    Date startDate = dateFormat.parse(item.getStartDate());
                    Date endDate = dateFormat.parse(item.getEndDate());
                    // When the item is not on air, setProgress is skipped, so the earlier progress
                    // value remains and only the flag hides it.
                    showProgress = now.after(startDate) && now.before(endDate);

                    if (showProgress) {
                        long maxTime = endDate.getTime() - startDate.getTime();
                        long currentTime = now.getTime() - startDate.getTime();
                        float progress = ((float) currentTime / (float) maxTime) * 100;
                        item.setProgress(progress);
                    }
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                item.setShowProgress(showProgress);
            }
        }

        programItems.clear();
        programItems.addAll(filteredChannelModels);
        // The list becomes the channel strip, this channel's header and its cached items, and
        // nothing else.
        programItems.add(new ProgramChannelBigModel(selectedChannel));
        programItems.addAll(list);
        getViewState().showProgram(programItems);
        return null;
    }

    /**
     * position indexes programItems. Rows that are not program items are ignored.
     */
    public Unit provideTelecastItemClick(int position) {
        IProgramItem item = programItems.get(position);
        if (item instanceof ProgramItemModel) {
            ProgramItemModel model = (ProgramItemModel) item;

            // Toggles the description. Progress is shown only while the description is open and
            // the program is on air now.
            model.setShowDesc(!model.getShowDesc());

            if (model.getShowDesc()) {
                try {
                    Date now = new Date();
                    Date startDate = dateFormat.parse(model.getStartDate());
                    Date endDate = dateFormat.parse(model.getEndDate());
                    model.setShowProgress(now.after(startDate) && now.before(endDate));
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    model.setShowProgress(false);
                }
            } else {
                model.setShowProgress(false);
            }

            // Only this row is refreshed, since the model object was changed in place.
            getViewState().updateProgramItem(position);
        }
        return null;
    }

    /**
     * position must point at a channel header row. The cast fails for any other row type.
     */
    public Unit provideBroadcastClick(int position) {
        ProgramChannelBigModel channelModel = (ProgramChannelBigModel) programItems.get(position);
        // The header id is looked up in the full channel list, so the player gets that list and
        // the channel's index in it.
        IChannel channel = findChannelById(channelModel.getId());

        if (channel == null) return null;

        getViewState().startPlayer(channels, channels.indexOf(channel), this.stats, this.adsType);
        return null;
    }

    /**
     * Declaration order runs Monday to Sunday, and fillWeekDates relies on the ordinals for its
     * offset from Monday.
     */
    public enum DayOfWeek {

        MONDAY(Calendar.MONDAY),
        TUESDAY(Calendar.TUESDAY),
        WEDNESDAY(Calendar.WEDNESDAY),
        THURSDAY(Calendar.THURSDAY),
        FRIDAY(Calendar.FRIDAY),
        SATURDAY(Calendar.SATURDAY),
        SUNDAY(Calendar.SUNDAY);

        private final int calendarDay;

        DayOfWeek(int calendarDay) {
            this.calendarDay = calendarDay;
        }

        /**
         * Linear search over the seven values. A number outside Calendar's day constants throws.
         */
        public static DayOfWeek getByCalendarDay(int calendarDay) {
            for (DayOfWeek day : values())
                if (day.calendarDay == calendarDay)
                    return day;

            throw new IllegalArgumentException("Day of week not found");
        }
    }
}
