/*
 * Merges several child adapters into one flat list, each section led by a header row that the
 * subclass draws through getSectionView. Each section takes one header slot plus its child count,
 * and getView, getItem and getItemViewType walk the sections, subtracting those sizes until the
 * position falls inside one. Headers use view type 0 and each section's child types are shifted
 * past the earlier sections' ranges; header rows are disabled.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoriesAdapter extends BaseAdapter {
  // remember that these have to be static, postition=1 should always map to
  // the same element
  private static int TYPE_SECTION_HEADER = 0;

  public CategoriesAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  private LayoutInflater inflater;

  public LayoutInflater getRootLayoutInflater() {
    return inflater;
  }

  protected abstract View getSectionView(String sectionName, int sectionNumber, View convertView, ViewGroup parent,
      LayoutInflater inflater);

  private List<Section> sectionList = new ArrayList<Section>();

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int sectionnum = 0;
    for (Section section : sectionList) {
      // Relative position 0 is always the current section's header.
      if (position == 0) {
        return getSectionView(section.caption, sectionnum, convertView, parent, inflater);
      }
      // Example: sections with 2 and 3 children have sizes 3 and 4; flat position 4 is not below
      // 3, so it drops to 1 in section two and maps to its child 0.
      int size = section.adapter.getCount() + 1;
      if (position < size) {
        return section.adapter.getView(position - 1, convertView, parent);
      }

      // otherwise jump into next section
      position -= size;
      sectionnum++;
    }
    // Only reached past the last section; getCount keeps valid positions below that.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void addSection(String caption, android.widget.Adapter adapter) {
    sectionList.add(new Section(caption, adapter));
  }
  
  /**
   * Replaces the sections by reference and sends no notification.
   */
  public void setSectionList(List<Section> sectionList) {
	this.sectionList = sectionList;
  }

  @Override
  public Object getItem(int position) {
    for (Section section : sectionList) {
      if (position == 0)
        return section;
      int size = section.adapter.getCount() + 1;

      if (position < size)
        return section.adapter.getItem(position - 1);

      // otherwise jump into next section
      position -= size;
    }
    return null;
  }

  @Override
  public int getCount() {
    // total together all sections, plus one for each section header
    int total = 0;
    for (Section section : sectionList)
      total += section.adapter.getCount() + 1;
    return total;
  }

  @Override
  public int getViewTypeCount() {
    // assume that headers count as one, then total all sections
    int total = 1;
    // Example: two children with 1 and 2 view types give 1 + 1 + 2 = 4.
    for (Section section : sectionList)
      total += section.adapter.getViewTypeCount();
    return total;
  }

  @Override
  public int getItemViewType(int position) {
    // Child types start at 1 and each passed section shifts the base by its type count, e.g. with
    // 1 and 2 types: header 0, section one child 1, section two children 2 and 3.
    int type = TYPE_SECTION_HEADER + 1;
    for (Section section : sectionList) {
      if (position == 0)
        return TYPE_SECTION_HEADER;
      int size = section.adapter.getCount() + 1;

      if (position < size)
        return type + section.adapter.getItemViewType(position - 1);

      // otherwise jump into next section
      position -= size;
      type += section.adapter.getViewTypeCount();
    }
    return -1;
  }

  public boolean areAllItemsSelectable() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // Headers (type 0) are disabled; a position past the end gets -1 and counts as enabled.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

}
