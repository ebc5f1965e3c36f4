/*
 * 平台替身（Kingdee Cosmic kd.bos）：字符串工具。
 */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
