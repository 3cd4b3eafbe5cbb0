/*
 * Declares no constants or methods; the interface is empty.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.context;

public interface ContextConstants {

}
