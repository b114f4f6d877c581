/*
 * Keeps a shared 2D drawing state for a MIDP screen and draws through it: a clip size, a camera
 * point and screen origin, a zoom factor, tint entries and tables of loaded frame graphics.
 * Callers set the Graphics, the clip and the zoom before drawing. World positions then go through
 * scale() relative to the camera and are offset by the origin. Frame graphics are read from
 * resource files into 0xAARRGGBB pixel arrays, optionally with three turned copies, and drawn with
 * drawRGB, with optional recoloring through a static scratch buffer. A tile map of packed bytes is
 * drawn with Sprite frames, and the constructor fills fixed-point trig tables from a series
 * expansion.
 */
package com.torvato.NovusX;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileRenderer {
   /**
    * Screen width and height used by the off-screen tests in drawPixels and for clamping line
    * ends; setClip sets them and also centers the origin.
    */
   static int clipWidth;
   static int clipHeight;
   /**
    * Color used by fillRect and fillRectAt; setRgb packs it as 0xRRGGBB, so (255, 128, 0) gives
    * 0xFF8000.
    */
   static int drawColor;
   /**
    * Read as an index into tintTable when renderMode is 6, but used as a 0xRRGGBB color when
    * blendMode is 1 and renderMode is 5.
    */
   static int tintColor;
   static int renderMode;
   static int blendMode;
   int lineColor;
   int rowIndex;
   int frameCount;
   int frameWidth;
   int frameHeight;
   int pixelCount;
   int transparentKey;
   int frameIndex;
   /**
    * Width, height, frame count and transparent key from the most recent load; addFrames and
    * addRotatedFrames copy these four values into frameInfoTable.
    */
   int[] frameInfo;
   int rawPixel;
   int frameTotal;
   static int tileX;
   static int tileY;
   /**
    * 48×48 scratch grids for building turned copies, so a rotated load only fits frames of at most
    * 48 pixels on each side.
    */
   static int[][] rotateTmp;
   static int[][] rotateBuf;
   static int pixelTmp;
   /**
    * Scratch output for the recolored and translucent paths, sized to 2400 entries in the static
    * block. Larger frames overrun it, and drawPixels catches the resulting exception.
    */
   static int[] pixelBuf;
   static int pixelIndex;
   static int pixelTotal;
   /**
    * Each row is one tint: [0] channel shuffle mode, [1] color ORed into the result, [2] channel
    * mask, [3] threshold, [4] right shift. addTint fills the rows, and tintCount is the next free
    * row.
    */
   static int[][] tintTable;
   static int tintCount;
   int tileSize;
   /**
    * Indexed by the id that addFrames returns: width, height, frame count, transparent key and
    * current frame number.
    */
   static int[][] frameInfoTable;
   /**
    * Per id, one pixel array per frame; rotated loads put the three turned copies after the
    * originals.
    */
   static int[][][] frameData;
   static int[][] paletteTable;
   static int spriteCount;
   static boolean rotateFlag;
   Sprite[] sprites;
   Image[] images;
   static int currentFrame;
   static int scaledWidth;
   static int scaledHeight;
   static int offsetX;
   static int offsetY;
   /**
    * World point shown at originX/originY; scale() is applied to each world offset from it.
    */
   static int cameraX;
   static int cameraY;
   static int originX;
   static int originY;
   static int scaleX;
   static int scaleY;
   static long scaleLong;
   /**
    * Indexed as [column][row]; each byte packs a sprite group and turn in its high nibble and a
    * frame in its low nibble.
    */
   static byte[][] tileMap;
   int tilesAcross;
   int tilesDown;
   int tileWidth;
   int tileHeight;
   /**
    * Fixed-point multiplier used by scale(): 65536 leaves values unchanged and 131072 doubles
    * them.
    */
   static int scaleFactor;
   static long zoomLong;
   static long invScale;
   public static Graphics graphics;
   int colIndex;
   int rowIndexTile;
   int tileDrawX;
   int tileDrawY;
   int tileId;
   int tileGroup;
   /**
    * Last zoom level given to setZoom, or 0 after setTileSize with a non-positive size;
    * drawScaledFrame folds it into its divisor.
    */
   public int zoom;
   int startCol;
   int startRow;
   int remX;
   int remY;
   int x1;
   int y1;
   int x2;
   int y2;
   /**
    * 4096-entry tables filled by initSinTable, with 1.0 near 65536 because the 8.24 series results
    * are shifted down by 8; sinTable receives the cosFixed series and cosTable the sinFixed
    * series.
    */
   public static int[] sinTable;
   public static int[] cosTable;
   static int loopIdx;
   static int angleStep;
   static int angleAcc;
   static int termCount;
   static int loopTmp;
   static long sinAccLong;
   static long angleLong;
   static long sumLong;
   static int intLoop;
   static long factorIn;
   static long factorAcc;

   /**
    * Allocates 16 image and sprite slots for drawTiles, sets 32-pixel tiles and rebuilds the
    * shared trig tables. The static block has already allocated those tables and set the step and
    * term count they need.
    */
   public TileRenderer() {
      this.frameInfo = new int[4];
      this.sprites = new Sprite[16];
      this.images = new Image[16];
      this.tileWidth = 32;
      this.tileHeight = 32;
      this.initSinTable();
   }

   /**
    * The origin becomes the center, so 176×220 gives (88, 110).
    */
   public final void setClip(int width, int height) {
      clipWidth = width;
      clipHeight = height;
      this.setOrigin(clipWidth >> 1, clipHeight >> 1);
   }

   /**
    * Channels are not masked, so each must stay within 0–255 or it spills into the next channel.
    */
   public final void setRgb(int red, int green, int blue) {
      drawColor = (red << 16) + (green << 8) + blue;
   }

   public final void setColor(int argb) {
      drawColor = argb;
   }

   public final void setTint(int index) {
      tintColor = index;
   }

   public final void setRenderMode(int mode) {
      renderMode = mode;
   }

   public final void setBlendMode(int mode) {
      blendMode = mode;
   }

   /**
    * Converts both world ends to screen points with scale() around the camera and origin. Two
    * half-bright lines offset one pixel along each diagonal are drawn first, so the full-color
    * line drawn last sits on top of them.
    */
   public final void drawShadowLine(Graphics g, int x1, int y1, int x2, int y2, int rgbComp) {
      this.x1 = scale(x1 - cameraX) + originX;
      this.y1 = scale(y1 - cameraY) + originY;
      this.x2 = scale(x2 - cameraX) + originX;
      this.y2 = scale(y2 - cameraY) + originY;
      // Skips the line only when both ends lie past the same edge; otherwise each coordinate is
      // clamped to 0..clip on its own.
      if ((this.x1 <= clipWidth || this.x2 <= clipWidth) && (this.y1 <= clipHeight || this.y2 <= clipHeight) && (this.x1 >= 0 || this.x2 >= 0) && (this.y1 >= 0 || this.y2 >= 0)) {
         if (this.x1 < 0) {
            this.x1 = 0;
         }

         if (this.y1 < 0) {
            this.y1 = 0;
         }

         if (this.x2 < 0) {
            this.x2 = 0;
         }

         if (this.y2 < 0) {
            this.y2 = 0;
         }

         if (this.x1 > clipWidth) {
            this.x1 = clipWidth;
         }

         if (this.y1 > clipHeight) {
            this.y1 = clipHeight;
         }

         if (this.x2 > clipWidth) {
            this.x2 = clipWidth;
         }

         if (this.y2 > clipHeight) {
            this.y2 = clipHeight;
         }

         // Each channel is masked to 8 bits and halved, so 0xFF8040 becomes 0x7F4020.
         this.lineColor = ((rgbComp >> 16 & 255) >> 1 << 16) + ((rgbComp >> 8 & 255) >> 1 << 8) + ((rgbComp & 255) >> 1);
         g.setColor(this.lineColor);
         g.drawLine(this.x1 - 1, this.y1 - 1, this.x2 - 1, this.y2 - 1);
         g.drawLine(this.x1 + 1, this.y1 + 1, this.x2 + 1, this.y2 + 1);
         g.setColor(rgbComp);
         g.drawLine(this.x1, this.y1, this.x2, this.y2);
      }
   }

   /**
    * Draws in screen coordinates with drawColor. Any exception, such as graphics not yet being
    * set, is swallowed and nothing is drawn.
    */
   public final void fillRect(int x, int y, int width, int height) {
      try {
         graphics.setColor(drawColor);
         graphics.fillRect(x, y, width, height);
      } catch (Exception e) {
      }

   }

   /**
    * Reads /NOVUSGFX/fileName. The header holds a magic number, a non-negative version and type 2.
    * Then come frame count, width, height and a 15-bit transparent key, followed by width×height
    * 15-bit pixels per frame. A header mismatch returns null. A failure before allocation returns
    * the array passed in, and a failure after it returns the partly filled new array.
    */
   public final int[][] loadFrameSet(String fileName, int[][] buffer) {
      InputStream is = null;
      try {
         is = this.getClass().getResourceAsStream("/NOVUSGFX/" + fileName);
         DataInputStream dis = new DataInputStream(is);
         if (dis.readInt() != 1081891832) {
            return null;
         } else if (dis.readInt() < 0) {
            return null;
         } else if (dis.readInt() != 2) {
            return null;
         } else {
            this.frameCount = dis.readInt();
            this.frameWidth = dis.readInt();
            this.frameHeight = dis.readInt();
            // A signed short is read, but only its low 15 bits are used; raw 0x7FFF gives
            // 0xF8F8F8, and the low three bits of each channel stay zero.
            this.rawPixel = dis.readShort();
            // RGB555 to RGB888
            this.transparentKey = ((this.rawPixel & 31) << 3) + ((this.rawPixel >> 5 & 31) << 11) + ((this.rawPixel >> 10 & 31) << 19);
            this.frameInfo[0] = this.frameWidth;
            this.frameInfo[1] = this.frameHeight;
            this.frameInfo[2] = this.frameCount;
            this.frameInfo[3] = this.transparentKey;
            // Frames are stored flat, row by row, with pixel (x, y) at y*width + x.
            this.pixelCount = this.frameWidth * this.frameHeight;
            // With rotateFlag set, four slots per frame are allocated: originals at 0..count-1,
            // then the turned copies of frame i at i+count, i+2·count and i+3·count.
            if (rotateFlag) {
               buffer = new int[this.frameCount << 2][this.pixelCount];
            } else {
               buffer = new int[this.frameCount][this.pixelCount];
            }

            this.frameIndex = 0;

            while(this.frameIndex < this.frameCount) {
               this.rowIndex = 0;

               while(this.rowIndex < this.pixelCount) {
                  this.rawPixel = dis.readShort();
                  // Uses the same conversion as the key, so a pixel matches the key exactly when
                  // their 15-bit values match.
                  buffer[this.frameIndex][this.rowIndex] = ((this.rawPixel & 31) << 3) + ((this.rawPixel >> 5 & 31) << 11) + ((this.rawPixel >> 10 & 31) << 19);
                  // Key pixels get alpha 0 and all others alpha 0xFF, which drawRGB with alpha
                  // processing shows as fully transparent or fully opaque.
                  if (this.transparentKey == buffer[this.frameIndex][this.rowIndex]) {
                     buffer[this.frameIndex][this.rowIndex] &= 16777215;
                  } else {
                     buffer[this.frameIndex][this.rowIndex] |= -16777216;
                  }

                  ++this.rowIndex;
               }

               // Rotated copies of the frame are stored after the original frames
               if (rotateFlag) {
                  // First copy: dest(x, y) = src(y, H−1−x), built through rotateBuf; for a 2×2
                  // frame the top row becomes the left column read bottom to top, a clockwise
                  // quarter turn on a y-down screen. The copy keeps the frame's width as its row
                  // stride, so the turn keeps the original layout when width equals height.
                  tileY = 0;

                  while(tileY < this.frameHeight) {
                     for(tileX = 0; tileX < this.frameWidth; ++tileX) {
                        rotateTmp[tileX][tileY] = buffer[this.frameIndex][tileY * this.frameWidth + tileX];
                        rotateBuf[this.frameHeight - 1 - tileY][tileX] = rotateTmp[tileX][tileY];
                     }

                     ++tileY;
                  }

                  tileY = 0;

                  while(tileY < this.frameHeight) {
                     for(tileX = 0; tileX < this.frameWidth; ++tileX) {
                        buffer[this.frameIndex + this.frameCount][tileY * this.frameWidth + tileX] = rotateBuf[tileX][tileY];
                     }

                     ++tileY;
                  }

                  // Second copy: dest(x, y) = src(W−1−x, H−1−y), a half turn.
                  tileY = 0;

                  while(tileY < this.frameHeight) {
                     for(tileX = 0; tileX < this.frameWidth; ++tileX) {
                        rotateTmp[tileX][tileY] = buffer[this.frameIndex][tileY * this.frameWidth + tileX];
                        rotateBuf[this.frameWidth - 1 - tileX][this.frameHeight - 1 - tileY] = rotateTmp[tileX][tileY];
                     }

                     ++tileY;
                  }

                  tileY = 0;

                  while(tileY < this.frameHeight) {
                     for(tileX = 0; tileX < this.frameWidth; ++tileX) {
                        buffer[this.frameIndex + this.frameCount * 2][tileY * this.frameWidth + tileX] = rotateBuf[tileX][tileY];
                     }

                     ++tileY;
                  }

                  // Third copy: dest(x, y) = src(W−1−y, x), a counterclockwise quarter turn.
                  tileY = 0;

                  while(tileY < this.frameHeight) {
                     for(tileX = 0; tileX < this.frameWidth; ++tileX) {
                        rotateTmp[tileX][tileY] = buffer[this.frameIndex][tileY * this.frameWidth + tileX];
                        rotateBuf[tileY][this.frameWidth - 1 - tileX] = rotateTmp[tileX][tileY];
                     }

                     ++tileY;
                  }

                  tileY = 0;

                  while(tileY < this.frameHeight) {
                     for(tileX = 0; tileX < this.frameWidth; ++tileX) {
                        buffer[this.frameIndex + this.frameCount * 3][tileY * this.frameWidth + tileX] = rotateBuf[tileX][tileY];
                     }

                     ++tileY;
                  }
               }

               ++this.frameIndex;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (is != null) {
               is.close();
            }
         } catch (Exception e) {
         }
      }

      return buffer;
   }

   /**
    * Reads a type-3 resource after the same magic and version checks: count, width, height, a
    * 32-bit key and an entry total, then that many ints, returned in a new array. frameInfo is
    * updated as in loadFrameSet, and a failure before allocation returns the array passed in.
    */
   private int[] loadTable(String fileName, int[] buffer) {
      InputStream is = null;
      try {
         is = this.getClass().getResourceAsStream("/NOVUSGFX/" + fileName);
         DataInputStream dis = new DataInputStream(is);
         if (dis.readInt() != 1081891832) {
            return null;
         } else if (dis.readInt() < 0) {
            return null;
         } else if (dis.readInt() != 3) {
            return null;
         } else {
            this.frameCount = dis.readInt();
            this.frameWidth = dis.readInt();
            this.frameHeight = dis.readInt();
            this.transparentKey = dis.readInt();
            this.frameInfo[0] = this.frameWidth;
            this.frameInfo[1] = this.frameHeight;
            this.frameInfo[2] = this.frameCount;
            this.frameInfo[3] = this.transparentKey;
            this.frameTotal = dis.readInt();
            this.pixelCount = this.frameWidth * this.frameHeight;
            buffer = new int[this.frameTotal];
            this.frameIndex = 0;

            while(this.frameIndex < this.frameTotal) {
               buffer[this.frameIndex] = dis.readInt();
               ++this.frameIndex;
            }

            this.frameIndex = 0;

            while(this.frameIndex < this.frameCount) {
               ++this.frameIndex;
            }

            return buffer;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return buffer;
      } finally {
         try {
            if (is != null) {
               is.close();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * reserved3 serves as the source row stride and reserved4 as its row count, so reserved4 ×
    * reserved3 pixels are processed, and transparentKey is compared with their low 24 bits.
    * blendMode and then renderMode choose the path, and combinations with no case draw nothing.
    * Exceptions are caught and printed.
    */
   public static final void drawPixels(int[] pixels, int x, int y, int width, int height, int reserved1, int reserved2, int reserved3, int reserved4, int transparentKey) {
      try {
         // Returns when the frame lies wholly beyond one edge of the clip area.
         if (x > clipWidth) {
            return;
         }

         if (y > clipHeight) {
            return;
         }

         if (x + width < 0) {
            return;
         }

         if (y + height < 0) {
            return;
         }

         switch(blendMode) {
         case 0:
            switch(renderMode) {
            case 0:
               try {
                  // Draws the stored pixels directly, with the passed width and height and the
                  // source width as stride.
                  graphics.drawRGB(pixels, 0, reserved3, x, y, width, height, true);
               } catch (Exception e) {
               }
               break;
            case 6:
               // Recolors into pixelBuf with the tint that tintColor picks. Column 0 chooses how
               // the 0xRRGGBB channels are rearranged before the mask, the shift and the OR with
               // column 1.
               switch(tintTable[tintColor][0]) {
               case 1:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        // The threshold compares the whole 0xRRGGBB value as one integer, so red
                        // weighs most: with threshold 0x404040, 0x3FFFFF is left unchanged.
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes 0xGGBBRR.
                           pixelTmp = (pixelTmp << 8 & 16776960) + (pixelTmp >> 16);
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        // Kept pixels are made opaque and key pixels fully transparent; every
                        // entry in range is rewritten because pixelBuf is shared between calls.
                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               case 2:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes 0xBBRRRR.
                           pixelTmp = (pixelTmp << 16 & 16711680) + (pixelTmp >> 8 & 65280) + (pixelTmp >> 16);
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               case 3:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes 0xGG00RR.
                           pixelTmp = (pixelTmp << 8 & 16711680) + (pixelTmp >> 16);
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               case 4:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes 0x00RRGG.
                           pixelTmp >>= 8;
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               case 5:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes 0xBBRRGG, a one-byte rotation to the right.
                           pixelTmp = pixelTmp >> 8 | pixelTmp << 16 & 16711680;
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               case 6:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes RR, RR|GG, GG|BB.
                           pixelTmp = pixelTmp >> 8 | pixelTmp;
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               case 7:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // 0xRRGGBB becomes RR, GG, BB|RR.
                           pixelTmp = pixelTmp >> 16 | pixelTmp;
                           pixelBuf[pixelIndex] = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        } else {
                           pixelBuf[pixelIndex] = pixelTmp;
                        }

                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
                  break;
               default:
                  pixelTotal = reserved4 * reserved3;

                  for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                     pixelTmp = pixels[pixelIndex] & 16777215;
                     if (pixelTmp != transparentKey) {
                        if (pixelTmp > tintTable[tintColor][3]) {
                           // Applies no rearranging: with mask 0xFEFEFE, shift 1 and ORed color 0,
                           // the color 0x806040 becomes 0x403020.
                           pixelTmp = (pixelTmp & tintTable[tintColor][2]) >> tintTable[tintColor][4] | tintTable[tintColor][1];
                        }

                        pixelBuf[pixelIndex] = pixelTmp;
                        pixelBuf[pixelIndex] |= -16777216;
                     } else {
                        pixelBuf[pixelIndex] = 0;
                     }
                  }
               }

               try {
                  // Draws the recolored buffer with the same stride and size as the direct path.
                  graphics.drawRGB(pixelBuf, 0, reserved3, x, y, width, height, true);
               } catch (Exception e) {
               }
            }
            break;
         // Translucent paths: each pixel with a nonzero alpha byte gets alpha 0x7F and the rest
         // become 0. They draw at the source size from reserved3 and reserved4, not the scaled
         // one.
         case 1:
            switch(renderMode) {
            case 0:
               pixelTotal = reserved4 * reserved3;

               for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                  if ((pixels[pixelIndex] & -16777216) != 0) {
                     // Keeps the pixel's own color under alpha 0x7F.
                     pixelBuf[pixelIndex] = 2130706432 | pixels[pixelIndex] & 16777215;
                  } else {
                     pixelBuf[pixelIndex] = 0;
                  }
               }

               try {
                  graphics.drawRGB(pixelBuf, 0, reserved3, x, y, reserved3, reserved4, true);
               } catch (Exception e) {
               }
               break;
            case 5:
               pixelTotal = reserved4 * reserved3;

               for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
                  if ((pixels[pixelIndex] & -16777216) != 0) {
                     // Uses the low 24 bits of tintColor as the color, giving a flat translucent
                     // silhouette.
                     pixelBuf[pixelIndex] = 2130706432 | tintColor & 16777215;
                  } else {
                     pixelBuf[pixelIndex] = 0;
                  }
               }

               try {
                  graphics.drawRGB(pixelBuf, 0, reserved3, x, y, reserved3, reserved4, true);
               } catch (Exception e) {
               }
            }
            break;
         // Ignores renderMode and draws the opaque pixels as half-transparent black.
         case 9:
            pixelTotal = reserved4 * reserved3;

            for(pixelIndex = 0; pixelIndex < pixelTotal; ++pixelIndex) {
               if ((pixels[pixelIndex] & -16777216) != 0) {
                  pixelBuf[pixelIndex] = 2130706432;
               } else {
                  pixelBuf[pixelIndex] = 0;
               }
            }

            try {
               graphics.drawRGB(pixelBuf, 0, reserved3, x, y, reserved3, reserved4, true);
            } catch (Exception e) {
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fills a screen-space disc of radius r centered on (x0, y0); unlike fillRect it does not catch
    * exceptions.
    */
   public final void fillCircle(int x0, int y0, int r, int color) {
      graphics.setColor(color);
      graphics.fillArc(x0 - r, y0 - r, r << 1, r << 1, 0, 360);
   }

   /**
    * Appends a tint row and returns its index, or -1 once all 64 rows are used. Shift n stores a
    * mask with the low n bits of each channel cleared, so the right shift cannot carry bits into
    * the next channel. Shift 1 gives mask 0xFEFEFE, and shift 8 gives mask 0, leaving only
    * blendTint. A shift outside 0–8 leaves columns 2 and 4 as they were.
    */
   public final int addTint(int mode, int blendTint, int threshold, int shift) {
      if (tintCount < tintTable.length) {
         tintTable[tintCount][0] = mode;
         tintTable[tintCount][1] = blendTint;
         tintTable[tintCount][3] = threshold;
         switch(shift) {
         case 0:
            tintTable[tintCount][2] = 16777215;
            tintTable[tintCount][4] = 0;
            break;
         case 1:
            tintTable[tintCount][2] = 16711422;
            tintTable[tintCount][4] = 1;
            break;
         case 2:
            tintTable[tintCount][2] = 16579836;
            tintTable[tintCount][4] = 2;
            break;
         case 3:
            tintTable[tintCount][2] = 16316664;
            tintTable[tintCount][4] = 3;
            break;
         case 4:
            tintTable[tintCount][2] = 15790320;
            tintTable[tintCount][4] = 4;
            break;
         case 5:
            tintTable[tintCount][2] = 14737632;
            tintTable[tintCount][4] = 5;
            break;
         case 6:
            tintTable[tintCount][2] = 12632256;
            tintTable[tintCount][4] = 6;
            break;
         case 7:
            tintTable[tintCount][2] = 8421504;
            tintTable[tintCount][4] = 7;
            break;
         case 8:
            tintTable[tintCount][2] = 0;
            tintTable[tintCount][4] = 8;
         }

         return tintCount++;
      } else {
         return -1;
      }
   }

   /**
    * Registers fifteen tints; on an empty tintTable they get indices 0–14 in this order, which
    * setTint then selects by index. A second call appends another fifteen.
    */
   public final void initTints() {
      try {
         this.addTint(0, 15777984, 4210752, 0);
         this.addTint(1, 0, 4210752, 0);
         this.addTint(2, 0, 4210752, 0);
         this.addTint(3, 0, 4210752, 0);
         this.addTint(4, 0, 4210752, 0);
         this.addTint(5, 0, 4210752, 0);
         this.addTint(6, 0, 4210752, 0);
         this.addTint(7, 0, 4210752, 0);
         this.addTint(4, 14680064, 4210752, 0);
         this.addTint(5, 57344, 4210752, 0);
         this.addTint(6, 14680288, 4210752, 0);
         this.addTint(7, 14737408, 4210752, 0);
         this.addTint(0, 0, 9474192, 1);
         this.addTint(0, 7356432, 9474192, 4);
         this.addTint(0, 0, 11579568, 1);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The size acts as the zoom level: scale() multiplies by 65536/size and tiles become 2^21/size
    * pixels. So 65536 keeps 32-pixel tiles at 1:1, and 32768 gives 64-pixel tiles at 2×. A
    * non-positive size resets to factor 65536 and 32-pixel tiles, and sizes above 2,097,152 give
    * tile size 0, which setZoom ignores.
    */
   public final void setTileSize(int size) {
      if (size > 0) {
         this.tileSize = 2097152 / size;
         this.setZoom(size, this.tileSize);
      } else {
         this.setZoom(0, 32);
      }

   }

   /**
    * Loads a graphic into the next slot and returns its id. Format 2 fills frameData, 3 fills
    * paletteTable, and other formats load nothing. frameInfoTable gets the values in frameInfo
    * whether or not loading worked, so after a failure they are those of the previous load. Ids
    * run 0–254, and a 256th call indexes past the tables and throws.
    */
   public final int addFrames(int pixelFormat, String fileName, int frameWidth, int frameHeight, int frameCount) {
      rotateFlag = false;
      switch(pixelFormat) {
      case 2:
         frameData[spriteCount] = this.loadFrameSet(fileName, frameData[spriteCount]);
         break;
      case 3:
         paletteTable[spriteCount] = this.loadTable(fileName, paletteTable[spriteCount]);
      }

      frameInfoTable[spriteCount] = new int[5];
      frameInfoTable[spriteCount][0] = this.frameInfo[0];
      frameInfoTable[spriteCount][1] = this.frameInfo[1];
      frameInfoTable[spriteCount][2] = this.frameInfo[2];
      frameInfoTable[spriteCount][3] = this.frameInfo[3];
      frameInfoTable[spriteCount][4] = 0;
      ++spriteCount;
      return spriteCount - 1;
   }

   /**
    * Works like addFrames but stores four turned versions of each frame, so the recorded frame
    * count is four times the file's.
    */
   public final int addRotatedFrames(int pixelFormat, String fileName, int frameWidth, int frameHeight, int frameCount) {
      rotateFlag = true;
      switch(pixelFormat) {
      case 2:
         frameData[spriteCount] = this.loadFrameSet(fileName, frameData[spriteCount]);
         break;
      case 3:
         paletteTable[spriteCount] = this.loadTable(fileName, paletteTable[spriteCount]);
      }

      frameInfoTable[spriteCount] = new int[5];
      frameInfoTable[spriteCount][0] = this.frameInfo[0];
      frameInfoTable[spriteCount][1] = this.frameInfo[1];
      frameInfoTable[spriteCount][2] = this.frameInfo[2] << 2;
      frameInfoTable[spriteCount][3] = this.frameInfo[3];
      frameInfoTable[spriteCount][4] = 0;
      ++spriteCount;
      return spriteCount - 1;
   }

   /**
    * Loads an image from the resource root and cuts it into 32×32 Sprite frames for drawTiles;
    * index must be 0–15, and on failure the exception is printed and the sprite slot keeps its
    * earlier value.
    */
   public final void loadImage(int index, String fileName) {
      try {
         this.images[index] = Image.createImage("/" + fileName);
         this.sprites[index] = new Sprite(this.images[index], 32, 32);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Has no range check, so a frame at or beyond the count in entry [2] makes the next draw throw.
    */
   public static final void setFrameIndex(int gfxID, int frame) {
      frameInfoTable[gfxID][4] = frame;
   }

   /**
    * Centers the current frame on world point (anchorX, anchorY): the camera offset and the frame
    * size go through scale(), and half the scaled size is subtracted. At factor 65536, a 32×32
    * frame at the camera point lands at (originX−16, originY−16). The tables are indexed before
    * drawPixels, so a bad id or frame throws to the caller.
    */
   public final void drawFrame(int gfxID, int anchorX, int anchorY, int anchorFlags) {
      currentFrame = frameInfoTable[gfxID][4];
      scaledWidth = this.scale(frameInfoTable[gfxID][0]);
      scaledHeight = this.scale(frameInfoTable[gfxID][1]);
      offsetX = this.scale(anchorX - cameraX);
      offsetY = this.scale(anchorY - cameraY);
      drawPixels(frameData[gfxID][currentFrame], originX + offsetX - (scaledWidth >> 1), originY + offsetY - (scaledHeight >> 1), scaledWidth, scaledHeight, this.zoom, this.zoom, frameInfoTable[gfxID][0], frameInfoTable[gfxID][1], frameInfoTable[gfxID][3]);
   }

   /**
    * Draws a world-space rectangle centered on (x, y), scaled and placed the way drawFrame places
    * frames.
    */
   public final void fillRectAt(int x, int y, int width, int height) {
      scaledWidth = this.scale(width);
      scaledHeight = this.scale(height);
      offsetX = this.scale(x - cameraX);
      offsetY = this.scale(y - cameraY);
      this.fillRect(originX + offsetX - (scaledWidth >> 1), originY + offsetY - (scaledHeight >> 1), scaledWidth, scaledHeight);
   }

   /**
    * Screen-space form of drawFrame: the frame is centered on (x, y) at its stored size, with no
    * camera offset or scaling.
    */
   public final void drawFrameAt(int gfxID, int x, int y, int anchorFlags) {
      currentFrame = frameInfoTable[gfxID][4];
      scaledWidth = frameInfoTable[gfxID][0];
      scaledHeight = frameInfoTable[gfxID][1];
      drawPixels(frameData[gfxID][currentFrame], x - (scaledWidth >> 1), y - (scaledHeight >> 1), scaledWidth, scaledHeight, 0, 0, frameInfoTable[gfxID][0], frameInfoTable[gfxID][1], frameInfoTable[gfxID][3]);
   }

   /**
    * The camera becomes the midpoint of the two points, and the arithmetic shift rounds down, so 0
    * and 5 give 2.
    */
   public final void setCenter(int x1, int y1, int x2, int y2) {
      cameraX = x1 + (x2 - x1 >> 1);
      cameraY = y1 + (y2 - y1 >> 1);
   }

   public final void setOrigin(int ox, int oy) {
      originX = ox;
      originY = oy;
   }

   /**
    * scaledPercent is a 16.16 divisor, and the drawn size is about width × 65536 / scaledPercent.
    * With zoom 0 and scaledPercent 65536, scaleX is 65536 and a 32-wide frame gives 65536×32>>15 =
    * 64, halved to 32. scaledPercent 32768 gives 64. A non-zero zoom first multiplies
    * scaledPercent by about zoom/65536, and a result of zero divides by zero.
    */
   public final void drawScaledFrame(int gfxID, int posX, int posY, int anchorFlags, int scaledPercent, int scaledVertical, int scaledHorizontal) {
      currentFrame = frameInfoTable[gfxID][4];
      scaleLong = 1L;
      scaleLong <<= 32;
      if (this.zoom != 0) {
         scaledPercent = (scaledPercent >> 1) * (this.zoom >> 1) >> 14;
      }

      scaleX = (int)(scaleLong / (long)scaledPercent);
      scaleY = scaleX;
      scaledWidth = this.scale(frameInfoTable[gfxID][0]);
      scaledHeight = this.scale(frameInfoTable[gfxID][1]);
      scaledWidth = scaleX * frameInfoTable[gfxID][0] >> 15;
      scaledHeight = scaleY * frameInfoTable[gfxID][1] >> 15;
      // Halving rounds up, so 65 becomes 33.
      if ((scaledWidth & 1) == 1) {
         scaledWidth = (scaledWidth >> 1) + 1;
      } else {
         scaledWidth >>= 1;
      }

      if ((scaledHeight & 1) == 1) {
         scaledHeight = (scaledHeight >> 1) + 1;
      } else {
         scaledHeight >>= 1;
      }

      if (this.zoom != 0) {
         scaledPercent = (scaledPercent >> 2) * (this.zoom >> 2) >> 12;
      }

      offsetX = this.scale(posX - cameraX);
      offsetY = this.scale(posY - cameraY);
      // For an odd size, the halving below drops the half pixel (33 >> 1 = 16), and the position
      // moves one further left or up.
      if ((scaledWidth & 1) == 1) {
         --offsetX;
      }

      if ((scaledHeight & 1) == 1) {
         --offsetY;
      }

      drawPixels(frameData[gfxID][currentFrame], originX + offsetX - (scaledWidth >> 1), originY + offsetY - (scaledHeight >> 1), scaledWidth, scaledHeight, scaledPercent, scaledPercent, frameInfoTable[gfxID][0], frameInfoTable[gfxID][1], frameInfoTable[gfxID][3]);
   }

   /**
    * Stores the map by reference; drawTiles reads it as [column][row].
    */
   public static final void setTileMap(byte[][] map, int tilesWide, int tilesHigh) {
      tileMap = map;
   }

   /**
    * invScale = 2^32 / zoomLevel, so 65536 gives 65536 and 32768 gives 131072, while level 0 uses
    * 65536. The int cast holds the quotient only for levels above 2. Nothing changes when tileSize
    * is not positive.
    */
   private void setZoom(int zoomLevel, int tileSize) {
      if (tileSize > 0) {
         this.zoom = zoomLevel;
         zoomLong = (long)zoomLevel;
         invScale = 1L;
         if (zoomLevel > 0) {
            invScale = (invScale << 32) / zoomLong;
         } else {
            invScale = 65536L;
         }

         scaleFactor = (int)invScale;
         this.tileWidth = tileSize;
         this.tileHeight = tileSize;
      }
   }

   /**
    * Multiplies by scaleFactor/65536 in int arithmetic. The product must fit in 32 bits, so at
    * factor 65536 inputs must lie within −32768..32767, and the shift rounds toward negative
    * infinity.
    */
   public final int scale(int oldValue) {
      return oldValue * scaleFactor >> 16;
   }

   /**
    * Stores the Graphics in a static field shared by all instances, and most draw methods use it.
    */
   public final void setGraphics(Graphics g) {
      graphics = g;
   }

   /**
    * Draws the tile map with (x, y) as the map pixel at the screen's top-left, over a fixed
    * 176×220 area that also becomes the Graphics clip. One extra tile each way covers the partial
    * edge tiles, so 32-pixel tiles give 7 columns and 8 rows.
    */
   public final void drawTiles(int x, int y) {
      this.tilesDown = 220 / this.tileHeight + 2;
      this.tilesAcross = 176 / this.tileWidth + 2;
      this.startCol = x / this.tileWidth;
      this.startRow = y / this.tileHeight;
      // Takes the remainder of x within a tile: x = 70 with 32-pixel tiles gives column 2 and remX
      // 6, so drawing starts at −6.
      this.remX = x - x / this.tileWidth * this.tileWidth;
      this.remY = y - y / this.tileHeight * this.tileHeight;
      graphics.setClip(0, 0, 176, 220);
      this.tileDrawY = -this.remY;

      for(this.rowIndexTile = 0; this.rowIndexTile < this.tilesDown; this.tileDrawY += this.tileHeight) {
         this.tileDrawX = -this.remX;

         for(this.colIndex = 0; this.colIndex < this.tilesAcross; this.tileDrawX += this.tileWidth) {
            try {
               // Cells outside the map read as tile 0 through the caught index exception.
               this.tileId = tileMap[this.colIndex + this.startCol][this.rowIndexTile + this.startRow];
            } catch (Exception e) {
               this.tileId = 0;
            }

            // High nibble: sprite group and rotation, low nibble: frame
            this.tileGroup = this.tileId >> 4 & 15;
            // A negative byte sign-extends, but both nibbles are masked, so byte 0xB3 gives group
            // 11 and frame 3.
            this.tileId &= 15;

            try {
               // Group bits 2–3 pick sprite slot 0, 4, 8 or 12, and bits 0–1 the turn: TRANS_NONE,
               // TRANS_ROT90, TRANS_ROT180 or TRANS_ROT270. Group 11 therefore uses slot 8 turned
               // by 270.
               this.sprites[this.tileGroup & -4].setFrame(this.tileId);
               // setTransform keeps the reference pixel's screen position, so the turn pivots
               // around frame point (15, 15).
               this.sprites[this.tileGroup & -4].defineReferencePixel(15, 15);
               switch(this.tileGroup & 3) {
               case 0:
                  this.sprites[this.tileGroup & -4].setTransform(0);
                  break;
               case 1:
                  this.sprites[this.tileGroup & -4].setTransform(5);
                  break;
               case 2:
                  this.sprites[this.tileGroup & -4].setTransform(3);
                  break;
               case 3:
                  this.sprites[this.tileGroup & -4].setTransform(6);
               }

               this.sprites[this.tileGroup & -4].setPosition(this.tileDrawX, this.tileDrawY);
               this.sprites[this.tileGroup & -4].paint(graphics);
            } catch (Exception e) {
               // An empty slot or bad frame is drawn as a black 32×32 square, whatever the tile
               // size.
               graphics.setColor(0);
               graphics.fillRect(this.tileDrawX, this.tileDrawY, 32, 32);
            }

            ++this.colIndex;
         }

         ++this.rowIndexTile;
      }

   }

   /**
    * x2 and y2 act as width and height: the corners are (x1, y1) and (x1 + x2, y1 + y2), and the
    * four sides are drawn clockwise in screen coordinates.
    */
   public final void drawRectOutline(int x1, int y1, int x2, int y2, int color, int penSize) {
      this.drawSegment(x1, y1, x1 + x2, y1, color, penSize);
      this.drawSegment(x1 + x2, y1, x1 + x2, y1 + y2, color, penSize);
      this.drawSegment(x1 + x2, y1 + y2, x1, y1 + y2, color, penSize);
      this.drawSegment(x1, y1 + y2, x1, y1, color, penSize);
   }

   /**
    * Draws a screen-space line with the same edge test and per-coordinate clamping as
    * drawShadowLine, in a single pass with the given color.
    */
   public final void drawSegment(int startX, int startY, int endX, int endY, int color, int penSize) {
      this.x1 = startX;
      this.y1 = startY;
      this.x2 = endX;
      this.y2 = endY;
      if ((this.x1 <= clipWidth || this.x2 <= clipWidth) && (this.y1 <= clipHeight || this.y2 <= clipHeight) && (this.x1 >= 0 || this.x2 >= 0) && (this.y1 >= 0 || this.y2 >= 0)) {
         if (this.x1 < 0) {
            this.x1 = 0;
         }

         if (this.y1 < 0) {
            this.y1 = 0;
         }

         if (this.x2 < 0) {
            this.x2 = 0;
         }

         if (this.y2 < 0) {
            this.y2 = 0;
         }

         if (this.x1 > clipWidth) {
            this.x1 = clipWidth;
         }

         if (this.y1 > clipHeight) {
            this.y1 = clipHeight;
         }

         if (this.x2 > clipWidth) {
            this.x2 = clipWidth;
         }

         if (this.y2 > clipHeight) {
            this.y2 = clipHeight;
         }

         graphics.setColor(color);
         graphics.drawLine(this.x1, this.y1, this.x2, this.y2);
      }
   }

   // Fills one quarter from the series and mirrors it into the other three
   private static void initSinTable() {
      // Step i uses angle i × angleStep in 8.24 fixed point. For each value v, sinTable stores −v
      // at 2047−i and 2048+i and v at 4095−i; cosTable stores v at 2047−i and −v at 2048+i and
      // 4095−i.
      angleAcc = 0;
      for(loopIdx = 0; loopIdx < 1024; ++loopIdx) {
         sinTable[loopIdx] = cosFixed(angleAcc);
         cosTable[loopIdx] = sinFixed(angleAcc);
         sinTable[2047 - loopIdx] = -sinTable[loopIdx];
         cosTable[2047 - loopIdx] = cosTable[loopIdx];
         sinTable[2048 + loopIdx] = -sinTable[loopIdx];
         cosTable[2048 + loopIdx] = -cosTable[loopIdx];
         sinTable[4095 - loopIdx] = sinTable[loopIdx];
         cosTable[4095 - loopIdx] = -cosTable[loopIdx];
         angleAcc += angleStep;
      }

   }

   /**
    * Sums x − x³/3! + x⁵/5! … in 8.24 fixed point, and termCount 5 adds terms up to x¹¹. Each
    * term's power is evaluated before its factorial, and power's value is kept before factorial
    * reuses factorAcc and intLoop.
    */
   private static int sinFixed(long radians6_8) {
      angleLong = 3L;
      sinAccLong = -1L;
      sumLong = radians6_8;

      for(loopTmp = 0; loopTmp < termCount; ++loopTmp) {
         sumLong += sinAccLong * (power(radians6_8, angleLong) / factorial(angleLong));
         angleLong += 2L;
         sinAccLong *= -1L;
      }

      return (int)(sumLong >> 8);
   }

   /**
    * Sums 1 − x²/2! + x⁴/4! … up to x¹⁰ with the same scheme. It starts at 16777215, so angle 0
    * yields 16777215 >> 8 = 65535.
    */
   private static int cosFixed(long radians6_8) {
      angleLong = 2L;
      sinAccLong = -1L;
      sumLong = 16777215L;

      for(loopTmp = 0; loopTmp < termCount; ++loopTmp) {
         sumLong += sinAccLong * (power(radians6_8, angleLong) / factorial(angleLong));
         angleLong += 2L;
         sinAccLong *= -1L;
      }

      return (int)(sumLong >> 8);
   }

   /**
    * Multiplies n, n−1, … down to 1, so n = 0 gives 1. The largest input used here is 11, giving
    * 39,916,800, well within a long.
    */
   private static long factorial(long n) {
      factorIn = n;
      factorAcc = 1L;

      for(intLoop = 0; (long)intLoop < n; ++intLoop) {
         factorAcc *= factorIn;
         --factorIn;
      }

      return factorAcc;
   }

   /**
    * Each step multiplies by the base and shifts right by 24 to stay in 8.24, so 0.5 (8388608)
    * squared gives 4194304. Exponents of 1 or less return the base unchanged; the series pass 2
    * through 11.
    */
   private static long power(long base8_24, long exponent) {
      factorAcc = base8_24;
      if (exponent > 1L) {
         for(intLoop = 1; (long)intLoop < exponent; ++intLoop) {
            factorAcc = factorAcc * base8_24 >> 24;
         }
      }

      return factorAcc;
   }

   static {
      // Runs at class initialization, before any constructor, so initSinTable finds its arrays and
      // step already set. These sizes set the limits: 48-pixel rotation grids, 2400 scratch
      // pixels, 64 tints, 255 graphics ids and 4096 trig entries.
      rotateTmp = new int[48][48];
      rotateBuf = new int[48][48];
      pixelBuf = new int[2400];
      tintTable = new int[64][5];
      tintCount = 0;
      frameInfoTable = new int[255][];
      frameData = new int[255][][];
      paletteTable = new int[255][];
      spriteCount = 0;
      rotateFlag = false;
      sinTable = new int[4096];
      cosTable = new int[4096];
      // 1024 steps of 25735 reach 26,352,640, about 1.571 in 8.24 units, the range of the quarter
      // that initSinTable mirrors.
      angleStep = 25735;
      angleAcc = 0;
      termCount = 5;
      intLoop = 0;
      factorIn = 0L;
      factorAcc = 0L;
   }
}
