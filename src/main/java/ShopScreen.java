import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI界面类
 */
public final class ShopScreen {
	public static int  tick;
	public static int		mode;
	public static int			selectedIndex;
	public static   int 			hoverIndex;

	public static short 	mapTiles[][];		// 子图数据 {图片ID(<0为跳过), x, y, 宽, 高, [变换]}

	public static short frameSprites[][][][];

	final private static int	screenBounds[] = { 0, 0, 0,240,320 };	// 全屏

	private static Image images[] = new Image[19];

	private static int		currentId;

	private static int idStack[] = new int[15];
	private static int     pendingIndex = -1;

	private static Hero    player;

	private static int     layoutRects[][];

	private static int     currentRect[];
	private static  int myDoubleHitUseCount;

	public static String[] labels = new String[12];
	private static short[] barValues = new short[2];

	private static byte           currentBytes[];
	private static String         currentNames[][];
	private static int      currentFlags[];
	private static byte[] scrollStates[];
	private static int[] equippedIds;
	private static int[] slotIndexes[];
	private static String[] slotItemLabels[][];
	private static int slotFlags[][];
	private static boolean equipMode;
	private static int      activeSlot;

	public static final short[] attrIndices;
	public static String[] attrDeltas;

	private static boolean awaitingConfirm;
	public static boolean  loaded;

	private static short[] backupLayer;

	public static byte[] commandBuf;
	public static boolean busy;
	public static boolean levelUpPending;
	public static boolean purchaseFailed;
	public static int requiredLevel;
	public static boolean canEquipNotice;
	public static boolean levelShortNotice;
	public static boolean eventFlag;
	public static int failAction;
	public static boolean doubleExpPending;
	public static boolean stateFlag;
	public static boolean doubleExpActive;

	public static final int[] levelIds;

	public static  int     scrollX;
	public static  int            scrollTimer;

	public static final void drawFrameSprites(Graphics g,int packed,int centerX,int centerY) {
		int id       = (packed >> 16) & 0xFF;
		int state    = (packed >> 8)  & 0xFF;
		int frameIdx = (packed >> 0)  & 0xFF;

		final short[] frameData = frameSprites[id][state][frameIdx];
		short[] img;
		for (int i = 0, n = frameData.length; i < n;)
		{
			short index = frameData[i++];
			if ((img = mapTiles[index])[0] < 0){
				i++;i++;
				continue;
			}
			short transform = ((img.length > 5) ? img[5] : 0);
			short offsetX = frameData[i++];
			short offsetY = frameData[i++];

			if(images[img[0]]==null){
				System.out.println("UI image=null! subImgID="+index);
				System.out.println("\tid="+id+"  state="+ state +"  frameID="+frameIdx);
			}
			CommandSender.drawRegion(g, images[img[0]], img[1], img[2], img[3],
					img[4], centerX + offsetX - (img[3] >> 1), centerY + offsetY - (img[4] >> 1),  20, transform);
		}
	}
	/**
	 * 提供一个矩形和打包的图片ID、状态、帧ID，让其在矩形中心绘制指定图片
	 * 
	 * @param g
	 * @param packed
	 * @param rect
	 */
	final  public static void drawSpriteCentered(Graphics g, int packed, int[] rect) {
		drawFrameSprites(g, packed,
				rect[1] + (rect[3] >> 1),
				rect[2] + (rect[4] >> 1));
	}

	/**
	 * 提供打包的图片ID、帧ID，让其在全屏中心绘制指定图片
	 * 
	 * @param g
	 */
	final public static void drawSprite(Graphics g, int packed) {
		drawSpriteCentered(g, packed, screenBounds);
	}

	final public static void setGame(Hero player) {
		ShopScreen.player = player;
	}

	/**
	 * 取得信息条文本
	 */
	final public static void refreshInfoLabels() {
        labels[0] = String.valueOf(player.attrs[8]);
        labels[1] = String.valueOf(player.attrs[9]);
        labels[2] = String.valueOf(15);
        labels[3] = String.valueOf(player.attrs[2]);
        labels[4] = String.valueOf(player.attrs[33]);
        labels[5] = String.valueOf(player.attrs[11]);
        labels[6] = String.valueOf(player.attrs[0]);
        labels[7] = String.valueOf(player.attrs[10]) + "/" + String.valueOf(player.attrs[23]);
        labels[8] = String.valueOf(player.attrs[4]) + "/" + String.valueOf(player.attrs[5]);
        labels[9] = String.valueOf(player.attrs[6]) + "/" + String.valueOf(player.attrs[7]);
        labels[10] = String.valueOf(Hero.bagSize);
        labels[11] = String.valueOf(player.countEmptySlots());
	}

	final public static void refreshCurrentScreen() {
		refreshScreen(currentId);
	}

	final public static void drawScreenStack(Graphics g) {
		for (int i = 0; i <= pendingIndex; i++) {
			drawScreen(g, idStack[i]);
		}
	}

	/**
	 * 打开界面；若已在栈中则回退到该界面
	 */
	final public static void pushScreen(int screenId) {
		boolean found = false;
		int i = 0;
		while (i <= pendingIndex) {
			if (idStack[i] != screenId) {
				i++;
				continue;
			}
			found = true;
			pendingIndex = i;
			currentId = idStack[pendingIndex];
			break;
		}
		if (!found) {
			currentId = screenId;
			pendingIndex++;
			idStack[pendingIndex] = currentId;
		}
		openScreen(currentId);
	}

	final public static void popScreen() {
		pendingIndex--;
		if (pendingIndex >= 0) {
			currentId = idStack[pendingIndex];
			return;
		}
		currentId = -1;
		if (pendingIndex < -1) {
			pendingIndex = -1;
		}
	}

	final public static void drawHLine(Graphics g, int x1, int x2, int y, int color) {
		int prev = g.getColor();
		g.setColor(color);
		g.drawLine(x1, y, x2, y);
		g.setColor(prev);
	}

	final public static void drawSelectedItem(Graphics g, int[] rect) {
		drawAnimatedSprite(g, rect, (short) 2, (short) 5, barValues, player.layers);
	}

	final public static void drawAnimatedSprite(Graphics g, int[] rect, short spriteId, short action, short[] animState,
			short[] layers) {
		Sprite sprite;
		(sprite = Sprite.sprites[spriteId]).advance(action, animState);
		sprite.draw(g, action, animState[0], rect[1] + (rect[3] >> 1), rect[2] + rect[4] - 15, false, layers);
	}

	final public static void drawBackdrop(Graphics g) {
		if (CommandSender.currentState != 12) {
			CommandSender.drawBackground(g);
		} else {
			g.setColor(0);
			g.setClip(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
		}
		g.setColor(0x483137);
		g.fillRect(32, 56, 176, 208);
		g.setColor(0xFFDD86);
		g.drawRect(32, 56, 175, 207);
	}

	final public static void fillRectFromArray(Graphics g, int[] rect, int color) {
		fillRectColored(g, rect[1], rect[2], rect[3], rect[4], color);
	}

	final public static void fillRectColored(Graphics g, int x, int y, int w, int h, int color) {
		int prev = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, w + 1, h + 1);
		g.setColor(prev);
	}

	final public static void drawRectFromArray(Graphics g, int[] rect, int color) {
		drawRectColored(g, rect[1], rect[2], rect[3], rect[4], color);
	}

	final public static void drawRectColored(Graphics g, int x, int y, int w, int h, int color) {
		int prev = g.getColor();
		g.setColor(color);
		g.drawRect(x, y, w, h);
		g.setColor(prev);
	}

	/**
	 * 立体边框：0为凸起，1为凹陷
	 */
	final public static void drawBevel(Graphics g, int[] rect, int style) {
		if (style == 0) {
			g.setColor(0xFFFFFF);
			g.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
			g.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
			g.setColor(0);
			g.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
			g.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
			return;
		}
		if (style == 1) {
			g.setColor(0);
			g.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
			g.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
			g.setColor(0xFFFFFF);
			g.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
			g.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
		}
	}

	/**
	 * 用数字精灵在矩形内右对齐绘制文本
	 */
	final public static void drawIconText(Graphics g, String text, int[] rect, int style) {
		if (text == null) {
			return;
		}
		int spacing = 8;
		switch (style) {
			case 1:
				spacing = 6;
				break;
			default:
				break;
		}
		int length = text.length();
		int x = rect[1] + rect[3] - 6 - (length - 1) * spacing;
		int y = rect[2] + rect[4] / 2;
		g.setClip(rect[1], rect[2], rect[3], rect[4]);
		for (int i = 0; i < length; i++) {
			char ch;
			int frame;
			// 字符映射到数字精灵帧
			switch (ch = text.charAt(i)) {
				case '%':
					frame = 11;
					break;
				case '+':
					frame = 13;
					break;
				case '/':
					frame = 12;
					break;
				case ':':
					frame = 10;
					break;
				case 'D':
					frame = 17;
					break;
				case 'U':
					frame = 16;
					break;
				default:
					frame = ch - 48;
					break;
			}
			int packed = frame;
			switch (style) {
				case 1:
					packed += 1536;
					spacing = 6;
					break;
				case 2:
					packed += 1024;
					break;
				default:
					break;
			}
			drawFrameSprites(g, packed, x, y);
			x += spacing;
		}
		g.setClip(0, 0, 240, 320);
	}

	final private static void showPendingMessage() {
		TextRenderer.show(CommandSender.pendingMessage);
	}

	final private static void reopenEquipment() {
		applyStatsAndRefresh();
	}

	private static void applyStatsAndRefresh() {
		setGame(CommandSender.hero);

		refreshInfoLabels();
	}

	final private static void handleBackKey() {
		if (KeyInput.isPressed(8192) || KeyInput.isPressed(4096)) {
			popScreen();
			pushScreen(14);
			KeyInput.reset();
		}
	}
	final private static void drawEquipPanel(Graphics g) {
		layoutRects = getSpriteGroup(65536);

		// ── 绘制背景与面板 ─────────────────────────────────────
		drawBackdrop(g);

		// 表格上分隔线
		g.setColor(0xFFDD86);

		currentRect = layoutRects[0];

		g.drawLine(currentRect[1],
				currentRect[2] + currentRect[4],
				currentRect[1] + currentRect[3],
				currentRect[2] + currentRect[4]);

		// 各单元格背景
		fillRectFromArray(g, layoutRects[1], 0x28191C);
		fillRectFromArray(g, layoutRects[3], 0x28191C);
		fillRectFromArray(g, layoutRects[4], 0x28191C);
		fillRectFromArray(g, layoutRects[5], 0x28191C);
		fillRectFromArray(g, layoutRects[6], 0x28191C);
		fillRectFromArray(g, layoutRects[8], 0x28191C);
		fillRectFromArray(g, layoutRects[9], 0x28191C);
		fillRectFromArray(g, layoutRects[10], 0x28191C);
		fillRectFromArray(g, layoutRects[11], 0x28191C);
		fillRectFromArray(g, layoutRects[12], 0x28191C);

		// 物品展示区
		fillRectFromArray(g, layoutRects[13], 0x715331);
		drawRectFromArray(g, layoutRects[13], 0xF3C54D);

		// 分隔线
		drawRectFromArray(g, layoutRects[15], 0xFFDD86);
		drawRectFromArray(g, layoutRects[3], 0xFFDD86);

		// ── 绘制主体文字 & 精灵 ─────────────────────────────
		drawSprite(g, 0x10000);

		currentRect = layoutRects[0];

		int x_mov = 20 - myDoubleHitUseCount;
		drawFrameSprites(g, 0, currentRect[1] + x_mov,
				currentRect[2] + currentRect[4] / 2);

		x_mov = currentRect[3] - x_mov;
		drawFrameSprites(g, 1,
				currentRect[1] + x_mov  ,
				currentRect[2] + currentRect[4] / 2);

		// 信息文字（右对齐）

		drawIconText(g, labels[6], layoutRects[1], 2);

		drawIconText(g, labels[8], layoutRects[4], 2);
		drawIconText(g, labels[9], layoutRects[5], 2);
		drawIconText(g, labels[7], layoutRects[6], 2);

		drawIconText(g, labels[0], layoutRects[8], 2);
		drawIconText(g, labels[1], layoutRects[9], 2);
		drawIconText(g, labels[2], layoutRects[10], 2);
		drawIconText(g, labels[3], layoutRects[11], 2);
		drawIconText(g, labels[4], layoutRects[12], 2);
		drawIconText(g, labels[5], layoutRects[14], 2);

		// 当前选中物品
		drawSelectedItem(g, layoutRects[3]);

		// 标题（居中，白色）
		currentRect = layoutRects[16];
		final String levelStr = CommandSender.nameOf(player.attrs[3]);
		final int    prev     = g.getColor();
		g.setColor(0xFFFFFF);
		g.drawString(levelStr, currentRect[1] + (currentRect[3] >> 1),
				currentRect[2], Graphics.TOP | Graphics.HCENTER);
		g.setColor(prev);

	}

	private static final void initEquipScreen() {
		setGame(CommandSender.hero);

		equippedIds = new int[6];

		currentBytes = new byte[9];
		int name_h = UiStyle.lineHeight + 1 ;
		if(UiStyle.lineHeight + 1 < 20) name_h = 20;
		int max = (55 /name_h);
		initPager(currentBytes, 6, max, (byte)0, (byte)2, name_h);

		currentNames = new String[6][2];
		currentFlags = new int[6];

		backupStats();
		buildSlotLists();

		equipMode = false;
	}


	private static final void buildSlotLists() {
		for (int i = 0; i < currentNames.length; i++) {
			currentNames[i][0] = GameData.slotNames[i] + ":";
			currentNames[i][1] = "空";
		}
		for (int i = 0; i < currentFlags.length; i++) {
			currentFlags[i] = -1;
	  	}
        for (int i = 0; i < equippedIds.length; i++) {
            equippedIds[i] = -1;
        }

		int idx = -1;
		for (int slot = 0; slot < scrollStates.length; slot++) {

			Vector<Equip> unequipped;
			Equip[] equips;
            if((equips = player.findEquips( slot,1)) != null ){
                unequipped = new Vector<> ();
				for (int i = 0; i < equips.length; i++) {
					if(equips[i].equipped){
						idx = i;
                        equippedIds[slot] = equips[i].id;
						currentNames[slot][1] = "[/c=" + GameData.qualityColors[equips[i].getProperty(24)] + "]"
								+ equips[i].name + "[/c=16777215]";
						currentFlags[slot] = 256 + equips[i].getProperty(20);
                    }else
                		unequipped.addElement(equips[i]);

                }
                slotIndexes[slot] = new int[unequipped.size() + 1];
				slotItemLabels[slot] = new String[unequipped.size() + 1][2];
				slotFlags[slot] = new int[unequipped.size() + 1];
				slotIndexes[slot][0] = -1;
				slotItemLabels[slot][0][0] = "卸下此装备";
				slotFlags[slot][0] = -1;
				if(idx!=-1)
					slotIndexes[slot][0] = equips[idx].id;
 				if (unequipped.size() == 0) {
					slotIndexes[slot] = new int[1];
 					slotItemLabels[slot] = new String[1][2];
					slotFlags[slot] = new int[1];
					slotIndexes[slot][0] = -1;
					slotItemLabels[slot][0][0] = "卸下此装备";
					slotFlags[slot][0] = -1;
                    if(idx!=-1)
                    	slotIndexes[slot][0] = equips[idx].id;
				} else {
					for (int i = 0; i < unequipped.size(); i++) {
						Equip eq = (Equip) unequipped.elementAt(i);
						slotIndexes[slot][i + 1] = eq.id;
						slotItemLabels[slot][i + 1][0] = "[/c=" + GameData.qualityColors[eq.getProperty(24)] + "]" + eq.name
								+ "[/c=16777215]";
						slotFlags[slot][i + 1] = 256 + eq.getProperty(20);
					}
				}
				setPagerItemCount(scrollStates[slot], slotItemLabels[slot].length);
            } else {
				slotIndexes[slot] = new int[1];
				slotItemLabels[slot] = new String[1][2];
				slotFlags[slot] = new int[1];
				slotIndexes[slot][0] = -1;
				slotItemLabels[slot][0][0] = "卸下此装备";
				slotFlags[slot][0] = -1;
                setPagerItemCount(scrollStates[slot], slotItemLabels[slot].length);
            }
			idx= -1;

		}
		refreshInfoLabels();
	}


	final private static void backupStats() {
		if (player.layers != null) {
            backupLayer = new short[player.layers.length];
			System.arraycopy(player.layers, 0, backupLayer, 0, backupLayer.length);
			return;
		}
        backupLayer = (Sprite.sprites[2].defaultLayers());
		player.layers = Sprite.sprites[2].defaultLayers();
	}

	final private static void computeStatDeltas(Equip oldItem, Equip newItem) {
		int delta;
		for (int i = 0; i < attrDeltas.length; i++) {
			delta = 0;
			if(newItem==null && oldItem==null){
				delta = 0;
			} else
			if (oldItem == null) {
				delta = newItem.getProperty(attrIndices[i]);
			} else if (newItem == null) {
				delta = oldItem.getProperty(attrIndices[i]);
			} else {
				delta = newItem.getProperty(attrIndices[i]) - oldItem.getProperty(attrIndices[i]);
			}
			if (delta == -32768) 
				delta = 0;

			if (delta == 0) {
				attrDeltas[i] = "";
			}
			if (delta == -32768) {
				attrDeltas[i] = "";
			} else if (delta < 0) {
				attrDeltas[i] = "D" + String.valueOf(-delta);
			} else if (delta > 0) {
				attrDeltas[i] = "U" + String.valueOf(delta);
			}

		}
	}

    private static void onPurchaseSuccess() {
        busy = false;
        levelUpPending = true;
        for (int i = 0; i < SmsSender.repeats[3]; i++) {
            if(CommandSender.hero.attrs[10] < CommandSender.hero.attrs[23]){
                CommandSender.hero.attrs[10] = CommandSender.hero.attrs[23];
            }

          CommandSender.hero.checkLevelUp();
        }
        showDialog("购买成功，你现在已经"+player.attrs[0]+"级",  "", "",0);
        refreshInfoLabels();
    }

    private static void onPurchaseFailed() {
        busy = false;
        purchaseFailed = true;
        showDialog("购买失败，你现在已经"+player.attrs[0]+"级",  "", "",0);
    }

	private static final void updateEquipment() {
		if (busy)
            return;
		if (equipMode) {
			if (awaitingConfirm) {
				if (tick == 1) {
					for (int i = 0; i < CommandSender.levelRewards.length; i++) {
						if (player.attrs[0] <= CommandSender.levelRewards[i][0]
								&& player.attrs[0] + SmsSender.repeats[3] > CommandSender.levelRewards[i][0]
										&& CommandSender.levelRewards[i][1] == 0) {

							CommandSender.rewardIndex = (byte) i;
							CommandSender.setState((byte) 31);
							CommandSender.rewardFlag = 1;
							awaitingConfirm = false;
							return;
						}
					}
					busy = true;
					CommandSender.requestPurchase(3);
					awaitingConfirm = false;
				} else if (tick == 2) {
					awaitingConfirm = false;
				}
				return;
			}
			if (canEquipNotice) {
				if (tick > 0) {
					canEquipNotice = false;
				}
				return;
			}
			if (levelShortNotice) {
				if (tick > 0) {
					levelShortNotice = false;
				}
				return;
			}
			if (levelUpPending) {
				if (tick == 0) {
					if (CommandSender.hero.attrs[0] >= requiredLevel) {
						canEquipNotice = true;
						levelUpPending = false;
						showDialog("现在可以穿上这个装备了", "确定", null,0);
					} else {
						showDialog("现在" + CommandSender.hero.attrs[0] + "级，还差" + (requiredLevel - CommandSender.hero.attrs[0]) + "级",
								"", "", 0);
						levelUpPending = false;
						levelShortNotice = true;
					}
				}
				return;
			}
			if (purchaseFailed) {
				if (tick == 1) {
					popScreen();
					if (failAction == 1) {
						CommandSender.setState(CommandSender.returnState);
					} else if (failAction == 2) {
						CommandSender.setState(CommandSender.returnState);
						commandBuf[0] = 1;
						KeyInput.keys = 4096;
					}
					purchaseFailed = false;
				} else if (tick == 2) {
					purchaseFailed = false;
				}
				return;
			}
			int state;
			switch (state = nextState(scrollStates[activeSlot])) {
			case -5:
			case -4:
				Equip newItem = (Equip) Hero
						.getBagItem(slotIndexes[activeSlot][getPagerIndex(scrollStates[activeSlot])]),
						  oldItem = (Equip) Hero.getBagItem(equippedIds[activeSlot]);
				if (newItem != null) {
					if (newItem.getProperty(0) != 5 && newItem.statMods != null)
						player.removeEquipStats(newItem.statMods);
				} else {
					System.arraycopy(backupLayer, 0, player.layers, 0, player.layers.length);
				}
				if(newItem==null)
					oldItem = null;
				computeStatDeltas( oldItem, newItem);
				scrollTimer = 0;
				scrollX = 0;
				break;
			case -2:
				equipMode = false;
				System.arraycopy(backupLayer, 0, player.layers, 0, player.layers.length);
				computeStatDeltas((Equip) null, (Equip) null);
				break;
			case -1:
				final byte d1=  getPagerIndex(scrollStates[activeSlot]);
                final int t = slotIndexes[activeSlot][d1];
				final int idx = slotIndexes[activeSlot][0];
				byte result;
				if ( d1 == 0) {
					if(idx==-1)
						equipMode = false;
					else {
						player.unequip(idx);
						buildSlotLists();
						backupStats();
						computeStatDeltas((Equip) null, (Equip) null);
					}
					break;
				}

				if ((result = player.equip(t)) == 0) {
                    buildSlotLists();
					backupStats();
					equipMode = false;
				} else if (result == 1) {
					showDialog(SmsSender.hints[3],
							"确定", "取消", 0);
					awaitingConfirm = true;
				}else if (result == 2) {
					showDialog("无法在本地图使用坐骑！","确定", null,0);
				}
				computeStatDeltas((Equip) null, (Equip) null);

				break;
			default:
				break;
			}
			if (state != -3) {
				buildSlotLists();
			}

			if (KeyInput.isPressed(1024)) {
				if (CommandSender.returnState == 21) {
					CommandSender.setState((byte) 21);
				} else if (CommandSender.returnState == 20) {
					CommandSender.setState((byte) 20);
				} else {
					CommandSender.backTarget = 2;
					CommandSender.setState((byte) 20);
				}
			}
			return;
		}
		int state;
		switch (state = nextState(currentBytes)) {
		case -2:
			CommandSender.setState((byte) 7);
            break;
		case -1:
			activeSlot = getPagerIndex(currentBytes);
			resetState(scrollStates[activeSlot]);
			equipMode = true;
			break;
		default:
			break;
		}

		if (KeyInput.isPressed(2048)) {
			int[] ids = {0, 27, 54, 81, 108, 109, 115};
			for (int i = 0; i < ids.length; i++) {
				Equip lr = Equip.create(ids[i]);
                player.addToBag((Object) lr);
                player.equip(lr.id);

			}
            buildSlotLists();

		}
		if (KeyInput.isPressed(1024)) {
			CommandSender.backTarget = 2;
			CommandSender.setState((byte) 20);
		}
		if (state == -4 || state == -5) {
			scrollTimer = 0;
			scrollX = 0;
		}
	}
}
