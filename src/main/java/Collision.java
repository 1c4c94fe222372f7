/**
 * 地图格子的大小和碰撞
 */
public final class Collision {

	public static int tileWidth() {
		return 16;
	}

	public static int tileHeight() {
		return 16;
	}

	/** 像素 (px, py) 处格子的碰撞值，0 可通行；地图外为 1 */
	public static int tileAt(int px, int py) {
		if (px < 0 || py < 0 || px >= World.getWidth() || py >= World.getHeight()) {
			return 1;
		}
		// Row py/16 times cols plus column px/16, using a literal 16; pixel (35, 20) reads
		// tiles[cols + 2].
		return World.tiles[py / 16 * World.cols + px / 16];
	}
}
