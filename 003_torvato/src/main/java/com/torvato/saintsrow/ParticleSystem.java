/*
 * Keeps a fixed pool of 64 particles, each a row of 22 ints holding position and velocity in 16.16
 * fixed point. A particle's type indexes typeData. Rows 8–15 are image types added by addType,
 * with the image id kept in imageIds[type - 8], and rows 24–31 are line types added by addSprite,
 * with per-tick colour slopes. spawnParticle claims the first free slot, and update moves and ages
 * each live particle once per tick. render draws only the live particles whose stored delay
 * matches its argument, so callers can draw them in several passes.
 */
package com.torvato.saintsrow;

import com.torvato.NovusX.TileRenderer;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem 
{
	/**
	 * Read only at construction; the arrays are sized from it, so changing it later does not
	 * resize them.
	 */
	int maxParticles = 64;
	/**
	 * Row fields: 0/1 position, 2 type, 3 lifetime, 4 age in ticks, 6/7 velocity, 16/17 previous
	 * position, 18 start frame, 19 draw pass, 20 scale step, 21 scale.
	 */
	int [][]particleData = new int[maxParticles][22];
	boolean []alive = new boolean[maxParticles];

	int cursor;
	
	int [][]typeData = new int[32][16];
	int []imageIds = new int[8];
	/**
	 * Starts at 7 so the first addType returns 8, the first image type; spriteCount likewise
	 * starts at 23 so the first sprite type is 24.
	 */
	int typeCount = 7;
	int spriteCount = 23;
	
	int color;

	/**
	 * Three sets of four pixel offsets; spawnSparks uses entries 0 and 2 of one set as velocities.
	 */
	static final int [][][]offsets = {{{5,5},{-8,-5},{5,-7},{0,4}},{{5,0},{-5,-1},{-1,-8},{3,4}},{{10,10},{-15,-10},{10,-15},{0,8}}};
	static int offsetIndex = 0;
	
	
	/**
	 * Returns the new type id, or -1 once typeCount has reached 15. Image ids are stored at type -
	 * 8.
	 */
	public final int addType(int type, int imageId, int changePerFrameR, int changePerFrameG)
	{
		if(typeCount < 15)
		{
			typeCount++;
			imageIds[typeCount - 8] = imageId;
			typeData[typeCount][0] = type;
			// 32768 is 0.5 in 16.16, and render takes frame = (rate * age) >> 16, so at age 10 it
			// shows frame 5.
			typeData[typeCount][1] = 32768;		// 0.5 frames per frame - i.e. 1 frame / 2 GameFrames.
			return typeCount;
		}
		else
			return -1;
	}
	
	public final int addSprite(int lineStyle, int imageId, int startFrame, int endFrame, int insideColour, int insideDelta, int insideAlpha, int edgeColour, int edgeDelta, int edgeAlpha, int lifetime)
	{
		if(spriteCount < 31)
		{
			spriteCount++;
			typeData[spriteCount][0] = lineStyle;
			// For example, frames 0 to 4 over lifetime 7 give (4 << 16) / 8 = 32768, half a frame
			// per tick; dividing by lifetime + 1 also keeps lifetime 0 from dividing by zero.
			typeData[spriteCount][14] = (((endFrame - startFrame) << 16) / (lifetime +1));
			typeData[spriteCount][15] = imageId;
			typeData[spriteCount][5] = (startFrame << 16);
			
			
			// Per-tick slopes for the three channels that render packs into an RGB colour; going
			// from inside 0 to edge 255 over lifetime 254 gives 65536, one step per tick.
			typeData[spriteCount][8] = ((edgeColour - insideColour) << 16) / (lifetime + 1);
			typeData[spriteCount][9] = ((edgeDelta - insideDelta) << 16) / (lifetime + 1);
			typeData[spriteCount][10] = ((edgeAlpha - insideAlpha) << 16) / (lifetime + 1);
			
			typeData[spriteCount][11] = (insideColour << 16);
			typeData[spriteCount][12] = (insideDelta<< 16);
			typeData[spriteCount][13] = (insideAlpha << 16);
		
			return spriteCount;
		}
		else
			return -1;
	}
	
	
	public final void spawnTimed(int type, int x, int y, int vx, int vy, int timer, int delay)
	{
		spawn(type, x, y, vx, vy, timer, 0, delay);
	}
	
	public final void spawn(int type, int x, int y, int vx, int vy, int timer, int iFrame, int delay)
	{
		spawnParticle(type, x, y, vx, vy, timer, iFrame, delay, 0, 0);
	}
	
	public final void spawnParticle(int type, int x, int y, int vx, int vy, int timer, int iFrame, int delay, int startScale, int maxScale )
	{
		try
		{
			// find a free particle.
			cursor = 0;
			// When every slot is alive the scan reads alive[64]; the empty catch swallows that
			// exception, so the spawn is dropped.
			while(alive[cursor] && cursor < maxParticles)
				cursor++;
			
			if(cursor < maxParticles)
			{
				alive[cursor] = true;
				// Set up the particle.
				particleData[cursor][0] = x << 16; // x
				particleData[cursor][1] = y << 16; // y
				
				// The previous position starts equal to the spawn point, so the first line drawn
				// has zero length.
				particleData[cursor][16] = x << 16; // x
				particleData[cursor][17] = y << 16; // y
				
				particleData[cursor][2] = type; // type (used to look up particle data)
				particleData[cursor][3] = timer; // Lifetime, in ticks.
				particleData[cursor][4] = 0; // Current frame.
				particleData[cursor][6] = vx; // Velocity X
				particleData[cursor][7] = vy; // Velocity Y
				
				particleData[cursor][18] = iFrame;
				particleData[cursor][19] = delay;
				
				particleData[cursor][20] = startScale;
				particleData[cursor][21] = maxScale;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	public final void update()
	{
		cursor = 0;
		while(cursor < maxParticles)
		{
			if(alive[cursor])
			{
				// Remember last position for rendering.
				particleData[cursor][16] = particleData[cursor][0];
				particleData[cursor][17] = particleData[cursor][1];
				
				// Increment animation time.
				particleData[cursor][4]++;
				
				
				// Is the particle dead?
				if(particleData[cursor][4] > particleData[cursor][3])
					alive[cursor] = false;
				
				// Are there velocities?
				if((typeData[particleData[cursor][2]][0] & 1) > 0)
					particleData[cursor][0] += particleData[cursor][6];	// Update x
				// Bits of typeData[type][0]: 1 moves x, 2 moves y, and 4 adds 1 << 15 (half a
				// pixel per tick) to the y velocity each tick.
				if((typeData[particleData[cursor][2]][0] & 2) > 0)
					particleData[cursor][1] += particleData[cursor][7];	// Update y
				// Does it have gravity
				if((typeData[particleData[cursor][2]][0] & 4) > 0)
					particleData[cursor][7] += (1 << 15);
			}
			cursor++;
		}
	}
	
	public final void render(Graphics g, int delay)
	{
		cursor = 0;
		while(cursor < maxParticles)
		{
			// Only particles spawned with this delay value are drawn in this call.
			if(alive[cursor] && particleData[cursor][19] == delay)
			{
				if(particleData[cursor][2] > 7 && particleData[cursor][2] < 16)
				{
					// A scale of 0 means unscaled; otherwise the frame is drawn at the scale in
					// field 21, which then grows by field 20 after each draw.
					if(particleData[cursor][21]==0)
					{
						SaintsRowCanvas.renderer.setBlendMode(0);
						TileRenderer.setFrameIndex(imageIds[particleData[cursor][2] - 8], ((typeData[particleData[cursor][2]][1] * particleData[cursor][4]) >> 16));
						SaintsRowCanvas.renderer.drawFrame(imageIds[particleData[cursor][2] - 8], (particleData[cursor][0] >> 16), (particleData[cursor][1] >> 16), 0);
					}
					else
					{
						SaintsRowCanvas.renderer.setBlendMode(0);
						TileRenderer.setFrameIndex(imageIds[particleData[cursor][2] - 8], ((typeData[particleData[cursor][2]][1] * particleData[cursor][4]) >> 16));
						SaintsRowCanvas.renderer.drawScaledFrame(imageIds[particleData[cursor][2] - 8], (particleData[cursor][0] >> 16), (particleData[cursor][1] >> 16), 0, particleData[cursor][21], particleData[cursor][21], 0);
						particleData[cursor][21] += particleData[cursor][20];
					}		
				}
				
				// Each channel is (start + slope * age) >> 16, shifted into the red, green and
				// blue bytes.
				if(particleData[cursor][2] > 23 && particleData[cursor][2] < 32)
				{
					// Interpolated RGB colour.
					color = ((((typeData[particleData[cursor][2]][11] + (typeData[particleData[cursor][2]][8] * particleData[cursor][4])) >> 16)) << 16) + ((((typeData[particleData[cursor][2]][12] + (typeData[particleData[cursor][2]][9] * particleData[cursor][4])) >> 16)) << 8) + (((typeData[particleData[cursor][2]][13] + (typeData[particleData[cursor][2]][10] * particleData[cursor][4])) >> 16));
					
					
					// Field 15 holds the imageId given to addSprite; values 2, 3 and 4 each draw a
					// line from the current to the previous position, and other values draw
					// nothing.
					switch(typeData[particleData[cursor][2]][15])
					{
						case 2:
							SaintsRowCanvas.renderer.drawShadowLine(g, particleData[cursor][0] >> 16, particleData[cursor][1] >> 16,  particleData[cursor][16] >> 16, particleData[cursor][17] >> 16, color);
							break;
						case 3:
							SaintsRowCanvas.renderer.drawShadowLine(g,  particleData[cursor][0] >> 16, particleData[cursor][1] >> 16,  particleData[cursor][16] >> 16, particleData[cursor][17] >> 16,  color);
							break;
						case 4:
							SaintsRowCanvas.renderer.drawShadowLine(g,  particleData[cursor][0] >> 16, particleData[cursor][1] >> 16,  particleData[cursor][16] >> 16,  particleData[cursor][17] >> 16, color);
							break;
					}
				}
			}
			
			cursor++;
		}
	}
	
	public final void spawnSparks(int x, int y, int property)
	{
		// Rotates through the three offset sets so successive bursts differ.
		offsetIndex++;
		if(offsetIndex >= offsets.length)
			offsetIndex = 0;
		// Adds two particles to GameWorld.particles rather than to this instance, using offsets 0
		// and 2 of the set as velocities in pixels per tick and a lifetime of 12 plus
		// randomInt(4). property becomes the draw pass, and the scale starts at 65536 with a step
		// of -4096.
		GameWorld.particles.spawnParticle(GameWorld.sparkType, x, y, offsets[offsetIndex][0][0] << 16, offsets[offsetIndex][0][1] << 16, 12 + SaintsRowCanvas.randomInt(4), 0, property, -4096, 65536); 
		GameWorld.particles.spawnParticle(GameWorld.sparkType, x, y, offsets[offsetIndex][2][0] << 16, offsets[offsetIndex][2][1] << 16, 12 + SaintsRowCanvas.randomInt(4), 0, property, -4096, 65536); 
	}

}
