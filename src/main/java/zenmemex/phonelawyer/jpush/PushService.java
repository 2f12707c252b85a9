/*
 * Empty JCommonService subclass; JPush's service behaviour is inherited unchanged.
 */
package zenmemex.phonelawyer.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
