/*
 * Pressing cancel on the first screen after start must end the MIDlet and clear its stored
 * instance.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelQuitTest {

	@Test
	public void cancelOnTheLanguageScreenQuits() throws Exception {
		LevelDevice.start(true);

		LevelDevice.key(LevelDevice.CANCEL);

		assertTrue(LevelDevice.ended());
		assertNull(NovusMidlet.midletInstance);
	}
}
