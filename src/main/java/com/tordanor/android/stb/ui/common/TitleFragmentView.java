/*
 * A leanback title bar that shows a title, an optional clock and a search button. The button
 * toggles an inline search field. Leanback fragments drive it through the TitleViewAdapter it
 * provides. Search follows a small state machine in which a click or IME search moves between
 * MAGNIFIER (field hidden) and CLEAR (field open). Back on key-up, or an empty search, returns to
 * MAGNIFIER and sends "" to the KeyBoardSearchButtonListener. NONE marks a search disabled by XML
 * attributes. Attributes are read before init so the disable flags apply when the views are wired.
 */
package com.tordanor.android.stb.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;

public class TitleFragmentView
        extends FrameLayout
        implements TitleViewAdapter.Provider {

    /**
     * The three values stored in searchButtonState: magnifier (search closed), clear (search field
     * open) and none (search disabled).
     */
    public static final int SEARCH_BUTTON_IS_MAGNIFIER = 0;
    public static final int SEARCH_BUTTON_IS_CLEAR = 1;
    public static final int SEARCH_BUTTON_IS_NONE = 2;

    private int searchButtonState = SEARCH_BUTTON_IS_MAGNIFIER;
    /**
     * The adapter reads searchView and outerSearchClickListener at call time, so it reflects
     * init's later changes.
     */
    TitleViewAdapter titleViewAdapter = new FullTitleAdapter();
    TextView titleView;
    @Nullable
    View clockView;
    @Nullable
    View searchView;

    private boolean isClockDisable;
    private boolean isSearchDisable;
    private String hintForSearchEditView;

    private Drawable clearIcon;
    private Drawable defaultSearchIcon;

    private EditText searchEditText;
    private View.OnClickListener outerSearchClickListener;
    @Nullable
    private KeyBoardSearchButtonListener keyBoardSearchButtonListener;

    /**
     * No attributes are read here, so the clock and search stay enabled.
     */
    public TitleFragmentView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TitleFragmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        attributesObtain(context, attrs, 0, 0);
        init(context);
    }

    public TitleFragmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributesObtain(context, attrs, defStyleAttr, 0);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleFragmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attributesObtain(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setTitle(CharSequence title) {
        // Both branches keep the title visible; null just clears the text.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            Log.d("TitleFragmentView", "setTitle VerticalFragment programsFragment 3 titleText == " + title);
        } else {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void attributesObtain(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        // Recycled in finally so the TypedArray is released even if a read throws. A missing hint
        // becomes "".
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleFragmentView, defStyleAttr, defResAttr);
        try {
            isClockDisable = ta.getBoolean(R.styleable.TitleFragmentView_clock_disable, false);
            isSearchDisable = ta.getBoolean(R.styleable.TitleFragmentView_search_disable, false);
            hintForSearchEditView = ta.getString(R.styleable.TitleFragmentView_search_edit_view_hint);
            if (hintForSearchEditView == null) hintForSearchEditView = "";
        } finally {
            ta.recycle();
        }
    }

    private void init(@NonNull Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.stb_custom_titleview_layout, this);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        clockView = rootView.findViewById(R.id.clock);

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.setOnEditorActionListener(onEditorActionListener);
        setHintForSearchEditView(hintForSearchEditView);

        searchView = rootView.findViewById(R.id.search_button);
        if (searchView != null) {
            // For an orb, the original icon is kept so it can be restored when search closes. The
            // platform clear icon is shown while the field is open.
            if (searchView instanceof SearchOrbView) {
                ((SearchOrbView) searchView).setOnOrbClickedListener(orbClickListener);
                defaultSearchIcon = ((SearchOrbView) searchView).getOrbIcon();
                // Context.getDrawable(int) exists from API 21; older devices load it through
                // Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
                } else
                    clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            } else {
                searchView.setOnClickListener(orbClickListener);
            }
        }
        // Nulling searchView after hiding it makes getSearchAffordanceView return null. It also
        // makes every later instanceof and null check skip the button.
        if (searchView != null & isSearchDisable) {
            searchView.setVisibility(View.INVISIBLE);
            searchButtonState = SEARCH_BUTTON_IS_NONE;
            searchView = null;
        }

        if (isClockDisable && clockView != null) {
            clockView.setVisibility(View.INVISIBLE);
            ((ClockTextView) clockView).switchClock(false);
            clockView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retBool;
        boolean isSearchButtonStateAsClear = searchButtonState == SEARCH_BUTTON_IS_CLEAR;
        // Only the key-up of Back closes search; the matching key-down still goes to super.
        boolean isActionUpKeyBack = event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;

        // Consuming the event keeps Back from leaving the screen while the search field is open.
        if (isSearchButtonStateAsClear && isActionUpKeyBack) {
            showSearchButtonAsMagnifier(true);
            retBool = true;
        } else {
            retBool = super.dispatchKeyEvent(event);
        }
        return retBool;
    }

    public void setKeyBoardSearchButtonListener(@Nullable KeyBoardSearchButtonListener keyBoardSearchButtonListener) {
        this.keyBoardSearchButtonListener = keyBoardSearchButtonListener;
    }

    /**
     * Passing true sends "" to the listener so it can treat the search as cleared.
     */
    public void showSearchButtonAsMagnifier(boolean isCallSearchButtonListenerOnKeyMethod) {
        showSearchButtonAsMagnifier();
        if (isCallSearchButtonListenerOnKeyMethod && keyBoardSearchButtonListener != null) {
            keyBoardSearchButtonListener.onKey("");
        }
    }

    /**
     * Resets the field without notifying the keyboard search listener.
     */
    public void cleanSearchEditViewWithOutEvents() {
        searchEditText.setText("");
        showSearchButtonAsMagnifier();
    }

    public void setHintForSearchEditView(@NonNull String hintForSearchEditView) {
        this.hintForSearchEditView = hintForSearchEditView;
        searchEditText.setHint(hintForSearchEditView);
    }

    /**
     * Clears and hides the field, hides the keyboard, returns to the magnifier state and restores
     * the orb's default icon.
     */
    private void showSearchButtonAsMagnifier() {
        searchEditText.setText("");
        searchEditText.setVisibility(View.INVISIBLE);
        keyboardHide();
        searchButtonState = SEARCH_BUTTON_IS_MAGNIFIER;
        if (searchView instanceof SearchOrbView)
            ((SearchOrbView) searchView).setOrbIcon(defaultSearchIcon);
    }

    private void keyboardHide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so it targets the keyboard opened for that field.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Toggles between closed and open search. The leanback listener from
     * setOnSearchClickedListener runs afterwards in both cases.
     */
    View.OnClickListener orbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (searchButtonState == SEARCH_BUTTON_IS_CLEAR) {
                showSearchButtonAsMagnifier(true);
            } else {
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                if (searchView instanceof SearchOrbView)
                    ((SearchOrbView) searchView).setOrbIcon(clearIcon);
                searchButtonState = SEARCH_BUTTON_IS_CLEAR;
            }
            if (outerSearchClickListener != null) {
                outerSearchClickListener.onClick(view);
            }
        }
    };

    public int getSearchButtonState() {
        return searchButtonState;
    }

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean retBool = false;
            // Other IME actions return false so default handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (keyBoardSearchButtonListener != null) {
                    keyBoardSearchButtonListener.onKey(searchEditText.getText().toString());
                }
                // Submitting empty text calls onKey("") here and again through
                // showSearchButtonAsMagnifier(true), closing the field.
                if (searchEditText.getText().toString().isEmpty()) {
                    showSearchButtonAsMagnifier(true);
                }
                keyboardHide();
                retBool = true;
            }
            return retBool;
        }
    };

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return titleViewAdapter;
    }

    public interface KeyBoardSearchButtonListener {
        void onKey(String searchText);
    }

    private class FullTitleAdapter extends TitleViewAdapter {

        @Override
        public View getSearchAffordanceView() {
            // Null when search is disabled, so leanback receives no search affordance.
            return searchView;
        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener listener) {
            Log.d("TitleFragmentView", "TitleViewAdapter setOnSearchClickedListener VerticalFragment  == " + listener);
            // Stored rather than attached, because orbClickListener must do its own toggle first.
            outerSearchClickListener = listener;
        }

        @Override
        public void setTitle(CharSequence titleText) {
            Log.d("TitleFragmentView", "TitleViewAdapter setTitle VerticalFragment programsFragment 2 titleText == " + titleText);
            TitleFragmentView.this.setTitle(titleText);
        }

        @Override
        public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
            if (searchView instanceof SearchOrbView)
                ((SearchOrbView) searchView).setOrbColors(colors);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            // Only the search flag is honoured. INVISIBLE keeps the button's layout space, and a
            // disabled search stays hidden because searchView is null.
            if (searchView != null) {
                int newVisibility = (flags & SEARCH_VIEW_VISIBLE) == SEARCH_VIEW_VISIBLE
                        ? View.VISIBLE : View.INVISIBLE;
                searchView.setVisibility(newVisibility);
            }
        }
    }
}
