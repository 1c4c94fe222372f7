/*
 * Loads a fixed set of sprite sheets into a table when the class is first used, each from one
 * binary stream and its PNG images. The stream holds the image count, two cell sizes per image,
 * the default part table, and for each animation its frame count with each frame's box list and
 * part list. draw builds a frame from parts resolved through a part table, and getRect returns
 * copies of collision boxes so callers can offset them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵表：图片、动画帧和碰撞框，数据在 /sprite/&lt;id&gt;.bin
 */
public final class Sprite {
	/** 已加载的精灵表，按编号 */
	public static Sprite[] sprites = new Sprite[60];

	/** 每个动画的帧数 */
	public short[] frameCounts;

	private Image[] images;

	/** 每张图片一格的宽、高 */
	private short[] cellSizes;

	/** 默认部件表：每项 (图片<<8)|格，-1 不画 */
	private short[] layers;

	/** [动画][帧] = {部件, dx, dy, 部件, dx, dy ...} */
	private short[][][] parts;

	/** [动画][帧] = {类型, x, y, w, h, ...}，相对锚点（脚下中点）；1 身体框，2 攻击框 */
	private short[][][] boxes;

	static {
		// 1 金币，2 主角，3 坐骑，4 精灵，5-7 宠物，8 掉落物，9 怪物，10 宝箱，59 反弹框
		byte[] ids = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 59 };
		// The try wraps the whole loop, so one failed sheet stops the loading of the sheets after
		// it.
		try {
			for (int i = 0; i < ids.length; i++) {
				sprites[ids[i]] = new Sprite(ids[i],
						new DataInputStream(Sprite.class.getResourceAsStream("/sprite/" + ids[i] + ".bin")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Sprite(int id, DataInputStream in) throws IOException {
		int n = in.readByte();
		images = new Image[n];
		for (int i = 0; i < n; i++) {
			images[i] = Image.createImage("/sprite/" + id + "_" + i + ".png");
		}
		// Width and height per image, two shorts each.
		cellSizes = read(in, n * 2);
		layers = read(in, in.readShort());
		n = in.readShort();
		frameCounts = new short[n];
		parts = new short[n][][];
		boxes = new short[n][][];
		for (int a = 0; a < n; a++) {
			int f = frameCounts[a] = in.readByte();
			parts[a] = new short[f][];
			boxes[a] = new short[f][];
			for (int k = 0; k < f; k++) {
				// Stored counts are entries, each box taking 5 shorts and each part 3.
				boxes[a][k] = read(in, in.readByte() * 5);
				parts[a][k] = read(in, in.readByte() * 3);
			}
		}
		in.close();
	}

	private static short[] read(DataInputStream in, int n) throws IOException {
		short[] a = new short[n];
		for (int i = 0; i < n; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	/** 默认部件表的新副本 */
	public final short[] defaultLayers() {
		short[] t = new short[layers.length];
		// Returns a copy so that setHeadEntry changes never reach the shared defaults.
		System.arraycopy(layers, 0, t, 0, t.length);
		return t;
	}

	/** 推进动画状态 {帧, 计时}，播完回到 {0, 0} */
	public final void animate(short anim, short[] state) {
		// The frame moves on every second call and wraps to 0 after the last frame.
		if (++state[1] >= 2) {
			state[1] = 0;
			if (++state[0] >= frameCounts[anim]) {
				state[0] = 0;
			}
		}
	}

	public final void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
		draw(g, anim, frame, x, y, flip, null);
	}

	/** 画一帧，锚点 (x, y) 在脚下中点，flip 为水平镜像，table 为部件表（null 用默认） */
	public final void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, short[] table) {
		if (table == null) {
			table = layers;
		}
		short[] p = parts[anim][frame];
		for (int j = 0; j < p.length; j += 3) {
			int e = table[p[j]];
			// A negative table entry hides that part.
			if (e < 0) {
				continue;
			}
			int i = e >> 8;
			int w = cellSizes[i * 2];
			// Cells sit in one row, so the column is the cell index times the width. Mirroring
			// with transform 2 moves the part to the other side: x 100, dx 10, w 20 draws at 110
			// normally and at 70 flipped.
			g.drawRegion(images[i], (e & 0xff) * w, 0, w, cellSizes[i * 2 + 1], flip ? 2 : 0,
					flip ? x - p[j + 1] - w : x + p[j + 1], y + p[j + 2], Graphics.LEFT | Graphics.TOP);
		}
	}

	/** 一帧中某类碰撞框的副本 {type, x, y, w, h}，相对锚点；没有则 null */
	public final short[] getRect(byte type, int anim, int frame) {
		short[] b = boxes[anim][frame];
		for (int j = 0; j < b.length; j += 5) {
			if (b[j] == type) {
				short[] r = new short[5];
				// Returns a copy so offsetRect on the result does not shift the stored box.
				System.arraycopy(b, j, r, 0, 5);
				return r;
			}
		}
		return null;
	}
}
