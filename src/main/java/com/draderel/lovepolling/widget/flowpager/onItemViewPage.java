/*
 * Callback reporting the position of the page item the user selects.
 */
package com.draderel.lovepolling.widget.flowpager;

public interface onItemViewPage {
  public void onItemSelectPosition(int position);
}
