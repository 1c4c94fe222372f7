/*
 * Plays the game through the harness: quitting from the more-games page, walking, fighting,
 * opening chests, riding, dying and pets. It also checks the damage, level-up and key-latch rules
 * by calling the methods directly. Helpers move the first monster, find and pick up drops, hold
 * keys over several frames, and read the MIDlet's private destroyed flag by reflection. Most tests
 * start from newGame(), and they restore any static value they change in a finally block.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** 游玩：退出、行走、打怪、宝箱、坐骑、死亡、宠物，以及伤害、升级和按键的规则 */
public class PlayTest extends GameHarness {
	static Hero hero() {
		return CommandSender.hero;
	}

	/** 地图上的第一只怪（类型 3），挪到 (x, y) */
	static PetData monster(int x, int y) {
		// Entity slot 2 is used as the first monster on the starting map.
		PetData m = World.entities[2];
		m.placeAt(x, y);
		return m;
	}

	static FallingItem drop() {
		// Returns the first FallingItem in entity order, or null when none is left.
		for (int i = 0; i < World.entities.length; i++) {
			if (World.entities[i] instanceof FallingItem) {
				return (FallingItem) World.entities[i];
			}
		}
		return null;
	}

	/** 掉落物落地后主角站上去捡 */
	static void pickUp(FallingItem f) {
		// Eight frames let the drop land. The hero is then placed on it, and one more frame picks
		// it up.
		tick(8);
		hero().placeAt(f.getX(), f.getY());
		tick(1);
	}

	/**
	 * Keeps the key down for n frames, so it acts on every frame, unlike press, which releases
	 * after one.
	 */
	static void hold(int code, int n) {
		KeyInput.keyPressed(code);
		tick(n);
		KeyInput.keyReleased(code);
	}

	static boolean destroyed() throws Exception {
		// The emulator's MIDlet keeps a private destroyed flag. Reading it tells whether quitting
		// ended the MIDlet.
		Field f = MIDlet.class.getDeclaredField("destroyed");
		f.setAccessible(true);
		return f.getBoolean(CMIDlet.instance);
	}

	static void setDestroyed(boolean v) throws Exception {
		Field f = MIDlet.class.getDeclaredField("destroyed");
		f.setAccessible(true);
		f.setBoolean(CMIDlet.instance, v);
	}

	@Test
	public void quitFromMoreGamesPage() throws Exception {
		CommandSender.setState((byte) 2);
		CommandSender.menuIndex = 0;
		// On the title menu, up wraps menuIndex from 0 to 4. Confirming there opens title mode 3,
		// the more-games page, which has no back button.
		press(-1);
		assertEquals(4, CommandSender.menuIndex);
		press(-5);
		assertEquals(3, CommandSender.titleMode);
		assertFalse(MainMenu.hasBackButton);
		press(-4);
		assertEquals(1, MainMenu.selected);
		// 没有介绍的一款照样画
		String text = SmsSender.extras[2];
		SmsSender.extras[2] = "";
		MainMenu.load();
		SmsSender.extras[2] = text;
		tick(1);
		// running is set true first, so the test can see that the quit path clears it.
		CommandSender.running = true;
		setDestroyed(false);
		press(-7);
		assertFalse(CommandSender.running);
		assertTrue(destroyed());
		// 再调一次不再通知
		setDestroyed(false);
		// A second release must not end the MIDlet again.
		CommandSender.release();
		assertFalse(destroyed());
		// 第二款缺图就改用文字列表，名字齐全，右软键照样退出
		String icon = SmsSender.extras[4];
		// An icon name that cannot be loaded switches the page to a text list, and the right soft
		// key still quits.
		SmsSender.extras[4] = "none";
		MainMenu.load();
		SmsSender.extras[4] = icon;
		assertFalse(MainMenu.useImages);
		assertEquals("game1", MainMenu.rows[0][0]);
		CommandSender.running = true;
		press(-7);
		assertTrue(destroyed());
	}

	@Test
	public void walkStopsAtWall() {
		newGame();
		Hero h = hero();
		int x = h.getX(), y = h.getY();
		hold(-3, 3);
		assertTrue(h.getX() < x);
		// Forty frames of holding left end at x = 16 with y unchanged, and holding further does
		// not move past it.
		hold(-3, 40);
		assertEquals(16, h.getX());
		assertEquals(y, h.getY());
		hold(-3, 3);
		assertEquals(16, h.getX());
	}

	@Test
	public void killMonsterLevelUpAndLoot() {
		newGame();
		Hero h = hero();
		PetData m = monster(h.getX(), h.getY() + 20);
		m.stats[11] = 0;
		int potions = h.findItemById(0).count;
		press(-5);
		tick(4);
		// The first hit lowers the monster's 60 HP by the hero's stats[8] minus 1. An attack of
		// 23, for example, would leave 38.
		assertEquals(60 - (h.stats[8] - 1), m.stats[4]);
		for (int i = 0; i < 20 && !m.hasFlag(128); i++) {
			press(-5);
			tick(6);
		}
		assertTrue(m.hasFlag(128));
		assertEquals(0, m.stats[4]);
		// The kill gives 20 experience: 15 lifts level 1 to 2 and 5 remain. Max HP becomes 2 × 20
		// + 50 = 90.
		assertEquals(2, h.stats[0]);
		assertEquals(20 - 15, h.stats[10]);
		assertEquals(90, h.stats[5]);
		pickUp(drop());
		assertEquals("+小还丹", h.popText);
		assertEquals(potions + 1, h.findItemById(0).count);
		assertNull(drop());
		// Thirty frames after death, the monster's entity slot is null.
		tick(30);
		assertNull(World.entities[2]);
	}

	@Test
	public void chestOpenedWithKey() {
		newGame();
		Hero h = hero();
		PetData chest = World.entities[7];
		// Standing 20 px above the chest and confirming opens bag tab 1 with the key (item 8)
		// listed first.
		h.placeAt(chest.getX(), chest.getY() - 20);
		int gold = h.getGold();
		press(-5);
		assertEquals(7, CommandSender.currentState);
		assertEquals(21, ShopScreen.currentId);
		assertEquals(1, ShopScreen.bagTabPager[0]);
		assertEquals(8, ShopScreen.otherItems[0].id);
		tick(1);
		// A range of 1 fixes the chest roll. It is put back to 100 in finally so other tests keep
		// the usual roll.
		CommandSender.chestRollRange = 1;
		try {
			press(-5);
		} finally {
			CommandSender.chestRollRange = 100;
		}
		tick(1);
		assertEquals(4, CommandSender.currentState);
		assertNull(h.findItemById(8));
		// attrs[3] of 2 marks the chest as opened, and the 500 gold it dropped is collected.
		assertEquals(2, chest.attrs[3]);
		pickUp(drop());
		assertEquals(gold + 500, h.getGold());
		// 开过的宝箱不再打开
		h.placeAt(chest.getX(), chest.getY() - 20);
		press(-5);
		assertEquals(4, CommandSender.currentState);
	}

	@Test
	public void rideMount() {
		newGame();
		Hero h = hero();
		h.setLevel((short) 30, false);
		h.addEquip(115);
		Equip e = h.findEquipsById(115)[0];
		assertEquals(0, h.equip(e.bagIndex));
		// Equip 115 transforms the hero: attrs[6] goes from 2 to 3 and stats[2] gains 4.
		assertTrue(Hero.transformed);
		assertEquals(3, h.attrs[6]);
		assertEquals(4 + 4, h.stats[2]);
		KeyInput.keyPressed(-4);
		tick(4);
		int x = h.getX();
		tick(1);
		KeyInput.keyReleased(-4);
		// Over one frame while mounted, x advances by 8.
		assertEquals(x + 8, h.getX());
		// 骑乘时不能冲刺
		press(-3);
		tick(1);
		press(-3);
		assertNotEquals(9, h.attrs[3]);
		h.unequip(e.bagIndex);
		assertFalse(Hero.transformed);
		assertEquals(2, h.attrs[6]);
		assertEquals(4, h.stats[2]);
		press(-3);
		tick(1);
		press(-3);
		assertEquals(9, h.attrs[3]);
		// 白马用坐骑表：脚下画出坐骑，出招打得中
		h.addEquip(114);
		Equip w = h.findEquipsById(114)[0];
		assertEquals(0, h.equip(w.bagIndex));
		tick(1);
		int[] px = new int[1];
		// Reads one pixel 10 px above the hero, converted to screen coordinates with the camera
		// offset, and expects the mount's colour there.
		screen.getRGB(px, 0, 1, h.getX() - World.camX, h.getY() - World.camY - 10, 1, 1);
		assertEquals(0x8b5a2b, px[0] & 0xffffff);
		PetData m = monster(h.getX() - 30, h.getY());
		m.delay = 1000;
		int hp = m.stats[4];
		press(-5);
		tick(4);
		assertTrue(m.stats[4] < hp);
		// 新游戏从步行开始
		h.equip(e.bagIndex);
		newGame();
		assertFalse(Hero.transformed);
	}

	@Test
	public void heroDeathReturnsToTitle() {
		newGame();
		Hero h = hero();
		h.stats[4] = 1;
		monster(h.getX(), h.getY() + 20);
		// The hero has 1 HP next to a monster. The loop runs at most 200 frames and stops once the
		// state leaves the map, which should happen through death to the title (state 2, mode 0).
		for (int i = 0; i < 200 && CommandSender.currentState == 4; i++) {
			tick(1);
		}
		assertTrue(h.hasFlag(128));
		assertEquals(0, h.stats[4]);
		assertEquals(2, CommandSender.currentState);
		assertEquals(0, CommandSender.titleMode);
	}

	@Test
	public void petShotHitsMonster() {
		newGame();
		Hero h = hero();
		assertEquals(0, Summon.summon(0, 0));
		Summon.setActive(0);
		Summon pet = Summon.slots[0];
		PetData m = monster(h.getX() - 45, h.getY());
		m.setAction((short) 0);
		m.delay = 1000;
		Effects shot = null;
		for (int i = 0; i < 40 && shot == null; i++) {
			tick(1);
			// An active effect whose data[0] is 4 is taken as the pet's shot. data[0] turns
			// negative once it has hit.
			for (int k = 0; k < Effects.active.length; k++) {
				if (Effects.active[k].data[0] == 4) {
					shot = Effects.active[k];
				}
			}
		}
		assertNotNull(shot);
		assertEquals(60, m.stats[4]);
		for (int i = 0; i < 10 && shot.data[0] >= 0; i++) {
			tick(1);
		}
		assertTrue(shot.data[0] < 0);
		// The pet's damage uses its own stats[8] in the same 60 - (attack - 1) form. The kill
		// still gives the hero level 2.
		assertEquals(60 - (pet.stats[8] - 1), m.stats[4]);
		for (int i = 0; i < 100 && !m.hasFlag(128); i++) {
			tick(1);
		}
		assertTrue(m.hasFlag(128));
		assertEquals(2, h.stats[0]);
	}

	@Test
	public void damageAndDeath() {
		newGame();
		Hero h = hero();
		PetData m = monster(300, 300);
		// calcDamage(10, 4) does 8, taking HP from 60 to 52. calcDamage(2, 4) still does 1, taking
		// it to 51.
		assertEquals(10 - 2, m.calcDamage(10, 4));
		assertEquals(52, m.stats[4]);
		assertEquals(1, m.calcDamage(2, 4));
		assertEquals(51, m.stats[4]);
		// 挨打硬直时不再受伤
		assertTrue(m.takeHit(h));
		int hp = m.stats[4];
		// A hit sets attrs[3] to 6. During that action a second takeHit returns false and leaves
		// HP unchanged.
		assertEquals(6, m.attrs[3]);
		assertFalse(m.takeHit(h));
		assertEquals(hp, m.stats[4]);
		// 无敌的主角不掉血；受伤动作中不再挨打
		h.setFlag(4096);
		assertTrue(h.takeHit(m));
		assertEquals(h.stats[5], h.stats[4]);
		h.clearFlag(4096);
		assertTrue(h.takeHit(m));
		// The hero loses the monster's attack minus half the hero's defense. The next hit is
		// refused while the hurt action runs.
		assertEquals(h.stats[5] - (m.stats[8] - h.stats[9] / 2), h.stats[4]);
		assertFalse(h.takeHit(m));
		// 血尽：死亡标志
		h.setAction((short) 0);
		h.stats[4] = 1;
		assertTrue(h.takeHit(m));
		assertEquals(0, h.stats[4]);
		assertTrue(h.hasFlag(128));
		// At 0 HP the hero gets flag 128 and attrs[3] is 8.
		assertEquals(8, h.attrs[3]);
		m.stats[4] = 1;
		// Stun is cleared so the final hit lands. A dead monster refuses further hits.
		m.stun = 0;
		assertTrue(m.takeHit(h));
		assertTrue(m.hasFlag(128));
		assertFalse(m.takeHit(h));
	}

	@Test
	public void levelUpAndCap() {
		newGame();
		Hero h = hero();
		// 14 is one short of the 15 needed for level 2.
		h.stats[10] = 14;
		h.checkLevelUp();
		assertEquals(1, h.stats[0]);
		// 两级的经验：连升两级，属性随之提高
		h.stats[10] = 15 + 15;
		h.checkLevelUp();
		assertEquals(3, h.stats[0]);
		assertEquals(3 * 20 + 50, h.stats[5]);
		assertEquals(h.stats[5], h.stats[4]);
		assertEquals(3 * 3 + 20, h.stats[8]);
		assertEquals(3 + 10, h.stats[9]);
		assertEquals(30 - 15 - 15, h.stats[10]);
		// At level 3 the next requirement is 27 × 8 / 100 + 15 = 2 + 15 = 17, using integer
		// division.
		assertEquals(27 * 8 / 100 + 15, h.stats[23]);
		// 锁住的等级上限：停在 20 级，进入状态 31
		h.setLevel((short) 20, false);
		Hero.lastPromptedLevel = 0;
		h.stats[10] = h.stats[23];
		h.checkLevelUp();
		assertEquals(20, h.stats[0]);
		assertEquals(31, CommandSender.currentState);
		assertEquals(0, CommandSender.gateIndex);
		assertEquals(3, CommandSender.promptMode);
		CommandSender.setState((byte) 4);
		// 开启后照常升级
		CommandSender.levelGates[0][1] = 1;
		try {
			h.checkLevelUp();
		} finally {
			CommandSender.levelGates[0][1] = 0;
		}
		assertEquals(21, h.stats[0]);
		assertEquals(4, CommandSender.currentState);
	}

	@Test
	public void keyEdgeAndDoubleTap() {
		// Six empty updates run out any double-tap window left by earlier input.
		KeyInput.clear();
		KeyInput.keys = 0;
		for (int i = 0; i < 6; i++) {
			KeyInput.update();
		}
		// 按下：只有下一帧算新按下，按住的键不再算
		KeyInput.keyPressed(-4);
		KeyInput.update();
		assertTrue(KeyInput.isPressed(8));
		assertTrue(KeyInput.isHeld(8));
		KeyInput.update();
		assertFalse(KeyInput.isPressed(8));
		assertTrue(KeyInput.isHeld(8));
		KeyInput.keyReleased(-4);
		assertFalse(KeyInput.isHeld(8));
		// 两帧之间按下又松开也算一次
		KeyInput.keyPressed('5');
		KeyInput.keyReleased('5');
		KeyInput.update();
		assertTrue(KeyInput.isPressed(16384));
		assertFalse(KeyInput.isHeld(16384));
		// 双击：窗口内再按同一方向
		KeyInput.keyPressed(-4);
		KeyInput.update();
		assertTrue(KeyInput.isDoubleTap(8));
		KeyInput.keyReleased(-4);
		// 第三下不再算双击
		KeyInput.keyPressed(-4);
		KeyInput.update();
		assertFalse(KeyInput.isDoubleTap(8));
		KeyInput.keyReleased(-4);
		// 隔得太久、换了方向都不算
		for (int i = 0; i < 6; i++) {
			KeyInput.update();
		}
		KeyInput.keyPressed(-3);
		KeyInput.update();
		KeyInput.keyReleased(-3);
		KeyInput.keyPressed(-4);
		KeyInput.update();
		KeyInput.keyReleased(-4);
		// Left then right is not a double tap. Neither is a press that comes after six idle
		// updates.
		assertFalse(KeyInput.isDoubleTap(12));
		for (int i = 0; i < 6; i++) {
			KeyInput.update();
		}
		KeyInput.keyPressed(-4);
		KeyInput.update();
		KeyInput.keyReleased(-4);
		assertFalse(KeyInput.isDoubleTap(8));
		// 写入的 keys 下一帧被看到
		KeyInput.keys = 4096;
		assertFalse(KeyInput.isPressed(4096));
		KeyInput.update();
		assertTrue(KeyInput.isPressed(4096));
		KeyInput.update();
		assertFalse(KeyInput.isPressed(4096));
	}
}
