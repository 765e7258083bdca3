/*
 * Shows the eight helper images one at a time in an ImageSwitcher and moves between them with
 * horizontal swipes. Touches go to a GestureDetector whose fling listener calls next or previous.
 * Those methods move selectedImage, set matching slide animations and load the new image. makeView
 * supplies the ImageView children the switcher displays. Swiping past the last image leaves the
 * activity through onBackPressed; swiping back on the first image does nothing.
 */
package com.fentevik.caller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.fentevik.caller.R;

public class TutorialActivity extends Activity implements ViewSwitcher.ViewFactory {

    final String TAG = "HelperActivity";

    private ImageSwitcher imageSwitcher;

    private final Integer[] helperResources = {
            R.drawable.ic_helper_first,
            R.drawable.ic_helper_second,
            R.drawable.ic_helper_third,
            R.drawable.ic_helper_fourth,
            R.drawable.ic_helper_fifth,
            R.drawable.ic_helper_sixth,
            R.drawable.ic_helper_seventh,
            R.drawable.ic_helper_eighth,
    };

    /**
     * Index into helperResources, from 0 to 7 while an image is shown; next briefly sets it to 8
     * just before closing.
     */
    private int selectedImage = 0;

    private GestureDetector gestureDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        // Hide the Title bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        gestureDetector = new GestureDetector(this, new SwipeGestureDetector());

        //Loads the switcher, sets the first image resource
        imageSwitcher = findViewById(R.id.imageSwitcher);
        // The factory must be set before the first setImageResource, because the switcher builds
        // its child views through makeView.
        imageSwitcher.setFactory(this);
        imageSwitcher.setImageResource(helperResources[selectedImage]);
    }


    public void next() {
        // Increment first, then check: on the last image the index goes from 7 to 8, which is at
        // least the length of 8, so the activity closes before the array is read out of range.
        selectedImage++;

        if (selectedImage >= helperResources.length) {
            onBackPressed();
            return;
        }

        // Animations are loaded again on every call and set before the image changes, so the
        // switch uses the forward direction.
        Animation entryToLeft = AnimationUtils.loadAnimation(this, R.anim.animation_entry_next);
        Animation leavingToLeft = AnimationUtils.loadAnimation(this, R.anim.animation_leave_next);

        imageSwitcher.setInAnimation(entryToLeft);
        imageSwitcher.setOutAnimation(leavingToLeft);

        imageSwitcher.setImageResource(helperResources[selectedImage]);
    }

    public void previous() {
        // At the first image, a right swipe is ignored and the index never goes negative.
        if (selectedImage == 0) {
            return;
        }
        selectedImage--;
        Animation entryToRight = AnimationUtils.loadAnimation(this, R.anim.animation_entry_previous);
        Animation leavingToRight = AnimationUtils.loadAnimation(this, R.anim.animation_leave_previous);

        imageSwitcher.setInAnimation(entryToRight);
        imageSwitcher.setOutAnimation(leavingToRight);
        imageSwitcher.setImageResource(helperResources[selectedImage]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector does not report the event as handled, the activity's default touch
        // handling runs.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void onLeftSwipe() {
        next();
    }

    public void onRightSwipe() {
        previous();
    }

    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are in pixels from the event coordinates; the velocity limit is in pixels per
         * second.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                // A positive value means the finger moved left. For example, x going from 500 to
                // 300 gives 200, which is over 120; with a velocityX of -800 (absolute value over
                // 200) this counts as a left swipe and calls next.
                float diff = e1.getX() - e2.getX();

                // Too much vertical drift rejects the fling; for example, a y change of 250 is
                // over 200.
                if (diffAbs > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onLeftSwipe();
                } else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onRightSwipe();
                }
            } catch (Exception e) {
                // Any exception is only logged, and the fling does not navigate.
                Log.e(TAG, "Error on gestures");
            }
            // Returns false even after navigating.
            return false;
        }
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(getApplicationContext());
        // FIT_XY stretches each image to fill the switcher without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

}
