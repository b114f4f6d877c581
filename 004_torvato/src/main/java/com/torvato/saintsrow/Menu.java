package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;

public final class Menu {
  
  // Transparent background
  public static boolean transparentBackground = false;
  
  public static boolean enabled = true;
  
  // Current settings
  public static byte[] toggles = {0, 0, 0, 0, 1};

  public static boolean canSkip = false;
  
  private final static String selectLabels[] = {
  		"SELECT",
  		"S\u00c9LECT.",		// French
  		"SEL.",				// Italian
  		"AUSW.",		// German
  		"SELEC."			// Spanish
  };
  
  private final static String exitLabels[] = {
  		"EXIT",
  		"QUITTER",			// French
  		"ESCI",				// Italian
  		"BEENDEN",		// German
  		"SALIR"				// Spanish
  };

  // Selected language
  public static int language = 0;
  
  public static String languageNames [] = {
  		"Language",
    "ENGLISH",
  		"FRAN\u00c7AIS",			// French
    "ITALIANO", 		// Italian
    "DEUTSCH",		// German
    "ESPA\u00d1OL"			  // Spanish
	};
  
  public static String screenNames[];
  public static String optionNames[];
  public static String helpTexts[];
  public static String valueNames[];
  
  private static int pendingResult = 0;
  private static int cursor = 0;

  private static int history[] = {5, 0, 0};
  private static int depth = 0;
  
  public static int page = 5;
  private static int firstSelectable = 0;

  // Screen area available for drawing
  public static int clipX = 0;
  /**
   * This runs when Menu is first loaded, so GameView.smallFont must already exist. clipWidth and
   * clipHeight below rely on being declared after these fields.
   */
  public static int clipY = GameView.smallFont.getHeight() << 1;  
  public static int clipRight = 127;
  public static int clipBottom = 159;
  private static int clipWidth = clipRight - clipX + 1;
  private static int clipHeight = clipBottom - clipY + 1;
  
  // Menu items: target page or result in the high byte, text index in the low byte
  private static int pageItems[][] = {
	{2311, 265, 27402, 523, 780},
	{65289, 52251},
	{65291, 26895, 27152},
	{65292, 64786, 50961},
	{65305, 64786, 43793},
	{27649, 27650, 27651, 27652, 27653},
	{65302, 1049, 44312},
	{65302, 1049},
	{65289},
	{65287, 25875, 26132}
	};

  // Soft key labels of the current page
  private static int softkey1;
  private static int softkey2;
  // Item drawing state
  private static int itemColor;
  private static int lineCount;
  
  /**
   * Initialize the start menu 
   */
  public static final void resetMenu () {
    pendingResult = 0;
    // Start on the main page
    page = 0;
    // Reset root
    depth = 0;
    history[0] = page;
    // Find first selectable option
    if (pageItems[page][0] >> 8 == 255)
      firstSelectable = 1;
    else
      firstSelectable = 0;
    // A heading at index 0 is skipped, so the cursor never rests on it.
    cursor = firstSelectable;
  }

  /**
   * Initialize the pause menu
   */
  public static final void initPauseMenu (boolean pIdle) {
    pendingResult = 0;
    cursor = 1;
    if (pIdle) {
      page = 6;
    } else {
      page = 7;
    }
    // Reset root
    depth = 0;
    history[0] = page;
    // Find first selectable option
    if (pageItems[page][0] >> 8 == 255)
      firstSelectable = 1;
    else
      firstSelectable = 0;
    cursor = firstSelectable;
  }
  
  public static final void setLanguage (int pLanguage) {
	  language = pLanguage;	  
  }
  
  public static final void setClipArea (int pLeft, int pTop, int pRight, int pBottom) {
    clipX = pLeft;
    clipY = pTop;
    clipRight = pRight;
    clipBottom = pBottom;
    clipWidth = clipRight - clipX + 1;
    clipHeight = clipBottom - clipY + 1;
  }
  
  /**
   * Handle key input and return the pending result.
   */
  public static final int handleInput () {
    // Only one key is handled per call. Left and right are consumed and ignored.
    if (GameView.leftPressed)
      GameView.leftPressed = false;
    else if (GameView.rightPressed)
      GameView.rightPressed = false;
    else if (GameView.upPressed) {
      moveUp();
      GameView.upPressed = false;
    }
    else if (GameView.downPressed) {
      moveDown();
      GameView.downPressed = false;
    }
    else if (GameView.firePressed) {
      select();
      GameView.firePressed = false;
	 } else if (GameView.consumeLeftSoft()) {
	 	select();
	 } else if (GameView.consumeRightSoft()) {
	 	back();
	 }
    // The result is returned once and then cleared, so each select is seen by a single call.
    int result = pendingResult;
    // Clear pending result
    pendingResult = 0;
    return result;
  }
  
  private static void drawSoftKeyLabels(Graphics g, String display_soft_right, String display_soft_left) {
		
	    if (GameView.softKeysNormal) {

	    	GameView.drawOutlinedText(g, display_soft_right, GameView.largeFont,
	                                2, 158,
	                                Graphics.BOTTOM | Graphics.LEFT,
	                                0x9999FF, 68);
	    	GameView.drawOutlinedText(g, display_soft_left, GameView.largeFont,
	    			126, 158,
	    			Graphics.BOTTOM | Graphics.RIGHT,
	    			0x9999FF, 68);

	      } else {

	    	GameView.drawOutlinedText(g, display_soft_left, GameView.largeFont,
	                                2, 158,
	                                Graphics.BOTTOM | Graphics.LEFT,
	                                0x9999FF, 68);
	    	GameView.drawOutlinedText(g, display_soft_right, GameView.largeFont,
	    			126, 158,
	    			Graphics.BOTTOM | Graphics.RIGHT,
	    			0x9999FF, 68);
	      }

	  }
  
  /**
   * Draw the active menu page
   */
  public static final void draw (Graphics g) {
		// Cancel rendering
		if (GameView.screenState != 0 && GameView.screenState != 6)
			return;
		softkey1 = -1;
		softkey2 = -1;
		if (!Menu.transparentBackground) {
			g.setColor(0x000000);
			g.setClip(0, 0, 128, 160);
			g.fillRect(0, 0, 128, 160);
			// Draw title
			if (GameView.screenState == 0 || GameView.screenState == 6) {
				g.setColor(0xFFFF88);
				g.drawString("SAINT'S ROW", 64, 2, Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Initialize y position of menu items
		lineCount = 0;
		g.setFont(GameView.smallFont);
		// Iterate menu options, highlighting active item
		for (int itemCount = 0; itemCount < pageItems[page].length; ++itemCount) {
			if (cursor == itemCount)
				itemColor = 0xFFFF00;
			else if (pageItems[page][itemCount] >> 8 == 255)
				itemColor = 0x8080FF;
			else
				itemColor = 0x808080;
			GameView.wrapLines(
				languageNames[(pageItems[page][itemCount] & 255)],
				104, 
				GameView.smallFont
			);
			for (int lineNum = 0; lineNum < GameView.wrappedLines.length; ++lineNum) {
				g.setColor(itemColor);
				g.drawString(GameView.wrappedLines[lineNum], clipX + (clipWidth >> 1), clipY + GameView.smallFont.getHeight() * lineCount, Graphics.HCENTER | Graphics.TOP);
				lineCount++;
			}
		}
		// Draw the option widget
		if (page == 1 || page == 8) {
			switch ((pageItems[page][cursor] >> 8) - 200) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (Menu.toggles[1] == 0)
					g.setColor(192, 0, 0);
				else
					g.setColor(0, 192, 0);
				g.fillRect(clipX + (clipWidth >> 1) - 8, clipBottom - 40, 16, 16);
				g.setColor(0xFFFF00);
				g.drawRect(clipX + (clipWidth >> 1) - 9, clipBottom - 41, 17, 17);
				break;
			case 4:
				g.setColor(0x808080);
				// toggles[4] runs from 0 to 2, picking languageNames 28 to 30.
				GameView.drawOutlinedText(g, languageNames[28 + Menu.toggles[4]], GameView.smallFont, clipX + (clipWidth >> 1), clipBottom - 20, Graphics.HCENTER | Graphics.TOP, 0x00CC00, 68);
				break;
			}
		}
		// Draw soft keys
		g.setColor(0x808080);
		g.setClip(0, 0, 128, 160);
		if (page != 1 && page != 8) {
			if (page == 0) {
				softkey1 = 0;
				softkey2 = -1;
			} else if (page == 7 || page == 6) {
				softkey1 = 0;
				softkey2 = 1;
			} else if (page == 2 || page == 3 || page == 4 || page == 9) {
				softkey1 = 0;
				softkey2 = 1;
			} else if (page > 0) {
				softkey1 = -1;
				softkey2 = 1;
			}
		} else {
			softkey1 = 5;
			softkey2 = 1;
		}
		if (Menu.page == 5) {
			// On page 5 the cursor is the highlighted language, and its 5 items match the 5
			// entries of selectLabels and exitLabels.
			drawSoftKeyLabels(g, selectLabels[cursor], exitLabels[cursor]);
		} else {
			GameView.drawSoftKeys(g, softkey2, softkey1);
		}
		// Run garbage collector
		System.gc();
	}

/**
 * Moves the selectionbar to the previous menu entry.
 */
public static final void moveUp() {
  if (enabled)
    if (cursor > firstSelectable)
      cursor--;
}

/**
 * Moves the selectionbar to the next menu entry.
 */
public static final void moveDown() {
  if (enabled)
    if (cursor < pageItems[page].length - 1)
      cursor++;
}

/**
 * Press the action key
 */
public static final void select () {
  if (enabled) {
    // Item is an action or an option
    if (pageItems[page][cursor] >> 8 > 99) {
      // Options screen
      if (page == 1 || page == 8) {
        switch ( (pageItems[page][cursor] >> 8) - 200) {
          case 0:
          case 1:
          case 2:
          case 3:
            if (Menu.toggles[1] == 0)
              Menu.toggles[1] = (byte)1;
            else
              Menu.toggles[1] = 0;
            break;
          case 4:
            Menu.toggles[4]++;
            if (Menu.toggles[4] > 2)
              Menu.toggles[4] = 0;
            break;
        }
      // Back item
      } else if (pageItems[page][cursor] >> 8 == 253) {
        back();
      // Set language
      } else if (page == 5) {
        // Every language item returns 108; the cursor position gives the language number.
        setLanguage(cursor);
        pendingResult = (pageItems[page][cursor] >> 8);
      } else {
        pendingResult = pageItems[page][cursor] >> 8;
      }
    // Page 9 needs a saved game
    } else if (pageItems[page][cursor] >> 8 == 9 && !GameView.gameSaved) {
      pendingResult = 101;
    // Accept (new page)
    } else {
      // Remember previous page
      history[depth] = (page << 8) + cursor;
      // Go to selected page
      page = pageItems[page][cursor] >> 8;
      // history[depth] now holds (page << 8) + cursor; for example, page 6 with cursor 1 gives
      // 1537. With these tables no page links more than one level deep, so three slots suffice.
      depth++;
      history[depth] = page;
      // Reset menu depth if back at root
      if (page == 0) {
        // Returning to page 0 empties the history, so back cannot walk past the main page.
        depth = 0;
        history[0] = 0;
      }
      // Find selectables
      if (pageItems[page][0] >> 8 == 255)
        firstSelectable = 1;
      else
        firstSelectable = 0;
      cursor = firstSelectable;
    }
  }
}

/**
 * Press the back key
 */
public static final void back () {
  if (enabled) {
    if (canSkip && page == 1) {
      GameView.screenState = 50;
      // Back to main
      resetMenu();
    // Remove last page (back)
    } else if (depth > 0) {
      depth--;
      // This unpacks the entry stored by select, restoring both page and cursor. The entry is then
      // rewritten as a plain page number, like the root entry.
      cursor = history[depth] & 0xFF;
      page = history[depth] >> 8;
      history[depth] = page;
      if (pageItems[page][0] >> 8 == 255)
        firstSelectable = 1;
      else
        firstSelectable = 0;
    // Exit hook
    } else if (page == 7 || page == 6){
      // At the root, the pause pages report 172 and page 5 stops the game loop. Back does nothing
      // on page 0.
      pendingResult = 172;
    // Exit running
    } else if (page == 5) {
      GameView.running = false;
    }
  }
}
}
