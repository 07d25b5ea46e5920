/*
 * A LinearLayout that acts as the main menu: it inflates the button-bar layout, hides the cards of
 * modules the user data turns off, and hooks every remaining card to key and touch listeners and
 * focus animations through MainBtnWrapper. An OK key-up or touch-up on the TV, VOD, catch-up,
 * radio or EPG card starts that screen through the select* methods. Account and device info either
 * open MainInfoActivity or, when the layout holds an inline info container, fill
 * MainInfoPropertiesTable and reveal that container with a circular animation centred on the
 * chosen card. chosenViewId, cxChosenView, cyChosenView and finalRadius are written when the panel
 * is shown and read again when it is hidden. Each constructor reads style attributes first, then
 * creates the listeners, then builds the views, because the wrap steps pass the listener fields
 * on.
 */
package com.tordanor.android.stb16.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AnimatorRes;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpListActivity;
import com.tordanor.android.stb16.ui.epg.EpgBaseActivity;
import com.tordanor.android.stb16.ui.main.info.MainInfoActivity;
import com.tordanor.android.stb16.ui.main.info.MainInfoPropertiesTable;
import com.tordanor.android.stb16.ui.main.speed.MainSpeedActivity;
import com.tordanor.android.stb16.ui.radio.RadioActivity;
import com.tordanor.android.stb16.ui.tv.TVActivity;
import com.tordanor.android.stb16.ui.vod.start.VodStartActivity;

public class MainButtonBar extends LinearLayout implements MainButtonBarItemSelectable {

    /**
     * Scroll amounts in pixels for one D-pad press while the info container has focus: no
     * horizontal movement, and 16 pixels up or down per press.
     */
    public static final int X_SCROLL_STEP = 0;
    public static final int Y_SCROLL_STEP = 16;

    /**
     * Created by createItemsListeners, which must run before initComponent. The wrap* methods hand
     * these fields to MainBtnWrapper, so reversing that order would attach null listeners.
     */
    private View.OnKeyListener onTVKeyListener;
    private View.OnTouchListener onTvTouchListener;
    private View.OnKeyListener onVodKeyListener;
    private View.OnTouchListener onVodTouchListener;
    private View.OnKeyListener onCatchUpKeyListener;
    private View.OnTouchListener onCatchUpTouchListener;
    private View.OnKeyListener onRadioKeyListener;
    private View.OnTouchListener onRadioTouchListener;
    private View.OnKeyListener onSettingsKeyListener;
    private View.OnTouchListener onSettingsTouchListener;
    private View.OnKeyListener onEpgKeyListener;
    private View.OnTouchListener onEpgTouchListener;
    private View.OnKeyListener onAccountInfoKeyListener;
    private View.OnTouchListener onAccountInfoTouchListener;
    private View.OnKeyListener onDeviceInfoKeyListener;
    private View.OnTouchListener onDeviceInfoTouchListener;

    /**
     * These defaults hold only for the one-argument constructor. When an AttributeSet is given,
     * obtainStyleAttributes overwrites all four, and any attribute left unset becomes
     * stb16_main_btn_without_anim rather than the value written here.
     */
    @AnimatorRes
    private int mainBtnTransitionAnimOnFocus = R.animator.stb16_main_btn_transition_anim_on_focus;
    @AnimatorRes
    private int mainBtnTransitionAnimOutFocus = R.animator.stb16_main_btn_transition_anim_out_focus;
    @AnimatorRes
    private int mainBtnAnimBgOnFocusCard = R.animator.stb16_main_btn_anim_bg_on_focus_card;
    @AnimatorRes
    private int mainBtnAnimBgOutFocusCard = R.animator.stb16_main_btn_anim_bg_out_focus_card;

    /**
     * Set by wrapSettingsItem. It stays null when the settings card is missing or GONE, which is
     * why the settings key listener checks it before forwarding keys.
     */
    private MainBtnWrapper.ContainerMenu containerSettingsBtn;

    /**
     * Null when the inflated layout has no inline info panel. selectAccountInfo and
     * selectDeviceInfo then fall back to starting MainInfoActivity.
     */
    private View infoContainer;
    private MainInfoPropertiesTable mainInfoPropertiesTable;

    /**
     * -1 (View.NO_ID) means no card was chosen, so findViewById finds nothing. The info listeners
     * store the card's id here, showInfoContainer uses it to centre the reveal, and
     * hideInfoContainer uses it to give focus back to the card before resetting it.
     */
    @IdRes
    private int chosenViewId = -1;
    /**
     * Written by showInfoContainer on API 21 and later, and read by hideInfoContainer so the
     * closing reveal shrinks from the same centre and radius it grew to.
     */
    private int finalRadius;
    private int cxChosenView;
    private int cyChosenView;

    public MainButtonBar(Context context) {
        super(context);
        createItemsListeners();
        initComponent();
    }

    public MainButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor has no attributes and skips this step, so the field
        // initialisers stay in effect.
        obtainStyleAttributes(attrs, 0, 0);
        createItemsListeners();
        initComponent();
    }

    public MainButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        createItemsListeners();
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainButtonBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);
        createItemsListeners();
        initComponent();
    }

    /**
     * Reads the four animator resource ids from the Stb16MainButtonBarPremSp styleable, taking
     * defStyle and defStyleRes into account. A null attrs leaves every field as initialised.
     */
    private void obtainStyleAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        if (attrs != null) {
            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.Stb16MainButtonBarPremSp,
                    defStyle, defStyleRes);

            mainBtnTransitionAnimOnFocus = styledAttributes.getResourceId(R.styleable.Stb16MainButtonBarPremSp_items_on_focus_transition_anim
                    , R.animator.stb16_main_btn_without_anim);
            mainBtnTransitionAnimOutFocus = styledAttributes.getResourceId(R.styleable.Stb16MainButtonBarPremSp_items_out_focus_transition_anim
                    , R.animator.stb16_main_btn_without_anim);

            mainBtnAnimBgOnFocusCard = styledAttributes.getResourceId(R.styleable.Stb16MainButtonBarPremSp_items_on_focus_bg_anim
                    , R.animator.stb16_main_btn_without_anim);
            mainBtnAnimBgOutFocusCard = styledAttributes.getResourceId(R.styleable.Stb16MainButtonBarPremSp_items_out_focus_bg_anim
                    , R.animator.stb16_main_btn_without_anim);
        }
    }

    /**
     * Each call only assigns its own pair of listener fields and reads nothing else, so their
     * order here does not matter. All of them must be done before initComponent.
     */
    private void createItemsListeners() {
        settingsListenersCreate();
        epgListenersCreate();
        accountInfoListenersCreate();
        deviceInfoListenersCreate();
        tvListenersCreate();
        vodListenersCreate();
        cathUpListenersCreate();
        radioListenersCreate();
    }

    private void initComponent() {
        // The layout is inflated into this view, so the later findViewById calls find the cards.
        // makeModulesGoneIfNeeded must run before the wrap* calls, because each wrap skips a GONE
        // card and so leaves a disabled module with no listeners or animations.
        LayoutInflater.from(getContext()).inflate(R.layout.stb16_main_button_bar, this);
        makeModulesGoneIfNeeded();
        prepareInfoContainerIfNeeded();

        // One wrapper serves every card. Each card is wrapped twice: once on the card itself with
        // its listeners and the transition animators, and once on its inner background view with
        // null listeners, the background animators and bgCardStateChangeable.
        MainBtnWrapper mainBtnWrapper = new MainBtnWrapper();
        final MainBtnWrapper.ContainerAnimation containerTvBtn = wrapTVItem(mainBtnWrapper);
        wrapCathUpItem(mainBtnWrapper);
        wrapVodItem(mainBtnWrapper);
        wrapRadioItem(mainBtnWrapper);
        wrapSettingsItem(mainBtnWrapper);
        wrapEpgItem(mainBtnWrapper);
        wrapAccountInfoItem(mainBtnWrapper);
        wrapDeviceInfoItem(mainBtnWrapper);

        // The focus request is posted so it runs on a later pass of the UI thread, not inside
        // construction. It is skipped in the layout editor, and also when the TV card is disabled,
        // because wrapTVItem then returns null and no card gets initial focus from here.
        if (!isInEditMode() && containerTvBtn != null) {
            containerTvBtn.imageButton.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("MainButton", "containerTvBtn.imageButton.requestFocus()" + containerTvBtn.imageButton);
                    containerTvBtn.imageButton.requestFocus();
                }
            });
        }
    }

    /**
     * Wires the optional inline info panel. Its OK button hides the panel and then clears the
     * table. A touch anywhere on the panel is consumed and pulls focus to it, so the touch does
     * not reach the cards beneath. Its key listener handles closing and scrolling.
     */
    private void prepareInfoContainerIfNeeded() {
        infoContainer = findViewById(R.id.info_container);
        if (infoContainer != null) {
            View infoButton = findViewById(R.id.btn_info_OK);
            mainInfoPropertiesTable = (MainInfoPropertiesTable) findViewById(R.id.info_table);
            final View scrollView = findViewById(R.id.info_container_scrol);
            if (infoButton != null && mainInfoPropertiesTable != null) {
                View.OnClickListener onInfoButtonClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("MainButton", "onClick onInfoButtonClickListener");
                        // hideInfoContainer calls saveOptions before this clearProperties runs, so
                        // options are saved from the filled table.
                        hideInfoContainer();
                        mainInfoPropertiesTable.clearProperties();
                    }
                };
                infoButton.setOnClickListener(onInfoButtonClickListener);
            }

            infoContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("MainButton", "onTouch infoContainer!!!");
                    infoContainer.requestFocus();
                    Log.d("MainButton", "onTouch infoContainer focus" + infoContainer.hasFocus() + infoContainer.hasFocusable());
                    return true;
                }
            });

            infoContainer.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("MainButton", "KeyEvent infoContainer " + event);
                    // OK key-up or BACK closes the panel. D-pad down and up scroll the inner
                    // scroll view by Y_SCROLL_STEP, for example 16 pixels per press.
                    if (UtilsCore.isOKButtonKeyUp(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK) {
                        hideInfoContainer();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (scrollView != null) {
                            scrollView.scrollBy(X_SCROLL_STEP, Y_SCROLL_STEP);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (scrollView != null && scrollView instanceof ScrollView) {
                            scrollView.scrollBy(X_SCROLL_STEP, -Y_SCROLL_STEP);
                        }
                    }
                    // Every key is consumed while the panel holds focus, so other keys, left and
                    // right among them, do nothing else until the panel is closed.
                    return true;
                }
            });
        }
    }

    /**
     * Reads the module flags from UserData and sets each disabled module's card to GONE. A
     * disabled EPG also hides its separate menu item. A view missing from the layout is skipped.
     */
    private void makeModulesGoneIfNeeded() {
        UserData userData = UtilsCore.getUserData(getContext());
        if (!userData.isEpgEnabled()) {
            View epgView = findViewById(R.id.main_card_view_epg);
            if (epgView != null) {
                epgView.setVisibility(GONE);
            }
            epgView = findViewById(R.id.main_menu_item_epg);
            if (epgView != null) {
                epgView.setVisibility(GONE);
            }
        }

        if (!userData.isTvEnabled()) {
            View epgView = findViewById(R.id.main_card_view_tv);
            if (epgView != null) {
                epgView.setVisibility(GONE);
            }
        }

        if (!userData.isRadioEnabled()) {
            View radioView = findViewById(R.id.main_card_view_radio);
            if (radioView != null) {
                radioView.setVisibility(GONE);
            }
        }

        if (!userData.isVodEnabled()) {
            View radioView = findViewById(R.id.main_card_view_vod);
            if (radioView != null) {
                radioView.setVisibility(GONE);
            }
        }

        if (!userData.isCatchupEnabled()) {
            View radioView = findViewById(R.id.main_card_view_catch_up);
            if (radioView != null) {
                radioView.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the panel and moves focus into it so its key listener gets the D-pad. Before Lollipop
     * it simply becomes visible. From Lollipop on, it is revealed by a circle growing from the
     * centre of the chosen card.
     */
    private void showInfoContainer() {
        Log.d("MainButton", "infoCont focus" + infoContainer.hasFocus() + infoContainer.hasFocusable());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            infoContainer.setVisibility(VISIBLE);
            infoContainer.setFocusable(true);
            infoContainer.setFocusableInTouchMode(true);
            infoContainer.requestFocus();
        } else {
            ViewParent infoContainerParent = infoContainer.getParent();
            View chosenView = findViewById(chosenViewId);
            // Reset to 0 first, so if no card is found (chosenViewId still -1) the reveal grows
            // from (0,0) and not from a centre left over from an earlier call.
            cxChosenView = 0;
            cyChosenView = 0;
            if (chosenView != null) {
                cxChosenView = (chosenView.getLeft() + chosenView.getRight()) / 2;
                cyChosenView = (chosenView.getTop() + chosenView.getBottom()) / 2;
                // shift the center into the coordinates of the info container's parent
                ViewParent viewParent = chosenView.getParent();
                // Adds the left and top of each ancestor until the info container's parent is
                // reached. For example, a card centred at (100,50) inside a row at left 40 and top
                // 200, whose parent is that container's parent, gives (140,250).
                while (viewParent != null && !infoContainerParent.equals(viewParent)) {
                    Log.d("MainButton", " showInfoContainer  whileCircle");
                    cxChosenView += ((View) viewParent).getLeft();
                    cyChosenView += ((View) viewParent).getTop();
                    viewParent = viewParent.getParent();
                }
            }

            int cxContainer = (infoContainer.getLeft() + infoContainer.getRight()) / 2;
            int cyContainer = (infoContainer.getTop() + infoContainer.getBottom()) / 2;
            int distanceBetweenXCenter = Math.abs(cxContainer - cxChosenView);
            int distanceBetweenYCenter = Math.abs(cyContainer - cyChosenView);

            // The largest side plus the horizontal and vertical distances between the two centres.
            // This is never less than the distance from the computed centre to the container's
            // farthest corner, so the circle ends up covering it. Example: an 800x600 container
            // centred at (400,300) with the card centre at (140,250) gives 800+260+50 = 1110.
            finalRadius = Math.max(infoContainer.getWidth(), infoContainer.getHeight()) + distanceBetweenXCenter + distanceBetweenYCenter;
            Animator anim = ViewAnimationUtils.createCircularReveal(infoContainer, cxChosenView, cyChosenView, 0, finalRadius);
            // The view is made visible just before the animation starts so the growing circle is
            // drawn. Focusability is turned on only after that, so requestFocus can land on the
            // container.
            infoContainer.setVisibility(View.VISIBLE);
            anim.start();
            infoContainer.setFocusable(true);
            infoContainer.setFocusableInTouchMode(true);
            infoContainer.requestFocus();

            Log.d("MainButton", "infoCont focus" + infoContainer.hasFocus() + infoContainer.hasFocusable());
        }
    }

    /**
     * Focusability is removed first so focus can go back to a card. The table options are saved
     * while its contents are still loaded. Before Lollipop the panel becomes INVISIBLE at once.
     * Later versions run the reveal backwards and set GONE only when the animation ends, so the
     * content stays drawn while the circle shrinks.
     */
    private void hideInfoContainer() {
        infoContainer.setFocusable(false);
        infoContainer.setFocusableInTouchMode(false);
        mainInfoPropertiesTable.saveOptions();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            infoContainer.setVisibility(INVISIBLE);
        } else {
            Animator anim = ViewAnimationUtils.createCircularReveal(infoContainer, cxChosenView, cyChosenView, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    infoContainer.setVisibility(GONE);
                }
            });
            anim.start();
        }

        // Focus goes back to the card that opened the panel, and the id is reset to -1 only when
        // that card was found.
        View chosenview = findViewById(chosenViewId);
        if (chosenview != null) {
            chosenview.requestFocus();
            Log.d("MainButton", "chosenview.requestFocus();" + chosenview.hasFocus() + chosenview.hasFocusable());
            chosenViewId = -1;
        }
    }

    /**
     * Radio card: an OK key-up, as judged by UtilsCore.isOKButtonKeyUp, or a touch ACTION_UP
     * starts the radio screen. Only that key returns true, so D-pad keys stay free for normal
     * focus movement between cards.
     */
    private void radioListenersCreate() {
        onRadioKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    selectRadio();
                }
                return handleResult;
            }
        };

        onRadioTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                boolean handleResult = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleResult = true;
                    selectRadio();
                }
                return handleResult;
            }
        };
    }

    private void cathUpListenersCreate() {
        onCatchUpKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    selectCatchUp();
                }
                return handleResult;
            }
        };

        // Unlike the radio listener, this returns false even after handling ACTION_UP, so the
        // touch still goes on to the view's own handling.
        onCatchUpTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectCatchUp();
                }
                return handleResult;
            }
        };
    }

    private void vodListenersCreate() {
        onVodKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    selectVod();
                }
                return handleResult;
            }
        };

        onVodTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectVod();
                }
                return handleResult;
            }
        };
    }

    /**
     * TV card listeners follow the same pattern: OK key-up is consumed and starts TV, while
     * touch-up starts TV but reports the event as not handled.
     */
    private void tvListenersCreate() {
        onTVKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("MainButton", "onKey" + v);
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    selectTV();
                }
                return handleResult;
            }
        };

        onTvTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectTV();
                }
                return handleResult;
            }
        };
    }

    /**
     * The device-info listeners store v.getId() in chosenViewId before selecting.
     * showInfoContainer needs that id to place the reveal centre, and hideInfoContainer needs it
     * to give focus back.
     */
    private void deviceInfoListenersCreate() {
        onDeviceInfoKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("MainButton", "onKey" + v);
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    chosenViewId = v.getId();
                    selectDeviceInfo();
                }
                return handleResult;
            }
        };

        onDeviceInfoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    chosenViewId = v.getId();
                    selectDeviceInfo();
                }
                return handleResult;
            }
        };
    }

    /**
     * Same as device info, except that the account table is loaded. The chosen id is recorded the
     * same way for the reveal and for restoring focus.
     */
    private void accountInfoListenersCreate() {
        onAccountInfoKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("MainButton", "onKey" + v);
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    chosenViewId = v.getId();
                    selectAccountInfo();
                }
                return handleResult;
            }
        };

        onAccountInfoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    chosenViewId = v.getId();
                    selectAccountInfo();
                }
                return handleResult;
            }
        };
    }

    /**
     * EPG card: OK key-up is consumed and opens the EPG, and touch-up opens it without consuming
     * the event.
     */
    private void epgListenersCreate() {
        onEpgKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("MainButton", "onKey" + v);
                boolean handleResult = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    handleResult = true;
                    selectEpg();
                }
                return handleResult;
            }
        };

        onEpgTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectEpg();
                }
                return handleResult;
            }
        };
    }

    /**
     * The settings card sends every ACTION_DOWN key to its card menu and returns the menu's
     * answer, so the menu decides which keys it takes. Key-up events are never consumed here. A
     * touch-up calls selectSettings.
     */
    private void settingsListenersCreate() {
        onSettingsKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handleResult = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (containerSettingsBtn != null && containerSettingsBtn.menu != null) {
                        handleResult = containerSettingsBtn.menu.onKeyDown(keyCode, event);
                    }
                }
                return handleResult;
            }
        };

        onSettingsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleResult = false;
                Log.d("MainButton", "onTouch" + event.getAction() + v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectSettings();
                }
                return handleResult;
            }
        };
    }

    /**
     * The card is wrapped twice: first the card itself gets the listeners and the transition
     * animators, then the background view gets the background animators, with
     * bgCardStateChangeable keeping its selected state in line with the card's focus.
     */
    private void wrapDeviceInfoItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_device_info);
        if (view != null && view.getVisibility() != GONE) {
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_device_info,
                    onDeviceInfoKeyListener, onDeviceInfoTouchListener,
                    R.id.main_card_view_device_info,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);


            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_device_info,
                    null, null,
                    R.id.device_info_cardBackgroundColor, getContext(),
                    mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
    }

    private void wrapAccountInfoItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_account_info);
        if (view != null && view.getVisibility() != GONE) {
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_account_info,
                    onAccountInfoKeyListener, onAccountInfoTouchListener,
                    R.id.main_card_view_account_info,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);

            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_account_info,
                    null, null,
                    R.id.account_info_cardBackgroundColor, getContext(),
                    mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
    }

    private void wrapEpgItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_epg);
        if (view != null && view.getVisibility() != GONE) {
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_epg, onEpgKeyListener, onEpgTouchListener,
                    R.id.main_card_view_epg,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);

            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_epg, null, null,
                    R.id.epg_cardBackgroundColor,
                    getContext(), mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
    }

    /**
     * wrapCardMenu has to come first: its returned container feeds the settings key listener, and
     * its btnFocusChangeListener is passed to the transition wrap below. The card is dereferenced
     * there without a null check.
     */
    private void wrapSettingsItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_settings);
        if (view != null && view.getVisibility() != GONE) {
            containerSettingsBtn = mainBtnWrapper.
                    wrapCardMenu(this, R.id.main_card_view_settings, onSettingsKeyListener, onSettingsTouchListener,
                            R.id.main_settings_menu,
                            R.id.main_settings_icon_container);


            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_settings, null,
                    null, R.id.settings_cardBackgroundColor,
                    getContext(), mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);

            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_settings, null, null,
                    R.id.main_card_view_settings,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, containerSettingsBtn.btnFocusChangeListener);
        }
    }

    private void wrapRadioItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_radio);
        if (view != null && view.getVisibility() != GONE) {
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_radio, onRadioKeyListener, onRadioTouchListener,
                    R.id.main_card_view_radio,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);

            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_radio, null, null,
                    R.id.radio_cardBackgroundColor,
                    getContext(), mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
    }

    private void wrapVodItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_vod);
        if (view != null && view.getVisibility() != GONE) {
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_vod, onVodKeyListener, onVodTouchListener,
                    R.id.main_card_view_vod,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);

            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_vod, null, null,
                    R.id.vod_cardBackgroundColor,
                    getContext(), mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
    }

    private void wrapCathUpItem(MainBtnWrapper mainBtnWrapper) {
        View view = findViewById(R.id.main_card_view_catch_up);
        if (view != null && view.getVisibility() != GONE) {
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_catch_up, onCatchUpKeyListener, onCatchUpTouchListener,
                    R.id.main_card_view_catch_up,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);

            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_catch_up, null, null,
                    R.id.catch_up_cardBackgroundColor,
                    getContext(), mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
    }

    /**
     * Returns the container from the transition wrap so initComponent can focus its imageButton.
     * Returns null when the TV card is missing or GONE.
     */
    private MainBtnWrapper.ContainerAnimation wrapTVItem(MainBtnWrapper mainBtnWrapper) {
        MainBtnWrapper.ContainerAnimation result = null;
        View view = findViewById(R.id.main_card_view_tv);
        if (view != null && view.getVisibility() != GONE) {
            result = mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_tv, onTVKeyListener, onTvTouchListener,
                    R.id.main_card_view_tv,
                    getContext(), mainBtnTransitionAnimOnFocus, mainBtnTransitionAnimOutFocus, null);
            mainBtnWrapper.wrapBtnAnimator(this, R.id.main_card_view_tv, null, null,
                    R.id.tv_cardBackgroundColor,
                    getContext(), mainBtnAnimBgOnFocusCard, mainBtnAnimBgOutFocusCard, null)
                    .setAnimateViewStateChangeable(bgCardStateChangeable);
        }
        return result;
    }

    /**
     * Keeps a card's background view selected to match whether its parent card holds focus. The
     * state is set before the focus-in animation and again after the focus-out animation, so the
     * selected look comes on before growing and goes off only once shrinking is done. The other
     * two hooks do nothing.
     */
    MainBtnWrapper.AnimateViewStateChangeable bgCardStateChangeable = new MainBtnWrapper.AnimateViewStateChangeable() {
        @Override
        public void prepareOnFocusStateBeforeAnimation(View view) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                view.setSelected(((View) parent).hasFocus());
            }
        }

        @Override
        public void prepareOnFocusStateAfterAnimation(View view) {
        }

        @Override
        public void prepareOutFocusStateBeforeAnimation(View view) {
        }

        @Override
        public void prepareOutFocusStateAfterAnimation(View view) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                view.setSelected(((View) parent).hasFocus());
            }
        }
    };

    /**
     * Each select method here delegates to a static launcher on the target activity, passing this
     * view's context.
     */
    @Override
    public void selectTV() {
        TVActivity.moveToTVScreen(getContext());
    }

    @Override
    public void selectRadio() {
        RadioActivity.moveToRadioScreen(getContext());
    }

    @Override
    public void selectVod() {
        VodStartActivity.moveToVodScreen(getContext());
    }

    @Override
    public void selectCatchUp() {
        CatchUpListActivity.moveToCatchUpScreen(getContext());
    }

    @Override
    public void selectSettings() {
    }

    @Override
    public void selectEpg() {
        EpgBaseActivity.moveToEpgActivity(getContext());
    }

    /**
     * Starts MainSpeedActivity with this view's context.
     */
    @Override
    public void selectSpeedTest() {
        MainSpeedActivity.showMainSpeedActivity(getContext());
    }

    /**
     * With no inline panel, MainInfoActivity is started and the ACCOUNT_INFO ordinal is passed as
     * an int. Otherwise the account properties are loaded first and the panel is revealed after,
     * so the content is already there as the circle grows.
     */
    @Override
    public void selectAccountInfo() {
        if (infoContainer == null) {
            MainInfoActivity.showInfoActivity(getContext(), MainInfoActivity.InfoType.ACCOUNT_INFO.ordinal());
        } else {
            if (mainInfoPropertiesTable != null) {
                mainInfoPropertiesTable.loadAccountProperties();
            }
            showInfoContainer();
        }
    }

    /**
     * Same as selectAccountInfo but for DEVICE_INFO. This also loads the device options, which
     * hideInfoContainer later saves through saveOptions.
     */
    @Override
    public void selectDeviceInfo() {
        if (infoContainer == null) {
            MainInfoActivity.showInfoActivity(getContext(), MainInfoActivity.InfoType.DEVICE_INFO.ordinal());
        } else {
            if (mainInfoPropertiesTable != null) {
                mainInfoPropertiesTable.loadDeviceProperties();
                mainInfoPropertiesTable.loadDeviceOption();
            }
            showInfoContainer();
        }
    }
}
