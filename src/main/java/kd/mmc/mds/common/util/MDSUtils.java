package kd.mmc.mds.common.util;

/**
 * 需求管理通用工具
 *
 */
public class MDSUtils {

	/**
	 * 字符串为 null 或空串
	 */
	public static boolean isEmpty(String value) {
		// A string of only spaces is not empty here.
		return value == null || value.isEmpty();
	}
}
