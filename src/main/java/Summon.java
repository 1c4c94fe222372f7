/*
 * Models a summoned companion creature. Per-kind tables seed its stats, and per-tick methods make
 * it follow the hero along a simple tile path, pick and strike targets in a facing arc, and play
 * idle animations. A static roster of three slots holds created summons. summon() fills a free
 * slot through create(). setActive() swaps a summon into the world entity slot indexed by the
 * hero's stats[35] and remembers the entity it replaced, which dismiss() and clearActive() put
 * back. upgrade() spends a bag item to raise the level, and saveAll/loadAll stream the roster as
 * kind/slot/attrs/stats records ending in a negative byte.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Summon extends PetData {
	/**
	 * Row index into BASE_STATS and NAMES and the selector for every per-kind switch, so only 0..6
	 * are valid.
	 */
	public int kind;
	
	// animation frame per state (row) and facing direction (column)
	public static final short[][] FRAMES = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8 }, { 9, 9, 10, 11 }, { 0, 0, 1, 2 }, { 12, 12, 13, 14 } };
	/**
	 * Indexed by kind; initStats copies the matching entry into name.
	 */
	public static final String[] NAMES = { "自然精灵", "火焰精灵", "冰雪精灵", "紫电精灵", "熊猫", "炎雀", "冰兽" };

	// per kind: base values copied into stats[] by initStats
	public static final short BASE_STATS[][] = {
		{ 	0, 	112,	50,		255, 16, 54, 	9,			8,	 		6,			3,			0,		20,		1,		3,		1	}, //自然精灵
		{	0,	112,	50,		255, 16, 58, 	9,			8,			6,			3,			-1,		20,		0,		-1,		0	}, //火焰精灵
		{ 	0, 	112,	50,		255, 16, 54, 	9,			8,			6,			3,			1,		30,		1,		4,		1	}, //冰雪精灵
		{ 	0, 	112,	50,		255, 16, 54, 	9,			8,			6,			3,			2,		20,		1,		5,		1	}, //紫电精灵
		{	0,	324,	50,		255, 16, 110,	31,			5,			4,			3,			2,		30,		1,		5,		2	}, //熊猫
		{ 	0, 	224,	50,		255, 16, 92,	25,			8,			6,			3,			-1,		30,		0,		-1,		0	}, //炎雀
		{	0,	168,	50,		255, 16, 48,	23,			8,			6,			3,			1,		45,		1,		4,		2	}, //冰兽
	};
	/**
	 * Hero position captured on the first walk tick; used as the snap-to point when no path exists
	 * or a move is blocked.
	 */
	private short targetX;
	private short targetY;
	/**
	 * Nodes of {tileX, tileY} from findPath; pathIndex is the node currently walked toward.
	 */
	private short path[][];
	private short pathIndex;
	/**
	 * Roster index, -1 until summon() assigns one; saveAll writes it and loadAll uses it as an
	 * array index.
	 */
	public int slot = -1;
	public int summoned = -1;
	
	// summon arrays
	public static Summon[] slots = new Summon[3];
	/**
	 * Filled by loadAll at each saved slot index; loadAll clears slots rather than refilling it.
	 */
	public static Summon[] savedSummons;
	/**
	 * Slot byte read first by loadAll; -1 when saveAll had no active summon.
	 */
	public static byte savedSlot;
	/**
	 * Summon currently placed in the hero's world entity slot, or null while the original entity
	 * sits there.
	 */
	public static Summon active;
	
	// previous selection
	private static PetData previousSelection;
	
	//=========================================================
	// Summon logic
	//=========================================================
	
	public Summon(int kind) {
		this.kind = kind;
	}

	/**
	 * Builds a fresh 33-entry stats array in this order: base columns are copied, attrs[17]/[18]
	 * are carried over, groups 12..14, 15..17 and 18..20 are zeroed, optional slots are filled,
	 * then per-kind values overwrite stats 4, 5, 8 and 9 and set 32. For kind 4, column 1 (324)
	 * first lands in stats[4]/[5], but the switch replaces it with 300.
	 */
	public final void initStats() {
		stats = new int[33];
		stats[8] = BASE_STATS[kind][5];
		stats[9] = BASE_STATS[kind][6];
		
		stats[2] = BASE_STATS[kind][8];
		stats[4] = stats[5] = BASE_STATS[kind][1];
		stats[23] = BASE_STATS[kind][7];
		stats[24] = BASE_STATS[kind][9];
		stats[26] = BASE_STATS[kind][0];
		stats[27] = BASE_STATS[kind][2];
		stats[28] = BASE_STATS[kind][3];
		stats[30] = 32;
		stats[31] = 255;
							    
		stats[3] = attrs[17];
		stats[21] = attrs[18];
		
		stats[12] = 0;
		stats[13] = 0;
		stats[14] = 0;
		
		stats[18] = 0;
		stats[19] = 0;
		stats[20] = 0;
		
		stats[15] = 0;
		stats[16] = 0;
		stats[17] = 0;
		
		// optional stat slots given by the kind's base data
		short statSlot = BASE_STATS[kind][10];
		// A negative column 10 means no slot; otherwise it offsets into the 12.. and 18.. groups.
		// For kind 2, column 10 is 1, so stats[13] = 1 (column 12) and stats[19] = 30 (column 11).
		if (statSlot >= 0) {
			stats[12 + statSlot] = BASE_STATS[kind][12];
			stats[18 + statSlot] = BASE_STATS[kind][11];
		}
		// Column 13 offsets from 12 as well, so its values land in the 15..17 group. For kind 0 it
		// is 3, giving stats[15] = 1.
		short extraStatSlot = BASE_STATS[kind][13];
		if (extraStatSlot >= 0) {
			stats[12 + extraStatSlot] = BASE_STATS[kind][14];
		}
		name = NAMES[kind];
		stats[0] = 0; //level
		// These values equal upgrade()'s formulas at level 0, so level-ups continue smoothly from
		// a fresh summon.
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				stats[4] = stats[5] = 100;
				stats[8] = 50;
				stats[9] = 5;
				stats[32] = 760;
				break;
			case 4:
				stats[4] = stats[5] = 300;
				stats[8] = 100;
				stats[9] = 25;
				stats[32] = 760;
				break;
			case 5:
				stats[4] = stats[5] = 200;
				stats[8] = 80;
				stats[9] = 15;
				stats[32] = 760;
				break;
			case 6:
				stats[4] = stats[5] = 150;
				stats[8] = 40;
				stats[9] = 19;
				stats[32] = 760;
				break;
		}
		slot = -1;
	}
	
	public final void updateFrame() {
		// Row is the state attrs[3] and column the facing attrs[15], so those must stay below 9
		// and 4.
		super.setFrame(FRAMES[attrs[3]][0 + attrs[15]]);
	}
	
	public final boolean isFinished() {
		return super.isFinished();
	}
	
	/**
	 * Runs the priorities in order: wait out delay, do nothing while statusOn[2], walk back
	 * (action 1) when the hero is outside the range arc, otherwise face and attack (action 5) the
	 * first target found. Returning to the hero therefore always wins over attacking.
	 */
	public final void performAction() {
		if (delay > 0) {
			delay--;
			return;
		}
		if (statusOn[2]) {
			return;
		}
		// check distance from hero
		if (isOutOfRange()) {
			setAction((short) 1);
			return;
		}
		// check enemy in range
		PetData target = findTarget();
		if (target != null) {
			setDirection(directionTo(target));
			setAction((short) 5);
			return;
		}
	}
	
	/**
	 * On the first tick it plans a path to the hero's tile; with no path it snaps there and idles.
	 * Each tick then steps toward path[pathIndex], resolving x before y. A blocked move also snaps
	 * to the hero.
	 */
	public final void tickWalk() {
		ticks++;
		if (ticks == 1) {
			targetX = CommandSender.hero.getX();
			targetY = CommandSender.hero.getY();
			path = findPath(getX(), getY(), targetX, targetY);
			if (path == null) {
				placeAt(targetX, targetY);
				setAction((short) 0);
				return;
			}
			pathIndex = 0;
		}
		
		byte dir = (byte) attrs[15];
		// Pixel positions are divided into tiles. Direction 1 or 0 is chosen when the node lies at
		// a larger or smaller x, and 3 or 2 for y. If the tile already matches, the current facing
		// is kept.
		if (attrs[8] / Collision.tileWidth() < path[pathIndex][0]) {
			dir = 1;
		} else if (attrs[8] / Collision.tileWidth() > path[pathIndex][0]) {
			dir = 0;
		} else if (attrs[9] / Collision.tileHeight() < path[pathIndex][1]) {
			dir = 3;
		} else if (attrs[9] / Collision.tileHeight() > path[pathIndex][1]) {
			dir = 2;
		}
		if (dir != attrs[15]) {
			setDirection(dir);
		}
		// The index advances once per successful move. With a 3-node path, index 0→1 continues and
		// 1→2 reaches length-1, so the walk ends.
		if (moveDir(attrs[15])) {
			pathIndex++;
			if (pathIndex >= path.length - 1) {
				setAction((short) 0);
			}
		} else {
			placeAt(targetX, targetY);
			setAction((short) 0);
		}
	}
	
	public final void tickAttack() {
		// add counters	
		if (!hitLanded && getVelocity() > 0) {
			motion[1] += getVelocity();
		}
		
		if (stepReady()) {
			step();
			// check damage frame
			if (isStrikeFrame()) {
				// Every strike frame records whether anything was hit. Kinds 0–3 also spawn an
				// effect one tile ahead of the facing side, using angle 180, 0, 270 or 90 for
				// facings 0–3 and passing stats[8].
				hitLanded = strikeTargets();
				if (kind == 0 || kind == 1 || kind == 2 || kind == 3) {
					switch (attrs[15]) { // facing direction
						case 0:
							Effects.spawn(null, 25, attrs[6], 15, -1, attrs[8] - Collision.tileWidth(), attrs[9] - 26, 0, 0, 180, 10, stats[8], this);
							break;
						case 1:
							Effects.spawn(null, 57, attrs[6], 15, -1, attrs[8] + Collision.tileWidth(), attrs[9] - 26, 0, 0, 0, 10, stats[8], this);
							break;
						case 2:
							Effects.spawn(null, 25, attrs[6], 15, -1, attrs[8], attrs[9] - Collision.tileHeight(), 0, 0, 270, 10, stats[8], this);
							break;
						case 3:
							Effects.spawn(null, 25, attrs[6], 15, -1, attrs[8], attrs[9] + Collision.tileHeight(), 0, 0, 90, 10, stats[8], this);
							break;
					}
				}
			}
		}
		// stats[29] is never set in initStats, so a fresh summon reloads timer with 0.
		if (isAnimationDone()) {
			timer = (short) stats[29];
			setAction((short) 0);
		}
	}
	
	public final void onEnter() {
	}
	
	/**
	 * subPhase 0 idles, 1 plays the animation, and 2 plays it with a 1-in-100 restart at the last
	 * frame once motion[1] exceeds 20. The ticks > 1 guard keeps the phase from ending on its
	 * first tick.
	 */
	public final void tickFinish() {
		ticks++;		
		boolean restart = false;
		
		switch (subPhase) {
			case 0:
				playIdle();
				break;
			case 1:
				playAnimation();
				break;
			case 2:
				playAnimation();
				// True on the last frame of the current animation in the sprite chosen by
				// attrs[6].
				if (motion[0] + 1 >= Sprite.sprites[attrs[6]].frameCounts[attrs[7]]) {
					if (motion[1] > 20 && TextRenderer.chance(1, 100))
						restart = true;
				}
				break;
		}
		if (restart || (ticks > 1 && isAnimationDone())) {
			setAction((short) 0);
			subPhase = 0;
		}
	}
	
	public final void reset() {
		super.reset();
	}
	
	public final boolean canHit(int x, int y) {
		// Arc test from the facing direction and position, using stats[28] and stats[27] (base
		// columns 3 and 2) as its extents.
		return TextRenderer.inArc(facingOf(attrs[15]), attrs[8], attrs[9], stats[28], stats[27], x, y);
	}
	
	/**
	 * Uses the fixed stats[31] = 255 and stats[30] = 32 from initStats; the hero being outside
	 * this arc counts as out of range.
	 */
	public final boolean isOutOfRange() {
		if (!TextRenderer.inArc(facingOf(attrs[15]), attrs[8], attrs[9], stats[31], stats[30],
				CommandSender.hero.attrs[8], CommandSender.hero.attrs[9])) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks every entity rather than stopping at the first, so one strike can hit several. Type 4
	 * qualifies outright; type 2 needs flags 8 and 16 set and 128 and 256 clear. Returns true if
	 * any takeHit accepted.
	 */
	public final boolean strikeTargets() {
		boolean anyHit = false;
		PetData target = null;
		for (int u = 0; u < World.entityIds.length; u++) {
			short index = World.entityIds[u];
			if ((target = World.getEntity(index)) != null) {
				if (target.isType(4) || (target.isType(2) &&
						target.hasFlag(8) &&
						target.hasFlag(16) &&
						!target.hasFlag(128) && !target.hasFlag(256))) {
					if (TextRenderer.intersects(getAttackRect(), target.getBodyRect()) &&
							target.takeHit(this)) {
						anyHit = true;
					}
				}
			}
		}
		if (anyHit == true) {
			return true;
		}
		return false;
	}
	
	public final boolean takeHit(PetData unit) {
		// Immune in states 7 and 2, and in state 6 while stun is positive.
		if (attrs[3] == 7 || attrs[3] == 2 ||
				(attrs[3] == 6 && stun > 0)) {
			return false;
		}
		return super.takeHit(unit);
	}
	
	/**
	 * Returns the first match in entityIds order. Unlike strikeTargets, flags 8 and 16 are
	 * required for both types and flag 256 is not checked.
	 */
	public final PetData findTarget() {
		PetData target = null;
		for (int u = 0; u < World.entityIds.length; u++) {
			short index = World.entityIds[u];
			if ((target = World.getEntity(index)) != null) {
				if (target != this && (target.isType(4) || target.isType(2)) && canHit(target.getX(), target.getY())) {
					if (target.hasFlag(8) &&
						target.hasFlag(16) &&
						!target.hasFlag(128)) {
						return target;
					}
				}
			}
		}
		return null;
	}
	
	// L-shaped tile path: x first then y, else y first then x; null if both are blocked
	public final short[][] findPath(int sx, int sy, int ex, int ey) {
		Vector nodes = new Vector();
		int endx = ex / Collision.tileWidth(), endy = ey / Collision.tileHeight();
		int startx = sx / Collision.tileWidth(), starty = sy / Collision.tileHeight();
		int stepX = endx >= startx ? 1 : -1;
		int stepY = endy >= starty ? 1 : -1;
		
		nodes.addElement(new short[] { (short) startx, (short) starty });
		while (startx != endx) {
			startx += stepX;
			nodes.addElement(new short[] { (short) startx, (short) starty });
		}
		while (starty != endy) {
			starty += stepY;
			nodes.addElement(new short[] { (short) startx, (short) starty });
		}
		short[][] path1 = new short[nodes.size()][2];
		for (int i = 0; i < path1.length; i++) {
			path1[i] = (short[]) nodes.elementAt(i);
			// Endpoints are never collision-checked; each inner node is probed one pixel inside
			// its tile and must read 0.
			if (i == 0 || i == path1.length - 1) {
				continue;
			} else if (Collision.tileAt(
					(path1[i][0] * Collision.tileWidth()) + 1, 
					(path1[i][1] * Collision.tileHeight()) + 1) != 0) {
				path1 = null;
				break;
			}
		}
		
		// Recomputed because the first pass moved startx and starty to the end tile.
		startx = sx / Collision.tileWidth();
		starty = sy / Collision.tileHeight();
		nodes.removeAllElements();
		
		nodes.addElement(new short[] { (short) startx, (short) starty });
		while (starty != endy) {
			starty += stepY;
			nodes.addElement(new short[] { (short) startx, (short) starty });
		}
		while (startx != endx) {
			startx += stepX;
			nodes.addElement(new short[] { (short) startx, (short) starty });
		}
		short[][] path2 = new short[nodes.size()][2];
		for (int i = 0; i < path2.length; i++) {
			path2[i] = (short[]) nodes.elementAt(i);
			if (i == 0 || i == path2.length - 1) {
				continue;
			} else if (Collision.tileAt(
					(path2[i][0] * Collision.tileWidth()) + 1, 
					(path2[i][1] * Collision.tileHeight()) + 1) != 0) {
				path2 = null;
				break;
			}
		}
		// The x-first path is preferred when both are clear.
		if (path1 != null) {
			return path1;
		} else if (path2 != null) {
			return path2;
		} else {
			return null;
		}
	}
	
	//=========================================================
	// Summon serializing
	//=========================================================
	
	public final void save(java.io.DataOutputStream out) {
	}
	
	public final void load(java.io.DataInputStream in) {
	}
	
	/**
	 * Empties the roster and active without touching World entities or previousSelection.
	 */
	public static final void clearAll() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = null;
		}
		active = null;
	}
	
	public static final Summon create(int kind) {
		// Instantiates from the entity currently in the hero's summon slot; a null result is
		// passed back to summon().
		Summon created = (Summon) World.instantiate(World.entities[CommandSender.hero.stats[35]]);
		if (created == null) {
			return null;
		}
		created.kind = kind;
		created.initStats();
		// attrs[6] picks the sprite set. Kinds 0–3 share sprite 4 and differ only by the head
		// entry set from kind.
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				created.attrs[6] = 4;
				created.setHeadEntry(0, kind, 0);
				break;
			case 4:
				created.attrs[6] = 5;
				break;
			case 5:
				created.attrs[6] = 6;
				break;
			case 6:
				created.attrs[6] = 7;
				break;
		}
		return created;
	}
	
	// 0: success, 1: no free slot, 3: creation failed
	public static final int summon(int id, int cost) {
		int index = -1;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return 1;
		}
		Summon created = create(id);
		if (created == null) {
			return 3;
		}
		// Flags 8 and 16 are cleared so the new summon stays inactive until setActive sets them.
		created.summoned = 1;
		slots[index] = created;
		slots[index].slot = index;
		slots[index].clearFlag(8);
		slots[index].clearFlag(16);
		return 0;
	}
	
	public static final void dismiss(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slots.length) return;
		PetData sum = slots[slotIndex];
		if (sum == null) return;
		// remove from active
		if (sum == active && active != null) {
			// swap back
			World.entities[CommandSender.hero.stats[35]] = previousSelection;
			previousSelection.clearFlag(8);
			previousSelection.clearFlag(16);
			active = null;
		}
		slots[slotIndex] = null;
		// attrs[1] is used as the summon's own index in World.entities.
		World.entities[sum.attrs[1]] = null;
		World.refreshEntities();
	}
	
	public static final void setActive(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slots.length) return;
		Summon sum = slots[slotIndex];
		if (sum == null) return;
		// Slots whose summon has flag 128 set cannot be activated.
		if (sum.hasFlag(128)) return;
		// store previous entity in the hero's summon slot
		int summonIndex = CommandSender.hero.stats[35];
		// Captured only when nothing is active, so switching between summons keeps the original
		// entity for later restore.
		if (active == null) {
			previousSelection = World.entities[summonIndex];
		}
		if (summonIndex > -1) {
			World.entities[summonIndex] = sum;
		}
		sum.setFlag(8);
		sum.setFlag(16);
		sum.placeAt(CommandSender.hero.getX(), CommandSender.hero.getY());
		// The previous summon's flags are cleared only after the new one is placed, so at most one
		// summon keeps flags 8 and 16.
		if (active != null) {
			active.clearFlag(8);
			active.clearFlag(16);
		}
		active = sum;
	}
	public static final void clearActive() {
		if (active == null) {
			return;
		}
		int summonIndex = CommandSender.hero.stats[35];
		// The occupant here is the active summon, so its flags are cleared before the original
		// entity returns.
		World.entities[summonIndex].clearFlag(16);
		World.entities[summonIndex].clearFlag(8);
		World.entities[summonIndex] = previousSelection;
		// release
		active = null;
	}
	
	// consumes one matching bag item; returns the new level, -1 if unavailable, -2 if no item
	public static final int upgrade(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slots.length) return -1;
		Summon sum = slots[slotIndex];
		if (sum == null) return -1;
		if (sum.hasFlag(128)) {
			return -1;
		}
		boolean found = false;
		// Only the first Item whose attr 0 equals 9 is spent; it is removed from the bag when its
		// count reaches zero.
		for (int i = 0; i < Hero.bag.length; i++) {
			Object invObj;
			if ((invObj = Hero.bag[i]) == null) continue;
			if (!(invObj instanceof Item)) continue;
			if (((Item) invObj).getAttr(0) == 9) {
				((Item) invObj).count--;
				if (((Item) invObj).count <= 0) {
					Hero.removeFromBag(i);
				}
				found = true;
				break;
			}
		}
		if (!found) {
			return -2;
		}
		// update stats
		sum.stats[0]++;
		int newLevel = sum.stats[0];
		// Level-scaled formulas; for kind 5 at level 2: hp 240, stats[8] 104, stats[9] 35,
		// stats[32] 840.
		switch (sum.kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				sum.stats[4] = sum.stats[5] = 12 * newLevel + 100;
				sum.stats[8] = 4 * newLevel + 50;
				sum.stats[9] = 4 * newLevel + 5;
				sum.stats[32] = 760 + 40 * newLevel;
				break;
			case 4:
				sum.stats[4] = sum.stats[5] = 24 * newLevel + 300;
				sum.stats[8] = 10 * newLevel + 100;
				sum.stats[9] = 16 * newLevel + 25;
				sum.stats[32] = 760 + 40 * newLevel;
				break;
			case 5:
				sum.stats[4] = sum.stats[5] = 20 * newLevel + 200;
				sum.stats[8] = 12 * newLevel + 80;
				sum.stats[9] = 10 * newLevel + 15;
				sum.stats[32] = 760 + 40 * newLevel;
				break;
			case 6:
				sum.stats[4] = sum.stats[5] = 16 * newLevel + 150;
				sum.stats[8] = 8 * newLevel + 40;
				sum.stats[9] = 4 * newLevel + 19;
				sum.stats[32] = 760 + 40 * newLevel;
				break;
		}
		return sum.stats[0];
	}
	
	public static final String getName(int slotIndex) {
		// Out-of-range or empty slots return a fixed placeholder name.
		if (slotIndex < 0 || slotIndex >= slots.length) return "\u65e0\u540d\u6c0f";
		PetData sum = slots[slotIndex];
		if (sum == null) return "\u65e0\u540d\u6c0f";
		return sum.name;
	}
	
	/**
	 * Stream layout: active slot byte (-1 if none), then for each occupied slot kind, slot, attrs
	 * shorts and stats ints, then a -1 terminator, which kinds 0..6 can never equal. I/O errors
	 * are rethrown unchecked with the exception's text.
	 */
	public static final void saveAll(DataOutputStream out) {
		try {
			if (active != null && active.slot >= 0) {
				out.writeByte(active.slot);
			} else {
				out.writeByte(-1);
			}
			for (int i = 0; i < slots.length; i++) {
				Summon sum = slots[i];
				if (sum == null) continue;
				// kind and slot
				out.writeByte(sum.kind);
				out.writeByte(sum.slot);
				TextRenderer.writeShorts(sum.attrs, out);
				TextRenderer.writeInts(sum.stats, out);
			}
			// terminate
			out.writeByte(-1);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * Restores into savedSummons by each record's slot byte, reading attrs and stats back in the
	 * order saveAll wrote them.
	 */
	public static final void loadAll(DataInputStream in) {
		savedSummons = new Summon[slots.length];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = null;
		}
		try {
			savedSlot = in.readByte();
			byte kind;
			// A negative kind byte is the terminator saveAll writes after the last record.
			while ((kind = in.readByte()) >= 0) {
				byte slotIndex = in.readByte();
				savedSummons[slotIndex] = new Summon(kind);
				savedSummons[slotIndex].slot = slotIndex;
				savedSummons[slotIndex].attrs = TextRenderer.readShorts(in);
				savedSummons[slotIndex].stats = TextRenderer.readInts(in);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	
}
