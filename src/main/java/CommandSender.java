/*
 * Runs the game on one canvas with a loop thread: each pass polls KeyInput, calls update, repaints
 * synchronously, then sleeps so a pass lasts about 70 ms. currentState steers both update and
 * paint. State 2 is the title menu, state 4 is play on the map, and every other state is driven by
 * ShopScreen's screen stack, onto which setState pushes the screen mapped to the new state.
 * Purchases are deferred: requestPurchase records the charge and the state it began in, and a
 * countdown in update later calls finishPurchase, which routes the result to a ShopScreen callback
 * chosen by that saved state. Saves and purchase records go through RecordStore as byte records,
 * and writeRecord pads the store so the target record ID exists.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * 主画布：游戏循环、状态机、存档与计费
 */
public class CommandSender extends Canvas implements Runnable {
	/** 推荐页右软键“返回”时回到的状态（标题菜单） */
	public static final byte BACK_SCREEN = 2;

	// 状态
	public static byte currentState, previousState = 4, returnState, backTarget, backCode = 15, loadedState = 4;
	/**
	 * lastSetState only changes in setState, while openChest assigns currentState directly, so the
	 * two can differ.
	 */
	public static int lastSetState, pendingCommand;

	// 主角与地图角色的表（下标为角色类型）
	public static Hero hero;
	public static PetData[] objects = new PetData[0];
	/**
	 * Indexed by attrs[0]. isType tests relationFlags: bit 32 marks the hero side (types 0 and 2),
	 * bit 1 the side whose deaths give experience and drops, and bit 2 turns on monster AI (types
	 * 3 and 4 have both). An actorTypes value of 77 marks a chest for openChest.
	 */
	public static byte[] relationFlags = { 32, 0, 32, 3, 3, 0 }, actorTypes = { 0, 0, 0, 11, 12, 77 };
	public static short[] defaultSprites = { 2, 8, 4, 9, 9, 10 };

	// 等级限制 {等级, 已开启}
	public static int[][] levelGates = { { 20, 0 }, { 40, 0 } };
	/**
	 * Selects the charge point in handleLevelChargeConfirm: 0 gives charge 16, and any other value
	 * gives 17.
	 */
	public static byte gateIndex;
	public static int promptMode;

	// 任务：{标题, 说明} 两项一个任务
	public static Vector questEntries = new Vector();
	/**
	 * Title and description of the one quest that newGame starts.
	 */
	public static String[] questTexts = { "初入江湖", "村外的山林里妖兽横行，去打败它们，顺便找找林中的宝箱。" };
	public static byte[] questStates = new byte[1];
	public static int[] gameVars = new int[64];

	// 宝箱
	public static boolean chestMode, chestWaiting, chestOpened, chestFailed, keyPrompt;
	public static int chestRollRange = 100;
	static PetData chest;

	// 声音
	public static boolean soundEnabled = true;
	public static int musicId = -1, musicLoop = -1;
	public static Player musicPlayer, soundPlayer;

	public static String dataFile, pendingMessage;
	public static boolean transformUnlocked = true, skillsLocked;
	public static int displayMode = 2;
	public static boolean displayPrimary = true, displaySecondary = true;
	public static boolean scrollBack;
	public static int scrollX, scrollY;
	/**
	 * Filled by loadSaveSlots, and the array is handed out as is by getSaveSlotNames.
	 */
	public static boolean[] saveSlotUsed = new boolean[2];
	static String[] slotNames = new String[2];

	static boolean running;
	/** 标题画面：0菜单 1关于 2帮助 3精品推荐 */
	static int menuIndex, titleMode, deadTicks;
	static String[] pageLines;
	/** 等待处理的购买：计费点、短信条数（0为计费点默认）、发起时的状态、剩余帧数 */
	static int payCharge, payCount, payWait;
	static byte payState;

	static final String[] TITLES = { "初出茅庐" };
	static final String ABOUT = "武侠 1.0|仗剑江湖，斩妖除魔，收服精灵，打造神兵。";
	static final String HELP = "方向键/2468：移动，连按两次冲刺|确定/5：攻击|1 3 7 9：快捷物品|* #：快捷技能|0：切换显示|左软键：菜单|右软键：商城";

	/**
	 * init must run before setState so the UI data is loaded, and running must be true before the
	 * thread starts, otherwise run exits at once.
	 */
	public CommandSender() {
		setFullScreenMode(true);
		init();
		setState((byte) 2);
		running = true;
		new Thread(this).start();
	}

	/** 读入数据，只做一次 */
	public static void init() {
		// dataFile doubles as the marker that data was read, so later calls return at once.
		if (dataFile != null) {
			return;
		}
		dataFile = "/ui/ui.dat";
		ShopScreen.loadUi();
		// The read order must match saveRecord: one byte per level gate, the double-experience
		// flag, then one short array per skill. On a first run the store does not exist, the
		// exception is swallowed and the defaults stay. A read that fails partway leaves the
		// fields read before it overwritten.
		try {
			DataInputStream in = readRecord("DS_RMS_CHARGE", 1);
			for (int i = 0; i < levelGates.length; i++) {
				levelGates[i][1] = in.readByte();
			}
			Hero.doubleExp = in.readBoolean();
			for (int i = 0; i < GameData.skillTable.length; i++) {
				GameData.skillTable[i] = TextRenderer.readShorts(in);
			}
		} catch (Exception e) {
		}
	}

	/** 结束游戏循环并退出程序 */
	public static void release() {
		// The guard makes notifyDestroyed run only once. Clearing running ends the while loop in
		// run.
		if (running) {
			running = false;
			CMIDlet.instance.notifyDestroyed();
		}
	}

	public void run() {
		while (running) {
			long t = System.currentTimeMillis();
			try {
				KeyInput.update();
				update();
				repaint();
				serviceRepaints();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// t becomes what is left of the 70 ms budget: a 20 ms frame sleeps 50 ms, and a 90 ms
			// frame gives -20, so it sleeps only 1 ms.
			t = 70 - System.currentTimeMillis() + t;
			try {
				Thread.sleep(t > 1 ? t : 1);
			} catch (Exception e) {
			}
		}
	}

	protected void keyPressed(int code) {
		KeyInput.keyPressed(code);
	}

	protected void keyReleased(int code) {
		KeyInput.keyReleased(code);
	}

	static void update() {
		// With payWait set to 2, the first update brings it to 1 and the second brings it to 0 and
		// completes the purchase.
		if (payWait > 0 && --payWait == 0) {
			finishPurchase();
		}
		switch (currentState) {
		case 2:
			if (titleMode == 3) {
				MainMenu.tick();
			} else if (titleMode > 0) {
				// 28672 is 4096|8192|16384, the three masks state 4 tests one by one, so any of
				// them leaves the About or Help page.
				if (KeyInput.isPressed(28672)) {
					titleMode = 0;
				}
			} else if (KeyInput.isPressed(1)) {
				// Adding 4 modulo 5 steps back with wraparound, so going up from 0 gives 4.
				menuIndex = (menuIndex + 4) % 5;
			} else if (KeyInput.isPressed(2)) {
				menuIndex = (menuIndex + 1) % 5;
			} else if (KeyInput.isPressed(20480)) {
				KeyInput.clear();
				switch (menuIndex) {
				case 0:
					newGame();
					break;
				case 1:
					setState((byte) 12);
					break;
				case 4:
					MainMenu.hasBackButton = false;
					MainMenu.load();
					titleMode = 3;
					break;
				// Reached for menu entries 2 and 3: titleMode becomes 1 (About text) or 2 (Help
				// text).
				default:
					titleMode = menuIndex - 1;
					pageLines = MainMenu.wrapText(titleMode == 1 ? ABOUT : HELP, MainMenu.titleFont, 200);
				}
			}
			return;
		case 4:
			if (hero.stats[4] <= 0) {
				// 主角死亡：倒地片刻后回到标题
				World.update();
				// The world keeps updating so the death animation plays. After 31 frames the game
				// returns to the title.
				if (++deadTicks > 30) {
					setState((byte) 2);
				}
				return;
			}
			if (KeyInput.isPressed(4096)) {
				KeyInput.clear();
				setState((byte) 7);
				return;
			}
			if (KeyInput.isPressed(8192)) {
				KeyInput.clear();
				setState((byte) 15);
				return;
			}
			if (KeyInput.isPressed(16384)) {
				openChest();
			}
			World.update();
			Hero.tickSlots();
			return;
		}
		// Every state other than 2 and 4 reaches this point, which means a screen-stack state.
		if (KeyInput.isPressed(4096)) {
			ShopScreen.handleAction();
		}
		ShopScreen.refreshCurrentScreen();
		// chestMode stays set while the bag is open for a key. Once chestWaiting is cleared, the
		// result is reported once and play resumes.
		if (chestMode && !chestWaiting) {
			// 钥匙已用：报告结果，开箱掉出宝物
			chestMode = false;
			if (chestOpened) {
				// Action 2 marks the chest as opened, and openChest skips chests in that action.
				// The drop uses the same spawn kind as a monster's money drop, with an amount of
				// 500.
				chest.setAction((short) 2);
				FallingItem.spawn((byte) 2, 500).placeAt(chest.getX(), chest.getY());
			}
			hero.showPopup(0, chestOpened ? "宝箱打开了" : "开锁失败");
			chestOpened = chestFailed = false;
			setState((byte) 4);
		}
	}

	/** 主角身边有未开的宝箱：打开背包选钥匙 */
	static void openChest() {
		// Picks the first listed chest within 32 px on both axes that is not in action 2.
		for (int i = 0; i < World.activeCount; i++) {
			PetData p = World.entities[World.entityIds[i]];
			if (p != null && actorTypes[p.attrs[0]] == 77 && p.attrs[3] != 2 && Math.abs(p.getX() - hero.getX()) < 32
					&& Math.abs(p.getY() - hero.getY()) < 32) {
				KeyInput.clear();
				chest = p;
				chestMode = chestWaiting = true;
				ShopScreen.choosingChestKey = true;
				ShopScreen.setGame(hero);
				// Sets currentState directly instead of calling setState, so the stack is not
				// cleared and screen 21 is pushed in place of the usual screen 14.
				currentState = 7;
				ShopScreen.pushScreen(21);
				ShopScreen.bagTabPager[0] = 1;
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		switch (currentState) {
		case 2:
			if (titleMode == 3) {
				MainMenu.render(g);
				return;
			}
			MainMenu.clearBackground(g, 0, 0, 0);
			if (titleMode == 0) {
				MainMenu.drawText(g, "武侠", -1, 60, 0xF3C54D, 0, Graphics.LEFT | Graphics.TOP);
				for (int i = 0; i < 5; i++) {
					MainMenu.drawText(g, UiStyle.titleMenuLabels[i], -1, 130 + i * 30, i == menuIndex ? 0xFFFF00 : 0xFFFFFF, 0, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				MainMenu.drawLines(g, pageLines, 20, 40, 0xFFFFFF, 0, Graphics.LEFT | Graphics.TOP);
				MainMenu.drawFooter(g, "", "返回");
			}
			return;
		case 4:
			World.paint(g);
			scrollBack = !displaySecondary;
			if (displayPrimary || displaySecondary) {
				ShopScreen.drawStatusBars(g, 0);
			}
			return;
		}
		ShopScreen.drawScreenStack(g);
	}

	/** 新游戏：地图、主角的初始属性和背包、第一个任务 */
	static void newGame() {
		// World.load resets the map before the bag, slots and summons are rebuilt and the starting
		// items are granted.
		World.load();
		Hero.clearBag();
		Hero.resetQuickSlots();
		Hero.clearSlotTimers();
		Hero.transformed = false;
		Summon.clearAll();
		Hero.bagSize = 25;
		hero.addItem(0);
		hero.addItem(0);
		hero.addItem(0);
		hero.addItem(2);
		hero.addItem(8);
		hero.addEquip(0);
		hero.addGold(500);
		questEntries.removeAllElements();
		// An entry of new int[1] holds quest index 0, the same shape loadGame rebuilds for each
		// quest state that is not zero.
		questEntries.addElement(new int[1]);
		questStates = new byte[1];
		questStates[0] = 1;
		gameVars = new int[64];
		setState((byte) 4);
	}

	/** 切换状态，进入界面状态时压入它的界面 */
	public static void setState(byte s) {
		// State 8 is treated as the play state 4.
		if (s == 8) {
			s = 4;
		}
		ShopScreen.setGame(hero);
		int screen = -1;
		switch (s) {
		case 2:
		case 4:
			// The title and play states pop every screen until currentId turns negative.
			while (ShopScreen.currentId >= 0) {
				ShopScreen.popScreen();
			}
			KeyInput.clear();
			deadTicks = titleMode = 0;
			break;
		case 7:
			screen = 14;
			break;
		case 12:
			screen = 13;
			break;
		case 15:
			screen = 15;
			break;
		case 17:
		case 18:
		case 19:
			// Maps 17, 18 and 19 to screens 16, 17 and 18.
			screen = s - 1;
			break;
		case 20:
			// backTarget is read here and reset to 0 below, so callers must set it right before
			// calling setState.
			ShopScreen.specialReturn = backTarget == 2;
			screen = 12;
			break;
		case 21:
		case 22:
		case 26:
			ShopScreen.bagMode = backTarget == 2;
			// Category 0, 1 or 2 for states 21, 22 and 26.
			ShopScreen.setCategory((byte) (s == 21 ? 0 : s == 22 ? 1 : 2));
			screen = 11;
			break;
		case 23:
			screen = 19;
			break;
		case 24:
			screen = 10;
			break;
		case 27:
			screen = 20;
			break;
		case 30:
			screen = 22;
			break;
		case 31:
		case 32:
			screen = 23;
		}
		backTarget = 0;
		if (screen >= 0) {
			ShopScreen.pushScreen(screen);
		}
		currentState = s;
		lastSetState = s;
	}

	/** 发起购买；一帧以后在游戏线程里发短信并回调结果 */
	public static void requestPurchase(int charge) {
		requestPurchase(charge, 0);
	}

	public static void requestPurchase(int charge, int count) {
		// busy is set even when the request is dropped below.
		ShopScreen.busy = true;
		// Only one purchase can be pending; a second request during the countdown is ignored.
		if (payWait > 0) {
			return;
		}
		payCharge = charge;
		payCount = count;
		// Remembering the state lets the result reach the screen that asked for it, even if the
		// state changes during the wait.
		payState = currentState;
		payWait = 2;
	}

	static void finishPurchase() {
		// A count of 0 takes the single-charge path with only the charge point.
		boolean paid = payCount > 0 ? SmsSender.request(payCharge, payCount) : SmsSender.start2(payCharge);
		switch (payState) {
		case 7:
			if (paid) ShopScreen.dispatchPurchaseSuccess(); else ShopScreen.dispatchPurchaseFailure();
			break;
		case 14:
		case 24:
			if (paid) ShopScreen.completeCrystalPurchase(); else ShopScreen.failCrystalPurchase();
			break;
		case 17:
			if (paid) ShopScreen.onChargeSuccess(); else ShopScreen.onPurchaseFailed();
			break;
		case 18:
			if (paid) ShopScreen.onLevelUpConfirmed(); else ShopScreen.onLevelInfo();
			break;
		case 19:
			if (paid) ShopScreen.onDoubleExpBought(); else ShopScreen.onUnfinishedSms();
			break;
		case 20:
			if (paid) ShopScreen.onPurchaseSuccess2(); else ShopScreen.onPurchaseFailed3();
			break;
		case 21:
		case 22:
		case 26:
			if (paid) ShopScreen.completeGoodsPurchase(); else ShopScreen.failGoodsPurchase();
			break;
		case 23:
			if (paid) ShopScreen.onBuySuccess(); else ShopScreen.onBuyFailed();
			break;
		case 27:
			if (paid) ShopScreen.confirmRecharge(); else ShopScreen.exchangeCoins();
			break;
		case 31:
		case 32:
			if (paid) ShopScreen.enableCharge(); else ShopScreen.showUnfinishedSms();
		}
		// Only failure clears busy here. A failure in a state without a case still clears it, but
		// no callback runs.
		if (!paid) {
			ShopScreen.busy = false;
		}
	}

	public static void handleMenuConfirm() {
	}

	public static void handleOrderConfirm() {
	}

	/** 到达等级限制时确认开启 */
	public static void handleLevelChargeConfirm() {
		requestPurchase(gateIndex == 0 ? 16 : 17);
	}

	/**
	 * Returns the first empty entity slot, or -1 when the table is full.
	 */
	public static int findFreeIndex() {
		for (int i = 0; i < World.entities.length; i++) {
			if (World.entities[i] == null) {
				return i;
			}
		}
		return -1;
	}

	public static void playSound(byte id) {
		if (soundEnabled) {
			// Closes the previous effect first so only one plays. On the first call the player is
			// null, and release catches the resulting exception.
			TextRenderer.release(soundPlayer);
			soundPlayer = null;
			try {
				soundPlayer = Manager.createPlayer(CommandSender.class.getResourceAsStream("/sound/" + id + ".wav"), "audio/x-wav");
				soundPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	public static void playMusic(int id, int loop) {
		// musicId is recorded before loading, so it stays set even if the player cannot be
		// created. A loop of -1 makes a MIDP player loop without end.
		musicId = id;
		TextRenderer.release(musicPlayer);
		musicPlayer = null;
		try {
			musicPlayer = Manager.createPlayer(CommandSender.class.getResourceAsStream("/sound/m" + id + ".mid"), "audio/midi");
			musicPlayer.setLoopCount(loop);
			musicPlayer.start();
		} catch (Exception e) {
		}
	}

	public static DataInputStream openData(String path) {
		return new DataInputStream(CommandSender.class.getResourceAsStream(path));
	}

	/** 画图片的一块：先锚点后变换 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int anchor, int transform) {
		// The wrapper takes anchor before transform, while Graphics.drawRegion takes the transform
		// before the destination. A null image draws nothing.
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
		}
	}

	/** 在界面后面画地图 */
	public static void drawBackground(Graphics g) {
		// Resets the clip to the full 240x320 screen before drawing the map.
		g.setClip(0, 0, 240, 320);
		World.paint(g);
	}

	/** 称号 */
	public static String nameOf(int id) {
		return TITLES[id];
	}

	/** 记下已购买的内容（等级限制、双倍经验、技能） */
	public static void saveRecord(String name, int record) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			// The layout is gate bytes, then the double-experience flag, then skill arrays, which
			// is the order init reads back.
			for (int i = 0; i < levelGates.length; i++) {
				o.writeByte(levelGates[i][1]);
			}
			o.writeBoolean(Hero.doubleExp);
			for (int i = 0; i < GameData.skillTable.length; i++) {
				TextRenderer.writeShorts(GameData.skillTable[i], o);
			}
			writeRecord(name, record, b.toByteArray());
		} catch (Exception e) {
		}
	}

	public static boolean saveGame(String name, int record) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			// The level label comes first so loadSaveSlots can show a slot with one readUTF; level
			// 12 gives "12级".
			o.writeUTF(hero.stats[0] + "级");
			hero.save(o);
			Hero.saveQuickSlots(o);
			Summon.saveAll(o);
			// questStates is written without a length, so loadGame fills an array of the current
			// length and the two lengths must match.
			o.write(questStates);
			writeRecord(name, record, b.toByteArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean loadGame(String name, int record) {
		try {
			DataInputStream in = readRecord(name, record);
			in.readUTF();
			// The map is reloaded before the hero and summons are read, so restored summons go
			// into a fresh entity table.
			World.load();
			hero.load(in);
			Hero.loadQuickSlots(in);
			Summon.loadAll(in);
			in.readFully(questStates);
			Summon.active = null;
			for (int i = 0; i < Summon.slots.length; i++) {
				// Each saved summon is moved into its slot, gets its name back, has kinds below 4
				// rebuild their head table, and is registered in the entity table at its attrs[1]
				// index.
				Summon p = Summon.slots[i] = Summon.savedSummons[i];
				if (p != null) {
					p.name = Summon.NAMES[p.kind];
					if (p.kind < 4) {
						p.headTable = null;
						p.setHeadEntry(0, p.kind, 0);
					}
					World.entities[p.attrs[1]] = p;
				}
			}
			Summon.setActive(Summon.savedSlot);
			hero.restoreQuickSlots(hero.copyQuickSlots());
			questEntries.removeAllElements();
			// Rebuilds the quest list from each quest whose state is not zero.
			for (int i = 0; i < questStates.length; i++) {
				if (questStates[i] != 0) {
					questEntries.addElement(new int[] { i });
				}
			}
			loadedState = 4;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 读两个存档的标题 */
	public static void loadSaveSlots() {
		// Uses records 1 and 2 of the game store. A missing store or record marks the slot unused
		// and labels it "空".
		for (int i = 0; i < 2; i++) {
			try {
				slotNames[i] = readRecord("DS_RMS_GAME", i + 1).readUTF();
				saveSlotUsed[i] = true;
			} catch (Exception e) {
				slotNames[i] = "空";
				saveSlotUsed[i] = false;
			}
		}
	}

	public static String[] getSaveSlotNames() {
		return slotNames;
	}

	static void writeRecord(String name, int record, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			// Record IDs start at 1, so empty records are added until the target exists. In a new
			// store with target 2, IDs 1 and 2 are added, then record 2 is set.
			while (rs.getNextRecordID() <= record) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(record, data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	static DataInputStream readRecord(String name, int record) throws Exception {
		// The store is opened without creating it, so a missing store throws to the caller.
		// getRecord returns a copy of the bytes, so closing before the stream is read is fine.
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(record)));
		} finally {
			rs.closeRecordStore();
		}
	}
}
