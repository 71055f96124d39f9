package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A gallery that comes round to its first item after its last, in both directions.
 */
public class EndlessGallery extends Gallery implements AdapterView.OnItemSelectedListener {

    /**
     * Listener of the selected item.
     */
    public interface ScrollListener {

        /**
         * The selected item changed.
         *
         * @param selectedIndex The index of the selected item in the adapter.
         */
        void onSelectedItemChanged(int selectedIndex);
    }

    private ScrollListener mScrollListener;

    private int mCount;

    public EndlessGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * Shows the adapter's items over and over, starting at its first item in the middle of the
     * gallery.
     */
    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        mCount = adapter.getCount();
        super.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return mCount > 0 ? Integer.MAX_VALUE : 0;
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position % mCount);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return adapter.getView(position % mCount, convertView, parent);
            }
        });
        if (mCount > 0) {
            int middle = Integer.MAX_VALUE / 2;
            setSelection(middle - middle % mCount);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mScrollListener != null) {
            mScrollListener.onSelectedItemChanged(position % mCount);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
