/*
 * A RelativeLayout that inflates a progress bar and keeps the last child added to it placed
 * horizontally over the bar's current progress point. The constructor inflates the layout and
 * applies an optional drawable attribute, then posts setUpProgressBar to the main looper so it
 * runs after the constructor returns. setProgress stores the value and reruns that setup, which
 * swaps in a new global layout listener that sets the child's x on each layout pass.
 */
package m.pedram.progressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressbarView extends RelativeLayout {
    private int progress;
    private View movableView;
    private ProgressBar progressbar;
    private Drawable drawable;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public ProgressbarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayout(context, attrs);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setUpProgressBar();
            }
        });
    }

    private void setLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_progressbar, this, true);
        progressbar = findViewById(R.id.view_progress_seekbar);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProgressbarView,
                0, 0);

        drawable = a.getDrawable(R.styleable.ProgressbarView_progress_drawable);
        if (drawable != null)
            setDrawable(drawable);
        a.recycle();

        invalidate();
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Overwritten on every add, so only the most recently added child is moved, including the
        // inflated layout root if nothing is added later.
        movableView = child;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setUpProgressBar();
        invalidate();
        requestLayout();
    }

    public int getProgress() {
        return progress;
    }

    protected void setUpProgressBar() {
        progressbar.setProgress(progress);
        ViewTreeObserver vto = progressbar.getViewTreeObserver();
        // The listener of the previous call is removed, so that only one is registered.
        vto.removeOnGlobalLayoutListener(layoutListener);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int halfWidth = movableView.getMeasuredWidth() / 2;
                // Integer maths, e.g. progress 50 of max 100 on a 400px bar gives offset 200; a
                // 60px child gives halfWidth 30 and x = bar x + 170.
                int progressOffset = progressbar.getProgress() * progressbar.getMeasuredWidth() / progressbar.getMax();
                float movableX = progressbar.getX() + (progressOffset - halfWidth);
                int maxWidth = progressbar.getMeasuredWidth() - movableView.getMeasuredWidth();

                // Centring would push the child off the start, so its left edge sits at the
                // progress point instead; past maxWidth its right edge sits there.
                if (movableX <= 0) {
                    movableX = progressbar.getX() + progressOffset;
                } else if (movableX >= maxWidth) {
                    movableX = progressbar.getX() + (progressOffset - movableView.getMeasuredWidth());
                }

                movableView.setX(movableX);
            }
        };
        vto.addOnGlobalLayoutListener(layoutListener);

        // Each setup replaces the child's layout params with wrap-content, vertically centred
        // ones.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        movableView.setLayoutParams(params);
    }

    public void setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        progressbar.setProgressDrawable(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
