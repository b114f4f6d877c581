/*
 * Starts in language 1 and checks that the menu texts, soft key labels, menu items and quit text
 * come from the French set, and that loading reached 100.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLanguageTest {

	@Test
	public void theChosenLanguageGivesTheTexts() throws Exception {
		LevelDevice.startInLanguage(1);

		assertEquals(1, Menu.language);
		assertEquals("Jouer", Menu.texts[1]);
		assertEquals("Choisir", SaintsRowCanvas.softKeyLabels[0]);
		assertEquals("Quitter la partie", SaintsRowCanvas.menuItems[1]);
		assertTrue(GameWorld.getMagicText[0].startsWith("QUITTER"));
		assertEquals(100, SaintsRowCanvas.world.progressBar);
	}
}
