/*
 * 平台替身（Kingdee Cosmic kd.bos）：微服务调度。取 kd.<云>.<应用>.mservice.ServiceFactory 登记的服务，
 * 调用其参数能接受所给参数的同名公共方法。
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        try {
            Object service = Class.forName("kd." + cloudId + "." + appId + ".mservice.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, serviceName);
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), paras)) {
                    return method.invoke(service, paras);
                }
            }
            throw new IllegalArgumentException(serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] paras) {
        if (types.length != paras.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (paras[i] != null && !types[i].isInstance(paras[i])) {
                return false;
            }
        }
        return true;
    }
}
