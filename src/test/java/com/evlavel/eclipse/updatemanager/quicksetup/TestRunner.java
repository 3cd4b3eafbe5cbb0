package com.evlavel.eclipse.updatemanager.quicksetup;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Started by the test fragment once the workbench is up: runs every *Test class of the fragment,
 * prints "N passed, N failed", writes that line to test-results.txt in the working folder and
 * closes the workbench.
 */
public class TestRunner implements IStartup {

	public void earlyStartup() {
		String line = "0 passed, 1 failed";
		try {
			Bundle bundle = FrameworkUtil.getBundle(getClass());
			List<Class<?>> classes = new ArrayList<Class<?>>();
			Enumeration<URL> entries = bundle.findEntries("/com", "*Test.class", true);
			while (entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			JUnitCore junit = new JUnitCore();
			junit.addListener(new TextListener(System.out));
			Result result = junit.run(classes.toArray(new Class<?>[0]));
			line = (result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.out.println(line);
		try {
			Files.write(Paths.get("test-results.txt"), line.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

}
