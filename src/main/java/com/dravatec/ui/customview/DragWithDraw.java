/*
 * Lets two draggable handles above a time bar select a range. On the first layout pass, onLayout
 * records the handles' starting positions and the bar width. onTouch moves a handle sideways,
 * within limits set by those positions and the other handle. After each move it re-lays the
 * highlighted bar between the handles and reports both handle x positions and the bar width to a
 * DragTimebarListener. Dragging depends on the first-layout values, which stay zero until onLayout
 * runs.
 */
package com.dravatec.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravatec.callbacklistener.DragTimebarListener;
import com.dravatec.ui.R;

/**
 * 可以拖动 的时间进度条，通过两个ImageView进行拖动
 */
public class DragWithDraw extends FrameLayout implements View.OnTouchListener {
    private Context mContext;
    private ImageView leftbar, rightbar;
    private int barLen;//时间轴的长度
    private ImageView timebar;//视频选中的时间轴；
    /**
     * Raw screen coordinates of the last touch event, used to turn each move into a delta.
     */
    private int lastLeft, lastTop;
    /**
     * This is only a starting value; onLayout replaces it with 1/60 of the span between the
     * handles' start positions.
     */
    private int minGap = 40; // 两个bar之间的最小距离

    private int leftbarX; // 左边拖动条的初始x坐标
    private int rightBarX; // 右边拖动条的最大x坐标
    private int curLeftbarX;// 左边拖动条当时的初始x坐标
    private int curRightBarX; //右边拖动条的x坐标

    // 当两个bar移动的时候调用这个函数
    private DragTimebarListener mDragTimebarListener;

    public void setDragTimebarListener(DragTimebarListener listener) {
        mDragTimebarListener = listener;
    }

    /**
     * Reports the handles' current left x values, in this layout's coordinates, together with
     * barLen.
     */
    public void callDragTimebarListener(int left, int right) {
        if (mDragTimebarListener != null) {
            mDragTimebarListener.moveEvent(left, right, barLen);
        }
    }

    public DragWithDraw(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DragWithDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DragWithDraw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.dragwithdraw_layout, this);
        timebar = view.findViewById(R.id.timebar);
        leftbar = view.findViewById(R.id.leftbar);
        rightbar = view.findViewById(R.id.rightbar);
        leftbar.setOnTouchListener(this);
        rightbar.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                Log.i("wcl", " ACTION_DOWN lastLeft = " + lastLeft + " lastTop=" + lastTop);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw x is used because the handle itself moves, so coordinates local to it would
                // shift under the finger. lastLeft is reset after each move so the deltas don't
                // add up.
                int dx = (int) event.getRawX() - lastLeft;// 每次偏移量
                int left = v.getLeft() + dx;
                int right = v.getRight() + dx;
                int top = v.getTop();
                int bottom = v.getBottom();
                if (v.getId() == R.id.leftbar) {
                    // The left handle stays between its start x and a point that keeps its right
                    // edge minGap short of the right handle's x. For example, a right handle at
                    // 600 with a width of 30 and a minGap of 10 gives a maximum left of 560.
                    if (left < leftbarX) {
                        left = leftbarX;
                    } else if (left + minGap + v.getWidth() > curRightBarX) {
                        left = curRightBarX - minGap - v.getWidth();
                    }
                    right = left + v.getWidth();
                    curLeftbarX = left;
                } else if (v.getId() == R.id.rightbar) {
                    // The right handle stays between the left handle's x plus minGap plus its
                    // width and its own start x, so it can only move left of where it was first
                    // laid out.
                    if (left > rightBarX) {
                        left = rightBarX;
                    } else if ((curLeftbarX + minGap + v.getWidth()) > left) {
                        left = curLeftbarX + minGap + v.getWidth();
                    }
                    right = left + v.getWidth();
                    curRightBarX = left;
                }
                Log.i("wcl", " ACTION_MOVE left = " + left + " right=" + right);
                v.layout(left, top, right, bottom);
                callDragTimebarListener(curLeftbarX, curRightBarX);
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                setSelectRect();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true consumes ACTION_DOWN, which keeps the MOVE events of the gesture coming
        // to the handle.
        return true;
    }

    // 将开始和结束之间的t填充满颜色
    private void setSelectRect() {
        // Spans from the centre of the left handle to the centre of the right one, using leftbar's
        // width for both offsets.
        timebar.layout(curLeftbarX + leftbar.getWidth() / 2, timebar.getTop(), curRightBarX + leftbar.getWidth() / 2, timebar.getBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Log.i("wcl", "onLayout barLen =" + timebar.getWidth());
        // Runs once. After the first pass rightBarX is no longer 0, so later layouts keep the
        // current handle positions. For example, handles starting at x 0 and 600 give minGap =
        // 600/60 = 10.
        if (barLen == 0 && rightBarX == 0) {
            barLen = timebar.getWidth();
            leftbarX = leftbar.getLeft();
            curLeftbarX = leftbarX;
            rightBarX = (int) rightbar.getX();
            curRightBarX = rightBarX;
            minGap = (curRightBarX - leftbarX) / 60;// 最小间距为总长度的1/60
            setSelectRect();
            Log.i("wcl", " init lx = " + leftbarX + " rx=" + rightBarX + " minGap=" + minGap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
