package com.dorsavik.nuanweishi.utils.getui;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService，使其任务id与 GexinSdkMsgReceiver 接收的相同
 */

public class GetuiPushService extends PushService {

}
