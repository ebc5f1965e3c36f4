/*
 * 平台替身（Kingdee Cosmic kd.bos）：日志，经 java.util.logging 输出。
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    public Log(Logger logger) {
        this.logger = logger;
    }

    public void error(Throwable e) {
        error(e.getMessage(), e);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
