/*
 * Loads the map from /map/0.bin: column and row counts, one collision byte per tile, then entity
 * records read as short arrays whose slot 0 picks hero or plain entity and slot 1 gives its index.
 * Each update rebuilds the active list, ticks entities with flag 8, advances effects and keeps a
 * 240x320 camera on the hero. paint draws the visible tiles, entities with flag 16 and effects,
 * all at the same camera offset. load must run first, since update needs the hero that load
 * assigns.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 地图：格子、角色和跟随主角的镜头，数据在 /map/0.bin
 */
public final class World {
	/** 地图上的全部角色（主角、宠物、怪物、宝箱、掉落物），attrs[1] 是自己的下标 */
	public static PetData[] entities;

	/** 在场角色的下标 */
	public static short[] entityIds = new short[0];

	public static int activeCount;

	/** 镜头左上角 */
	public static int camX, camY;

	static int cols, rows;

	/** 格子的碰撞值，0 空地，1 墙 */
	static byte[] tiles;

	/** 读入地图和角色（类型 0 的角色是主角），各自 initStats() */
	public static void load() {
		try {
			DataInputStream in = new DataInputStream(World.class.getResourceAsStream("/map/0.bin"));
			cols = in.readShort();
			rows = in.readShort();
			in.readFully(tiles = new byte[cols * rows]);
			entities = new PetData[64];
			// After the record count, each record is a length short followed by that many shorts,
			// stored at the index in its slot 1, which must be below 64.
			for (int i = in.readShort() - 1; i >= 0; i--) {
				short[] a = new short[in.readShort()];
				for (int k = 0; k < a.length; k++) {
					a[k] = in.readShort();
				}
				// A type 0 record also becomes CommandSender.hero.
				PetData p = a[0] == 0 ? (CommandSender.hero = new Hero()) : new PetData();
				p.attrs = a;
				p.initStats();
				entities[a[1]] = p;
			}
			in.close();
			for (int i = 0; i < Effects.active.length; i++) {
				Effects.active[i].release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try, so the active list is rebuilt even if reading stopped part way.
		refreshEntities();
	}

	public static int getWidth() {
		return cols * Collision.tileWidth();
	}

	public static int getHeight() {
		return rows * Collision.tileHeight();
	}

	public static PetData getEntity(int id) {
		return entities[id];
	}

	/** 照样板（主角的宠物位上）造一只宠物，放在自己的空位上 */
	public static PetData instantiate(PetData template) {
		int i = CommandSender.findFreeIndex();
		if (template == null || i < 0) {
			return null;
		}
		Summon s = new Summon(0);
		s.attrs = new short[template.attrs.length];
		System.arraycopy(template.attrs, 0, s.attrs, 0, s.attrs.length);
		// The copy's slot 1 is set to its own free index, so refreshEntities counts it there and
		// not at the template's slot.
		s.attrs[1] = (short) i;
		return entities[i] = s;
	}

	/** 重建在场角色的下标（宠物位上借住的宠物只算在它自己的位置） */
	public static void refreshEntities() {
		short[] ids = new short[entities.length];
		int n = 0;
		for (int i = 0; i < entities.length; i++) {
			// E.g. entities[5] whose attrs[1] is 9 is skipped at index 5.
			if (entities[i] != null && entities[i].attrs[1] == i) {
				ids[n++] = (short) i;
			}
		}
		entityIds = new short[n];
		System.arraycopy(ids, 0, entityIds, 0, n);
		activeCount = n;
	}

	/** 一帧：角色、飞行道具，镜头跟随主角 */
	public static void update() {
		refreshEntities();
		for (int i = 0; i < activeCount; i++) {
			PetData p = entities[entityIds[i]];
			if (p != null && p.hasFlag(8)) {
				p.tick();
			}
		}
		Effects.updateAll();
		// Hero x 50 gives camX 0; on a 480-pixel-wide map hero x 400 gives min(280, 240) = 240. On
		// a map narrower than the view the max keeps it at 0.
		camX = Math.max(0, Math.min(CommandSender.hero.getX() - 120, getWidth() - 240));
		camY = Math.max(0, Math.min(CommandSender.hero.getY() - 160, getHeight() - 320));
	}

	/** 画格子、角色和飞行道具 */
	public static void paint(Graphics g) {
		int w = Collision.tileWidth(), h = Collision.tileHeight();
		// Starts at the tile under the camera's top-left corner and stops past the 320-pixel view
		// or the last row; camY 40 begins at row 2.
		for (int y = camY / h; y < rows && y * h < camY + 320; y++) {
			for (int x = camX / w; x < cols && x * w < camX + 240; x++) {
				// Any nonzero collision value is drawn grey, like a wall.
				g.setColor(tiles[y * cols + x] == 0 ? 0x4a8a3a : 0x6a6a6a);
				g.fillRect(x * w - camX, y * h - camY, w, h);
			}
		}
		for (int i = 0; i < activeCount; i++) {
			PetData p = entities[entityIds[i]];
			if (p != null && p.hasFlag(16)) {
				p.render(g, p.getX() - camX, p.getY() - camY);
			}
		}
		Effects.paintAll(g, camX, camY);
	}
}
