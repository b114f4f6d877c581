/*
 * Software rasteriser for a MIDP screen: init(w,h) allocates one row-major 0x00RRGGBB int buffer,
 * the fill, blit, tile, line and circle routines write into it, and paint hands the visible rows
 * to Graphics.drawRGB. Sprite sets and 128x128 tile sheets are read from /NOVUSGFX/ resources as
 * 15-bit colour words widened to 24-bit ints. addFrames and addRotatedFrames put each set in the
 * next slot of the static data/fdata/spdata arrays and return that slot number for drawFrame and
 * its variants. World coordinates reach the screen through setCenter (ofsX/ofsY), setOrigin
 * (scrnOrgX/scrnOrgY) and the 16.16 factor fixedC set by setTileSize, all applied in scale().
 * Drawing rules come from fields set beforehand (drawMode, blendMode, argb, fillCol, trnslcy, the
 * addTint palette), and nearly every counter and scratch value is a static field, so all instances
 * share them and drawing calls must not overlap.
 */
package com.torvato.NovusX;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// Software renderer drawing sprites, tiles, lines and fills into an RGB pixel buffer.
public final class SpriteRenderer {

  /**
   * Visible size set by init(w,h); every clip test in the fill, blit and line code compares
   * against these two values.
   */
  static int width;
  static int height;
  static int amnt;
  /**
   * Row-major colour buffer, pixel (x,y) at y*width+x, holding width*(height+1) entries so a write
   * at row height still lands inside the array.
   */
  public static int[] pixels;
  static int col;
  static int fillCol;
  static int blendMode;
  /**
   * 16.16 weight used by drawMode 3 in fillRect and BlitC: the source colour is multiplied by it
   * and shifted right 16 before being added to the background, so 65536 adds the full colour and
   * 32768 adds half.
   */
  static int trnslcy;
  /**
   * Selects the write rule in fillRect, HLine and BlitC; each method handles only its own subset
   * of values and draws nothing for the rest.
   */
  static int drawMode;
  /**
   * Colour written by fillRect, refreshed by both setColor overloads; BlitC declares a local of
   * the same name, so sprite drawing leaves this value alone.
   */
  static int argb;
  /**
   * Shared index, loop and channel scratch for the static drawing code; a value left here by one
   * call means nothing to the next.
   */
  static int ind;
  static int i;
  static int j;
  static int r;
  static int g;
  static int b;
  static int sp;

  int pixelIndex;
  int tmw;
  int tmh;
  int tmsize;
  int array;
  int tempSize;
  int Csize;
  int tmpsz;
  int opaque;
  int frame;
  /**
   * Geometry of the last file read: frame width, frame height, frame count and colour key, copied
   * into a data slot by addFrames or addRotatedFrames.
   */
  int[] imgStats = new int[4];
  int rawColor;
  int dataCount;
  static int xx;
  static int yy;
  static int tileCol;
  static int tileRow;
  /**
   * 32x32 scratch used by rotateImage modes 9 to 11, one tile at a time.
   */
  static int[][] tmpdata1 = new int[32][32];
  static int[][] tmpdata1R = new int[32][32];
  static int tileOffset;
  /**
   * 48x48 scratch for building rotated frames in loadMotion, so frames of a mirrored set must be
   * no larger than 48 in either direction.
   */
  static int[][] tmpdata = new int[48][48];
  static int[][] tmpdataR = new int[48][48];
  static int blitCol;
  static int blitRow;
  static long pos;
  static int x1;
  static int y1;
  static int pixel;
  /**
   * When true, the unscaled copy path of BlitC copies whole rows with System.arraycopy and ignores
   * the colour key; when false it tests every pixel against the key.
   */
  public static boolean pPARAM0 = false;

  int circleX = 0;
  int circleY;
  int circleP;
  int lineEnd;
  int lineIndex;

  /**
   * Up to 64 recolour entries, each holding [0] channel-shuffle mode, [1] tint ORed into the
   * result, [2] mask, [3] brightness threshold, [4] right shift; filled by addTint and chosen in
   * BlitC by fillCol.
   */
  static int[][] spritePalette = new int[64][5];
  static int spritePalettes = 0;
  static int tilePixelX;
  static int tilePixelY;
  static long tilePos;
  static long tileBase;
  /**
   * Holds one scaled tile row in BlitT so that repeated screen rows can be copied from it; a row
   * wider than 256 pixels does not fit.
   */
  static int[] spriteBuffer = new int[256];
  static int bufferLen = 0;
  static int bufferStart;
  static int pixel2;
  int zoomTileSize;
  /**
   * Per-slot metadata of five ints, laid out as described in addFrames; the slot number indexes
   * data, fdata and spdata alike, for at most 255 slots.
   */
  static int[][] data = new int[255][];
  /**
   * Frames of each slot loaded by loadMotion, indexed [slot][frame][y*frameWidth+x].
   */
  static int[][][] fdata = new int[255][][];
  /**
   * Raw int tables of each slot loaded by loadBytes.
   */
  static int[][] spdata = new int[255][];
  /**
   * Next free slot; incremented by each addFrames or addRotatedFrames call whether or not the load
   * succeeded.
   */
  static int sdi = 0;
  /**
   * Read by loadMotion to decide whether three rotated copies follow the frames; addFrames clears
   * it and addRotatedFrames sets it before loading.
   */
  static boolean mirror = false;

  /**
   * Sixteen 128x128 tile sheets, one for each value of the high nibble of a tile-map byte.
   */
  int[][] img = new int[16][];
  static int curFrame;
  static int curImgW;
  static int curImgH;
  static int scrnX;
  static int scrnY;
  static int ofsX;
  static int ofsY;
  static int scrnOrgX;
  static int scrnOrgY;
  static int scaleX;
  static int scaleY;
  /**
   * Holds 2^32 so that dividing by a 16.16 step yields its 16.16 reciprocal.
   */
  static long fixedOne;
  /**
   * Tile map indexed [column][row]; each byte names a sheet and a cell, as decoded in drawTiles.
   */
  static byte[][] tMap;
  int tVisibleCols;
  int tVisibleRows;
  /**
   * On-screen tile size in pixels; starts at 32, the cell size in the sheets, and setTileSize
   * shrinks or grows it with the zoom.
   */
  int tileW = 32;
  int tileH = 32;
  /**
   * 16.16 factor applied by scale(); 65536 leaves distances unchanged and 32768 halves them.
   */
  static int fixedC;
  static long longC;
  static long longCI;
  int mapCol;
  int mapRow;
  int tscrX;
  int tscrY;
  int tileCode;
  int tileImage;
  /**
   * 16.16 source step handed to BlitC and BlitT; 0 selects their unscaled paths.
   */
  public int zoom;
  int tiX;
  int tiY;
  int xofs;
  int yofs;
  boolean steep;
  int deltax;
  int deltay;
  int error;
  int ystep;
  int lineX;
  int lineY;
  int stepx;
  int stepy;
  int temp;
  int mask;
  int fx1;
  int fy1;
  int fx2;
  int fy2;
  /**
   * 4096-entry tables: the first 1024 entries of each are computed from series in init() and the
   * other three quarters are copied from them with sign changes.
   */
  public static int[] sinTbl = new int[4096];
  public static int[] cosTbl = new int[4096];
  static int tableIndex;
  /**
   * Amount added to angle for each table entry in init(), in the same 24-bit fixed point that
   * power() uses.
   */
  static int dth = 25735;
  static int angle = 0;
  /**
   * Number of correction terms each series adds after its first term.
   */
  static int seriesTerms = 5;
  static int termIndex;
  static long sgn;
  static long exponent;
  static long seriesSum;
  static int loopIndex = 0;
  static long factorialBase = 0L;
  static long result = 0L;

  public SpriteRenderer()  {
int[] reserved = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
// This resolves to the private no-argument static init that fills the trigonometry tables, not to
// init(int,int); pixels stays unallocated until init(w,h) is called.
init();
  }

  /**
   * Must run before any drawing, since every drawing method indexes pixels and clips against width
   * and height.
   */
  public final void init(int w, int h)  {
SpriteRenderer.width = w;
SpriteRenderer.height = h;
// one spare row below the visible area
amnt = w * (h + 1);
// For a 176x208 screen this allocates 176*209 = 36784 ints.
pixels = new int[amnt];
// Puts the world-to-screen origin at the screen centre, (88,104) for a 176x208 screen.
setOrigin(SpriteRenderer.width >> 1, SpriteRenderer.height >> 1);
  }

  /**
   * Passes width as the scan length, so only the first height rows are copied and the spare row
   * never reaches the screen.
   */
  public final void paint(Graphics fx, int XX, int XX1)  {

fx.drawRGB(pixels, 0, width, 0, 0, width, height, false);

  }

  /**
   * Packs the components as 0xRRGGBB, so (255,128,0) gives 0xFF8000; nothing masks the inputs, so
   * a component above 255 carries into the next channel.
   */
  public final void setColor(int r, int g, int b)  {

col = (r << 16) + (g << 8) + b;
argb = getPixel(col);

  }

  public final void setColor(int col)  {

SpriteRenderer.col = col;
SpriteRenderer.argb = getPixel(col);

  }

  /**
   * Identity mapping, so argb always equals col after either setColor.
   */
  public final int getPixel(int col)  {

return col;

  }

  public final void setFillColor(int fillCol)  {

SpriteRenderer.fillCol = fillCol;

  }

  /**
   * Read only by BlitC, and only while drawMode is 0 or 1: 0 copies sprite pixels, 5 paints them
   * with fillCol, 6 recolours them through the spritePalette entry chosen by fillCol.
   */
  public final void setBlendMode(int blendMode)  {

SpriteRenderer.blendMode = blendMode;

  }

  /**
   * Takes effect on the next fillRect, HLine or BlitC call and stays until changed.
   */
  public final void setDrawMode(int drawMode)  {

SpriteRenderer.drawMode = drawMode;

  }

  /**
   * Fills a screen-space rectangle with argb under the current drawMode, after clipping it to the
   * buffer.
   */
  public final void fillRect(int x1, int y1, int wx, int hy)  {

// A rectangle starting exactly at width or height passes these tests but ends up with zero width
// or height after the right and bottom clips, so nothing is drawn.
if (x1 > width) return;
if (y1 > height) return;
// Left clip: x1 = -10, wx = 30 becomes x1 = 0, wx = 20.
if (x1 < 0) {
  wx += x1;
  x1 = 0;
}
if (y1 < 0) {
  hy = hy + y1;
  y1 = 0;
}
if (wx <= 0) return;
if (hy <= 0) return;
// Right clip on a 176-wide screen: x1 = 170, wx = 20 shrinks wx to 6.
if (x1 + wx > width) wx = wx - ((x1 + wx) - width);
if (y1 + hy > height) hy = hy - ((y1 + hy) - height);
switch (drawMode) {
  case 0:
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++, ind++)
       pixels[ind] = argb;
    }
  break;
    case 1: // Transluscent Mode 1 - 50% Translucent
    // Clearing the low bit of each channel in both colours means the per-channel sums only carry
    // into bits that were cleared, and the shift brings them back: 0xFF0000 over 0x0000FF gives
    // 0xFE00FE >> 1 = 0x7F007F.
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++, ind++)
 pixels[ind] = ((argb & 0xfefefe) + (pixels[ind] & 0xfefefe)) >> 1;
    }
  break;
    case 2:
    // Mode 2 leaves the buffer untouched.
    return;
    case 3: // Transluscent Mode 3 - Variable Translucency
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++)  {
 sp = pixels[ind];
 // Keeping bits 16 to 23 of red × trnslcy leaves (red × trnslcy) >> 16 already in the red
 // position; green and blue are shifted down 8 and 16 to land in theirs. With trnslcy 32768 a red
 // of 200 becomes 100 before the background is added.
 r = ((argb & 0xFF0000) >> 16) * trnslcy;
 r  = r & 0xFF0000;
 g = ((argb & 0x00FF00) >> 8) * trnslcy;
 g = (g >> 8) & 0x00FF00;
 b = (argb & 0x0000FF) * trnslcy;
 b = (b >> 16) & 0x0000FF;
 sp = pixels[ind];
 r = (r + (sp & 0xFF0000)) >> 16;
 g = (g + (sp & 0x00FF00)) >> 8;
 b += (sp & 0x0000FF);
 // Saturate each channel: 100 added to a background red of 180 gives 280, clamped to 255.
 if (r > 255)  r = 255;
 if (g > 255)  g = 255;
 if (b > 255)  b = 255;
 pixels[ind++] = (r << 16) | (g << 8) | b;
      }
    }
    break;
    case 4: // Transluscent Mode 4 - Checkered
    for (j = 0; j < hy; j++)  {
      // Odd rows start one pixel to the right and every row steps by two, giving a checkerboard
      // that covers half the pixels.
      ind = (((y1 + j) * width) + x1 + (j & 1));
      for (i = (j & 1); i < wx; i += 2, ind += 2)
 pixels[ind] = argb;
    }
  break;
    case 5: // Transluscent Mode 5 - Color Add
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++)  {
 sp = pixels[ind];
 // Each sum is masked back into its own channel, so overflow wraps: blue 0xC0 + 0x80 = 0x140
 // leaves 0x40.
 r = ((argb & 0xFF0000) + (sp & 0xFF0000)) & 0xFF0000;
 g = ((argb & 0x00FF00) + (sp & 0x00FF00)) & 0x00FF00;
 b = ((argb & 0x0000FF) + (sp & 0x0000FF)) & 0x0000FF;
 pixels[ind++] = r | g | b;
      }
    }
    break;
    case 6: // Transluscent Mode 6 - Bitwise OR
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++)  {
 // Sets every bit of argb in each pixel; argb 0 leaves the area unchanged.
 pixels[ind++] |= argb;
      }
    }
    break;
    case 7: // Transluscent Mode 7 - Bitwise AND
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++)  {
 // Keeps only the bits also set in argb; argb 0xFFFFFF leaves the area unchanged.
 pixels[ind++] &= argb;
      }
    }
    break;
    case 8: // Transluscent Mode 8 - Open Color Add
    for (j = 0; j < hy; j++)  {
      ind = (((y1 + j) * width) + x1);
      for (i = 0; i < wx; i++)  {
 sp = pixels[ind];
 // Unlike mode 5, the sums are shifted down and clamped, so 0xC0 + 0x80 saturates at 255.
 r = ((argb & 0xFF0000) + (sp & 0xFF0000)) >> 16;
 g = ((argb & 0x00FF00) + (sp & 0x00FF00)) >> 8;
 b = ((argb & 0x0000FF) + (sp & 0x0000FF));
 if (r > 255) r = 255;
 if (g > 255) g = 255;
 if (b > 255) b = 255;
 pixels[ind++] = (r << 16) | (g << 8) | b;
      }
    }
    break;
    default:
    break;
}

  }

  /**
   * Reads a type-1 single image into tiles1, allocating w*h ints when it is null, and returns the
   * array; a header mismatch returns null, and any exception prints its trace and returns tiles1
   * as it stood.
   */
  private int[] loadImage(String filename, int[] tiles1)  {

  InputStream is = null;
  try  {
    is = this.getClass().getResourceAsStream("/NOVUSGFX/" + filename);
   // getResourceAsStream returns null for a missing resource; the first readInt then throws, which
   // the catch below absorbs.
   DataInputStream ds = new DataInputStream(is);
   // Three header words must match exactly: a fixed signature, a non-negative version and the type
   // code 1.
   if (ds.readInt() != 1081891832)  {
    // The invalid image file format
    return null;
   }
   if (ds.readInt() < 0)  {
    // The version on the specified image file is wrong
    return null;
   }
   if (ds.readInt() != 1)  {
    // The type of specified image file is not supported
    return null;
   }
   // Image width and height in pixels; a caller-supplied tiles1 shorter than their product makes
   // the loop below throw partway through.
   tmw = ds.readInt();
   tmh = ds.readInt();
   tmsize = tmw * tmh;
   opaque = ds.readShort();
   if (tiles1 == null)  {
    tiles1 = new int[tmsize];
   }
   // Each 16-bit word holds blue in bits 0-4, green in 5-9 and red in 10-14, each shifted up three
   // bits to eight-bit depth: 0x7FFF becomes 0xF8F8F8.
   for(pixelIndex = 0; pixelIndex < tmsize; pixelIndex++)  {
    rawColor = ds.readShort();
    // 15-bit RGB to 24-bit RGB
    tiles1[pixelIndex] = ((rawColor & 0x1f) << 3) + (((rawColor >> 5) & 0x1f) << 11) +
         (((rawColor >> 10) & 0x1f) << 19);
   }
  } catch(Exception e)  {
   // The error is only printed; callers get back whatever array was passed in, possibly partly
   // filled.
   e.printStackTrace();
  } finally  {
   closeStream(is);
  }
  return tiles1;

  }

  /**
   * Reads a type-2 frame set; the passed tiles1 is always replaced by a freshly sized array once
   * the header has been read.
   */
  public final int[][] loadMotion(String filename, int[][] tiles1)  {

  InputStream is = null;
  try  {
    is = this.getClass().getResourceAsStream("/NOVUSGFX/" + filename);
   DataInputStream ds = new DataInputStream(is);
   if(ds.readInt() != 1081891832)  {
    // The invalid image file format
    return null;
   }
   if (ds.readInt() < 0)  {
    // The version on the specified image file is wrong
    return null;
   }
   if (ds.readInt() != 2)  {
    // The type of specified image file is not supported
    return null;
   }
   // Header order is frame count, frame width, frame height, then the colour key as one 15-bit
   // word.
   array = ds.readInt();
   tempSize = ds.readInt();
   Csize = ds.readInt();
   // The key goes through the same 15-bit widening as the pixels, so key comparisons in BlitC
   // match decoded pixels exactly.
   rawColor = ds.readShort();
   opaque =  ((rawColor & 0x1f) << 3) + (((rawColor >> 5) & 0x1f) << 11) +
        (((rawColor >> 10) & 0x1f) << 19);
   // imgStats holds frame width, frame height, frame count and colour key, and addFrames and
   // addRotatedFrames copy it right after the load.
   imgStats[0] = tempSize;
   imgStats[1] = Csize;
   imgStats[2] = array;
   imgStats[3] = opaque;
   tmpsz = tempSize * Csize;
   // mirrored sets hold three extra rotated copies of every frame
   if(mirror)  {
   // With 8 frames this allocates 32 rows: frames 0-7 as stored, then 8-15, 16-23 and 24-31 for
   // the three rotations.
   tiles1 = new int[array << 2][tmpsz];
  } else  {
   tiles1 = new int[array][tmpsz];
  }
   for (frame = 0; frame < array; frame++)  {
    for (pixelIndex = 0; pixelIndex < tmpsz; pixelIndex++)  {
     rawColor = ds.readShort();
     tiles1[frame][pixelIndex] =  ((rawColor & 0x1f) << 3) + (((rawColor >> 5) & 0x1f) << 11) +
             (((rawColor >> 10) & 0x1f) << 19);
    }
    // Each rotation copies the frame into tmpdata, writes it transformed into tmpdataR, then reads
    // tmpdataR back row by row using the frame width as stride, so the results are true rotations
    // only for square frames.
    if(mirror)  {
    // First copy, stored at frame + count: output (x,y) takes the source pixel at (y, height-1-x),
    // a quarter turn clockwise.
    for (yy = 0; yy < Csize; yy++)  {
  for (xx = 0; xx < tempSize; xx++)  {
     tmpdata[xx][yy] = tiles1[frame][yy * tempSize + xx];
     tmpdataR[Csize - 1 - yy][xx] = tmpdata[xx][yy];
  }
   }
   for (yy = 0; yy < Csize; yy++)  {
  for (xx = 0; xx < tempSize; xx++)  {
     tiles1[frame + array][yy * tempSize + xx] = tmpdataR[xx][yy];
  }
   }
      // Second copy, stored at frame + 2*count: output (x,y) takes source (width-1-x, height-1-y),
      // a half turn; frame 3 of an 8-frame set lands at index 19.
      for (yy = 0; yy < Csize; yy++)  {
    for (xx = 0; xx < tempSize; xx++)    {
     tmpdata[xx][yy] = tiles1[frame][yy * tempSize + xx];
     tmpdataR[tempSize - 1 - xx][Csize - 1 - yy] = tmpdata[xx][yy];
    }
      }
      for (yy = 0; yy < Csize; yy++)  {
    for (xx = 0; xx < tempSize; xx++)  {
     tiles1[frame + array * 2][yy * tempSize + xx] = tmpdataR[xx][yy];
    }
      }
        // Third copy, stored at frame + 3*count: output (x,y) takes source (width-1-y, x), a
        // quarter turn counter-clockwise.
        for (yy = 0; yy < Csize; yy++)  {
    for (xx = 0; xx < tempSize; xx++)  {
     tmpdata[xx][yy] = tiles1[frame][yy * tempSize + xx];
     tmpdataR[yy][tempSize - 1 - xx] = tmpdata[xx][yy];
    }
        }
        for (yy = 0; yy < Csize; yy++)  {
    for (xx = 0; xx < tempSize; xx++)  {
     tiles1[frame + array * 3][yy * tempSize + xx] = tmpdataR[xx][yy];
    }
        }
    }
   }
  } catch(Exception e)  {
   e.printStackTrace();
  } finally  {
   closeStream(is);
  }
  return tiles1;

  }

  /**
   * Reads a type-3 file: the header fills imgStats like loadMotion, then a count and that many raw
   * ints form the returned array.
   */
  private int[] loadBytes(String s, int[] bt0)  {

  InputStream is = null;
  try  {
   is = this.getClass().getResourceAsStream("/NOVUSGFX/" + s);
   DataInputStream ds = new DataInputStream(is);
   if (ds.readInt() != 1081891832)  {
    return null;
   }
   if (ds.readInt() < 0)  {
    return null;
   }
   if (ds.readInt() != 3)  {
    return null;
   }
   array = ds.readInt();
   tempSize = ds.readInt();
   Csize = ds.readInt();
   // Here the colour key is a full int rather than a 15-bit word, so it is used exactly as stored.
   opaque = ds.readInt();
   imgStats[0] = tempSize;
   imgStats[1] = Csize;
   imgStats[2] = array;
   imgStats[3] = opaque;
   dataCount = ds.readInt();
   tmpsz = tempSize * Csize;
   // The passed-in array is always replaced by one sized from the file.
   bt0 = new int[dataCount];
   for (frame = 0; frame < dataCount; frame++)  {
    bt0[frame] = ds.readInt();
   }
   for (frame = 0; frame < array; frame++)  {
   }
  } catch(Exception e)  {
   e.printStackTrace();
  } finally  {
   closeStream(is);
  }
  return bt0;

  }

  /**
   * Closing is best-effort: a null stream is skipped and an IOException from close is ignored.
   */
  private static void closeStream(InputStream is)  {
  if (is != null)  {
   try  {
    is.close();
   } catch (IOException e)  {
   }
  }
  }

  // Rotates or flips an image; modes 9 to 11 work on a 4x4 grid of 32x32 tiles.
  private static int[] rotateImage(int[] img1, int[] image2, int mode, int height2, int width2)  {

  // Allocating only when no target is given lets addRotatedImage reuse the array already in the
  // destination slot.
  if(image2 == null)  {
   image2 = new int[height2 * width2];
  }
  switch (mode)  {

  // Half turn of the whole image: pixel (x,y) moves to (width-1-x, height-1-y); any exception is
  // swallowed and leaves image2 partly written.
  case 6:
   try  {
   for (yy = 0; yy < height2; yy++)  {
    for (xx = 0; xx < width2; xx++)  {
   image2[(height2 - 1 - yy) * width2 + (width2 - 1 - xx)] = img1[yy * width2 + xx];
    }
   }
   } catch(Exception e)  {}
   break;
  // Pixel (x,y) moves to row width-1-x, column y, a quarter turn counter-clockwise; rows are
  // addressed with width2 as stride, so the image must be square.
  case 7:
   for (yy = 0; yy < height2; yy++)  {
    for (xx = 0; xx < width2; xx++)  {
   image2[(width2 - 1 - xx) * width2 + yy] = img1[yy * width2 + xx];
    }
   }
   break;
  // Pixel (x,y) moves to row x, column height-1-y, a quarter turn clockwise, again assuming a
  // square image.
  case 8:
    for (yy = 0; yy < height2; yy++)  {
    for (xx = 0; xx < width2; xx++)  {
   image2[xx * width2 + (height2 - 1 - yy)] = img1[yy * width2 + xx];
    }
    }
   break;
  // Half turn of each 32x32 cell in place on the 4x4 grid, so cell positions in the sheet stay
  // where they were.
  case 9:
  try  {
   for (tileRow = 0; tileRow < 4; tileRow++)  {
    for (tileCol = 0; tileCol < 4; tileCol++)  {
     // Top-left pixel of the cell: row 1, column 2 of a 128-wide sheet gives 1*32*128 + 2*32 =
     // 4160.
     tileOffset = tileRow * 32 * width2 + tileCol * 32;
     for (yy = 0; yy < 32; yy++)  {
    for (xx = 0; xx < 32; xx++)  {
         tmpdata1[xx][yy] = img1[tileOffset + yy * width2 + xx];
         tmpdata1R[31 - xx][31 - yy] = tmpdata1[xx][yy];
     }
     }
     for (yy = 0; yy < 32; yy++)  {
    for (xx = 0; xx < 32; xx++)  {
         image2[tileOffset + yy * width2 + xx] = tmpdata1R[xx][yy];
     }
     }
    }
     }
   } catch(Exception e)  {}
   break;
  // Each cell turned a quarter counter-clockwise: output (x,y) takes source (31-y, x) within the
  // cell.
  case 10:
   try  {
    for (tileRow = 0; tileRow < 4; tileRow++)  {
  for (tileCol = 0; tileCol < 4; tileCol++)  {
   tileOffset = tileRow * 32 * width2 + tileCol * 32;
   for (yy = 0; yy < 32; yy++)   {
    for (xx = 0; xx < 32; xx++)    {
     tmpdata1[xx][yy] = img1[tileOffset + yy * width2 + xx];
     tmpdata1R[yy][31 - xx] = tmpdata1[xx][yy];
    }
   }
   for (yy = 0; yy < 32; yy++)   {
    for (xx = 0; xx < 32; xx++)    {
     image2[tileOffset + yy * width2 + xx] = tmpdata1R[xx][yy];
    }
   }
  }
    }
   } catch(Exception e)  {}
   break;
  // Each cell turned a quarter clockwise: output (x,y) takes source (y, 31-x) within the cell.
  case 11:
  try  {
   for (tileRow = 0; tileRow < 4; tileRow++)  {
    for (tileCol = 0; tileCol < 4; tileCol++)  {
   tileOffset = tileRow * 32 * width2 + tileCol * 32;
   for (yy = 0; yy < 32; yy++)  {
    for (xx = 0; xx < 32; xx++)  {
     tmpdata1[xx][yy] = img1[tileOffset + yy * width2 + xx];
     tmpdata1R[31 - yy][xx] = tmpdata1[xx][yy];
    }
   }
   for (yy = 0; yy < 32; yy++)  {
    for (xx = 0; xx < 32; xx++)  {
     image2[tileOffset + yy * width2 + xx] = tmpdata1R[xx][yy];
    }
   }
      }
   }
  } catch(Exception e)  {
   e.printStackTrace();
  }
   break;
  // Any other mode returns image2 unchanged, all zeros if it was just allocated.
  default:
   break;
  }
  return image2;

  }

  /**
   * Draws columns x1 up to but not including x2 on row y1 in colour col, not argb; only drawMode 0
   * and 1 have an effect.
   */
  final void HLine(int x1, int x2, int y1, int col)  {
  // y1 equal to height passes this test and writes into the spare row allocated by init(w,h).
  if (y1 > height) return;
  if (y1 < 0) return;
  if (x1 < 0) x1 = 0;
  if (x1 > width) return;
  if (x2 < 0) return;
  if (x2 > width) x2 = width;
  if (x1 >= x2) return;
  ind = x1 + (y1 * width);
  lineEnd = x2 + (y1 * width);
  switch (drawMode)  {

  case 0:
   // drawMode 0 writes col directly.
   for (lineIndex = ind; lineIndex < lineEnd; lineIndex++)  {
    pixels[lineIndex] = col;
   }
  break;

  case 1:
   // drawMode 1 averages col with the background using the same low-bit masking as fillRect mode
   // 1, with the masked colour computed once per span.
   int c50 = col & 0xfefefe;
   for(lineIndex = ind; lineIndex < lineEnd; lineIndex++)  {
    pixel = ((pixels[lineIndex] & 0xfefefe) + c50) >> 1;
    pixels[lineIndex] = pixel;
   }
  break;

  // Any other drawMode draws no span.
  default:
  break;
  }

  }

  // Filled circle drawn with horizontal spans.
  public final void fillCircle(int x0, int y0, int radius, int color)  {
  // A radius of 0 gives only empty spans and draws nothing. Each pass fills four rows mirrored
  // about the centre.
  circleX = 0;
  circleY = radius;
  // Midpoint circle decision value: negative keeps circleY for the next step, otherwise circleY
  // moves in by one.
  circleP = (3 - (radius << 1));
  while (circleX <= circleY)  {
   HLine(x0 - circleX, x0 + circleX, y0 + circleY, color);
   HLine(x0 - circleY, x0 + circleY, y0 + circleX, color);
   HLine(x0 - circleX, x0 + circleX, y0 - circleY, color);
   HLine(x0 - circleY, x0 + circleY, y0 - circleX, color);
   // Radius 2 traced: p = -1 → p = 5 at x = 1 → p = 6, y = 1 at x = 2, ending the loop because 2 >
   // 1.
   if (circleP < 0)  {
   circleP += (circleX << 2) + 6;
  } else  {
   circleP += ((circleX - circleY) << 2) + 10;
   circleY--;
  }
  circleX++;
  }

  }

   /**
    * Registers a recolour entry for BlitC blend mode 6 and returns its index, or -1 once all 64
    * entries are taken.
    */
   public final int addTint(int mode, int tint, int threshold, int shift)  {
  if (spritePalettes < spritePalette.length)  {
   spritePalette[spritePalettes][0] = mode;
   spritePalette[spritePalettes][1] = tint;
   spritePalette[spritePalettes][3] = threshold;
   // The shift halves brightness that many times; its mask clears the low bits of each channel
   // first so nothing shifts across a channel boundary (shift 2 keeps 0xFCFCFC and then divides
   // each channel by 4).
   switch (shift)  {

   case 0:
    spritePalette[spritePalettes][2] = 0x00ffffff;
    spritePalette[spritePalettes][4] = 0;
    break;
   case 1:
    spritePalette[spritePalettes][2] = 0x00fefefe;
    spritePalette[spritePalettes][4] = 1;
    break;
   case 2:
    spritePalette[spritePalettes][2] = 0x00fcfcfc;
    spritePalette[spritePalettes][4] = 2;
    break;
   case 3:
    spritePalette[spritePalettes][2] = 0x00f8f8f8;
    spritePalette[spritePalettes][4] = 3;
    break;
   case 4:
    spritePalette[spritePalettes][2] = 0x00f0f0f0;
    spritePalette[spritePalettes][4] = 4;
    break;
   case 5:
    spritePalette[spritePalettes][2] = 0x00e0e0e0;
    spritePalette[spritePalettes][4] = 5;
    break;
   case 6:
    spritePalette[spritePalettes][2] = 0x00c0c0c0;
    spritePalette[spritePalettes][4] = 6;
    break;
   case 7:
    spritePalette[spritePalettes][2] = 0x00808080;
    spritePalette[spritePalettes][4] = 7;
    break;
   case 8:
    // With shift 8 the mask is 0, so a recoloured pixel becomes exactly the tint.
    spritePalette[spritePalettes][2] = 0;
    spritePalette[spritePalettes][4] = 8;
    break;

    // Other shift values leave mask and shift at the slot's earlier values, zero in a never-used
    // slot, which also yields just the tint.
    default:
     break;
   }
   // The index returned is the value fillCol must hold to select this entry.
   return spritePalettes++;
  }
  return -1;

  }

  /**
   * Registers fifteen entries in this order, which receive indices 0 to 14 only when no entries
   * were added before.
   */
  public final void initTints()  {

  try  {
   addTint(0, 0x00F0C0C0, 0x00404040, 0);
   addTint(1, 0x00000000, 0x00404040, 0);
   addTint(2, 0x00000000, 0x00404040, 0);
   addTint(3, 0x00000000, 0x00404040, 0);
   addTint(4, 0x00000000, 0x00404040, 0);
   addTint(5, 0x00000000, 0x00404040, 0);
   addTint(6, 0x00000000, 0x00404040, 0);
   addTint(7, 0x00000000, 0x00404040, 0);
   // These four reuse shuffle modes 4 to 7 but OR in a strong red, green, magenta or yellow tint.
   addTint(4, 0x00E00000, 0x00404040, 0);
   addTint(5, 0x0000E000, 0x00404040, 0);
   addTint(6, 0x00E000E0, 0x00404040, 0);
   addTint(7, 0x00E0E000, 0x00404040, 0);
   // The last three raise the threshold, so only brighter pixels are recoloured, and shift them
   // down before the tint is added.
   addTint(0, 0x00000000, 0x00909090, 1);
   addTint(0, 0x00704010, 0x00909090, 4);
   addTint(0, 0x00000000, 0x00B0B0B0, 1);
  } catch(Exception e)  {
   e.printStackTrace();
  }

  }

  // Draws a sprite frame; w3/w4 are 16.16 source steps, 0 for an unscaled copy.
  public static final void BlitC(int[] rawData, int xoffset, int yOffset, int xRes, int yRes, int w3, int w4, int step, int rawHeight, int key)  {
  // Sprite pixels are read into this local, leaving the drawing colour in the field as set.
  int argb;

  // xoffset and yOffset are the top-left screen corner, xRes by yRes the on-screen size, step the
  // source row length and key the colour that is never drawn.
  if (xoffset > width) return;
  if (yOffset > height) return;
  if ((xoffset + xRes) < 0) return;
  if ((yOffset + yRes) < 0) return;
  // x1 and y1 become the number of clipped screen columns and rows to skip on the left and top;
  // they are static fields shared with BlitT.
  x1 = 0;
  y1 = 0;
  // Left clip example: xoffset = -5 sets x1 = 5 and removes 5 columns from xRes.
  if (xoffset < 0)  {
   x1 = -xoffset;
   xRes += xoffset;
   xoffset = 0;
  }
  if (yOffset < 0)  {
   y1 = -yOffset;
   yRes += yOffset;
   yOffset = 0;
  }
  // Right clip on a 176-wide screen: xoffset 170 with xRes 16 keeps 6 columns.
  if ((xoffset + xRes) > width)  {
   xRes += width - (xoffset + xRes);
  }
  if ((yOffset + yRes) > height)  {
   yRes += height - (yOffset + yRes);
  }
  switch (drawMode)  {

  case 0:  //Copy Mode
   switch (blendMode)  {

   case 0: //No Scale
    // A step of 0 in both directions means a 1:1 copy, so source and screen advance together one
    // pixel at a time.
    if (w3 == 0 && w4 == 0)  {
     pos = 0;
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = (blitRow + y1) * step + x1;
    // arraycopy copies the key colour along with the rest, so this route suits only frames drawn
    // without transparency.
    if (pPARAM0)  {
     System.arraycopy(rawData, (int) pos, pixels, ind, xRes);
    } else  {
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) pos];
      if (pixel != key)  {
       pixels[ind] = pixel;
      }
      pos++;
      ind++;
     }
    }
     }
     break;
    }
    // Scaled path: source positions are 16.16 fixed point and x1 becomes a fractional source
    // offset; 5 skipped columns at w3 = 0x20000 skip 10 source columns.
    pos = 0;
    if (x1 > 0)  {
     x1 = x1 * w3;
    }
    try  {
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    // The source row is (screen row + y1) × w4 >> 16, so w4 = 0x8000 maps screen row 5 to source
    // row 2; shifting the row start up by 16 lets the column stay fixed point.
    pos = ((blitRow + y1) * w4 >> 16) * step;
    pos = (pos << 16) + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     pixel = rawData[(int) (pos >> 16)];
     if (pixel != key)  {
    pixels[ind] = pixel;
     }
     ind++;
     // Stepping by w3 per screen pixel: 0x20000 reads every second source pixel, giving half size.
     // Reading past the frame throws and the catch ends the draw silently.
     pos += w3;
    }
     }
    } catch (Exception e)  {
    }
    break;

   // Paints every non-key pixel in fillCol, drawing the sprite as a flat silhouette.
   case 5: //Add Color
    if (w3 == 0 && w4 == 0)  {
     pos = 0;
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = (blitRow + y1) * step + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     pixel = rawData[(int) pos];
     if (pixel != key)  {
    pixels[ind] = fillCol;
     }
     pos++;
     ind++;
    }
     }
     break;
    }
    pos = 0;
    if (x1 > 0)  {
     x1 = x1 * w3;
    }
    try  {
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = ((blitRow + y1) * w4 >> 16) * step;
    pos = (pos << 16) + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     pixel = rawData[(int) (pos >> 16)];
     if (pixel != key)  {
    pixels[ind] = fillCol;
     }
     ind++;
     pos += w3;
    }
     }
    } catch (Exception e)  {
    }
   break;

   case 6: // palette recolouring, fillCol selects the palette
    if (w3 == 0 && w4 == 0)  {
     pos = 0;
     // The entry's shuffle mode picks a loop; every loop keeps key pixels out, copies pixels at or
     // below the threshold unchanged, and recolours the rest.
     switch (spritePalette[fillCol][0])  {

      case 1:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
     // The test compares the whole packed int, so red dominates: against 0x404040, 0x3FFFFF stays
     // as it is while 0x410000 is recoloured.
     if (pixel > spritePalette[fillCol][3])  {
      // Rotates the channels so red takes the old green, green the old blue and blue the old red,
      // then masks, shifts and ORs the tint.
      pixel = (pixel << 8) & 0x00FFFF00 | pixel >> 16;
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
     } else	{
      pixels[ind] = pixel;
     }
       }
       pos++;
       ind++;
      }
       }
       break;
      case 2:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
     if (pixel > spritePalette[fillCol][3])  {
      // Red takes the old blue, green and blue both take the old red.
      pixel = ((pixel << 16) & 0x00FF0000) | (pixel >> 8) & 0x0000FF00 | (pixel >> 16);
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
     }
     else  {
      pixels[ind] = pixel;
     }
       }
       pos++;
       ind++;
      }
       }
       break;
      case 3:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
     if (pixel > spritePalette[fillCol][3])  {
      // Red takes the old green, green is cleared and blue takes the old red.
      pixel = ((pixel << 8) & 0x00FF0000) | (pixel >> 16);
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
     }
     else	{
      pixels[ind] = pixel;
     }
       }
       pos++;
       ind++;
      }
       }
       break;
      case 4:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
     if (pixel > spritePalette[fillCol][3])  {
      // Red is cleared, green takes the old red and blue the old green.
      pixel = (pixel >> 8);
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
     }
     else	{
      pixels[ind] = pixel;
     }
       }
       pos++;
       ind++;
      }
       }
       break;
      case 5:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
     if (pixel > spritePalette[fillCol][3])  {
      // Red takes the old blue, green the old red and blue the old green.
      pixel = (pixel >> 8) | ((pixel << 16) & 0x00FF0000);
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
     }
     else	{
      pixels[ind] = pixel;
     }
       }
       pos++;
       ind++;
      }
       }
       break;
      case 6:
  for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = (blitRow + y1) * step + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
    pixel = rawData[(int) pos];
    if (pixel != key)  {
       if (pixel > spritePalette[fillCol][3])  {
      // Red is kept, green becomes green OR red, blue becomes blue OR green.
      pixel = (pixel >> 8) | pixel;
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
       }
       else	{
      pixels[ind] = pixel;
       }
    }
    pos++;
    ind++;
     }
  }
       break;
      case 7:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
     if (pixel > spritePalette[fillCol][3])  {
      // Red and green are kept and blue becomes blue OR red.
      pixel = (pixel >> 16) | pixel;
      pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
     }
     else	{
      pixels[ind] = pixel;
     }
       }
       pos++;
       ind++;
      }
       }
       break;
      default:
       for (blitRow = 0; blitRow < yRes; blitRow++)  {
      ind = (yOffset + blitRow) * width + xoffset;
      pos = (blitRow + y1) * step + x1;
      for (blitCol = 0; blitCol < xRes; blitCol++)  {
       pixel = rawData[(int) pos];
       if (pixel != key)  {
    // Mode 0 recolours without shuffling: entry 0 from initTints turns 0x808080 into 0x808080 |
    // 0xF0C0C0 = 0xF0C0C0.
    if (pixel > spritePalette[fillCol][3])  {
     pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
    }
    else	{
     pixels[ind] = pixel;
    }
       }
       pos++;
       ind++;
      }
       }
       break;
     }
     break;
    }
    pos = 0;
    if (x1 > 0)  {
     x1 = x1 * w3;
    }
    try  {
     // Same shuffle and threshold rules as the unscaled loops above, but reading the source
     // through the 16.16 row and column stepping.
     switch (spritePalette[fillCol][0])  {

     case 1:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = (pixel << 8) & 0x00FFFF00 | pixel >> 16;
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     case 2:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = ((pixel << 16) & 0x00FF0000) | (pixel >> 8) & 0x0000FF00 | (pixel >> 16);
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     case 3:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = ((pixel << 8) & 0x00FF0000) | (pixel >> 16);
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     case 4:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = pixel >> 8;
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     case 5:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = (pixel >> 8) | ((pixel << 16) & 0x00FF0000);
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     case 6:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = (pixel >> 8) | pixel;
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     case 7:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixel = (pixel >> 16) | pixel;
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     default:
      for (blitRow = 0; blitRow < yRes; blitRow++)  {
     ind = (yOffset + blitRow) * width + xoffset;
     pos = ((blitRow + y1) * w4 >> 16) * step;
     pos = (pos << 16) + x1;
     for (blitCol = 0; blitCol < xRes; blitCol++)  {
      pixel = rawData[(int) (pos >> 16)];
      if (pixel != key)  {
  if (pixel > spritePalette[fillCol][3])  {
   pixels[ind] = ((pixel & spritePalette[fillCol][2]) >> spritePalette[fillCol][4]) | spritePalette[fillCol][1];
  }
  else {
   pixels[ind] = pixel;
  }
      }
      ind++;
      pos += w3;
     }
      }
      break;
     }
    } catch (Exception e)  {
    }
   break;

   default:
   break;
   }
  return;

  case 1:   //Transluscent Mode 1 - 50% Translucent
   switch (blendMode)  {

   // Averages each non-key sprite pixel with the background, per channel, using the low-bit
   // masking trick.
   case 0:
    if (w3 == 0 && w4 == 0)  {
     pos = 0;
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = (blitRow + y1) * step + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     argb = rawData[(int) pos];
     if (argb != key)  {
    // A sprite pixel 0xFF0000 over a background 0x0000FF yields 0x7F007F.
    pixels[ind] = ((argb & 0xfefefe) + (pixels[ind] & 0xfefefe)) >> 1;
     }
     pos++;
     ind++;
    }
     }
     break;
    }
    pos = 0;
    if (x1 > 0)  {
     x1 = x1 * w3;
    }
    try  {
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = ((blitRow + y1) * w4 >> 16) * step;
    pos = (pos << 16) + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     argb = rawData[(int) (pos >> 16)];
     if (argb != key)  {
 pixels[ind] = ((argb & 0xfefefe) + (pixels[ind] & 0xfefefe)) >> 1;
     }
     ind++;
     pos += w3;
    }
     }
    } catch (Exception e)  {
    }
    break;

    case 5: //Add Color
    if (w3 == 0 && w4 == 0)  {
     pos = 0;
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = (blitRow + y1) * step + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     sp = pixels[ind];
     argb = rawData[(int) pos];
     if (argb != key) {
 // Averages fillCol with the background under every non-key pixel: fillCol 0xFF0000 over black
 // gives 0x7F0000.
 r = ((fillCol & 0xff0000) + (sp & 0xff0000)) >> 1 & 0xff0000;
 g = ((fillCol & 0xff00) + (sp & 0xff00)) >> 1 & 0xff00;
 b = ((fillCol & 0xff) + (sp & 0xff)) >> 1 & 0xff;
 pixels[ind] = r | g | b;
     }
     pos++;
     ind++;
    }
     }
     break;
    }
    pos = 0;
    if (x1 > 0)  {
     x1 = x1 * w3;
    }
    try  {
     for (blitRow = 0; blitRow < yRes; blitRow++)  {
    ind = (yOffset + blitRow) * width + xoffset;
    pos = ((blitRow + y1) * w4 >> 16) * step;
    pos = (pos << 16) + x1;
    for (blitCol = 0; blitCol < xRes; blitCol++)  {
     sp = pixels[ind];
     argb = rawData[(int) (pos >> 16)];
     if (argb != key)  {
 r = ((fillCol & 0xff0000) + (sp & 0xff0000)) >> 1 & 0xff0000;
 g = ((fillCol & 0xff00) + (sp & 0xff00)) >> 1 & 0xff00;
 b = ((fillCol & 0xff) + (sp & 0xff)) >> 1 & 0xff;
 pixels[ind] = r | g | b;
     }
     ind++;
     pos += w3;
    }
     }
    } catch (Exception e)  {
    }
    break;

   default:
   break;
   }
  return;

  // drawMode 3 ignores blendMode and the colour key; the unscaled path copies every pixel as it
  // is, without applying trnslcy.
  case 3:
   if (w3 == 0 && w4 == 0)  {
    pos = 0;
    for (blitRow = 0; blitRow < yRes; blitRow++)  {
   ind = (yOffset + blitRow) * width + xoffset;
   pos = (blitRow + y1) * step + x1;
   for (blitCol = 0; blitCol < xRes; blitCol++)  {
  pixels[ind++] = rawData[(int) pos];
  pos++;
   }
    }
    break;
   }
   pos = 0;
   if (x1 > 0)  {
    x1 = x1 * w3;
   }
   try  {
    for (blitRow = 0; blitRow < yRes; blitRow++)  {
   ind = (yOffset + blitRow) * width + xoffset;
   pos = ((blitRow + y1) * w4 >> 16) * step;
   pos = (pos << 16) + x1;
   for (blitCol = 0; blitCol < xRes; blitCol++)  {
    sp = pixels[ind];
    argb = rawData[(int) (pos >> 16)];
            // The scaled path adds source × trnslcy >> 16 to the background per channel: red 200
            // at trnslcy 32768 adds 100, and a sum above 255 is clamped.
            r = ((argb >> 16) & 255) * trnslcy >> 16;
            g = ((argb >> 8) & 255) * trnslcy >> 16;
            b = (argb & 255) * trnslcy >> 16;
  r += ((sp >> 16) & 255);
  g += ((sp >> 8) & 255);
  b += (sp & 255);
  if (r > 255)  {
   r = 255;
  }
  if (g > 255)  {
   g = 255;
  }
  if (b > 255)  {
   b = 255;
  }
  pixels[ind++] = (r << 16) | (g << 8) | b;
     pos += w3;
 }
   }
   } catch (Exception e)  {
   }
  return;

  // drawMode 9 draws only a shadow shape: the sprite's own colours are never written, only the
  // darkened background under its non-key pixels.
  case 9:
   if (w3 == 0 && w4 == 0)  {
    pos = 0;
    for (blitRow = 0; blitRow < yRes; blitRow++)  {
   ind = (yOffset + blitRow) * width + xoffset;
   pos = (blitRow + y1) * step + x1;
   for (blitCol = 0; blitCol < xRes; blitCol++)  {
    argb = rawData[(int) pos];
    if (argb != key)  {
  pixels[ind] = ((pixels[ind] & 0xfefefe) >> 1);  // halve the background brightness
    }
    pos++;
    ind++;
   }
    }
    break;
   }
   pos = 0;
   if (x1 > 0)  {
    x1 = x1 * w3;
   }
   try  {
    for (blitRow = 0; blitRow < yRes; blitRow++)  {
   ind = (yOffset + blitRow) * width + xoffset;
   pos = ((blitRow + y1) * w4 >> 16) * step;
   pos = (pos << 16) + x1;
   for (blitCol = 0; blitCol < xRes; blitCol++)  {
    argb = rawData[(int) (pos >> 16)];
    if (argb != key)  {
  pixels[ind] = ((pixels[ind] & 0xfefefe) >> 1);    // halve the background brightness
    }
    ind++;
    pos += w3;
   }
    }
    return;
   } catch (Exception e)  {
   }
   break;

  // Other drawMode values leave the buffer untouched.
  default:
   break;
  }

  }

  // Draws one 32x32 cell of a 128-pixel-wide tile sheet.
  private static void BlitT(int[] it, int work, int xoffset, int yOffset, int xRes, int yRes, int w3, int w4, int step, int key)  {

  // Same clipping as BlitC; work selects one of the 16 cells of a 128-pixel-wide sheet, and the
  // unscaled path copies rows without testing key.
  if (xoffset > width) return;
  if (yOffset > height) return;
  if ((xoffset + xRes) < 0) return;
  if ((yOffset + yRes) < 0) return;
  x1 = 0;
  y1 = 0;
  if (xoffset < 0)  {
   x1 = -xoffset;
   xRes += xoffset;
   xoffset = 0;
  }
  if (yOffset < 0)  {
   y1 = -yOffset;
   yRes += yOffset;
   yOffset = 0;
  }
  if ((xoffset + xRes) > width)  {
   xRes += width - (xoffset + xRes);
  }
  if ((yOffset + yRes) > height)  {
   yRes += height - (yOffset + yRes);
  }

  // Cell column (work & 3) gives 32 pixels across, cell row (work >> 2) gives 32 rows of 128
  // pixels: cell 6 starts at 2*32 + 1*4096 = 4160.
  tileBase = ((work & 3) << 5) + (((work >> 2) << 7) << 5);
  if ((w3 != 0) || (w4 != 0))  {
  tilePos = 0;
  if (x1 > 0)  {
   x1 = x1 * w3;
  }
  if (y1 > 0)  {
   y1 = y1 * w4;
  }
  try  {
   // A step above 1.0 shrinks the cell; each screen pixel averages the source pixel with one half
   // a step further on (w3 >> 17 is half the whole-pixel step).
   if (w4 > 65536)  {
  for (tilePixelY = 0; tilePixelY < yRes; tilePixelY++)  {
   ind = (yOffset + tilePixelY) * width + xoffset;
   tilePos = ((tilePixelY * w4 + y1) >> 16) * 128 + tileBase;
   tilePos = (tilePos << 16) + x1;
   for (tilePixelX = 0; tilePixelX < xRes; tilePixelX++)  {
 sp = it[(int) (tilePos >> 16)];
 // At w3 = 0x20000 the second sample is the next source pixel, so pairs of source pixels are
 // blended into one.
 pixel2 = it[(int) ((tilePos >> 16) + (w3 >> 17))];
 pixels[ind++] = (sp + pixel2) >> 1;
  tilePos += w3;
   }
  }
   }
   else
   {
  // At a step of 1.0 or less each source row is expanded once into spriteBuffer and then copied to
  // the screen.
  for (tilePixelY = 0; tilePixelY < yRes; tilePixelY++)  {
   ind = (yOffset + tilePixelY) * width + xoffset;
   tilePos = ((tilePixelY * w4 + y1) >> 16) * 128 + tileBase;
   tilePos = (tilePos << 16) + x1;
   bufferLen = 0;
   bufferStart = (int) tilePos;
   for (tilePixelX = 0; tilePixelX < xRes; tilePixelX++)  {
 spriteBuffer[bufferLen++] = it[(int) (tilePos >> 16)];
  tilePos += w3;
   }
   System.arraycopy(spriteBuffer, 0, pixels, ind, bufferLen);
   // Position of the next screen row; while it reads the same source row as the buffered line, the
   // buffer is copied again instead of being rebuilt, so at w4 = 0x8000 every second row is a
   // straight copy.
   tilePos = (((tilePixelY + 1) * w4 + y1) >> 16) * 128 + tileBase;
   tilePos = (tilePos << 16) + x1;
   // screen rows that map to the same source row reuse the scaled line
   while (tilePos >> 16 == bufferStart >> 16)  {
 tilePixelY++;
 ind = (yOffset + tilePixelY) * width + xoffset;
 System.arraycopy(spriteBuffer, 0, pixels, ind, bufferLen);
 tilePos = (((tilePixelY + 1) * w4 + y1) >> 16) * 128 + tileBase;
 tilePos = (tilePos << 16) + x1;
   }
  }
   }
   return;
  } catch (Exception e)  {
   return;
  }
  }
  // Unscaled: x1 and y1 are whole pixels here, offsetting the cell start and the row count
  // directly.
  tileBase += x1;
  tilePos = 0;
  for (tilePixelY = 0; tilePixelY < yRes; tilePixelY++)  {
   ind = (yOffset + tilePixelY) * width + xoffset;
   tilePos = (tilePixelY + y1) * 128 + tileBase;
   System.arraycopy(it, (int) tilePos, pixels, ind, xRes);
  }
   }

  /**
   * tmp is the 16.16 zoom step; tiles become 32 × 65536 / tmp pixels, so 131072 gives 16-pixel
   * tiles showing the whole 32-pixel cell at half size.
   */
  public final void setTileSize(int tmp)  {

  if (tmp > 0)  {
   zoomTileSize = 2097152 / tmp;
   setZoom(tmp, zoomTileSize);
   return;
  }
  // A zero or negative step resets to unscaled 32-pixel tiles and zoom 0, which selects the
  // unscaled blit paths.
  setZoom(0, 32);

  }

  // Sets the zoom and tile size; fixedC is the 16.16 scale factor used by scale().
  private void setZoom(int zoom, int tileSize)  {

  // A tile size of 0, which setTileSize produces for steps above 2097152, leaves every zoom
  // setting unchanged.
  if (tileSize > 0)  {
   this.zoom = zoom;
   longC = zoom;
   longCI = 1;
   if (zoom > 0)  {
  // fixedC is 2^32 / zoom, the reciprocal of the step: zoom 131072 gives 32768, so scale(100)
  // returns 50.
  longCI = (longCI << 32) / longC;
   }
   else  {
  // Zoom 0 maps to 65536, so scale() leaves positions unchanged.
  longCI = 65536;
   }
   fixedC = (int) longCI;
   this.tileW = tileSize;
   tileH = tileSize;
  }

  }

  /**
   * Loads a set without rotated copies into slot sdi and returns that slot; only modes 2 and 3
   * read a file.
   */
  public final int addFrames(int mode, String num1, int h1, int v1, int fx1)  {
  mirror = false;
  switch (mode)  {

  case 2:
   fdata[sdi] = loadMotion(num1, fdata[sdi]);
   break;
  case 3:
   spdata[sdi] = loadBytes(num1, spdata[sdi]);
   break;
  // For any other mode nothing is loaded, yet the slot is still filled from whatever imgStats
  // holds from the previous load.
  default:
   break;
  }
  // Slot layout: [0] frame width, [1] frame height, [2] frame count, [3] colour key, [4] current
  // frame set by setFrameIndex.
  data[sdi] = new int[5];
  data[sdi][0] = imgStats[0];
  data[sdi][1] = imgStats[1];
  data[sdi][2] = imgStats[2];
  data[sdi][3] = imgStats[3];
  data[sdi][4] = 0;
  sdi++;
  // The first call returns 0, the next 1, and so on.
  return sdi - 1;

  }

  /**
   * Like addFrames, but the set carries three rotated copies of each frame, built by loadMotion.
   */
  public final int addRotatedFrames(int mode, String num1, int h1, int v1, int fx1)  {
  mirror = true;
  switch (mode)  {

  case 2:
   fdata[sdi] = loadMotion(num1, fdata[sdi]);
   break;
  case 3:
   spdata[sdi] = loadBytes(num1, spdata[sdi]);
   break;
  default:
   break;
  }
  data[sdi] = new int[5];
  data[sdi][0] = imgStats[0];
  data[sdi][1] = imgStats[1];
  // The frame count covers the copies too, so with 8 stored frames indices 8, 16 and 24 hold frame
  // 0 turned clockwise, a half turn and counter-clockwise.
  data[sdi][2] = imgStats[2] << 2;
  data[sdi][3] = imgStats[3];
  data[sdi][4] = 0;
  sdi++;
  return sdi - 1;

  }

  /**
   * Fills tile sheet slot from a type-1 file, reusing the array already in the slot, which must
   * then hold at least width × height ints.
   */
  public final void loadImage(int slot, String file1)  {

  img[slot] = loadImage(file1, img[slot]);

  }

  /**
   * Writes sheet a2 transformed by rotateImage mode a3 into sheet a1, for 128x128 sheets only.
   */
  public final void addRotatedImage(int a1, int a2, int a3)  {

  img[a1] = rotateImage(img[a2], img[a1], a3, 128, 128);

  }

  /**
   * Chooses which frame of slot i the draw methods show; j is not range-checked here, so an
   * out-of-range frame fails when drawn.
   */
  public static final void setFrameIndex(int i, int j)  {

  data[i][4] = j;

  }

  /**
   * Draws the current frame of slot fm0 centred on world point (i,j), with size and position run
   * through scale() and zoom passed as the source step.
   */
  public final void drawFrame(int fm0, int i, int j, int fscl)  {
  curFrame = data[fm0][4];
  curImgW = scale(data[fm0][0]);
  curImgH = scale(data[fm0][1]);
  scrnX = scale(i - ofsX);
  scrnY = scale(j - ofsY);
  // At zoom 131072 a 32x32 frame is drawn 16x16, and a point 100 units right of the view centre
  // lands 50 pixels right of the screen origin.
  BlitC(fdata[fm0][curFrame], scrnOrgX + scrnX - (curImgW >> 1), scrnOrgY + scrnY - (curImgH >> 1),
   curImgW, curImgH, zoom, zoom, data[fm0][0], data[fm0][1], data[fm0][3]);

  }

  /**
   * Fills a world-space rectangle of w by h centred on (i,j), scaled like drawFrame, using
   * fillRect's current drawMode and argb.
   */
  public final void fillRectZoomed(int i, int j, int w, int h)  {

  curImgW = scale(w);
  curImgH = scale(h);
  scrnX = scale(i - ofsX);
  scrnY = scale(j - ofsY);
  fillRect(scrnOrgX + scrnX - (curImgW >> 1), scrnOrgY + scrnY - (curImgH >> 1), curImgW, curImgH);

  }

  /**
   * Draws the current frame of slot fm0 unscaled, centred on screen point (x1,y1), ignoring the
   * view centre and zoom.
   */
  public final void drawFrameAt(int fm0, int x1, int y1, int in)  {

  curFrame = data[fm0][4];
  curImgW = data[fm0][0];
  curImgH = data[fm0][1];
  BlitC(fdata[fm0][curFrame], x1 - (curImgW >> 1), y1 - (curImgH >> 1),
   curImgW, curImgH, 0, 0, data[fm0][0], data[fm0][1], data[fm0][3]);

  }

  /**
   * The midpoint of (i,j) and (k2,l2) becomes the world point drawn at the screen origin: (0,0)
   * and (200,100) give (100,50).
   */
  public final void setCenter(int i, int j, int k2, int l2)  {

  ofsX = i + ((k2 - i) >> 1);
  ofsY = j + ((l2 - j) >> 1);

  }

  /**
   * Screen point where the view centre appears; init(w,h) sets it to the middle of the buffer.
   */
  public final void setOrigin(int i, int j)  {

  scrnOrgX = i;
  scrnOrgY = j;

  }

  /**
   * Draws the current frame of slot i centred on screen point (j,k2) with explicit 16.16 steps i3
   * and j3, which must be non-zero.
   */
  public static final void drawScaledFrameAt(int i, int j, int k2, int l2, int i3, int j3)  {

  curFrame = data[i][4];
  fixedOne = 1;
  fixedOne <<= 32;
  // Reciprocal of the step: i3 = 0x20000 gives scaleX = 32768, so a 32-pixel frame is drawn 16
  // pixels wide.
  scaleX = (int) (fixedOne / i3);
  scaleY = (int) (fixedOne / j3);
  curImgW = scaleX * data[i][0] >> 16;
  curImgH = scaleY * data[i][1] >> 16;
  BlitC(fdata[i][curFrame], j - (curImgW >> 1), k2 - (curImgH >> 1), curImgW, curImgH, i3, j3, data[i][0], data[i][1], data[i][3]);

  }

  /**
   * Draws slot i centred on world point (j,k2) with step mn1 combined with the current zoom.
   */
  public final void drawScaledFrame(int i, int j, int k2, int model, int mn1, int fx3, int h3)  {

  curFrame = data[i][4];
  fixedOne = 1;
  fixedOne <<= 32;
  if (zoom != 0)  {
   // Multiplies mn1 by zoom/65536; both operands are halved and the product shifted by 14 to make
   // the total divisor 65536, so at zoom 65536 mn1 stays the same.
   mn1 = ((mn1 >> 1) * (zoom >> 1)) >> 14;
  }
  scaleX = (int) (fixedOne / mn1);
  scaleY = scaleX;
  curImgW = scale(data[i][0]);
  curImgH = scale(data[i][1]);
  // The size is computed at twice the target so the halving below can round up: mn1 = 0x18000 and
  // a 32-pixel frame give 42, then 21.
  curImgW = scaleX * data[i][0] >> 15;
  curImgH = scaleY * data[i][1] >> 15;
  // halve, rounding up
  if ((curImgW & 1) == 1)  {
   curImgW = (curImgW >> 1) + 1;
  }
  else  {
   curImgW >>= 1;
  }
  if ((curImgH & 1) == 1)  {
   curImgH = (curImgH >> 1) + 1;
  }
  else  {
   curImgH >>= 1;
  }
  if (zoom != 0)  {
   mn1 = ((mn1 >> 2) * (zoom >> 2)) >> 12;
  }
  scrnX = scale(j - ofsX);
  scrnY = scale(k2 - ofsY);
  // An odd size moves the centre one pixel left or up to compensate for the integer halving in the
  // BlitC call.
  if ((curImgW & 1) == 1)  {
   scrnX--;
  }
  if ((curImgH & 1) == 1)  {
   scrnY--;
  }
  BlitC(fdata[i][curFrame], scrnOrgX + scrnX - (curImgW >> 1), scrnOrgY + scrnY - (curImgH >> 1), curImgW, curImgH, mn1, mn1, data[i][0], data[i][1], data[i][3]);

  }

  /**
   * Keeps a reference to the map array, not a copy, so later edits to mp show on the next
   * drawTiles.
   */
  public final static void setTileMap(byte mp[][], int row, int collum)  {

  tMap = mp;

  }

  /**
   * The product is an int, so at fixedC 65536 an offset of 32768 or more overflows.
   */
  public final int scale(int pos)  {

  return pos * fixedC >> 16;

  }

  // Draws the visible part of the tile map; each map byte holds the sheet in the
  // high nibble and the cell in the low nibble.
  public final void drawTiles(int pX, int pY)  {

  // The view is sized for a 176x208 area plus two extra tiles for partly visible edges: 7 columns
  // and 8 rows at 32-pixel tiles.
  tVisibleRows = (208 / tileH) + 2;
  tVisibleCols = (176 / tileW) + 2;
  tiX = pX / tileW;
  tiY = pY / tileH;
  // Pixel offset inside the first tile: pX = 70 with 32-pixel tiles gives tile column 2 and xofs
  // 6, so drawing starts 6 pixels off-screen. Negative pX divides toward zero.
  xofs = pX - ((pX / tileW) * tileW);
  yofs = pY - ((pY / tileH) * tileH);
  tscrY = -yofs;

  for (mapRow = 0; mapRow < tVisibleRows; mapRow++)  {
   tscrX = -xofs;
   for (mapCol = 0; mapCol < tVisibleCols; mapCol++)  {
    try  {
   // Map cells outside the array raise an exception and are drawn as code 0, cell 0 of sheet 0.
   tileCode = tMap[mapCol + tiX][mapRow + tiY];
    } catch (Exception e)  {
      tileCode = 0;
    }
   // The map byte is signed; masking the shifted value keeps the sheet number in 0 to 15, so byte
   // 0xA3 means sheet 10, cell 3.
   tileImage = (tileCode >> 4) & 0xf;
   tileCode &= 0xf;
   // Passing zoom as both steps makes BlitT scale each 32-pixel cell to tileW by tileH.
   BlitT(img[tileImage], tileCode, tscrX, tscrY, tileW, tileH, zoom, zoom, 32, 32);
   tscrX += tileW;
  }
   tscrY += tileH;
  }

  }

  /**
   * Draws a one-pixel line between two world points in colour arg, with the same scale and offsets
   * as drawFrame.
   */
  public final void drawLine(int i, int j, int k2, int l2, int arg)  {

  fx1 = scale(i - ofsX) + scrnOrgX;
  fy1 = scale(j - ofsY) + scrnOrgY;
  fx2 = scale(k2 - ofsX) + scrnOrgX;
  fy2 = scale(l2 - ofsY) + scrnOrgY;
  // Lines entirely outside are dropped; other endpoints are clamped to the screen rather than
  // intersected with its edge, so a partly off-screen line is drawn toward the clamped point.
  if ((fx1 > width - 2) && (fx2 > width - 2)) return;
  if ((fy1 > height) && (fy2 > height)) return;
  if ((fx1 < 2) && (fx2 < 2)) return;
  if ((fy1 < 0) && (fy2 < 0)) return;
  if (fx1 < 2) fx1 = 2;
  if (fy1 < 0) fy1 = 0;
  if (fx2 < 2) fx2 = 2;
  if (fy2 < 0) fy2 = 0;
  if (fx1 > width - 2) fx1 = width - 2;
  if (fy1 > height) fy1 = height;
  if (fx2 > width - 2) fx2 = width - 2;
  if (fy2 > height) fy2 = height;
  // Steep lines swap x and y so the loop always steps along the longer axis; the writes below swap
  // them back when indexing.
  steep = (Math.abs(fy2 - fy1) > Math.abs(fx2 - fx1));
  if (steep)  {
   temp = fx1;
   fx1 = fy1;
   fy1 = temp;
   temp = fx2;
   fx2 = fy2;
   fy2 = temp;
  }
  deltax = Math.abs(fx2 - fx1);
  deltay = Math.abs(fy2 - fy1);
  error = 0;
  ystep = deltay;
  lineX = fx1;
  lineY = fy1;
  if (fx1 < fx2)  {
   stepx = 1;
  }
  else {
   stepx = -1;
  }
  if (fy1 < fy2)  {
   stepy = 1;
  }
  else {
   stepy = -1;
  }
  if (steep)  {
   try  {
  ind = lineY + (lineX * width);
  pixels[ind] = arg;
   } catch (Exception e)  {
   }
  }
  else {
   try  {
  ind = lineX + (lineY * width);
  pixels[ind] = arg;
   } catch (Exception e)  {
   }
  }
  // Bresenham stepping: from (0,0) to (4,2) the error rises by 2 per step and y advances when
  // twice the error exceeds 4, plotting (0,0) (1,0) (2,1) (3,1) (4,2). Writes outside the buffer
  // are skipped by the catches.
  while (lineX != fx2)  {
   lineX += stepx;
   error += ystep;
   if ((error << 1) > deltax)  {
  lineY += stepy;
  error -= deltax;
   }
   if (steep)  {
    try  {
     ind = lineY + (lineX * width);
     pixels[ind] = arg;
    } catch (Exception e)  {
    }
   }
   else {
    try  {
     ind = lineX + (lineY * width);
     pixels[ind] = arg;
    } catch (Exception e)  {
    }
   }
  }

  }

  // Line with a 3x3 brush: solid centre, blended surroundings.
  public final void DrawStrip(int i, int j, int k2, int l2, int arg, int blend)  {

  // Endpoints go through the world-to-screen transform exactly as in drawLine.
  fx1 = scale(i - ofsX) + scrnOrgX;
  fy1 = scale(j - ofsY) + scrnOrgY;
  fx2 = scale(k2 - ofsX) + scrnOrgX;
  fy2 = scale(l2 - ofsY) + scrnOrgY;
  if ((fx1 > width - 2) && (fx2 > width - 2)) return;
  if ((fy1 > height) && (fy2 > height)) return;
  if ((fx1 < 2) && (fx2 < 2)) return;
  if ((fy1 < 0) && (fy2 < 0)) return;
  // Keeping x between 2 and width-2 leaves room for the brush's one-pixel reach left and right.
  if (fx1 < 2) fx1 = 2;
  if (fy1 < 0) fy1 = 0;
  if (fx2 < 2) fx2 = 2;
  if (fy2 < 0) fy2 = 0;
  if (fx1 > width - 2) fx1 = width - 2;
  if (fy1 > height) fy1 = height;
  if (fx2 > width - 2) fx2 = width - 2;
  if (fy2 > height) fy2 = height;
  // Clearing the low bits of blend once lets each neighbour be averaged with it by a single add
  // and shift.
  mask = blend & 0xFEFEFE;
  steep = (Math.abs(fy2 - fy1) > Math.abs(fx2 - fx1));
  if (steep)  {
   temp = fx1;
   fx1 = fy1;
   fy1 = temp;
   temp = fx2;
   fx2 = fy2;
   fy2 = temp;
  }
  deltax = Math.abs(fx2 - fx1);
  deltay = Math.abs(fy2 - fy1);
  error = 0;
  ystep = deltay;
  lineX = fx1;
  lineY = fy1;
  if (fx1 < fx2)  {
   stepx = 1;
  }
  else {
   stepx = -1;
  }
  if (fy1 < fy2)  {
   stepy = 1;
  }
  else {
   stepy = -1;
  }
  if (steep)  {
   try  {
  // The brush starts one row up and one column left of the line point and walks three rows of
  // three: eight pixels averaged with blend, the centre set to arg.
  ind = lineY + ((lineX - 1) * width) - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 2;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = arg;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 2;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
   } catch (Exception e)  {
   }
  }
  else {
   try  {
  ind = lineX + ((lineY - 1) * width) - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 2;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = arg;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 2;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
   } catch (Exception e)  {
   }
  }
  // Each step redraws the whole brush, so pixels shared by neighbouring steps are averaged with
  // blend again and drift toward it.
  while (lineX != fx2)  {
   lineX += stepx;
   error += ystep;
   if ((error << 1) > deltax)  {
  lineY += stepy;
  error -= deltax;
   }
   if (steep)  {
    try  {
     ind = lineY + ((lineX - 1) * width) - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 2;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = arg;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 2;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
    } catch (Exception e)  {
    }
   }
   else {
    try  {
     ind = lineX + ((lineY - 1) * width) - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 2;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = arg;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 2;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
    } catch (Exception e)  {
    }
   }
  }

  }

  // Line with a plus-shaped brush: solid centre, blended arms.
  public final void DrawStripThin(int i, int j, int k2, int l2, int arg, int blend)  {

  // World-to-screen transform as in DrawStrip; only the brush shape differs.
  fx1 = scale(i - ofsX) + scrnOrgX;
  fy1 = scale(j - ofsY) + scrnOrgY;
  fx2 = scale(k2 - ofsX) + scrnOrgX;
  fy2 = scale(l2 - ofsY) + scrnOrgY;
  if ((fx1 > width - 2) && (fx2 > width - 2)) return;
  if ((fy1 > height) && (fy2 > height)) return;
  if ((fx1 < 1) && (fx2 < 1)) return;
  if ((fy1 < 0) && (fy2 < 0)) return;
  if (fx1 < 2) fx1 = 2;
  if (fy1 < 0) fy1 = 0;
  if (fx2 < 2) fx2 = 2;
  if (fy2 < 0) fy2 = 0;
  if (fx1 > width - 2) fx1 = width - 2;
  if (fy1 > height) fy1 = height;
  if (fx2 > width - 2) fx2 = width - 2;
  if (fy2 > height) fy2 = height;
  mask = blend & 0xFEFEFE;
  steep = (Math.abs(fy2 - fy1) > Math.abs(fx2 - fx1));
  if (steep)  {
   temp = fx1;
   fx1 = fy1;
   fy1 = temp;
   temp = fx2;
   fx2 = fy2;
   fy2 = temp;
  }
  deltax = Math.abs(fx2 - fx1);
  deltay = Math.abs(fy2 - fy1);
  error = 0;
  ystep = deltay;
  lineX = fx1;
  lineY = fy1;
  if (fx1 < fx2)  {
   stepx = 1;
  }
  else {
   stepx = -1;
  }
  if (fy1 < fy2)  {
   stepy = 1;
  }
  else {
   stepy = -1;
  }
  if (steep)  {
   try  {
  // Plus brush: the pixel above is blended, width-1 moves to the left neighbour on the centre row,
  // then left blended, centre set to arg, right blended, and width-1 again reaches the pixel
  // below.
  ind = lineY + ((lineX - 1) * width) - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = arg;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
   } catch (Exception e)  {
   }
  }
  else {
   try  {
  ind = lineX + ((lineY - 1) * width) - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = arg;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
   } catch (Exception e)  {
   }
  }
  // Stepping follows the same Bresenham rule as drawLine.
  while (lineX != fx2)  {
   lineX += stepx;
   error += ystep;
   if ((error << 1) > deltax)  {
  lineY += stepy;
  error -= deltax;
   }
   if (steep)  {
    try  {
     ind = lineY + ((lineX - 1) * width) - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = arg;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
    } catch (Exception e)  {
    }
   }
   else {
    try  {
     ind = lineX + ((lineY - 1) * width) - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = arg;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
    } catch (Exception e)  {
    }
   }
  }

  }

  // Rectangle outline in screen coordinates.
  public final void drawRectOutline(int x, int y, int w, int h, int arg, int blend)  {

  // Top, right, bottom and left edges in order; each corner is reached by two edges and is blended
  // twice.
  DrawStripRaw(x, y, x + w, y, arg, blend);
  DrawStripRaw(x + w, y + h, x + w, y, arg, blend);
  DrawStripRaw(x + w, y + h, x, y + h, arg, blend);
  DrawStripRaw(x, y + h, x, y, arg, blend);

  }

  // Plus-brush line in screen coordinates, without the view transform.
  public final void DrawStripRaw(int x1, int y1, int x2, int y2, int arg, int blend)  {

  // x1 and y1 here are parameters that hide the static clip fields of the same name, so those
  // fields are not changed by this method.
  this.fx1 = x1;
  this.fy1 = y1;
  this.fx2 = x2;
  this.fy2 = y2;
  if ((fx1 > width - 2) && (fx2 > width - 2)) return;
  // Rejection tests use slightly different limits from the clamps below; coordinates passing them
  // are still clamped into the screen.
  if ((fy1 > height) && (fy2 > height - 2)) return;
  if ((fx1 < 0) && (fx2 < 0)) return;
  if ((fy1 < 0) && (fy2 < 0)) return;
  if (fx1 < 2) fx1 = 2;
  if (fy1 < 0) fy1 = 0;
  if (fx2 < 2) fx2 = 2;
  if (fy2 < 0) fy2 = 0;
  if (fx1 > width - 2) fx1 = width - 2;
  if (fy1 > height) fy1 = height;
  if (fx2 > width - 2) fx2 = width - 2;
  if (fy2 > height) fy2 = height;
  mask = blend & 0xFEFEFE;
  steep = (Math.abs(fy2 - fy1) > Math.abs(fx2 - fx1));
  if (steep)  {
   temp = fx1;
   fx1 = fy1;
   fy1 = temp;
   temp = fx2;
   fx2 = fy2;
   fy2 = temp;
  }
  deltax = Math.abs(fx2 - fx1);
  deltay = Math.abs(fy2 - fy1);
  error = 0;
  ystep = deltay;
  lineX = fx1;
  lineY = fy1;
  if (fx1 < fx2)  {
   stepx = 1;
  }
  else {
   stepx = -1;
  }
  if (fy1 < fy2)  {
   stepy = 1;
  }
  else {
   stepy = -1;
  }
  // Same plus brush as DrawStripThin, drawn directly in screen coordinates.
  if (steep)  {
   try  {
  ind = lineY + ((lineX - 1) * width) - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = arg;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
   } catch (Exception e)  {
   }
  }
  else {
   try  {
  ind = lineX + ((lineY - 1) * width) - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
  pixel = arg;
  pixels[ind++] = pixel;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind] = pixel;
  ind += width - 1;
  pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
  pixels[ind++] = pixel;
   } catch (Exception e)  {
   }
  }
  while (lineX != fx2)  {
   lineX += stepx;
   error += ystep;
   if ((error << 1) > deltax)  {
  lineY += stepy;
  error -= deltax;
   }
   if (steep)  {
    try  {
     ind = lineY + ((lineX - 1) * width) - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = arg;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
    } catch (Exception e)  {
    }
   }
   else {
    try  {
     ind = lineX + ((lineY - 1) * width) - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
     pixel = arg;
     pixels[ind++] = pixel;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind] = pixel;
     ind += width - 1;
     pixel = ((pixels[ind] & 0xFEFEFE) + mask) >> 1;
     pixels[ind++] = pixel;
    } catch (Exception e)  {
    }
   }
  }

  }

  // Fills the 4096-entry trigonometry tables from Taylor series (24-bit fixed point, stored >> 8).
  private static void init() {
    // Angle starts at 0 and grows by dth per entry, so entry k is built from k × dth.
    angle = 0;
    for(tableIndex=0;tableIndex<1024;tableIndex++)  {
    // The even series (which starts at 1) goes into sinTbl and the odd series into cosTbl; at
    // entry 0 these give 65535 and 0 after the >> 8 scaling.
    sinTbl[tableIndex]=evenSeries((long)angle);
    cosTbl[tableIndex]=oddSeries((long)angle);
    // Entries 1024-2047 mirror the first quarter: sinTbl negated, cosTbl kept.
    sinTbl[2047-tableIndex]=-sinTbl[tableIndex];
    cosTbl[2047-tableIndex]=cosTbl[tableIndex];
    // Entries 2048-3071 repeat the first quarter with both tables negated.
    sinTbl[2048+tableIndex]=-sinTbl[tableIndex];
    cosTbl[2048+tableIndex]=-cosTbl[tableIndex];
    // Entries 3072-4095 mirror it again: sinTbl kept, cosTbl negated.
    sinTbl[4095-tableIndex]=sinTbl[tableIndex];
    cosTbl[4095-tableIndex]=-cosTbl[tableIndex];
    angle+=dth;
} }

  // x - x^3/3! + x^5/5! - ...
  private static int oddSeries(long x)  {
  exponent = 3L;
  sgn = -1L;
  seriesSum = x;
  // Five correction terms bring the series up to x^11/11!, alternating signs starting with minus.
  for (termIndex = 0; termIndex < seriesTerms; termIndex++)  {
   // Java evaluates power fully before factorial, so their shared result and loopIndex fields do
   // not clash within one term.
   seriesSum += sgn * (power(x, exponent) / factorial(exponent));
   exponent += 2L;
   sgn *= -1L;
  }
  // The 24-bit sum is shifted down to 16 fractional bits before storage.
  return (int) (seriesSum >> 8);
  }

  // 1 - x^2/2! + x^4/4! - ...
  private static int evenSeries(long x)  {
  exponent = 2L;
  sgn = -1L;
  // Starts just below 1.0 in 24-bit fixed point, so the first entry stores 16777215 >> 8 = 65535.
  seriesSum = 16777215L;
  for (termIndex = 0; termIndex < seriesTerms; termIndex++)  {
   seriesSum += sgn * (power(x, exponent) / factorial(exponent));
   exponent += 2L;
   sgn *= -1L;
  }
  return (int) (seriesSum >> 8);
  }

  /**
   * Plain n!; the largest used, 11!, is 39916800 and fits a long easily.
   */
  private static long factorial(long n)  {
  factorialBase = n;
  result = 1L;
  for (loopIndex = 0; loopIndex < n; loopIndex++)  {
   result *= factorialBase;
   factorialBase -= 1L;
  }
  return result;
  }

  // x^n for a 24-bit fixed-point x
  private static long power(long x, long n)  {
  result = x;
  if (n > 1L)  {
   for (loopIndex = 1; loopIndex < n; loopIndex++)  {
    // Each multiply is shifted down 24 bits to stay in 24-bit fixed point, so power(x, 3) is ((x ×
    // x >> 24) × x) >> 24.
    result = result * x >> 24;
   }
  }
  return result;
  }

}
