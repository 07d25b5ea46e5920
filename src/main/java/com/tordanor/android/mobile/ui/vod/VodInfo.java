/*
 * Shows one VOD as a card that inflates its own layout and fills it from a Vod: captions,
 * descriptions, credits, quality, rating, year, and a poster loaded with Picasso. Tapping the
 * click overlay runs the static expand or collapse height animation on the details section and
 * updates the line limits and the switch indicator. When the animation ends, the card reports the
 * section's visibility to the SwitchInfoClickListener if one is set. The play and trailer buttons,
 * and their captions, forward to the ClickPlayControlListener with a trailer flag. The expand and
 * collapse helpers are static and work on any View.
 */
package com.tordanor.android.mobile.ui.vod;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.mobile.R;
import com.squareup.picasso.Picasso;

public class VodInfo extends FrameLayout {

    /**
     * Set to the -1 sentinel, so both animations take their duration from the animated height, at
     * one millisecond per dp, instead of using a fixed value. Because it is qualified with the
     * class name, this forward reference to a later constant compiles and gets the value -1.
     */
    public final static int ANIM_EXPANDED_DURATION = VodInfo.CALCULATE_ANIM_EXPANDED_DURATION;

    /**
     * Details section that the overlay click animates open and closed; its visibility is the
     * expanded or collapsed state that the rest of the class reads.
     */
    public View expanded;
    TextView caption;
    TextView captionExp;
    ImageView imageView;
    ImageView switchButton;
    TextView description;
    TextView descriptionExp;
    TextView directors;
    TextView stars;

    TextView quality;
    TextView rating;
    TextView year;

    View normal;
    View clickOverlay;

    ImageButton playBtn;
    View playBtnCaption;

    ImageButton playTrailerBtn;
    View playTrailerCaption;

    /**
     * Optional; when it is null, play and trailer clicks are ignored.
     */
    ClickPlayControlListener playClickPlayControlListener;
    public interface ClickPlayControlListener {
        /**
         * isTrailer is true for the trailer button or its caption and false for the play button or
         * its caption; the second argument is the view that was clicked.
         */
        void clickPlayControl(boolean isTrailer, View parent);
    }

    /**
     * Optional; when it is null, the card sets the switch indicator again itself at the end of
     * each animation.
     */
    SwitchInfoClickListener switchInfoClickListener;
    public interface SwitchInfoClickListener{
        /**
         * Called after an expand or collapse animation ends. The first argument is true when the
         * expanded section is visible at that moment, so it is true after expanding and false
         * after collapsing; the second is the tapped click overlay.
         */
        void infoViewClick(boolean collapsed, View parent);
    }

    /**
     * Every constructor hands its arguments to initComponent, which builds the card the same way
     * in each case.
     */
    public VodInfo(@NonNull Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public VodInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public VodInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, hence the
     * annotation.
     */
    @TargetApi(21)
    public VodInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attribute set and style arguments are accepted but not read; all configuration comes
     * from the inflated layout.
     */
    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the layout's children directly to this FrameLayout, so
        // the findViewById calls below find them.
        layoutInflater.inflate(R.layout.vod_list_item_card_content, this);

        caption = (TextView) findViewById(R.id.vod_list_item_caption);
        captionExp = (TextView) findViewById(R.id.vod_list_item_caption_exp);

        imageView = (ImageView) findViewById(R.id.vod_list_item_image);
        switchButton = (ImageView) findViewById(R.id.vod_list_item_switch);

        description = (TextView) findViewById(R.id.vod_list_item_description);
        descriptionExp = (TextView) findViewById(R.id.vod_list_item_description_exp);

        directors = (TextView) findViewById(R.id.vod_list_item_directors_value);
        stars = (TextView) findViewById(R.id.vod_list_item_stars_value);

        quality = (TextView) findViewById(R.id.vod_list_item_quality_value);
        rating = (TextView) findViewById(R.id.vod_list_item_rating_value);
        year = (TextView) findViewById(R.id.vod_list_item_year_value);

        expanded = findViewById(R.id.vod_list_item_expanded);

        normal = findViewById(R.id.vod_list_item_normal);
        clickOverlay = findViewById(R.id.vod_list_item_click_overlay);

        playBtn = (ImageButton) findViewById(R.id.vod_list_item_play_movie);
        playBtnCaption = findViewById(R.id.vod_list_item_play_movie_caption);

        playTrailerBtn = (ImageButton) findViewById(R.id.vod_list_item_play_trailer);
        playTrailerCaption = findViewById(R.id.vod_list_item_play_trailer_caption);

        // Instance field initializers run right after super(...) and before initComponent, so the
        // three listener fields are already assigned when they are attached here.
        clickOverlay.setOnClickListener(onSwitchViewClickListener);
        // Each button and its caption share one listener, so a tap on either one does the same
        // thing.
        setPlayClickListener();
        setPlayTrailerClickListener();
    }

    /**
     * Toggles the details section based on its current visibility. The indicator and line limits
     * change at once, while the listener is told only when the animation finishes.
     */
    View.OnClickListener onSwitchViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Used when collapsing: the section is GONE by the time onAnimationEnd runs, so a set
            // listener receives false.
            Animation.AnimationListener collapseExpandAnimationListener = new Animation
                    .AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (switchInfoClickListener != null) {
                        switchInfoClickListener.infoViewClick(expanded.getVisibility() == VISIBLE, v);
                    } else {
                        // With no listener, the indicator is set again to the collapsed state that
                        // was already applied before the animation.
                        setSwitchIndicator(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            // Used when expanding: the section was made VISIBLE when the animation started, so a
            // set listener receives true.
            Animation.AnimationListener expandExpandAnimationListener = new Animation
                    .AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (switchInfoClickListener != null) {
                        switchInfoClickListener.infoViewClick(expanded.getVisibility() == VISIBLE, v);
                    } else {
                        setSwitchIndicator(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            // An INVISIBLE section also counts as collapsed, because only VISIBLE means expanded.
            if (expanded.getVisibility() != VISIBLE) {

                setSwitchIndicator(true);
                // Twenty lines lets the caption and description show their full text while the
                // details are open; the else branch restores a four-line description and a
                // one-line caption.
                description.setMaxLines(20);
                caption.setMaxLines(20);
                VodInfo.expand(expanded, expandExpandAnimationListener, ANIM_EXPANDED_DURATION);

            } else {
                description.setMaxLines(4);
                caption.setMaxLines(1);

                setSwitchIndicator(false);
                VodInfo.collapse(expanded, collapseExpandAnimationListener, ANIM_EXPANDED_DURATION);

            }
        }
    };

    private void setPlayTrailerClickListener() {
        playTrailerBtn.setOnClickListener(onPlayTrailerClickListener);
        playTrailerCaption.setOnClickListener(onPlayTrailerClickListener);
    }

    /**
     * The play button and its caption report isTrailer as false.
     */
    private OnClickListener onPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playClickPlayControlListener != null) {
                playClickPlayControlListener.clickPlayControl(false, v);
            }
        }
    };

    /**
     * The trailer button and its caption report isTrailer as true.
     */
    private OnClickListener onPlayTrailerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playClickPlayControlListener != null) {
                playClickPlayControlListener.clickPlayControl(true, v);
            }
        }
    };

    private void setPlayClickListener() {
        playBtn.setOnClickListener(onPlayClickListener);
        playBtnCaption.setOnClickListener(onPlayClickListener);
    }

    public void setPlayClickPlayControlListener(ClickPlayControlListener playClickPlayControlListener) {
        this.playClickPlayControlListener = playClickPlayControlListener;
    }

    public void setSwitchInfoClickListener(SwitchInfoClickListener switchInfoClickListener) {
        this.switchInfoClickListener = switchInfoClickListener;
    }

    /**
     * Binds a Vod to the card, or resets the card when given null; call it again whenever the card
     * shows a different item.
     */
    public void setVod(Vod vod) {
        Log.d("VodInfo", "VodListFragment setVod vod" + vod);

        if (vod != null) {
            Log.d("VodInfo", "vod.getName()" + vod.getName());

            // The collapsed and expanded views each get their own copy of the name, and likewise
            // of the description.
            caption.setText(vod.getName());
            captionExp.setText(vod.getName());

            String urlVodImg = vod.getSmallImageUrl();

            // A null or empty URL hides the poster with GONE so the layout closes the gap;
            // otherwise Picasso loads it asynchronously into the image view.
            if(urlVodImg != null && !urlVodImg.isEmpty()){
                imageView.setVisibility(VISIBLE);

                Picasso.with(getContext())
                        .load(urlVodImg)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            description.setText(vod.getDescription());
            descriptionExp.setText(vod.getDescription());

            directors.setText(vod.getDirectors());
            stars.setText(vod.getStars());

            // The quality text is the enum constant name of the resolution.
            quality.setText(vod.getResolution().name());
            rating.setText(vod.getAgeRatings());
            // String.valueOf is needed because setText(int) would treat the year as a string
            // resource id.
            year.setText(String.valueOf(vod.getYear()));

            // When trailers are disabled, both trailer controls are hidden with GONE, so neither
            // the button nor its caption can be tapped.
            if (vod.isTrailersEnabled()) {
                playTrailerBtn.setVisibility(View.VISIBLE);
                playTrailerCaption.setVisibility(View.VISIBLE);
            } else {
                playTrailerBtn.setVisibility(View.GONE);
                playTrailerCaption.setVisibility(View.GONE);
            }
        } else {
            // Null resets the card. The poster is cleared and made INVISIBLE, which keeps its
            // space, and the section is closed without animation. Only the collapsed caption and
            // description are blanked; the other text views keep their previous values.
            imageView.setImageBitmap(null);
            imageView.setTag(null);
            imageView.setVisibility(INVISIBLE);

            setSwitchIndicator(false);

            expanded.setVisibility(GONE);

            caption.setText("");
            description.setText("");
        }
    }

    /**
     * Sets the section's visibility at once, without animation, and leaves the indicator and line
     * limits unchanged.
     */
    public void setExpanded(boolean isExpanded) {
        expanded.setVisibility(isExpanded ? VISIBLE : GONE);
    }

    /**
     * Sentinel duration that tells expand and collapse to derive the duration from the view's
     * height.
     */
    public static final int CALCULATE_ANIM_EXPANDED_DURATION = -1;

    /**
     * Reveals v by growing its height from 1 pixel to its measured height, then hands the final
     * size back to WRAP_CONTENT.
     */
    public static void expand(final View v, Animation.AnimationListener expandAnimationListener, final int animationDuration) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);

        // The height to grow to is whatever measured height this measure call leaves.
        final int targetHeight = v.getMeasuredHeight();

        Log.d("VodInfo", "expand+v " + v);

        // Starting at one pixel keeps the view visible but nearly closed before the first frame
        // runs.
        v.getLayoutParams().height = 1;
        v.setVisibility(VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, final Transformation t) {

                // For example, with a 200 px target, an interpolatedTime of 0.25 gives 50 px;
                // early frames that round down to 0 are raised to 1.
                int viewHeight = (int) (targetHeight * interpolatedTime);

                final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                if (interpolatedTime == 1) {
                    // On the last frame, WRAP_CONTENT replaces the fixed pixel height, so the view
                    // can follow later changes to its content.
                    viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (viewHeight < 1) {
                    viewHeight = 1;
                }

                layoutParams.height = viewHeight;
                v.requestLayout();
                Log.d("VodInfo", "targetHeight * interpolatedTime = " + targetHeight * interpolatedTime +
                        "\ninterpolatedTime = " + interpolatedTime);
            }

            // Declaring changed bounds tells the animation framework that this animation alters
            // the view's size.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // With the sentinel, the pixel height divided by density gives the height in dp, which is
        // used as milliseconds: for example, 300 px at density 2.0 gives 150 ms, and the cast
        // truncates any fraction.
        if (animationDuration == CALCULATE_ANIM_EXPANDED_DURATION) {
            // 1dp/ms
            animation.setDuration((int) (targetHeight / v.getContext().getResources()
                    .getDisplayMetrics().density));
        } else {
            animation.setDuration(animationDuration);
        }

        animation.setAnimationListener(expandAnimationListener);
        v.startAnimation(animation);
    }

    /**
     * Sets the switch image's activated state; this class uses true for the expanded state and
     * false for the collapsed one.
     */
    public void setSwitchIndicator(boolean isActivated) {
        switchButton.setActivated(isActivated);
    }

    /**
     * Shrinks v from its current measured height to nothing and then sets it GONE; the duration is
     * chosen the same way as in expand.
     */
    public static void collapse(final View v, Animation.AnimationListener collapseAnimationListener, final int animationDuration) {
        // Uses the last measured height, so v must have been laid out before collapse is called.
        final int initialHeight = v.getMeasuredHeight();

        Log.d("VodInfo", "collapse +v " + v);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view becomes GONE. Its layout height keeps the previous
                // frame's value, and expand resets it to 1 before showing the view again.
                if (interpolatedTime == 1) {
                    v.setVisibility(GONE);
                    v.requestLayout();
                } else {
                    // For example, 200 px at an interpolatedTime of 0.75 gives 200 - 150 = 50 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (animationDuration == CALCULATE_ANIM_EXPANDED_DURATION) {
            // 1dp/ms
            a.setDuration((int) (initialHeight / v.getContext().getResources()
                    .getDisplayMetrics().density));
        } else {
            a.setDuration(animationDuration);
        }

        a.setAnimationListener(collapseAnimationListener);
        v.startAnimation(a);
    }
}
