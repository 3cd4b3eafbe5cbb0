/*
 * Contract for storing and fetching objects by name in an application context.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.context;

public interface IApplicationContext {

	Object getObject(String name);

	void setObject(String name, Object obj);

}
