/*
 * Stores named objects in a map keyed by name; the map is static, so every instance shares the
 * same entries.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.context;

import java.util.HashMap;
import java.util.Map;

public class ApplicationContextImpl implements IApplicationContext {

	private static final Map OBJECTS_MAP = new HashMap();

	public Object getObject(String name) {
		return OBJECTS_MAP.get(name);
	}

	public void setObject(String name, Object obj) {
		OBJECTS_MAP.put(name, obj);

	}

}
