/*
 * Tests the service menu and each screen it opens, driven through real key presses from the map.
 * play() resets leftover ShopScreen flags and starts a new game. openEntry() steers the wrapping
 * seven-entry menu. The tests then check hero stats, bag slots, pet slots and save records against
 * the expected results. Other tests call Hero, Summon and the save streams directly, so the same
 * rules are checked without the screens. Static game state carries over between tests, so each
 * test starts from play() and cleans up what it changes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * 服务菜单和它的各个界面：状态、装备、背包、技能、宠物、任务、系统、读档、快捷键；背包、装备与存档的规则
 */
public class MenuTest extends GameHarness {
	static Hero hero;

	/** 新游戏，清掉别的测试留下的消息框和购买 */
	static void play() {
		// These ShopScreen flags are static and outlive earlier tests in the same JVM. A dialog
		// still open from another test would take the key presses meant for the menu.
		ShopScreen.dialogOpen = false;
		ShopScreen.busy = ShopScreen.showDetail = ShopScreen.inShopTab = ShopScreen.pickingShortcut = ShopScreen.choosingChestKey = false;
		ShopScreen.bagStartTab = 0;
		newGame();
		hero = CommandSender.hero;
	}

	/** 地图上按左软键打开服务菜单，用右键移到第 i 项并确认 */
	static void openEntry(int i) {
		// State 4 is the map. Only there does the left soft key first open the service menu. When
		// the menu is already open, the remembered cursor is used as it is.
		if (CommandSender.currentState == 4) {
			press(-6);
		}
		// Counts the right presses from the remembered cursor to entry i, modulo the seven
		// entries. For example, cursor 5 and i = 1 give (1 - 5 + 7) % 7 = 3 presses.
		for (int n = (i - ShopScreen.serviceMenuCursor[0] + 7) % 7; n > 0; n--) {
			press(-4);
		}
		press(-5);
	}

	/** ShopScreen 的私有静态字段 */
	static Object field(String name) throws Exception {
		// The field is static, so get takes a null receiver.
		java.lang.reflect.Field f = ShopScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static Item item(int bagIndex) {
		// The cast is unchecked, so callers only pass indexes the test knows hold an Item.
		return (Item) Hero.bag[bagIndex];
	}

	@Test
	public void serviceMenuOpensEachScreenAndBack() {
		play();
		press(-6);
		// Left soft key on the map gives state 7 with screen 14, the service menu.
		assertEquals(7, CommandSender.currentState);
		assertEquals(14, ShopScreen.currentId);
		// Screen ids reached from entries 0 to 6 in order; the right soft key returns from each
		// one to screen 14.
		int[] screens = { 3, 4, 21, 6, 7, 8, 9 };
		for (int i = 0; i < screens.length; i++) {
			openEntry(i);
			assertEquals(screens[i], ShopScreen.currentId);
			press(-7);
			assertEquals(14, ShopScreen.currentId);
			assertEquals(7, CommandSender.currentState);
		}
		// One more right soft key leaves the menu: the state goes back to 4 and no screen is
		// current (-1).
		press(-7);
		assertEquals(4, CommandSender.currentState);
		assertEquals(-1, ShopScreen.currentId);
	}

	@Test
	public void equipmentScreenEquipsAndUnequips() {
		play();
		// The starting bag has an equip at slot 3 that adds 8 to stats[8]. Equipping stores that
		// same object in slots[0], and unequipping takes back exactly the 8.
		int atk = hero.stats[8];
		openEntry(1);
		press(-5); // 武器栏
		press(-2); // 铁剑
		press(-5);
		assertEquals(atk + 8, hero.stats[8]);
		assertSame(Hero.bag[3], hero.slots[0]);
		press(-5);
		press(-5); // 卸下此装备
		assertEquals(atk, hero.stats[8]);
		assertNull(hero.slots[0]);
		assertFalse(((Equip) Hero.bag[3]).equipped);
	}

	@Test
	public void equipmentAboveLevelOffersLevelsAndComesBackUnpaid() {
		play();
		// The new equip lands in bag slot 4, two rows below slot 3, which is why there are two
		// down presses.
		hero.addEquip(2); // 赤霄剑，需要 15 级
		int[] stats = (int[]) hero.stats.clone();
		openEntry(1);
		press(-5);
		press(-2);
		press(-2);
		press(-5);
		assertEquals(15, ShopScreen.requiredLevel);
		assertTrue(ShopScreen.dialogOpen); // 购买等级？
		press(-5);
		// Three frames let the payment attempt end. The screen then shows the failure dialog, and
		// afterwards stats and the equipped flag must be unchanged.
		tick(3);
		assertFalse(ShopScreen.busy);
		assertTrue(ShopScreen.dialogOpen); // 购买失败
		press(-5);
		tick(2);
		assertEquals(7, CommandSender.currentState);
		assertEquals(4, ShopScreen.currentId);
		assertArrayEquals(stats, hero.stats);
		assertFalse(((Equip) Hero.bag[4]).equipped);
	}

	@Test
	public void bagUsesPotionsAndItems() {
		play();
		hero.setLevel((short) 5, false);
		// HP is set to 1 so the potion's +100 shows as exactly 101.
		hero.stats[4] = 1;
		hero.addItem(9);
		hero.addItem(10);
		openEntry(2);
		press(-5); // 小还丹 x3：先看说明，再用
		assertTrue(ShopScreen.showDetail);
		press(-5);
		assertEquals(101, hero.stats[4]);
		assertEquals(2, item(0).count);
		// stats[6] is zeroed so the single restoring item reads as exactly 30.
		hero.stats[6] = 0;
		press(-2); // 回气散，只有一个
		press(-5);
		press(-5);
		assertEquals(30, hero.stats[6]);
		// Using the last unit frees the slot to null instead of leaving a count of 0.
		assertNull(Hero.bag[1]);
		press(-2); // 背包扩充符
		press(-5);
		press(-5);
		// The charm raises bagSize from the default 25 by 6.
		assertEquals(31, Hero.bagSize);
		press(-4); // 道具页：钥匙、经验丹
		press(-2);
		press(-5);
		press(-5);
		// The pill must lift the level above the 5 set earlier and be used up.
		assertTrue(hero.stats[0] > 5);
		assertNull(hero.findItemById(10));
	}

	@Test
	public void skillsScreenListsFourAndLearningEndsUnpaid() throws Exception {
		play();
		// With this entry reset, the first of the four skill rows must read unlearned.
		GameData.skillTable[0][0] = 0;
		openEntry(3);
		String[][] rows = (String[][]) field("pageLabels");
		assertEquals(4, rows.length);
		assertEquals("未学会", rows[0][1]);
		press(-5);
		assertTrue(ShopScreen.dialogOpen);
		press(-5); // 确定：发短信
		tick(3);
		assertFalse(ShopScreen.busy);
		assertTrue(ShopScreen.dialogOpen); // 购买失败
		// No SMS counts as sent and the purchase fails, so the skill is not granted.
		assertEquals(0, SmsSender.sentCount);
		assertFalse(GameData.isLearned((byte) 0));
		press(-5);
		assertFalse(ShopScreen.dialogOpen);
	}

	@Test
	public void petsScreenSummonsAndFeeds() {
		play();
		// Remembers the entity slot that stats[35] points at. Swapping, dismissing and clearing
		// pets must leave it pointing there again.
		PetData place = World.entities[hero.stats[35]];
		// summon returns 0 when the pet is placed in slot 0.
		assertEquals(0, Summon.summon(0, -1));
		hero.addItem(19);
		Summon pet = Summon.slots[0];
		int level = pet.stats[0];
		openEntry(4);
		assertEquals(7, ShopScreen.currentId);
		press(-1);
		press(-1); // 第一个宠物位
		press(-5);
		press(-5); // 召出
		assertSame(pet, Summon.active);
		press(-5);
		press(-2);
		press(-5); // 喂养
		// Feeding raises the pet's stats[0] by one and uses up item 19.
		assertEquals(level + 1, pet.stats[0]);
		assertNull(hero.findItemById(19));
		press(-5);
		assertFalse(ShopScreen.dialogOpen);
		// 换一只出战再放生它、收回出战的：宠物位都换回原来的
		Summon.summon(4, -1);
		Summon.setActive(1);
		Summon.dismiss(1);
		assertSame(place, World.entities[hero.stats[35]]);
		Summon.setActive(0);
		Summon.clearActive();
		assertSame(place, World.entities[hero.stats[35]]);
	}

	@Test
	public void questsScreenShowsFirstQuest() {
		play();
		openEntry(5);
		assertEquals(8, ShopScreen.currentId);
		// The first quest row shows the first quest's title and the text for not done.
		assertEquals("初入江湖", ShopScreen.questRows[0][0]);
		assertEquals("未完成", ShopScreen.questRows[0][1]);
		press(-5);
		assertTrue(ShopScreen.dialogOpen);
		press(-5);
		tick(1);
		press(-7);
		assertEquals(14, ShopScreen.currentId);
	}

	@Test
	public void systemSavesAndTitleContinues() throws Exception {
		play();
		hero.setLevel((short) 5, false);
		// 1234 is added to the starting gold, so 1734 after loading means the starting gold was
		// 500.
		hero.addGold(1234);
		hero.restoreQuickSlots(new int[] { 0, -1, -1, -1, -1, -1 });
		Summon.summon(4, -1);
		openEntry(6);
		press(-2);
		press(-2); // 保存游戏
		// An overwrite confirmation appears only if slot 0 already held a save.
		boolean used = CommandSender.saveSlotUsed[0];
		press(-5);
		if (used) {
			press(-5); // 覆盖
		}
		assertTrue(CommandSender.saveSlotUsed[0]);
		press(-5);
		tick(1);
		press(-2); // 返回主菜单
		press(-5);
		press(-5); // 确定
		tick(1);
		assertEquals(2, CommandSender.currentState);
		// Bag, quick slots, pets and stats[11] are wiped, so the checks after loading pass only if
		// the save restored them.
		Hero.clearBag();
		Hero.resetQuickSlots();
		Summon.clearAll();
		hero.stats[11] = 0;
		// Moves the title cursor down until menuIndex is 1, with at most five tries.
		for (int n = 0; n < 5 && CommandSender.menuIndex != 1; n++) {
			press(-2);
		}
		press(-5); // 再征沙场
		assertEquals(13, ShopScreen.currentId);
		assertEquals("5级", CommandSender.getSaveSlotNames()[0]);
		press(-5);
		assertEquals(4, CommandSender.currentState);
		Hero h = CommandSender.hero;
		assertEquals(5, h.stats[0]);
		assertEquals(1734, h.getGold());
		assertEquals(3, item(0).count);
		assertTrue(Hero.bag[3] instanceof Equip);
		assertEquals(0, Hero.quickSlots[0]);
		assertSame(Hero.bag[0], Hero.quickItems[0]);
		Summon pet = Summon.slots[0];
		assertEquals(4, pet.kind);
		// The loaded pet must be registered in World.entities at its own attrs[1].
		assertSame(pet, World.entities[pet.attrs[1]]);
		// menuIndex is static, and later tests expect it at 0.
		CommandSender.menuIndex = 0; // 标题光标复位
		// 存档记录坏了：覆盖失败，确认错误后不再重试
		openEntry(6);
		press(-2);
		press(-2);
		// Deleting record 1 makes the next overwrite fail with the error dialog. The store is
		// deleted at the end so later tests find no saves.
		RecordStore rs = RecordStore.openRecordStore("DS_RMS_GAME", false);
		rs.deleteRecord(1);
		rs.closeRecordStore();
		press(-5);
		press(-5); // 覆盖
		tick(1);
		assertTrue(ShopScreen.dialogOpen); // 保存时出现错误！
		press(-5);
		tick(1);
		assertFalse(ShopScreen.dialogOpen);
		RecordStore.deleteRecordStore("DS_RMS_GAME");
	}

	@Test
	public void shortcutKeyUsesItemInPlay() {
		play();
		hero.setLevel((short) 5, false);
		openEntry(6);
		press(-2); // 快捷键设置
		press(-5);
		assertEquals(30, CommandSender.currentState);
		assertEquals(22, ShopScreen.currentId);
		// Moves right until shortcutCursor is 2, with at most six tries.
		for (int n = 0; n < 6 && ShopScreen.shortcutCursor != 2; n++) {
			press(-4);
		}
		press(-5); // 药品快捷键 1
		assertEquals(21, ShopScreen.currentId);
		press(-5); // 小还丹
		assertEquals(22, ShopScreen.currentId);
		assertEquals(0, Hero.quickSlots[0]);
		press(-7);
		press(-7);
		press(-7); // 快捷键 -> 系统 -> 服务菜单 -> 地图
		assertEquals(4, CommandSender.currentState);
		hero.stats[4] = 1;
		// Key '1' on the map fires quick slot 0. That heals 100 and takes one potion from the
		// stack of 3.
		press('1');
		assertEquals(101, hero.stats[4]);
		assertEquals(2, item(0).count);
	}

	@Test
	public void bagStacksRefusesWhenFullAndUsesEachKind() {
		play();
		Hero.clearBag();
		// With two slots, one stack of item 0 and one equip fill the bag. New kinds are then
		// refused, but another item 0 still stacks.
		Hero.bagSize = 2;
		assertTrue(hero.addItem(0));
		assertTrue(hero.addItem(0));
		assertEquals(2, item(0).count);
		assertNull(Hero.bag[1]);
		assertTrue(hero.addEquip(0));
		assertEquals(0, hero.emptyBagSlotCount());
		assertFalse(hero.addItem(6)); // 满了
		assertFalse(hero.addEquip(27));
		assertTrue(hero.addItem(0)); // 同样的仍可叠放
		assertEquals(3, item(0).count);
		// 背包扩充符：加 6 格，满 127 时不用掉
		Hero.clearBag();
		Hero.bagSize = 25;
		hero.addItem(9);
		hero.addItem(9);
		assertEquals(0, hero.useItem(0));
		assertEquals(31, Hero.bagSize);
		assertEquals(1, item(0).count);
		// At the 127 cap useItem returns 3 and leaves the charm in the bag.
		Hero.bagSize = 127;
		assertEquals(3, hero.useItem(0));
		assertEquals(1, item(0).count);
		// 彩票、宠物果实在这里没有效果，只用掉；秘籍学会技能
		Hero.clearBag();
		Hero.bagSize = 25;
		GameData.skillTable[0][0] = 0;
		hero.addItem(6);
		hero.addItem(19);
		hero.addItem(12);
		int gold = hero.getGold();
		// Lottery ticket and pet fruit are only used up, so gold is unchanged. The manual learns
		// skill 0, and all 25 slots end up empty.
		hero.useItem(0);
		hero.useItem(1);
		hero.useItem(2);
		assertEquals(gold, hero.getGold());
		assertEquals(25, hero.emptyBagSlotCount());
		assertTrue(GameData.isLearned((byte) 0));
	}

	@Test
	public void equipAddsEachAttributeAndUnequipRemovesIt() {
		play();
		hero.setLevel((short) 30, false);
		int[] ids = { 2, 28, 82, 109 };
		// 攻击、防御、速度、生命、法力、暴击 -> stats 8, 9, 2, 5, 7, 33
		int[][] add = { { 45, 0, 0, 0, 0, 5 }, { 0, 15, 0, 50, 0, 0 }, { 0, 6, 2, 0, 0, 0 }, { 0, 0, 0, 60, 30, 0 } };
		int[] at = { 8, 9, 2, 5, 7, 33 };
		for (int i = 0; i < ids.length; i++) {
			hero.addEquip(ids[i]);
			int[] before = (int[]) hero.stats.clone();
			// The starting bag fills slots 0 to 3, so each new equip lands at 4 + i.
			Equip e = (Equip) Hero.bag[4 + i];
			// equip returns 0 on success. Each listed attribute must rise by its row in add, and
			// unequip must give back the exact earlier stats.
			assertEquals(0, hero.equip(e.bagIndex));
			for (int k = 0; k < at.length; k++) {
				assertEquals(before[at[k]] + add[i][k], hero.stats[at[k]]);
			}
			hero.unequip(e.bagIndex);
			assertArrayEquals(before, hero.stats);
		}
		// 同部位换装：旧的先卸下
		int atk = hero.stats[8];
		// Slot 4 holds the sword with +45 attack. It shares a part with slot 3, so equipping it
		// takes slot 3 off and only its 45 counts.
		hero.equip(3);
		hero.equip(4);
		assertEquals(atk + 45, hero.stats[8]);
		assertFalse(((Equip) Hero.bag[3]).equipped);
		// 外观表有几组就换几处
		((Equip) Hero.bag[3]).headEntries = new short[] { 2, 7, 1, 3, 8, 2 };
		hero.equip(3);
		assertEquals(7 << 8 | 1, hero.headTable[2]);
		assertEquals(8 << 8 | 2, hero.headTable[3]);
	}

	@Test
	public void heroQuickSlotsAndPetsSurviveSaveAndLoad() throws Exception {
		play();
		hero.setLevel((short) 7, false);
		((Equip) Hero.bag[3]).upgrade();
		hero.equip(3);
		hero.restoreQuickSlots(new int[] { 1, 0, -1, -1, -1, -1 });
		Summon.summon(4, -1);
		Summon.slots[0].stats[0] = 3;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// The hero, quick slots and pets are written to one stream, and must be read back in this
		// same order.
		hero.save(o);
		Hero.saveQuickSlots(o);
		Summon.saveAll(o);
		short[] attrs = (short[]) hero.attrs.clone();
		int[] stats = (int[]) hero.stats.clone();
		int[] quick = hero.copyQuickSlots();
		Summon pet = Summon.slots[0];

		Hero.clearBag();
		Hero.resetQuickSlots();
		// A bagSize of 1 and a fresh 36-entry stats array show that load rewrites both.
		Hero.bagSize = 1;
		Summon.clearAll();
		hero.stats = new int[36];
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
		hero.load(in);
		Hero.loadQuickSlots(in);
		Summon.loadAll(in);
		assertArrayEquals(attrs, hero.attrs);
		assertArrayEquals(stats, hero.stats);
		assertEquals(25, Hero.bagSize);
		assertEquals(3, item(0).count);
		assertEquals(1, item(1).bagIndex);
		assertSame(Hero.bag[3], hero.slots[0]);
		assertTrue(hero.slots[0].equipped);
		assertEquals(10, hero.slots[0].getValue(1)); // 强化一级：8 -> 10
		assertEquals(1, hero.slots[0].getValue(24));
		assertArrayEquals(quick, Hero.quickSlots);
		assertSame(Hero.bag[1], Hero.quickItems[0]);
		// Loaded pets appear in savedSummons, with kind, attrs and stats equal to the ones saved.
		Summon p = Summon.savedSummons[0];
		assertEquals(4, p.kind);
		assertArrayEquals(pet.attrs, p.attrs);
		assertArrayEquals(pet.stats, p.stats);
	}
}
