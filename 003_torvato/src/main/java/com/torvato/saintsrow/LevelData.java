package com.torvato.saintsrow;

/**
 * Static tables of the five levels, read by MissionScript. The first index is GameWorld.level;
 * every coordinate is in world pixels (32 per tile) on that level's map (/level<n>.map).
 */
public final class LevelData {

	/**
	 * Restored into SpriteManager.spawnThreshold when a mission ends (0..1000).
	 */
	public static int[] defaultSpawnThreshold = { 850, 850, 800, 750, 700 };

	/**
	 * Drop-off points of ops 2 and 3: x, y pairs on pavement.
	 */
	public static int[][] destinations = {
			{ 592, 592, 1104, 1616, 2128, 592, 2640, 2128, 3152, 3152 },
			{ 592, 592, 1104, 1616, 2128, 592, 2640, 2128, 3152, 3152 },
			{ 592, 592, 1104, 1616, 2128, 592, 2640, 2128, 3152, 3152 },
			{ 592, 592, 1104, 1616, 2128, 592, 2640, 2128, 3152, 3152 },
			{ 592, 592, 1104, 1616, 2128, 592, 2640, 2128, 3152, 3152 } };

	/**
	 * Spawn points of mission peds: x, y pairs on pavement.
	 */
	public static int[][] pedSpawns = {
			{ 592, 1104, 1616, 1104, 2640, 1616, 1104, 2640, 3152, 2128 },
			{ 592, 1104, 1616, 1104, 2640, 1616, 1104, 2640, 3152, 2128 },
			{ 592, 1104, 1616, 1104, 2640, 1616, 1104, 2640, 3152, 2128 },
			{ 592, 1104, 1616, 1104, 2640, 1616, 1104, 2640, 3152, 2128 },
			{ 592, 1104, 1616, 1104, 2640, 1616, 1104, 2640, 3152, 2128 } };

	/**
	 * Spawn points of the enemy gang in mission 3: x, y pairs on pavement.
	 */
	public static int[][] gangSpawns = {
			{ 2640, 592, 3152, 1104 },
			{ 2640, 592, 3152, 1104 },
			{ 2640, 592, 3152, 1104 },
			{ 2640, 592, 3152, 1104 },
			{ 2640, 592, 3152, 1104 } };

	/**
	 * Spawn points of mission cars: x, y pairs on road. Missions 11 and 104-106 use the first pair.
	 */
	public static int[][] vehicleSpawns = {
			{ 528, 800, 1552, 1824, 2576, 2848 },
			{ 528, 800, 1552, 1824, 2576, 2848 },
			{ 528, 800, 1552, 1824, 2576, 2848 },
			{ 528, 800, 1552, 1824, 2576, 2848 },
			{ 528, 800, 1552, 1824, 2576, 2848 } };

	/**
	 * Passenger pick-up points of mission 8: at least two x, y pairs on pavement.
	 */
	public static int[][] pickupPoints = {
			{ 1104, 592, 2128, 1616, 3152, 2640 },
			{ 1104, 592, 2128, 1616, 3152, 2640 },
			{ 1104, 592, 2128, 1616, 3152, 2640 },
			{ 1104, 592, 2128, 1616, 3152, 2640 },
			{ 1104, 592, 2128, 1616, 3152, 2640 } };

	/**
	 * Target boxes of mission 10 (op 63) and 105 (the first box): x1, y1, x2, y2 quads.
	 */
	public static int[][] targetAreas = {
			{ 640, 640, 960, 960, 2688, 2688, 3008, 3008 },
			{ 640, 640, 960, 960, 2688, 2688, 3008, 3008 },
			{ 640, 640, 960, 960, 2688, 2688, 3008, 3008 },
			{ 640, 640, 960, 960, 2688, 2688, 3008, 3008 },
			{ 640, 640, 960, 960, 2688, 2688, 3008, 3008 } };

	/**
	 * The gang's base: x1, y1, x2, y2 of its block, then x, y of its entrance.
	 */
	public static int[][] homeBase = {
			{ 1600, 1600, 1984, 1984, 1616, 1616 },
			{ 1600, 1600, 1984, 1984, 1616, 1616 },
			{ 1600, 1600, 1984, 1984, 1616, 1616 },
			{ 1600, 1600, 1984, 1984, 1616, 1616 },
			{ 1600, 1600, 1984, 1984, 1616, 1616 } };

	/**
	 * Where the target of mission 104 runs to: x, y.
	 */
	public static int[][] escapePoint = { { 3664, 3664 }, { 3664, 3664 }, { 3664, 3664 }, { 3664, 3664 },
			{ 3664, 3664 } };

	/**
	 * The drop-off of mission 9: x, y.
	 */
	public static int[][] fixedDestination = { { 3152, 592 }, { 3152, 592 }, { 3152, 592 }, { 3152, 592 },
			{ 3152, 592 } };

	/**
	 * The drop-off of the delivery job (launch 63): x, y on road.
	 */
	public static int[][] dropOffPoint = { { 1552, 3616 }, { 1552, 3616 }, { 1552, 3616 }, { 1552, 3616 },
			{ 1552, 3616 } };

	/**
	 * The area of mission 106: x1, y1, x2, y2; the mission drives to the far corner x2, y2.
	 */
	public static int[][] areaBounds = { { 2560, 512, 3152, 592 }, { 2560, 512, 3152, 592 },
			{ 2560, 512, 3152, 592 }, { 2560, 512, 3152, 592 }, { 2560, 512, 3152, 592 } };

	/**
	 * Mission 106: x, y of the point to reach, then x1, y1, x2, y2 of the fire zone.
	 */
	public static int[][] hazardZone = { { 3664, 1104, 3584, 1024, 3744, 1184 },
			{ 3664, 1104, 3584, 1024, 3744, 1184 }, { 3664, 1104, 3584, 1024, 3744, 1184 },
			{ 3664, 1104, 3584, 1024, 3744, 1184 }, { 3664, 1104, 3584, 1024, 3744, 1184 } };

	/**
	 * Cars of the delivery job, four values each: x, y on road, vehicle type (-1 = random) and
	 * heading (0..4095, 0 = up).
	 */
	public static int[][] deliveryCars = {
			{ 528, 2848, -1, 0, 2576, 800, -1, 2048, 3600, 1824, -1, 1024 },
			{ 528, 2848, -1, 0, 2576, 800, -1, 2048, 3600, 1824, -1, 1024 },
			{ 528, 2848, -1, 0, 2576, 800, -1, 2048, 3600, 1824, -1, 1024 },
			{ 528, 2848, -1, 0, 2576, 800, -1, 2048, 3600, 1824, -1, 1024 },
			{ 528, 2848, -1, 0, 2576, 800, -1, 2048, 3600, 1824, -1, 1024 } };

	/**
	 * Time limits in seconds of missions 0..14 (not per level), one per difficulty
	 * (Menu.options[4] 0..2); 0 means none.
	 */
	public static int[][] missionTimeLimits = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
			{ 240, 180, 120 }, { 0, 0, 0 }, { 240, 180, 120 }, { 0, 0, 0 }, { 300, 240, 180 }, { 0, 0, 0 },
			{ 240, 180, 120 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 300, 240, 180 } };
}
