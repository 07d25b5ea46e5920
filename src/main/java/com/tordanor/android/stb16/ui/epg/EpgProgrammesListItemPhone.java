/*
 * Draws one channel's programmes across a two-hour window, with widths scaled to the view width,
 * and lets the user select one by key steps or touch. setProgrammes sets the window and state,
 * then builds activeProgrammesList: it keeps the programmes that overlap the window, wraps each in
 * a ProgrammeV clipped to the window, adds placeholder fillers for uncovered edges and merges
 * entries shorter than eight minutes into their neighbours. onDraw lays the entries out left to
 * right and records each one's beginX, which findProgrammeByX later searches on touch. Stepping
 * the selection past either end does not wrap; it asks the registered listener to move the time
 * window instead.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Programmes list for EPG phones
 * Draw only 2 hours of programmes
 * Draw selected area like background for title
 */
public class EpgProgrammesListItemPhone extends EpgSimpleListItemPhone {
    /**
     * Holds either the caller's programmes or a single placeholder spanning the window, depending
     * on the state.
     */
    private final List<Programme> programmesList = new ArrayList<>();
    /**
     * Scratch list reused by formActiveProgrammesList; it is cleared on each rebuild.
     */
    private final List<ProgrammeV> tempList = new ArrayList<>();
    /**
     * Entries in drawing order; index, beginX and clipped times here drive drawing, stepping and
     * hit-testing.
     */
    private final List<ProgrammeV> activeProgrammesList = new ArrayList<>();
    private ProgrammesState programmesState;
    private Long currentTimeBlockStart;
    private Long currentTimeBlockEnd;
    /**
     * Always null or an element of activeProgrammesList, because touch and stepping take it from
     * that list, so indexOf can locate it.
     */
    private ProgrammeV selectedProgramme;
    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;
    /*
    * Paints
    * */
    private Paint selectedPaint;
    private TextPaint selectedTextPaint = new TextPaint();
    private Paint strokePaint;
    private Drawable itemBg;
    private Drawable itemSelectedBg;

    /*
    * Consts
    * */
    private String noProgramsConst;
    private String channelLockedConst;
    private String loadingConst;
    /**
     * Eight minutes, or 480,000 ms: any visible entry shorter than this is merged away.
     */
    private static final long MIN_PROGRAMME_LENGTH = 1000L * 8L * 60L;


    public EpgProgrammesListItemPhone(Context context) {
        super(context);
        initComponent(context, null, 0);

    }

    public EpgProgrammesListItemPhone(Context context, AttributeSet attrs) {
        super(context, attrs);

        initComponent(context, attrs, 0);
    }

    public EpgProgrammesListItemPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initComponent(context, attrs, defStyleAttr);
    }

    @Override
    void fillAttrs(TypedArray typedArray) {
        super.fillAttrs(typedArray);

        int bgSelectedColor = typedArray.getColor(R.styleable.Stb16EpgListItem_bg_selected_color, Color.WHITE);
        int textColor = typedArray.getColor(R.styleable.Stb16EpgListItem_programmes_text_color, Color.WHITE);
        int selectedTextColor = typedArray.getColor(R.styleable.Stb16EpgListItem_programmes_selected_text_color, Color.BLACK);
        int itemsStrokeColor = typedArray.getColor(R.styleable.Stb16EpgListItem_stroke_item_color, Color.BLACK);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(itemsStrokeColor);
        strokePaint.setStrokeWidth(1f);

        selectedPaint = new Paint();
        selectedPaint.setColor(bgSelectedColor);

        // textPaint is copied from the view's own paint, so it keeps that font and size and only
        // the colour changes.
        textPaint = new TextPaint();
        textPaint.set(getPaint());
        textPaint.setColor(textColor);

        selectedTextPaint = new TextPaint();
        selectedTextPaint.set(getPaint());
        selectedTextPaint.setColor(selectedTextColor);

        // These strings become the titles of placeholder programmes in createFakeProgramme and
        // setEmptyTitleName.
        noProgramsConst = getContext().getResources().getString(R.string.stb16_epg_guide_no_programs_const);
        channelLockedConst = getContext().getResources().getString(R.string.stb16_epg_guide_locked_const);
        loadingConst = getContext().getResources().getString(R.string.stb16_epg_guide_loading_const);

    }

    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        // Context.getDrawable exists from API 21; older devices use the Resources variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemBg = context.getDrawable(R.drawable.stb16_box);
            itemSelectedBg = context.getDrawable(R.drawable.stb16_box_selected);
        } else {
            itemBg = context.getResources().getDrawable(R.drawable.stb16_box);
            itemSelectedBg = context.getResources().getDrawable(R.drawable.stb16_box_selected);
        }

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Stb16EpgListItem,
                defStyleAttr,
                0
        );
        // The finally block recycles the TypedArray whether or not fillAttrs throws.
        try {
            fillAttrs(typedArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }

    }

    public void selectList(boolean isSelected) {
        // Passing true does not pick a programme; it only redraws, so the other entries use the
        // row-selected paint once something is selected.
        if (!isSelected) {
            selectedProgramme = null;
        }
        invalidate();

    }

    public Programme getSelectedProgramme() {
        return selectedProgramme;

    }

    @Nullable
    public Programme selectNextProgramme(int step) {
        // indexOf returns -1 when nothing is selected, so step 1 selects index 0 and step -1 gives
        // -2, which goes to the "earlier" branch.
        int currentPos = activeProgrammesList.indexOf(selectedProgramme);
        currentPos += step;
        // Example: 3 entries, selected index 2, step 1 gives 3; the selection stays and
        // onTimeChanged(true) asks for a later window. The listener must be set before the index
        // leaves the range.
        if (currentPos >= 0 && currentPos < activeProgrammesList.size()) {
            selectedProgramme = activeProgrammesList.get(currentPos);
        } else if (currentPos < 0) {
            onSelectedTimeChanged.onTimeChanged(false);
        } else {
            onSelectedTimeChanged.onTimeChanged(true);
        }
        invalidate();

        // The selection still moves over placeholders, but callers only get it back when the real
        // data is showing.
        return programmesState == ProgrammesState.OK ? selectedProgramme : null;
    }

    public void setTimeBlock(long timeStart) {
        currentTimeBlockStart = timeStart;
        // 7,200,000 ms is two hours, the span every width calculation divides by. This call only
        // redraws; the entry list is rebuilt by setProgrammes.
        currentTimeBlockEnd = currentTimeBlockStart + 7_200_000;
        invalidate();

    }

    public void setOnSelectedTimeChangedListener(EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged) {
        this.onSelectedTimeChanged = onSelectedTimeChanged;

    }

    private boolean checkMinSize(Programme programme, long currentTimeBlockStart, long currentTimeBlockEnd) {
        // Used with ProgrammeV, these getters return the clipped display times. Example: window
        // 10:00–12:00, entry 11:55–12:30 gives 12:00 − 11:55 = 5 min < 8, so the entry counts as
        // short.
        return ((currentTimeBlockEnd - programme.getStartTime()) < MIN_PROGRAMME_LENGTH)
                || (programme.getStopTime() - currentTimeBlockStart) < MIN_PROGRAMME_LENGTH
                || ((programme.getStopTime() - programme.getStartTime()) < MIN_PROGRAMME_LENGTH);
    }

    public void setProgrammes(Long timeStart, List<Programme> programmes, ProgrammesState programmesStateMode) {
        // This must run before ProgrammeV entries are built, because their constructor clips to
        // the window fields.
        setTimeBlock(timeStart);
        this.programmesState = programmesStateMode;
        // An OK state with no data is downgraded to EMPTY, so the placeholder gets the
        // no-programmes title.
        if (((programmes == null) || (programmes.isEmpty())) && programmesState == ProgrammesState.OK) {
            programmesState = ProgrammesState.EMPTY;
        }
        programmesList.clear();

        // In any state other than OK, including real programmes that came with a loading or locked
        // state, one placeholder covering the whole window is shown instead.
        if ((programmes != null) && (!programmes.isEmpty()) && (programmesState == ProgrammesState.OK)) {
            programmesList.addAll(programmes);

        } else { // create fake programme
            Programme fProgramme = createFakeProgramme(currentTimeBlockStart, currentTimeBlockEnd);
            programmesList.add(fProgramme);

        }
        formActiveProgrammesList();

    }

    private Programme createFakeProgramme(long startTime, long endTime) {
        Programme fProgramme = new Programme();
        String title = "";
        // The title depends on programmesState. formActiveProgrammesList overwrites it for the
        // placeholders it creates.
        switch (programmesState) {
            case EMPTY:
                title = noProgramsConst;
                break;
            case LOADING:
                title = loadingConst;
                break;
            case LOCKED:
                title = channelLockedConst;
                break;
        }
        fProgramme.setTitle(title);
        fProgramme.setDescription("");
        fProgramme.setStart(new Date(startTime));
        fProgramme.setStop(new Date(endTime));

        return fProgramme;
    }

    private void formActiveProgrammesList() {
        activeProgrammesList.clear();
        tempList.clear();
        for (Programme programme : programmesList) {
            // An overlap test against the window. A programme that ends exactly at the window
            // start, or starts exactly at its end, is left out.
            if (programme.getStop().getTime() > currentTimeBlockStart && programme.getStart().getTime() < currentTimeBlockEnd) {
                tempList.add(new ProgrammeV(programme));
            }
        }
        // Ordering comes from Programme's natural order, since ProgrammeV inherits its Comparable.
        Collections.sort(tempList);
        // No overlap at all gives one placeholder across the whole window.
        if (tempList.size() <= 0) {
            Log.e("EPGPLACE", " stb16_epg is empty! ");
            ProgrammeV emptyProgramme = new ProgrammeV(createFakeProgramme(currentTimeBlockStart, currentTimeBlockEnd));
            setEmptyTitleName(emptyProgramme);
            activeProgrammesList.add(emptyProgramme);
        } else {
            // The gap checks read the first and last elements of programmesList as given, not the
            // filtered tempList.
            Programme firstProg = programmesList.get(0);
            // Example: window 10:00–12:00 and a first programme starting at 10:20 give a filler
            // from 10:00 to 10:20 at the front.
            if (firstProg != null && firstProg.getStart().getTime() > currentTimeBlockStart) {
                ProgrammeV emptyProgramme = new ProgrammeV(createFakeProgramme(currentTimeBlockStart, firstProg.getStart().getTime()));
                setEmptyTitleName(emptyProgramme);
                Log.d("EPGPLACE", " added fake to start " + emptyProgramme);
                tempList.add(0, emptyProgramme);
            }
            Programme lastProg = programmesList.get(programmesList.size() - 1);
            // When the last programme runs to or past the window end, this filler's display stop
            // is clamped to the window end. Its length is then zero or negative, so checkMinSize
            // flags it below and it is never kept on its own.
            if (lastProg != null && lastProg.getStart().getTime() < currentTimeBlockEnd) {
                ProgrammeV emptyProgramme = new ProgrammeV(createFakeProgramme(lastProg.getStop().getTime(), currentTimeBlockEnd));
                setEmptyTitleName(emptyProgramme);
                Log.d("EPG", " added fake to end " + emptyProgramme + " " + (currentTimeBlockEnd - lastProg.getStopTime()));
                tempList.add(emptyProgramme);
            }

            // too short programmes are merged into the previous one or, at the start, into the next one
            ProgrammeV previousProgramme = null;
            boolean updatePrevious = false;
            // Example: window 10:00–12:00 with entries 10:00–10:05 and 10:05–11:00. The first is
            // short and has no predecessor, so the second is drawn from 10:00. If every entry is
            // short, activeProgrammesList ends up empty and nothing is drawn.
            for (ProgrammeV programmeV : tempList) {
                if (checkMinSize(programmeV, currentTimeBlockStart, currentTimeBlockEnd)) {
                    if (previousProgramme != null) {
                        if (previousProgramme.getStopTime() < programmeV.getStopTime()) {
                            // previousProgramme is already in activeProgrammesList, so extending
                            // its display stop widens the drawn box to cover the dropped entry.
                            previousProgramme.setStopForDisplay(programmeV.getStopTime());
                        }
                        Log.d("EPG", " added fake to end " + previousProgramme + " ");
                    } else {
                        updatePrevious = true;
                    }
                    continue;
                }
                if (updatePrevious) {
                    programmeV.setStartForDisplay(currentTimeBlockStart);
                    updatePrevious = false;
                }
                activeProgrammesList.add(programmeV);
                previousProgramme = programmeV;
            }
        }

    }

    private void setEmptyTitleName(ProgrammeV emptyProgramme) {
        emptyProgramme.setTitle(noProgramsConst);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgrammeList(canvas);

    }

    private void drawProgrammeList(Canvas canvas) {
        float beginX = 0;
        // beginX is only recorded here, so touch hit-testing works only after at least one draw.
        for (ProgrammeV programme : activeProgrammesList) {

            programme.beginX = beginX;
            if (programme.equals(selectedProgramme)) {
                // The selected entry may be drawn wider than its time slot. The returned end then
                // pushes every later entry to the right.
                beginX = drawSelectedProgramme(canvas, beginX, selectedProgramme, selectedPaint, selectedTextPaint, strokePaint);
            } else {
                beginX = drawProgrammePrepareAndDraw(canvas, beginX, programme, false);
            }
        }

    }

    private float drawProgrammePrepareAndDraw(Canvas canvas, float currX, ProgrammeV programme, boolean paintWholeWidth) {
        float nextX;
        Paint paint;
        TextPaint textPaint;

        // When another entry in this row is selected, the rest use the inherited selectedRowPaint
        // to mark the active row. The background drawn by drawBg is a drawable, so only the text
        // paint visibly changes.
        if (selectedProgramme != null) {
            if (selectedProgramme.equals(programme)) {
                textPaint = selectedTextPaint;
                paint = selectedPaint;
            } else {
                textPaint = this.textPaint;
                paint = selectedRowPaint;
            }
        } else {
            paint = this.paint;
            textPaint = this.textPaint;
        }
        nextX = drawProgramme(canvas, currX, programme, paint, textPaint, strokePaint, paintWholeWidth);

        return nextX;
    }

    private float drawSelectedProgramme(Canvas canvas, float beginX, ProgrammeV programme, Paint paint, TextPaint textPaint, Paint strokePaint) {

        // Example: a 30-minute entry on a 720 px canvas gets 1,800,000 / 7,200,000 × 720 = 180 px.
        float xProgrammeLength = (((float) programme.getLength()) / 7_200_000f) * canvas.getWidth();
        float xEnd = beginX + xProgrammeLength;
        float textLength;
        String title;

        if (programme.getTitle() != null)
            title = programme.getTitle();
        else title = "";
        // The title is measured with "..." added, plus left padding on both sides.
        textLength = textPaint.measureText(title + "...");
        textLength += getPaddingLeft() * 2;

        // widen the background to fit the title, keeping it inside the canvas
        if (textLength > xEnd - beginX) {
            xEnd = beginX + textLength;
            // Example: canvas 720, beginX 650, needed width 120. xEnd would be 770, so the box
            // shifts to 600–720, ending flush with the right edge.
            if (xEnd > canvas.getWidth()) {
                beginX = canvas.getWidth() - textLength;
                xEnd = beginX + textLength;
            }
        }

        drawSelectedBg(canvas, beginX, xEnd, paint);
        // Text is inset by two margins on the left and fitted into the width minus four margins.
        drawText(canvas, title, beginX + xMargin * 2, xEnd - beginX - xMargin * 4, textPaint);

        return xEnd;

    }

    private float drawProgramme(Canvas canvas, float beginX, ProgrammeV programme, Paint paint, TextPaint textPaint, Paint strokePaint, boolean paintWholeWidth) {
        float nextX;
        float xEnd;
        // Every call in this class passes false; true would stretch the box to the canvas right
        // edge.
        if (!paintWholeWidth) {
            xEnd = (((float) programme.getLength()) / 7_200_000f) * canvas.getWidth();
            xEnd = xEnd + beginX;
        } else {
            xEnd = canvas.getWidth();
            Log.d("EPGPLACE", " programme " + programme + " x " + beginX + " nextX " + xEnd);
        }
        nextX = xEnd;
        //paint rect
        drawBg(canvas, beginX, xEnd, paint);
        //paint title
        String title;
        if (programme.getTitle() != null)
            title = programme.getTitle();
        else title = "";
        drawText(canvas, title, beginX + xMargin * 2, xEnd - beginX - xMargin * 4, textPaint);
        return nextX;
    }

    @Override
    void drawBg(Canvas canvas, float x1, float x2, Paint paint) {
        // The box is inset by xMargin on every side, leaving a 2 × xMargin gap between
        // neighbouring boxes. Bounds are truncated to int.
        itemBg.setBounds((int) (xMargin + x1), (int) xMargin, (int) (x2 - xMargin), (int) (canvas.getHeight() - xMargin));
        itemBg.draw(canvas);
    }

    void drawSelectedBg(Canvas canvas, float x1, float x2, Paint paint) {
        itemSelectedBg.setBounds((int) (xMargin + x1), (int) xMargin, (int) (x2 - xMargin), (int) (canvas.getHeight() - xMargin));
        itemSelectedBg.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("8888", "onTouchEvent touchX  " + event.getX());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            Log.d("8888", "onTouchEvent touchX  " + touchX);
            // The view reports handling the touch only if something was already selected. On a
            // first tap it returns false, and Android then stops sending the rest of that gesture
            // to this view.
            boolean selected = selectedProgramme != null;

            // A touch outside every entry sets the selection to null.
            selectedProgramme = findProgrammeByX(touchX);
            invalidate();
            return selected;
        }
        return super.onTouchEvent(event);
    }

    private ProgrammeV findProgrammeByX(float touchX) {

        ProgrammeV result = null;
        int low = 0;
        // This is a binary search over beginX values, which rise in draw order. Entry i spans from
        // its beginX to the next entry's beginX; the last entry spans to the view width.
        int high = activeProgrammesList.size() - 1;
        int size = activeProgrammesList.size();
        while (low <= high) {
            int mid = (low + high) >>> 1;
            float leftBound = activeProgrammesList.get(mid).beginX;
            if (touchX >= leftBound) {
                float rightBound;

                if (mid + 1 < size) {
                    rightBound = activeProgrammesList.get(mid + 1).beginX;
                } else {
                    rightBound = getWidth();
                }
                // A touch exactly on a shared boundary matches whichever of the two entries the
                // search reaches first.
                if (touchX <= rightBound) {
                    Log.d("8888", " touchX >= leftBound  touchX <= rightBound  leftBound// rightBound \n" + leftBound + "//" + rightBound);
                    result = activeProgrammesList.get(mid);
                    break;
                } else {
                    Log.d("8888", "touchX > rightBound  leftBound// rightBound \n" + leftBound + "//" + rightBound);
                    low = mid + 1;
                }
            } else if (touchX < leftBound) {
                Log.d("8888", "touchX < leftBound  leftBound \n" + leftBound);
                high = mid - 1;
            }
        }

        return result;
    }

    /**
     * This is an inner class, so construction reads the current window fields of the enclosing
     * view.
     */
    class ProgrammeV extends Programme {
        float beginX;
        long startForDisplay;
        long stopForDisplay;

        ProgrammeV(Programme programme) {
            setTitle(programme.getTitle());
            setDescription(programme.getDescription());
            setStart(programme.getStart());
            setStop(programme.getStop());

            // Display times are clamped into the window. Example: 9:30–10:45 in a 10:00–12:00
            // window shows as 10:00–10:45, a length of 45 minutes.
            startForDisplay = programme.getStart().getTime();
            stopForDisplay = programme.getStop().getTime();

            if (startForDisplay < currentTimeBlockStart) {
                startForDisplay = currentTimeBlockStart;
            }
            if (stopForDisplay > currentTimeBlockEnd) {
                stopForDisplay = currentTimeBlockEnd;
            }
        }

        long getLength() {
            return stopForDisplay - startForDisplay;
        }

        void setStartForDisplay(long timeStart) {
            startForDisplay = timeStart;
        }

        void setStopForDisplay(long timeStop) {
            stopForDisplay = timeStop;
        }

        /**
         * Overriding the getters makes checkMinSize and the merge loop see the clipped times,
         * while getStart and getStop still return the original Dates.
         */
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

    /**
     * OK shows real programmes. Each other value shows a single placeholder whose title names that
     * state.
     */
    public enum ProgrammesState {
        OK, LOADING, EMPTY, LOCKED,
    }
}
