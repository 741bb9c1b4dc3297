/*
 * Hosts Button children in a relative layout and turns gestures on itself into key events: it
 * registers as its own click, long-click and touch listener, finds the Button under a point, and
 * forwards accepted clicks to each registered ActionListener. The down event, the last event and
 * the recorded path are shared state: onClick and onLongClick compare the buttons under the down
 * and last positions, and onLongClick and DispatchTouchMove both read the path length.
 * DispatchTouchMove turns a path of at least 10 px that starts on a button into one of eight
 * directions and passes it to onKeyMove.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ContrailView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener
{

    /**
     * Direction codes given to onKeyMove; DispatchTouchMove picks one from the angle between the
     * first and last path points.
     */
    public static final int MOVE_DIRECTION_UP = 1;
    public static final int MOVE_DIRECTION_DOWN = 2;
    public static final int MOVE_DIRECTION_LEFT = 3;
    public static final int MOVE_DIRECTION_RIGHT = 4;
    public static final int MOVE_DIRECTION_UPLEFT = 5;
    public static final int MOVE_DIRECTION_UPRIGHT = 6;
    public static final int MOVE_DIRECTION_DOWNLEFT = 7;
    public static final int MOVE_DIRECTION_DOWNRIGHT = 8;

    /**
     * Gesture kinds given to onKeyMove; DispatchTouchMove only produces ACTION_MOVE_STRAIGHT.
     */
    public static final int ACTION_MOVE_STRAIGHT = 1;
    public static final int ACTION_MOVE_TURNAROUND = 2;
    public static final int ACTION_MOVE_RIGHTANGLE = 3;

    private java.util.ArrayList<ActionListener> mClickListeners;
    private MoveContrail mMoveContrail;
    /**
     * Set by onLongClick before it checks anything, so once a long press has fired, onClick
     * ignores the gesture even if the long press was rejected.
     */
    private boolean mClickTimeout;
    /**
     * Set only when a long press is accepted; DispatchTouchMove then reports no slide.
     */
    private boolean mLongPressed;
    private MotionEvent mLastMotion;
    private MotionEvent mKeyDownMotion;
    private Button mPressedButton;

    public interface ActionListener
    {
        void OnClick(ContrailView view, Button button);

        void OnLongPress(ContrailView view, Button button);

        void OnSlide(ContrailView view, Button button);
    }

    /**
     * Ordered touch points plus their running path length, measured as the sum of |dx| + |dy|
     * between consecutive points; e.g. (0,0) then (3,4) adds 7.
     */
    class MoveContrail extends java.util.ArrayList<PointF>
    {
        private static final long serialVersionUID = 1316975619139108405L;
        private double mDistance;

        public MoveContrail()
        {
            mDistance = 0;
        }

        /**
         * Batched historical samples come before the event's own coordinates, so points stay in
         * time order. The first point ever added contributes no distance.
         */
        public void appendContrail(MotionEvent motion)
        {
            for (int i = 0; i < motion.getHistorySize(); ++i)
            {
                PointF p = new PointF(motion.getHistoricalX(i), motion.getHistoricalY(i));
                if (size() > 0)
                {
                    PointF lastP = get(size() - 1);
                    mDistance += Math.abs(lastP.x - p.x);
                    mDistance += Math.abs(lastP.y - p.y);
                }
                add(p);
            }
            PointF p = new PointF(motion.getX(), motion.getY());
            if (size() > 0)
            {
                PointF lastP = get(size() - 1);
                mDistance += Math.abs(lastP.x - p.x);
                mDistance += Math.abs(lastP.y - p.y);
            }
            add(p);
        }

        @Override
        public void clear()
        {
            mDistance = 0;
            super.clear();
        }

        public double getDistance()
        {
            return mDistance;
        }
    }

    private void init()
    {
        mClickListeners = new java.util.ArrayList<ActionListener>();
        mMoveContrail = new MoveContrail();

        // The view is its own listener for all three callbacks, so every gesture on the layout
        // comes back to the methods below.
        setOnClickListener(this);
        setOnLongClickListener(this);
        setOnTouchListener(this);
    }

    public ContrailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Returns the first Button child in child order whose edges contain the point, with the edges
     * inclusive. Non-Button children are skipped, and null means the point is on no button. Where
     * buttons overlap, the lower child index wins.
     */
    private Button GetButtonByPosition(int x, int y)
    {
        Button ret = null;

        final int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);

            if (child instanceof Button)
            {
                if (child.getLeft() <= x && child.getRight() >= x && child.getTop() <= y && child.getBottom() >= y)
                {
                    ret = (Button) child;
                    break;
                }
            }
        }

        return ret;
    }

    //也可以直接在此处处理长按、点击、  拖动外框等事件。
    @SuppressWarnings("unused")
    public void onKeyLongPress(Button button)
    {

    }

    @SuppressWarnings("unused")
    /**
     * 键被点击：
     * 1、没有长按，包括接触时间不够长、被拖动等
     * 2、抬起时的位置和Down时的位置相同
     * 3、抬起时虽然不在原位，但是位置需要小于一定限度,
     */
    public void onKeyClick(Button button)
    {
        // Listeners are notified in the order they were added.
        for (int i = 0; i < mClickListeners.size(); ++i)
        {
            mClickListeners.get(i).OnClick(this, button);
        }
    }

    public void onKeyMove(Button button, int ACTION, int DIRECTION)
    {
        // Builds a description from the button id and the names of the action and direction;
        // unknown codes add nothing.
        String str = new String();
        str += "move, ";
        str += button.getId();
        switch (ACTION)
        {
            case ACTION_MOVE_STRAIGHT:
                str += "ACTION_MOVE_STRAIGHT";
                switch (DIRECTION)
                {
                    case MOVE_DIRECTION_UP:
                        str += " UP";
                        break;

                    case MOVE_DIRECTION_DOWN:
                        str += " DOWN";
                        break;

                    case MOVE_DIRECTION_LEFT:
                        str += " LEFT";
                        break;

                    case MOVE_DIRECTION_RIGHT:
                        str += " RIGHT";
                        break;

                    case MOVE_DIRECTION_UPLEFT:
                        str += " UPLEFT";
                        break;

                    case MOVE_DIRECTION_UPRIGHT:
                        str += " UPRIGHT";
                        break;

                    case MOVE_DIRECTION_DOWNLEFT:
                        str += " DOWNLEFT";
                        break;

                    case MOVE_DIRECTION_DOWNRIGHT:
                        str += " DOWNRIGHT";
                        break;

                    default:
                        break;
                }
                break;

            case ACTION_MOVE_TURNAROUND:
                str += "ACTION_MOVE_TURNAROUND";
                break;

            case ACTION_MOVE_RIGHTANGLE:
                str += "ACTION_MOVE_RIGHTANGLE";
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The click counts only if no long press fired, and the down and last positions lie on the
        // same non-null button within 10 px in a straight line. The squared distance is compared
        // with 100: dx 6, dy 8 gives 36 + 64 = 100 and passes, while dx 8, dy 8 gives 128 and
        // fails.
        if (!mClickTimeout)
        {
            Button clickedButton = GetButtonByPosition((int) mLastMotion.getX(), (int) mLastMotion.getY());

            if (clickedButton == GetButtonByPosition((int) mKeyDownMotion.getX(), (int) mKeyDownMotion.getY()) && clickedButton != null && 100 >= (mLastMotion.getX() - mKeyDownMotion.getX()) * (mLastMotion.getX() - mKeyDownMotion.getX()) + (mLastMotion.getY() - mKeyDownMotion.getY())
                    * (mLastMotion.getY() - mKeyDownMotion.getY()))
            {
                onKeyClick(clickedButton);
            }
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Returning true marks the long click as consumed; false declines it.
        mClickTimeout = true;
        Button pressedButton = GetButtonByPosition((int) mLastMotion.getX(), (int) mLastMotion.getY());

        if (pressedButton != GetButtonByPosition((int) mKeyDownMotion.getX(), (int) mKeyDownMotion.getY()))
        {
            return false;
        }
        else if (pressedButton == null)
        {
            return false;
        }
        //10 pixel allowed
        else if (mMoveContrail.getDistance() > 10)
        {
            // Uses the accumulated path length, not the straight-line displacement: moving 6 px
            // right and 6 px back scores 12 and is rejected even though the finger ends where it
            // started.
            return false;
        }
        else
        {
            onKeyLongPress(pressedButton);
            mLongPressed = true;
            return true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return true;
    }

    /**
     * Returns false when a long press was already accepted, when the path is shorter than 10 px,
     * or when the path does not start on a button. Otherwise it reports a straight move to
     * onKeyMove and returns true.
     */
    private boolean DispatchTouchMove()
    {
        if (mLongPressed)
        {
            return false;
        }
        else if (mMoveContrail.getDistance() < 10)
        {
            return false;
        }
        else
        {
            // Only the end points decide the direction; the shape of the path in between is
            // ignored.
            PointF first = mMoveContrail.get(0);
            PointF last = mMoveContrail.get(mMoveContrail.size() - 1);

            Button pressedButton = GetButtonByPosition((int) first.x, (int) first.y);

            if (pressedButton == null)
            {
                return false;
            }
            else
            {
                int ACTION = ACTION_MOVE_STRAIGHT;
                int DIRECTION = 0;
                // range is dy and domain is dx, so atan2 gives the angle of the line from the
                // first point to the last, and the loops keep it inside [-π, π].
                double range = last.y - first.y;
                double domain = last.x - first.x;
                //[-pi, pi]
                double directAngle = Math.atan2(range, domain);

                while (directAngle > Math.PI)
                {
                    directAngle -= 2 * Math.PI;
                }

                while (directAngle < -Math.PI)
                {
                    directAngle += 2 * Math.PI;
                }

                switch (ACTION)
                {
                    case ACTION_MOVE_STRAIGHT:
                        {
                            // screen y grows downwards, so positive angles point down
                            if (Math.abs(directAngle - 0) < Math.PI / 10)
                            {
                                DIRECTION = MOVE_DIRECTION_RIGHT;
                            }
                            else if (directAngle >= Math.PI / 10 && directAngle <= Math.PI * 2 / 5)
                            {
                                DIRECTION = MOVE_DIRECTION_DOWNRIGHT;
                            }
                            else if (Math.abs(directAngle - Math.PI / 2) < Math.PI / 10)
                            {
                                DIRECTION = MOVE_DIRECTION_DOWN;
                            }
                            else if (directAngle >= 3 * Math.PI / 5 && directAngle <= 9 * Math.PI / 10)
                            {
                                DIRECTION = MOVE_DIRECTION_DOWNLEFT;
                            }
                            else if (directAngle > 9 * Math.PI / 10 || directAngle < -9 * Math.PI / 10)
                            {
                                DIRECTION = MOVE_DIRECTION_LEFT;
                            }
                            else if (directAngle >= -9 * Math.PI / 10 && directAngle <= -3 * Math.PI / 5)
                            {
                                DIRECTION = MOVE_DIRECTION_UPLEFT;
                            }
                            else if (Math.abs(directAngle + Math.PI / 2) < Math.PI / 10)
                            {
                                DIRECTION = MOVE_DIRECTION_UP;
                            }
                            else if (directAngle >= -2 * Math.PI / 5 && directAngle <= -Math.PI / 10)
                            {
                                DIRECTION = MOVE_DIRECTION_UPRIGHT;
                            }

                            break;
                        }

                    default:
                        return false;
                }

                assert DIRECTION != 0;
                this.onKeyMove(pressedButton, ACTION, DIRECTION);
                return true;
            }
        }
    }

    /**
     * The list accepts duplicates, so a listener added twice is called twice per click.
     */
    public void addActionListener(ActionListener listener)
    {
        mClickListeners.add(listener);
    }

    public static final long LONG_CLICK_MIN_INTERVAL = 500;
}
