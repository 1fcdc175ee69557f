/*
 * Inherits all WeChat payment callback handling unchanged, adding no code of its own.
 */
package uni.UNI0FCA674.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
	
}
