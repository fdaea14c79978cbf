package com.rennetec.library;

import java.lang.reflect.Method;

/**
 * A configuration key's setter: the object it is called on and the type of its value.
 */
class MethodBinding {
	private final Object target;
	private final Method method;
	/**
	 * The boxed value type, such as Boolean, Long, String or Double, which picks among same-named
	 * setters.
	 */
	private final Class type;

	/**
	 * The handler argument is not kept.
	 */
	MethodBinding(ConfigHandler handler, Object target, Method method, Class type) {
		this.target = target;
		this.method = method;
		this.type = type;
	}

	Method getMethod() {
		return method;
	}

	Object getTarget() {
		return target;
	}

	Class getType() {
		return type;
	}
}
