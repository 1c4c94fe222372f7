/*
 * Keeps a fixed pool of 40 projectiles; a slot is free while data[0] is negative. spawn fills the
 * first free slot and does nothing when the pool is full. Each frame updateAll moves a projectile
 * by its speed along its heading, ends it when its time runs out or it enters a wall tile, and
 * lets it hit at most one entity on the opposing side. paintAll draws the live projectiles
 * relative to the camera.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 飞行道具池：宠物的弹道，主角可反弹
 */
public final class Effects {
	/** 道具池 */
	public static Effects[] active = new Effects[40];

	/**
	 * [0] 精灵表（&lt;0 空闲）[1] 1 = 主角一方 [2] 标志（4 伤主角一方，8 伤敌人，32 镜像，0x80 可反弹，0x200 可击碎）
	 * [3] 动画 [4] 剩余时间（-1 不限）[6] x [7] y [10] 方向（度）[11] 速度 [12] 伤害
	 */
	public int[] data = new int[13];

	/**
	 * The {frame, timer} pair that Sprite.animate advances.
	 */
	private short[] state = new short[2];

	/**
	 * The owner is excluded from the hit test and passed to takeHit as the attacker.
	 */
	private PetData owner;

	static {
		// Every slot starts free.
		for (int i = 0; i < active.length; i++) {
			(active[i] = new Effects()).data[0] = -1;
		}
	}

	/** 放出一个飞行道具（parent 未用） */
	public static void spawn(Effects parent, int flags, int sheet, int anim, int life, int x, int y, int p7, int p8,
			int angle, int speed, int damage, PetData owner) {
		for (int i = 0; i < active.length; i++) {
			Effects e = active[i];
			if (e.data[0] < 0) {
				int[] d = e.data;
				d[0] = sheet;
				// The side is taken from the hits-enemies flag 8.
				d[1] = (flags & 8) != 0 ? 1 : 0;
				d[2] = flags;
				d[3] = anim;
				d[4] = life;
				d[6] = x;
				d[7] = y;
				d[10] = angle;
				d[11] = speed;
				d[12] = damage;
				e.state[0] = e.state[1] = 0;
				e.owner = owner;
				return;
			}
		}
	}

	public final void release() {
		data[0] = -1;
		owner = null;
	}

	/** 每一帧：移动，撞墙或到时结束，击中对方一边的角色 */
	public static void updateAll() {
		for (int i = 0; i < active.length; i++) {
			Effects e = active[i];
			int[] d = e.data;
			if (d[0] < 0) {
				continue;
			}
			// Converts degrees to the 256-step angle by integer division: 90 gives 64, 45 gives
			// 32, and 10 truncates to 7.
			int a = d[10] * 256 / 360;
			d[6] += TextRenderer.computeVelocityX(d[11], a);
			d[7] += TextRenderer.computeVelocityY(d[11], a);
			Sprite s = Sprite.sprites[d[0]];
			s.animate((short) d[3], e.state);
			// The projectile moves before this check, so it ends on the frame it enters a wall. A
			// life of -1 never reaches 0 because only positive lives count down.
			if (d[4] == 0 || Collision.tileAt(d[6], d[7]) != 0) {
				e.release();
				continue;
			}
			if (d[4] > 0) {
				d[4]--;
			}
			short[] box = s.getRect((byte) 1, d[3], e.state[0]);
			TextRenderer.offsetRect(box, d[6], d[7]);
			for (int k = 0; k < World.activeCount; k++) {
				PetData p = World.entities[World.entityIds[k]];
				// The target needs flag 8 and must not have flag 128. Flag 8 on the projectile
				// hits entities with relation bit 1, and flag 4 hits those with bit 32. The loop
				// breaks after the first hit, so each projectile hits once.
				if (p != null && p != e.owner && p.hasFlag(8) && !p.hasFlag(128)
						&& ((d[2] & 8) != 0 && p.isType(1) || (d[2] & 4) != 0 && p.isType(32))
						&& TextRenderer.intersects(box, p.getBodyRect()) && p.canBeHitBy(e)) {
					p.takeHit(e.owner);
					e.release();
					break;
				}
			}
		}
	}

	public static void paintAll(Graphics g, int camX, int camY) {
		for (int i = 0; i < active.length; i++) {
			int[] d = active[i].data;
			if (d[0] >= 0) {
				Sprite.sprites[d[0]].drawFrame(g, d[3], active[i].state[0], d[6] - camX, d[7] - camY, (d[2] & 32) != 0);
			}
		}
	}
}
