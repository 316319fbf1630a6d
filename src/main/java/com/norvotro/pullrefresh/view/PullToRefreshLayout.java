/*
 * Stacks header, content and footer in one column shifted by a single offset. It steers that
 * offset from dispatchTouchEvent, which sees every touch before any child. A vertical drag the
 * content can't use moves the offset, and updatePullState arms a refresh or load once the offset
 * passes the header or footer height. On lift, release either calls the listener or animates back
 * to zero. The caller then calls refreshFinish or loadmoreFinish, which shows the result and posts
 * hideRunnable to reset the state and slide the offset home; onLayout reads offset on every pass.
 */
package com.norvotro.pullrefresh.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jslib.R;

/**
 * Holds a header (refresh_head), one content view and a footer (load_more). Pulling the content
 * down past the header's height and letting go starts onRefresh; pulling it up past the
 * footer's height starts onLoadMore. The content decides when a pull may start, through Pullable
 * or, for other views, by not being able to scroll further that way. The header and footer are
 * inflated here unless the layout already holds views with the ids head_view and loadmore_view.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Result codes for refreshFinish and loadmoreFinish. Any value other than SUCCEED is shown as
     * a failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Called from release on the UI thread just after the state turns REFRESHING or LOADING. The
     * listener must later call the matching finish method, or the header or footer stays in view.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * One cycle shared by header and footer. INIT goes to a RELEASE_TO_ state while dragged past
     * the trigger height, then to REFRESHING or LOADING on release. A finish call moves it to
     * DONE, and hideRunnable or a new touch returns it to INIT.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** Finger travel per pixel of pull. */
    private static final float RESISTANCE = 2f;
    /** How long the result of a refresh or load stays shown. */
    private static final int RESULT_DELAY = 1000;

    private int state = INIT;
    private OnRefreshListener listener;
    private boolean refreshable = true;
    private boolean loadmoreable = true;

    /** Positive while the header is pulled into view, negative for the footer. */
    private float offset;
    /**
     * Positions from the last ACTION_DOWN. lastY follows every move, so dy is the step since the
     * previous event.
     */
    private float downX, downY, lastY;
    /** 0 until the gesture passes the touch slop, then 1 for vertical, -1 for horizontal. */
    private int gesture;
    /**
     * Set when a pointer goes down or up, so the next move's jump between pointers is absorbed
     * into lastY instead of moving the offset.
     */
    private boolean skipMove;
    /** True while this gesture moves the header or footer instead of the content. */
    private boolean pulling;
    /**
     * Pixels the finger must travel before the gesture is classed as vertical or horizontal.
     */
    private final int touchSlop;
    /**
     * Kept so a new touch, a new target or detaching can cancel a running settle.
     */
    private ValueAnimator animator;

    private View headView, contentView, loadmoreView;
    private View pullIcon, refreshingIcon, pullupIcon, loadingIcon;
    private ImageView stateIv, loadStateIv;
    private TextView stateTv, loadStateTv;
    private Animation reverseAnim, rotatingAnim;

    /**
     * Posted by showResult. After RESULT_DELAY it resets every icon and text and slides the header
     * or footer out of view.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            changeState(INIT);
            animateTo(0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        reverseAnim = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
        // Both animations are loaded once and shared by the header and footer icons.
        rotatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotating);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setLoadmoreable(boolean loadmoreable) {
        this.loadmoreable = loadmoreable;
    }

    /** Shows the refresh result, then hides the header; does nothing unless refreshing. */
    public void refreshFinish(int refreshResult) {
        // A finish call in any other state is ignored, e.g. a repeated call, or one after a touch
        // already reset DONE to INIT.
        if (state != REFRESHING) {
            return;
        }
        refreshingIcon.clearAnimation();
        refreshingIcon.setVisibility(View.GONE);
        stateIv.setVisibility(View.VISIBLE);
        // Only SUCCEED counts; FAIL or any other int shows the failure image and text.
        boolean ok = refreshResult == SUCCEED;
        stateIv.setImageResource(ok ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
        stateTv.setText(ok ? R.string.refresh_succeed : R.string.refresh_fail);
        showResult();
    }

    /** Shows the load result, then hides the footer; does nothing unless loading. */
    public void loadmoreFinish(int loadResult) {
        if (state != LOADING) {
            return;
        }
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        loadStateIv.setVisibility(View.VISIBLE);
        boolean ok = loadResult == SUCCEED;
        loadStateIv.setImageResource(ok ? R.drawable.load_succeed : R.drawable.load_failed);
        loadStateTv.setText(ok ? R.string.load_succeed : R.string.load_fail);
        showResult();
    }

    private void showResult() {
        state = DONE;
        // Any earlier pending hide is dropped, so only one timer is ever waiting.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, RESULT_DELAY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Children with the two ids become header and footer, and only the first other child
        // becomes the content. Further children are measured but never placed by onLayout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.head_view) {
                headView = child;
            } else if (child.getId() == R.id.loadmore_view) {
                loadmoreView = child;
            } else if (contentView == null) {
                contentView = child;
            }
        }
        if (headView == null) {
            headView = inflater.inflate(R.layout.refresh_head, this, false);
            // Index 0 puts an inflated header before the content in child order, while an inflated
            // footer is appended last.
            addView(headView, 0);
        }
        if (loadmoreView == null) {
            loadmoreView = inflater.inflate(R.layout.load_more, this, false);
            addView(loadmoreView);
        }
        // changeState touches every one of these views, so each id must exist in the header and
        // footer layouts or the first state change fails with a null view.
        pullIcon = headView.findViewById(R.id.pull_icon);
        refreshingIcon = headView.findViewById(R.id.refreshing_icon);
        stateIv = (ImageView) headView.findViewById(R.id.state_iv);
        stateTv = (TextView) headView.findViewById(R.id.tishi_tv);
        pullupIcon = loadmoreView.findViewById(R.id.pullup_icon);
        loadingIcon = loadmoreView.findViewById(R.id.loading_icon);
        loadStateIv = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
        loadStateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
        // Gives both header and footer their resting look before the first touch.
        changeState(INIT);
    }

    /**
     * Sets state and changes only the views that state concerns. INIT resets header and footer
     * together, and DONE changes no views because the finish methods already set them.
     */
    private void changeState(int to) {
        state = to;
        switch (to) {
            case INIT:
                stateIv.setVisibility(View.GONE);
                stateTv.setText(R.string.pull_to_refresh);
                pullIcon.clearAnimation();
                pullIcon.setVisibility(View.VISIBLE);
                refreshingIcon.clearAnimation();
                refreshingIcon.setVisibility(View.GONE);
                loadStateIv.setVisibility(View.GONE);
                loadStateTv.setText(R.string.pullup_to_load);
                pullupIcon.clearAnimation();
                pullupIcon.setVisibility(View.VISIBLE);
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                stateTv.setText(R.string.release_to_refresh);
                // The arrow keeps this animation until INIT clears it, e.g. when the pull drops
                // back below the trigger.
                pullIcon.startAnimation(reverseAnim);
                break;
            case REFRESHING:
                pullIcon.clearAnimation();
                pullIcon.setVisibility(View.INVISIBLE);
                refreshingIcon.setVisibility(View.VISIBLE);
                refreshingIcon.startAnimation(rotatingAnim);
                stateTv.setText(R.string.refreshing);
                break;
            case RELEASE_TO_LOAD:
                loadStateTv.setText(R.string.release_to_load);
                pullupIcon.startAnimation(reverseAnim);
                break;
            case LOADING:
                pullupIcon.clearAnimation();
                pullupIcon.setVisibility(View.INVISIBLE);
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(rotatingAnim);
                loadStateTv.setText(R.string.loading);
                break;
        }
    }

    private float refreshDist() {
        // The header height is both the trigger distance and the offset at which the header rests
        // while refreshing. The floor of 1 keeps a zero-height header from arming at the slightest
        // pull.
        return Math.max(1, headView.getMeasuredHeight());
    }

    private float loadmoreDist() {
        return Math.max(1, loadmoreView.getMeasuredHeight());
    }

    private boolean contentCan(boolean down) {
        // A Pullable content is asked directly. Any other view may be pulled once it can't scroll
        // further that way; canScrollVertically(-1) asks whether it can still scroll toward its
        // top. With no content there is never a pull.
        if (contentView instanceof Pullable) {
            return down ? ((Pullable) contentView).canPullDown() : ((Pullable) contentView).canPullUp();
        }
        return contentView != null && !contentView.canScrollVertically(down ? -1 : 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                gesture = 0;
                pulling = false;
                skipMove = false;
                if (animator != null) {
                    // Stopping a settle lets the finger pick up the header or footer where it now
                    // is.
                    animator.cancel();
                }
                // Touching while a result shows takes the header or footer back in hand.
                if (state == DONE) {
                    removeCallbacks(hideRunnable);
                    changeState(INIT);
                }
                // The content always sees the down, since it is not yet known whether this gesture
                // will become a pull.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The tracked pointer may change; the next move only sets a new start.
                skipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A 40 px finger step moves the offset 20 px.
                float dy = (y - lastY) / RESISTANCE;
                lastY = y;
                if (skipMove) {
                    skipMove = false;
                    break;
                }
                // The gesture is classed once: the larger travel must pass touchSlop, and vertical
                // wins only when strictly larger. For example, 12 px down and 12 px across gives
                // horizontal.
                if (gesture == 0 && Math.max(Math.abs(y - downY), Math.abs(ev.getX() - downX)) > touchSlop) {
                    gesture = Math.abs(y - downY) > Math.abs(ev.getX() - downX) ? 1 : -1;
                }
                // Moves before the gesture is classed, and every move of a horizontal gesture, go
                // to the content unchanged.
                if (gesture != 1) {
                    break;
                }
                boolean down;
                // An offset already showing keeps its direction. From rest, a pull down needs a
                // downward step, refresh enabled, no load running and the content at its top; the
                // pull-up branch mirrors this.
                if (offset > 0 || (offset == 0 && dy > 0 && refreshable && state != LOADING && contentCan(true))) {
                    down = true;
                } else if (offset < 0 || (offset == 0 && dy < 0 && loadmoreable && state != REFRESHING && contentCan(false))) {
                    down = false;
                } else {
                    if (pulling) {
                        // Back at rest: the content takes the gesture again from here.
                        pulling = false;
                        // The content had a cancel when the pull began, so it needs a fresh down
                        // at the current point before it accepts moves again.
                        MotionEvent start = MotionEvent.obtain(ev);
                        start.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(start);
                        start.recycle();
                    }
                    break;
                }
                // The clamp stops a pull down between 0 and the layout height, and a pull up
                // between minus that height and 0. For example, offset 10 with dy -25 gives 0, and
                // the next move may then hand the gesture back to the content.
                offset = down ? Math.max(0, Math.min(offset + dy, getMeasuredHeight()))
                        : Math.min(0, Math.max(offset + dy, -getMeasuredHeight()));
                updatePullState();
                requestLayout();
                if (!pulling) {
                    // The content already had the down event; cancel its press or scroll.
                    pulling = true;
                    if (getParent() != null) {
                        // Keeps scrolling parents from taking the gesture while the header or
                        // footer moves.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // Returning without super keeps this move from the content.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also settles a header or footer left part way, e.g. by a tap while moving.
                if (pulling || offset != 0) {
                    boolean wasPulling = pulling;
                    pulling = false;
                    // release settles from wherever the offset is. After a pull the content gets
                    // no up, since it already had its cancel.
                    release();
                    if (wasPulling) {
                        return true;
                    }
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void updatePullState() {
        // Only the INIT to RELEASE_TO_ steps happen here, so dragging during REFRESHING, LOADING
        // or DONE changes no state. For example, with a 60 px header an offset of 60 arms the
        // refresh and 59 disarms it.
        if (offset > 0) {
            if (state == INIT && offset >= refreshDist()) {
                changeState(RELEASE_TO_REFRESH);
            } else if (state == RELEASE_TO_REFRESH && offset < refreshDist()) {
                changeState(INIT);
            }
        } else if (offset < 0) {
            if (state == INIT && -offset >= loadmoreDist()) {
                changeState(RELEASE_TO_LOAD);
            } else if (state == RELEASE_TO_LOAD && -offset < loadmoreDist()) {
                changeState(INIT);
            }
        } else if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
            // Reaching exactly zero always drops an armed state.
            changeState(INIT);
        }
    }

    /** The finger is lifted: start a refresh or load if far enough, then settle. */
    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            // The state changes before the listener runs, so a finish call made inside onRefresh
            // or onLoadMore already finds REFRESHING or LOADING.
            changeState(REFRESHING);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            changeState(LOADING);
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
        // A listener may already have finished (DONE); the result then shows until the hide.
        if (state == REFRESHING || (state == DONE && offset > 0)) {
            // The header rests fully in view at its own height, e.g. pulled to 150 with a 60 px
            // header it slides back to 60.
            animateTo(refreshDist());
        } else if (state == LOADING || (state == DONE && offset < 0)) {
            animateTo(-loadmoreDist());
        } else {
            // Anything else, including a pull released short of the trigger, returns to rest.
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // When the offset is already at the target no animator is made, and the cancelled one
        // stays stopped.
        if (offset == target) {
            return;
        }
        // Each 200 ms frame writes offset and requests layout, so onLayout moves all three views
        // together.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the hide and cancelling the settle stops either from changing the offset while
        // detached.
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the size its parent allows, and the content is then measured to exactly
        // that size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == contentView) {
                child.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            } else {
                // Header and footer get full width, and their height is their own layout height: a
                // fixed value is used as it is, and wrap_content gets an UNSPECIFIED spec, so its
                // natural height.
                child.measure(width, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The offset is truncated to whole pixels and places all three views. For example, height
        // 800, offset 60.7 and a 60 px header give header 0 to 60, content 60 to 860 and footer
        // from 860; offset -50 gives header -110 to -50, content -50 to 750 and footer from 750.
        int o = (int) offset;
        int w = r - l;
        int h = b - t;
        headView.layout(0, o - headView.getMeasuredHeight(), w, o);
        if (contentView != null) {
            contentView.layout(0, o, w, o + h);
        }
        loadmoreView.layout(0, o + h, w, o + h + loadmoreView.getMeasuredHeight());
    }
}
