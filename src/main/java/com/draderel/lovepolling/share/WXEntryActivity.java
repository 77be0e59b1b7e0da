/*
 * Receives Weixin share callbacks and leaves all intent handling to the Frontia share activity it
 * extends.
 */
package com.draderel.lovepolling.share;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {
  @Override
  protected boolean handleIntent() {
    return super.handleIntent();
  }
}
