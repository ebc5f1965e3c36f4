/*
 * 平台替身（Kingdee Cosmic kd.bos）：业务事件中心的事件服务插件。
 */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent evt);
}
