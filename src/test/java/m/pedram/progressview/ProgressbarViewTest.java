/*
 * Robolectric tests for ProgressbarView. Each test builds the view through show, which adds a 40px
 * child label that counts its setX calls, lays the view out 400px wide and drains the main looper.
 * The tests then check the drawable attribute and setter against the inner ProgressBar found by
 * id, and where the label lands for given progress values.
 */
package m.pedram.progressview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressbarViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private TextView label;
    /**
     * Counts setX calls on the label, so a test can tell how many times a layout pass moved it.
     */
    private int moves;

    // Built as LayoutInflater would, with a child label, and shown 400px wide.
    private ProgressbarView show(AttributeSet attrs) {
        ProgressbarView view = new ProgressbarView(activity, attrs);
        label = new TextView(activity) {
            @Override
            public void setX(float x) {
                moves++;
                super.setX(x);
            }
        };
        label.setWidth(40);
        view.addView(label);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Running pending main-looper work completes layout; without it measured widths stay zero.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static ProgressBar bar(ProgressbarView view) {
        return view.findViewById(R.id.view_progress_seekbar);
    }

    @Test
    public void appliesTheDrawableAttributeOnlyWhenGiven() {
        ProgressbarView view = show(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress_drawable, "@android:drawable/progress_horizontal").build());
        assertNotNull(view.getDrawable());
        assertSame(view.getDrawable(), bar(view).getProgressDrawable());

        // With no progress_drawable attribute, getDrawable stays null.
        assertNull(show(Robolectric.buildAttributeSet().build()).getDrawable());
    }

    @Test
    public void setProgressSlidesTheLastChildOverTheProgressPoint() {
        ProgressbarView view = show(null);
        // Each pair is a progress and an index into expected. With width 400 and child 40: 50
        // gives offset 200, label centred at 180; 1 gives offset 4, label left edge at 4; 99 gives
        // offset 396, label right edge there, x = 356.
        int[][] cases = {{50, 0}, {1, 1}, {99, 2}};
        for (int[] c : cases) {
            view.setProgress(c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], view.getProgress());
            int width = bar(view).getMeasuredWidth();
            int offset = c[0] * width / 100;
            int child = label.getMeasuredWidth();
            int[] expected = {offset - child / 2, offset, offset - child};
            assertEquals(400, width);
            assertEquals(40, child);
            assertEquals(expected[c[1]], label.getX(), 0);
        }
        // One layout listener moves the label, however often setProgress was called.
        moves = 0;
        // With moves reset, a single extra global layout pass must produce exactly one setX call.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, moves);
    }

    @Test
    public void setDrawableIsWhatGetDrawableReturns() {
        ProgressbarView view = show(null);
        ColorDrawable red = new ColorDrawable(0xffff0000);
        view.setDrawable(red);
        assertSame(red, bar(view).getProgressDrawable());
        assertSame(red, view.getDrawable());
    }
}
