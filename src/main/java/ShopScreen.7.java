import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen {
public static int tick;
public static int mode;
public static int selectedIndex;
public static int cursor;
public static int hoverIndex;
public static short[][] mapTiles;
public static short[][][][] frameSprites;
private static Hero player;
private static int[][] layoutRects;
private static int[] currentRect;
private static int scrollOffset2;
public static String[] labels = new String[12];
private static byte[] currentBytes;
public static final short[] attrIndices;
public static String[] attrDeltas;
public static boolean busy2;
public static boolean paused;
public static boolean pending;
public static boolean dirty;
public static boolean loaded;
public static boolean active;
public static boolean active2;
public static byte[] cursorBytes2;
public static int columnCount;
public static boolean closing;
public static boolean craftFailed;
public static boolean confirmed;
public static boolean confirmBuyOne;
public static boolean waiting;
public static boolean bought;
public static boolean buyFailed;
public static short[] iconIds;
public static short[] costs;
public static byte[] iconData;
public static final String[] buySellNames;
public static int frameCount;
public static byte[][] rowBytes;
public static boolean needsRefresh;
public static boolean shown;
public static boolean busy;
public static int sendingDots;
public static final int[] panelBounds;
public static boolean blinkOn;
public static int delayCount;
public static boolean dialogOpen;
public static boolean menuOpen;
public static final int[] levelIds;
public static final int[] buttonRect;
public static String[][] levelNames;
public static boolean buySuccess;
public static int animCounter;
public static int offsetX;
public static int offsetY;
public static int stepCount;
public static int scrollTimer;
public static boolean locked;
public static byte[] couponBytes;
public static int[][] couponTiers;
public static String[][] couponLabels;
public static String[] couponAmounts;
public static int chosenPack;
public static boolean dataReady;
public static boolean exchangeOk;
public static int marqueeOffset;
public static byte[][] bonusBytes;
public static Item[] bagItems;
public static Item[] bonusSlotsAlt;
public static Equip[] bonusItems;
public static Item[] bonusSlotsExtra;
public static String[][][] bonusLabels;
public static int[][] bonusCounts;
public static byte bonusByte;
public static final String[] tabNames;
public static byte[] craftOutput;
public static final short[] drugShorts;

// Draws the minimap: a frame plus one marker per visible actor and object.
private static void drawMapMarkers(Graphics graphics, int[] rect) {
	graphics.setColor(15975757);
	graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
	graphics.setFont(Fonts.smallFont);
	int spare = 0;
	int x = 0;
	int y = 0;
	Object previous = null;
	for(int i = 0; i < Game.actors.length; i++) {
		int kind = -1;
		PetData pet;
		if((pet = Game.actors[i]) != null && pet.hasFlag(8) && pet.hasFlag(16) && !(pet instanceof FallingItem)) {
			if(pet.hasState(32)) {
				kind = 4;
			} else if(pet.hasState(4) || pet.hasState(2)) {
				kind = 1;
			} else if(Game.actorTypes[pet.data[0]] == 1) {
				kind = 3;
			} else if(Game.actorTypes[pet.data[0]] >= 11 && Game.actorTypes[pet.data[0]] <= 35) {
				kind = 2;
			} else if(Game.actorTypes[pet.data[0]] >= 77 && Game.actorTypes[pet.data[0]] <= 80) {
				if(pet.data[3] != 2) kind = 5;
			} else if(Game.actorTypes[pet.data[0]] == 75) {
				kind = 5;
			}
			if(kind >= 0) {
				x = rect[1] + pet.getX() * rect[3] / GameMap.getWidth();
				y = rect[2] + pet.getY() * rect[4] / GameMap.getHeight();
			}
			switch(kind) {
				case 1:
					graphics.setColor(16711680);
					graphics.drawLine(x - 1, y - 1, x - 1, y - 1);
					graphics.drawLine(x + 1, y - 1, x + 1, y - 1);
					graphics.drawLine(x - 1, y + 1, x - 1, y + 1);
					graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
					graphics.drawLine(x, y, x, y);
					break;
				case 2:
					graphics.setColor(16777215);
					graphics.fillRect(x - 1, y - 1, 2, 2);
					break;
				case 3:
					graphics.setColor(16777215);
					graphics.fillRect(x - 1, y - 1, 2, 2);
					break;
				case 4:
					graphics.setColor(65280);
					graphics.fillRect(x - 1, y - 1, 2, 2);
					break;
				case 5:
					graphics.setColor(15975757);
					graphics.fillRect(x - 1, y - 1, 2, 2);
					break;
				default:
					break;
			}
		}
	}
	for(int i = 0; i < Game.objects.length; i++) {
		PetData pet;
		if((pet = Game.objects[i]) != null && pet.hasFlag(8) && pet.hasFlag(16)) {
			int mx = rect[1] + pet.getX() * rect[3] / GameMap.getWidth();
			int my = rect[2] + pet.getY() * rect[4] / GameMap.getHeight();
			graphics.setColor(16777011);
			graphics.drawLine(mx - 1, my, mx + 1, my);
			graphics.drawLine(mx, my - 1, mx, my + 1);
		}
	}
}

public static final void paintTab(Graphics graphics, int tab) {
	Painter.drawPanel(graphics, getPackData(tab)[0], 0);
	if(tab == 131584 || tab == 131585) Painter.drawPanel(graphics, getPackData(tab)[2], 0);
	drawSprite(graphics, tab);
}

public static final int[][] getPackData(int packId) {
	return getSpriteGroup(packId);
}

// Per-screen initialisation, selected by screen id.
private static void runAction(int action) {
	switch(action) {
		case 0:
			return;
		case 1:
			initMenu();
			return;
		case 2:
			return;
		case 3:
			reopenEquipment();
			return;
		case 4:
			initEquipScreen();
			return;
		case 6:
			initPanel();
			return;
		case 7:
			resetSelection();
			return;
		case 8:
			resetPetView();
			return;
		case 9:
			resetSaveState();
			return;
		case 10:
			resetCraftState();
			return;
		case 11:
			initShop();
			return;
		case 12:
			openShop();
			return;
		case 13:
			initSave();
			return;
		case 14:
			closeMenu();
			return;
		case 15:
			refreshScreen();
			return;
		case 16:
			resetState();
			return;
		case 17:
			resetLevelUpFlags();
			return;
		case 18:
			resetDoubleExpFlags();
			return;
		case 19:
			initPetList();
			return;
		case 20:
			init();
			break;
		case 21:
			loadResources();
			return;
		case 22:
			loadSlots();
			return;
		default:
			break;
	}
}

// Per-screen update, selected by screen id.
private static void updateTimer(int action) {
	int dummy = 0;
	scrollOffset2++;
	if(scrollOffset2 > 6) scrollOffset2 = 0;
	switch(action) {
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;
		case 3:
			handleBackKey();
			return;
		case 4:
			updateEquipment();
			return;
		case 6:
			handleConfirmInput();
			return;
		case 7:
			handlePetMenuInput();
			return;
		case 8:
			checkOrderStatus();
			return;
		case 9:
			updateSaveMenu();
			return;
		case 10:
			updateCraftMenu();
			return;
		case 11:
			handleInput();
			return;
		case 12:
			updateTrade();
			return;
		case 13:
			updateSaveMenu2();
			return;
		case 14:
			handleMenuCommand();
			return;
		case 15:
			handleInputCommands();
			return;
		case 16:
			handleKey(Game.pendingCommand);
			return;
		case 17:
			updateLevelUpDialog();
			return;
		case 18:
			updateDoubleExp();
			return;
		case 19:
			updatePetShop();
			return;
		case 20:
			update();
			return;
		case 21:
			handleInput2();
			return;
		case 22:
			moveCursor();
			return;
		case 23:
			advanceState();
			break;
		default:
			break;
	}
}

// Per-screen painting, selected by screen id.
private static void paintItem(Graphics graphics, int part) {
	switch(part) {
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;
		case 3:
			drawEquipPanel(graphics);
			return;
		case 4:
			drawHeader(graphics);
			return;
		case 6:
			drawSkillList(graphics);
			return;
		case 7:
			drawPetDetails(graphics);
			return;
		case 8:
			drawOrderPage(graphics);
			return;
		case 9:
			drawSaveMenu(graphics);
			return;
		case 10:
			drawCraftMenu(graphics);
			return;
		case 11:
			drawShop(graphics);
			return;
		case 12:
			paintShop2(graphics);
			return;
		case 13:
			paintSaveMenu(graphics);
			return;
		case 14:
			paintSlotSelect(graphics);
			return;
		case 15:
			drawShopMenu(graphics);
			return;
		case 16:
			drawPurchaseView(graphics);
			return;
		case 17:
			drawLevelUpDialog(graphics);
			return;
		case 18:
			drawDoubleExpPanel(graphics);
			return;
		case 19:
			drawPetShop(graphics);
			return;
		case 20:
			paintShop(graphics);
			return;
		case 21:
			drawMainMenu(graphics);
			return;
		case 22:
			drawSlotPanel(graphics);
			return;
		case 23:
			drawInfoPanel(graphics);
			break;
		default:
			break;
	}
}

private static void readDataInfo2(String path) {
	try {
		DataInputStream stream;
		mapTiles = new short[(stream = Game.openData(path)).readShort()][];
		for(int i = 0; i < mapTiles.length; i++) {
			mapTiles[i] = new short[stream.readShort()];
			for(int k = 0; k < mapTiles[i].length; k++)
				mapTiles[i][k] = stream.readShort();
		}
		frameSprites = new short[stream.readShort()][][][];
		for(int i = 0; i < frameSprites.length; i++) {
			frameSprites[i] = new short[stream.readShort()][][];
			for(int k = 0; k < frameSprites[i].length; k++) {
				frameSprites[i][k] = new short[stream.readShort()][];
				for(int m = 0; m < frameSprites[i][k].length; m++) {
					frameSprites[i][k][m] = new short[stream.readShort()];
					for(int n = 0; n < frameSprites[i][k][m].length; n++)
						frameSprites[i][k][m][n] = stream.readShort();
				}
			}
		}
		stream.close();
		return;
	} catch (Exception ex) {
		System.out.println("readDataInfo()");
	}
}

private static byte[][] readPicInfo2(String path) {
	try {
		DataInputStream stream;
		byte[][] pics = new byte[(stream = Game.openData(path)).readShort()][];
		short count = stream.readShort();
		for(int i = 0; i < count; i++) {
			short index = stream.readShort();
			int size;
			byte[] pic = new byte[size = stream.readInt()];
			stream.read(pic);
			pics[index] = pic;
		}
		stream.close();
		return pics;
	} catch (Exception ex) {
		System.out.println("readPicInfo()");
		return (byte[][]) null;
	}
}

public static final void drawSending(Graphics graphics) {
	if(busy) {
		sendingDots++;
		if(sendingDots >= 7)
			sendingDots = 0;
		fillRectFromArray(graphics, panelBounds, 2627868);
		drawRectFromArray(graphics, panelBounds, 15975757);
		String text = "\u53d1\u9001\u4e2d";
		for(int i = 0; i < sendingDots / 2; i++)
			text = new StringBuffer().append(text).append(".").toString();
		Painter.drawOutlinedString(graphics, text, 120, (320 - Fonts.lineHeight) / 2, 17, 16777215, 0);
	}
}

public static final void resetLists() {
	for(int i = 0; i < couponTiers.length; i++) {
		couponTiers[i][0] = Billing.repeats[18 + i];
		couponTiers[i][1] = Billing.counts[18 + i];
	}
	for(int i = 0; i < couponAmounts.length; i++)
		couponAmounts[i] = Billing.hints[19 + i];
	for(int i = 0; i < couponLabels.length; i++)
		couponLabels[i][1] = new StringBuffer().append("").append(Billing.counts[18 + i]).toString();
}

public static final void init() {
	resetLists();
	couponBytes = new byte[9];
	initPager(couponBytes, couponLabels.length, 6, (byte)-1, (byte)2, (byte)Fonts.lineHeight + 1);
}

public static final void update() {
	if(dataReady && tick == 1) dataReady = false;
	if(exchangeOk && tick == 1) exchangeOk = false;
	int result = nextState(couponBytes);
	byte pageIndex = getPagerIndex(couponBytes);
	if(result == -1) {
		chosenPack = pageIndex;
		busy = true;
		Game.sendOrder(0, couponTiers[pageIndex][1]);
		return;
	} else if(result == -2) {
		popScreen();
		Game.setState((byte)15);
		return;
	}
}

public static final void paintShop(Graphics graphics) {
	drawBackdrop(graphics);
	layoutRects = getSpriteGroup(68352);
	int top = layoutRects[0][2] - 2;
	int height = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];
	graphics.setColor(4731191);
	graphics.fillRect(32, top, 176, height);
	graphics.setColor(16768390);
	graphics.drawRect(32, top, 175, height - 1);
	drawBevel(graphics, currentRect, 1);
	currentRect = layoutRects[3];
	fillRectFromArray(graphics, currentRect, 7426865);
	drawRectFromArray(graphics, currentRect, 15975757);
	currentRect = layoutRects[4];
	drawIconText(graphics, labels[5], currentRect, 2);
	drawSprite(graphics, 68352);
	currentRect = layoutRects[1];
	drawList(graphics, currentRect, couponBytes, couponLabels, (int[])null, true);
	currentRect = layoutRects[5];
	Painter.drawTextInRect(graphics, couponAmounts[getPagerIndex(couponBytes)], 0, currentRect, 17);
	drawSendingIndicator(graphics);
}

public static final void confirmRecharge() {
	busy = false;
	player.stats[11] += couponTiers[chosenPack][0];
	dataReady = true;
	showDialog("\u6210\u529f\u5145\u503c", "\u786e\u5b9a", null, 0);
	refreshInfoLabels();
}

public static final void exchangeCoins() {
	busy = false;
	int sent = Billing.sentCount;
	exchangeOk = true;
	int amount = 0;
	switch(sent) {
		case 1:
			amount = 0 + couponTiers[0][0];
			break;
		case 2:
			amount = 0 + couponTiers[1][0];
			break;
		case 3:
			amount = 0 + (couponTiers[1][0] + couponTiers[0][0]);
			break;
		case 4:
			amount = 0 + couponTiers[2][0];
			break;
		case 5:
			amount = 0 + (couponTiers[2][0] + couponTiers[0][0]);
			break;
		default:
			break;
	}
	showDialog(new StringBuffer().append("\u5df2\u6210\u529f\u4e3a\u4f60\u5151\u6362").append(amount).append("\u91d1\u5e01").toString(), "\u786e\u5b9a", (String)null, 0);
}

// Moves a pager's cursor on key input; returns -5 moved down, -4 moved up,
// -1 confirm, -2 back, -3 nothing.
public static final int nextState(byte[] pager) {
	if(KeyInput.isPressed(2)) {
		if(pager[2] <= 0)
			return -3;
		if(pager[0] > getPageSize(pager) - 2) {
			if(pager[8] > getPageSize(pager) - 2) {
				pager[8] = 0;
				pager[1]++;
				if(getPagerIndex(pager) >= getPagerCount(pager)) {
					pager[0] = 0;
					pager[8] = 0;
					pager[1] = 0;
				}
			} else if(pager[2] == 1 || getPagerIndex(pager) >= getPagerCount(pager) - 1) {
				pager[0] = 0;
				pager[8] = 0;
				pager[1] = 0;
			} else
				pager[8]++;
		} else if(getPagerIndex(pager) >= getPagerCount(pager) - 1) {
			pager[0] = 0;
			pager[8] = 0;
			pager[1] = 0;
		} else
			pager[0]++;
		return -5;
	} else if(KeyInput.isPressed(1)) {
		if(pager[2] <= 0)
			return -3;
		if(pager[0] < 1) {
			if(pager[8] < 1) {
				pager[1]--;
				if(pager[1] < 0) {
					if(pager[2] == 1) {
						pager[1] = (byte)(pager[2] - 1);
						pager[0] = (byte)(getPageSize(pager) - 1);
						pager[8] = 0;
					} else {
						pager[1] = (byte)(pager[2] - 2);
						pager[0] = (byte)(getPageSize(pager) - 1);
						pager[8] = pager[4];
					}
				} else
					pager[8] = (byte)(getPageSize(pager) - 1);
			} else
				pager[8]--;
		} else
			pager[0]--;
		return -4;
	} else if(KeyInput.isPressed(20480)) {
		return -1;
	} else if(KeyInput.isPressed(8192)) {
		return -2;
	} else
		return -3;
}

public static final void drawList(Graphics graphics, int[] bounds, byte[] pagerState, String[][] entries, int[] icons, boolean highlight) {
	byte selectedRow = pagerState[0];
	byte page = pagerState[1];
	byte offset = pagerState[8];
	byte rowsPerPage = pagerState[3];
	int count = getPagerCount(pagerState);
	int spare1 = 0;
	int spare2 = 0;
	int spare3 = 0;
	int spare4 = 0;
	int spare5 = 0;
	int spare6 = 0;
	if(count == 0) {
		graphics.setColor(16777215);
		graphics.drawString("\u7a7a", bounds[1] + bounds[3] / 2, bounds[2] + bounds[4] / 2 - Fonts.lineHeight / 2, 17);
		return;
	}
	for(int row = 0; row < rowsPerPage; row++) {
		int index;
		if((index = page * rowsPerPage + offset + row) >= count)
			return;
		int x = bounds[1];
		int y = row * pagerState[7] + bounds[2];
		int width = bounds[3];
		byte rowHeight = pagerState[7];
		int color;
		if(row == selectedRow) {
			if(highlight) {
				Painter.fillColorRect(graphics, x, y, width, rowHeight, -1610283771);
				color = 16711680;
			} else
				color = 16777215;
		} else {
			Painter.fillColorRect(graphics, x, y + 1, width, rowHeight - 2, 2627868);
			color = 16777215;
		}
		graphics.setColor(color);
		if(pagerState[6] > 1) {
			int bracketStart = entries[index][1].indexOf("]");
			int bracketEnd = -1;
			if(bracketStart != -1) bracketEnd = entries[index][1].indexOf("[", bracketStart);
			graphics.getFont().stringWidth("\u6c49\u5b57");
			int widthA;
			if(bracketEnd != -1)
				widthA = graphics.getFont().stringWidth(entries[index][1].substring(bracketStart, bracketEnd));
			else
				widthA = graphics.getFont().stringWidth(entries[index][1]);
			Painter.drawTextInBox(graphics, entries[index][1], 0, x + width - widthA, y, widthA, graphics.getFont().getHeight(), 20);
		}
		if(pagerState.equals(currentBytes)) {
			Painter.drawTextInBox(graphics, entries[index][0], 0, x, y, bounds[3], graphics.getFont().getHeight(), 20);
			int bracketStart = entries[index][1].indexOf("]");
			int bracketEnd = -1;
			if(bracketStart != -1) bracketEnd = entries[index][0].indexOf("[", bracketStart);
			int width2 = graphics.getFont().stringWidth("\u6c49\u5b57");
			if(bracketEnd != -1) width2 = graphics.getFont().stringWidth(entries[index][0].substring(bracketStart, bracketEnd));
			if(icons != null && icons[index] != -1) drawFrameSprites(graphics, icons[index], x + width2 + 11, y + 11);
		} else if(icons != null && icons[index] != -1) {
			Painter.drawTextInBox(graphics, entries[index][0], 0, x + 22, y, bounds[3], graphics.getFont().getHeight(), 20);
			drawFrameSprites(graphics, icons[index], x + 11, y + 11);
		} else
			Painter.drawTextInBox(graphics, entries[index][0], 0, x, y, bounds[3], graphics.getFont().getHeight(), 20);
	}
}

public static final void resetPager(byte[] pager) {
	pager[1] = 0;
	pager[0] = 0;
	pager[8] = 0;
}

private static final void loadResources() {
	readDataInfo2(Game.dataFile);
	bagItems = player.findItems(drugShorts, true);
	bonusSlotsAlt = player.findItems(drugShorts, false);
	bonusItems = player.getAllEquips();
	bonusSlotsExtra = ItemData.getItemsOfType((byte)13);
	bonusLabels = new String[tabNames.length][][];
	bonusCounts = new int[tabNames.length][];
	bonusBytes = new byte[tabNames.length][9];
	resetPagerPage(craftOutput);
	loadLists();
	craftOutput[0] = bonusByte;
}

private static void fillItems(Item[] items, String[][] texts, int[] values, int mode) {
	for(int i = 0; i < items.length; i++) {
		texts[i][0] = items[i].name;
		if(mode == 1)
			texts[i][1] = new StringBuffer().append(" ").append(items[i].count).toString();
		else if(mode == 2)
			texts[i][1] = new StringBuffer().append(" ").append(items[i].getProperty(1)).toString();
		values[i] = 512 + items[i].getProperty(10);
	}
}

private static void loadLists() {
	bagItems = player.findItems(drugShorts, true);
	bonusSlotsAlt = player.findItems(drugShorts, false);
	bonusItems = player.getAllEquips();
	bonusSlotsExtra = ItemData.getItemsOfType((byte)13);
	if(bagItems != null) {
		bonusLabels[0] = new String[bagItems.length][2];
		bonusCounts[0] = new int[bagItems.length];
		initPager(bonusBytes[0], bagItems.length, 65 / (Fonts.lineHeight > 20 ? Fonts.lineHeight : 20), (byte)-1, (byte)2, (byte)Fonts.lineHeight > 20 ? Fonts.lineHeight : 20);
		fillItems(bagItems, bonusLabels[0], bonusCounts[0], 1);
	} else
		setPagerItemCount(bonusBytes[0], 0);
	if(bonusSlotsAlt != null) {
		bonusLabels[1] = new String[bonusSlotsAlt.length][2];
		bonusCounts[1] = new int[bonusSlotsAlt.length];
		initPager(bonusBytes[1], bonusSlotsAlt.length, 65 / (Fonts.lineHeight > 20 ? Fonts.lineHeight : 20), (byte)-1, (byte)2, (byte)Fonts.lineHeight > 20 ? Fonts.lineHeight : 20);
		fillItems(bonusSlotsAlt, bonusLabels[1], bonusCounts[1], 1);
	} else
		setPagerItemCount(bonusBytes[1], 0);
	if(bonusItems != null) {
		bonusLabels[2] = new String[bonusItems.length][2];
		bonusCounts[2] = new int[bonusItems.length];
		initPager(bonusBytes[2], bonusItems.length, 65 / (Fonts.lineHeight > 20 ? Fonts.lineHeight : 20), (byte)-1, (byte)2, (byte)Fonts.lineHeight > 20 ? Fonts.lineHeight : 20);
		for(int i = 0; i < bonusItems.length; i++) {
			bonusLabels[2][i][0] = new StringBuffer().append("[/c=").append(ItemData.qualityColors[bonusItems[i].getProperty(24)]).append("]").append(bonusItems[i].name).append("[/c=16777215]").toString();
			bonusLabels[2][i][1] = " 1";
			bonusCounts[2][i] = 256 + bonusItems[i].getProperty(20);
		}
	} else
		setPagerItemCount(bonusBytes[2], 0);
	if(bonusSlotsExtra != null) {
		bonusLabels[3] = new String[bonusSlotsExtra.length][2];
		bonusCounts[3] = new int[bonusSlotsExtra.length];
		initPager(bonusBytes[3], bonusSlotsExtra.length, 65 / (Fonts.lineHeight > 20 ? Fonts.lineHeight : 20), (byte)-1, (byte)2, (byte)Fonts.lineHeight > 20 ? Fonts.lineHeight : 20);
		fillItems(bonusSlotsExtra, bonusLabels[3], bonusCounts[3], 2);
	} else
		setPagerItemCount(bonusBytes[3], 0);
	refreshInfoLabels();
}
}
