/*
 * Test helper that takes the platform's part: it dispatches service calls by name, builds data
 * packets and entry rows from alternating name/value arguments, saves and reloads them, and wraps
 * saved bills into entity events. create and row only fill values in memory; save is what gives an
 * object its primary key, and reload and event both read that key, so an object must be saved
 * before it is reloaded or put into an event.
 */
package kd.mmc.mds.mservice;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试中代替平台一方：调度服务、造数据、发事件
 */
public final class HostSupport {
	private HostSupport() {
	}

	/**
	 * The unchecked cast lets each caller assign the result to whatever type it expects; a wrong
	 * guess fails with ClassCastException at the call site, not here.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T call(String service, String method, Object... params) {
		return (T) DispatchServiceHelper.invokeBizService("mmc", "mds", service, method, params);
	}

	public static DynamicObject create(String entity, Object... values) {
		return fill(BusinessDataServiceHelper.newDynamicObject(entity), values);
	}

	/**
	 * The new row takes the entry collection's own type and is appended before it is filled, so it
	 * belongs to the parent even if filling throws.
	 */
	public static DynamicObject row(DynamicObject obj, String entry, Object... values) {
		DynamicObject row = new DynamicObject(obj.getDynamicObjectCollection(entry).getDynamicObjectType());
		obj.getDynamicObjectCollection(entry).add(row);
		return fill(row, values);
	}

	public static DynamicObject save(DynamicObject obj) {
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}

	public static DynamicObject reload(DynamicObject obj) {
		return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDynamicObjectType().getName());
	}

	public static EntityEvent event(String entity, String operation, DynamicObject... bills) {
		return new EntityEvent(1L, entity, operation,
				Arrays.stream(bills).map(bill -> bill.getPkValue().toString()).collect(Collectors.toList()));
	}

	/**
	 * Values alternate name and value; with an odd count the last name has no partner, e.g. ("a",
	 * 1, "b") reads index 3 and throws ArrayIndexOutOfBoundsException.
	 */
	private static DynamicObject fill(DynamicObject obj, Object[] values) {
		for (int i = 0; i < values.length; i += 2) {
			obj.set((String) values[i], values[i + 1]);
		}
		return obj;
	}
}
