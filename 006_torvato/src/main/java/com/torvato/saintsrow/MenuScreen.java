/*
 * Drives a table-based menu in which each screen is a row of packed entries. The high bits of an
 * entry name the next screen or an action code, and its low byte picks a label from languageNames.
 * handleInput turns one pending key flag per call into moveUp, moveDown, select or goBack. These
 * change currentScreen, selectedIndex and a small history stack, and any action code is handed
 * back exactly once. paint redraws the rows only when the screen, selection or redraw flags
 * change, then draws the selected option's value and the soft key captions. All state is static
 * and shared with GameView.
 */
package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
    public static boolean overlay=false; // when set, the background is not cleared
    public static boolean inputEnabled = true;
    /**
     * Read and written by select. Index 1 is flipped between 0 and 1 by option codes 200 to 203.
     * Index 4 cycles 0, 1, 2 under code 204 and offsets the label shown at
     * languageNames[28+settings[4]].
     */
    public static byte [] settings = {00,00,00,00,01};
    public static boolean inGame = false;
    /**
     * Indexed by selectedIndex only on screen 5, whose five entries line up with these five labels
     * and with exitLabels.
     */
    private static final String [] selectLabels= new String []{"SELECT","S\u00c9LECT.","SEL.","AUSW.","SELEC."};
    private static final String [] exitLabels= new String []{"EXIT","QUITTER","ESCI","BEENDEN","SALIR" };
    /**
     * Set by select on screen 5 to the chosen row index, so row 0 gives 0 and row 4 gives 4.
     */
    public static int pendingAction = 0;
    public static String [] languageNames = new String []{"Language","ENGLISH","FRAN\u00c7AIS","ITALIANO","DEUTSCH","ESPA\u00d1OL"};
    public static String [] labelSetA;
    public static String [] labelSetB;
    public static String [] labelSetC;
    public static String [] labelSetD;




    /**
     * Also set to 172 by goBack at the root of screens 6 and 7, and to 101 when screen 9 is
     * refused; handleInput returns it once and zeroes it.
     */
    private static int pendingResult=0; /*internal return of select*/
    private static int selectedIndex=0;
    /**
     * Lower slots hold (screen << 8) + selected row so goBack can restore both, while the slot at
     * historyDepth holds only the current screen number. Three slots cover the current screen and
     * two levels above it.
     */
    private static int [] history= new int [] { 5,0,0};
    private static int historyDepth=0;
    public static int currentScreen = 5;
    /**
     * 1 when row 0 of the current screen is a 255 header, so neither moveUp nor a screen change
     * can leave the cursor on the header.
     */
    private static int firstSelectable=0;

    public static int areaX=0;
    /**
     * Starts two small-font lines down, leaving space above the rows for the title painted at the
     * top.
     */
    public static int areaY=GameView.smallFont.getHeight()<<1;
    public static int areaRight=ScreenSize.width-1;
    public static int areaBottom= ScreenSize.height-1;
    /**
     * Width and height include both edges, so x 0 to 239 gives 240; setArea recomputes them.
     */
    private static int areaWidth = areaRight - areaX + 1;
    private static int areaHeight = areaBottom - areaY + 1;
    /* Low byte is the text index, the upper bits the next screen or action.
     * 253 goes back, 255 marks a non-selectable header, values above 99 are actions */
    private static int[][]screens=new int[][]{
        {0x0907,0x0109,0x6B0A,0x020B,0x030C},
        {0xFF09,0xCC1B},
        {0xFF0B,0x690F,0x6A10},
        {0xFF0C,0xFD12,0xC711},
        {0xFF19,0xFD12,0xAB11},
        {0x6C01,0x6C02,0x6C03,0x6C04,0x6C05},
        {0xFF16,0x0419,0xAD18},
        {0xFF16,0x0419},
        {0xFF09},
        {0xFF07,0x6513,0x6614},
    }; 
    
    public static  int lastScreen=-1; //used to minimize redraws
    public static  int lastSelected=-1;
    public static  boolean needsRedraw=true; // forces a repaint
    /**
     * Set by handleInput when a key was consumed; paint takes a true value as a reason to repaint
     * and clears it.
     */
    public static boolean inputHandled=true;
    
    /**
     * Screen 0 starts with a selectable row, so the cursor lands on row 0 and the history holds
     * only the root.
     */
    public static final void resetMenu()
    {
        pendingResult=0;
        currentScreen=0;
        historyDepth=0;
        history[0]=currentScreen;
    
        // An entry such as 0xFF09 shifts to 255, marking a header, so the cursor starts on row 1.
        if ((screens[currentScreen][0] >> 8) == 255)
            firstSelectable=1;
        else
            firstSelectable=0;
        selectedIndex=firstSelectable;
    }
    
    /**
     * The parameter shadows the static inGame field, which this method leaves unchanged. Screens 6
     * and 7 both begin with a header, so the cursor ends on row 1.
     */
    public static final void openMenu (boolean inGame) 
    {
        pendingResult=0;
        selectedIndex=1;
        if (inGame)
            currentScreen=6;
        else
            currentScreen=7;
        
        historyDepth=0;
        history[0]=currentScreen;
    
        if ((screens[currentScreen][0] >> 8) == 255)
            firstSelectable=1;
        else
            firstSelectable=0;
        selectedIndex=firstSelectable;
     }
 
    public static final void setAction( int action )
    {
      pendingAction = action;
    }
    
    /**
     * Takes inclusive corners; the derived width and height must be refreshed here because paint
     * clips and centres with them.
     */
    public static final void setArea(int x, int y, int x2, int y2)
    {
        areaX = x;
        areaY = y;
        areaRight = x2;
        areaBottom = y2;
        areaWidth = areaRight - areaX + 1;
        areaHeight = areaBottom - areaY + 1;
    }
    
    /**
     * Handles at most one key per call, in the fixed priority left, right, up, down, fire, left
     * soft, right soft. Left and right are only cleared. The soft key flags are cleared by the
     * consume calls. The returned code is consumed, so a second call returns 0 unless another key
     * produced one.
     */
    public static final int handleInput()
    {
        inputHandled = true;
        if (GameView.leftPressed)
            {
            GameView.leftPressed=false; 
        }
        else if (GameView.rightPressed)
        {
            GameView.rightPressed=false; 
        }
        else
        if (GameView.upPressed)
        {
                moveUp();
            GameView.upPressed=false; 
                }
            else
            if (GameView.downPressed)
            {
        moveDown();
        GameView.downPressed=false;
}
        else
                if (GameView.firePressed) {
                select();
                GameView.firePressed=false;
            }
            else
            if (GameView.consumeLeftSoft())
            {
                 select();
            }
            else
            if (GameView.consumeRightSoft())
            {
                            goBack();
                            
            }
            else
                inputHandled = false;
        
        final int rc = pendingResult;
        pendingResult = 0;
        return rc;
    }
    
    /**
     * Puts lt on the left and rt on the right in the normal layout, and swaps the sides when
     * GameView.softKeysNormal is false.
     */
    private static void drawSoftKeys(final Graphics g,final String lt,final String rt)
    {
                if (GameView.softKeysNormal)
                {
                GameView.drawOutlinedText(g,lt,GameView.largeFont, 2, -2 + (ScreenSize.height), Graphics.BOTTOM|Graphics.LEFT, 0x9999ff, 68);
                GameView.drawOutlinedText(g,rt,GameView.largeFont, -2 + ScreenSize.width, -2+(ScreenSize.height), Graphics.BOTTOM|Graphics.RIGHT, 0x9999ff, 68);
                
                }
                else
                {
                GameView.drawOutlinedText(g,rt,GameView.largeFont,  2, -2+ (ScreenSize.height), Graphics.BOTTOM|Graphics.LEFT, 0x9999ff, 68);
                GameView.drawOutlinedText(g,lt,GameView.largeFont, -2 + ScreenSize.width, -2+ (ScreenSize.height),  Graphics.BOTTOM|Graphics.RIGHT, 0x9999ff, 68);
                }
    }
    
     public static final void paint( Graphics g )
     { 
        if (GameView.screenState != 0 && GameView.screenState != 6)
            return;
        
        hintX = -1;
        hintY = -1;
        
        // Repaints when the screen or cursor changed, a redraw was forced, or a key was handled
        // since the last paint.
        if (lastScreen == currentScreen && lastSelected == selectedIndex
            && !needsRedraw && !inputHandled)
            return;
        lastScreen = currentScreen;
        lastSelected = selectedIndex;
        needsRedraw = false;
        inputHandled = false;
        
        // With overlay set, whatever is behind the menu stays and only the rows and soft keys are
        // drawn over it.
        if (!overlay)
        {
            // if painting, fill and redraw the whole thing 
            g.setColor( 0x0 );
            g.setClip(0,0,ScreenSize.width,ScreenSize.height);
            g.fillRect( 0, 0 , ScreenSize.width, ScreenSize.height);
            if (GameView.screenState == 0 || GameView.screenState == 6)
            {
                g.setColor(0xffff88);
                g.drawString("SAINT'S ROW",ScreenSize.width>>1, 2, Graphics.TOP | Graphics.HCENTER);
            }
            
          
        }
        g.setClip(areaX,areaY,areaWidth,areaHeight);
        // Counts drawn lines across all rows, so a label that wraps to two lines pushes every
        // later row down one line.
        idx2=0;
            g.setFont(GameView.smallFont);      
        for (int i=0;i<screens[currentScreen].length;i++)
        {
            // Yellow for the cursor, blue for a 255 header, grey otherwise; the cursor colour
            // wins.
            if (selectedIndex==i)
                idx=0xFFFF00;
            else  if ((screens[currentScreen][i] >> 8) == 255)
                idx=0x8080FF;
            else 
                idx=0x808080;
        // The entry's low byte picks the label, wrapped to the screen width minus 24 pixels.
        GameView.wrapLines(languageNames[screens[currentScreen][i]&0xFF],ScreenSize.width-24, GameView.smallFont);
        for ( int y=0; y < GameView.wrappedLines.length; y++)
            {
            g.setColor( idx );
            g.drawString(GameView.wrappedLines[y],areaX+(areaWidth>>1),areaY+(GameView.smallFont.getHeight()*idx2),Graphics.HCENTER|Graphics.TOP);
            idx2++;
            }
        }
        
        // On screens 1 and 8 the entry under the cursor carries a code of 200 or more, and
        // subtracting 200 selects which setting to show.
        if (currentScreen == 1 || currentScreen == 8)
        {
        /* draws the value of the selected toggle */
            switch((screens[currentScreen][selectedIndex] >> 8) - 200)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        	// Red square when settings[1] is 0, green otherwise, with a yellow frame one pixel
        	// larger around it.
        	if (settings[1] == 0)
        		g.setColor( 192, 0, 0 );
        	else
        		g.setColor( 0, 192, 0 );
        	g.fillRect( areaX + (areaWidth>>1) - 8, areaBottom-40, 16, 16 );
            g.setColor( 0xFFFF00 );
        	g.drawRect( areaX + (areaWidth>>1) - 9, areaBottom-41, 17, 17 );
        	break;
        case 4:
            g.setColor(0x808080);
            // With the default settings[4] of 1 this shows languageNames[29].
            GameView.drawOutlinedText(g,languageNames[28+settings[4]],GameView.smallFont,areaX+(areaWidth>>1),areaBottom-20,Graphics.HCENTER|Graphics.TOP,0xcc00,68);
            break;
        
        }
        }
       
        
        //softkeys.
        
        g.setColor(0x808080);
        g.setClip(0,0,ScreenSize.width,ScreenSize.height);
        
        // These hints go to GameView.drawSoftKeys; screen 5 ignores them and uses its own
        // localized captions.
        if (currentScreen == 1 || currentScreen == 8)
        {
           
            hintX=5;
            hintY=1;
        }
        else if (currentScreen == 0 )
        {
            hintX=0;
            hintY=-1;
        }
        else if (currentScreen == 7 || currentScreen == 6 )
        {
           
            hintX=0;
            hintY=1;
        }
        else if (currentScreen == 2 || currentScreen == 3 || currentScreen == 4 || currentScreen == 9 )
        {
            hintX=0;
            hintY=1;
        }
        else if (currentScreen > 0)
        {
            hintX=-1;
            hintY=1;
        }

        
    if (currentScreen == 5 )
    {
        // Captions follow the row under the cursor, so row 2 shows selectLabels[2] and
        // exitLabels[2].
        drawSoftKeys(g,selectLabels[selectedIndex],exitLabels[selectedIndex]);
    } else
    {
    GameView.drawSoftKeys(g,hintY,hintX);
    }
   
        System.gc();
      
    }
     
  
    /**
     * Stops at firstSelectable without wrapping; ignored while inputEnabled is false.
     */
    public static final void moveUp()
   {
       if (!inputEnabled)
            return;
       
       if (selectedIndex > firstSelectable)
        selectedIndex--;
       
   }
    
    /**
     * Stops at the last row without wrapping.
     */
    public static final void moveDown()
   {
       if (!inputEnabled)
            return;
       
        if (selectedIndex < (screens[currentScreen].length-1))
       selectedIndex++;
   }  
    
    /**
     * Targets above 99 are actions and never change screen; any other target pushes the current
     * screen and row onto history and enters that screen.
     */
    public static final void select()
    {
        if (!inputEnabled)
            return;
        
        if ((screens[currentScreen][selectedIndex] >> 8) > 99 )
        {
            // this is our loophole for on/off commands, or any non screen indexing command
            
            if (currentScreen != 1 && currentScreen != 8)
            {
                if ((screens[currentScreen][selectedIndex] >> 8) == 253 )
                {
                    goBack();
                    
                }
                else
                    if (currentScreen == 5)
                    {
                        setAction(selectedIndex);
                        pendingResult = (screens[currentScreen][selectedIndex] >> 8);
                    } else
                        pendingResult = (screens[currentScreen][selectedIndex] >> 8);
                return;
            }
            
            // On option screens the code edits settings in place and leaves pendingResult at 0.
            switch((screens[currentScreen][selectedIndex] >> 8) - 200)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (settings[1] == 0)
                        settings[1] = 1;
                    else
                        settings[1] = 0;
                    
                    break;
                case 4:
                    // Pre-increment then wrap past 2 gives the cycle 1, 2, 0, 1.
                    if (++settings[4] > 2)
                        settings[4] = 0;
                    break;
            }
            return;
        }
        
        // Entering screen 9 needs GameView.gameSaved; otherwise result 101 is returned and the
        // screen does not change.
        if((screens[currentScreen][selectedIndex] >> 8) == 9) {
            if(!GameView.gameSaved) {
                pendingResult = 101;
                return;
            } 
        }
        
        
        // From screen 0 row 1 (entry 0x0109) this stores 1, the screen becomes 1, and history[1]
        // holds 1.
        history[historyDepth] = ((currentScreen << 8) + selectedIndex);
        currentScreen=(screens[currentScreen][selectedIndex] >> 8);
        historyDepth++;
        history[historyDepth]=currentScreen;
        
        // Entering screen 0 restarts the history, so the stack cannot grow past the root.
        if (currentScreen ==0)
        {
            historyDepth=0;
            history[0]=0;
        }
    
        if ((screens[currentScreen][0] >> 8) == 255)
            firstSelectable=1;
        else
            firstSelectable=0;
        selectedIndex=firstSelectable;
    }

    /**
     * In game, leaving screen 1 sets GameView.screenState to 50 and resets the menu. Otherwise
     * pops the stored screen and row. At the bottom of the stack, screens 6 and 7 report 172
     * through handleInput and screen 5 sets GameView.running to false.
     */
    public static final void goBack()
  {
    if (!inputEnabled)
            return;
    
        
        if (inGame && currentScreen == 1)
        {
            GameView.screenState = 50;
            resetMenu();
    return;
        }
        
        
        if( historyDepth > 0) 
        {
            historyDepth--;
            selectedIndex = (history[historyDepth] & 0xFF) ;
            currentScreen = (history[historyDepth] >> 8);
            // Rewrites the popped slot to the bare screen number, keeping the rule that the top
            // slot holds only the current screen.
            history[historyDepth] = currentScreen;
    
            // Only firstSelectable is recomputed; selectedIndex keeps the row restored from
            // history.
            if ((screens[currentScreen][0] >> 8) == 255)
                firstSelectable=1;
            else
                firstSelectable=0;
            
            return;
        }
        
        if (currentScreen == 7 || currentScreen == 6 )
        {
			pendingResult=172;
		}
        else if (currentScreen==5) 
           GameView.running = false;
}
    
    
    /**
     * Soft key hints chosen by paint for GameView.drawSoftKeys.
     */
    private static int hintX;
    private static int hintY;
    
    /**
     * Scratch for paint: the current row colour and the running line count.
     */
    private static int idx;
    private static int idx2;
    
}
