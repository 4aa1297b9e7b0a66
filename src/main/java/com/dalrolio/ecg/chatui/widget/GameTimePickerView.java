/*
 * Shows three wheel columns (date, hour, minute) that offer only instants between a lower and an
 * upper bound, and keeps one selected epoch-millisecond value in step with them. The bounds come
 * from a base timestamp, a future duration and a minute interval. Public setters and the zone
 * toggle clamp selectedEpochMs and call syncAllColumnsFromSelectedInstant, which rebuilds every
 * option list and re-centers every wheel. A wheel coming to rest calls applySelectionFromColumn,
 * which rebuilds the instant from the centered labels and then refreshes only the columns that
 * depend on it. Bounds and option lists are computed in the wheel zone, "UTC" when useServerTime
 * is set and the captured system zone otherwise, and suppressScrollCallback stops programmatic
 * scrolls from being read back as user picks. The listener hears of the selection only through
 * confirmSelection.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget layout of game time picker.
 */
public class GameTimePickerView extends LinearLayout {

    /**
     * Default future duration for selectable time range.
     */
    public static final long DEFAULT_FUTURE_DURATION_MS = 3L * 24 * 60 * 60 * 1000;

    private static final int VISIBLE_ROW_COUNT = 3;

    /**
     * Wheel padding items on top/bottom so the first and last labels can reach the center band.
     */
    private int wheelPaddingCount;
    /**
     * Column ids captured by each column's scroll and click handlers; applySelectionFromColumn
     * uses them to decide which values come from the wheel and which dependent columns are
     * rebuilt.
     */
    private static final int COLUMN_DATE = 0;
    private static final int COLUMN_HOUR = 1;
    private static final int COLUMN_MINUTE = 2;

    /**
     * Real values for each column, in wheel order. The matching adapter holds the same values as
     * labels, with wheelPaddingCount blank entries before and after, so data index i sits at
     * adapter position i + wheelPaddingCount.
     */
    private final List<PickerDate> dateOptions = new ArrayList<PickerDate>();
    private final List<Integer> hourOptions = new ArrayList<Integer>();
    private final List<Integer> minuteOptions = new ArrayList<Integer>();

    private RecyclerView dateListView;
    private RecyclerView hourListView;
    private RecyclerView minuteListView;
    private TextView zoneLabelView;
    private TextView zoneTimeView;
    private View zoneRowView;
    private View zoneDividerView;

    private LinearLayout gameTimePickerTitle;
    private TextView gameTimePickerTitleDate;
    private TextView gameTimePickerTitleHour;
    private TextView gameTimePickerTitleMinute;

    private PickerAdapter dateAdapter;
    private PickerAdapter hourAdapter;
    private PickerAdapter minuteAdapter;

    /**
     * Kept per column so scroll, snap and center lookups can address a column directly, without
     * reading and casting the recycler's layout manager.
     */
    private LinearLayoutManager dateLayoutManager;
    private LinearLayoutManager hourLayoutManager;
    private LinearLayoutManager minuteLayoutManager;

    /**
     * Style endpoints loaded once by initPickerWheelStyle. Each row is blended between the normal
     * and selected values by its distance from the column center, and the text sizes are held in
     * sp.
     */
    private int pickerNormalTextColor;
    private int pickerSelectedTextColor;
    private float pickerNormalTextSizeSp;
    private float pickerSelectedTextSizeSp;
    /**
     * Height of one wheel row in pixels. It sets the centering offset and is also the distance
     * scale for the style blending.
     */
    private int itemHeightPx;

    /**
     * Inputs of the selectable range: the base instant in epoch milliseconds, how far past it the
     * range reaches, and the minute step. The constructor sets them and configure replaces them.
     */
    private long baseTimestampMs;
    private long futureDurationMs;
    private int intervalMinutes;
    /**
     * Chooses the zone for both the wheels and the preview; false means the system zone captured
     * in localZoneId.
     */
    private boolean useServerTime;
    /**
     * Current selection in epoch milliseconds. The getters, the preview and notifySelected all
     * treat zero as no selection.
     */
    private long selectedEpochMs;
    /**
     * Selectable bounds from recomputeBounds, computed in the wheel zone; after it runs,
     * maxEpochMs is not before minEpochMs.
     */
    private long minEpochMs;
    private long maxEpochMs;
    private OnTimeSelectedListener listener;

    /**
     * True while RecyclerView scroll restore must not trigger column sync callbacks.
     */
    private boolean suppressScrollCallback;

    /**
     * System zone read once in the constructor and kept by this instance, unlike the static
     * formatDateTimeForZone, which reads the zone on each call.
     */
    private final String localZoneId;
    /**
     * Zone for the preview text, set together with useServerTime so it matches getWheelZoneId.
     */
    private String displayZoneId;

    /**
     * Constructs an GameTimePickerView from {@link Context}.
     *
     * @param context the {@link Context}.
     */
    public GameTimePickerView(Context context) {
        this(context, null);
    }

    /**
     * Constructs an GameTimePickerView from {@link Context} and {@link AttributeSet}.
     *
     * @param context the {@link Context}.
     * @param attrs   the {@link AttributeSet}.
     */
    public GameTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs an GameTimePickerView from {@link Context}, {@link AttributeSet} and style.
     *
     * @param context      the {@link Context}.
     * @param attrs        the {@link AttributeSet}.
     * @param defStyleAttr the style resource.
     */
    public GameTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fields are filled before inflation so the configure call at the end has inputs; the
        // interval starts at five minutes.
        baseTimestampMs = resolveBaseTimestampMs();
        futureDurationMs = DEFAULT_FUTURE_DURATION_MS;
        intervalMinutes = 5;
        localZoneId = GameTimePickerCompat.getSystemZoneId();
        displayZoneId = localZoneId;

        setOrientation(VERTICAL);
        // Inflation and initViews must run before configure, because configure fills the adapters
        // and scrolls the wheels that initViews finds.
        inflate(context, R.layout.ecg_chatui_layout_game_time_picker, this);
        initViews(context);
        configure(baseTimestampMs, futureDurationMs, intervalMinutes);
    }

    /**
     * Initializes internal widgets and adapters.
     */
    private void initViews(Context context) {
        dateListView = (RecyclerView) findViewById(R.id.ecg_chatui_game_time_picker_date_list);
        hourListView = (RecyclerView) findViewById(R.id.ecg_chatui_game_time_picker_hour_list);
        minuteListView = (RecyclerView) findViewById(R.id.ecg_chatui_game_time_picker_minute_list);
        zoneLabelView = (TextView) findViewById(R.id.ecg_chatui_game_time_picker_zone_label);
        zoneTimeView = (TextView) findViewById(R.id.ecg_chatui_game_time_picker_zone_time);
        zoneRowView = findViewById(R.id.ecg_chatui_game_time_picker_zone_row);
        zoneDividerView = findViewById(R.id.ecg_chatui_game_time_picker_zone_divider);
        ImageView zoneSwitchView = (ImageView) findViewById(R.id.ecg_chatui_game_time_picker_zone_switch);
        gameTimePickerTitle = (LinearLayout) findViewById(R.id.ecg_chatui_game_time_picker_wheel_title);
        gameTimePickerTitleDate = (TextView) findViewById(R.id.ecg_chatui_game_time_picker_wheel_title_date);
        gameTimePickerTitleHour = (TextView) findViewById(R.id.ecg_chatui_game_time_picker_wheel_title_hour);
        gameTimePickerTitleMinute = (TextView) findViewById(R.id.ecg_chatui_game_time_picker_wheel_title_minute);
        gameTimePickerTitleDate.setText(LanguageManager.getLangKey("zmxt_community_68"));
        gameTimePickerTitleHour.setText(LanguageManager.getLangKey("zmxt_community_69"));
        gameTimePickerTitleMinute.setText(LanguageManager.getLangKey("zmxt_community_70"));
        // A padding count of 1 puts one blank row above the first value and one below the last, so
        // with three visible rows either end value can reach the middle row.
        itemHeightPx = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_game_time_picker_item_height);
        wheelPaddingCount = 1;

        initPickerWheelStyle(context);

        dateAdapter = new PickerAdapter();
        hourAdapter = new PickerAdapter();
        minuteAdapter = new PickerAdapter();

        // Each column gets its own adapter and layout manager, and its column id is captured by
        // that column's handlers.
        dateLayoutManager = createWheelLayoutManager(dateListView, dateAdapter, COLUMN_DATE);
        hourLayoutManager = createWheelLayoutManager(hourListView, hourAdapter, COLUMN_HOUR);
        minuteLayoutManager = createWheelLayoutManager(minuteListView, minuteAdapter, COLUMN_MINUTE);

        OnClickListener zoneToggleClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a programmatic sync holds the flag or when the toggle is
                // disabled, so a zone flip cannot interleave with a scroll being restored.
                if (suppressScrollCallback || !isZoneToggleEnabled()) {
                    return;
                }
                // Flips the wheel and preview zone together and re-centers every column on the
                // same instant. The bounds are recomputed for the new zone and the selection is
                // re-aligned to its grid.
                useServerTime = !useServerTime;
                displayZoneId = useServerTime ? "UTC" : localZoneId;
                recomputeBounds();
                selectedEpochMs = clampAndAlign(selectedEpochMs);
                syncAllColumnsFromSelectedInstant();
            }
        };
        // The zone row is wired only when the layout provides it; the switch icon is wired
        // directly.
        if (zoneRowView != null) {
            zoneRowView.setOnClickListener(zoneToggleClickListener);
        }
        zoneSwitchView.setOnClickListener(zoneToggleClickListener);
        // Visibility is applied here at creation and again on every setUseServerTime call.
        applyZoneToggleVisibility();
    }

    /**
     * The GMT/local switch is only available in the overseas build.
     */
    public static boolean isZoneToggleEnabled() {
        // Reads ChatSDKManager on every call, so visibility and tap handling follow its current
        // isOverseas answer.
        return ChatSDKManager.getInstance().isOverseas();
    }

    /**
     * Updates GMT/local switch visibility according to version policy.
     */
    private void applyZoneToggleVisibility() {
        // The switch row and its divider share one visibility, and GONE removes both from layout.
        int visibility = isZoneToggleEnabled() ? VISIBLE : GONE;
        if (zoneRowView != null) {
            zoneRowView.setVisibility(visibility);
        }
        if (zoneDividerView != null) {
            zoneDividerView.setVisibility(visibility);
        }
    }

    /**
     * Loads picker colors and text sizes from resources.
     */
    private void initPickerWheelStyle(Context context) {
        pickerNormalTextColor = ContextCompat.getColor(context, R.color.ecg_chatui_game_time_picker_item_normal_color);
        pickerSelectedTextColor = ContextCompat.getColor(context, R.color.ecg_chatui_game_time_picker_item_selected_color);
        Resources resources = context.getResources();
        pickerNormalTextSizeSp = pxToSp(resources, resources.getDimension(R.dimen.ecg_chatui_game_time_picker_item_normal_text_size));
        pickerSelectedTextSizeSp = pxToSp(resources, resources.getDimension(R.dimen.ecg_chatui_game_time_picker_item_selected_text_size));
    }

    private static float pxToSp(Resources resources, float px) {
        // Turns a resource dimension back into sp; for example, 42 px at a scaledDensity of 3
        // gives 14 sp.
        return px / resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * Creates snap wheel column state and interactions.
     */
    private LinearLayoutManager createWheelLayoutManager(
            final RecyclerView recyclerView,
            PickerAdapter adapter,
            final int column) {
        // Zero padding with clipping off means centering comes from the blank padding rows and the
        // scroll offset, not from view padding.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setClipToPadding(false);

        adapter.setOnItemClickListener(new PickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int adapterPosition) {
                // A tapped row is scrolled to the center first, and onWheelIdle is posted so it
                // reads the center after that scroll has been laid out.
                scrollToAdapterPosition(recyclerView, layoutManager, adapterPosition);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        onWheelIdle(column, recyclerView, layoutManager);
                    }
                });
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Styles are refreshed on every scroll step so the highlight follows the drag.
                updateWheelItemStyles(rv);
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // An idle state counts as a user pick only outside a programmatic sync; styles are
                // refreshed on idle in both cases.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !suppressScrollCallback) {
                    onWheelIdle(column, rv, layoutManager);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateWheelItemStyles(rv);
                }
            }
        });

        return layoutManager;
    }

    /**
     * Configures base timestamp and future duration.
     *
     * @param baseTimestampMs optional base timestamp in milliseconds or seconds, values {@code <= 0} use game server time.
     */
    public void configure(long baseTimestampMs, long futureDurationMs, int intervalMinutes) {
        // A non-positive base falls back to game server time, and the result is normalized so a
        // base given in seconds becomes milliseconds.
        long normalizedBaseMs = baseTimestampMs > 0 ? baseTimestampMs : resolveBaseTimestampMs();
        this.baseTimestampMs = normalizeToEpochMillis(normalizedBaseMs);
        // A negative duration becomes zero and an interval below one becomes one, so the minute
        // loops always advance.
        this.futureDurationMs = Math.max(0L, futureDurationMs);
        this.intervalMinutes = Math.max(1, intervalMinutes);
        recomputeBounds();
        // A previous selection still inside the new bounds is kept and re-aligned. A zero or
        // out-of-range selection resets to the lower bound, which includes the first call from the
        // constructor.
        if (selectedEpochMs != 0L
                && !GameTimePickerCompat.isBefore(selectedEpochMs, minEpochMs)
                && !GameTimePickerCompat.isAfter(selectedEpochMs, maxEpochMs)) {
            selectedEpochMs = clampAndAlign(selectedEpochMs);
        } else {
            selectedEpochMs = minEpochMs;
        }
        syncAllColumnsFromSelectedInstant();
    }

    /**
     * Registers a listener for confirmed time selection.
     */
    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Gets UTC epoch millis of the current selection.
     */
    public long getSelectedEpochMillis() {
        // Returns the base timestamp instead of zero before any selection exists.
        return selectedEpochMs == 0L ? baseTimestampMs : selectedEpochMs;
    }

    /**
     * Gets formatted selected time string for the active display zone.
     */
    public String getFormattedSelectedTime() {
        // Gives an empty string when nothing is selected; otherwise formats the selection in the
        // preview zone.
        return selectedEpochMs == 0L ? "" : GameTimePickerCompat.formatDateTime(selectedEpochMs, displayZoneId);
    }

    /**
     * Sets selected time from UTC epoch millis.
     */
    public void setSelectedEpochMillis(long epochMillis) {
        // Out-of-range input is pulled to the nearer bound rather than rejected, and then every
        // column is rebuilt around it.
        selectedEpochMs = clampAndAlign(epochMillis);
        syncAllColumnsFromSelectedInstant();
    }

    /**
     * Notifies listener with current selection.
     */
    public void confirmSelection() {
        // This is the only path that calls the listener; wheel movements update the selection
        // without notifying.
        notifySelected();
    }

    /**
     * Switches between GMT and local time wheels and bottom preview.
     */
    public void setUseServerTime(boolean useServerTime) {
        // When the toggle is disabled the request is forced to local time, so in that case the
        // view can only return to local.
        if (!isZoneToggleEnabled()) {
            useServerTime = false;
        }
        applyZoneToggleVisibility();
        // A call with the current mode returns here after the visibility refresh and leaves the
        // wheels untouched.
        if (this.useServerTime == useServerTime) {
            return;
        }
        this.useServerTime = useServerTime;
        this.displayZoneId = useServerTime ? "UTC" : localZoneId;
        // Bounds are recomputed before clamping because they depend on the wheel zone; clamping
        // first would use the previous zone's limits.
        recomputeBounds();
        selectedEpochMs = clampAndAlign(selectedEpochMs);
        syncAllColumnsFromSelectedInstant();
    }

    /**
     * Tests whether GMT/server time is active.
     */
    public boolean isUseServerTime() {
        return useServerTime;
    }

    /**
     * Formats an epoch value in the requested zone.
     *
     * @param epochMillis UTC epoch milliseconds.
     * @param serverZone  {@code true} for GMT/server, {@code false} for local zone.
     */
    public static String formatDateTimeForZone(long epochMillis, boolean serverZone) {
        // Resolves the system zone at call time rather than using any instance's captured zone.
        String zoneId = serverZone ? "UTC" : GameTimePickerCompat.getSystemZoneId();
        return GameTimePickerCompat.formatDateTime(epochMillis, zoneId);
    }

    /**
     * Gets preview label text for GMT/local zone switch.
     *
     * @param context     {@link Context}.
     * @param serverZone  {@code true} for GMT/server, {@code false} for local zone.
     */
    public static String getZoneLabel(Context context, boolean serverZone) {
        // Shares its key choice with getZoneToggleLabel; this variant adds a trailing colon for
        // the preview row.
        String key = serverZone ? "zmxt_community_67" : "zmxt_community_66";
        return LanguageManager.getLangKey(key) + ":";
    }

    /**
     * Gets short switch button label for GMT/local zone toggle.
     */
    public static String getZoneToggleLabel(Context context, boolean serverZone) {
        String key = serverZone ? "zmxt_community_67" : "zmxt_community_66";
        return LanguageManager.getLangKey(key);
    }

    /**
     * Base timestamp in milliseconds from game server time.
     */
    public static long resolveBaseTimestampMs() {
        // Used as the base whenever configure receives a non-positive base.
        return TimeManager.getInstance().getGameServerNowMillis();
    }

    /**
     * Default minimum selectable time for 5-minute slots in the system zone.
     */
    public static long getDefaultPickerEpochMs() {
        // Uses a fixed five-minute interval and the system zone, whatever any view instance is
        // configured with.
        return GameTimePickerCompat.computeMinSelectableInstant(
                resolveBaseTimestampMs(), 5, GameTimePickerCompat.getSystemZoneId());
    }

    /**
     * Zone id used by the wheel interactions.
     *
     * <p>Wheel labels follow the same GMT/local display switch as the preview row.</p>
     */
    private String getWheelZoneId() {
        // Mirrors displayZoneId. Bounds, option lists and label-to-instant conversion all use this
        // zone, so after a switch the same instant can land on different date, hour and minute
        // rows.
        return useServerTime ? "UTC" : localZoneId;
    }

    /**
     * Recomputes instant bounds in {@link #getWheelZoneId()} (local when GMT is off).
     */
    private void recomputeBounds() {
        String wheelZoneId = getWheelZoneId();
        minEpochMs = GameTimePickerCompat.computeMinSelectableInstant(
                baseTimestampMs, intervalMinutes, wheelZoneId);
        maxEpochMs = GameTimePickerCompat.computeMaxInstant(
                baseTimestampMs, futureDurationMs, intervalMinutes, wheelZoneId);
        // Raises the upper bound to the lower one when it computes below it, so the date and hour
        // loops always have at least the lower bound to show.
        if (GameTimePickerCompat.isBefore(maxEpochMs, minEpochMs)) {
            maxEpochMs = minEpochMs;
        }
    }

    /**
     * Clamps epoch into [min,max] and aligns to interval in wheel zone.
     */
    private long clampAndAlign(long instantMs) {
        // An out-of-range value returns a bound directly, without alignment; only in-range values
        // are snapped to the interval grid.
        if (GameTimePickerCompat.isBefore(instantMs, minEpochMs)) {
            return minEpochMs;
        }
        if (GameTimePickerCompat.isAfter(instantMs, maxEpochMs)) {
            return maxEpochMs;
        }
        long aligned = GameTimePickerCompat.alignDownInstant(
                instantMs, intervalMinutes, getWheelZoneId());
        // If aligning down crossed below the lower bound, the lower bound aligned up is returned
        // instead, keeping the result on the grid and inside the range.
        if (GameTimePickerCompat.isBefore(aligned, minEpochMs)) {
            return GameTimePickerCompat.alignUpInstant(
                    minEpochMs, intervalMinutes, getWheelZoneId());
        }
        if (GameTimePickerCompat.isAfter(aligned, maxEpochMs)) {
            return maxEpochMs;
        }
        return aligned;
    }

    /**
     * Handles snap-to-center after user drag or click scroll ends.
     */
    private void onWheelIdle(final int column, final RecyclerView recyclerView, final LinearLayoutManager layoutManager) {
        // Snaps the column to whichever row is nearest the center. The posted runnable reads the
        // center again after that snap and applies it, so a drag that stopped between rows still
        // selects a whole row.
        snapToAdapterPosition(recyclerView, layoutManager, getCenterAdapterPosition(recyclerView, layoutManager));
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int adapterPosition = getCenterAdapterPosition(recyclerView, layoutManager);
                applySelectionFromColumn(column, adapterPosition);
            }
        });
    }

    /**
     * Center anchor offset that places the first real item on the middle visible row.
     */
    private int getWheelCenterOffset(RecyclerView recyclerView) {
        // Before layout the height is zero and one row height is used as the offset. Example: a
        // 120 px column with 40 px rows gives (120 - 40) / 2 = 40, which places the target row in
        // the middle of three.
        int height = recyclerView.getHeight();
        if (height <= 0) {
            return itemHeightPx;
        }
        return Math.max(0, (height - itemHeightPx) / 2);
    }

    /**
     * Returns the adapter position of the wheel item closest to the viewport center.
     */
    private int getCenterAdapterPosition(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        // An empty adapter reports the first real position rather than a blank one.
        if (layoutManager.getItemCount() == 0) {
            return wheelPaddingCount;
        }
        int centerY = recyclerView.getHeight() / 2;
        View closest = null;
        int minDistance = Integer.MAX_VALUE;
        // Only attached children are checked. Ties keep the earlier child because the comparison
        // is strict.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            int childCenterY = (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCenterY - centerY);
            if (distance < minDistance) {
                minDistance = distance;
                closest = child;
            }
        }
        if (closest != null) {
            int position = layoutManager.getPosition(closest);
            if (position != RecyclerView.NO_POSITION) {
                return position;
            }
        }
        return wheelPaddingCount;
    }

    /**
     * Maps an adapter position to a data index and clamps blank rows onto the ends. With four
     * values and one padding row, positions 0 and 1 both give 0, and position 5 gives 3.
     */
    private int toDataIndex(int adapterPosition, int dataCount) {
        return clampIndex(adapterPosition - wheelPaddingCount, dataCount);
    }

    private int toAdapterPosition(int dataIndex) {
        return dataIndex + wheelPaddingCount;
    }

    /**
     * Scrolls a wheel column to an adapter position (including padding).
     */
    private void scrollToAdapterPosition(RecyclerView recyclerView, LinearLayoutManager layoutManager, int adapterPosition) {
        // Clamped against the adapter count, which includes the blank rows.
        int safeAdapterPosition = clampIndex(adapterPosition, layoutManager.getItemCount());
        layoutManager.scrollToPositionWithOffset(safeAdapterPosition, getWheelCenterOffset(recyclerView));
    }

    /**
     * Snaps a column so the real item at {@code adapterPosition} sits centered.
     */
    private void snapToAdapterPosition(RecyclerView recyclerView, LinearLayoutManager layoutManager, int adapterPosition) {
        scrollToAdapterPosition(recyclerView, layoutManager, adapterPosition);
    }

    /**
     * Clamps to the data range before adding the padding, so a stale index still lands on a real
     * row.
     */
    private void scrollToDataIndex(RecyclerView recyclerView, LinearLayoutManager layoutManager, int dataIndex, int dataCount) {
        int safeIndex = clampIndex(dataIndex, dataCount);
        scrollToAdapterPosition(recyclerView, layoutManager, toAdapterPosition(safeIndex));
    }

    /**
     * Applies the selected value, then rebuilds dependent hour/minute columns when needed.
     */
    private void applySelectionFromColumn(int column, int adapterPosition) {
        // Date options are rebuilt first because the hour and minute lists depend on which date is
        // selected.
        rebuildDateOptions();
        if (dateOptions.isEmpty()) {
            return;
        }

        // For the date column the date is read from the wheel; for the hour and minute columns it
        // comes from the current selection.
        int dateIndex = column == COLUMN_DATE
                ? toDataIndex(adapterPosition, dateOptions.size())
                : findDateIndex(selectedEpochMs);
        PickerDate selectedDate = dateOptions.get(dateIndex);

        if (column == COLUMN_DATE) {
            // A date change keeps the hour and minute currently centered. If that pair is outside
            // the bounds on the new date, resolveInstantOnDate picks an allowed one.
            int pendingHour = readCenterHourFromWheel();
            int pendingMinute = readCenterMinuteFromWheel();
            selectedEpochMs = isInstantInRange(selectedDate, pendingHour, pendingMinute)
                    ? GameTimePickerCompat.toEpochMillis(
                    selectedDate, pendingHour, pendingMinute, getWheelZoneId())
                    : resolveInstantOnDate(selectedDate, pendingHour, pendingMinute);
            // The preview is updated before the dependent columns are rebuilt, and again inside
            // them if they move the selection.
            updateTimeZoneDisplay();
            syncDependentColumns(COLUMN_DATE);
            return;
        }

        if (column == COLUMN_HOUR) {
            // Hour options are rebuilt for the selected date before indexing, so the adapter
            // position maps against that date's hours.
            rebuildHourOptions(selectedDate);
            int pendingHour = hourOptions.get(toDataIndex(adapterPosition, hourOptions.size()));
            int pendingMinute = readCenterMinuteFromWheel();
            selectedEpochMs = isInstantInRange(selectedDate, pendingHour, pendingMinute)
                    ? GameTimePickerCompat.toEpochMillis(
                    selectedDate, pendingHour, pendingMinute, getWheelZoneId())
                    : resolveInstantOnDate(selectedDate, pendingHour, pendingMinute);
            updateTimeZoneDisplay();
            syncDependentColumns(COLUMN_HOUR);
            return;
        }

        // A minute change affects no other column, so only the minute wheel is re-centered and
        // restyled.
        if (column == COLUMN_MINUTE) {
            int currentHour = readCenterHourFromWheel();
            rebuildMinuteOptions(selectedDate, currentHour);
            int pendingMinute = minuteOptions.get(toDataIndex(adapterPosition, minuteOptions.size()));
            selectedEpochMs = isInstantInRange(selectedDate, currentHour, pendingMinute)
                    ? GameTimePickerCompat.toEpochMillis(
                    selectedDate, currentHour, pendingMinute, getWheelZoneId())
                    : resolveInstantOnDate(selectedDate, currentHour, pendingMinute);
            updateTimeZoneDisplay();
            alignMinuteWheelToSelection(selectedDate, currentHour);
            postWheelStyleRefresh();
        }
    }

    /**
     * Resolves hour/minute pair on a date and clamps the instant to min/max bounds.
     */
    private long resolveInstantOnDate(PickerDate date, int preferredHour, int preferredMinute) {
        rebuildHourOptions(date);
        // Falls back to the first allowed hour; rebuildHourOptions always adds at least one hour,
        // so get(0) has an element.
        int hour = hourOptions.contains(preferredHour) ? preferredHour : hourOptions.get(0);
        rebuildMinuteOptions(date, hour);
        int minute;
        if (minuteOptions.contains(preferredMinute)) {
            minute = preferredMinute;
        } else {
            // An unavailable minute goes to the last allowed minute only in the upper bound's hour
            // on its date; in every other hour it goes to the first allowed minute.
            PickerDate maxDate = GameTimePickerCompat.toPickerDate(maxEpochMs, getWheelZoneId());
            int maxHour = GameTimePickerCompat.getHour(maxEpochMs, getWheelZoneId());
            if (date.equals(maxDate) && hour == maxHour) {
                minute = minuteOptions.get(minuteOptions.size() - 1);
            } else {
                minute = minuteOptions.get(0);
            }
        }
        // The final clamp uses the bounds as they are, without realigning.
        long instant = GameTimePickerCompat.toEpochMillis(date, hour, minute, getWheelZoneId());
        if (GameTimePickerCompat.isBefore(instant, minEpochMs)) {
            return minEpochMs;
        }
        if (GameTimePickerCompat.isAfter(instant, maxEpochMs)) {
            return maxEpochMs;
        }
        return instant;
    }

    /**
     * Rebuilds hour and/or minute wheels after a parent column changes.
     */
    private void syncDependentColumns(int changedColumn) {
        // The flag is held while adapters change and wheels scroll, and the finally block clears
        // it even if a rebuild throws.
        suppressScrollCallback = true;
        try {
            PickerDate date = GameTimePickerCompat.toPickerDate(selectedEpochMs, getWheelZoneId());
            int hour = GameTimePickerCompat.getHour(selectedEpochMs, getWheelZoneId());

            // A date change refreshes both lower columns; an hour change refreshes only minutes.
            if (changedColumn == COLUMN_DATE) {
                refreshHourColumnForDate(date);
                refreshMinuteColumnForDateHour(date, hour);
            } else if (changedColumn == COLUMN_HOUR) {
                refreshMinuteColumnForDateHour(date, hour);
            }
        } finally {
            suppressScrollCallback = false;
        }
        postWheelStyleRefresh();
    }

    private void refreshHourColumnForDate(PickerDate date) {
        // The previous hours are read from the adapter labels so the adapter is replaced only when
        // the list really differs; otherwise only the scroll position is corrected.
        List<Integer> previousHours = readAdapterValues(hourAdapter);
        rebuildHourOptions(date);
        boolean hoursChanged = !integerListsEqual(previousHours, hourOptions);

        int hour = GameTimePickerCompat.getHour(selectedEpochMs, getWheelZoneId());
        // If the selected hour is not offered on this date, the selection moves to the first or
        // last allowed hour with a valid minute in it, and the adapter is rebuilt.
        if (!hourOptions.contains(hour)) {
            int targetHour = pickNearestValidHour(hour);
            int minute = GameTimePickerCompat.getMinute(selectedEpochMs, getWheelZoneId());
            rebuildMinuteOptions(date, targetHour);
            if (!minuteOptions.contains(minute)) {
                minute = pickNearestValidMinute(minute);
            }
            // The date, the new hour and the chosen minute are combined in the wheel zone with no
            // further clamp.
            selectedEpochMs = GameTimePickerCompat.toEpochMillis(date, targetHour, minute, getWheelZoneId());
            updateTimeZoneDisplay();
            hoursChanged = true;
        }

        if (hoursChanged) {
            updateHourAdapter();
            int hourIndex = findHourIndex(selectedEpochMs);
            scrollToDataIndex(hourListView, hourLayoutManager, hourIndex, hourOptions.size());
        } else {
            scrollToDataIndexIfNeeded(hourListView, hourLayoutManager,
                    findHourIndex(selectedEpochMs), hourOptions.size());
        }
    }

    private void refreshMinuteColumnForDateHour(PickerDate date, int hour) {
        // Uses the same pattern as the hour refresh: the adapter is replaced only when the minute
        // list differs or the selected minute had to move.
        List<Integer> previousMinutes = readAdapterValues(minuteAdapter);
        rebuildMinuteOptions(date, hour);
        boolean minutesChanged = !integerListsEqual(previousMinutes, minuteOptions);

        int minute = GameTimePickerCompat.getMinute(selectedEpochMs, getWheelZoneId());
        if (!minuteOptions.contains(minute)) {
            int targetMinute = pickNearestValidMinute(minute);
            selectedEpochMs = GameTimePickerCompat.toEpochMillis(date, hour, targetMinute, getWheelZoneId());
            updateTimeZoneDisplay();
            minutesChanged = true;
        }

        if (minutesChanged) {
            updateMinuteAdapter();
            int minuteIndex = findMinuteIndex(selectedEpochMs);
            scrollToDataIndex(minuteListView, minuteLayoutManager, minuteIndex, minuteOptions.size());
        } else {
            scrollToDataIndexIfNeeded(minuteListView, minuteLayoutManager,
                    findMinuteIndex(selectedEpochMs), minuteOptions.size());
        }
    }

    /**
     * Re-centers the minute wheel on the current selection after a minute change.
     */
    private void alignMinuteWheelToSelection(PickerDate date, int hour) {
        // Skips re-centering when the selected minute is not among the rebuilt options.
        rebuildMinuteOptions(date, hour);
        int minute = GameTimePickerCompat.getMinute(selectedEpochMs, getWheelZoneId());
        if (!minuteOptions.contains(minute)) {
            return;
        }
        updateMinuteAdapter();
        int minuteIndex = findMinuteIndex(selectedEpochMs);
        scrollToDataIndex(minuteListView, minuteLayoutManager, minuteIndex, minuteOptions.size());
    }

    private int readCenterHourFromWheel() {
        Integer hour = readCenterIntValue(hourListView, hourLayoutManager, hourAdapter);
        // Falls back to the selection's hour when the wheel cannot be read, such as before layout
        // or while a blank row is centered.
        return hour != null ? hour : GameTimePickerCompat.getHour(selectedEpochMs, getWheelZoneId());
    }

    private int readCenterMinuteFromWheel() {
        Integer minute = readCenterIntValue(minuteListView, minuteLayoutManager, minuteAdapter);
        return minute != null ? minute : GameTimePickerCompat.getMinute(selectedEpochMs, getWheelZoneId());
    }

    private Integer readCenterIntValue(RecyclerView recyclerView, LinearLayoutManager layoutManager, PickerAdapter adapter) {
        // Returns null for a wheel without height, a position outside the labels, a blank padding
        // row or a label that does not parse.
        if (recyclerView == null || layoutManager == null || adapter == null || recyclerView.getHeight() <= 0) {
            return null;
        }
        int adapterPosition = getCenterAdapterPosition(recyclerView, layoutManager);
        List<String> items = adapter.getItems();
        if (adapterPosition < 0 || adapterPosition >= items.size()) {
            return null;
        }
        String raw = items.get(adapterPosition);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Not a distance search: a target below the first option gives the first, and any other absent
     * target gives the last. With options [10, 11, 12], 9 gives 10 and 13 gives 12. An empty list
     * falls back to the lower bound's hour.
     */
    private int pickNearestValidHour(int targetHour) {
        if (hourOptions.isEmpty()) {
            return GameTimePickerCompat.getHour(minEpochMs, getWheelZoneId());
        }
        if (hourOptions.contains(targetHour)) {
            return targetHour;
        }
        if (targetHour < hourOptions.get(0)) {
            return hourOptions.get(0);
        }
        return hourOptions.get(hourOptions.size() - 1);
    }

    /**
     * Minutes follow the same rule as hours; with options [30, 35, 40, 45, 50, 55], 10 gives 30
     * and 58 gives 55.
     */
    private int pickNearestValidMinute(int targetMinute) {
        if (minuteOptions.isEmpty()) {
            return GameTimePickerCompat.getMinute(minEpochMs, getWheelZoneId());
        }
        if (minuteOptions.contains(targetMinute)) {
            return targetMinute;
        }
        if (targetMinute < minuteOptions.get(0)) {
            return minuteOptions.get(0);
        }
        return minuteOptions.get(minuteOptions.size() - 1);
    }

    private void scrollToDataIndexIfNeeded(
            RecyclerView recyclerView,
            LinearLayoutManager layoutManager,
            int dataIndex,
            int dataCount) {
        // Scrolls only when the centered row differs from the target, so a wheel already in place
        // does not jump.
        if (recyclerView == null || layoutManager == null || dataCount <= 0) {
            return;
        }
        int targetIndex = clampIndex(dataIndex, dataCount);
        int centerIndex = toDataIndex(
                getCenterAdapterPosition(recyclerView, layoutManager), dataCount);
        if (centerIndex != targetIndex) {
            scrollToDataIndex(recyclerView, layoutManager, targetIndex, dataCount);
        }
    }

    /**
     * Blank padding labels are skipped so the result lines up with hourOptions or minuteOptions
     * for comparison.
     */
    private static List<Integer> readAdapterValues(PickerAdapter adapter) {
        List<Integer> values = new ArrayList<Integer>();
        for (String item : adapter.getItems()) {
            if (!TextUtils.isEmpty(item)) {
                values.add(Integer.parseInt(item.trim()));
            }
        }
        return values;
    }

    /**
     * Compares element by element with equals, since the lists hold boxed Integers.
     */
    private static boolean integerListsEqual(List<Integer> left, List<Integer> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            if (!left.get(i).equals(right.get(i))) {
                return false;
            }
        }
        return true;
    }

    private void postWheelStyleRefresh() {
        // Posted so styles are applied after pending scroll and layout work has run.
        post(new Runnable() {
            @Override
            public void run() {
                refreshAllWheelItemStyles();
            }
        });
    }

    /**
     * Pushes the current instant to all columns and re-centers wheels without resetting hour/minute.
     */
    private void syncAllColumnsFromSelectedInstant() {
        // Options and adapters are rebuilt synchronously while callbacks are suppressed. Scrolling
        // is deferred with post so it runs after the new items are laid out and the columns have a
        // height for the center offset.
        suppressScrollCallback = true;
        try {
            rebuildDateOptions();
            updateDateAdapter();

            PickerDate date = GameTimePickerCompat.toPickerDate(selectedEpochMs, getWheelZoneId());
            rebuildHourOptions(date);
            updateHourAdapter();

            int hour = GameTimePickerCompat.getHour(selectedEpochMs, getWheelZoneId());
            rebuildMinuteOptions(date, hour);
            updateMinuteAdapter();
            updateTimeZoneDisplay();
        } finally {
            suppressScrollCallback = false;
        }

        post(new Runnable() {
            @Override
            public void run() {
                // The flag is raised again for the posted scrolls because the first block has
                // already cleared it.
                suppressScrollCallback = true;
                try {
                    scrollToDataIndex(dateListView, dateLayoutManager, findDateIndex(selectedEpochMs), dateOptions.size());
                    scrollToDataIndex(hourListView, hourLayoutManager, findHourIndex(selectedEpochMs), hourOptions.size());
                    scrollToDataIndex(minuteListView, minuteLayoutManager, findMinuteIndex(selectedEpochMs), minuteOptions.size());
                } finally {
                    suppressScrollCallback = false;
                }
                refreshAllWheelItemStyles();
            }
        });
    }

    /**
     * Returns 0 when the date is not offered, which maps to the first date row.
     */
    private int findDateIndex(long epochMillis) {
        PickerDate date = GameTimePickerCompat.toPickerDate(epochMillis, getWheelZoneId());
        for (int i = 0; i < dateOptions.size(); i++) {
            if (dateOptions.get(i).equals(date)) {
                return i;
            }
        }
        return 0;
    }

    private int findHourIndex(long epochMillis) {
        int hour = GameTimePickerCompat.getHour(epochMillis, getWheelZoneId());
        for (int i = 0; i < hourOptions.size(); i++) {
            if (hourOptions.get(i) == hour) {
                return i;
            }
        }
        // Without an exact match, picks the last option not above the target, or index 0 when
        // every option is above it. With options [10, 11, 12], hour 13 gives index 2 and hour 9
        // gives index 0.
        int nearestIndex = 0;
        for (int i = 0; i < hourOptions.size(); i++) {
            if (hourOptions.get(i) <= hour) {
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    private int findMinuteIndex(long epochMillis) {
        int minute = GameTimePickerCompat.getMinute(epochMillis, getWheelZoneId());
        for (int i = 0; i < minuteOptions.size(); i++) {
            if (minuteOptions.get(i) == minute) {
                return i;
            }
        }
        int nearestIndex = 0;
        for (int i = 0; i < minuteOptions.size(); i++) {
            if (minuteOptions.get(i) <= minute) {
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    private void updateTimeZoneDisplay() {
        // Leaves the preview unchanged when its views are absent or nothing is selected.
        if (zoneLabelView == null || zoneTimeView == null || selectedEpochMs == 0L) {
            return;
        }
        zoneLabelView.setText(getZoneLabel(getContext(), useServerTime));
        zoneTimeView.setText(GameTimePickerCompat.formatDateTime(selectedEpochMs, displayZoneId));
    }

    private void rebuildDateOptions() {
        dateOptions.clear();
        // When both bounds are zero there is no range yet, so the date list stays empty and
        // applySelectionFromColumn returns early.
        if (minEpochMs == 0L && maxEpochMs == 0L) {
            return;
        }
        PickerDate minDate = GameTimePickerCompat.toPickerDate(minEpochMs, getWheelZoneId());
        PickerDate maxDate = GameTimePickerCompat.toPickerDate(maxEpochMs, getWheelZoneId());
        PickerDate cursor = minDate;
        // Walks one day at a time from the lower bound's date through the upper bound's date
        // inclusive, so a range within one day yields a single entry.
        while (!GameTimePickerCompat.isDateAfter(cursor, maxDate)) {
            dateOptions.add(cursor);
            cursor = GameTimePickerCompat.plusDays(cursor, 1L);
        }
    }

    private void rebuildHourOptions(PickerDate date) {
        hourOptions.clear();
        PickerDate minDate = GameTimePickerCompat.toPickerDate(minEpochMs, getWheelZoneId());
        PickerDate maxDate = GameTimePickerCompat.toPickerDate(maxEpochMs, getWheelZoneId());
        int minHour = 0;
        int maxHour = 23;
        // Only the first and last dates are trimmed to the bounds' hours; every other date starts
        // from 0 through 23.
        if (date.equals(minDate)) {
            minHour = GameTimePickerCompat.getHour(minEpochMs, getWheelZoneId());
        }
        if (date.equals(maxDate)) {
            maxHour = GameTimePickerCompat.getHour(maxEpochMs, getWheelZoneId());
        }
        // A candidate hour is kept only if at least one grid minute in it lies within the range.
        for (int hour = minHour; hour <= maxHour; hour++) {
            if (hasValidMinuteOnDateHour(date, hour)) {
                hourOptions.add(hour);
            }
        }
        // The list is never left empty, so callers can use get(0) and get(size - 1).
        if (hourOptions.isEmpty()) {
            hourOptions.add(minHour);
        }
    }

    private void rebuildMinuteOptions(PickerDate date, int hour) {
        minuteOptions.clear();
        // Candidates start at minute 0 and step by intervalMinutes, so 5 gives 0, 5, ..., 55 and 7
        // gives 0, 7, ..., 56. The grid restarts at 0 every hour.
        for (int minute = 0; minute < 60; minute += intervalMinutes) {
            if (isInstantInRange(date, hour, minute)) {
                minuteOptions.add(minute);
            }
        }
        // If no candidate fits, the lower bound's minute is used so the list is not empty.
        if (minuteOptions.isEmpty()) {
            minuteOptions.add(GameTimePickerCompat.getMinute(minEpochMs, getWheelZoneId()));
        }
    }

    /**
     * Stops at the first in-range minute, which lets hours be filtered without building a full
     * minute list.
     */
    private boolean hasValidMinuteOnDateHour(PickerDate date, int hour) {
        for (int minute = 0; minute < 60; minute += intervalMinutes) {
            if (isInstantInRange(date, hour, minute)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInstantInRange(PickerDate date, int hour, int minute) {
        // Both ends of the range are inclusive.
        long instant = GameTimePickerCompat.toEpochMillis(date, hour, minute, getWheelZoneId());
        return !GameTimePickerCompat.isBefore(instant, minEpochMs)
                && !GameTimePickerCompat.isAfter(instant, maxEpochMs);
    }

    /**
     * Adds blank edge items so real values can align with the center highlight band.
     */
    private List<String> wrapWithWheelPadding(List<String> items) {
        // With one padding row, labels [a, b] become ["", a, b, ""].
        List<String> wrapped = new ArrayList<String>(items.size() + wheelPaddingCount * 2);
        for (int i = 0; i < wheelPaddingCount; i++) {
            wrapped.add("");
        }
        wrapped.addAll(items);
        for (int i = 0; i < wheelPaddingCount; i++) {
            wrapped.add("");
        }
        return wrapped;
    }

    private void updateDateAdapter() {
        List<String> labels = new ArrayList<String>();
        for (PickerDate date : dateOptions) {
            labels.add(GameTimePickerCompat.formatDate(date));
        }
        dateAdapter.setItems(wrapWithWheelPadding(labels));
        // Styles are refreshed after the recycler has laid out the new labels.
        postRefreshWheelItemStyles(dateListView);
    }

    private void updateHourAdapter() {
        List<String> labels = new ArrayList<String>();
        for (Integer hour : hourOptions) {
            labels.add(twoDigits(hour));
        }
        hourAdapter.setItems(wrapWithWheelPadding(labels));
        postRefreshWheelItemStyles(hourListView);
    }

    private void updateMinuteAdapter() {
        List<String> labels = new ArrayList<String>();
        for (Integer minute : minuteOptions) {
            labels.add(twoDigits(minute));
        }
        minuteAdapter.setItems(wrapWithWheelPadding(labels));
        postRefreshWheelItemStyles(minuteListView);
    }

    /**
     * Refreshes selected/normal styles for one wheel column after layout settles.
     */
    private void postRefreshWheelItemStyles(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateWheelItemStyles(recyclerView);
            }
        });
    }

    /**
     * Updates all wheel columns by distance from the vertical center band.
     */
    private void refreshAllWheelItemStyles() {
        updateWheelItemStyles(dateListView);
        updateWheelItemStyles(hourListView);
        updateWheelItemStyles(minuteListView);
    }

    /**
     * Interpolates item colors and sizes based on distance to the wheel viewport center.
     */
    private void updateWheelItemStyles(RecyclerView recyclerView) {
        // Skipped before layout, because the center cannot be measured yet.
        if (recyclerView == null || recyclerView.getHeight() <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int centerY = recyclerView.getHeight() / 2;
        for (int i = 0; i < linearLayoutManager.getChildCount(); i++) {
            View child = linearLayoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            TextView textView = (TextView) child.findViewById(R.id.ecg_chatui_picker_item_text);
            if (textView == null) {
                continue;
            }
            // The factor comes from the row's center, the column center and one row height, and is
            // then used to blend between the normal and selected color and size.
            int childCenterY = (child.getTop() + child.getBottom()) / 2;
            float selectionFactor = PickerWheelStyleHelper.computeSelectionFactor(
                    childCenterY, centerY, itemHeightPx);
            PickerWheelStyleHelper.apply(textView, selectionFactor, pickerNormalTextColor, pickerSelectedTextColor,
                    pickerNormalTextSizeSp, pickerSelectedTextSizeSp);
        }
    }

    private static String twoDigits(int value) {
        // Pads single digits, so 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private void notifySelected() {
        // Copies the listener into a local before testing and calling it, and makes no call while
        // the selection is zero.
        OnTimeSelectedListener selectedListener = listener;
        if (selectedListener != null && selectedEpochMs != 0L) {
            selectedListener.onTimeSelected(selectedEpochMs);
        }
    }

    /**
     * Normalizes second timestamps to epoch millis.
     */
    static long normalizeToEpochMillis(long timestamp) {
        // Zero maps to the device clock.
        if (timestamp == 0L) {
            return System.currentTimeMillis();
        }
        // Values with ten or fewer digits are treated as seconds, so 1234567890 becomes
        // 1234567890000, while a 13-digit millisecond value is returned unchanged. The sign is
        // ignored when counting digits.
        return String.valueOf(Math.abs(timestamp)).length() <= 10 ? timestamp * 1000L : timestamp;
    }

    private int clampIndex(int index, int size) {
        // A non-positive size yields 0; otherwise the index is pinned into the range 0 to size -
        // 1.
        if (size <= 0) {
            return 0;
        }
        if (index < 0) {
            return 0;
        }
        if (index >= size) {
            return size - 1;
        }
        return index;
    }

    /**
     * Listener used to get selected time after confirm action.
     */
    public interface OnTimeSelectedListener {

        /**
         * Callback invoked when user confirms a time selection.
         *
         * @param epochMillis selected timestamp in UTC milliseconds.
         */
        void onTimeSelected(long epochMillis);
    }
}
