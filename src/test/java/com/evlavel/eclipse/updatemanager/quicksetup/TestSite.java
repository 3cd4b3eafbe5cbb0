package com.evlavel.eclipse.updatemanager.quicksetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes an old-style update site in a new folder: site.xml, and for each feature a feature jar and
 * a plug-in jar of the same id and version.
 */
public class TestSite {

	/** Each feature is given as "id:version:category". */
	public static String create(String... features) throws IOException {
		File dir = Files.createTempDirectory("site").toFile();
		StringBuilder site = new StringBuilder("<site>\n");
		Set<String> categories = new LinkedHashSet<String>();
		for (String feature : features) {
			String[] f = feature.split(":");
			String jar = f[0] + "_" + f[1] + ".jar";
			write(new File(dir, "features/" + jar), "feature.xml", "<feature id=\"" + f[0] + "\" label=\"" + f[0]
					+ "\" version=\"" + f[1] + "\"><description>About " + f[0] + "</description><license url=\"license.html\">Free</license><plugin id=\"" + f[0]
					+ "\" version=\"" + f[1] + "\" unpack=\"false\"/></feature>");
			write(new File(dir, "plugins/" + jar), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
					+ "Bundle-SymbolicName: " + f[0] + "\nBundle-Version: " + f[1] + "\n");
			site.append("<feature url=\"features/" + jar + "\" id=\"" + f[0] + "\" version=\"" + f[1] + "\"><category name=\""
					+ f[2] + "\"/></feature>\n");
			categories.add(f[2]);
		}
		for (String category : categories) {
			site.append("<category-def name=\"" + category + "\" label=\"" + category + "\"><description>All of " + category
					+ "</description></category-def>\n");
		}
		Files.write(new File(dir, "site.xml").toPath(), (site + "</site>\n").getBytes("UTF-8"));
		return dir.toURI().toURL().toString();
	}

	private static void write(File jar, String entry, String text) throws IOException {
		jar.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** Installs every feature of the site into the local site, and remembers the site for the update search. */
	public static void install(String url) throws Exception {
		org.eclipse.update.configuration.IConfiguredSite target = org.eclipse.update.core.SiteManager.getLocalSite()
				.getCurrentConfiguration().getConfiguredSites()[0];
		for (org.eclipse.update.core.IFeatureReference reference : org.eclipse.update.core.SiteManager.getSite(new URL(url), null)
				.getFeatureReferences()) {
			org.eclipse.update.operations.OperationsManager.getOperationFactory()
					.createInstallOperation(target, reference.getFeature(null), null, null, null)
					.execute(new org.eclipse.core.runtime.NullProgressMonitor(), null);
		}
	}

	/** Points the update search at the site, as the install site page does. */
	public static void rememberForUpdates(String url) {
		com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager manager =
				com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager.getApplicationUpdateManager();
		manager.setInstallSite(url);
		manager.isInstallSiteLegal();
	}

	/** Whether the local site configures the feature at this version. */
	public static boolean isConfigured(String id, String version) throws Exception {
		for (org.eclipse.update.configuration.IConfiguredSite site : org.eclipse.update.core.SiteManager.getLocalSite()
				.getCurrentConfiguration().getConfiguredSites()) {
			for (org.eclipse.update.core.IFeatureReference reference : site.getConfiguredFeatures()) {
				if (reference.getVersionedIdentifier().toString().equals(id + "_" + version)) {
					return true;
				}
			}
		}
		return false;
	}

}
