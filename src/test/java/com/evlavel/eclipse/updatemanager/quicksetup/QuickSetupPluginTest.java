/*
 * Checks that the plug-in bundle is active with a default instance, that every public field of
 * Messages equals the entry of the same name in the bundle's messages.properties, and that two
 * image descriptors were found rather than JFace's placeholder for a missing image.
 */
package com.evlavel.eclipse.updatemanager.quicksetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.evlavel.eclipse.updatemanager.quicksetup.ui.TUMImages;

import java.lang.reflect.Field;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class QuickSetupPluginTest {

	@Test
	public void bundleStartsWithItsMessagesAndIcons() throws Exception {
		Bundle bundle = Platform.getBundle(QuickSetupPlugin.PLUGIN_ID);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotNull(QuickSetupPlugin.getDefault());

		Properties messages = new Properties();
		messages.load(bundle.getEntry("com/evlavel/eclipse/updatemanager/quicksetup/messages.properties").openStream());
		for (Field field : Messages.class.getFields()) {
			assertNotNull(field.getName(), messages.getProperty(field.getName()));
			// A field without an entry fails first on the check above, which names the field.
			assertEquals(messages.getProperty(field.getName()), field.get(null));
		}

		// An identity check: an image that failed to load would be the shared missing-image
		// descriptor.
		assertNotSame(ImageDescriptor.getMissingImageDescriptor(), TUMImages.DESC_UPDATE_WIZ);
		assertNotSame(ImageDescriptor.getMissingImageDescriptor(), TUMImages.DESC_BUTTON_QUEUE);
	}

}
