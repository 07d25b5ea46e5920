/*
 * Draws one channel's row of an electronic programme guide across a two-hour time block, with each
 * programme's width in proportion to its clipped duration, and keeps one selected programme for
 * key and touch navigation. setProgrammes sets the block and replaces the input list.
 * formActiveProgrammesList then keeps programmes that overlap the block, wraps them as ProgrammeV
 * clipped to the block, sorts them, flags those shorter than eight minutes and pads the ends with
 * placeholders. onDraw lays the row out left to right and stores each item's beginX, then draws
 * the selected item again on top. Touch hit-testing reads those stored positions, so it depends on
 * a prior draw.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Needs setProgrammes before selectList, selectNextProgramme or touch handling, because they read
 * activeProgrammesList and the time block.
 */
public class EpgProgrammesListItem extends EpgSimpleListItem {
    private Paint strokePaint;
    private Paint minSizePaint;
    private Paint selectedPaint;
    private TextPaint selectedTextPaint = new TextPaint();
    /**
     * Holds either the caller's programmes or one block-wide placeholder when there is no usable
     * data.
     */
    private final List<Programme> programmesList = new ArrayList<>();
    private final List<ProgrammeV> tempList = new ArrayList<>();
    /**
     * The list that is drawn and navigated: clipped, sorted, padded wrappers, never empty after
     * formActiveProgrammesList has run.
     */
    private final List<ProgrammeV> activeProgrammesList = new ArrayList<>();
    private ProgrammesState programmesState;
    private String noProgramsConst;
    private String channelLockedConst;
    private String loadingConst;
    private GestureDetector gestureDetector;
    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;
    private Long currentTimeBlockStart;
    private Long currentTimeBlockEnd;

    /**
     * Points at an element of activeProgrammesList; null means this row has no selection and is
     * drawn with the plain background paint.
     */
    private ProgrammeV selectedProgramme;
    private static final long MIN_PROGRAMME_LENGTH = 8 * 60 * 1000; //8 min
    OnProgramTouchDownListener onProgramTouchDownListener;

    public EpgProgrammesListItem(Context context) {
        super(context);
        initComponent(context, null, 0);
    }

    public EpgProgrammesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0);
    }

    public EpgProgrammesListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr);
    }

    @Override
    void fillAttrs(TypedArray typedArray) {
        // Defaults when an attribute is missing: white selected background, white text, black
        // selected text, blue short-programme background, black stroke.
        super.fillAttrs(typedArray);

        int bgSelectedColor = typedArray.getColor(R.styleable.Stb16EpgListItem_bg_selected_color, Color.WHITE);
        int textColor = typedArray.getColor(R.styleable.Stb16EpgListItem_programmes_text_color, Color.WHITE);
        int selectedTextColor = typedArray.getColor(R.styleable.Stb16EpgListItem_programmes_selected_text_color, Color.BLACK);
        int bgMinSizeColor = typedArray.getColor(R.styleable.Stb16EpgListItem_bg_min_size_color, Color.BLUE);
        int itemsStrokeColor = typedArray.getColor(R.styleable.Stb16EpgListItem_stroke_item_color, Color.BLACK);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(itemsStrokeColor);
        strokePaint.setStrokeWidth(1);
        minSizePaint = new Paint();
        minSizePaint.setColor(bgMinSizeColor);
        selectedPaint = new Paint();
        selectedPaint.setColor(bgSelectedColor);

        // Copies the inherited paint so typeface and size are kept and only the colour differs
        // between normal and selected text.
        textPaint = new TextPaint();
        textPaint.set(getPaint());
        textPaint.setColor(textColor);
        selectedTextPaint = new TextPaint();
        selectedTextPaint.set(getPaint());
        selectedTextPaint.setColor(selectedTextColor);

        noProgramsConst = getContext().getResources().getString(R.string.stb16_epg_guide_no_programs_const);
        channelLockedConst = getContext().getResources().getString(R.string.stb16_epg_guide_locked_const);
        loadingConst = getContext().getResources().getString(R.string.stb16_epg_guide_loading_const);
    }


    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        // Runs after the super constructor, so the superclass state that fillAttrs reads through
        // getPaint() is already set up.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16EpgListItem, defStyleAttr, 0);

        // An exception from fillAttrs is printed and swallowed rather than thrown; the finally
        // block recycles the TypedArray in either case.
        try {
            fillAttrs(typedArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    public void setProgramOnTouchDownListener(OnProgramTouchDownListener onProgramTouchDownListener) {
        this.onProgramTouchDownListener = onProgramTouchDownListener;
    }

    /**
     * Selecting always starts at the leftmost item, which may be a start-of-block placeholder;
     * with an empty list (before setProgrammes) get(0) throws.
     */
    public void selectList(boolean isSelected) {
        if (isSelected) {
            selectedProgramme = activeProgrammesList.get(0);
        } else {
            selectedProgramme = null;
        }
        invalidate();
    }

    public Programme getSelectedProgramme() {
        return selectedProgramme;
    }

    @Nullable
    public Programme selectNextProgramme(int direction) {
        int currentIndex = activeProgrammesList.indexOf(selectedProgramme);
        currentIndex = currentIndex + direction;
        if (currentIndex >= 0 && currentIndex < activeProgrammesList.size()) {
            selectedProgramme = activeProgrammesList.get(currentIndex);
        } else {
            if (currentIndex < 0)
                onSelectedTimeChanged.onTimeChanged(false);
            else
                onSelectedTimeChanged.onTimeChanged(true);
        }
        invalidate();
        // The selection still moves in placeholder states, but callers get null unless real
        // programme data is shown.
        return programmesState == ProgrammesState.OK ? selectedProgramme : null;
    }

    public boolean isTimeBlockChanged(long timeBlockStart) {
        // Returns true when the stored block start equals the argument; it unboxes the stored
        // Long, so a block must have been set first.
        return (currentTimeBlockStart.longValue() == timeBlockStart);
    }

    public void setTimeBlock(long timeBlockStart) {
        this.currentTimeBlockStart = timeBlockStart;
        // a time block spans 2 hours
        this.currentTimeBlockEnd = timeBlockStart + 2 * 60 * 60 * 1000;
        invalidate();
    }

    public void setOnSelectedTimeChangedListener(EpgGuide.OnSelectedTimeChanged onSelectedTimeChangedListener) {
        this.onSelectedTimeChanged = onSelectedTimeChangedListener;
    }

    public void setProgrammes(Long startTime, List<Programme> programmes, ProgrammesState state) {
        setTimeBlock(startTime);
        programmesState = state;
        // An OK state with no data is downgraded so the placeholder reads as having no programmes
        // rather than showing no state text.
        if ((programmes == null || programmes.isEmpty()) && programmesState == ProgrammesState.OK) {
            programmesState = ProgrammesState.EMPTY;
        }
        programmesList.clear();
        if (programmes == null || programmes.isEmpty() || programmesState != ProgrammesState.OK) {
            // Any non-OK state replaces the data with a single placeholder spanning the whole
            // block, whose title comes from the state.
            programmesList.add(createFakeProgramme(currentTimeBlockStart, currentTimeBlockEnd));
        } else {
            programmesList.addAll(programmes);
        }
        formActiveProgrammesList();
    }

    /**
     * Builds a programme that only carries a title for the current state; the OK state has no case
     * and gets no state text.
     */
    private Programme createFakeProgramme(long startTime, long stopTime) {
        Programme programme = new Programme();
        String desc = "";
        switch (programmesState) {
            case EMPTY:
                desc = noProgramsConst;
                break;
            case LOADING:
                desc = loadingConst;
                break;
            case LOCKED:
                desc = channelLockedConst;
                break;
        }
        programme.setTitle(desc);
        programme.setDescription("");
        programme.setStart(new Date(startTime));
        programme.setStop(new Date(stopTime));
        return programme;
    }

    private void formActiveProgrammesList() {
        activeProgrammesList.clear();
        for (Programme programme : programmesList) {
            // Keeps programmes that overlap the block at all. With a 10:00–12:00 block, 9:30–10:15
            // is kept and later clipped to 10:00–10:15, while one ending exactly at 10:00 is
            // dropped.
            if (programme.getStop().getTime() > currentTimeBlockStart && programme.getStart().getTime() < currentTimeBlockEnd) {
                activeProgrammesList.add(new ProgrammeV(programme));
            }
        }
        // Relies on Programme's natural ordering, which must be consistent with left-to-right
        // drawing for layout and touch search to work.
        Collections.sort(activeProgrammesList);

        // Runs before padding, so the added placeholders keep isMinSize false.
        for (ProgrammeV programme : activeProgrammesList) {
            programme.checkMinSize();
        }

        // Reached when nothing overlaps the block; a block-wide placeholder keeps the row drawable
        // and selectable.
        if (activeProgrammesList.size() <= 0) {

            Log.e("EPGPLACE", " stb16_epg is empty! ");

            ProgrammeV fakeProgramme = new ProgrammeV(createFakeProgramme(currentTimeBlockStart, currentTimeBlockEnd));
            setEmptyTitleName(fakeProgramme);
            activeProgrammesList.add(fakeProgramme);
        } else {
            // fill gaps at the end and the start of the block with placeholders
            Programme lastProgramme = activeProgrammesList.get(activeProgrammesList.size() - 1);
            // Uses the unclipped stop time, which is below the block end whenever this branch
            // runs, so the placeholder fills exactly the uncovered tail.
            if (lastProgramme != null && lastProgramme.getStop().getTime() < currentTimeBlockEnd) {
                ProgrammeV fakeProgramme = new ProgrammeV(createFakeProgramme(lastProgramme.getStop().getTime(), currentTimeBlockEnd));
                setEmptyTitleName(fakeProgramme);
                Log.d("EPGPLACE", " added fake to end " + fakeProgramme);
                activeProgrammesList.add(fakeProgramme);
            }
            Programme firstProgramme = activeProgrammesList.get(0);
            if (firstProgramme != null && firstProgramme.getStart().getTime() > currentTimeBlockStart) {
                ProgrammeV fakeProgramme = new ProgrammeV(createFakeProgramme(currentTimeBlockStart, firstProgramme.getStart().getTime()));
                setEmptyTitleName(fakeProgramme);
                Log.d("EPGPLACE", " added fake to start " + fakeProgramme);
                // Inserted at index 0 after the end check so that the earlier get(0) still
                // returned a real programme.
                activeProgrammesList.add(0, fakeProgramme);
            }
        }
    }


    private void setEmptyTitleName(ProgrammeV fakeProgramme) {
        fakeProgramme.setTitle(noProgramsConst);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgrammeList(canvas);
        if (selectedProgramme != null) {
            // Drawn after the whole row so a widened selection overlays its neighbours, using the
            // beginX stored by the layout pass.
            drawSelectedProgramme(canvas, selectedProgramme.beginX, selectedProgramme, selectedPaint, selectedTextPaint, strokePaint);

        }
    }

    private void drawProgrammeList(Canvas canvas) {
        // Each item starts where the previous one ended, so beginX values rise across the list and
        // cover the row without gaps.
        float beginX = 0;
        for (ProgrammeV programme : activeProgrammesList) {
            programme.beginX = beginX;
            beginX = drawProgrammePrepareAndDraw(canvas, beginX, programme);
        }
    }

    private float drawProgrammePrepareAndDraw(Canvas canvas, float beginX, ProgrammeV programme) {
        Paint paintForBg;
        TextPaint textPaintForText;
        if (selectedProgramme != null) {
            if (selectedProgramme.equals(programme)) {
                textPaintForText = selectedTextPaint;
                paintForBg = selectedPaint;
            } else {
                textPaintForText = textPaint;
                // While the row holds a selection, its other items use the inherited selected-row
                // paint, unless they are too short, in which case they use the min-size colour.
                paintForBg = programme.isMinSize ? minSizePaint : selectedRowPaint;
            }
        } else {
            paintForBg = programme.isMinSize ? minSizePaint : paint;
            textPaintForText = textPaint;
        }
        return drawProgramme(canvas, beginX, programme, paintForBg, textPaintForText, strokePaint);
    }

    private float drawSelectedProgramme(Canvas canvas, float beginX, ProgrammeV programme, Paint paintForBg, TextPaint textPaint, Paint strokePaint) {
        // Width is the canvas width times the share of the 7,200,000 ms block; a 30-minute item on
        // a 1920 px canvas is 1920 × 1,800,000 / 7,200,000 = 480 px.
        float endX = beginX + canvas.getWidth() * ((float) programme.getLength() / (2 * 60 * 60 * 1000));
        String programTitle = programme.getTitle() != null ? programme.getTitle() : "";
        float textLength = textPaint.measureText(programTitle + "...");
        // widen the selected item to fit its title, keeping it inside the canvas
        if (textLength > endX - beginX) {
            endX = beginX + textLength;
            if (endX > canvas.getWidth()) {
                beginX = canvas.getWidth() - textLength;
                endX = beginX + textLength;
            }
        }

        drawBg(canvas, beginX, endX, paintForBg);
        // The same rectangle is drawn twice, once filled and once as a 1 px outline.
        drawBg(canvas, beginX, endX, strokePaint);
        // Leaves 10 px of the item's width unused by the text.
        drawText(canvas, programTitle, beginX, endX - beginX - 10.0F, textPaint);
        return endX;
    }

    private float drawProgramme(Canvas canvas, float beginX, ProgrammeV programme, Paint paintForBg, TextPaint textPaint, Paint strokePaint) {

        float endX = beginX + canvas.getWidth() * ((float) programme.getLength() / (2 * 60 * 60 * 1000));

        drawBg(canvas, beginX, endX, paintForBg);
        drawBg(canvas, beginX, endX, strokePaint);

        String programTitle = programme.getTitle() != null ? programme.getTitle() : "";
        drawText(canvas, programTitle, beginX, endX - beginX - 10.0F, textPaint);
        return endX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouchedForProgramme = false;
        // Only a press on a row that already has a selection is handled here; all other events go
        // to the superclass.
        if (selectedProgramme != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            Log.d("8888", "onTouchEvent touchX  " + touchX);
            // The result may be null when the touch falls outside every stored item, and that null
            // is passed to the listener and becomes the selection.
            selectedProgramme = findProgrammeByX(touchX);
            if (onProgramTouchDownListener != null) {
                onProgramTouchDownListener.onProgramTouch(selectedProgramme);
            }
            invalidate();
            isTouchedForProgramme = true;
        } else {
            isTouchedForProgramme = super.onTouchEvent(event);

        }
        return isTouchedForProgramme;
    }


    // binary search over the programmes' drawn left bounds
    private ProgrammeV findProgrammeByX(float touchX) {
        int start = 0;
        int end = activeProgrammesList.size() - 1;
        int arraySize = activeProgrammesList.size();
        ProgrammeV currentProgramme = null;
        float rightBound;

        while (start <= end) {
            // An unsigned shift halves the sum without the sign problem an int overflow would
            // cause.
            int mid = (start + end) >>> 1;
            float leftBound = activeProgrammesList.get(mid).beginX;
            if (touchX >= leftBound) {
                if (mid + 1 < arraySize) {
                    rightBound = activeProgrammesList.get(mid + 1).beginX;
                } else {
                    rightBound = getWidth();
                }

                if (touchX <= rightBound) {
                    Log.d("8888", " touchX >= leftBound  touchX <= rightBound  leftBound// rightBound \n" + leftBound + "//" + rightBound);
                    currentProgramme = activeProgrammesList.get(mid);
                    break;
                } else {
                    Log.d("8888", "touchX > rightBound  leftBound// rightBound \n" + leftBound + "//" + rightBound);
                    start = mid + 1;
                }

            } else if (touchX < leftBound) {
                Log.d("8888", "touchX < leftBound  leftBound \n" + leftBound);
                end = mid - 1;
            }
        }
        return currentProgramme;
    }


    interface OnProgramTouchDownListener {
        void onProgramTouch(Programme programme);
    }

    /**
     * Inner class, so its constructor reads the enclosing row's current time block.
     */
    class ProgrammeV extends Programme {
        /**
         * Left edge in pixels, rewritten on every draw and read by touch search and the selection
         * overlay.
         */
        float beginX;
        /**
         * Minutes short of the minimum length, kept in milliseconds; zero when the programme is
         * long enough.
         */
        long reminder = 0;
        boolean isMinSize;
        /**
         * Start and stop clipped to the block; getStart() and getStop() keep the original dates.
         */
        long startForDisplay;
        long stopForDisplay;

        ProgrammeV(Programme programme) {
            setTitle(programme.getTitle());
            setDescription(programme.getDescription());
            setStart(programme.getStart());
            setStop(programme.getStop());
            this.startForDisplay = programme.getStart().getTime();
            this.stopForDisplay = programme.getStop().getTime();
            // clip the displayed range to the current time block
            if (startForDisplay < currentTimeBlockStart)
                startForDisplay = currentTimeBlockStart;
            if (stopForDisplay > currentTimeBlockEnd)
                stopForDisplay = currentTimeBlockEnd;
        }

        void checkMinSize() {
            // Example: a clipped length of 5 minutes gives 480,000 − 300,000 = 180,000 ms, so the
            // item is flagged; a 20-minute item gets 0 and no flag.
            reminder = MIN_PROGRAMME_LENGTH - getLength();
            if (reminder > 0) {
                isMinSize = true;
            } else {
                isMinSize = false;
                reminder = 0;
            }
        }

        long getLength() {
            return stopForDisplay - startForDisplay;
        }

        @Override
        public long getStartTime() {
            return startForDisplay;
        }

        @Override
        public long getStopTime() {
            return stopForDisplay;
        }

        @Override
        public String toString() {
            return " title " + (getTitle() != null ? getTitle() : "no Title") + " length " + getLength() + " minSize " + MIN_PROGRAMME_LENGTH;
        }
    }

    public enum ProgrammesState {
        /**
         * OK shows real data; each other state shows one placeholder titled with that state's
         * string.
         */
        OK, LOADING, EMPTY, LOCKED
    }

}
