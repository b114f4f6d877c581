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
	 * Drop-off points of ops 2 and 3: x, y pairs on the pavement, 6 px from the road, so that a car on
	 * the kerb lane arrives (within 32).
	 */
	public static int[][] destinations = {
			{ 3824, 678, 1625, 1392, 1392, 3961, 678, 3440, 1392, 678 },
			{ 1392, 166, 3961, 1392, 3824, 601, 1702, 2928, 2416, 2726 },
			{ 3824, 2214, 601, 1904, 880, 1625, 3686, 1392, 1904, 2726 },
			{ 880, 3238, 1113, 1904, 1904, 3673, 1702, 1904, 1904, 2214 },
			{ 368, 3238, 3961, 1392, 2416, 2649, 1702, 3440, 2416, 3238 } };

	/**
	 * Spawn points of mission peds: x, y pairs on the pavement.
	 */
	public static int[][] pedSpawns = {
			{ 3961, 2416, 880, 1113, 1190, 2928, 2416, 1702, 3161, 368, 2928, 3161 },
			{ 3961, 3856, 2384, 1113, 2214, 3440, 368, 1190, 3961, 880, 1392, 2137 },
			{ 3609, 3856, 1392, 3961, 3238, 3440, 3824, 3750, 3161, 880, 1392, 601 },
			{ 3961, 880, 2416, 3673, 1190, 2416, 3824, 3750, 2649, 880, 1392, 3673 },
			{ 1625, 2928, 368, 2137, 1702, 2416, 880, 3750, 3161, 880, 3824, 601 } };

	/**
	 * Points in the enemy gang's blocks, where mission 3 spawns its 15 members: x, y pairs on the
	 * pavement.
	 */
	public static int[][] gangSpawns = {
			{ 3408, 166, 3408, 601, 3408, 678, 3408, 1113 },
			{ 368, 3238, 368, 3673, 880, 3238, 880, 3673 },
			{ 3408, 2726, 3408, 3161, 3408, 3238, 3408, 3673 },
			{ 2928, 166, 2928, 601, 2416, 678, 2416, 1113 },
			{ 1392, 166, 1392, 601, 880, 1190, 880, 1625 } };

	/**
	 * Spawn points of mission cars: x, y pairs on a lane centre. Missions 11 and 104-106 use the first
	 * pair.
	 */
	public static int[][] vehicleSpawns = {
			{ 1680, 1424, 1936, 2704, 3184, 2896 },
			{ 2192, 1552, 2032, 3216, 3632, 2736 },
			{ 2704, 1680, 2128, 3728, 624, 2576 },
			{ 3216, 1808, 2224, 656, 1136, 2416 },
			{ 3664, 1936, 2320, 1168, 1648, 2256 } };

	/**
	 * Passenger pick-up points of mission 8: at least two x, y pairs on the pavement beside the road.
	 */
	public static int[][] pickupPoints = {
			{ 3824, 2137, 678, 1904, 3408, 3238 },
			{ 1904, 3673, 2214, 368, 2928, 3750 },
			{ 880, 3961, 3686, 368, 1392, 2726 },
			{ 3408, 3673, 2726, 1392, 3408, 2214 },
			{ 1904, 2137, 3686, 1904, 880, 1702 } };

	/**
	 * Target boxes of mission 10 (op 63) and 105 (the first box): x1, y1, x2, y2 quads, each a building
	 * block with its pavement.
	 */
	public static int[][] targetAreas = {
			{ 1184, 1184, 1631, 1631, 672, 3232, 1119, 3679 },
			{ 1184, 160, 1631, 607, 3680, 160, 3967, 607 },
			{ 3680, 2208, 3967, 2655, 160, 1696, 607, 2143 },
			{ 672, 3232, 1119, 3679, 672, 1696, 1119, 2143 },
			{ 160, 3232, 607, 3679, 3680, 1184, 3967, 1631 } };

	/**
	 * The player's base, where missions 7, 11, 102, 104 and 105 lead: x1, y1, x2, y2 of its block,
	 * then x, y of its entrance on the pavement, 8 px from the road.
	 */
	public static int[][] homeBase = {
			{ 1184, 1696, 1631, 2143, 1408, 1704 },
			{ 2208, 1184, 2655, 1631, 2432, 1192 },
			{ 2720, 2208, 3167, 2655, 2944, 2216 },
			{ 672, 2208, 1119, 2655, 896, 2216 },
			{ 1696, 2720, 2143, 3167, 1920, 2728 } };

	/**
	 * Where mission 104 leads: x, y on the pavement.
	 */
	public static int[][] escapePoint = {
			{ 1190, 3856 },
			{ 3686, 368 },
			{ 678, 1392 },
			{ 1702, 3440 },
			{ 2214, 2416 } };

	/**
	 * The drop-off of mission 9: x, y on the pavement beside the road.
	 */
	public static int[][] fixedDestination = {
			{ 1113, 3440 },
			{ 2137, 2928 },
			{ 3961, 1392 },
			{ 2137, 1904 },
			{ 2137, 3440 } };

	/**
	 * The drop-off of the delivery job (launch 63): x, y on a lane centre.
	 */
	public static int[][] dropOffPoint = {
			{ 976, 1136 },
			{ 1264, 1648 },
			{ 1552, 2160 },
			{ 1840, 2672 },
			{ 2128, 3184 } };

	/**
	 * The area of mission 106: x1, y1, x2, y2; the mission leads to the far corner x2, y2 (pavement).
	 */
	public static int[][] areaBounds = {
			{ 1184, 672, 1616, 1104 },
			{ 2208, 2720, 2640, 3152 },
			{ 1696, 2720, 2128, 3152 },
			{ 1696, 2208, 2128, 2640 },
			{ 2208, 3232, 2640, 3664 } };

	/**
	 * Mission 106: x, y of the point to reach, then x1, y1, x2, y2 of the fire zone (op 69) round it.
	 */
	public static int[][] hazardZone = {
			{ 2928, 688, 2816, 672, 3008, 928 },
			{ 880, 2736, 768, 2720, 960, 2976 },
			{ 1392, 3248, 1280, 3232, 1472, 3488 },
			{ 2416, 176, 2304, 160, 2496, 416 },
			{ 3408, 1712, 3296, 1696, 3488, 1952 } };

	/**
	 * Cars of the delivery job, four values each: x, y on a lane centre, vehicle type (-1 = random) and
	 * heading along the lane (0..4095, 0 = up).
	 */
	public static int[][] deliveryCars = {
			{ 1136, 656, -1, 2048, 3216, 2160, 3, 3072, 3664, 2256, -1, 0 },
			{ 1648, 752, -1, 2048, 3024, 2672, 4, 3072, 656, 2320, -1, 0 },
			{ 2160, 848, -1, 2048, 2832, 3184, 6, 3072, 1168, 2384, -1, 0 },
			{ 2672, 944, -1, 2048, 2640, 3696, 0, 3072, 1680, 2448, -1, 0 },
			{ 3184, 1040, -1, 2048, 2448, 624, 5, 3072, 2192, 2512, -1, 0 } };

	/**
	 * Time limits in seconds of missions 0..14 (not per level), one per difficulty
	 * (Menu.options[4] 0..2); 0 means none.
	 */
	public static int[][] missionTimeLimits = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
			{ 240, 180, 120 }, { 0, 0, 0 }, { 240, 180, 120 }, { 0, 0, 0 }, { 300, 240, 180 }, { 0, 0, 0 },
			{ 240, 180, 120 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 300, 240, 180 } };
}
