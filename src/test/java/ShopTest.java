/*
 * Tests the mall and its shops by driving ShopScreen with key presses: gold purchases, selling,
 * pets, the bag's shop tab, forging, and SMS offers that fail. It also tests the pager and dialog
 * by calling them directly. fresh() clears the dialog, busy, payment wait and SMS connection left
 * by other tests, then starts a new game. mall() opens the shop list at a given row. settle()
 * waits for a payment result, and close() confirms the dialog that follows. Purchases charged by
 * SMS end in failure here, and the tests check that gold, level gates and busy are left as
 * expected.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * 商城与各商店：金币购买、强化、短信计费失败、级别限制；翻页器、消息框、强化成功率
 */
public class ShopTest extends GameHarness {
	/** 新游戏，按右软键进商城，下移 entry 行后确认 */
	static void mall(int entry) {
		fresh();
		press(-7);
		// 商城记得上次的光标
		ShopScreen.resetPager(ShopScreen.shopCursor);
		for (int i = 0; i < entry; i++) {
			press(-2);
		}
		press(-5);
	}

	/** 新游戏；别的测试留下的消息框、待付款一并清掉 */
	static void fresh() {
		// These are static, so a payment still pending from an earlier test would otherwise keep
		// busy set.
		ShopScreen.dialogOpen = ShopScreen.busy = false;
		CommandSender.payWait = 0;
		SmsSender.connection = null;
		newGame();
	}

	/** 等付款结果（一帧或几帧后），结果出来 busy 就清掉 */
	static void settle() {
		// Waits at most ten frames, then requires busy to be clear.
		for (int i = 0; i < 10 && ShopScreen.busy; i++) {
			tick(1);
		}
		assertFalse(ShopScreen.busy);
	}

	/** 消息框开着，按确定关掉，界面读一次回答 */
	static void close() {
		assertTrue(ShopScreen.dialogOpen);
		press(-5);
		assertFalse(ShopScreen.dialogOpen);
		tick(1);
	}

	static Hero hero() {
		return CommandSender.hero;
	}

	static int count(int itemId) {
		Item it = hero().findItemById(itemId);
		return it == null ? 0 : it.count;
	}

	/** 只锁存一个键，交给翻页器 */
	static int pager(byte[] p, int code, boolean menu) {
		// Latches one key for a single update, then hands it to the menu pager or the list pager
		// and returns its result code.
		KeyInput.keyPressed(code);
		KeyInput.update();
		KeyInput.keyReleased(code);
		return menu ? ShopScreen.handlePagerKeys(p) : ShopScreen.handleListKeys(p);
	}

	@Test
	public void rightSoftKeyOpensMall() {
		fresh();
		press(-7);
		assertEquals(15, CommandSender.currentState);
		assertEquals(15, ShopScreen.currentId);
	}

	@Test
	public void equipShopBuysWithGold() {
		mall(0);
		assertEquals(20, CommandSender.currentState);
		assertEquals(12, ShopScreen.currentId);
		Equip e = GameData.getShopEquips((byte) 0)[0];
		// findEquipsById returns null when the hero holds none, so n starts at 0.
		int gold = hero().getGold(), n = hero().findEquipsById(e.id) == null ? 0 : hero().findEquipsById(e.id).length;
		press(-5);
		press(-5);
		// One confirmation buys one copy at the equip's getValue(3) price.
		assertEquals(gold - e.getValue(3), hero().getGold());
		assertEquals(n + 1, hero().findEquipsById(e.id).length);
		close();
	}

	@Test
	public void itemShopBuysCountAndSellsBack() {
		mall(8);
		assertEquals(22, CommandSender.currentState);
		assertEquals(11, ShopScreen.currentId);
		Item it = GameData.getItemsOfType((byte) 1)[0];
		int gold = hero().getGold(), n = count(it.id), price = it.getAttr(1);
		press(-5);
		// Up raises the amount to buy from 1 to 2, so the cost is 2 × getAttr(1).
		press(-1);
		press(-5);
		assertEquals(gold - 2 * price, hero().getGold());
		assertEquals(n + 2, count(it.id));
		close();
		// 出售页（第一件是它）：卖一个，得半价
		press(-4);
		press(-5);
		press(-5);
		assertEquals(n + 1, count(it.id));
		assertEquals(gold - 2 * price + price / 2, hero().getGold());
	}

	@Test
	public void petShopPetJoinsHero() {
		mall(7);
		assertEquals(23, CommandSender.currentState);
		assertEquals(19, ShopScreen.currentId);
		ShopScreen.resetPager(ShopScreen.petShopPager);
		int gold = hero().getGold();
		press(-5);
		// The left soft key confirms the pet purchase, and the pet takes summon slot 0.
		press(-6);
		assertEquals(gold - ShopScreen.petPrices[0], hero().getGold());
		assertEquals(ShopScreen.petShopKinds[0], Summon.slots[0].kind);
		close();
	}

	@Test
	public void bagShopTabBuysWithGold() {
		fresh();
		press(-6);
		assertEquals(14, ShopScreen.currentId);
		ShopScreen.serviceMenuCursor[0] = 2;
		press(-5);
		assertEquals(21, ShopScreen.currentId);
		// 从第一页左移到“商城”页
		press(-3);
		assertEquals(3, ShopScreen.bagTabPager[0]);
		Item it = GameData.getItemsOfType((byte) 13)[0];
		int gold = hero().getGold(), n = count(it.id);
		press(-5);
		press(-5);
		assertEquals(gold - it.getAttr(1), hero().getGold());
		assertEquals(n + 1, count(it.id));
		close();
	}

	@Test
	public void forgeEnhancesWithCrystalAndLuckyStones() {
		fresh();
		// The bag is cleared so the equip, crystal and lucky stones land in known slots.
		Hero.clearBag();
		hero().addEquip(0);
		hero().addItem(14);
		for (int i = 0; i < 5; i++) {
			hero().addItem(17);
		}
		press(-7);
		ShopScreen.resetPager(ShopScreen.shopCursor);
		for (int i = 0; i < 6; i++) {
			press(-2);
		}
		press(-5);
		assertEquals(24, CommandSender.currentState);
		assertEquals(10, ShopScreen.currentId);
		// 装备：提示框，背包的装备页里选
		ShopScreen.craftPager[0] = 0;
		press(-5);
		assertEquals(21, ShopScreen.currentId);
		press(-5);
		tick(1);
		press(-5);
		assertEquals(10, ShopScreen.currentId);
		Equip e = Hero.enhanceEquip;
		assertEquals(0, e.id);
		// 水晶石
		press(-2);
		press(-5);
		press(-5);
		tick(1);
		press(-5);
		assertEquals(14, Hero.enhanceCrystal.id);
		assertEquals(10, ShopScreen.currentId);
		// 幸运石放五颗，右软键回到强化界面
		press(-2);
		press(-5);
		press(-5);
		tick(1);
		for (int i = 0; i < 5; i++) {
			press(-5);
		}
		assertEquals(5, Hero.luckyGems.size());
		press(-7);
		assertEquals(10, ShopScreen.currentId);
		// Five lucky stones at +0 reach 100: a base of 50 plus 5 × 10.
		assertEquals(100, hero().getSuccessRate(0));
		press(-2);
		press(-5);
		// Enough frames for the enhance step to finish. It raises the equip's getValue(24) to 1
		// and uses the crystal.
		tick(105);
		assertEquals(1, e.getValue(24));
		assertNull(Hero.enhanceCrystal);
		close();
		press(-7);
		assertEquals(15, CommandSender.currentState);
		// After leaving, the enhanced equip is still the object at its bag index.
		assertSame(e, Hero.getBagItem(e.bagIndex));
	}

	@Test
	public void smsGoldOfferFailsAndScreenAnswersAgain() {
		mall(5);
		assertEquals(17, CommandSender.currentState);
		// One frame moves from state 17 to state 27, on screen 20.
		tick(1);
		assertEquals(27, CommandSender.currentState);
		assertEquals(20, ShopScreen.currentId);
		int gold = hero().getGold();
		press(-5);
		assertTrue(ShopScreen.busy);
		settle();
		// The SMS purchase fails and gold is unchanged. The screen still takes keys afterwards:
		// down moves the coupon pager to 1.
		assertEquals(gold, hero().getGold());
		close();
		press(-2);
		assertEquals(1, ShopScreen.getPagerIndex(ShopScreen.couponBytes));
		press(-7);
		assertEquals(15, CommandSender.currentState);
	}

	@Test
	public void lockedLevelCapPromptsAndStaysLocked() {
		fresh();
		CommandSender.levelGates[0][1] = 0;
		Hero.lastPromptedLevel = 0;
		hero().setLevel((short) 20, false);
		// A bare PetData with stats[10] of 100000 gives more than enough experience to pass the
		// level-20 gate.
		PetData m = new PetData();
		m.stats = new int[33];
		m.stats[10] = 100000;
		hero().gainExpFrom(m);
		assertEquals(31, CommandSender.currentState);
		assertEquals(23, ShopScreen.currentId);
		assertEquals(20, hero().stats[0]);
		// 左软键：确认分派和界面各请求一次，只计一次费
		press(-6);
		assertTrue(ShopScreen.busy);
		settle();
		close();
		tick(3);
		assertFalse(ShopScreen.dialogOpen);
		assertEquals(0, CommandSender.levelGates[0][1]);
		assertEquals(20, hero().stats[0]);
		assertEquals(31, CommandSender.currentState);
	}

	@Test
	public void pagerScrollsWrapsAndShowsEmpty() {
		byte[] p = new byte[9];
		// Ten entries with four visible rows. p[0] is the row inside the window, and getPagerIndex
		// is the absolute index. Down returns -5, up -4, confirm -1, back -2, and -3 when nothing
		// moves.
		ShopScreen.initPager(p, 10, 4, (byte) -1, (byte) 1, 20);
		for (int i = 0; i < 3; i++) {
			assertEquals(-5, pager(p, -2, false));
		}
		assertEquals(3, p[0]);
		// 越过末行：窗口下移，光标留在末行
		pager(p, -2, false);
		assertEquals(4, ShopScreen.getPagerIndex(p));
		assertEquals(3, p[0]);
		for (int i = 5; i < 10; i++) {
			pager(p, -2, false);
			assertEquals(i, ShopScreen.getPagerIndex(p));
		}
		pager(p, -2, false);
		assertEquals(0, ShopScreen.getPagerIndex(p));
		assertEquals(-4, pager(p, -1, false));
		assertEquals(9, ShopScreen.getPagerIndex(p));
		assertEquals(-1, pager(p, -5, false));
		assertEquals(-2, pager(p, -7, false));
		// 空表：不动，画“空”
		ShopScreen.initPager(p, 0, 4, (byte) -1, (byte) 1, 20);
		assertEquals(-3, pager(p, -2, false));
		assertEquals(-3, pager(p, -1, false));
		assertEquals(0, ShopScreen.getPagerIndex(p));
		final String[] drawn = new String[1];
		ShopScreen.drawList(new Graphics() {
			public void setColor(int c) {
			}

			public void drawString(String s, int x, int y, int a) {
				drawn[0] = s;
			}
		}, new int[] { 0, 0, 0, 100, 80 }, p, new String[0][], null, true);
		assertEquals("空", drawn[0]);
		// 菜单：上下循环，左右型只认左右
		byte[] menu = new byte[9];
		// A four-entry menu of type 0 wraps on up and down.
		ShopScreen.initPager(menu, 4, 4, (byte) 0, (byte) 1, 20);
		assertEquals(-4, pager(menu, -1, true));
		assertEquals(3, menu[0]);
		assertEquals(-5, pager(menu, -2, true));
		assertEquals(0, menu[0]);
		// Type 1 ignores down (-3) and steps on left, wrapping from 0 to 3.
		ShopScreen.initPager(menu, 4, 4, (byte) 1, (byte) 1, 20);
		assertEquals(-3, pager(menu, -2, true));
		assertEquals(-4, pager(menu, -3, true));
		assertEquals(3, menu[0]);
	}

	@Test
	public void dialogTakesKeysAndAnswersOnce() {
		fresh();
		press(-7);
		ShopScreen.resetPager(ShopScreen.shopCursor);
		ShopScreen.showDialog("?", "确定", "取消", 0);
		// 框开着：商城不动
		press(-2);
		assertTrue(ShopScreen.dialogOpen);
		assertEquals(0, ShopScreen.getPagerIndex(ShopScreen.shopCursor));
		press(-5);
		assertFalse(ShopScreen.dialogOpen);
		assertEquals(1, ShopScreen.dialogAnswer);
		assertEquals(15, ShopScreen.currentId);
		tick(1);
		assertEquals(0, ShopScreen.dialogAnswer);
		ShopScreen.showDialog("?", "确定", "取消", 0);
		press(-6);
		assertEquals(1, ShopScreen.dialogAnswer);
		ShopScreen.showDialog("?", "确定", "取消", 0);
		press(-7);
		assertEquals(2, ShopScreen.dialogAnswer);
		assertEquals(15, CommandSender.currentState);
		// 单键框：右软键也是确定
		ShopScreen.showDialog("?", "确定", null, 0);
		press(-7);
		assertEquals(1, ShopScreen.dialogAnswer);
		// 界面读到回答：金币不够时的购买提示，取消不计费，确定才计费
		mall(8);
		// With gold at 0, buying brings up the purchase prompt. Cancel starts no payment; confirm
		// starts one, which fails and leaves gold at 0.
		hero().addGold(-hero().getGold());
		press(-5);
		press(-5);
		assertTrue(ShopScreen.dialogOpen);
		press(-7);
		tick(1);
		assertFalse(ShopScreen.busy);
		press(-5);
		assertTrue(ShopScreen.dialogOpen);
		press(-5);
		tick(1);
		assertTrue(ShopScreen.busy);
		settle();
		close();
		assertEquals(0, hero().getGold());
		// 收起购买框
		press(-7);
	}

	@Test
	public void forgeSuccessRate() {
		fresh();
		Hero h = hero();
		Hero.luckyGems.removeAllElements();
		// The base rate is 50 at +0 and 10 at +4. Each lucky gem adds 10, capped at 100, so nine
		// gems at +0 give 100, not 140.
		assertEquals(50, h.getSuccessRate(0));
		assertEquals(10, h.getSuccessRate(4));
		Hero.luckyGems.addElement(Item.create(17));
		assertEquals(60, h.getSuccessRate(0));
		assertEquals(20, h.getSuccessRate(4));
		for (int i = 0; i < 8; i++) {
			Hero.luckyGems.addElement(Item.create(17));
		}
		assertEquals(100, h.getSuccessRate(0));
		// 缺装备或水晶石
		Hero.enhanceEquip = null;
		// attemptEnhance returns 1 with no equip, 2 with no crystal, and 3 on a failed roll.
		assertEquals(1, h.attemptEnhance());
		Hero.enhanceEquip = Equip.create(0);
		Hero.enhanceCrystal = null;
		assertEquals(2, h.attemptEnhance());
		// +4 时一成：两种结果都会出现
		boolean failed = false, upgraded = false;
		// Up to 300 tries at 10% to see both outcomes. Failure keeps the equip at +4 and still
		// selected; success raises it to +5 and clears it. The crystal is used either way.
		for (int n = 0; n < 300 && !(failed && upgraded); n++) {
			Equip e = Equip.create(0);
			for (int i = 0; i < 4; i++) {
				e.upgrade();
			}
			Hero.enhanceEquip = e;
			Hero.enhanceCrystal = Item.create(14);
			if (h.attemptEnhance() == 3) {
				failed = true;
				assertEquals(4, e.getValue(24));
				assertSame(e, Hero.enhanceEquip);
			} else {
				upgraded = true;
				assertEquals(5, e.getValue(24));
				assertNull(Hero.enhanceEquip);
			}
			assertNull(Hero.enhanceCrystal);
		}
		assertTrue(failed && upgraded);
		Hero.enhanceEquip = null;
	}

	@Test
	public void pendingPurchaseIgnoresSecondAndFailuresClearBusy() {
		mall(5);
		tick(1);
		press(-5);
		assertEquals(1, CommandSender.payCount);
		// A second request while one is pending is ignored, so payCount stays 1.
		CommandSender.requestPurchase(0, 2);
		assertEquals(1, CommandSender.payCount);
		settle();
		close();
		tick(3);
		assertFalse(ShopScreen.dialogOpen);
		// 各状态的失败回调都清掉 busy 并弹框
		int[] states = { 7, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 31, 32 };
		for (int i = 0; i < states.length; i++) {
			fresh();
			CommandSender.setState((byte) states[i]);
			if (states[i] == 7) {
				ShopScreen.pushScreen(21);
			}
			int gold = hero().getGold();
			CommandSender.requestPurchase(0);
			assertTrue(ShopScreen.busy);
			settle();
			assertEquals(gold, hero().getGold());
			close();
		}
	}
}
