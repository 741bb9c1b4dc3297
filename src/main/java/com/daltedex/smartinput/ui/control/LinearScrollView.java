/*
 * Lays out, draws and touch-tracks lightweight SubView objects held in its own growable array
 * instead of as Android child views, in a single row or column. Each addSubView overload resolves
 * layout params (defaults depend on the orientation), inserts the child into the array, and
 * repositions every child from that index on so that each one sits right after its predecessor's
 * bounds. Measuring takes the sum or maximum of the child bounds plus padding. Touch handling
 * keeps one pressed subview, moves hover as the finger slides between subviews, and calls
 * performClick on the subview under the finger at release. The orientation must be set before
 * children are added, because both the default params and the positioning read it.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class LinearScrollView extends View {
   
   private static final int ARRAY_INITIAL_CAPACITY = 12;
   /**
    * Growth step used whenever the array is full.
    */
   private static final int ARRAY_CAPACITY_INCREMENT = 12;

   public static final int HORIZONTAL = 0;
   public static final int VERTICAL = 1;

   private int mMinWidth;
   private int mMinHeight;

   private int mChildrenCount;
   /**
    * Slots at mChildrenCount and beyond may be null, so loops over the whole array check for null.
    */
   private SubView [] mChildren;

   private float mWeightSum;

   /**
    * Defaults to 0, HORIZONTAL.
    */
   private int mOrientation;

   /**
    * Subview touched at ACTION_DOWN or slid onto later; null when no press is being tracked.
    */
   private IPressed mPressed;

   public LinearScrollView(Context context) {
      super(context);
      initSubViewGroup();
   }
   
   public LinearScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initSubViewGroup();
   }

   private void initSubViewGroup() {
      mChildren = new SubView[ARRAY_INITIAL_CAPACITY];
      mChildrenCount = 0;
   }

   /**
    * Adds a sub view to the end of the list of views managed by this view.
    * 
    * @param child
    *           the child view to add
    * @see #addSubView(SubView, int)
    * @see #addSubView(SubView, android.view.ViewGroup.LayoutParams)
    */
   public void addSubView(SubView child) {
      addSubView(child, -1);
   }

   /**
    * Adds a child view to the specified index in the list of views managed by
    * this layout.
    * 
    * @param child
    *           the child view to add
    * @param index
    *           the index to use to position the new child view
    * @see #addSubView(SubView)
    * @see #addSubView(SubView, android.view.ViewGroup.LayoutParams)
    * @see #addSubView(SubView, int, android.view.ViewGroup.LayoutParams)
    */
   public void addSubView(SubView child, int index) {
      // The child's own params are kept; only when it has none are the orientation defaults used.
      ViewGroup.LayoutParams params = child.getLayoutParams();
      if (params == null) {
         params = generateDefaultLayoutParams();
         if (params == null) {
            throw new IllegalArgumentException(
                  "generateDefaultLayoutParams() cannot return null");
         }
      }
      addSubView(child, index, params);
   }

   public void addSubView(SubView child, int width, int height) {
      // The width and height may be exact pixels or the MATCH_PARENT and WRAP_CONTENT constants;
      // prepareChidrenPosition interprets both.
      ViewGroup.LayoutParams params = generateDefaultLayoutParams();
      params.width = width;
      params.height = height;
      addSubView(child, -1, params);
   }

   /**
    * Adds a child view with the specified layout parameters to the end of the
    * list of views managed by this view.
    * 
    * @param child
    *           the child view to add
    * @param params
    *           the layout parameters to associate with the child
    * @see #addSubView(SubView)
    * @see #addSubView(SubView, int)
    * @see #addSubView(SubView, int, android.view.ViewGroup.LayoutParams)
    */
   public void addSubView(SubView child, ViewGroup.LayoutParams params) {
      addSubView(child, -1, params);
   }

   /**
    * Adds a child view with the specified layout parameters.
    * 
    * @param child
    *           the child view to add
    * @param index
    *           the index to use to position the new child view
    * @param params
    *           the layout parameters to associate with the child
    * @see #addSubView(SubView)
    * @see #addSubView(SubView, android.view.ViewGroup.LayoutParams)
    * @see #addSubView(SubView, int)
    */
   public void addSubView(SubView child, int index,
         ViewGroup.LayoutParams params) {
      requestLayout();
      invalidate();
      addSubViewInner(child, index, params, false);
   }

   private void addSubViewInner(SubView child, int index,
         ViewGroup.LayoutParams params, boolean preventRequestLayout) {

      // With preventRequestLayout the field is set directly, skipping setLayoutParams; the shown
      // callers always pass false.
      if (preventRequestLayout) {
         child.mLayoutParams = params;
      } else {
         child.setLayoutParams(params);
      }

      // Any negative index appends.
      if (index < 0) {
         index = mChildrenCount;
      }

      addInArray(child, index);
      
      // Only children from the insertion point on are repositioned, since the ones before it keep
      // their places.
      prepareChidrenPosition(index);
   }
   
   private void prepareChidrenPosition(int index) {
      
      // The first child starts at 0,0; each later child starts at its predecessor's right edge
      // (horizontal) or bottom edge (vertical), with no margins added.
      int dx = 0;
      int dy = 0;
      for (int i = index; i < mChildrenCount; i++) {
         if (mOrientation == HORIZONTAL) {
            // 水平布局
            if (i > 0) {
               dx = mChildren[i - 1].getBounds().right;
               ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mChildren[i - 1].getLayoutParams();
            } else {
               getLeftPaddingOffset();
            }
            
            SubView view = mChildren[i];
            Rect r = view.getBounds();
            
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            // A size is computed only for empty bounds, so a child that already has a size is just
            // moved. MATCH_PARENT height takes this view's current height, WRAP_CONTENT takes the
            // content height, and a non-negative width is used as given.
            if(r.isEmpty()) {
               int h;
               if (param.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                  h = getHeight();
               } else if (param.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                  h = view.getContextHeight();
               } else {
                  h = param.height;
               }
               
               int w;
               if (param.width >= 0) {
                  w = param.width;
               } else {
                  w = view.getContextWidth();
               }
               
               r.set(0, 0, w, h);
            }
            // For example, a previous right edge of 120 and a width of 80 give bounds 120..200,
            // and the next child starts at 200.
            r.offsetTo(dx, dy);
            view.setBounds(r);
            dx = r.right;
            
         } else {
            // 垂直布局
            if (i > 0) {
               dy = mChildren[i - 1].getBounds().bottom;
               ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mChildren[i - 1].getLayoutParams();
            } else {
               getTopPaddingOffset();
            }

            SubView view = mChildren[i];
            Rect r = view.getBounds();
            
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            // The vertical case mirrors the horizontal one: height is exact or content-sized, and
            // width handles MATCH_PARENT, WRAP_CONTENT or an exact value.
            if(r.isEmpty()) {
               int h;
               if (param.height >= 0) {
                  h = param.height;
               } else {
                  h = view.getContextHeight();
               }
               
               int w;
               if (param.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                  w = getWidth();
               } else if (param.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                  w = view.getContextWidth();
               } else {
                  w = param.width;
               }
               
               r.set(0, 0, w, h);
            }
            
            r.offsetTo(dx, dy);
            view.setBounds(r);
            dy = r.bottom;
            
         }
      }
      
      invalidate(getLeft(), getTop(), getRight(), getBottom());
   }

   private void addInArray(SubView child, int index) {
      SubView[] children = mChildren;
      final int count = mChildrenCount;
      final int size = children.length;
      // Appending grows the array by 12 when it is full. Inserting shifts the tail right by one,
      // copying into a larger array when full. For example, capacity 12 and count 12 with an
      // insert at 3 give a 24-slot array, slots 3..11 moved to 4..12 and the child at 3. An index
      // past count throws.
      if (index == count) {
         if (size == count) {
            mChildren = new SubView[size + ARRAY_CAPACITY_INCREMENT];
            System.arraycopy(children, 0, mChildren, 0, size);
            children = mChildren;
         }
         children[mChildrenCount++] = child;
      } else if (index < count) {
         if (size == count) {
            mChildren = new SubView[size + ARRAY_CAPACITY_INCREMENT];
            System.arraycopy(children, 0, mChildren, 0, index);
            System
                  .arraycopy(children, index, mChildren, index + 1, count
                        - index);
            children = mChildren;
         } else {
            System.arraycopy(children, index, children, index + 1, count
                  - index);
         }
         children[index] = child;
         mChildrenCount++;
      } else {
         throw new IndexOutOfBoundsException("index=" + index + " count="
               + count);
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // Iterates the whole backing array and skips its empty slots.
      for (SubView view : mChildren) {
         if (view != null) {
            view.onDraw(canvas);
         }
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The suggested minimums come from the child bounds, so children must be positioned before
      // measuring gives useful sizes.
      setMeasuredDimension(
            getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      boolean consumed = false;
      int action = event.getAction();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
         // The first subview hit becomes pressed and hovered; a touch that hits none is still
         // consumed.
         for (SubView view : mChildren) {
            if (view != null && view.isHit(x, y)) {
               mPressed = view;
               mPressed.setHover(true);
               invalidate(mPressed.getBounds());
               break;
            }
         }
         consumed = true;
         break;
      case MotionEvent.ACTION_UP:
         // Hover is cleared on both the pressed subview and the one under the finger, and the
         // click goes to the subview under the finger, which can differ from the one first
         // pressed. A release over no subview drops the press without a click.
         if (mPressed != null) {
            for (SubView view : mChildren) {
               if (view != null && view.isHit(x, y)) {
                  mPressed.setHover(false);
                  invalidate(mPressed.getBounds());
                  if (mPressed != view) {
                     view.setHover(false);
                     invalidate(view.getBounds());
                  }
                  mPressed = null;
                  view.performClick();
                  consumed = true;
                  return consumed;
               }
            }
            mPressed.setHover(false);
            invalidate(mPressed.getBounds());
            mPressed = null;
         }
         consumed = true;
         break;
      case MotionEvent.ACTION_MOVE:
         // Sliding onto another subview moves the press to it; coming back onto the pressed one
         // restores its hover. Leaving every subview removes the hover but keeps mPressed, so
         // returning can hover again.
         if (mPressed != null) {
            boolean match = false;
            for (SubView view : mChildren) {
               if (view != null && view.isHit(x, y)) {
                  match = true;
                  if (mPressed != view) {
                     mPressed.setHover(false);
                     invalidate(mPressed.getBounds());
                     mPressed = view;
                     mPressed.setHover(true);
                     invalidate(mPressed.getBounds());
                     consumed = true;
                     return consumed;
                  } else if (!mPressed.getHover()) {
                     mPressed.setHover(true);
                     invalidate(mPressed.getBounds());
                     consumed = true;
                     return consumed;
                  }
               }
            }
            
            if (!match && mPressed.getHover()) {
               mPressed.setHover(false);
               invalidate(mPressed.getBounds());
               consumed = true;
               break;
            }
            
         }
         consumed = true;
         break;
      case MotionEvent.ACTION_CANCEL:
         // Cancel drops the press entirely and also clears this view's tag.
         if (mPressed != null) {
            mPressed.setHover(false);
            invalidate(mPressed.getBounds());
            mPressed = null;
            this.setTag(null);
         }
         consumed = true;
         break;
      case MotionEvent.ACTION_OUTSIDE:
         // Outside touches remove hover but keep mPressed set.
         if (mPressed != null) {
            mPressed.setHover(false);
            invalidate(mPressed.getBounds());
         }
         consumed = true;
         break;

      }
      return consumed;
   }

   @Override
   protected int getSuggestedMinimumHeight() {
      // A vertical layout sums the child heights, a horizontal one takes the tallest child;
      // padding is added and the result is at least mMinHeight.
      int suggestedMinHeight = mMinHeight;
      int minHeight = 0;
      for (SubView view : mChildren) {
         if (view != null) {
            if (mOrientation == VERTICAL) {
               minHeight += view.getBounds().height();
            } else {
               minHeight = Math.max(view.getBounds().height(), minHeight);
            }
         }
      }
      minHeight += (getPaddingTop() + getPaddingBottom());
      if (suggestedMinHeight < minHeight) {
         suggestedMinHeight = minHeight;
      }
      return suggestedMinHeight;
   }

   @Override
   protected int getSuggestedMinimumWidth() {
      // Mirrors the height rule: horizontal sums the widths, vertical takes the widest child.
      int suggestedMinWidth = mMinWidth;
      int minWidth = 0;
      for (SubView view : mChildren) {
         if (view != null) {
            if (mOrientation == VERTICAL) {
               minWidth = Math.max(view.getBounds().width(), minWidth);
            } else {
               minWidth += view.getBounds().width();
            }
         }
      }
      minWidth += (getPaddingLeft() + getPaddingRight());
      if (suggestedMinWidth < minWidth) {
         suggestedMinWidth = minWidth;
      }
      return suggestedMinWidth;
   }

   protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
      if (mOrientation == HORIZONTAL) {
         return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);
      } else if (mOrientation == VERTICAL) {
         return new ViewGroup.MarginLayoutParams(
               ViewGroup.LayoutParams.FILL_PARENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);
      }
      // An unknown orientation yields null, which makes addSubView(child, index) throw.
      return null;
   }

   public float getWeightSum() {
      return mWeightSum;
   }

   public void setWeightSum(float weightSum) {
      // Negative sums are clamped to zero.
      mWeightSum = Math.max(0.0f, weightSum);
   }

   public void setOrientation(int o) {
      mOrientation = o;
   }

   public SubView [] getChildren() {
      // Returns the backing array itself, trailing null slots included; only the first
      // getChildrenCount entries are children.
      return mChildren;
   }

   public int getChildrenCount() {
      return mChildrenCount;
   }

   public void removeAllSubView() {
      // Swaps in a new 12-slot array; it does not invalidate or request layout.
      initSubViewGroup();
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
   }
}
