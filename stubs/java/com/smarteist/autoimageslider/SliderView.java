// Stand-in for SliderView of the AutoImageSlider library (com.smarteist:autoimageslider), written
// from its callers and built on androidx ViewPager.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the pages of a SliderViewAdapter one at a time; the user swipes sideways between them.
 * The pages live in a ViewPager that fills this view.
 */
public class SliderView extends FrameLayout {

    private final ViewPager pager;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // Several sliders can share one screen; each pager keeps its saved state under its own id.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the pages with the adapter's and shows its first page.
     */
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(new Pages<>(adapter));
    }

    /**
     * Turns the adapter's holders into ViewPager pages: each page is a freshly created holder bound
     * to its position, and its item view is the page's view.
     */
    private static class Pages<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {

        private final SliderViewAdapter<VH> adapter;

        Pages(SliderViewAdapter<VH> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every page gets a newly created holder here, while the library's SliderViewAdapter
            // keeps removed holders and reuses them.
            VH holder = adapter.onCreateViewHolder(container);
            adapter.onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((SliderViewAdapter.ViewHolder) object).itemView);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((SliderViewAdapter.ViewHolder) object).itemView;
        }
    }
}
