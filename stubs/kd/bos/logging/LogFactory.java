/*
 * 平台替身（Kingdee Cosmic kd.bos）：日志工厂，经 java.util.logging 输出。
 */
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }
}
