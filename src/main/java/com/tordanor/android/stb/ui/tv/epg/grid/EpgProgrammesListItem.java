/*
 * Draws one channel's programmes in an electronic programme guide grid as a row of boxes across a
 * two-hour time block, and handles moving the selection along that row. setProgrammes stores the
 * block and the programme state, wraps each programme that overlaps the block in a ProgrammeV
 * clipped to the block, sorts them, and fills any leading or trailing gap with placeholder
 * programmes. onDraw then lays the boxes out left to right, each as wide as its share of two
 * hours, and draws the selected programme again on top. setProgrammes (or setTimeBlock) must run
 * before selection or drawing, because those steps unbox the block bounds and index into the
 * active list.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.epg.EpgGuide;
import com.tordanor.android.stb.ui.tv.epg.indicator.EpgIndicatorCalcUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EpgProgrammesListItem extends AppCompatTextView {

  /**
   * Eight minutes, that is 480,000 ms; shorter clipped programmes are flagged and painted with
   * minSizePaint.
   */
  private static final long MIN_PROGRAMME_LENGTH = DateUtils.MINUTE_IN_MILLIS * 8;

  /**
   * OK means real programmes are shown; the other states replace the row with one placeholder
   * whose title names the state.
   */
  enum ProgrammesState {OK, LOADING, EMPTY, LOCKED}

  /**
   * Shared by the background paint and strokeUnderPaint, so the outline drawn under strokePaint
   * matches the background.
   */
  private int bgColor;
  private Paint minSizePaint, strokeUnderPaint, strokePaint;
  private Paint selectedPaintPast;
  private Paint selectedPaintFuture;
  private String noProgramsConst, channelLockedConst, loadingConst;
  private float xMargin;
  private float paddingTop, paddingBottom, paddingLeft, paddingRight, paddingBetween;
  /**
   * Set from the pixel bounds of a capital M at each text size.
   */
  private float nameTextHeight, descTextHeight;
  private TextPaint nameTextPaint, descTextPaint;

  public EpgProgrammesListItem(Context context) {
    super(context);
    initComponent(context, null, 0);
  }

  public EpgProgrammesListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initComponent(context, attrs, 0);
  }

  public EpgProgrammesListItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initComponent(context, attrs, defStyle);
  }

  /**
   * Any value the attributes do not supply keeps its default: 14 for text sizes, and the field's
   * previous value for the paddings and margin.
   */
  void fillBaseAttrs(TypedArray typedArray) {
    // Alpha is zero, so the selected-row background stays transparent unless a colour is set.
    int bgSelectedRowColor = 0x000000;
    bgColor = 0xFF000000;

    float textSizeName = 14;
    float textSizeDesc = 14;
    if (typedArray != null) {
      bgColor = typedArray.getColor(R.styleable.EpgListItem_bg_color, 0xFF000000);
      bgSelectedRowColor = typedArray.getColor(R.styleable.EpgListItem_bg_selected_row_color, 0x000000);

      xMargin = typedArray.getDimension(R.styleable.EpgListItem_bg_margin, 0);

      textSizeName = typedArray.getDimension(R.styleable.EpgListItem_programme_name_text_size, 14);
      textSizeDesc = typedArray.getDimension(R.styleable.EpgListItem_programme_desc_text_size, 14);

      paddingTop = typedArray.getDimension(R.styleable.EpgListItem_padding_top, 14);
      paddingBottom = typedArray.getDimension(R.styleable.EpgListItem_padding_bottom, 14);
      paddingRight = typedArray.getDimension(R.styleable.EpgListItem_padding_right, 14);
      paddingBetween = typedArray.getDimension(R.styleable.EpgListItem_padding_between, 14);
      paddingLeft = typedArray.getDimension(R.styleable.EpgListItem_padding_left, 14);
    }

    Log.d("EPG", " paddingTop " + paddingTop
        + " paddingBottom " + paddingBottom
        + " paddingLeft " + paddingLeft
        + " paddingBetween " + paddingBetween);

    // paint and selectedRowPaint are final field initialisers, which run before the constructor
    // body that calls this, so they already exist here.
    paint.setColor(bgColor);
    selectedRowPaint.setColor(bgSelectedRowColor);

    // Each text paint copies the view's own paint and then overrides its size; the name paint is
    // also made bold.
    nameTextPaint = new TextPaint(getPaint());
    nameTextPaint.setTextSize(textSizeName);
    nameTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    Rect bounds = new Rect();
    nameTextPaint.getTextBounds("M", 0, 1, bounds);
    nameTextHeight = bounds.height();
    Log.d("EPG", " nameTextPaint " + nameTextPaint.getTextSize() + " nameTextHeight " + nameTextHeight + " top " + paddingTop);

    descTextPaint = new TextPaint(getPaint());
    descTextPaint.setTextSize(textSizeDesc);
    bounds = new Rect();
    descTextPaint.getTextBounds("M", 0, 1, bounds);
    descTextHeight = bounds.height();
    Log.d("EPG", " descTextPaint " + descTextPaint.getTextSize() + " descTextHeight " + descTextHeight + " top " + paddingBottom);
  }

  /**
   * Must run after fillBaseAttrs because it colours nameTextPaint and descTextPaint, which that
   * method creates.
   */
  void fillAttrs(TypedArray typedArray) {
    fillBaseAttrs(typedArray);

    int bgSelectedColorPast = typedArray.getColor(R.styleable.EpgListItem_bg_selected_past_color, 0xFFFFFFFF);
    int bgSelectedColorFuture = typedArray.getColor(R.styleable.EpgListItem_bg_selected_future_color, 0xFF00FF00);

    int textColor = typedArray.getColor(R.styleable.EpgListItem_programmes_text_color, 0xFFFFFFFF);
    int descColor = typedArray.getColor(R.styleable.EpgListItem_programmes_desc_color, 0xFFFFFFFF);

    int bgMinSizeColor = typedArray.getColor(R.styleable.EpgListItem_bg_min_size_color, 0xFF0000FF);
    int itemsStrokeColor = typedArray.getColor(R.styleable.EpgListItem_stroke_item_color, 0xFF000000);

    strokeUnderPaint = new Paint();
    strokeUnderPaint.setStyle(Paint.Style.STROKE);
    strokeUnderPaint.setColor(bgColor);
    strokeUnderPaint.setStrokeWidth(1f);

    strokePaint = new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(itemsStrokeColor);
    strokePaint.setStrokeWidth(1f);

    minSizePaint = new Paint();
    minSizePaint.setColor(bgMinSizeColor);

    selectedPaintPast = new Paint();
    selectedPaintPast.setColor(bgSelectedColorPast);

    selectedPaintFuture = new Paint();
    selectedPaintFuture.setColor(bgSelectedColorFuture);

    nameTextPaint.setColor(textColor);
    descTextPaint.setColor(descColor);

    noProgramsConst = getContext().getResources().getString(R.string.epg_guide_no_programs_const);
    channelLockedConst = getContext().getResources().getString(R.string.epg_guide_locked_const);
    loadingConst = getContext().getResources().getString(R.string.epg_guide_loading_const);
  }

  /**
   * Any exception while reading attributes is only printed, so paints created after the failing
   * step stay null; the TypedArray is recycled in every case.
   */
  private void initComponent(Context context, AttributeSet attrs, int defStyle) {
    final TypedArray typedArray = context.getTheme()
                                         .obtainStyledAttributes(attrs, R.styleable.EpgListItem, defStyle, 0);
    try {
      fillAttrs(typedArray);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      typedArray.recycle();
    }
  }

  private final List<Programme> programmesList = new ArrayList<>();
  /**
   * Rebuilt from programmesList by formActiveProgrammesList; after setProgrammes it always holds
   * at least one entry, which selectList relies on.
   */
  private final List<ProgrammeV> activeProgrammesList = new ArrayList<>();

  /**
   * Null until setTimeBlock runs; comparing or unboxing them earlier throws NullPointerException.
   */
  private Long currentTimeBlockStart;
  private Long currentTimeBlockEnd;

  private final Paint selectedRowPaint = new Paint();
  private final Paint paint = new Paint();

  private EpgItem epgItem;
  private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;

  private ProgrammesState programmesState;

  @Nullable private ProgrammeV selectedProgramme;

  public void setEpgItem(EpgItem epgItem) {
    this.epgItem = epgItem;
  }

  /**
   * Selecting picks the first or the last box, so entering a row from either side lands on the
   * near edge; epgItem must be set beforehand.
   */
  public void selectList(boolean isSelected, boolean isSelectFirst) {
    if (isSelected) {
      selectedProgramme = activeProgrammesList.get(isSelectFirst ? 0 : activeProgrammesList.size() - 1);
      epgItem.setSelectedProgramme(selectedProgramme);
    } else {
      selectedProgramme = null;
    }
    invalidate();
  }

  @Nullable
  public Programme getSelectedProgramme() {
    return selectedProgramme;
  }

  /**
   * Pushes the current selection, possibly null, to epgItem again and redraws without moving it.
   */
  public Programme getOldProgramme() {
    epgItem.setSelectedProgramme(selectedProgramme);
    invalidate();
    return selectedProgramme;
  }

  /**
   * Steps the selection by next positions, found with indexOf. Example: with three boxes, the last
   * selected and next = 1, the index becomes 3, so the listener is told to move time forward and
   * the selection stays. When nothing is selected, indexOf gives -1, so next = 1 selects the first
   * box.
   */
  @Nullable
  public Programme selectNextProgramme(int next) {
    int index = activeProgrammesList.indexOf(selectedProgramme);
    index += next;
    if (index >= 0 && index < activeProgrammesList.size()) {
      selectedProgramme = activeProgrammesList.get(index);
    } else if (index < 0) {
      onSelectedTimeChanged.onTimeChanged(false);
    } else {
      onSelectedTimeChanged.onTimeChanged(true);
    }

    epgItem.setSelectedProgramme(selectedProgramme);
    invalidate();

    // Placeholder rows still move and draw the selection but report null to the caller.
    return programmesState == ProgrammesState.OK ? selectedProgramme : null;
  }

  /**
   * True when the requested start equals the stored block start.
   */
  public boolean isTimeBlockChanged(long startTimeRequest) {
    return currentTimeBlockStart == startTimeRequest;
  }

  /**
   * Example: a block starting at 18:00 in millis ends at 20:00; every box width is a fraction of
   * this span.
   */
  public void setTimeBlock(long startTimeRequest) {
    currentTimeBlockStart = startTimeRequest;
    // a time block spans two hours
    currentTimeBlockEnd = 7200000L + startTimeRequest;
    invalidate();
  }

  public void setOnSelectedTimeChangedListener(EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged) {
    this.onSelectedTimeChanged = onSelectedTimeChanged;
  }

  public boolean isStateOk() {
    return programmesState == ProgrammesState.OK;
  }

  /**
   * The order matters: the block is set first because placeholders and clipping read its bounds,
   * and the state is stored before createFakeProgramme reads it.
   */
  public void setProgrammes(Long reqTimeBlock, List<Programme> programmes, final ProgrammesState programmesState) {
    setTimeBlock(reqTimeBlock);

    this.programmesState = programmesState;
    // A null or empty list under OK becomes EMPTY, so the placeholder gets the no-programmes
    // title.
    if ((programmes == null || programmes.isEmpty()) && this.programmesState == ProgrammesState.OK) {
      this.programmesState = ProgrammesState.EMPTY;
    }

    programmesList.clear();
    if (programmes == null
        || programmes.isEmpty()
        || this.programmesState != ProgrammesState.OK) {
      // Under LOADING, EMPTY or LOCKED, any supplied programmes are dropped, and one placeholder
      // spans the whole block.
      programmesList.add(createFakeProgramme(currentTimeBlockStart, currentTimeBlockEnd));
    } else {
      programmesList.addAll(programmes);
    }

    formActiveProgrammesList();
  }

  /**
   * The title follows programmesState; under OK it stays empty until setEmptyTitleName overwrites
   * it.
   */
  private Programme createFakeProgramme(long start, long end) {
    Programme programme = new Programme();

    String title = "";

    switch (programmesState) {
      case LOADING:
        title = loadingConst;
        break;
      case EMPTY:
        title = noProgramsConst;
        break;
      case LOCKED:
        title = channelLockedConst;
        break;
    }

    programme.setTitle(title);
    programme.setDescription("");
    programme.setStart(new Date(start));
    programme.setStop(new Date(end));
    return programme;
  }

  private void formActiveProgrammesList() {
    activeProgrammesList.clear();
    for (Programme p : programmesList) {
      // The overlap test is strict, so a programme that stops exactly at the block start is left
      // out.
      if (p.getStop().getTime() > currentTimeBlockStart
              && p.getStart().getTime() < currentTimeBlockEnd) {
        activeProgrammesList.add(new ProgrammeV(p));
      }
    }
    // Uses Programme's natural ordering on the wrapped copies.
    Collections.sort(activeProgrammesList);

    // Placeholders added below never get checkMinSize, so their isMinSize stays false.
    for (ProgrammeV p : activeProgrammesList) {
      p.checkMinSize();
    }

    // Reached only when real programmes all fall outside the block; a state placeholder from
    // setProgrammes always spans the block and passes the filter.
    if (activeProgrammesList.size() <= 0) {
      Log.e("EPGPLACE", " epg is empty! ");

      ProgrammeV fake = new ProgrammeV(createFakeProgramme(currentTimeBlockStart, currentTimeBlockEnd));
      setEmptyTitleName(fake);

      activeProgrammesList.add(fake);
    } else {
      //create programmes from first to last for time range from currentTimeBlockStart to currentTimeBlockEnd
      ProgrammeV lastProg = (ProgrammeV) activeProgrammesList.get(activeProgrammesList.size() - 1);

      // Compares the programme's real stop, not its clipped one. Example: a block from 18:00 to
      // 20:00 whose last programme ends at 19:30 gets a placeholder from 19:30 to 20:00. Only edge
      // gaps are filled; gaps between programmes are not.
      if (lastProg != null
              && lastProg.getStop().getTime() < currentTimeBlockEnd) {
        ProgrammeV fake = new ProgrammeV(createFakeProgramme(lastProg.getStop().getTime(), currentTimeBlockEnd));
        setEmptyTitleName(fake);
        Log.d("EPGPLACE", " added fake to end " + fake);
        activeProgrammesList.add(fake);
      }

      // Done after the trailing check, so inserting at index 0 does not change which box counted
      // as last.
      ProgrammeV firstProgram = (ProgrammeV) activeProgrammesList.get(0);
      if (firstProgram != null
              && firstProgram.getStart().getTime() > currentTimeBlockStart) {
        ProgrammeV fake = new ProgrammeV(createFakeProgramme(currentTimeBlockStart, firstProgram.getStart().getTime()));
        setEmptyTitleName(fake);
        Log.d("EPGPLACE", " added fake to start " + fake);
        activeProgrammesList.add(0, fake);
      }
    }
  }

  private void setEmptyTitleName(ProgrammeV fake) {
    fake.setTitle(noProgramsConst);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Must run first: it sets each box's beginX, which the selection overlay reads below.
    drawProgrammeList(canvas);

    // curX is the indicator position for this block from EpgIndicatorCalcUtil; the overlay splits
    // the selected box at it.
    if (selectedProgramme != null) {
      float curX = EpgIndicatorCalcUtil.calculateIndicatorX(canvas.getWidth(), currentTimeBlockStart, currentTimeBlockEnd, 0);
      drawSelectedProgramme(canvas, selectedProgramme.beginX, curX, selectedProgramme, selectedPaintPast, selectedPaintFuture, strokePaint);
    }
  }

  private void drawProgrammeList(Canvas canvas) {
    float xb = 0;
    for (ProgrammeV programme : activeProgrammesList) {
      // Boxes are placed end to end in list order, so each begins where the previous box ended.
      programme.beginX = xb;
      xb = drawProgrammePrepareAndDraw(canvas, xb, programme);
    }
  }

  /**
   * With a selection in the row, the selected box gets the past colour and the others get the
   * selected-row or min-size paint; without one, they get the plain or min-size paint.
   */
  private float drawProgrammePrepareAndDraw(Canvas canvas, float xb, ProgrammeV programme) {
    Paint mainPaint;
    if (selectedProgramme != null) {
      if (selectedProgramme.equals(programme)) {
        mainPaint = selectedPaintPast;
      } else {
        mainPaint = !programme.isMinSize ? selectedRowPaint : minSizePaint;
      }
    } else {
      mainPaint = programme.isMinSize ? minSizePaint : paint;
    }

    return drawProgramme(canvas, xb, programme, mainPaint, strokePaint);
  }

  private float drawSelectedProgramme(Canvas canvas, float xb, float curX, ProgrammeV programme, Paint selectedPaintPast
                                      , Paint selectedPaintFuture, Paint strokePaint) {
    // Width is the clipped length over two hours times the canvas width. Example: 45 minutes on a
    // 1200 px canvas gives 2,700,000 / 7,200,000 × 1200 = 450 px.
    float xe = xb + programme.getLength() / 7.2E06F * canvas.getWidth();
    String title = programme.getTitle() != null ? programme.getTitle() : "";

    float titleWidth = nameTextPaint.measureText(title + "..." + "  ");
    // A box too narrow for its title plus an ellipsis and two spaces is widened to fit.
    if (titleWidth > xe - xb) {
      xe = xb + titleWidth;

      // If widening runs past the right edge, the box is shifted left to end there. Example: xb
      // 1100, title width 200 and canvas 1200 give xb 1000 and xe 1200.
      if (xe > canvas.getWidth()) {
        xb = canvas.getWidth() - titleWidth;
        xe = xb + titleWidth;
      }
    }

    // The future colour fills the whole box, then the past colour is painted from its left edge to
    // the indicator, clamped inside the box.
    drawBg(canvas, xb, xe, selectedPaintFuture, 0);
    if (curX > xe) {
      curX = xe;
    } else if (curX < xb) {
      curX = xb;
    }
    drawBg(canvas, xb, curX, selectedPaintPast, 0);
    drawBg(canvas, xb, xe, strokeUnderPaint, 0);
    drawBg(canvas, xb, xe, strokePaint, 0);
    drawBothText(canvas, title, programme, xb, xe);

    return xe;
  }

  private float drawProgramme(Canvas canvas, float xb, ProgrammeV programme, Paint mainPaint, Paint strokePaint) {
    float xe = xb + programme.getLength() / 7.2E06F * canvas.getWidth();

    drawBg(canvas, xb, xe, mainPaint, 0);
    drawBg(canvas, xb, xe, strokeUnderPaint, 0);
    drawBg(canvas, xb, xe, strokePaint, 0);
    drawBothText(canvas, programme.getTitle() != null ? programme.getTitle() : "", programme, xb, xe);

    return xe;
  }

  /**
   * A quarter of the text size, truncated: 20 gives 5, and 14 gives 3.
   */
  private int calcBaseLineShift(TextPaint p) {
    return (int) (p.getTextSize() / 4);
  }

  /**
   * Example: with top padding 14, name size 20, padding between 14 and description size 16, the
   * title baseline is at 34 and the description baseline is at 14+20+14+16+5 = 69.
   */
  private void drawBothText(Canvas canvas, String title, ProgrammeV programme, float xb, float xe) {
    float middle = paddingTop + nameTextPaint.getTextSize();
    // The text starts paddingLeft in from the box edge and is ellipsised to the box width minus
    // paddingRight.
    drawText(canvas, title, middle, xb, xe - xb - paddingRight, nameTextPaint);
    String description = programme.getDescription() != null ? programme.getDescription() : "";
    float descMiddle = paddingTop + nameTextPaint.getTextSize() + paddingBetween + descTextPaint.getTextSize();
    drawText(canvas, description, descMiddle + calcBaseLineShift(nameTextPaint), xb, xe - xb - paddingRight, descTextPaint);

    Log.d("EPG", " drawBothText descMiddle " + descMiddle + " paddingBottom " + paddingBottom);
  }

  /**
   * Insets all four sides by the margin argument; the callers here pass 0, so rectangles fill the
   * full view height.
   */
  void drawBg(Canvas canvas, float xb, float xe, Paint mainPaint, float xMargin) {
    canvas.drawRect(xb + xMargin
        , 0 + xMargin
        , xe - xMargin
        , canvas.getHeight() - xMargin, mainPaint);
  }

  void drawText(Canvas canvas, String text, float y, float xb, float lengthVisible, TextPaint paint) {
    canvas.drawText(TextUtils.ellipsize(text, paint, lengthVisible, TextUtils.TruncateAt.END).toString()
            , xb + paddingLeft
            , y
            , paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // The height fits both text lines with a quarter-size shift each. Example: 14 + 14 + 20 + 5 +
    // 16 + 4 + 14 = 87 px.
    int desiredHeight = (int) (paddingTop + paddingBetween + nameTextPaint.getTextSize() + calcBaseLineShift(nameTextPaint) + descTextPaint.getTextSize() + calcBaseLineShift(descTextPaint) + paddingBottom);
    int height;

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize  = MeasureSpec.getSize(heightMeasureSpec);

    // EXACTLY takes the parent's size, AT_MOST caps the desired height by it, and UNSPECIFIED
    // takes the desired height.
    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      if (heightMode == MeasureSpec.AT_MOST) {
        height = Math.min(desiredHeight, heightSize);
      } else {
        height = desiredHeight;
      }
    }

    Log.d("EPG", " onMeasure desiredHeight " + desiredHeight + " height " + height + " heightSize " + heightSize);

    setMeasuredDimension(widthMeasureSpec, height);
  }

  /**
   * Copies a programme and clamps its display times to the current block; as an inner class, it
   * must be built after setTimeBlock.
   */
  private class ProgrammeV extends Programme {
    long reminder = 0;
    long startForDisplay;
    long stopForDisplay;
    float beginX;
    boolean isMinSize;

    ProgrammeV(Programme programme) {
      setTitle(programme.getTitle());
      setDescription(programme.getDescription());
      setStart(programme.getStart());
      setStop(programme.getStop());

      startForDisplay = programme.getStart().getTime();
      stopForDisplay = programme.getStop().getTime();

      // Example: in an 18:00 to 20:00 block, a programme from 17:30 to 18:45 is shown from 18:00
      // to 18:45.
      if (startForDisplay < currentTimeBlockStart) {
        startForDisplay = currentTimeBlockStart;
      }

      if (stopForDisplay > currentTimeBlockEnd) {
        stopForDisplay = currentTimeBlockEnd;
      }
    }

    /**
     * reminder holds the shortfall below eight minutes, and is 0 otherwise. Example: a five-minute
     * programme gives 180,000 ms and is flagged.
     */
    void checkMinSize() {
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

    /**
     * The time getters return the clipped values, while getStart and getStop still return the
     * original dates.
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
}
