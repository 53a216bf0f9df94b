package com.lansabex.docviewer.view;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 캐쉬(cache) 할 수 있는 기능을 갖는 Adapter 클래스
 * 페이지는 일종의 행으로 처리하며, 스크롤할 때 재활용하기 위해 
 * mReservedViews에 보관 하고 있다.
 * 재활용을 할 때 View가 gone 이면 바로 재활용이 가능하다.
 * View를 mReservedViews에 넣을 때 visible을 gone 으로 하며
 * object가 View 일 때만 가능하고 그렇지 않으면 setVisible을 할 수 없다.
 * mViews는 현재 보여주고 있는 객체들을 보유하고 있는 모음이다.
 */
abstract public class CachedPageAdapter extends PagerAdapter {
  /**
   * At most one hidden view per type is kept for reuse. A newer one displaces the older one, which
   * is then removed from the container.
   */
  public static final int DEFAULT_TYPE = 0;

  public final SparseArray<View> mReservedViews = new SparseArray<View>();
  @SuppressLint("UseSparseArrays")
  public final Map<Integer, View> mViews = new HashMap<Integer, View>();

  public boolean mIsFlushing = false;

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    // This is dropped before the type check, so positions whose object is not a View also leave
    // the shown set.
    mViews.remove(position);
    if (object == null || !(object instanceof View)) {
      return;
    }
    
    // flush() cleared the reserve, so views are detached here instead of being hidden and kept.
    if (mIsFlushing) {
      container.removeView((View)object);
      return;
    }
    
    View view = (View)object;
    view.setScrollX(0);
    view.setScrollY(0);
    view.setVisibility(View.GONE);
    
    int type = getType(position);
    View reservedView = mReservedViews.get(type);
    // This view is already reserved for its type, so it must stay in the container.
    if (view.equals(reservedView)) {
      return;
    }

    // Only one view per type is kept, so the previous reserved view is detached.
    if (reservedView != null) {
      container.removeView(reservedView);
    }
    // 재사용할 View를 타입별로 보관
    mReservedViews.put(type, view);
  }
  
  /**
   * 모든 뷰를 폐기한다.
   */
  public void flush() {
    mIsFlushing = true;
    mViews.clear();
    for (int i = 0; i < mReservedViews.size(); i++) {
      View reserved = mReservedViews.valueAt(i);
      if (reserved != null && reserved.getParent() instanceof ViewGroup) {
        ((ViewGroup) reserved.getParent()).removeView(reserved);
      }
    }
    mReservedViews.clear();
    notifyDataSetChanged();
  }

  public Collection<View> getAllViews() {
    return mViews.values();
  }
  /**
   * 현재 보여주고 있지 않은 객체는 POSITION_NONE을 반환한다.
   */
  @Override
  public int getItemPosition(Object object) {
    // notifyDataSetChanged() empties mViews first, so every item gets POSITION_NONE then and
    // ViewPager rebuilds them all.
    if(!mViews.containsValue(object)) {
      return POSITION_NONE;
    }else {
    return super.getItemPosition(object);
    }
  }

  /**
   *  인자로 넘어온 position에 해당하는 view를 알아낸다.  
   */
  public View getShowingView(int position) {
    if (position >= 0 && position < getCount()) {
      return mViews.get(position);
    }
    return null;
  }
  /**
   * container에 Child를 만들어 준다.
   */
  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    // Any new item ends flushing, so views destroyed afterwards are reserved again.
    mIsFlushing = false;
    int type = getType(position);
    View reservedView = mReservedViews.get(type);
    View view = getView(reservedView, position, container);
    if (view == null) {
      return super.instantiateItem(container, position);
    }
    // The subclass built a new view instead of reusing convertView, so the unused reserved view is
    // detached and the new one attached.
    if (!view.equals(reservedView)) {
      container.removeView(reservedView);
      container.addView(view);
    }
    // The slot is emptied because its view, or its replacement, is now shown.
    mReservedViews.remove(type);
    mViews.put(position, view);
    view.setVisibility(View.VISIBLE);
    
    return view;
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    return (view != null && view.equals(object));
  }
  /*
   * 현재 보여주고 있는 mViews를 지운 후 변경을 알린다.
   */
  @Override
  public void notifyDataSetChanged() {
    mViews.clear();
    super.notifyDataSetChanged();
  }
  
  /**
   * position에 해당하는 View의 타입을 결정한다.
   * 기본 타입은 zero이다. 
   * 다른 타입으로 설정 할 경우 getType을 오버라이드 하여 새로운 타입을 반환하면된다.
   */
  public int getType(int position) {
    return DEFAULT_TYPE;
  }
  
  /**
   * 하위 클래스에서 오버라이드 하여 View를 만들어 반환한다.
   * convertView는 재사용할 View이며 null일 수 있다.
   */
  abstract public View getView(View convertView, int position, ViewGroup parent);

}
