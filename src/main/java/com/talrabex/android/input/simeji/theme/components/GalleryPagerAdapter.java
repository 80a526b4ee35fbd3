/*
 * Feeds a list of AbstractDownloadView pages to a pager. Each page's view is built when
 * instantiated, tagged with its page and themed. getItemPosition reads that tag back to find the
 * page's index. Titles come from a parallel list at the same index.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.simeji.theme.util.ViewUtils;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {
    private List<AbstractDownloadView> pages;
    private View currentView;
    private List<String> titles;
    private Context context;
    
    public GalleryPagerAdapter(Context context, final List<AbstractDownloadView> pages, final List<String> titles) {
        this.context = context;
        this.pages = pages;
        this.titles = titles;
    }
    
    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }
    
    @Override
    public int getItemPosition(final Object object) {
        if (object instanceof View) {
            Object tag = ((View)object).getTag();
            if (tag instanceof AbstractDownloadView) {
                int index = pages.indexOf(tag);
                if (index != -1) {
                    return index;
                }
            }
        }
        return POSITION_NONE;
    }
    
    /**
     * Returns null when there is no list or the position is out of range, instead of throwing.
     */
    public final AbstractDownloadView getPage(int position) {
        if (pages != null && position >= 0 && position < pages.size()) {
            return pages.get(position);
        }
        return null;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position >= 0 && position < titles.size()) {
            return titles.get(position);
        }
        return null;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AbstractDownloadView item = pages.get(position);
        View view = item.createView();
        view.setTag(item);
        ViewUtils.applyTheme(view);
        container.addView(view);
        return view;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View)object;
    }
    
    public View getCurrentView() {
        return currentView;
    }
    
}
