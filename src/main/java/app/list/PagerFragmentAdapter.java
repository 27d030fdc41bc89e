/*
 * Serves a ViewPager from fragment and optional title lists that the adapter owns and copies into.
 * The setters notify only on request, and because getItemPosition reports every page as gone, each
 * notify makes the pager rebuild its pages from the current list. getFragmentTag rebuilds the tag
 * the base pager gives its fragments, so callers can look a page up in the FragmentManager.
 */
package app.list;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.util.ListUtils;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

   private final List fragments;
   private final List titles;

   // POSITION_NONE: pages are always recreated on data change
   @Override
   public int getItemPosition(Object obj) {
      return -2;
   }

   public PagerFragmentAdapter(FragmentManager fragmentManager, List fragmentList) {
      // Both constructors fill the lists with notify set to false, so no change notification fires
      // during construction.
      super(fragmentManager, 1);
      fragments = new ArrayList();
      titles = new ArrayList();
      setFragments(fragmentList, false);
   }

   public PagerFragmentAdapter(FragmentManager fragmentManager, List fragmentList, List titleList) {
      super(fragmentManager, 1);
      fragments = new ArrayList();
      titles = new ArrayList();
      setFragments(fragmentList, false);
      setTitles(titleList, false);
   }

   @Override
   public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
      super.destroyItem(viewGroup, position, obj);
   }

   @Override
   public int getCount() {
      return ListUtils.size(fragments);
   }

   @Override
   public CharSequence getPageTitle(int position) {
      // Without titles, a page is labelled by its fragment's class simple name; once titles are
      // set they are read by the same position, so there must be at least as many titles as
      // fragments.
      return ListUtils.size(titles) == 0 ? ((Fragment) fragments.get(position)).getClass().getSimpleName() : (CharSequence) titles.get(position);
   }

   @Override
   public Object instantiateItem(ViewGroup viewGroup, int position) {
      return super.instantiateItem(viewGroup, position);
   }

   @Override
   public Fragment getItem(int position) {
      return (Fragment) fragments.get(position);
   }

   public String getFragmentTag(int viewId, long id) {
      try {
         // Calls the base class's makeFragmentName by reflection; if that throws, the fallback
         // builds for example android:switcher:5:2 for view id 5 and item id 2.
         Method declaredMethod = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", new Class[]{Integer.class, Long.class});
         declaredMethod.setAccessible(true);
         return (String) declaredMethod.invoke(FragmentPagerAdapter.class, new Object[]{viewId, id});
      } catch (Exception e) {
         // Fall back to the tag format the pager uses for its fragments
         return "android:switcher:" + viewId + ":" + id;
      }
   }

   public void setFragments(List list, boolean notify) {
      fragments.clear();
      // A null or empty list leaves the pager with no pages.
      if (ListUtils.size(list) > 0) {
         fragments.addAll(list);
      }
      if (notify) {
         notifyDataSetChanged();
      }
   }

   public void setTitles(List list, boolean notify) {
      titles.clear();
      if (ListUtils.size(list) > 0) {
         titles.addAll(list);
      }
      if (notify) {
         notifyDataSetChanged();
      }
   }
}
