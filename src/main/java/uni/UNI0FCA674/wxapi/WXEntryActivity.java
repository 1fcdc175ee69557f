/*
 * Inherits all WeChat login callback handling unchanged, adding no code of its own.
 */
package uni.UNI0FCA674.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
