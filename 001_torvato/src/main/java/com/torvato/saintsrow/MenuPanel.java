/*
 * Runs a paged, keypad-driven menu: pageItems describes each page, pollAction turns one pending
 * key flag from SaintsRowCanvas per call into a cursor move, a selection or a step back, and
 * render draws the current page into the clip region with soft-key labels. Selecting an entry can
 * descend to another page, pushing the old page and cursor onto history so goBack can restore
 * them. It can also toggle a setting in optionStates, or record an action id that the next
 * pollAction hands to the caller once and then clears. All state is static, so the whole program
 * shares one menu.
 */
package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel {
    public static boolean selectOnLeft = true;
    public static boolean inputEnabled = true;
    /**
     * Index 1 is flipped between 0 and 1 by items with ids 200 to 203, and index 4 cycles 0, 1, 2
     * by id 204; render shows index 4 through menuTexts[30 + optionStates[4]].
     */
    public static byte[] optionStates = { 0, 0, 0, 0, 1 };
    public static boolean confirmReturn = false;
    /**
     * Indexed by cursor on page 4, whose five items match these five entries, so the soft keys
     * follow the highlighted language.
     */
    private static final String[] selectLabels = { "Select", "S\u00e9lect.", "Sel.", "Ausw.", "Selec." };
    private static final String[] exitLabels = { "Exit", "Quitter", "Esci", "Beenden", "Salir" };
    public static int language = 0;
    public static String[] menuTexts = { "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "Language", "English",
            "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "", "", "",
            "", "", "", "" };
    /**
     * Action id set by select or goBack; pollAction returns it once and resets it to 0, which
     * means no action.
     */
    private static int pendingAction = 0;
    private static int cursor = 0;
    // Each entry packs (page << 8) + cursor for the pages walked through
    private static int[] history = { 4, 0, 0 };
    /**
     * history[historyDepth] holds only the current page number; entries below it hold the page and
     * cursor to return to.
     */
    private static int historyDepth = 0;
    public static int page = 4;
    /**
     * 1 when the page's first entry is a header, so the cursor can never rest on that header.
     */
    private static int firstItem = 0;
    public static int regionX = 0;
    /**
     * Starts three small-font lines above 208, half of the 416-pixel screen height used by render.
     */
    public static int regionY = 208 - SaintsRowCanvas.smallFont.getHeight() * 3;
    public static int regionRight = 351;
    public static int regionBottom = 415;
    /**
     * Bounds are inclusive, so width is right - x + 1; the defaults 0 to 351 give 352.
     */
    private static int regionWidth = regionRight - regionX + 1;
    private static int regionHeight = regionBottom - regionY + 1;
    // High byte: target page, action id (> 99) or 255 for a header line; low byte: index into menuTexts
    private static int[][] pageItems = {
    		{ 1793, 26370, 0x103, 27396, 0x205, 0x306 }, 
    		{ 65283, 52253 },
    		{ 65285, 26893, 27150 }, 
    		{ 65286, 64784, 50959 }, 
    		{ 27669, 27670, 27671,
    				27672, 27673 }, 
    		{ 65306, 1539, 43548, 43803 }, 
    		{ 65283, 51207, 51721, 51978 },
    		{ 65281, 25873, 26130 } };
    private static int leftKeyIndex;
    private static int rightKeyIndex;
    private static int itemColor;

    /**
     * Returns to root page 0 with an empty history and no pending action, whereas the initial
     * state opens on page 4.
     */
    public static final void reset() {
        pendingAction = 0;
        page = 0;
        historyDepth = 0;
        history[0] = page;
        firstItem = 0;
        cursor = 0;
    }

    public static final void setLanguage(int i) {
        language = i;
    }

    /**
     * Width and height are recomputed here because render clips and centres with them.
     */
    public static final void setRegion(int i, int j, int k, int l) {
        regionX = i;
        regionY = j;
        regionRight = k;
        regionBottom = l;
        regionWidth = regionRight - regionX + 1;
        regionHeight = regionBottom - regionY + 1;
    }

    /**
     * Handles at most one input per call in the order left, right, up, down, fire, confirm,
     * cancel; left and right are only cleared. The action set by that handling is returned and
     * cleared, so a caller sees each action once.
     */
    public static final int pollAction() {
        if (SaintsRowCanvas.leftPressed) {
            SaintsRowCanvas.leftPressed = false;
        } else if (SaintsRowCanvas.rightPressed) {
            SaintsRowCanvas.rightPressed = false;
        } else if (SaintsRowCanvas.upPressed) {
            moveUp();
            SaintsRowCanvas.upPressed = false;
        } else if (SaintsRowCanvas.downPressed) {
            moveDown();
            SaintsRowCanvas.downPressed = false;
        } else if (SaintsRowCanvas.firePressed) {
            select();
            SaintsRowCanvas.firePressed = false;
        } else if (SaintsRowCanvas.consumeConfirm()) {
            select();
        } else if (SaintsRowCanvas.consumeCancel()) {
            goBack();
        }
        int i = pendingAction;
        pendingAction = 0;
        return i;
    }

    /**
     * When leftHanded, s goes bottom-left and s1 bottom-right; otherwise they swap. Anchors 36 and
     * 40 are LEFT|BOTTOM and RIGHT|BOTTOM.
     */
    private static void drawSoftKeys(Graphics g, String s, String s1) {
        if (SaintsRowCanvas.leftHanded) {
            SaintsRowCanvas.drawOutlinedText(g, s, SaintsRowCanvas.hudFont, 2,
                    414, 36, 16776960, 68);
            SaintsRowCanvas.drawOutlinedText(g, s1, SaintsRowCanvas.hudFont, 350,
                    414, 40, 16776960, 68);
        } else {
            SaintsRowCanvas.drawOutlinedText(g, s1, SaintsRowCanvas.hudFont, 2,
                    414, 36, 16776960, 68);
            SaintsRowCanvas.drawOutlinedText(g, s, SaintsRowCanvas.hudFont, 350,
                    414, 40, 16776960, 68);
        }
    }

    public static final void render(Graphics g) {
        // Draws only while screenState is 0 or 6.
        if (SaintsRowCanvas.screenState != 0 && SaintsRowCanvas.screenState != 6) {
            return;
        }
        leftKeyIndex = ((rightKeyIndex = -1));
        // With selectOnLeft false the whole 352x416 screen is cleared to black first; otherwise
        // whatever is already drawn stays behind the menu.
        if (!selectOnLeft) {
            g.setColor(0);
            g.setClip(0, 0, 352, 416);
            g.fillRect(0, 0, 352, 416);
        }
        g.setClip(regionX, regionY, regionWidth, regionHeight);
        for (int i = 0; i < pageItems[page].length; i++) {
            // The cursor line is yellow, header lines bluish grey, other lines grey.
            if (cursor == i)
                itemColor = 16776960;
            else if (pageItems[page][i] >> 8 == 255)
                itemColor = 8421631;
            else
                itemColor = 8421504;
            // Line i is centred (anchor 17 is HCENTER|TOP) at regionY + (fontHeight + 2) * i, so
            // pages are not scrolled.
            SaintsRowCanvas.drawOutlinedText(g, menuTexts[pageItems[page][i]
                    & 0xff], SaintsRowCanvas.smallFont, regionX + (regionWidth >> 1),
                    regionY + (SaintsRowCanvas.smallFont.getHeight() + 2) * i, 17, itemColor,
                    68);
        }
        if (page == 1 || page == 6) {
            // On the option pages the highlighted id minus 200 picks a preview: ids 200 to 203
            // show a red or green square for optionStates[1], id 204 shows the text for
            // optionStates[4].
            switch ((pageItems[page][cursor] >> 8) - 200) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (optionStates[1] == 0)
                    g.setColor(192, 0, 0);
                else
                    g.setColor(0, 192, 0);
                g.fillRect(regionX + (regionWidth >> 1) - 8, regionBottom - 40,
                        16, 16);
                g.setColor(16776960);
                // The outline sits one pixel outside the 16x16 square on each side.
                g.drawRect(regionX + (regionWidth >> 1) - 9,
                        regionBottom - 41, 17, 17);
                break;
            case 4:
                g.setColor(8421504);
                SaintsRowCanvas.drawOutlinedText(g,
                        menuTexts[30 + optionStates[4]], SaintsRowCanvas.smallFont,
                        regionX + (regionWidth >> 1), regionBottom - 20, 17,
                        52224, 68);
                break;
            }
        }
        g.setColor(8421504);
        g.setClip(0, 0, 352, 416);
        // Soft-key indexes per page: option pages 5 and 1, root page 0 only 0, pages 2, 3 and 7
        // both 0 and 1, and pages 4 and 5 only 1.
        if (page == 1 || page == 6) {
            leftKeyIndex = 5;
            rightKeyIndex = 1;
        } else if (page == 0) {
            leftKeyIndex = 0;
            rightKeyIndex = ((-1));
        } else if (page == 2 || page == 3 || page == 7) {
            leftKeyIndex = 0;
            rightKeyIndex = 1;
        } else if (page > 0) {
            leftKeyIndex = ((-1));
            rightKeyIndex = 1;
        }
        // The language page uses its own labels indexed by cursor instead of the shared soft-key
        // drawing.
        if (page == 4) {
            drawSoftKeys(g, selectLabels[cursor],
                    exitLabels[cursor]);
            return;
        }
        // The right index is passed before the left one.
        SaintsRowCanvas.drawSoftKeys(g, rightKeyIndex,
                leftKeyIndex);
    }

    public static final void moveUp() {
        // Stopping at firstItem keeps the cursor off a header line.
        if (inputEnabled && cursor > firstItem)
            cursor--;
    }

    public static final void moveDown() {
        if (inputEnabled && cursor < pageItems[page].length - 1)
            cursor++;
    }

    /**
     * Changes page without touching history, so a later goBack returns to whatever history already
     * holds.
     */
    public static final void setPage(int i) {
        page = i;
        if (pageItems[page][0] >> 8 == 255)
            firstItem = 1;
        else
            firstItem = 0;
        cursor = firstItem;
    }

    public static final void select() {
        if (inputEnabled)
            if (pageItems[page][cursor] >> 8 > 99) {
                // On option pages ids 200 to 204 act as toggles and set no pendingAction; other
                // ids there do nothing.
                if (page == 1 || page == 6) {
                    switch ((pageItems[page][cursor] >> 8) - 200) {
                    case 4:
                        optionStates[4]++;
                        if (optionStates[4] > 2)
                            optionStates[4] = 0;
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (optionStates[1] == 0)
                            optionStates[1] = 1;
                        else
                            optionStates[1] = 0;
                        break;
                    }
                } else {
                    // Id 253 behaves as a back entry.
                    if (pageItems[page][cursor] >> 8 == 253) {
                        goBack();
                        return;
                    }
                    if (page == 4) {
                        // On the language page the cursor index becomes the language, 0 to 4
                        // matching menuTexts 21 to 25.
                        setLanguage(cursor);
                        pendingAction = pageItems[page][cursor] >> 8;
                    } else {
                        pendingAction = pageItems[page][cursor] >> 8;
                    }
                }
            } else {
                // An entry pointing at page 7 yields action 101 instead while
                // SaintsRowCanvas.loading is false.
                if (pageItems[page][cursor] >> 8 == 7
                        && !SaintsRowCanvas.loading) {
                    pendingAction = 101;
                    return;
                }
                // For example on page 0 with cursor 2 (0x103): history[0] = 2, page becomes 1,
                // history[1] = 1, and the header on page 1 puts the cursor at 1.
                history[historyDepth] = (page << 8) + cursor;
                page = pageItems[page][cursor] >> 8;
                historyDepth++;
                history[historyDepth] = page;
                // Reaching page 0 clears history, so the root keeps no return entries.
                if (page == 0) {
                    historyDepth = 0;
                    history[0] = 0;
                }
                if (pageItems[page][0] >> 8 == 255)
                    firstItem = 1;
                else
                    firstItem = 0;
                cursor = firstItem;
            }
    }

    public static final void goBack() {
        if (inputEnabled) {
            // With confirmReturn set, backing out of page 1 switches screenState to 50 and resets
            // the menu to page 0.
            if (confirmReturn && page == 1) {
                SaintsRowCanvas.screenState = 50;
                reset();
                return;
            }
            if (historyDepth > 0) {
                historyDepth--;
                // Continuing the example, history[0] = 2 restores cursor 2 on page 0.
                cursor = history[historyDepth] & 0xff;
                page = history[historyDepth] >> 8;
                // The restored entry becomes the current-page marker again, holding the page
                // alone.
                history[historyDepth] = page;
                if (pageItems[page][0] >> 8 == 255)
                    firstItem = 1;
                else
                    firstItem = 0;
            } else if (page == 5) {
                pendingAction = 172;
            } else if (page == 4)
                SaintsRowCanvas.running = false;
        }
    }
}
