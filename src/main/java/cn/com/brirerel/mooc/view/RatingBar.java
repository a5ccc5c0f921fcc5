/*
 * Keeps a rating in star, always a multiple of one half between 0 and starCount, and draws it by
 * giving each star ImageView the full, half or empty drawable. Settings that change the number,
 * size or spacing of the stars rebuild all child views through buildStars. The drawable setters
 * only repaint through showStars. Touch input maps an x position to a rating with ratingAt and
 * then goes through setStar, so the same rounding and clamping apply to touch and to code.
 */
package cn.com.brirerel.mooc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.R;

/**
 * A row of stars showing a rating in half-star steps. When clickable, a tap sets the rating to the
 * tapped star (its left half gives a half star); when slidable, dragging does the same. Each change
 * made by touch is reported to the OnRatingChangeListener.
 */
public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(float ratingCount);
    }

    private int starCount = 5;
    private float star;
    private boolean slidable;
    /**
     * Separate from View's own clickable property; setmClickable sets only this flag.
     */
    private boolean clickable = true;
    /**
     * A width or height of 0 or less leaves the star at WRAP_CONTENT.
     */
    private float starImageWidth;
    private float starImageHeight;
    private float imagePadding;
    private Drawable starEmptyDrawable;
    private Drawable starHalfDrawable;
    private Drawable starFillDrawable;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        super(context);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        starEmptyDrawable = context.getResources().getDrawable(R.drawable.star_empty);
        starHalfDrawable = context.getResources().getDrawable(R.drawable.star_half);
        starFillDrawable = context.getResources().getDrawable(R.drawable.star_full);
        buildStars();
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        starEmptyDrawable = drawable;
        showStars();
    }

    public void setStarHalfDrawable(Drawable drawable) {
        starHalfDrawable = drawable;
        showStars();
    }

    public void setStarFillDrawable(Drawable drawable) {
        starFillDrawable = drawable;
        showStars();
    }

    public void setStarCount(int count) {
        starCount = count;
        buildStars();
    }

    public void setStarImageWidth(float width) {
        starImageWidth = width;
        buildStars();
    }

    public void setStarImageHeight(float height) {
        starImageHeight = height;
        buildStars();
    }

    public void setImagePadding(float padding) {
        imagePadding = padding;
        buildStars();
    }

    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    public void setmClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    /** Shows the rating; values are rounded down to the nearest half star. */
    public void setStar(float rating) {
        // Doubling, truncating and halving rounds down to a half step: 3.7 gives 7.4, then 7, then
        // 3.5. A negative value truncates toward zero, and the clamp then keeps the result within
        // 0 to starCount.
        star = Math.max(0, Math.min(starCount, ((int) (rating * 2)) / 2f));
        showStars();
    }

    public float getStar() {
        return star;
    }

    private void buildStars() {
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            ImageView image = new ImageView(getContext());
            LayoutParams params = new LayoutParams(
                    starImageWidth > 0 ? Math.round(starImageWidth) : LayoutParams.WRAP_CONTENT,
                    starImageHeight > 0 ? Math.round(starImageHeight) : LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = Math.round(imagePadding);
            }
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(image);
        }
        showStars();
    }

    private void showStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView image = (ImageView) getChildAt(i);
            // For example, with a star value of 2.5, stars 0 and 1 are full, star 2 is half and
            // stars 3 and 4 are empty.
            if (star >= i + 1) {
                image.setImageDrawable(starFillDrawable);
            } else if (star > i) {
                image.setImageDrawable(starHalfDrawable);
            } else {
                image.setImageDrawable(starEmptyDrawable);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean setsRating = (action == MotionEvent.ACTION_UP && clickable)
                || (action == MotionEvent.ACTION_MOVE && slidable);
        if (setsRating) {
            float rating = ratingAt(event.getX());
            // The listener hears only real changes, so a drag across one half star reports once.
            if (rating != star) {
                setStar(rating);
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChanged(star);
                }
            }
        }
        // Consuming the event while either mode is on keeps the following MOVE and UP events of
        // the gesture coming to this view.
        return clickable || slidable;
    }

    /** The rating a touch at x stands for: the star under it, half of it on its left half. */
    private float ratingAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView image = (ImageView) getChildAt(i);
            // Picks the first star whose right edge lies beyond x, or the last star for touches
            // past the end; a touch in the padding gap before a star counts as that star's left
            // half. For example, with 40px stars and no padding, x = 95 passes stars 0 and 1 and
            // lands on star 2, which spans 80 to 120 with its middle at 100, giving 2.5.
            if (x < image.getRight() || i == getChildCount() - 1) {
                float middle = (image.getLeft() + image.getRight()) / 2f;
                return x < middle ? i + 0.5f : i + 1;
            }
        }
        return 0;
    }
}
