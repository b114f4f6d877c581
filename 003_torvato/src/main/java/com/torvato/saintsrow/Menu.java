/*
 * Runs a static, single-instance menu system for the canvas. pollCommand handles at most one
 * pending key flag from SaintsRowCanvas per call, turning it into cursor movement, select or back,
 * and then returns and clears any command those queued. Menus are rows of menuItems, and each item
 * packs a target menu or command id above a text id. select either descends into another row,
 * recording the way back in history, or queues a command, while back pops history. paintMenu draws
 * the current row inside the clip rectangle and picks soft keys from menuId. All state is shared
 * statics, so reset or setMenu must run before showing a menu from scratch.
 */
package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;

public final class Menu
{
	public static boolean transparentBg = true;
	public static boolean inputEnabled = true;
	/**
	 * options[1] is flipped by option commands 200–203 and drawn as a red or green box; options[4]
	 * cycles through 0, 1 and 2 and picks texts[30..32] as its label.
	 */
	public static byte []options = {0,0,0,0,1};
	public static boolean trialMode = false;
	
	/**
	 * Indexed by the language menu cursor, which maps one-to-one onto the five language rows, so
	 * each soft key label appears in the highlighted row's language.
	 */
	private final static String []selectLabels = {"Select","S\u00e9lect.","Sel.","Ausw.","Selec."};
	private final static String []exitLabels = {"Exit","Quitter","Esci","Beenden","Salir"};
	
	public static int language = 0;
	
	// alphanumeric texts.
	public static String []texts = {"","","","","","","","","","","","","","","","","","","","",
									// 20 - 25: language options.
									"Language",
									"English",
									"Fran\u00e7ais",
									"Italiano",
									"Deutsch",
									"Espa\u00f1ol",
									"","","","","","",""};
	/**
	 * Command id queued by select or back, handed out once by pollCommand and then cleared; 0
	 * means no command.
	 */
	private static int pendingCommand = 0;
	
	private static int itemCursor = 0; // list item
	/**
	 * Each slot below historyDepth holds (menuId << 8) + cursor of a menu that was descended from;
	 * the slot at historyDepth holds the current menu id.
	 */
	private static int[] history = {4, 0, 0};
	private static int historyDepth = 0;
	public static int menuId = 4;
	/**
	 * Set to 1 when the current row starts with a title item, so the cursor can never rest on the
	 * title.
	 */
	private static int firstItem = 0;
	// Menu screen clipmask.
	public static int clipX = 0;
	/**
	 * Starts three small-font lines above y 110; width and height count the right and bottom edges
	 * inclusively, so x 0..175 gives a width of 176.
	 */
	public static int clipY = 110 - (SaintsRowCanvas.smallFont.getHeight() * 3);
	public static int clipRight=175;
	public static int clipBottom=219;
	private static int clipWidth = clipRight - clipX + 1;
	private static int clipHeight = clipBottom - clipY + 1;
		
	private final static int MENU_CMT = 6;
	private final static int MENU_LOAD = 5;
	private final static int MENU_LANGUAGE = 4;
	private final static int MENU_OPTIONS = 1;
	private final static int MENU_SUBLOCATION_T = 7;
	private final static int MENU_GANG_SELECT = 3;
	private final static int MENU_LEVEL_SELECT = 2;
	private final static int MENU_MAIN = 0;
	
	// Menu item struct:
	// (MSB - target menu or command)(LSB - text id)
	// An MSB of 0xff marks a non-selectable title item.
	private static int [][]menuItems = 
	{
		{0x0701,0x6702,0x0103,0x6b04,0x0205,0x0306}, // main menu
		{0xff03,0xc908,0xcc1d},			// options
		{0xff05,0x690d,0x6a0e},		// level
		{0xff06,0xfd10,0xc70f},		// Gang select
		{0x6c15,0x6c16,0x6c17,0x6c18,0x6c19},	// Language
		{0xff1a,0x0603,0xaa1c,0xab1b},	// load game
		{0xff03,0xc807,0xc908,0xca09,0xcb0a}, // CMT
		{0xff01,0x6511,0x6612}, // location selection
	};

	
	/**
	 * Returns to the main menu with empty history and no queued command; the main row has no
	 * title, so the cursor starts on item 0.
	 */
	public final static void reset()
	{
		pendingCommand = 0;
		menuId = MENU_MAIN;
		historyDepth = 0;
		history[0] = menuId;
		firstItem = 0;
		itemCursor = firstItem;
	}

	public final static void setLanguage(int id)
	{
		language = id;
	}
	
	public final static void setClipRect(int x, int y, int right, int bottom)
	{

		clipX = x;
		clipY = y;
		clipRight = right;
		clipBottom = bottom;
		clipWidth = clipRight - clipX + 1;
		clipHeight = clipBottom - clipY + 1;
	}
	
	
	public final static int pollCommand()
	{
		// Only the first set flag in this order is handled per call; left and right are cleared
		// with no effect, and any later flags stay set for following calls.
		if(SaintsRowCanvas.leftPressed)
			SaintsRowCanvas.leftPressed = false;
		else if(SaintsRowCanvas.rightPressed)
			SaintsRowCanvas.rightPressed = false;
		else if(SaintsRowCanvas.upPressed)
		{
			moveUp();
			SaintsRowCanvas.upPressed = false;
		}
		else if(SaintsRowCanvas.downPressed)
		{
			moveDown();
			SaintsRowCanvas.downPressed = false;
		}
		else if(SaintsRowCanvas.firePressed)
 		{
			select();
			SaintsRowCanvas.firePressed = false;
		}
		else if(SaintsRowCanvas.consumeConfirm())
			select();
		else if(SaintsRowCanvas.consumeCancel())
			back();
	    // Done.
		int temp = pendingCommand;
		// Clearing after reading makes each queued command come back from exactly one call.
		pendingCommand = 0;
		return temp;
	}
	
	
	private  static void drawSoftKeys(Graphics g, String lsk_text, String rsk_text)
	{
		// Left-handed mode swaps the corners; anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT,
		// pinning the labels to the lower corners of the 176x220 screen.
		if(SaintsRowCanvas.leftHanded)
		{
			SaintsRowCanvas.drawOutlinedText(g, lsk_text, SaintsRowCanvas.hudFont, 2,218, 36, 0x9999FF, 68);
			SaintsRowCanvas.drawOutlinedText(g, rsk_text, SaintsRowCanvas.hudFont, 174,218, 40, 0x9999FF, 68);
		}
		else
		{
			SaintsRowCanvas.drawOutlinedText(g, rsk_text, SaintsRowCanvas.hudFont, 2,218, 36, 0x9999FF, 68);
			SaintsRowCanvas.drawOutlinedText(g, lsk_text, SaintsRowCanvas.hudFont, 174,218, 40, 0x9999FF, 68);
		}
	}
	
	/**
	 * Scratch values for paintMenu; -1 in leftKey or rightKey means no soft key is shown.
	 */
	private static int leftKey, rightKey, itemColor;
	// Static menu rendering.
	public final static void paintMenu(Graphics g)
	{
		// choose where to go.
		// show menu based on some menu id integer.
		if(SaintsRowCanvas.screenState == 0 || SaintsRowCanvas.screenState == Menu.MENU_CMT)
		{
			// Painting happens only in screen state 0 or 6 (the value of MENU_CMT); in any other
			// state nothing is drawn.
			leftKey = -1;
			rightKey=-1; // the soft key ids we're showing.
			if(!transparentBg)
			{
				g.setColor(0);
				g.setClip(0,0,176,220);
				g.fillRect(0,0,176,220);
			}
			
			g.setClip(clipX,clipY,clipWidth,clipHeight);
			
			
			for(int i=0;i<menuItems[menuId].length;i++)
			{
				// The cursor test comes first, so the item under the cursor is yellow even when it
				// is a title; other titles (MSB 0xFF) are blue, the rest grey.
				if(itemCursor == i)
					itemColor = 0xFFFF00;
				else if((menuItems[menuId][i] >> 8) == 0xFF)
					itemColor = 0x8080FF;
				else
					itemColor = 0x808080;
				// Anchor 17 is TOP|HCENTER, so each item is centred on the clip's middle and
				// placed one font height below the previous one, starting at clipY.
				SaintsRowCanvas.drawOutlinedText(g, texts[menuItems[menuId][i] & 0xFF], SaintsRowCanvas.smallFont, clipX+(clipWidth >> 1), clipY + (i * (SaintsRowCanvas.smallFont.getHeight())), 17, itemColor, 68);
			}
			
			// check for special options leaf items.
			if(menuId == MENU_OPTIONS || menuId == MENU_CMT)
			{
				// Commands 200–203 share the options[1] toggle, so any of them shows the same box;
				// 204 (the options row's 0xcc item) shows the current options[4] label instead.
				switch((menuItems[menuId][itemCursor] >> 8) - 200)
				{
				case 0:
				case 1:
				case 2:
				case 3:
					// option states.
					if(options[1]==0)
						g.setColor(0xc0, 0x00, 0x00);
					else
						g.setColor(0x00, 0xc0, 0x00);
	
					g.fillRect(clipX + (clipWidth >> 1) - 8, (clipBottom - 40), 16, 16);
	
					g.setColor(0xFFFF00);	
					g.drawRect(clipX + (clipWidth >> 1) - 9, (clipBottom - 40) -1, 17, 17);
	
					break;
				case 4:
					g.setColor(0x808080);
					SaintsRowCanvas.drawOutlinedText(g, texts[ 30+ options[4]], SaintsRowCanvas.smallFont, clipX+(clipWidth >> 1), clipBottom - 20, 17, 0xCC00, 68);
					break;
				}
			}
			
			// Soft keys.
			g.setColor(0x808080);
			// Widened to the full screen so the soft keys outside the menu clip are visible.
			g.setClip(0,0,176,220);
			
			if(menuId == MENU_OPTIONS || menuId == MENU_CMT)
			{
				leftKey = 5;
				rightKey = 1;
			}
			else if(menuId == MENU_MAIN)
			{
				leftKey = 0;
				rightKey = -1;
			}
			else if(menuId == MENU_LEVEL_SELECT || menuId == MENU_GANG_SELECT || menuId == MENU_SUBLOCATION_T)
			{
				leftKey = 0;
				rightKey = 1;
			}
			else if(menuId > 0)
			{
				leftKey = -1;
				rightKey = 1;
			}
			
			
			// The language menu draws its own labels in the highlighted language instead of using
			// the shared soft key ids.
			if(menuId == MENU_LANGUAGE)
				drawSoftKeys(g, selectLabels[itemCursor], exitLabels[itemCursor]);
			else
				SaintsRowCanvas.drawSoftKeys(g, rightKey, leftKey);

		}
	}
	
	
	public final static void moveUp()
	{
		// firstItem keeps the cursor off a title row.
		if(inputEnabled && itemCursor > firstItem)
			itemCursor--;
	}
	
	public final static void moveDown()
	{
		if(inputEnabled && itemCursor < menuItems[menuId].length -1)
			itemCursor++;
	}
	
	public final static void setMenu(int id)
	{
		menuId = id;
		// The title check looks only at item 0, which is where every title in menuItems sits.
		if((menuItems[menuId][0] >> 8)  == 0xff)
			firstItem = 1;
		else
			firstItem = 0;
		itemCursor = firstItem;
	}
	
	
	public final static void select()
	{
		if(inputEnabled)
		{
			// values above 99 are commands rather than menu ids.
			if((menuItems[menuId][itemCursor] >> 8) > 99)
			{
				if(menuId == MENU_OPTIONS || menuId == MENU_CMT)
				{
					switch((menuItems[menuId][itemCursor] >> 8) - 200)
					{
					case 0:
					case 1:
					case 2:
					case 3:
						// Commands 200–203 all flip the same flag.
						if(options[1] == 0)
							options[1] = 1;
						else
							options[1] = 0;
						break;
					case 4:
						// Cycles 0, 1, 2, 0, matching the texts[30..32] labels read by paintMenu.
						options[4]++;
						if(options[4] > 2)
							options[4] = 0;
						break;
					
					}					
				}
				else if((menuItems[menuId][itemCursor] >> 8) == 0xfd) // back option.
					back();
				else if(menuId == MENU_LANGUAGE)
				{
					// set language
					Menu.setLanguage(itemCursor);
					// Language items carry command 0x6c = 108, so the chosen language is stored
					// before that command is queued.
					pendingCommand=menuItems[menuId][itemCursor] >> 8;
				}
				else
					pendingCommand=menuItems[menuId][itemCursor] >> 8;
			}
			else if(menuItems[menuId][itemCursor] >> 8 == 0x7 && SaintsRowCanvas.loading == false)
			{
				// Main item 0x0701 targets menu 7, but when not loading it queues command 101
				// instead of opening the location menu.
				pendingCommand=101;
			}
			else
			{
				// navigate down.
				history[historyDepth] = (menuId << 8) + itemCursor;
				menuId = menuItems[menuId][itemCursor] >> 8;
				historyDepth++;
				
				history[historyDepth] = menuId; // initialise next history slot.

				if(menuId == MENU_MAIN)
				{
					// Opening the main menu drops all history, so back from the main menu has
					// nowhere to go.
					historyDepth = 0;
					history[0] = menuId;
				}
				
				if((menuItems[menuId][0]>> 8)   == 0xff)
					 firstItem = 1;
				else
					firstItem = 0;
				itemCursor = firstItem;
			}
		}
	}

	
	public final static void back()
	{
		if(inputEnabled)
		{
			// In trial mode, leaving the options menu switches the canvas to screen state 50 and
			// resets the menu rather than popping history.
			if(trialMode && menuId == MENU_OPTIONS)
			{
				SaintsRowCanvas.screenState = 50;
				reset();
				return;
			}
			// check history.
			if(historyDepth > 0)
			{
				// Popping restores the menu and its cursor. With no history, back queues 172 in
				// the load menu, clears SaintsRowCanvas.running in the language menu, and
				// otherwise does nothing.
				historyDepth--;
				itemCursor = history[historyDepth] & 0xFF;
				menuId = history[historyDepth] >> 8;
				// Turns the popped slot back into a plain menu id, keeping the rule that the slot
				// at historyDepth holds the current menu.
				history[historyDepth] = menuId;
				if((menuItems[menuId][0] >> 8)  == 0xff)
					firstItem = 1;	
				else
					firstItem = 0;
			}
			else if(menuId == MENU_LOAD)
				pendingCommand=172;
			else if(menuId == MENU_LANGUAGE)
				SaintsRowCanvas.running = false;
		}
	}
	
	
	
}
