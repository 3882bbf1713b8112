package com.pelsanex.init;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.lang.reflect.Field;

/**
 * 反射设置对象（含父类）中的私有字段，失败时只记日志。
 */
public class ReflectionHelper {

	public static void setField(Object obj, String name, Object value) {
		// Walks up from the object's own class, so a field of that name in a subclass hides one in
		// a parent.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(obj, value);
				return;
			} catch (NoSuchFieldException e) {
				// 在父类中继续找
			} catch (Exception e) {
				// Any other failure, such as access or a wrong value type, is logged and the
				// search stops. The caller never sees an exception.
				Logger.e(e.toString());
				return;
			}
		}
		// Reached only when no class in the chain declares the field.
		Logger.e("no field " + name);
	}
}
