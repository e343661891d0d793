// Plain stand-in for the Umeng share SDK's Weibo share callback screen (Umeng share, served by no registry): there is
// no Weibo client to answer a share here, so it is a plain screen.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
