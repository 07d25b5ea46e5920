/*
 * Looks up a button and its companion views by id inside a parent layout, attaches the given key,
 * touch and click listeners, and returns a container holding those views. One menu variant shows a
 * menu while focus is on the button or the menu and hides it otherwise; the card variant builds a
 * similar focus handler but only stores it on the container. The animator variant loads two
 * animator sets from resources, aims both at an icon view, and starts one when focus is gained and
 * the other when it is lost. The animation variants' focus handlers are kept per view in a map
 * owned by this wrapper and fanned out by one shared dispatcher, so several handlers can run on
 * the same button.
 */
package com.tordanor.android.stb16.ui.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.AnimatorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainBtnWrapper {
    /**
     * Per-view focus listeners in registration order, filled only by addFocusListener; nothing
     * here removes entries, so they live as long as this wrapper.
     */
    private Map<View, List<View.OnFocusChangeListener>> listenerMap = new HashMap<>();

    // Dispatches a focus change to every listener registered for the view through addFocusListener
    private final View.OnFocusChangeListener buttonFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only addFocusListener installs this dispatcher, and it does so after putting a list
            // in the map, so a list exists for v whenever this runs.
            for (View.OnFocusChangeListener focusChangeListener: listenerMap.get(v)) {
                focusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * Base step for every wrap method: each null listener is skipped rather than cleared, so
     * listeners the view already has stay in place. The button id must resolve under parent for
     * any non-null listener to be attached.
     */
    public Container wrapBtn(ViewGroup parent, @IdRes int btnId,
                             @Nullable View.OnKeyListener onKeyListener,
                             @Nullable View.OnTouchListener onTouchListener,
                             @Nullable View.OnClickListener onClickListener) {
        Container container = new Container();
        container.parent = parent;
        container.imageButton = parent.findViewById(btnId);
        if (onKeyListener != null)
            container.imageButton.setOnKeyListener(onKeyListener);
        if (onTouchListener != null)
            container.imageButton.setOnTouchListener(onTouchListener);
        if (onClickListener != null)
            container.imageButton.setOnClickListener(onClickListener);
        return container;
    }

    public ContainerMenu wrapBtnMenu(ViewGroup parent, @IdRes int btnId,
                                     @Nullable View.OnKeyListener onKeyListener,
                                     @Nullable View.OnTouchListener onTouchListener,
                                     @Nullable View.OnClickListener onClickListener,
                                     @IdRes int menuId) {
        // Reuses wrapBtn, then copies its parent and button into the menu container.
        final ContainerMenu container = new ContainerMenu(wrapBtn(parent, btnId, onKeyListener, onTouchListener, onClickListener));
        container.menu = parent.findViewById(menuId);

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Button and menu share this listener, and it checks both views instead of the
                // event's flag. Focus passing between them therefore leaves the menu shown and the
                // button selected, and the menu is removed from layout with GONE only when neither
                // holds focus.
                boolean focus = container.menu.hasFocus() || container.imageButton.hasFocus();
                if (focus) {
                    container.imageButton.setSelected(true);
                    container.menu.setVisibility(View.VISIBLE);
                } else {
                    container.imageButton.setSelected(false);
                    container.menu.setVisibility(View.GONE);
                }
            }
        };

        // Set directly on both views, replacing any focus listener they had and bypassing the
        // shared dispatcher.
        container.imageButton.setOnFocusChangeListener(onFocusChangeListener);
        container.menu.setOnFocusChangeListener(onFocusChangeListener);
        return container;
    }

    ContainerMenu wrapCardMenu(ViewGroup parent, @IdRes int cardId,
                               @Nullable View.OnKeyListener onKeyListener,
                               @Nullable View.OnTouchListener onTouchListener,
                               @IdRes int menuId,
                               @IdRes int iconCardId) {
        // Overload with no click listener.
        return wrapCardMenu(parent, cardId, onKeyListener, onTouchListener, null, menuId, iconCardId);
    }

    ContainerMenu wrapCardMenu(ViewGroup parent, @IdRes int cardId,
                               @Nullable View.OnKeyListener onKeyListener,
                               @Nullable View.OnTouchListener onTouchListener,
                               @Nullable View.OnClickListener onClickListener,
                               @IdRes int menuId,
                               @IdRes int iconCardId) {
        final ContainerMenu container = new ContainerMenu(wrapBtn(parent, cardId, onKeyListener, onTouchListener, onClickListener));
        container.menu = parent.findViewById(menuId);
        container.iconContainer = parent.findViewById(iconCardId);
        // When the menu can accept a selection target and the parent can act as one, the menu's
        // item actions are routed to the parent.
        if (container.menu instanceof MainButtonBarInterfaceUsable &&
                parent instanceof MainButtonBarItemSelectable) {
            ((MainButtonBarInterfaceUsable) container.menu).setButtonBarItemSelectable((MainButtonBarItemSelectable)parent);
        }

        // Swaps the icon card and the menu: when focused the menu shows and the icon hides, and
        // when unfocused the reverse. The handler is only stored on the container and is not
        // attached to any view here.
        container.btnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    container.iconContainer.setVisibility(View.GONE);
                    container.menu.setVisibility(View.VISIBLE);
                } else {
                    container.iconContainer.setVisibility(View.VISIBLE);
                    container.menu.setVisibility(View.GONE);
                }
            }
        };
        return container;
    }

    /**
     * View-Animation path: the icon stays hidden while the button is focused. On focus loss it is
     * shown, plays the out-of-focus animation and is hidden again by the end callback.
     */
    @Deprecated
    public ContainerAnimation wrapBtnAnimation(ViewGroup parent, @IdRes int btnId,
                                       @Nullable View.OnKeyListener onKeyListener,
                                       @Nullable View.OnTouchListener onTouchListener,
                                       @Nullable View.OnClickListener onClickListener,
                                       @IdRes int animatedIconId,
                                       final Context context,
                                       @AnimRes int animId) {

        ContainerAnimation container = new ContainerAnimation(wrapBtn(parent, btnId, onKeyListener, onTouchListener, onClickListener));
        container.animatedIcon = container.parent.findViewById(animatedIconId);
        container.outFocusAnimation = AnimationUtils.loadAnimation(context, animId);

        final ContainerAnimation finalContainer = container;
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalContainer.animatedIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean focus = finalContainer.imageButton.hasFocus();

                if (focus) {
                    finalContainer.animatedIcon.setVisibility(View.GONE);
                } else if (finalContainer.animatedIcon != null) {
                    finalContainer.animatedIcon.setVisibility(View.VISIBLE);
                    finalContainer.animatedIcon.startAnimation(finalContainer.outFocusAnimation);
                    // Attaching after start still catches the end callback, which arrives only
                    // when the animation finishes.
                    finalContainer.outFocusAnimation.setAnimationListener(animationListener);
                }
            }
        };

        addFocusListener(container.imageButton, onFocusChangeListener);
        return container;
    }

    ContainerAnimation wrapBtnAnimator(ViewGroup parent, @IdRes int btnId,
                                              @Nullable View.OnKeyListener onKeyListener,
                                              @Nullable View.OnTouchListener onTouchListener,
                                              @IdRes int animatedIconId,
                                              final Context context,
                                              @AnimatorRes int onFocusAnimId,
                                              @AnimatorRes int outOfFocusAnimId,
                                              @Nullable View.OnFocusChangeListener focusChangeListener) {
        // Overload with no click listener.
        return wrapBtnAnimator(parent, btnId, onKeyListener, onTouchListener, null, animatedIconId, context,
                onFocusAnimId, outOfFocusAnimId, focusChangeListener);
    }

    ContainerAnimation wrapBtnAnimator(ViewGroup parent, @IdRes int btnId,
                                       @Nullable View.OnKeyListener onKeyListener,
                                       @Nullable View.OnTouchListener onTouchListener,
                                       @Nullable View.OnClickListener onClickListener,
                                       @IdRes int animatedIconId,
                                       final Context context,
                                       @AnimatorRes int onFocusAnimId,
                                       @AnimatorRes int outOfFocusAnimId,
                                       @Nullable View.OnFocusChangeListener focusChangeListener) {

        final ContainerAnimation container = new ContainerAnimation(wrapBtn(parent, btnId, onKeyListener, onTouchListener, onClickListener));
        container.animatedIcon = container.parent.findViewById(animatedIconId);

        // The cast requires the resource to inflate to an AnimatorSet, and any other root type
        // throws ClassCastException here. Both sets animate the icon view, not the button.
        container.outFocusAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(context, outOfFocusAnimId);
        container.outFocusAnimator.setTarget(container.animatedIcon);

        container.onFocusAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(context, onFocusAnimId);
        container.onFocusAnimator.setTarget(container.animatedIcon);

        Animator.AnimatorListener onFocusAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The optional hooks are read from the container at callback time, so setting them
                // after wrapping still takes effect.
                if (container.animateViewStateChangeable != null) {
                    container.animateViewStateChangeable.prepareOnFocusStateBeforeAnimation(container.animatedIcon);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (container.animateViewStateChangeable != null) {
                    container.animateViewStateChangeable.prepareOnFocusStateAfterAnimation(container.animatedIcon);
                }
                // Card elevation is restored only when the icon is a CardView and ended exactly at
                // the translation given by the integer resource. A run that ends elsewhere, such
                // as a cancelled one, which still reaches onAnimationEnd, leaves the elevation
                // unchanged.
                if (container.animatedIcon.getTranslationY() == context.getResources().getInteger(R.integer.stb16_main_card_anim_translation)
                        && container.animatedIcon instanceof CardView) {
                    Log.d("8888", "onAnimationEnd");
                    ((CardView)container.animatedIcon).setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.stb16_main_card_elevation));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        Animator.AnimatorListener outFocusAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (container.animateViewStateChangeable != null) {
                    container.animateViewStateChangeable.prepareOutFocusStateBeforeAnimation(container.animatedIcon);
                }

                // Flattens the card as soon as focus leaves, before the motion starts.
                if (container.animatedIcon instanceof CardView) {
                    ((CardView)container.animatedIcon).setCardElevation(0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (container.animateViewStateChangeable != null) {
                    container.animateViewStateChangeable.prepareOutFocusStateAfterAnimation(container.animatedIcon);
                }
                if (container.animatedIcon instanceof CardView) {
                    // Flattens the card again at the end, clearing any elevation set in the
                    // meantime, for example by the on-focus end handler.
                    if (((CardView)container.animatedIcon).getCardElevation() > 0) {
                        ((CardView)container.animatedIcon).setCardElevation(0f);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        container.onFocusAnimator.addListener(onFocusAnimatorListener);
        container.outFocusAnimator.addListener(outFocusAnimatorListener);

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Decides from the button's current focus rather than the hasFocus argument. The
                // caller's listener gets the original arguments first.
                boolean focus = container.imageButton.hasFocus();

                if (focusChangeListener != null)
                    focusChangeListener.onFocusChange(v, hasFocus);

                if (focus) {
                    if (container.onFocusAnimator != null)
                        container.onFocusAnimator.start();
                } else {
                    if (container.outFocusAnimator != null)
                        container.outFocusAnimator.start();
                }
            }
        };

        // Registered through the dispatcher so this handler can run alongside other listeners
        // added to this button the same way.
        addFocusListener(container.imageButton, onFocusChangeListener);

        return container;
    }

    /**
     * Appends to the view's list, creating the list on first use; the same listener added twice
     * runs twice. The dispatcher is set only when the view has no focus listener yet. A view that
     * already carries one, such as the handler from wrapBtnMenu, keeps it, and the listed handlers
     * are not reached through it.
     */
    private void addFocusListener(View button, View.OnFocusChangeListener onFocusChangeListener) {
        List<View.OnFocusChangeListener> listenerList = listenerMap.get(button);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listenerMap.put(button, listenerList);
        }
        listenerList.add(onFocusChangeListener);
        if (button.getOnFocusChangeListener() == null)
            button.setOnFocusChangeListener(buttonFocusChangeListener);
    }

    /**
     * Hooks that wrapBtnAnimator's listeners call with the icon view: the on-focus pair runs
     * around the focus-gain set and the out-focus pair around the focus-loss set.
     */
    interface AnimateViewStateChangeable {
        void prepareOnFocusStateBeforeAnimation(View animatedView);
        void prepareOnFocusStateAfterAnimation(View animatedView);
        void prepareOutFocusStateBeforeAnimation(View animatedView);
        void prepareOutFocusStateAfterAnimation(View animatedView);
    }


    /**
     * Inner, not static, so each instance belongs to a wrapper. The constructors are
     * package-private, and the wrap methods create the instances.
     */
    public class Container {
        ViewGroup parent;
        public View imageButton;

        Container() {
        }

        /**
         * Shallow copy that lets subclasses extend a container built by wrapBtn; both containers
         * refer to the same view objects.
         */
        Container(Container c) {
            parent = c.parent;
            imageButton = c.imageButton;
        }
    }

    public class ContainerMenu extends Container {
        View menu;
        View iconContainer;
        /**
         * Filled only by wrapCardMenu; nothing here installs it on a view.
         */
        View.OnFocusChangeListener btnFocusChangeListener;

        ContainerMenu(Container c) {
            super(c);
        }
    }

    public class ContainerAnimation extends Container {
        android.view.animation.Animation onFocusAnimation;
        /**
         * Used by the wrapBtnAnimation path.
         */
        android.view.animation.Animation outFocusAnimation;

        /**
         * Loaded by wrapBtnAnimator, and both target animatedIcon.
         */
        AnimatorSet onFocusAnimator;
        AnimatorSet outFocusAnimator;

        View animatedIcon;

        /**
         * Null by default, in which case the animator listeners skip the hooks.
         */
        AnimateViewStateChangeable animateViewStateChangeable;
        public void setAnimateViewStateChangeable(AnimateViewStateChangeable animateViewStateChangeable) {
            this.animateViewStateChangeable = animateViewStateChangeable;
        }

        ContainerAnimation(Container c) {
            super(c);
        }
    }
}
