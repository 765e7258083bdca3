package com.fentevik.caller;

import static com.fentevik.caller.StartTest.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.fentevik.caller.activities.TutorialActivity;
import com.fentevik.caller.activities.TutorialStarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial's pictures, stepped through by swipes. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A finger moving across the screen from fromX to toX in a tenth of a second. */
    private static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    /** Whether the switcher holds the named picture (Robolectric's ViewAnimator shadow keeps its own displayed child). */
    private boolean shows(ImageSwitcher pictures, String name) {
        for (int i = 0; i < pictures.getChildCount(); i++) {
            Drawable d = ((ImageView) pictures.getChildAt(i)).getDrawable();
            if (d != null && app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId()).equals("ic_helper_" + name))
                return true;
        }
        return false;
    }

    @Test
    public void swipesMoveThroughTheEightPicturesAndPastTheLastClose() {
        Activity starter = Robolectric.buildActivity(TutorialStarterActivity.class).setup().get();
        click(starter, "Show tutorial");
        assertTrue(starter.isFinishing());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ImageSwitcher pictures = tutorial.findViewById(R.id.imageSwitcher);
        assertTrue(shows(pictures, "first"));
        swipe(tutorial, 100, 500); // back at the first picture: stays

        String[] order = "second third fourth fifth sixth seventh eighth".split(" ");
        for (String name : order) {
            swipe(tutorial, 500, 100);
            assertTrue(name, shows(pictures, name));
        }
        swipe(tutorial, 100, 500);
        assertTrue(shows(pictures, "seventh"));
        swipe(tutorial, 500, 100);
        assertFalse(tutorial.isFinishing());
        swipe(tutorial, 500, 100);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void skipClosesTheStarter() {
        Activity starter = Robolectric.buildActivity(TutorialStarterActivity.class).setup().get();
        click(starter, "Skip");
        assertTrue(starter.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
