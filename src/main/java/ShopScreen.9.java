import javax.microedition.lcdui.Graphics;

public final class ShopScreen {

	public static boolean dialogOpen;

	public static int tick;
	public static int mode;
	public static int selectedIndex;
	public static int cursor;
	public static int hoverIndex;
	private static int currentId;

	private static Hero player;
	/** Menu options position 可选项坐标值 */
	private static int[][] layoutRects;

	/** 指向当前layoutRect的指针？ */
	private static int[] currentRect;

	public static String[] labels = new String[12];

	public static final short[] attrIndices;

	private static boolean awaitingConfirm;

	public static boolean busy2;
	public static boolean awaitingUpgrade;
	public static int focusIndex;
	public static boolean loaded;

	public static boolean active;
	private static boolean awaitingFeed;
	public static boolean confirmBuyOne;

	public static boolean confirmBuyTwo;
	private static boolean confirmBuy;
	public static int[][] rectTable;
	public static boolean flagAe;
	public static boolean flagAf;
	private static short[] backupLayer;
	public static boolean cancelPending;
	public static boolean flagAi;
	public static boolean flagAj;
	public static boolean flagAk;

	public static final String[] equipLabels;

	public static byte[] commandBuf;

	public static byte[] crystal;
	public static final String[][] shopMenuItems;

	public static boolean flagAp;
	public static boolean flagAq;
	public static boolean busy;

	public static int counterAs;
	public static int counterAt;
	public static final int[] panelBounds;
	public static String chargeText;
	public static boolean flagAB;
	private static boolean coinDialogOpen;
	public static byte[] couponBytes;
	public static int[][] couponTiers;

	public static int chosenPack;
	public static byte drugByte;
	public static boolean flagBr;
	public static boolean flagBs;
	public static boolean flagBt;
	public static int[] drugCounts;
	public static int drugCounter;

	public static final void drawShortcutMenu(Graphics g) {
		layoutRects = getSpriteGroup(0x10c00);
		drawBackdrop(g);
		for (int i = 1; i <= 6; i++) {
			fillRectFromArray(g, layoutRects[i], 0x28191c);
			drawRectFromArray(g, layoutRects[i], 0xf3c54d);
		}
		fillRectFromArray(g, layoutRects[drugByte + 1], 0xffdd86);
		drawRectFromArray(g, layoutRects[drugByte + 1], 0xf3c54d);
		//画技能与药品标题
		fillRectFromArray(g, layoutRects[7], 0x28191c);
		drawRectFromArray(g, layoutRects[7], 0xf3c54d);
		fillRectFromArray(g, layoutRects[8], 0x28191c);
		drawRectFromArray(g, layoutRects[8], 0xf3c54d);
		TextRenderer.drawText(g, "设置技能快捷键", 0,
				layoutRects[7], 17);
		TextRenderer.drawText(g, "设置药品快捷键", 0,
				layoutRects[8], 17);
		for (int i = 0; i <= 3; i++) {
			Item item;
			if ((Hero.quickSlots[i] != -1)
					&& (null != (item = ((Item)Hero.bag[Hero.quickSlots[i]])))) {

				item.draw(g, layoutRects[i + 3], false, true);
			}
		}

		for (int i = 4; i <= 5; i++) {
			if (Hero.quickSlots[i] != -1) {
				drawFrameSprites(g, 1280 + Hero.quickSlots[i],
						layoutRects[i - 3][1] + (layoutRects[i - 3][3] >> 1), layoutRects[i - 3][2]
								+ (layoutRects[i - 3][4] >> 1));
			}
		}
		drawSprite(g, 0x10c00);
	}

	public static final void refreshInfo() {
		refreshInfoLabels();
	}

	public static final void handleLevelInput() {
		if (flagBt) {
			if (tick > 0) {
				flagBt = false;
				CommandSender.setState(CommandSender.previousState);
			}
			return;
		}
		if ((busy)) {
			return;
		}
		if ((flagBr) && (tick > 0)) {
			flagBr = false;
		}
		if ((flagBs) && (tick > 0)) {
			flagBs = false;
		}
		if (KeyInput.isPressed(0x5000)) {
			byte levelIndex = -1;
			for (int i = 0; i < CommandSender.levelLimits.length; i++) {
				if (CommandSender.levelLimits[i][1] == 0) {
					levelIndex = (byte) i;
					CommandSender.limitIndex = (byte) i;
					break;
				}
			}
			
			if (levelIndex == -1) {
				flagBt = true;
				showDialog("所有的级别限制都已开启", "确定", null, 0);
			} else {
				int menu = 0;
				if (levelIndex == 0) {
					menu = 16;
				} else if (levelIndex == 1) {
					menu = 17;
				}
				CommandSender.startCharge(menu);
			}
		} else if (KeyInput.isPressed(0x2000)) {
			KeyInput.clear();
			popScreen();
			CommandSender.setState((byte) 0xf);
		}
		refreshDoubleExpView();
	}

	public static final void drawLevelMenu(Graphics g) {
		drawBackdrop(g);
		layoutRects = getSpriteGroup(0x10b00);
		int top = layoutRects[0][2] - 2;
		int height = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];
		g.setColor(0x483137);
		g.fillRect(32, top, 176, height);
		g.setColor(0xffdd86);
		g.drawRect(32, top, 175, height - 1);
		currentRect = layoutRects[0];
		fillRectFromArray(g, currentRect, 0x28191c);
		drawBevel(g, currentRect, 1);
		currentRect = layoutRects[3];
		fillRectFromArray(g, currentRect, 0x715331);
		drawRectFromArray(g, currentRect, 0xf3c54d);
		drawSprite(g, 0x10b00);
		currentRect = layoutRects[4];
		drawIconText(g, labels[5], currentRect, 2);
		currentRect = layoutRects[1];
		byte levelIndex = -1;
		int iconIndex = 0;
		String text = null;
		for (int i = 0; i < CommandSender.levelLimits.length; i++) {
			if (CommandSender.levelLimits[i][1] == 0) {
				levelIndex = (byte) i;
				break;
			}
		}
		if (levelIndex == -1) {
			text = "所有的级别限制都已开启";
		} else {
			if (levelIndex == 0) {
				iconIndex = 16;
			} else if (levelIndex == 1) {
				iconIndex = 17;
			}
			text = SmsSender.hints[iconIndex + 0];
		}
		TextRenderer.drawText(g, text, 0, currentRect, 20);
		drawSending(g);
	}

	public static final void enableCharge() {
		busy = false;
		flagBr = true;
		CommandSender.levelLimits[CommandSender.limitIndex][1] = 1;
		CommandSender.saveRecord("DS_RMS_CHARGE", 1);
		showDialog(
				(new StringBuffer()).append(CommandSender.levelLimits[CommandSender.limitIndex][0])
						.append("级别限制已开启").toString(), "确定", null,
				0);
		refreshInfo();
	}

	public static final void showUnfinishedSms() {
		busy = false;
		flagBs = false;
		showDialog((new StringBuffer()).append("你还没有完成所有短信，已将你的消费转换成")
				.append(SmsSender.sentCount * SmsSender.repeats[0]).append("放入你的钱包").toString(), "确定", null, 0);
		refreshInfo();
	}

	public static final void tryUpgrade() {
		if (dialogOpen) {
			return;
		}
		
		for (int i = 0; i < CommandSender.levelLimits.length; i++) {
			if ((player.stats[0] <= CommandSender.levelLimits[i][0])
					&& ((player.stats[0] + SmsSender.repeats[3]) > CommandSender.levelLimits[i][0])
					&& (CommandSender.levelLimits[i][1] == 0)) {
				CommandSender.limitIndex = (byte) i;
				CommandSender.setState((byte) 31);
				CommandSender.chargeSource = 2;
				awaitingConfirm = false;
				return;
			}
		}
		
		if (player.stats[0] >= 99) {
			flagAB = true;
			showDialog("已经提升到最高等级", "确定", "", 0);
			return;
		}
		busy = true;
		SmsSender.start2(3);
		awaitingConfirm = false;
	}

	public static final void checkUpgrade() {
		if (awaitingConfirm) {
			for (int i = 0; i < CommandSender.levelLimits.length; i++) {
				if ((player.stats[0] <= CommandSender.levelLimits[i][0])
						&& ((player.stats[0] + SmsSender.repeats[3]) > CommandSender.levelLimits[i][0])
						&& (CommandSender.levelLimits[i][1] == 0)) {
					CommandSender.limitIndex = (byte) i;
					CommandSender.setState((byte) 31);
					CommandSender.chargeSource = 1;
					awaitingConfirm = false;
					return;
				}
			}
			busy = true;
			SmsSender.start2(3);
			awaitingConfirm = false;
		}

	}

	public static final void requestUpgradeTwo() {
		if (awaitingUpgrade) {
			focusIndex = 2;
			busy = true;
			SmsSender.start2(7);
			awaitingUpgrade = false;
		}
	}

	public static final void requestUpgradeOne() {
		if (active) {
			busy = true;
			focusIndex = 1;
			SmsSender.start2(6);
			active = false;
		}
	}

	public static final void confirmFeed() {
		if (awaitingFeed) {
			awaitingFeed = false;
			busy = true;
			SmsSender.start2(8);
		}

	}

	public static final void confirmBuyOneRequest() {
		if (confirmBuyOne) {
			busy = true;
			SmsSender.start2(12);
			confirmBuyOne = false;
		}

	}

	public static final void confirmBuyTwoRequest() {
		if (confirmBuyTwo) {
			busy = true;
			SmsSender.start2(11);
			confirmBuyTwo = false;
		}
	}

	public static final void confirmBuyRequest() {
		if (confirmBuy) {
			confirmBuy = false;
			busy = true;
			SmsSender.start2(0);
		}
	}

	public static final void restoreBackupAndBuy() {
		if (confirmBuy) {
			System.arraycopy(backupLayer, 0, player.layers, 0,
					player.layers.length);
			busy = true;
			SmsSender.start2(0);
			confirmBuy = false;
		}
	}

	public static final void requestPurchase() {
		if (dialogOpen) {
			return;
		}
		busy = true;
		SmsSender.start2(4);
	}

	public static final void confirmCoinDialog() {
		if (coinDialogOpen) {
			coinDialogOpen = false;
			busy = true;
			SmsSender.start2(0);
		}
	}

	public static final void confirmBuyClose() {
		if (confirmBuy) {
			confirmBuy = false;
			busy = true;
			SmsSender.start2(0);
		}
	}

	public static final void chooseFirstLevel() {
		if (dialogOpen) {
			return;
		}
		byte levelIndex = -1;
		for (int i = 0; i < CommandSender.levelLimits.length; i++) {
			if (CommandSender.levelLimits[i][1] == 0) {
				levelIndex = (byte) i;
				CommandSender.limitIndex = (byte) i;
				break;
			}
		}
		if (levelIndex == -1) {
			flagBt = true;
			showDialog("所有的级别限制都已开启", "确定", null, 0);
		} else {
			int menu = 0;
			if (levelIndex == 0) {
				menu = 16;
			} else if (levelIndex == 1) {
				menu = 17;
			}
			busy = true;
			SmsSender.start2(menu);
		}
	}

	public static final void choosePack() {
		if (dialogOpen) {
			return;
		}
		chosenPack = getPagerIndex(couponBytes);
		busy = true;
		SmsSender.request(0, couponTiers[chosenPack][1]);
	}

	public static final void handleAction() {
		switch (CommandSender.state) {
			default :
				break;
			case 7 :
				switch (currentId) {
					case 4 :
						checkUpgrade();
						break;
					case 6 :
						requestUpgradeTwo();
						requestUpgradeOne();
						break;
					case 7 :
						confirmFeed();
						break;
					case 21 :
						confirmBuyClose();
						break;
				}
				break;
			case 8 :
				break;
			case 9 :
			case 10 :
			case 11 :
				break;
			case 13 :
				CommandSender.handleMenuConfirm();
				break;
			case 14 :
				confirmBuyTwoRequest();
				confirmBuyOneRequest();
				break;
			case 15 :
			case 17 :
				break;
			case 18 :
				tryUpgrade();
				break;
			case 19 :
				requestPurchase();
				break;
			case 20 :
				restoreBackupAndBuy();
				break;
			case 21 :
			case 22 :
			case 26 :
				confirmBuyRequest();
				break;
			case 23 :
				confirmCoinDialog();
				break;
			case 24 :
				confirmBuyTwoRequest();
				confirmBuyOneRequest();
				break;
			case 27 :
				choosePack();
				break;
			case 28 :
				CommandSender.handleOrderConfirm();
				break;
			case 29 :
				break;
			case 31 :
				CommandSender.handleLevelChargeConfirm();
				break;
			case 32 :
				chooseFirstLevel();
				break;
			case 33 :
			case 98 :
			case 99 :
			case 100 :
				break;
		}
	}

	public static final void initDrugCounts(int count) {
		drugCounts = new int[count];
		drugCounter = (UiStyle.screenSizes[4] + 50)
				/ (count * 2);
		for (int i = 0; i < drugCounts.length; i++) {
			drugCounts[i] = i * 2 * drugCounter;
		}
	}
}
