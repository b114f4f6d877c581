package com.torvato.NovusX;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws a tile map, sprites, lines and shapes through one shared Graphics. Sprite tables, screen
 * size, center, origin, scale and tile map are static and shared by all instances. Tile sprites
 * and tile sizes belong to each instance.
 */
public final class TileRenderer 
{
	public TileRenderer()
	{
		int[] blankRow = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		// Each construction refills the shared tables.
		TileRenderer.initTables();
	}
	public final void setScreenSize(int width,int height)
	{
		TileRenderer.ScreenWidth=width;
		TileRenderer.ScreenHeight=height;
		// This replaces any earlier setOrigin, and 240x320 gives (120,160).
		this.setOrigin(TileRenderer.ScreenWidth>>1,TileRenderer.ScreenHeight>>1);
	}
	/** the color as a 3 byte integer 0xRGB.  Used by internal methods */
	static int color;
	/** the level of opaqueness */
	static int alpha;
	
	/**
	 * Sets the color using rgb values
	 * @param r Red
	 * @param g Green
	 * @param b Blue
	 */
	public final void setRgbColor(int r, int g, int b)
	{
		// Components are added rather than masked, so values above 255 spill into the next byte.
		// (255,128,0) gives 0xFF8000.
		TileRenderer.color= (r << 16) + (g << 8) + b;
	}
	/**
	 * Sets the color using 
	 * @param color1 the color as 0xRGB third byte unused
	 */
	public final void setColor(int color1)
	{
		TileRenderer.color = color1;
	}
	/**
	 * sets the alpha level
	 * @param alpha1 the alpha level
	 */
	public final void setAlphaLevel(int alpha1)
	{
		TileRenderer.alpha = alpha1;
	}
	/** draws a solid colored square
	 * @param x the top left x-coordinate
	 * @param y the top left y-coordinate
	 * @param width the number of pixels wide
	 * @param height the number of pixels high
	 */
	public final void fillRect(int x, int y, int width, int height)
	{
		// Any exception, including a null graphics context, is swallowed and nothing is drawn.
		try
		{
			TileRenderer.graphics.setColor(TileRenderer.color);
			TileRenderer.graphics.fillRect(x, y, width, height);
		}
		catch(Exception e)
		{
		}
		
	}
	
	static Sprite sprites[] = new Sprite[64];
	static Image images[] = new Image[64];
	static int spriteState[] = new int[64];  
	static int spriteSize[][] = new int[64][2];
	static boolean spriteAnimated[] = new boolean[64];
	static int spriteCount = 0;
	/** draws a filled circle at the position using the radius
	 * @param x1 the center point x coordinate
	 * @param y1 the center point y coordinate
	 * @param radius the radius
	 * @param color1 the color
	 */
	public final void fillCircle(int x1, int y1, int radius, int color1)
	{
		TileRenderer.graphics.setColor(color1);
		// The bounding square is 2*radius wide, centered on (x1,y1), and failures propagate.
		TileRenderer.graphics.fillArc(x1-radius, y1-radius, radius<<1, radius<<1, 0, 360);
	}
	
	/** the number of pixels that the screen is wide
	 */
	static int ScreenWidth;
	/**the number of pixels that the screen is high
	 */
	static int ScreenHeight;
	/** the scale used for tiles
	 */
	int tileScale;
	/** array of tile sprites */
	Sprite tileSprites[] = new Sprite[16];
	/** the images used to create tile sprites
	 */
	Image tileImages[] = new Image[16];
	static int imageWidth;
	static int imageHeight;
	static int cameraX;
	static int cameraY;
	/** the xCoordinate of the center of the currently viewed map.
	 */
	static int centerX;
	static int centerY;
	/** the x coordinate of the screen point
	 * from which adjustments are made.
	 */
	static int originX;
	/** the y coordinate of the screen point
	 * from which adjustments are made
	 */
	static int originY;
	/**the map of tile codes to be drawn, indexed [x][y].
	 * The high nibble selects the tile sprite and its transform,
	 * the low nibble the frame.
	 */
	static byte tileMap[][]; 
	/**
	 * the number of cols needed to fill the screen based on tile size
	 */
	int visibleCols;
	/**
	 * the number of rows needed to fill the screen based on tile size
	 */
	int visibleRows;
	/**
	 * The size of tiles to be set.
	 */
	int tileWidth = 32;
	/**
	 * The size of tiles to be set.
	 */
	int tileHeight = 32;
	/**
	 * the fixed point scale factor multiplier; results are shifted right by 16
	 */
	static int fixedScale;
	/**the divisor used for scaling
	 */
	static long divisor;
	/** 2^32 divided by the divisor.
	 * Used for scaling
	 */
	static long fixedRatio;
	/** the graphics context used for drawing
	 */
	public static Graphics graphics;
	/**recurrent variable
	 */
	int column;
	/**recurrent variable
	 */
	int row;
	/**reccurent variable
	 */
	int drawX;
	/**recurrent variable
	 */
	int drawY;
	/**recurrent variable
	 */
	int tileCode;
	/**recurrent variable
	 */
	int tileType;
	/**recurrent variable
	 */
	int firstCol;
	/**recurrent variable
	 */
	int firstRow;
	/**recurrent variable
	 */
	int  offX;
	/**recurrent variable
	 */
	int  offY;
	//These create lookup tables for calculating sine and cosine
	/**
	 * 4096 entry lookup table, filled from cosSeries
	 */
	public static int sinTable[] = new int[4096];
	/**
	 * 4096 entry lookup table, filled from sinSeries
	 */
	public static int cosTable[] = new int[4096];
	/** index for the tables*/
	static int tableIndex;
	/**the amount that angle increments each time*/
	static int increment = 25735;
	/** the current angle while filling the tables*/
	static int angle = 0;
	/** The number of terms used to determine sin and cos*/
	static int numberOfTerms = 5;
	
	public void reset()
	{
	}
	/**sets the tile sprite size for automatic resizing
	 * @param squareDimension the size of tile to use
	 */
	public final void setTileSize(int squareDimension)
	{
		if(squareDimension>0)
		{
			// 2097152 is 2^21, so a dimension of 32 gives 65536, which updateScale uses as the
			// divisor, giving a fixedScale of 65536.
			this.tileScale = 2097152/squareDimension;
			this.updateScale(this.tileScale,squareDimension);
		}
		else
		{
			// Non-positive sizes select tiles of 32 and a fixedScale of 65536, making toScreen the
			// identity.
			this.updateScale(0,32);
		}
	}
	/**
	 * Adds an image as a sprite.  Allows it to be used later by draw function
	 * @param index unused
	 * @param fileName the name of the image file in the jar
	 * @param frameWidth the width of one frame in pixels, 0 for the image width
	 * @param frameHeight the height of one frame in pixels, 0 for the image height
	 * @param transforms1 unused
	 * @return the index that should be used with draw
	 */
	public final int addSprite(int index,String fileName,int frameWidth,int frameHeight,int transforms1)
	{
		// A failed load is only printed, so the index is still consumed and returned. Once 64
		// sprites exist, the next call throws at the spriteAnimated store.
		this.loadSprite(fileName,TileRenderer.spriteCount,frameWidth,frameHeight);
		TileRenderer.spriteAnimated[TileRenderer.spriteCount] = false;
		TileRenderer.spriteCount++;
		return TileRenderer.spriteCount-1;
	}
	/**
	 * Adds an image as a sprite.  Maintains orientation and frame number when setFrame(int) is called.
	 * 
	 * @param index unused
	 * @param fileName the name of the image file in the jar
	 * @param frameWidth the width of one frame in pixels, 0 for the image width
	 * @param frameHeight the height of one frame in pixels, 0 for the image height
	 * @param transforms1 unused
	 * @return the index that should be used with draw
	 */
	public final int addAnimatedSprite(int index,String fileName,int frameWidth,int frameHeight,int transforms1)
	{
		this.loadSprite(fileName,TileRenderer.spriteCount,frameWidth,frameHeight);
		TileRenderer.spriteAnimated[TileRenderer.spriteCount] = true;
		TileRenderer.spriteCount++;
		return TileRenderer.spriteCount-1;
	}
	/** loads a tile image and creates a 32x32 tile sprite from it.
	 * @param index the index of the tile type.
	 * @param file the file name without the leading slash
	 */
	public final void loadTile(int index,String file)
	{
		try
		{
			// The image is stored before the Sprite is built. If the Sprite constructor rejects it
			// because its size is not a multiple of 32, tileImages changes but tileSprites keeps
			// its old entry. index must be 0-15.
			tileImages[index] = Image.createImage("/"+file);
			tileSprites[index] = new Sprite(tileImages[index],32,32);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * sets the sprite frame
	 * @param index the sprite index for the frame
	 * @param value the frame and transform state
	 */
	public static final void setSpriteFrame(int index,int value)
	{
		// Non-animated sprites read value as a frame number, while animated ones pack frame and
		// rotation as decoded in drawSprite.
		TileRenderer.spriteState[index] = value;
	}
	/** draws a sprite
	 * 
	 * @param index the location in the sprites array
	 * @param x the X coordinate, increases to the right
	 * @param y the Y coordinate, increases downward
	 * @param rotation unused
	 */
	public final void drawSprite(int index,int x, int y, int rotation)
	{
		// The frame size is not scaled; only the position goes through toScreen.
		TileRenderer.imageWidth =  TileRenderer.spriteSize[index][0]; 
		TileRenderer.imageHeight =  TileRenderer.spriteSize[index][1];
		TileRenderer.cameraX = this.toScreen(x-TileRenderer.centerX);
		TileRenderer.cameraY = this.toScreen(y-TileRenderer.centerY);
		// Animated state layout depends on the raw frame count. With 4 frames, bits 0-1 are the
		// frame and the rest the rotation; with 2 frames, bit 0 is the frame; with 1 frame there
		// are no frame bits; any other count uses bits 0-2. State 6 on a 4-frame sprite is frame 2
		// rotated 90 degrees. Rotation values above 3 keep the previous transform. Non-animated
		// sprites use the whole state as the frame and keep whatever transform they had.
		if(TileRenderer.spriteAnimated[index])
		{
			if(TileRenderer.sprites[index].getRawFrameCount()==4)
			{
				TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index] & 0x03);
				// A reference pixel at the frame center makes rotations turn about the center.
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1);   
				switch(TileRenderer.spriteState[index]>>2)
				{
					case 0:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
			
						
						break;
					case 2:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						
						break;
				}	
			}
			else
			if(TileRenderer.sprites[index].getRawFrameCount()==2)
			{
				TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index] & 0x01);
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1); 
				switch(TileRenderer.spriteState[index]>>1)
				{
					case 0:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						break;
				}	
			}
			else
			if(TileRenderer.sprites[index].getRawFrameCount()==1)
			{
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1);  	
				switch(TileRenderer.spriteState[index])
				{
					case 0:
						/** normal*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						/** rotate 90*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						/** rotate 180*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						/** rotate 270*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						break;
				}
			}
			
			else
			{
				// Only eight frames are addressable here. A frame number past the sheet makes
				// setFrame throw.
				TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index] & 0x07);
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1); 
				switch(TileRenderer.spriteState[index]>>3)
				{
					case 0:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						break;
				}	
			}
		}
		else
			TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index]);
		   
		// setTransform moves the sprite to hold its reference pixel still, so the position must be
		// set after it. With identity scale, origin (120,160), center (100,100), x=110 and a
		// 32-wide frame, the left edge is 120+10-16=114.
		TileRenderer.sprites[index].setPosition(TileRenderer.originX + TileRenderer.cameraX-(TileRenderer.imageWidth>>1),TileRenderer.originY + TileRenderer.cameraY-(TileRenderer.imageHeight>>1));	
		// Exceptions propagate here, unlike in drawSpriteAt.
		TileRenderer.sprites[index].paint(TileRenderer.graphics);
	}
	/** fills a rectangle centred on a map position
	 * @param x the map x coordinate of the center*/
	public final void drawFilledRect(int x, int y,int width, int height)
	{
		// Both size and position are scaled, and the rectangle is centred on (x,y).
		TileRenderer.imageWidth =  this.toScreen(width); 
		TileRenderer.imageHeight =  this.toScreen(height);
		TileRenderer.cameraX = this.toScreen(x-TileRenderer.centerX);
		TileRenderer.cameraY = this.toScreen(y-TileRenderer.centerY);
		this.fillRect(TileRenderer.originX + TileRenderer.cameraX-(TileRenderer.imageWidth>>1),TileRenderer.originY + TileRenderer.cameraY-(TileRenderer.imageHeight>>1),TileRenderer.imageWidth,TileRenderer.imageHeight);	
	}
	/** draws a sprite without position adjustments
	 * @param index the location in the sprites array
	 * @param x the X coordinate, increases to the right
	 * @param y the Y coordinate, increases downward
	 * @param rotation unused
	 */
	public final void drawSpriteAt(int index,int x, int y, int rotation)
	{
		// x and y are screen pixels marking the frame center, and state is decoded as in
		// drawSprite.
		TileRenderer.imageWidth =  TileRenderer.spriteSize[index][0]; 
		TileRenderer.imageHeight =  TileRenderer.spriteSize[index][1];
		if(TileRenderer.spriteAnimated[index])
		{
			if(TileRenderer.sprites[index].getRawFrameCount()==4)
			{
				TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index] & 0x03);
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1);   
				switch(TileRenderer.spriteState[index]>>2)
				{
					case 0:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
			
						
						break;
					case 2:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						
						break;
				}	
			}
			else
			if(TileRenderer.sprites[index].getRawFrameCount()==2)
			{
				TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index] & 0x01);
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1); 
				switch(TileRenderer.spriteState[index]>>1)
				{
					case 0:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						break;
				}	
			}
			else
			if(TileRenderer.sprites[index].getRawFrameCount()==1)
			{
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1);  	
				switch(TileRenderer.spriteState[index])
				{
					case 0:
						/** normal*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						/** rotate 90*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						/** rotate 180*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						/** rotate 270*/
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						break;
				}
			}
			
			else
			{
				TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index] & 0x07);
				TileRenderer.sprites[index].defineReferencePixel(TileRenderer.imageWidth >>1,TileRenderer.imageHeight>>1); 
				switch(TileRenderer.spriteState[index]>>3)
				{
					case 0:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						TileRenderer.sprites[index].setTransform(Sprite.TRANS_ROT270);
						break;
				}	
			}
		}
		else
			TileRenderer.sprites[index].setFrame(TileRenderer.spriteState[index]);
		   
		// Only positioning and painting are guarded, so a bad frame above still throws.
		try
		{
			TileRenderer.sprites[index].setPosition(x-(TileRenderer.imageWidth>>1),y-(TileRenderer.imageHeight>>1));	
			TileRenderer.sprites[index].paint(TileRenderer.graphics);
		}
		catch(Exception e)
		{
		}	
	}
	/** sets the center used for drawing from the given bounds
	 * @param left the left most coordinate
	 * @param top the top most coordinate
	 * @param right the right most coordinate
	 * @param bottom the bottom most coordinate
	 */
	public final void setCenterFromBounds(int left, int top, int right,int bottom)
	{
		// Adding half the span to left avoids overflowing left+right. >>1 rounds toward negative
		// infinity, so (0,0,101,50) gives (50,25).
		TileRenderer.centerX = left+((right-left)>>1);   //average of the left and right
		TileRenderer.centerY = top+((bottom-top)>>1);
	}

	/**
	 * Sets the center point where drawing starts
	 */
	public final void setOrigin(int x, int y)
	{
		TileRenderer.originX = x;
		TileRenderer.originY = y;
	}
	
	/**
	 * Sets the tile map to be drawn.
	 * @param map the tile codes
	 * @param width unused
	 * @param height unused
	 */
	public static final void setTileMap(byte map[][],int width,int height)
	{
		
		// The array itself is kept, not copied, so later edits to map show on the next draw.
		TileRenderer.tileMap = map;
	}

/** loop counter for computing sin and cosine using taylor series*/
static int termIndex;
/**recurrent for computing sin and cosine using taylor series*/
static long sign;
/**recurrent for computing sin and cosine using taylor series*/
static long power;
/**recurrent for computing sin and cosine using taylor series*/
static long sum;
/** loop counter for factorial and powFixed*/

static int loopIndex=0;
/**
 * fills the lookup tables
 */
private static void initTables()
{
	// Only the first quarter, 1024 entries, is computed. Each pass mirrors it into the other three
	// quarters, so index 0 also fills 2047, 2048 and 4095.
	angle = 0;
	for(tableIndex=0;tableIndex<1024;tableIndex++) //0-90
	{
		TileRenderer.sinTable[tableIndex] = TileRenderer.cosSeries((long)angle);
		TileRenderer.cosTable[tableIndex] = TileRenderer.sinSeries((long)angle);
		TileRenderer.sinTable[2047-tableIndex] = -TileRenderer.sinTable[tableIndex];   //90-180
		TileRenderer.cosTable[2047-tableIndex] = TileRenderer.cosTable[tableIndex];  //90-180
		TileRenderer.sinTable[2048+tableIndex] = -TileRenderer.sinTable[tableIndex]; //180-270
		TileRenderer.cosTable[2048+tableIndex] = -TileRenderer.cosTable[tableIndex];   //180-270
		TileRenderer.sinTable[4095-tableIndex] = TileRenderer.sinTable[tableIndex];   //270-360
		TileRenderer.cosTable[4095-tableIndex] = -TileRenderer.cosTable[tableIndex]; //270-360
		angle += increment;
	}   
}

/**Taylor series for sine in fixed point*/
private static int sinSeries(long innerAngle)
{
	// Terms run x^3/3! to x^11/11!, with signs alternating from negative.
	power = 3;
	sign = -1;
	sum = innerAngle;
	for(termIndex=0;termIndex<TileRenderer.numberOfTerms;termIndex++)
	{
		// powFixed is evaluated before factorial. Its result is taken as the dividend before
		// factorial overwrites the shared product and loopIndex.
		sum += (sign)*((powFixed(innerAngle,power))/(TileRenderer.factorial(power)));
		power+=2;
		sign *= -1;
	}
	// The series carries 24 fraction bits, and >>8 leaves 16.
	return (int)((sum)>> 8);
}
/**Taylor series for cosine in fixed point*/
private static int cosSeries(long innerAngle)
{
	// Terms run x^2/2! to x^10/10!.
	power = 2;
	sign = -1;
	// 65535<<8 | 0xFF is 16777215, just below 1.0 with 24 fraction bits, and 65535 after the final
	// >>8.
	sum = 65535;
	sum <<= 8;
	sum |= 0x000000FF;

	
	for(termIndex=0;termIndex<numberOfTerms;termIndex++)
	{
		sum += (sign)*((powFixed(innerAngle,power))/(TileRenderer.factorial(power)));
		power+=2;
		sign *= -1;
	}   
	return (int)((sum)>>8);
}

/**recurrent  for computing sin and cosine using taylor series*/
static long factorialTemp = 0;
/**recurrent  for computing sin and cosine using taylor series*/
static long product = 0;
/**
 * Computes n! by multiplying n down to 1, and 0 gives 1. The largest used, 11!, is 39916800, well
 * inside long.
 */
private static long factorial(long n)
{
	factorialTemp = n;
	product = 1;
	for(loopIndex=0;loopIndex<n;loopIndex++)
	{
		product*=factorialTemp;
		factorialTemp-=1;
	}
	return product;
}
/**
 * Multiplies b by itself exp-1 times, shifting each product right 24 to keep 24 fraction bits. An
 * exp of 0 or 1 returns b unchanged. With b = 2^23 (0.5), exp 3 gives 2^21 (0.125).
 */
private static long powFixed(long b, long exp)
{
	product = b;
	if(exp>1)
	{
		for(loopIndex=1;loopIndex<exp;loopIndex++)
		{
			product =((long)(product*b))>>24;
		}
	}
	return product;
}
/**
 * recurrent in drawClippedLine
 */
int clipX1, clipX2, clipY1, clipY2;

/** draws a line clipped to the screen boundaries
 * @param x the starting x
 * @param y the starting y
 * @param x1 the ending x
 * @param y1 the ending y
 */
public final void drawClippedLine(Graphics g,int x, int y, int x1, int y1, int color)
{
	// Each map point becomes its scaled offset from the center plus the origin, as for sprites.
	this.clipX1 = toScreen(x-TileRenderer.centerX)+TileRenderer.originX;
	this.clipY1 = toScreen(y-TileRenderer.centerY)+TileRenderer.originY;
	this.clipX2 = toScreen(x1-TileRenderer.centerX)+TileRenderer.originX;
	this.clipY2 = toScreen(y1-TileRenderer.centerY)+TileRenderer.originY;
	// A line lying wholly beyond one edge is dropped, and the screen size itself counts as inside.
	if(this.clipX1>TileRenderer.ScreenWidth && this.clipX2>TileRenderer.ScreenWidth)
		return;
	if(this.clipY1>TileRenderer.ScreenHeight && this.clipY2>TileRenderer.ScreenHeight)
		return;
	
	if(this.clipX1<0 && this.clipX2<0)
		return;
	if(this.clipY1<0 && this.clipY2<0)
		return;
	// Each coordinate is clamped on its own, so a line crossing an edge ends where that axis meets
	// the edge, not where the line does, and its slope can change.
	if(this.clipX1<0)
		this.clipX1 = 0;
	if(this.clipY1<0)
		this.clipY1 = 0;
	if(this.clipX2<0)
		this.clipX2 = 0;
	if(this.clipY2<0)
		this.clipY2 = 0;
	if(this.clipX1>TileRenderer.ScreenWidth)
		this.clipX1 = TileRenderer.ScreenWidth;
	if(this.clipY1>TileRenderer.ScreenHeight)
		this.clipY1 = TileRenderer.ScreenHeight;
	if(this.clipX2>TileRenderer.ScreenWidth)
		this.clipX2 = TileRenderer.ScreenWidth;
	if(this.clipY2>TileRenderer.ScreenHeight)
		this.clipY2 = TileRenderer.ScreenHeight;
	
	g.setColor(color);
	g.drawLine(this.clipX1,this.clipY1,this.clipX2,this.clipY2);	
}

public final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color)
{
	g.setColor(color);
	g.drawLine(x1,y1,x2,y2);
}

/**draws a rectangle
 */
public final void drawRect(int x, int y,int width, int height, int lineColor, int damage)
{
	
	
	// Edges run clockwise from the top left in screen pixels, and each corner pixel is drawn
	// twice.
	this.drawScreenLine(x,y,x+width,y,lineColor,damage);
	this.drawScreenLine(x+width,y,x+width,y+height,lineColor,damage);
	this.drawScreenLine(x+width,y+height,x,y+height,lineColor,damage);
	this.drawScreenLine(x,y+height,x,y,lineColor,damage);



	
}
/**
 * No transformation happens when using this method, so coordinates are assumed to be in real screen pixels
 */
public final void drawScreenLine(int x, int y,int width, int height, int lineColor, int damage)
{
	
	
	// The third and fourth arguments are the end point.
	this.clipX1 = x;
	this.clipY1 = y;
	this.clipX2 = width;
	this.clipY2 = height;
	if(this.clipX1>TileRenderer.ScreenWidth && this.clipX2>TileRenderer.ScreenWidth)
		return;
	if(this.clipY1>TileRenderer.ScreenHeight && this.clipY2>TileRenderer.ScreenHeight)
		return;
	
	if(this.clipX1<0 && this.clipX2<0)
		return;
	if(this.clipY1<0 && this.clipY2<0)
		return;
	if(this.clipX1<0)
		this.clipX1 = 0;
	if(this.clipY1<0)
		this.clipY1 = 0;
	if(this.clipX2<0)
		this.clipX2 = 0;
	if(this.clipY2<0)
		this.clipY2 = 0;
	if(this.clipX1>TileRenderer.ScreenWidth)
		this.clipX1 = TileRenderer.ScreenWidth;
	if(this.clipY1>TileRenderer.ScreenHeight)
		this.clipY1 = TileRenderer.ScreenHeight;
	if(this.clipX2>TileRenderer.ScreenWidth)
		this.clipX2 = TileRenderer.ScreenWidth;
	if(this.clipY2>TileRenderer.ScreenHeight)
		this.clipY2 = TileRenderer.ScreenHeight;
	
	this.drawLine(TileRenderer.graphics,this.clipX1,this.clipY1,this.clipX2,this.clipY2,lineColor);	
}

/** loads a sprite sheet
 * @param fileName the file name without the leading slash
 * @param id the index the sprite is stored at
 * @param frameWidth the width of one frame in pixels.
 * If the number is zero the image width is used
 * @param frameHeight the height of one frame in pixels.  
 * Used the same way as frameWidth
 */
 public final void loadSprite(String fileName,int id,int frameWidth,int frameHeight)
{
	try
	{
		// Sprite requires image dimensions that are multiples of the frame size. Otherwise the
		// error is only printed and spriteSize keeps its old values.
		images[id] = Image.createImage("/"+fileName);    
		if(frameWidth==0)
			frameWidth=TileRenderer.images[id].getWidth();
		if(frameHeight==0)
			frameHeight=TileRenderer.images[id].getHeight();
		TileRenderer.sprites[id] = new Sprite(TileRenderer.images[id],frameWidth,frameHeight);
		// Reloading resets the state to 0.
		TileRenderer.spriteState[id] = 0; 
		TileRenderer.spriteSize[id][0] = frameWidth;
		TileRenderer.spriteSize[id][1] = frameHeight;
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}

 private void updateScale(int width,int tileSize)
{
	if(tileSize>0)
	{
		  
		// fixedRatio is 2^32/width, so width 64 gives 67108864. The int cast keeps only the low 32
		// bits.
		TileRenderer.divisor = width;
		TileRenderer.fixedRatio = 1;
		if(TileRenderer.divisor>0)
		{
			TileRenderer.fixedRatio <<= 32; //2^32 is a zoom factor of 1
			TileRenderer.fixedRatio/=TileRenderer.divisor;	
		}
		else
			TileRenderer.fixedRatio = 1 << 16;
		TileRenderer.fixedScale = (int)TileRenderer.fixedRatio; //convert to int
		this.tileWidth = tileSize;	 
		this.tileHeight = tileSize;	 
	}
}
/** gets the relative screen size for something of a specific size
 * @param imageSizeFromTopLeft the size relative to the origin before zooming is applied
 * @return a zoomed number of pixels
 */
public final int toScreen(int imageSizeFromTopLeft)
{
	// Multiplication binds tighter than >>, so this is (v*fixedScale)>>16 in int arithmetic, and
	// large products wrap before the shift. With fixedScale 65536 the result equals v for |v|
	// below 32768.
	return imageSizeFromTopLeft*TileRenderer.fixedScale >> 16;
}

 /**
  * Sets the graphics context used for drawing.
  * @param g the graphics context
  */
 public final void setGraphics(Graphics g)
 {
	TileRenderer.graphics=g;
 }

/**
 * Draws the tiles that make up the map
 */
public final void drawTileMap(int actualPixelsFromTopLeftX, int actualPixelsFromTopLeftY)
{  
	//tiles that fit on the screen, plus extra for tiles partly off each side
	this.visibleRows = (299/this.tileHeight)+2;
	// The view is fixed at 240x299 here and in the clip below, independent of ScreenWidth and
	// ScreenHeight. With 32-pixel tiles that is 9 columns and 11 rows.
	this.visibleCols = (240/this.tileWidth)+2;
	//the first column index in the tile array to draw
	this.firstCol = actualPixelsFromTopLeftX/this.tileWidth;
	//the first row index in the tile array to draw
	this.firstRow = actualPixelsFromTopLeftY/this.tileHeight;
	//the number of pixels the first column is shifted off the X axis
	this.offX = actualPixelsFromTopLeftX - ((actualPixelsFromTopLeftX/this.tileWidth)*this.tileWidth);
	//the number of pixels the first row is shifted off the Y axis
	this.offY = actualPixelsFromTopLeftY - ((actualPixelsFromTopLeftY/this.tileHeight)*this.tileHeight);

	// The clip stays in effect after this method returns.
	TileRenderer.graphics.setClip(0,0,240,299);
	// offX and offY are the scroll remainders, so the first tile starts that far off screen. x=70
	// with 32-pixel tiles draws column 2 from -6. Division truncates toward zero, so x=-10 gives
	// column 0 drawn from +10.
	this.drawY = -this.offY;
	for(this.row=0;this.row<this.visibleRows;this.row++)
	{
		this.drawX = -this.offX;
		for(this.column=0;this.column<this.visibleCols;this.column++) //drawX is the real x of the image, column is the x coordinate of the tile map
		{
			try //prevents crashes if index gets off
			{
				// Indices outside the map, or a null map, give tile code 0.
				this.tileCode = TileRenderer.tileMap[this.column+this.firstCol][this.row+this.firstRow];
			}
			catch(Exception e) //out of range tiles use code 0
			{
				this.tileCode = 0;
			}
			// The high nibble's bits 2-3 pick sprite slot 0, 4, 8 or 12 (tileType & 0xFFFC) and
			// bits 0-1 the rotation; the low nibble is the frame. 0x5A gives slot 4, rotated 90
			// degrees, frame 10. The & 0xF also drops the byte's sign extension.
			this.tileType = (this.tileCode >> 4) & 0xF; 
			this.tileCode = this.tileCode & 0xF;
			try
			{
				this.tileSprites[this.tileType & 0xFFFC].setFrame(this.tileCode);
				this.tileSprites[this.tileType & 0xFFFC].defineReferencePixel(15,15);
				switch(this.tileType & 3)
				{
					case 0:
						this.tileSprites[this.tileType & 0xFFFC].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						this.tileSprites[this.tileType & 0xFFFC].setTransform(Sprite.TRANS_ROT90);
				
						
						break;
					case 2:
						this.tileSprites[this.tileType & 0xFFFC].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						this.tileSprites[this.tileType & 0xFFFC].setTransform(Sprite.TRANS_ROT270);
						
						break;
				}	
			   	// Position is set after the transform because setTransform moves the sprite.
			   	this.tileSprites[this.tileType & 0xFFFC].setPosition(this.drawX,this.drawY);			    
				this.tileSprites[this.tileType & 0xFFFC].paint(TileRenderer.graphics);	
			
			}
			catch(Exception e)
			{
				//no tile sprite available, fill the tile with a color instead
				TileRenderer.graphics.setColor(0); //prevents flicker if set elsewhere
				// A missing sprite slot or an out-of-range frame lands here. The tile is filled
				// with a colour chosen by type and frame, and any combination not listed stays
				// black.
				switch(this.tileType)
				{
					case 4:
					case 5:
					case 6:
					case 7:
						switch(this.tileCode)
						{
							case 0: case 4:
							case 1: case 5:
								TileRenderer.graphics.setColor(0x00FFFF00);			
							break;
							case 2: case 6:
							case 3: case 7:
								TileRenderer.graphics.setColor(0x0000FF00);		
							break;				
						}	
						break;
					case 12:
						switch(this.tileCode)
						{
							
							case 0:
								TileRenderer.graphics.setColor(0x00CCCCCC);
								break;
							case 2:
								TileRenderer.graphics.setColor(0x00999999);
								break;
							case 4:
								TileRenderer.graphics.setColor(0x00FFFF00);
								break;
							case 5:
								TileRenderer.graphics.setColor(0x000000FF);
								break;
							case 6: case 7:
								TileRenderer.graphics.setColor(0x00005500);
							break;
							case 8: case 9: case 12: case 13:
								TileRenderer.graphics.setColor(0x00DDDD99); 
								break;

							case 10: 
							case 11:
							case 14:
							case 15:
								TileRenderer.graphics.setColor(0x00DDDD99); 
								break;
							
						}
						break;
				}
				// The fill is always 32x32, whatever tileWidth is.
				TileRenderer.graphics.fillRect(this.drawX,this.drawY, 32,32);	
			}
			this.drawX += this.tileWidth;
			
		}
		this.drawY += this.tileHeight;
	}
}


	
}
