/*
 * 平台替身（Kingdee Cosmic kd.bos）：请求上下文。登录不重建：只有一个固定的当前用户和组织。
 */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    /**
     * Both ids are fixed at 1 here, whereas the platform's RequestContext reports the user and
     * organisation of the current request.
     */
    public long getCurrUserId() {
        return 1L;
    }

    public long getOrgId() {
        return 1L;
    }
}
