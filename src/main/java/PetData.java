/*
 * Holds one actor's state in the attrs and stats arrays, and tick runs it once per frame by
 * dispatching on the action in attrs[3]. Actions are 0 idle with AI, 1 walk, 5 attack, 6 hurt, 8
 * dying and 9 idle; decideAction plays action 8 and returns early. Combat checks attack boxes
 * against body boxes: takeHit calls calcDamage, then either starts death with experience and drops
 * or knocks the target back into action 6. onEnter, stepReady, canBeHitBy and onHitBy are hooks
 * with default bodies here.
 */
import javax.microedition.lcdui.Graphics;

/** 角色：主角、宠物、掉落物的基类，本身就是怪物 */
public class PetData {
	/** 0 类型, 1 下标, 2 标志, 3 动作, 6 图, 7 动画, 8 x, 9 y, 15 朝向(左右上下) */
	public short[] attrs;
	/**
	 * Stat indices used here: 2 speed, 4 hp, 5 max hp, 6 mp, 7 max mp, 8 attack, 9 defense, 10
	 * experience, 11 money.
	 */
	public int[] stats;
	public short[] headTable;
	public String name;
	public boolean[] statusOn = new boolean[4];
	public int[] statusTimes = new int[4];
	public short[] statusValues = new short[4];
	public byte attackKind;
	public byte subPhase;
	/** {帧, 动画累计时间} */
	public short[] motion = new short[2];
	public boolean hitLanded;
	public int ticks;
	public short hitDir;
	public int delay;
	public short timer;
	public int stun;
	/** 头顶飘字 */
	String popText;
	int popTime, popColor;

	/** 每帧一次：先 decideAction，再按动作调用对应的处理 */
	public void tick() {
		if (popTime > 0) {
			popTime--;
		}
		// A dying actor spends its whole frame in decideAction.
		if (decideAction()) {
			return;
		}
		switch (attrs[3]) {
		case 0:
			playIdle();
			performAction();
			break;
		case 1:
			playIdle();
			tickWalk();
			break;
		case 5:
			tickAttack();
			break;
		case 6:
			tickFinish();
			break;
		default:
			playIdle();
		}
	}

	/** 状态计时；死亡动作在这里播完，怪物随后移出地图 */
	public boolean decideAction() {
		for (byte i = 0; i < statusOn.length; i++) {
			// Each active status counts down and is cleared when it reaches 0.
			if (statusOn[i] && --statusTimes[i] <= 0) {
				clearStatus(i);
			}
		}
		if (stun > 0) {
			stun--;
		}
		if (attrs[3] == 9) {
			playIdle();
		}
		if (attrs[3] != 8) {
			return false;
		}
		playAnimation();
		// The hero stays in the table after its death animation. Any other actor drops flags 8 and
		// 16, is marked finished with 256, and leaves the entity table.
		if (isAnimationDone() && this != CommandSender.hero) {
			clearFlag(24);
			setFlag(256);
			World.entities[attrs[1]] = null;
		}
		return true;
	}

	/** 怪物站立：看见主角就追或打，否则偶尔走动 */
	public void performAction() {
		if (!isType(2)) {
			return;
		}
		// Set to 12 after an attack, which gives 12 idle frames before the AI acts again.
		if (delay > 0) {
			delay--;
			return;
		}
		Hero h = CommandSender.hero;
		if (sees(h)) {
			setDirection(directionTo(h));
			setAction((short) (inReach(h) ? 5 : 1));
		} else if (TextRenderer.chance(3)) {
			setDirection((short) TextRenderer.randomInt(4));
			setAction((short) 1);
		}
	}

	/** 主角活着且在 80 像素内 */
	boolean sees(PetData h) {
		int dx = h.attrs[8] - attrs[8], dy = h.attrs[9] - attrs[9];
		// 6400 is 80 squared, so no square root is needed: dx 60 and dy 50 give 6100, which is in
		// range.
		return !h.hasFlag(128) && dx * dx + dy * dy < 6400;
	}

	boolean inReach(PetData p) {
		return Math.abs(p.attrs[8] - attrs[8]) < 24 && Math.abs(p.attrs[9] - attrs[9]) < 16;
	}

	/** 怪物行走：追主角，走到身边就打；闲逛一阵或撞墙就停下 */
	public void tickWalk() {
		ticks++;
		Hero h = CommandSender.hero;
		if (sees(h)) {
			if (inReach(h)) {
				setDirection(directionTo(h));
				setAction((short) 5);
				return;
			}
			short d = directionTo(h);
			if (d != attrs[15]) {
				setDirection(d);
			}
		} else if (ticks > 20) {
			setAction((short) 0);
			return;
		}
		if (!moveDir(attrs[15])) {
			setAction((short) 0);
		}
	}

	/** 怪物出招：出手帧打中框里的主角和宠物 */
	public void tickAttack() {
		if (stepReady()) {
			step();
			// hitLanded limits each attack animation to one strike frame that connects. Within
			// that frame, every target the box touches is hit.
			if (!hitLanded && isStrikeFrame()) {
				short[] r = getAttackRect();
				for (int i = 0; i < World.activeCount; i++) {
					PetData p = World.entities[World.entityIds[i]];
					if (p != null && p.isType(32) && p.hasFlag(8) && !p.hasFlag(128) && TextRenderer.intersects(r, p.getBodyRect()) && p.takeHit(this)) {
						hitLanded = true;
					}
				}
			}
		}
		if (isAnimationDone()) {
			// The 12-frame delay holds the monster in place after each attack.
			delay = 12;
			setAction((short) 0);
		}
	}

	/** 受伤动作播完回到站立 */
	public void tickFinish() {
		playAnimation();
		if (isAnimationDone()) {
			setAction((short) 0);
		}
	}

	public void onEnter() {
	}

	/** 动作开始：动画从头播 */
	public void beginState() {
		motion[0] = motion[1] = 0;
		ticks = 0;
		hitLanded = false;
		updateFrame();
	}

	/** 怪物的数值来自地图：16 速度, 21 血, 22 攻, 23 防, 24 经验, 25 金钱 */
	public void initStats() {
		if (isType(2)) {
			stats = new int[36];
			stats[2] = attrs[16];
			stats[4] = stats[5] = attrs[21];
			stats[8] = attrs[22];
			stats[9] = attrs[23];
			stats[10] = attrs[24];
			stats[11] = attrs[25];
		}
	}

	public int getAttack() {
		return stats[8];
	}

	public boolean isFinished() {
		return hasFlag(256);
	}

	public void reset() {
		setAction((short) 0);
	}

	public void setAction(short a) {
		attrs[3] = a;
		beginState();
		onEnter();
	}

	public void setDirection(short d) {
		attrs[15] = d;
		updateFrame();
	}

	public short getFacing() {
		return attrs[15];
	}

	/** 按动作和朝向选动画（怪物与宠物同表） */
	public void updateFrame() {
		// Taking the action modulo 9 picks the row, so action 9 uses row 0, the idle animation.
		setFrame(Summon.FRAMES[attrs[3] % 9][attrs[15]]);
	}

	public void setFrame(short anim) {
		// The frame resets only when the animation changes, so setting the same facing again keeps
		// the animation going.
		if (attrs[7] != anim) {
			attrs[7] = anim;
			motion[0] = 0;
		}
	}

	/** 图号为负（白马、麒麟）用坐骑表 3 */
	Sprite sheet() {
		return Sprite.sprites[attrs[6] < 0 ? 3 : attrs[6]];
	}

	int frameCount() {
		return sheet().frameCounts[attrs[7]];
	}

	public int getVelocity() {
		return 1;
	}

	public boolean stepReady() {
		return true;
	}

	public void step() {
		// Stops on the last frame instead of wrapping, which lets isAnimationDone become true.
		if (motion[0] + 1 < frameCount()) {
			motion[0]++;
		}
	}

	public boolean isStrikeFrame() {
		return getAttackRect() != null;
	}

	public boolean isAnimationDone() {
		return motion[0] + 1 >= frameCount();
	}

	public void playAnimation() {
		motion[1]++;
		step();
	}

	/** 循环播放，每帧停三拍 */
	public void playIdle() {
		motion[1]++;
		// Holds each frame for three ticks and wraps: with 4 frames, counts 0 to 2 show frame 0, 3
		// to 5 show frame 1, and count 12 returns to frame 0.
		motion[0] = (short) (motion[1] / 3 % frameCount());
	}

	/** 朝 dir 走 stats[2] 像素，碰墙或出界就不动 */
	public boolean moveDir(int dir) {
		// Directions are 0 left, 1 right, 2 up and 3 down. Only the destination point is tested,
		// not the path to it.
		int s = stats[2], x = attrs[8] + (dir == 0 ? -s : dir == 1 ? s : 0), y = attrs[9] + (dir == 2 ? -s : dir == 3 ? s : 0);
		if (x < 0 || y < 0 || x >= World.getWidth() || y >= World.getHeight() || Collision.tileAt(x, y) != 0) {
			return false;
		}
		placeAt(x, y);
		return true;
	}

	public short getX() {
		return attrs[8];
	}

	public short getY() {
		return attrs[9];
	}

	public void placeAt(int x, int y) {
		attrs[8] = (short) x;
		attrs[9] = (short) y;
	}

	public short directionTo(PetData p) {
		int dx = p.attrs[8] - attrs[8], dy = p.attrs[9] - attrs[9];
		// Ties go to the horizontal axis: dx -10 with dy 10 gives 0, left.
		return (short) (Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 0 : 1) : (dy < 0 ? 2 : 3));
	}

	/** 朝向换成 256 步的角度 */
	public int facingOf(int dir) {
		// Screen y points down, so up is 192 and down is 64.
		return new int[] { 128, 0, 192, 64 }[dir];
	}

	/** 当前帧的框（1 身体，2 攻击，没有为 null），换到地图坐标 */
	short[] box(int type) {
		short[] r = sheet().getRect((byte) type, attrs[7], motion[0]);
		if (r == null) {
			return null;
		}
		// A right-facing actor mirrors the box across the anchor: x 5 with w 10 becomes -15 and
		// covers -15 to -5.
		if (attrs[15] == 1) {
			r[1] = (short) (-r[1] - r[3]);
		}
		TextRenderer.offsetRect(r, attrs[8], attrs[9]);
		return r;
	}

	public short[] getAttackRect() {
		return box(2);
	}

	public short[] getBodyRect() {
		return box(1);
	}

	public boolean hasFlag(int m) {
		return (attrs[2] & m) != 0;
	}

	public void setFlag(int m) {
		attrs[2] |= m;
	}

	public void clearFlag(int m) {
		attrs[2] &= ~m;
	}

	public boolean isType(int m) {
		return (CommandSender.relationFlags[attrs[0]] & m) != 0;
	}

	/** 头顶飘字：text 为 null 时显示伤害数 */
	public void showPopup(int value, String text) {
		popText = text == null ? "-" + value : text;
		popColor = text == null ? 0xff4040 : 0xffff80;
		popTime = 20;
	}

	/** 扣血，血尽则置死亡标志；返回伤害 */
	public int calcDamage(int atk, int def) {
		// Half the defense is subtracted, with at least 1 damage: attack 20 and defense 15 give
		// 13, and attack 5 and defense 20 give 1.
		int d = atk - def / 2;
		if (d < 1) {
			d = 1;
		}
		if ((stats[4] -= d) <= 0) {
			stats[4] = 0;
			setFlag(128);
		}
		return d;
	}

	/** 挨打：怪物死了主角得经验，并掉落金钱和物品 */
	public boolean takeHit(PetData a) {
		// The actor cannot be hit while dying, or while in the hurt action with stun left.
		if (attrs[3] == 8 || attrs[3] == 6 && stun > 0) {
			return false;
		}
		showPopup(calcDamage(a.getAttack(), stats[9]), null);
		if (hasFlag(128)) {
			setAction((short) 8);
			// Only a side with relation bit 1 grants experience and drops. attrs[26] is the drop
			// kind (negative means none) and attrs[27] its value.
			if (isType(1)) {
				CommandSender.hero.gainExpFrom(this);
				FallingItem f;
				if (stats[11] > 0 && (f = FallingItem.spawn((byte) 2, stats[11])) != null) {
					f.placeAt(attrs[8], attrs[9]);
				}
				if (attrs[26] >= 0 && (f = FallingItem.spawn((byte) attrs[26], attrs[27])) != null) {
					f.placeAt(attrs[8], attrs[9]);
				}
			}
		} else {
			hitDir = a.attrs[15];
			knockBack(a, 4);
			setAction((short) 6);
			onHitBy(a);
		}
		return true;
	}

	public boolean canBeHitBy(Effects e) {
		return attrs[3] != 8;
	}

	/** 被击退 n 像素 */
	public void knockBack(PetData p, int n) {
		// Speed is swapped out for a moment so moveDir pushes n pixels in the attacker's facing,
		// then it is restored.
		int s = stats[2];
		stats[2] = n;
		moveDir(p.attrs[15]);
		stats[2] = s;
	}

	/** 挨打后短暂硬直，期间不再受伤 */
	public void onHitBy(PetData p) {
		stun = 4;
	}

	public void healHp(int v) {
		stats[4] = Math.min(stats[4] + v, stats[5]);
	}

	public void healMp(int v) {
		stats[6] = Math.min(stats[6] + v, stats[7]);
	}

	public void clearStatus(byte i) {
		statusOn[i] = false;
		statusTimes[i] = statusValues[i] = 0;
	}

	public void setHeadEntry(int index, int highValue, int low)
	{
		// The table is copied from the sheet's defaults on first use, so edits stay with this
		// actor.
		if ((headTable == null) && attrs[6] != -1)
		{
			headTable = Sprite.sprites[attrs[6]].defaultLayers();
		}
		if (headTable == null)
		{
			return;
		}
		// Packs the image into the high byte and the cell into the low byte: image 2, cell 5 gives
		// 0x0205.
		headTable[index] = (short) (highValue << 8 | low & 0xff);
	}

	/** 画在屏幕坐标 (x, y)（脚下），朝右时镜像 */
	public void render(Graphics g, int x, int y) {
		sheet().draw(g, attrs[7], motion[0], x, y, attrs[15] == 1, headTable);
		if (popTime > 0) {
			// The text rises as popTime falls: at 20 it is 40 px above the feet, and at 1 it is 59
			// px above.
			TextRenderer.drawText(g, popText, x, y - 60 + popTime, Graphics.HCENTER | Graphics.TOP, popColor, 0);
		}
	}
}
