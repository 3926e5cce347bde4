/*
 * A vertical A–Z bar that draws the 26 letters in equal cells and, while touched, jumps a ListView
 * to the section of the letter under the finger. setListView must be called before the first
 * touch, because select reads the list unconditionally. The list's adapter must be a
 * HeaderViewListAdapter wrapping a SectionIndexer whose sections print as those letters.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import cn.com.renrovan.R;

/**
 * A-Z index bar: touching a letter moves the list to the first row of that letter's section.
 */
public class SelectSidebar extends View {
    /**
     * The letter count sets both the cell height in onDraw and the touch mapping in onTouchEvent.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ListView mListView;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            // The baseline sits at 0.7 of each cell, so the glyph appears roughly centred in its
            // cell.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, height * (i + 0.7f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // No break here on purpose: a press also selects the letter under the finger, as a
            // move does.
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.sidebar_background_pressed);
            case MotionEvent.ACTION_MOVE:
                // Maps y to a cell. With height 520 and y 130, 130/520*26 = 6.5 gives 6, which is
                // G. Touches above or below the bar are clamped to A or Z.
                int index = (int) (event.getY() / getHeight() * LETTERS.length());
                select(String.valueOf(LETTERS.charAt(Math.max(0, Math.min(index, LETTERS.length() - 1)))));
                break;
            default:
                // Release, cancel and any other action restore the transparent background.
                setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // Consuming every event keeps the move events coming after the press.
        return true;
    }

    /** Sections of the list's SectionIndexer are its head letters. */
    private void select(String letter) {
        // Throws if the list has no header or footer wrapper, or if the wrapped adapter does not
        // implement SectionIndexer.
        SectionIndexer indexer = (SectionIndexer) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        Object[] sections = indexer.getSections();
        // A letter with no matching section leaves the list where it is.
        for (int i = 0; i < sections.length; i++) {
            if (letter.equals(String.valueOf(sections[i]))) {
                // The indexer counts data rows only, so the list's header rows are added to land
                // on the right position.
                mListView.setSelection(indexer.getPositionForSection(i) + mListView.getHeaderViewsCount());
                return;
            }
        }
    }
}
