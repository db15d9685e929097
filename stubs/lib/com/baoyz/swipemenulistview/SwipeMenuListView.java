/*
 * Stand-in for SwipeMenuListView 1.x (com.baoyz.swipemenulistview), which no registry serves: a
 * ListView that wraps each row with the menu the creator makes. Swiping a row to the left by more
 * than half its menu's width opens the menu (the row slides over to show its buttons); a tap on a
 * button reports onMenuItemClick(position, menu, index) and closes the menu; a touch elsewhere
 * closes an open menu. Each button's view id is its index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private final int touchSlop;
    private float downX, downY;
    private int touchPosition = INVALID_POSITION;
    private RowLayout touchRow;
    private RowLayout openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && beginsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                if (openRow != null && openRow != touchRow) {
                    openRow.close();
                    openRow = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || beginsSwipe(ev)) {
                    touchRow.slide(ev.getX() - downX + (touchRow == openRow ? -touchRow.menuWidth() : 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Only the drag distance is checked on release; the library's rows also open
                    // on a fast fling to the left.
                    if (-touchRow.offset() > touchRow.menuWidth() / 2f) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                        if (openRow == touchRow) openRow = null;
                    }
                    if (swipeListener != null) swipeListener.onSwipeEnd(touchPosition);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        swiping = false;
        downX = ev.getX();
        downY = ev.getY();
        touchPosition = pointToPosition((int) downX, (int) downY);
        View child = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
        touchRow = child instanceof RowLayout ? (RowLayout) child : null;
    }

    private boolean beginsSwipe(MotionEvent ev) {
        if (swiping) return true;
        if (touchRow == null || touchRow.menuWidth() == 0) return false;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            if (openRow != null && openRow != touchRow) {
                openRow.close();
                openRow = null;
            }
            if (swipeListener != null) swipeListener.onSwipeStart(touchPosition);
        }
        return swiping;
    }

    /** One row: the menu buttons at the right end, the app's row view on top of them. */
    private class RowLayout extends FrameLayout {
        private final LinearLayout menuView;
        private View content;
        private SwipeMenu menu;
        private int position;

        RowLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.END));
        }

        void bind(View newContent, int position) {
            this.position = position;
            if (content != newContent) {
                if (content != null) removeView(content);
                content = newContent;
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            buildMenu();
            close();
        }

        private void buildMenu() {
            menuView.removeAllViews();
            menu = new SwipeMenu();
            // The creator runs on every bind, so a recycled row gets a new SwipeMenu each time.
            // The library calls the creator only when getView builds a new row, and on reuse it
            // just closes that row's menu.
            if (menuCreator != null) menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                final int index = i;
                LinearLayout button = new LinearLayout(getContext());
                button.setId(index);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                if (item.icon != 0) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(item.icon);
                    button.addView(icon);
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        close();
                        if (openRow == RowLayout.this) openRow = null;
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.items) width += item.width;
            return width;
        }

        float offset() {
            return content == null ? 0 : content.getTranslationX();
        }

        void slide(float dx) {
            if (content == null) return;
            // Open and close set the row's offset at once, whereas the library's rows scroll there
            // with an animation.
            content.setTranslationX(Math.max(-menuWidth(), Math.min(0, dx)));
            menuView.setVisibility(content.getTranslationX() < 0 ? VISIBLE : INVISIBLE);
        }

        void open() {
            slide(-menuWidth());
        }

        void close() {
            slide(0);
        }
    }

    /** Hands the app's row views to RowLayouts; everything else goes to the app's adapter. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
            View content = inner.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new RowLayout(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            if (row == openRow) openRow = null;
            row.bind(content, position);
            return row;
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
