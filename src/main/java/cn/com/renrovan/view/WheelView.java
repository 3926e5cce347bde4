/*
 * A ListView used as a picker wheel. In normal mode, setData pads the items with two blank rows at
 * each end, so every real item can be scrolled into the highlighted row two rows below the top.
 * When a scroll stops, the list snaps to the nearest row, the adapter colours it, and the data
 * index is reported to onChangeListener; tapping a real row does the same. In menu mode, set by
 * isMune(true), there is no padding, highlight or snapping, and taps report the raw row. isMune
 * must be called before setData, because setData reads isMenu to decide on padding.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renrovan.R;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView implements AbsListView.OnScrollListener {
    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The padded copy made by setData; the inner Adapter reads it directly for its count and its
     * rows.
     */
    private List<String> mData;
    private int selectPosition = 0;
    public Adapter mAdapter;
    /**
     * The last snapped or tapped data index. It is the top visible row, and because of the two
     * blank rows it is also the data index of the highlighted row.
     */
    int position = 0;
    boolean isMenu = false;

    public void isMune(boolean v) {
        isMenu = v;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View c = getChildAt(0); //this is the first visible row
        if (mAdapter != null && c != null && scrollState == SCROLL_STATE_IDLE) {
            // How far, in pixels, the first visible row is pushed above the top. With itemH 60, a
            // top of -40 gives 40 > 30, so the list snaps to the next row; a top of -20 stays on
            // the current row.
            int scrolly = -c.getTop();
            int itemH = c.getHeight();
            selectPosition = getFirstVisiblePosition();
            //有效范围
            if (scrolly <= itemH / 2) {
                position = selectPosition;
            } else if (scrolly > itemH / 2) {
                position = selectPosition + 1;
            }
            if (!isMenu) {
                // The +2 skips the leading blanks. For example, position 3 highlights padded row
                // 5, which holds data item 3, and setSelection(3) puts that row two rows below the
                // top.
                mAdapter.setselectPosition(position + 2);
                setSelection(position);
                if (onChangeListener != null && position >= 0 && position < mData.size()-2) {
                    onChangeListener.onChange(position);
                }
            }
        }
    }


    public void setOnChangeListener(onChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private onChangeListener onChangeListener;

    private void init(final Context context) {
        super.setOnScrollListener(this);
    }

    /**
     * Copies into a new list, so the caller's list is never padded. For example, [A,B,C] becomes
     * ["","",A,B,C,"",""], and row 2 (A) is highlighted. A new Adapter is built on every call.
     */
    public void setData(Context context, List<String> mData) {
        List<String> temp = new ArrayList<>();
        if (isMenu) {
            temp.addAll(mData);
        } else {
            temp.add("");
            temp.add("");
            temp.addAll(mData);
            temp.add("");
            temp.add("");
        }
        this.mData=temp;
        mAdapter = new Adapter(context);
        setAdapter(mAdapter);
        if (!isMenu) {
            mAdapter.setselectPosition(2);
        }
        // Scrolls to the top, so in normal mode the first real item sits in the highlighted row.
        setSelection(0);
    }

    public void setMySelection(int itemPosition) {
        setSelection(itemPosition);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public class Adapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        int selectedRow;

        public Adapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the text at the highlighted padded row, as it is stored, including any "#"
         * prefix that getView hides.
         */
        public String getData() {
            return mData.get(selectedRow);
        }

        public void setselectPosition(int position) {
            selectedRow = position;
            // Redraws all rows so the highlight colour moves to the new row.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            View view = convertView;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {

                view = inflater.inflate(R.layout.list_text_item, null);
                holder = new ViewHolder();
                holder.tv = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            }

            String data = mData.get(position);
            if (data.contains("#")) {
                // Only the part after the first "#" is shown. For example, "12#Beijing" is
                // displayed as "Beijing".
                data = data.split("#")[1];
            }

            holder.tv.setText(data);

            if (selectedRow == position && !isMenu) {
                holder.tv.setTextColor(Color.parseColor("#ff6600"));
            } else {
                holder.tv.setTextColor(Color.parseColor("#666666"));
            }
            // A new listener is attached on each bind, so a recycled view always acts on the row
            // it currently shows.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMenu) {
                        onChangeListener.onChange(position);
                    } else {
                        // Only real rows are accepted: padded rows 2 through size-3. With three
                        // items (size 7), tapping row 4 highlights it, scrolls the top to row 2
                        // and reports index 2.
                        if (position - 2 >= 0 && position < mData.size()-2) {
                            setselectPosition(position);
                            setPosition(position - 2);
                            setMySelection(position - 2);
                            if (onChangeListener != null) {
                                onChangeListener.onChange(position - 2);
                            }
                        }
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            TextView tv;
        }
    }

    /**
     * In normal mode, index is the data index without padding; in menu mode it is the raw row.
     */
    public interface onChangeListener {
        void onChange(int index);
    }
}
