/*
 * Draws a scrolling world of 24-pixel tiles, free sprites, simple shapes and a small particle
 * system onto a 128x160 screen through one shared Graphics. Most state is static, so every
 * instance shares the sprite tables, viewport, origin, tile map and graphics context, while tile
 * images and particles belong to each instance. A frame calls setGraphics, then setViewport to
 * clamp the view inside a 3072-pixel square world, then paintView to draw the tiles. Sprites,
 * shapes and particles are placed by subtracting the view centre or corner from world coordinates.
 * Tile lookups turn a world pixel into a map cell and split the stored byte into image set,
 * rotation and frame.
 */
package com.torvato.NovusX;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMapRenderer
{

	static int targetX;
	static int targetY;

	static int color;

	/**
	 * Slots are handed out in order by addSprite through spriteCount; images, frames, sizes and
	 * visible are parallel arrays indexed by the same sprite number.
	 */
	static Sprite[] sprites = new Sprite[32];

	static Image[] images = new Image[32];
	/**
	 * For visible sprites this is a combined number, orientation times the sprite's raw frame
	 * count plus the frame, decoded in paintSprite.
	 */
	static int[] frames = new int[32];
	static int[][] sizes = new int[32][2];
	static boolean[] visible = new boolean[32];
	static int spriteCount = 0;

	/**
	 * Indexed by the high nibble of a map byte with its two low bits cleared, so drawTileMap
	 * reaches only slots 0, 4, 8 and 12.
	 */
	Sprite[] tileSprites = new Sprite[16];
	Image[] tileImages = new Image[16];

	static int spriteWidth;
	static int spriteHeight;
	/**
	 * Scratch values shared by the drawing methods; each call overwrites them.
	 */
	static int relX;
	static int relY;
	static int frameIndex;
	static int orientation;

	/**
	 * Clamped view rectangle in world pixels, set by setViewport; drawTileMap and drawParticles
	 * use its top-left corner, the OnMap methods and drawSpriteAt its centre.
	 */
	public static int viewLeft;
	public static int viewTop;
	public static int viewRight;
	public static int viewBottom;
	public static int centerX;
	public static int centerY;

	static boolean inView = false;

	public static int originX;
	public static int originY;

	static int mapWidth;
	static int mapHeight;
	/**
	 * Indexed [column][row]; each byte keeps the frame in its low nibble, and in its high nibble
	 * an image set in the top two bits and a quarter-turn count in the bottom two.
	 */
	static byte tileMap[][];

	int visCols;
	int visRows;
	int tileWidth = 24;
	int tileHeight = 24;

	static Graphics graphics;

	int col;
	int row;
	int pixelX;
	int pixelY;

	int tileValue;
	int tileFlags;

	int tileCol;
	int tileRow;
	int remX;
	int remY;

	public static int[][][] frameTable = new int[6][16][4];

	int maxParticles = 16;
	/**
	 * One particle per row: 16.16 fixed-point position in 0 and 1, type in 2, life in 3, age in 4,
	 * velocity in 6 and 7, previous position in 16 and 17, the extra value in 18.
	 */
	int[][] particles = new int[maxParticles][22];
	boolean[] particleActive = new boolean[maxParticles];
	int particleIndex;

	/**
	 * One type per row: behaviour bits in 0, start size in 5, size step in 14, start colour in 9
	 * to 11, colour steps in 6 to 8, all 16.16 fixed point, and the shape in 15.
	 */
	int[][] particleTypes = new int[8][16];
	int particleCount = 0;
	int particleSize;

	public TileMapRenderer()
	{
		int[] newParticle =
		{
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		};
	}

	public final void lookAt(int x, int y)
	{
		TileMapRenderer.targetX = x;
		TileMapRenderer.targetY = y;
		// The origin becomes half the target, so lookAt(128, 160) puts it at (64, 80).
		setOrigin(targetX >> 1, targetY >> 1);
	}

	public final void setColor(int color) 
	{
		TileMapRenderer.color = color;
	}

	public final void setClip(int x, int y, int width, int height)
	{
        graphics.setClip(x, y, width, height);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		try
		{
			// Uses the shared color field, unlike the circle methods, which take their own colour.
			graphics.setColor(color); 
			graphics.fillRect(x, y, width, height); 
		}
		catch(Exception e)
		{
		}
	}

	public final void loadSprite(String filename, int spriteNum, int width, int height)
	{
		try
		{	
			images[spriteNum] = Image.createImage("/" + filename);
			// A width or height of 0 means one frame covers the whole image in that direction.
			if(width == 0)
				width = images[spriteNum].getWidth();
			if(height == 0)
				height = images[spriteNum].getHeight();
			sprites[spriteNum] = new Sprite(images[spriteNum], width, height);
			frames[spriteNum] = 0;
			sizes[spriteNum][0] = width;
			sizes[spriteNum][1] = height;
		}
		catch (Exception error)
		{ 
			error.printStackTrace(); 
		}
	}

	public final void fillCircle(int x, int y, int Radius, int color)
	{
		try
		{
			graphics.setColor(color); 
			graphics.fillArc(x-Radius, y-Radius, Radius<<1, Radius<<1, 0, 360);
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void drawCircle(int x, int y, int Radius, int color)
	{
		try
		{ 
			graphics.setColor(color); 
			graphics.drawArc(x-Radius, y-Radius, Radius<<1, Radius<<1, 0, 360);
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void drawCircleOnMap(int x, int y, int radius, int color)
	{
		// Offsets from the view centre are added to the origin, so a point at the view centre
		// lands exactly on the origin.
		relX = x - centerX;
		relY = y - centerY;

		// The clip is reset to the full 128x160 screen in case an earlier setClip narrowed it.
		graphics.setClip(0, 0, 128, 160);
		drawCircle(originX + relX, originY + relY, radius, color);
	}

	public final void fillCircleOnMap(int x, int y, int radius, int color)
	{
		relX = x - centerX;
		relY = y - centerY;

		graphics.setClip(0, 0, 128, 160);
		fillCircle(originX + relX, originY + relY, radius, color);
	}

	public final void fillRectOnMap(int x, int y, int width, int height)
	{
		relX = x - centerX;
		relY = y - centerY;

		graphics.setClip(0, 0, 128, 160);
		fillRect(originX + relX, originY + relY, width, height);
	}

	public final int addSprite(int layer, String filename, int width, int height, int numFrames, int zoom)
	{
		loadSprite(filename, spriteCount, width, height); 
		// A nonzero zoom marks the sprite visible, which in paintSprite means its frame number
		// also carries a rotation.
		if (zoom != 0)
			visible[spriteCount] = true;
		else
			visible[spriteCount] = false;
		spriteCount++;
		return(spriteCount-1);
	}

	public final void loadTile(int tileNum, String filename)
	{
		try
		{	
			tileImages[tileNum] = Image.createImage("/" + filename);
			// Tiles are cut into 24x24 frames, matching tileWidth and tileHeight.
			tileSprites[tileNum] = new Sprite(tileImages[tileNum], 24, 24);
		}
		catch (Exception error)
		{ error.printStackTrace(); }
	}

	public final static void setFrame2(int spriteNum, int frameNum)
	{
		try
		{
			frames[spriteNum] = frameNum;
		}
		catch(Exception e)
		{
		}
	}

	public final void drawSpriteAt(int index, int x, int y, int op)
	{
		relX = x - centerX;
		relY = y - centerY;

		// 64 and 80 are half the 128x160 screen, so a world point at the view centre is drawn at
		// the middle of the screen.
		paintSprite(index, 64 + relX, 80 + relY, op);
	}

	public final void paintSprite(int index, int x, int y, int op)
	{
		spriteWidth = sizes[index][0];
		spriteHeight = sizes[index][1];

		// relX and relY are taken from the origin and added back below, so the sprite ends up
		// centred on (x, y) whatever the origin is.
		relX = x - originX;
		relY = y - originY;

		if (visible[index])
		{
			// Example: with 4 raw frames, frame number 6 gives orientation 1, a 90-degree turn,
			// and frame index 2.
			if (frames[index] == 0)
				orientation = 0;
			else
				orientation = frames[index] / sprites[index].getRawFrameCount();
			frameIndex = frames[index] - (orientation * sprites[index].getRawFrameCount());
			sprites[index].setFrame(frameIndex); 
			// A reference pixel at the frame centre makes the rotation turn about the middle; an
			// orientation above 3 matches no case and keeps the previous transform.
			sprites[index].defineReferencePixel(spriteWidth >> 1, spriteHeight >> 1);
			switch(orientation)
			{
			case 0:
				sprites[index].setTransform(Sprite.TRANS_NONE);
				break; 
			case 1:
				sprites[index].setTransform(Sprite.TRANS_ROT90);
				break; 
			case 2: 
				sprites[index].setTransform(Sprite.TRANS_ROT180);
				break; 
			case 3: 
				sprites[index].setTransform(Sprite.TRANS_ROT270);
				break; 
			}
		} 
		else 
			sprites[index].setFrame(frames[index]); 

		sprites[index].setPosition(originX + relX - (spriteWidth >> 1), originY + relY - (spriteHeight >> 1)); 
		sprites[index].paint(graphics); 
	}

	public final void setViewport(int left, int top, int right, int bottom)
	{
		// Each clamp keeps a full 128x160 window: a near edge below 0 snaps to 0 with the far edge
		// at the screen size, and a far edge past 3072 snaps to 3072 with the near edge 128 or 160
		// before it.
		if (left < 0)
		{
			left = 0;
			right = 128;
		} 

		if (top < 0)
		{
			top = 0;
			bottom = 160;
		} 

		if (right > 3072)
		{
			left = 2944;
			right = 3072;
		} 

		if (bottom > 3072)
		{
			top = 2912;
			bottom = 3072;
		} 

		viewLeft = left;
		viewTop = top;
		viewRight = right;
		viewBottom = bottom;

		// Example: left 100 and right 228 give centerX 164.
		centerX = left + ((right - left) >> 1);
		centerY = top + ((bottom - top) >> 1);
	}

	public final boolean isInView(int x, int y, int margin)
	{
		inView = false;

		// Bounds are inclusive and widened by margin on every side.
		if (x <= (viewRight + margin))
			if (x >= (viewLeft - margin))
				if (y <= (viewBottom + margin))
					if (y >= (viewTop - margin))
						inView = true;

		return(inView);
	}

	public final boolean isNearView(int x, int y)
	{
		return(isInView(x, y, 16));
	}

	public final void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}

	public final static void setTileMap(byte tileMap[][], int width, int height)
	{
		TileMapRenderer.tileMap = tileMap;
		TileMapRenderer.mapWidth = width;
		TileMapRenderer.mapHeight = height;
	}

	public final void loadMap(String name)
	{
		DataInputStream dis = null;
		try
		{
			// tileMap must already be set by setTileMap to an array of at least mapWidth by
			// mapHeight; this only fills it.
			dis = new DataInputStream(this.getClass().getResourceAsStream(name));

			// header values are skipped
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();

			// Bytes are stored column by column: every row of column 0 first, then column 1.
			for (int x=0; x < mapWidth; x++)
				for (int y=0; y < mapHeight; y++)
					tileMap[x][y] = dis.readByte();

			dis.close();

		} catch (Exception error) { error.printStackTrace(); }
		finally { try { dis.close(); } catch (Exception error) {} }
	}

	public final void setGraphics(Graphics g)
	{
		graphics = g;
	}

	public final void drawStringWithFont(String str, int x, int y, int anchor, Font font)
	{
        graphics.setFont(font);
        drawString(str, x, y, anchor);
	} 

	public final void drawString(String str, int x, int y, int anchor)
	{
		graphics.setColor(color); 
		graphics.drawString(str, x, y, anchor); 
	} 

	public final void paintView()
	{
		// Passes the top-left of the view, so setViewport must run first.
		drawTileMap(viewLeft, viewTop);
	}

	public final int getTileFrame(int x, int y)
	{
		// Multiplying by 2731 and shifting by 16 divides by about 24, one tile width, and matches
		// x / 24 across the 0 to 3072 world; for example 47 gives 1 and 48 gives 2.
		tileCol = (x * 2731) >> 16;
		tileRow = (y * 2731) >> 16;

		try
		{
			tileValue = tileMap[tileCol][tileRow];
		}
		catch(Exception e)
		{
			// Cells outside the map, including negative coordinates, return 18 instead of a frame.
			tileValue = 0;
			return 18;
		}

		// The top two flag bits pick the frameTable set; the low nibble picks the frame.
		tileFlags = (tileValue >> 4) & 15;
		tileValue = tileValue & 15;

		return frameTable[tileFlags >> 2][tileValue][0];
	}

	public final int getTile(int x, int y)
	{
		tileCol = (x * 2731) >> 16;
		tileRow = (y * 2731) >> 16;

		try
		{
			tileValue = tileMap[tileCol][tileRow];
		}
		catch(Exception e)
		{
			tileValue = 0;
			return 18;
		}

		// The byte is returned as stored, so values of 0x80 and above come back negative.
		return tileValue;
	}

	public final int getTileRotation(int x, int y)
	{
		tileCol = (x * 2731) >> 16;
		tileRow = (y * 2731) >> 16;

		try
		{
			tileValue = tileMap[tileCol][tileRow];
		}
		catch(Exception e)
		{
			// Outside the map this reports rotation 0 rather than 18.
			tileValue = 0;
		}

		tileFlags = (tileValue >> 4) & 15;
		tileFlags = tileFlags & 3;

		return tileFlags;
	}

	public final int getTileAttribute(int x, int y)
	{
		tileCol = (x * 2731) >> 16;
		tileRow = (y * 2731) >> 16;

		try
		{
			tileValue = tileMap[tileCol][tileRow];

	 		tileFlags = (tileValue >> 4) & 15;
			tileValue = tileValue & 15;

			// Reads entry 3 of frameTable for the cell, so setFrameData must have filled that set
			// first.
			tileValue = TileMapRenderer.frameTable[tileFlags >> 2][tileValue][3];
		}
		catch(Exception e)
		{
			tileValue = 0;
			return 18;
		}

		return tileValue;
	}

	public final void drawTileMap(int viewLeft, int viewTop)
	{
		// With 24-pixel tiles this gives 8 rows and 7 columns, enough to cover partly shown tiles
		// at both edges.
		visRows = (160 / tileHeight) + 2;
		visCols = (128 / tileWidth) + 2;
		tileCol = viewLeft / tileWidth;
		tileRow = viewTop / tileHeight;
		// remX and remY are how far the view starts inside its first tile; viewLeft 50 gives
		// tileCol 2 and remX 2, so drawing starts 2 pixels left of the screen.
		remX = viewLeft - ((viewLeft / tileWidth) * tileWidth);
		remY = viewTop - ((viewTop / tileHeight) * tileHeight);

		graphics.setClip(0, 0, 128, 160);
		pixelY = -remY; 

		for(row = 0; row < visRows; ++row)
		{
			pixelX = -remX; 
			for(col = 0; col < visCols; ++col)
			{
				try
				{
					tileValue = tileMap[col+tileCol][row+tileRow];
				}
				catch(Exception e)
				{
					// Cells past the map edge draw as tile 0.
					tileValue = 0;
				}

				tileFlags = (tileValue >> 4) & 15;
				tileValue = tileValue & 15;

				try
				{
					// The flags with their low two bits cleared choose the tile image and the low
					// two bits its rotation; the reference pixel at 12,12 keeps the turned tile
					// inside its cell.
					tileSprites[tileFlags&~3].setFrame(tileValue); 
					tileSprites[tileFlags&~3].defineReferencePixel(12, 12);

					switch(tileFlags & 3)
					{
					case 0:
						tileSprites[tileFlags&~3].setTransform(Sprite.TRANS_NONE);
						break;
					case 1:
						tileSprites[tileFlags&~3].setTransform(Sprite.TRANS_ROT90);
						break;
					case 2:
						tileSprites[tileFlags&~3].setTransform(Sprite.TRANS_ROT180);
						break;
					case 3:
						tileSprites[tileFlags&~3].setTransform(Sprite.TRANS_ROT270);
						break;
					}

					tileSprites[tileFlags&~3].setPosition(pixelX, pixelY); 
					tileSprites[tileFlags&~3].paint(graphics); 
				}
				catch(Exception e)
				{
					// If painting throws, for example when no image is loaded for that set, the
					// cell is filled black.
					graphics.setColor(0); 
					graphics.fillRect(pixelX, pixelY, 24, 24);
				}

				pixelX = pixelX + tileWidth;
			}

			pixelY = pixelY + tileHeight;
		}
	}

	public final void setFrameData(int set, int frame, int tile, int rotate, int attribute, int animate)
	{
		// getTileFrame reads entry 0 and getTileAttribute entry 3.
		frameTable[set][frame][0] = tile;
		frameTable[set][frame][1] = rotate;
		frameTable[set][frame][2] = attribute;
		frameTable[set][frame][3] = animate;
	}
	
	public final void clearParticles()
	{
		particleIndex = 0;
		while(particleIndex < maxParticles)
		{
			particleActive[particleIndex] = false;
			particleIndex++;
		}
	}
	
	public final int addParticleType(int type, int shape, int startsize, int endsize, int startred, int startgreen, int startblue, int vr, int vg, int vb, int life)
	{
		// particleCount is incremented before use, so types are numbered 1 to 7, and -1 means all
		// are taken.
		if(particleCount < particleTypes.length - 1)
		{
			particleCount++;
			particleTypes[particleCount][0] = type;
			particleTypes[particleCount][15] = shape;
			particleTypes[particleCount][5] = startsize << 16;
			// Size and colour steps spread the change over life + 1 ticks in 16.16 fixed point;
			// start size 2, end size 10 and life 7 give a step of 65536, one pixel per tick.
			particleTypes[particleCount][14] = ((endsize - startsize) << 16) / (life+1);
			// vr, vg and vb act as end colours: the step moves red from startred toward vr.
			particleTypes[particleCount][6] = ((vr - startred) << 16) / (life+1);
			particleTypes[particleCount][7] = ((vg - startgreen) << 16) / (life+1);
			particleTypes[particleCount][8] = ((vb - startblue) << 16) / (life+1);
			particleTypes[particleCount][9] = startred << 16;
			particleTypes[particleCount][10] = startgreen << 16;
			particleTypes[particleCount][11] = startblue << 16;
			return particleCount;
		}
		else
			return -1;
	}

	public final void spawnParticle(int type, int xpos, int ypos, int dx, int dy, int life, int extra)
	{
		try
		{
			// Takes the first free slot; when all 16 are busy the search reaches index 16, the
			// array access throws, and the catch drops the particle.
			particleIndex = 0;
			while((particleActive[particleIndex]) && (particleIndex < maxParticles))
				particleIndex++;
			if(particleIndex < maxParticles)
			{
				particleActive[particleIndex] = true;
				
				// Position becomes 16.16 fixed point, but dx and dy are stored unscaled, so their
				// unit is 1/65536 pixel per tick.
				particles[particleIndex][0] = (xpos << 16);
				particles[particleIndex][1] = (ypos << 16);
				
				// The previous position starts equal to the current one, so a line particle first
				// draws as a single point.
				particles[particleIndex][16] = particles[particleIndex][0];
				particles[particleIndex][17] = particles[particleIndex][1];
				
				particles[particleIndex][2] = type;
				particles[particleIndex][3] = life;
				particles[particleIndex][4] = 0;
				particles[particleIndex][6] = dx;
				particles[particleIndex][7] = dy;
				particles[particleIndex][18] = extra;
			}
		}
		catch(Exception e)
		{
		}
	}

	public final void updateParticles()
	{
		particleIndex = 0;
		while(particleIndex < maxParticles)
		{
			if(particleActive[particleIndex])
			{
				// Saving the position before moving gives shape 4 its streak from the old point to
				// the new one.
				particles[particleIndex][16] = particles[particleIndex][0];
				particles[particleIndex][17] = particles[particleIndex][1];
				
				particles[particleIndex][4]++;
				// Once age passes life the slot is freed; the particle still moves this tick but
				// is not drawn again.
				if(particles[particleIndex][4] > particles[particleIndex][3])
					particleActive[particleIndex] = false;
				
				// Type bit 1 moves in x, bit 2 moves in y, and bit 4 adds 32768, half a pixel per
				// tick, to the y velocity each tick.
				if((particleTypes[particles[particleIndex][2]][0] & 1) > 0)
					particles[particleIndex][0] = particles[particleIndex][0] + particles[particleIndex][6];
				if((particleTypes[particles[particleIndex][2]][0] & 2) > 0)
					particles[particleIndex][1] = particles[particleIndex][1] + particles[particleIndex][7];
				if((particleTypes[particles[particleIndex][2]][0] & 4) > 0)
					particles[particleIndex][7] += 32768;
			}
			particleIndex++;		
		}
	}
	
	public final void drawParticles()
	{
		particleIndex = 0;
		while(particleIndex < maxParticles)
		{
			if(particleActive[particleIndex])
			{
				// Size and colour are the start value plus step times age, shifted back from
				// 16.16; red going from 255 to 0 over life 4 steps by -51 per tick and reads 153
				// at age 2.
				particleSize = (particleTypes[particles[particleIndex][2]][5] + (particleTypes[particles[particleIndex][2]][14] * particles[particleIndex][4])) >> 16;
				
				graphics.setColor((particleTypes[particles[particleIndex][2]][9] + (particleTypes[particles[particleIndex][2]][6] * particles[particleIndex][4])) >> 16, (particleTypes[particles[particleIndex][2]][10] + (particleTypes[particles[particleIndex][2]][7] * particles[particleIndex][4])) >> 16, (particleTypes[particles[particleIndex][2]][11] + (particleTypes[particles[particleIndex][2]][8] * particles[particleIndex][4])) >> 16);
				switch(particleTypes[particles[particleIndex][2]][15])
				{
				// ovals
				case 0:
					// World to screen subtracts the view's top-left corner, and half the size is
					// subtracted to centre the shape.
					graphics.fillArc((particles[particleIndex][0] >> 16) - viewLeft - (particleSize >> 1), (particles[particleIndex][1] >> 16) - viewTop - (particleSize >> 1), particleSize, particleSize, 0, 360);
					break;
				case 1:
					graphics.fillRect((particles[particleIndex][0] >> 16) - viewLeft - (particleSize >> 1), (particles[particleIndex][1] >> 16) - viewTop - (particleSize >> 1), particleSize, particleSize);
					break;
				case 2:
					graphics.drawArc((particles[particleIndex][0] >> 16) - viewLeft - (particleSize >> 1), (particles[particleIndex][1] >> 16) - viewTop - (particleSize >> 1), particleSize, particleSize, 0, 360);
					break;
				case 3:
					graphics.drawRect((particles[particleIndex][0] >> 16) - viewLeft - (particleSize >> 1), (particles[particleIndex][1] >> 16) - viewTop - (particleSize >> 1), particleSize, particleSize);
					break;
				case 4:
					// Draws from the current position to the previous one, a streak as long as the
					// last move.
					graphics.drawLine((particles[particleIndex][0] >> 16) - viewLeft, (particles[particleIndex][1] >> 16) - viewTop, (particles[particleIndex][16] >> 16) - viewLeft, (particles[particleIndex][17] >> 16) - viewTop);
					break;
				}
			}
				particleIndex++;
		}
	}
}
