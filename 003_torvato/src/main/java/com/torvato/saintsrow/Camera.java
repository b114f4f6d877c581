package com.torvato.saintsrow;

/**
 * The level game's camera (GameWorld.camera): the world point at the centre of the 176 x 220 play
 * view, kept inside the map. publish() hands the view on to the canvas fields that the managers
 * read (centre selectedIndex/lastFrame, top-left frameCount/score, edges difficulty, messageIndex,
 * timeLeft, alertIndex) and to the renderer's centre.
 */
public class Camera {

	public static final int HALF_WIDTH = 88;
	public static final int HALF_HEIGHT = 110;

	/** Centre of the view, world pixels. */
	public int x;
	public int y;

	/** Snaps the view centre to (x, y). */
	public void focusOn(int x, int y) {
		this.x = x;
		this.y = y;
		publish();
	}

	/** One play tick: follows the player, in the car it drives or on foot. */
	public void update() {
		if (GameWorld.playerVehicle != -1) {
			follow(GameWorld.vehicles.getX(GameWorld.playerVehicle),
				GameWorld.vehicles.getY(GameWorld.playerVehicle));
		} else if (GameWorld.playerSlot != -1) {
			follow(GameWorld.peds.getX(GameWorld.playerSlot), GameWorld.peds.getY(GameWorld.playerSlot));
		}
	}

	/** One tick: moves the centre half of the way towards (x, y). */
	public void follow(int x, int y) {
		this.x += (x - this.x) >> 1;
		this.y += (y - this.y) >> 1;
		publish();
	}

	/** Keeps the view inside the map and publishes it. */
	public void publish() {
		int mapWidth = SaintsRowCanvas.mapColumns << 5;
		int mapHeight = SaintsRowCanvas.mapRows << 5;
		if (x > mapWidth - HALF_WIDTH) {
			x = mapWidth - HALF_WIDTH;
		}
		if (x < HALF_WIDTH) {
			x = HALF_WIDTH;
		}
		if (y > mapHeight - HALF_HEIGHT) {
			y = mapHeight - HALF_HEIGHT;
		}
		if (y < HALF_HEIGHT) {
			y = HALF_HEIGHT;
		}
		SaintsRowCanvas.selectedIndex = x;
		SaintsRowCanvas.lastFrame = y;
		SaintsRowCanvas.difficulty = x - HALF_WIDTH;
		SaintsRowCanvas.messageIndex = x + HALF_WIDTH;
		SaintsRowCanvas.timeLeft = y - HALF_HEIGHT;
		SaintsRowCanvas.alertIndex = y + HALF_HEIGHT;
		SaintsRowCanvas.frameCount = SaintsRowCanvas.difficulty;
		SaintsRowCanvas.score = SaintsRowCanvas.timeLeft;
		SaintsRowCanvas.renderer.setCenter(SaintsRowCanvas.difficulty, SaintsRowCanvas.timeLeft,
			SaintsRowCanvas.messageIndex, SaintsRowCanvas.alertIndex);
	}
}
