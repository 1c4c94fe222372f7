/*
 * Runs every in-game menu screen from static state. A stack of screen ids (idStack, stackTop)
 * decides what is shown: pushScreen runs the id's setup routine, refreshCurrentScreen gives the
 * top id one update per tick, and drawScreenStack paints every stacked id from bottom to top, with
 * the modal dialog last. Layout comes from frame data read by readDataInfo2: drawFrameSprites
 * paints the drawable parts of a packed frame, and getSpriteGroup turns its image-less parts into
 * rectangles {part, left, top, width, height}. Scrolling lists keep their cursor in 9-byte pager
 * arrays driven by handleListKeys and handlePagerKeys. Paid actions set busy and call
 * CommandSender.requestPurchase; dispatchPurchaseSuccess or dispatchPurchaseFailure then finish
 * them by routing on currentId, and dialog flags wait for dialogAnswer, which is non-zero for one
 * update after a dialog closes.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Enumeration;
import javax.microedition.lcdui.Font;
import java.io.DataInputStream;

/**
 * UI界面类
 */
public final class ShopScreen {
	/**
	 * Chosen by setMode. It selects what drawPurchaseView draws, what onChargeSuccess and
	 * onPurchaseFailed do, and what handleInput(int) does after state 17; only mode 1 has any
	 * behaviour.
	 */
	public static int		mode;
	public static int			selectedIndex;
	public static   int 			hoverIndex;

	/**
	 * Filled by readDataInfo2. A part whose image id is negative is skipped by drawFrameSprites
	 * but returned by getSpriteGroup as a layout rectangle, so one frame carries both the art and
	 * the layout of a screen.
	 */
	public static short 	subImages[][];		// 子图数据 {图片ID(<0为跳过), x, y, 宽, 高, [变换]}


	/**
	 * Has the same {part, left, top, width, height} shape as the getSpriteGroup rectangles; index
	 * 0 is only a placeholder. drawSprite centres on it, which gives the point (120, 160) that
	 * getSpriteGroup also adds to every offset.
	 */
	final private static int	screenBounds[] = { 0, 0, 0,240,320 };	// 全屏

	/**
	 * Indexed by the first entry of a sub-image. loadUi replaces this array with one sized to the
	 * picture table. Entries whose picture was absent from that table stay null, and
	 * drawFrameSprites reports them on the console.
	 */
	private static Image images[] = new Image[19];

	/**
	 * Id of the screen on top of idStack, or -1 once the stack is empty. updateScreen and the two
	 * purchase dispatchers route on it.
	 */
	public static int		currentId;

	/**
	 * Screen ids, painted from bottom to top. The array holds 15 ids, so no more than 15 distinct
	 * screens can be stacked at once.
	 */
	private static int idStack[] = new int[15];
	/**
	 * Index of the top entry in idStack; -1 means no screen is open.
	 */
	private static int     stackTop = -1;







	/**
	 * Set when player.equip reports that an item needs a paid purchase and the confirm dialog is
	 * up. updateEquipment and checkUpgrade consume it and clear it once the choice is made.
	 */
	private static boolean awaitingConfirm;

	/**
	 * Copy of the player's headTable, taken when the equipment screen or the equipment shop opens.
	 * Previews change headTable and are undone by copying this array back using headTable's
	 * length, so both arrays must have the same length.
	 */
	private static short[] backupLayer;

	/**
	 * Cursor of the seven-entry service menu built by menu(7, 2). Screens that hand control back
	 * to state 7 write [0] first so the menu reopens on a chosen entry, for example 1 after the
	 * equipment shop or 4 after the pet shop.
	 */
	public static byte[] serviceMenuCursor;
	/**
	 * Raised by onPurchaseSuccess. updateEquipment then compares the new level with requiredLevel
	 * on the first update after the success dialog has been answered.
	 */
	public static boolean levelUpPending;
	/**
	 * Raised by onPurchaseFailed2. The next confirm in updateEquipment leaves the screen according
	 * to failAction.
	 */
	public static boolean purchaseFailed;
	/**
	 * Level the item needs. showRequirement records it, and it is compared with stats[0] after a
	 * level purchase.
	 */
	public static int requiredLevel;
	/**
	 * This flag and levelShortNotice stay set while their notice is shown; updateEquipment clears
	 * them on any answer.
	 */
	public static boolean canEquipNotice;
	public static boolean levelShortNotice;
	public static boolean eventFlag;
	/**
	 * Recorded by showRequirement. 1 returns to CommandSender.returnState after a failed purchase;
	 * 2 does the same and also reopens the service menu on its second entry.
	 */
	public static int failAction;
	/**
	 * Set by onDoubleExpBought while its confirmation is shown; updateDoubleExp and
	 * resetDoubleExpFlags clear it.
	 */
	public static boolean doubleExpPending;
	public static boolean stateFlag;
	/**
	 * Set by updateDoubleExp when Hero.doubleExp is already on. The answer to that notice returns
	 * to CommandSender.backCode.
	 */
	public static boolean doubleExpActive;

	/**
	 * Summon kind sold on each pet shop row. petPrices and the preview sprite choice in
	 * drawPetShop use the same row index.
	 */
	public static final int[] petShopKinds;


	/**
	 * Draws every part of one frame around a centre point. packed holds the frame-table id in bits
	 * 16-23, the state in bits 8-15 and the frame in bits 0-7, so 0x10100 selects id 1, state 1,
	 * frame 0. Each frame is a flat list of triples (sub-image, dx, dy).
	 */
	public static final void drawFrameSprites(Graphics g,int packed,int centerX,int centerY) {
		int id       = (packed >> 16) & 0xFF;
		int state    = (packed >> 8)  & 0xFF;
		int frameIdx = (packed >> 0)  & 0xFF;

		// An id, state or frame outside the table that readDataInfo2 loaded throws
		// ArrayIndexOutOfBoundsException here.
		final short[] frameData = frameSprites[id][state][frameIdx];
		short[] subImage;
		for (int i = 0, n = frameData.length; i < n;)
		{
			// The first entry of each triple is the sub-image number. Parts with a negative image
			// id are layout-only, so their two offset shorts are skipped to keep the loop aligned
			// on the next triple.
			short index = frameData[i++];
			if ((subImage = subImages[index])[0] < 0){
				i++;i++;
				continue;
			}
			// A sixth entry, when present, is the transform passed to drawRegion; sub-images with
			// five entries draw untransformed.
			short transform = ((subImage.length > 5) ? subImage[5] : 0);
			short offsetX = frameData[i++];
			short offsetY = frameData[i++];

			// Diagnostic output only; the draw below is still attempted.
			if(images[subImage[0]]==null){
				System.out.println("UI image=null! subImgID="+index);
				System.out.println("\tid="+id+"  state="+ state +"  frameID="+frameIdx);
			}
			// Places the part's centre on centre + offset. With width 20, height 10, centre (120,
			// 160) and offset (5, -3), the top-left corner is (115, 152).
			CommandSender.drawRegion(g, images[subImage[0]], subImage[1], subImage[2], subImage[3],
					subImage[4], centerX + offsetX - (subImage[3] >> 1), centerY + offsetY - (subImage[4] >> 1),  Graphics.LEFT | Graphics.TOP, transform);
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
		// Centre of the rectangle: the rect {_, 40, 60, 100, 50} gives the centre (90, 85).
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
		// screenBounds centres on (120, 160), the same origin getSpriteGroup uses. Art drawn here
		// therefore lines up with the layout rectangles read from the same packed id.
		drawSpriteCentered(g, packed, screenBounds);
	}

	final public static void setGame(Hero player) {
		// Every later method reads player, so this must run before refreshInfoLabels or before any
		// screen that touches stats.
		ShopScreen.player = player;
	}

	/**
	 * 取得信息条文本
	 */
	final public static void refreshInfoLabels() {
        // Fills the twelve label slots from the player's stats; index 2 is the fixed text 15.
        // Index 5 is stats[11], the amount the shops compare with prices and change through
        // addGold. Indexes 7 to 9 pair the same current/maximum stats that drawStatusBars uses for
        // its three bars.
        labels[0] = String.valueOf(player.stats[8]);
        labels[1] = String.valueOf(player.stats[9]);
        labels[2] = String.valueOf(15);
        labels[3] = String.valueOf(player.stats[2]);
        labels[4] = String.valueOf(player.stats[33]);
        labels[5] = String.valueOf(player.stats[11]);
        labels[6] = String.valueOf(player.stats[0]);
        labels[7] = String.valueOf(player.stats[10]) + "/" + String.valueOf(player.stats[23]);
        labels[8] = String.valueOf(player.stats[4]) + "/" + String.valueOf(player.stats[5]);
        labels[9] = String.valueOf(player.stats[6]) + "/" + String.valueOf(player.stats[7]);
        labels[10] = String.valueOf(Hero.bagSize);
        labels[11] = String.valueOf(player.emptyBagSlotCount());
	}

	/**
	 * An open dialog takes the whole update. Once updateDialog closes it, dialogAnswer stays 1 or
	 * 2 through exactly the next screen update and is zeroed right after, so flags that test
	 * dialogAnswer react once.
	 */
	final public static void refreshCurrentScreen() {
		if (dialogOpen) {
			updateDialog();
			return;
		}
		updateScreen(currentId);
		dialogAnswer = 0;
	}

	/**
	 * Screens lower in the stack are painted first, so each later screen draws over the ones
	 * beneath it.
	 */
	final public static void drawScreenStack(Graphics g) {
		for (int i = 0; i <= stackTop; i++) {
			paintScreen(g, idStack[i]);
		}
		if (dialogOpen) {
			drawDialog(g);
		}
	}

	/**
	 * 打开界面；若已在栈中则回退到该界面
	 */
	final public static void pushScreen(int screenId) {
		// If screenId is already stacked, every screen above it is dropped and it becomes the top;
		// otherwise it is pushed. In both cases initScreen runs again, so going back to a screen
		// rebuilds its data. Example: with the stack [14, 4], pushScreen(14) leaves [14].
		boolean found = false;
		int i = 0;
		while (i <= stackTop) {
			if (idStack[i] != screenId) {
				i++;
				continue;
			}
			found = true;
			stackTop = i;
			currentId = idStack[stackTop];
			break;
		}
		if (!found) {
			currentId = screenId;
			stackTop++;
			idStack[stackTop] = currentId;
		}
		initScreen(currentId);
	}

	/**
	 * Popping an empty stack leaves stackTop and currentId at -1, so extra pops do nothing
	 * further.
	 */
	final public static void popScreen() {
		stackTop--;
		if (stackTop >= 0) {
			currentId = idStack[stackTop];
			return;
		}
		currentId = -1;
		if (stackTop < -1) {
			stackTop = -1;
		}
	}

	/**
	 * Each colour helper restores the previous Graphics colour, so callers can keep drawing text
	 * in their own colour.
	 */
	final public static void drawHLine(Graphics g, int x1, int x2, int y, int color) {
		int prev = g.getColor();
		g.setColor(color);
		g.drawLine(x1, y, x2, y);
		g.setColor(prev);
	}

	final public static void drawSelectedItem(Graphics g, int[] rect) {
		// Shows the player's figure using sprite 2, action 5 and the player's headTable as layers,
		// so equipment previews that swap headTable appear here.
		drawAnimatedSprite(g, rect, (short) 2, (short) 5, previewAnimState, player.headTable);
	}

	/**
	 * Advances animState before drawing, so the animation steps once per paint. The figure is
	 * centred horizontally in rect and anchored 15 px above its bottom edge.
	 */
	final public static void drawAnimatedSprite(Graphics g, int[] rect, short spriteId, short action, short[] animState,
			short[] layers) {
		Sprite sprite;
		(sprite = Sprite.sprites[spriteId]).animate(action, animState);
		sprite.draw(g, action, animState[0], rect[1] + (rect[3] >> 1), rect[2] + rect[4] - 15, false, layers);
	}

	final public static void drawBackdrop(Graphics g) {
		// State 12 gets a plain black screen; every other state keeps the world backdrop behind
		// the 176 x 208 panel at (32, 56). The border uses 175 x 207 because drawRect covers one
		// extra pixel in each direction.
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
		fillRectWithColor(g, rect[1], rect[2], rect[3], rect[4], color);
	}

	/**
	 * Fills w + 1 by h + 1 so the fill covers the same pixels that drawRect(x, y, w, h) outlines.
	 */
	final public static void fillRectWithColor(Graphics g, int x, int y, int w, int h, int color) {
		int prev = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, w + 1, h + 1);
		g.setColor(prev);
	}

	final public static void drawRectFromArray(Graphics g, int[] rect, int color) {
		drawRectWithColor(g, rect[1], rect[2], rect[3], rect[4], color);
	}

	final public static void drawRectWithColor(Graphics g, int x, int y, int w, int h, int color) {
		int prev = g.getColor();
		g.setColor(color);
		g.drawRect(x, y, w, h);
		g.setColor(prev);
	}

	/**
	 * 立体边框：0为凸起，1为凹陷
	 */
	final public static void drawBevel(Graphics g, int[] rect, int style) {
		// Style 0 lights the top and left edges and darkens the others; style 1 does the reverse.
		// Any other style draws nothing. The colour is left at the last one set.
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
		// Null draws nothing; an empty string only sets and resets the clip.
		if (text == null) {
			return;
		}
		// Glyph spacing is 6 px for style 1 and 8 px for every other style.
		int spacing = 8;
		switch (style) {
			case 1:
				spacing = 6;
				break;
			default:
				break;
		}
		int length = text.length();
		// Right alignment puts the last glyph's centre 6 px inside the right edge. For a rect with
		// x 10 and width 50, the text 123 at spacing 8 has its centres at 38, 46 and 54. y is the
		// vertical middle of the rect.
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
					// Digits '0'-'9' become frames 0-9. The letters U and D are the up and down
					// marks that computeStatDeltas puts in front of a number.
					frame = ch - 48;
					break;
			}
			// The frame becomes the low byte of a packed id with table id 0. Style 1 adds 0x600
			// (state 6), style 2 adds 0x400 (state 4), and other styles keep state 0.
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
		// Sets the clip to the full 240 x 320 screen rather than restoring the caller's clip.
		g.setClip(0, 0, 240, 320);
	}

	final private static void showPendingMessage() {
		TextRenderer.show(CommandSender.pendingMessage);
	}

	final private static void initStatusScreen() {
		applyStatsAndRefresh();
	}

	private static void applyStatsAndRefresh() {
		// Binds the hero before its stats are read into labels.
		setGame(CommandSender.hero);

		refreshInfoLabels();
	}

	final private static void handleBackKey() {
		// Either 8192, the back key of the list helpers, or 4096 leaves the status screen for the
		// service menu, screen 14.
		if (KeyInput.isPressed(8192) || KeyInput.isPressed(4096)) {
			popScreen();
			pushScreen(14);
			KeyInput.clear();
		}
	}
	/**
	 * Paints the status screen. Layout and art share packed id 65536 (table 1, state 0, frame 0),
	 * so the rect numbers below refer to the image-less parts of that frame in file order.
	 */
	final private static void drawStatusScreen(Graphics g) {
		layoutRects = getSpriteGroup(65536);

		// ── 绘制背景与面板 ─────────────────────────────────────
		drawBackdrop(g);

		// 表格上分隔线
		g.setColor(0xFFDD86);

		// A gold rule runs along the bottom edge of rect 0, under the title bar.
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

		// The arrows move inwards and back as arrowBob cycles 0..6. With arrowBob 3, the left
		// arrow sits 17 px from the left edge of rect 0 and the right arrow 17 px from its right
		// edge.
		int arrowInset = 20 - arrowBob;
		drawFrameSprites(g, 0, currentRect[1] + arrowInset,
				currentRect[2] + currentRect[4] / 2);

		arrowInset = currentRect[3] - arrowInset;
		drawFrameSprites(g, 1,
				currentRect[1] + arrowInset  ,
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
		// labels[5], the gold amount, goes into rect 14.
		drawIconText(g, labels[5], layoutRects[14], 2);

		// 当前选中物品
		drawSelectedItem(g, layoutRects[3]);

		// 标题（居中，白色）
		currentRect = layoutRects[16];
		// CommandSender.nameOf looks up the title text from stats[3].
		final String titleText = CommandSender.nameOf(player.stats[3]);
		// The colour is saved and restored around the white title.
		final int    prev     = g.getColor();
		g.setColor(0xFFFFFF);
		g.drawString(titleText, currentRect[1] + (currentRect[3] >> 1),
				currentRect[2], Graphics.TOP | Graphics.HCENTER);
		g.setColor(prev);

	}

	/**
	 * Sets up the equipment screen: a six-row slot pager, empty row tables, a backup of the head
	 * table, and then the slot lists.
	 */
	private static final void initEquipScreen() {
		setGame(CommandSender.hero);

		equippedIds = new int[6];

		slotPager = new byte[9];
		// Row height is lineHeight + 1, at least 20, and rows per page is 55 / rowHeight. A line
		// height of 15 gives 20 px rows and 2 rows per page, so the six slots take 3 pages.
		int rowHeight = UiStyle.lineHeight + 1 ;
		if(UiStyle.lineHeight + 1 < 20) rowHeight = 20;
		int rowsPerPage = (55 /rowHeight);
		initPager(slotPager, 6, rowsPerPage, (byte)0, (byte)2, rowHeight);

		slotRows = new String[6][2];
		slotIcons = new int[6];

		// The backup must exist before buildSlotLists and before any preview, because moving
		// through a list copies it back into headTable.
		backupHeadTable();
		buildSlotLists();

		// The screen starts in slot view, not in a slot's item list.
		equipMode = false;
	}


	/**
	 * Rebuilds, for every slot, the caption row shown in slot view and the choice list shown in
	 * equipMode. Row 0 of each choice list is the unequip entry, holding the bag index of the
	 * equipped item or -1. The rows after it are that slot's unequipped items.
	 */
	private static final void buildSlotLists() {
		// Defaults: every slot caption shows the empty text, has no icon and no equipped bag
		// index.
		for (int i = 0; i < slotRows.length; i++) {
			slotRows[i][0] = GameData.slotNames[i] + ":";
			slotRows[i][1] = "空";
		}
		for (int i = 0; i < slotIcons.length; i++) {
			slotIcons[i] = -1;
	  	}
        for (int i = 0; i < equippedIds.length; i++) {
            equippedIds[i] = -1;
        }

		int equippedIdx = -1;
		// scrollStates has six pagers, so the loop covers slots 0-5.
		for (int slot = 0; slot < scrollStates.length; slot++) {

			Vector<Equip> unequipped;
			Equip[] equips;
            // findEquips(slot, 1) lists the player's equipment for that slot; null means there is
            // none.
            if((equips = player.findEquips( slot,1)) != null ){
                unequipped = new Vector<> ();
				for (int i = 0; i < equips.length; i++) {
					// The equipped item fills the caption in its quality colour through [/c=...]
					// markup, resets to white after the name, and gives the icon 256 + value 20.
					// If several items report equipped, the last one wins.
					if(equips[i].equipped){
						equippedIdx = i;
                        equippedIds[slot] = equips[i].bagIndex;
						slotRows[slot][1] = "[/c=" + GameData.qualityColors[equips[i].getValue(24)] + "]"
								+ equips[i].name + "[/c=16777215]";
						slotIcons[slot] = 256 + equips[i].getValue(20);
                    }else
                		unequipped.addElement(equips[i]);

                }
                // Each array gets one extra element for the unequip row.
                slotIndexes[slot] = new int[unequipped.size() + 1];
				slotItemLabels[slot] = new String[unequipped.size() + 1][2];
				slotItemIcons[slot] = new int[unequipped.size() + 1];
				slotIndexes[slot][0] = -1;
				slotItemLabels[slot][0][0] = "卸下此装备";
				slotItemIcons[slot][0] = -1;
				// Row 0 keeps the equipped item's bag index so that choosing it unequips the item;
				// -1 there means there is nothing to take off.
				if(equippedIdx!=-1)
					slotIndexes[slot][0] = equips[equippedIdx].bagIndex;
 				// With nothing unequipped, the lists are rebuilt holding only the unequip row.
 				if (unequipped.size() == 0) {
					slotIndexes[slot] = new int[1];
 					slotItemLabels[slot] = new String[1][2];
					slotItemIcons[slot] = new int[1];
					slotIndexes[slot][0] = -1;
					slotItemLabels[slot][0][0] = "卸下此装备";
					slotItemIcons[slot][0] = -1;
                    if(equippedIdx!=-1)
                    	slotIndexes[slot][0] = equips[equippedIdx].bagIndex;
				} else {
					for (int i = 0; i < unequipped.size(); i++) {
						Equip eq = unequipped.elementAt(i);
						slotIndexes[slot][i + 1] = eq.bagIndex;
						slotItemLabels[slot][i + 1][0] = "[/c=" + GameData.qualityColors[eq.getValue(24)] + "]" + eq.name
								+ "[/c=16777215]";
						slotItemIcons[slot][i + 1] = 256 + eq.getValue(20);
					}
				}
				// The item count is refreshed, so a cursor past the new end goes back to the top.
				setPagerItemCount(scrollStates[slot], slotItemLabels[slot].length);
            } else {
				slotIndexes[slot] = new int[1];
				slotItemLabels[slot] = new String[1][2];
				slotItemIcons[slot] = new int[1];
				slotIndexes[slot][0] = -1;
				slotItemLabels[slot][0][0] = "卸下此装备";
				slotItemIcons[slot][0] = -1;
                setPagerItemCount(scrollStates[slot], slotItemLabels[slot].length);
            }
			// Reset for each slot so one slot's equipped index is not carried into the next.
			equippedIdx= -1;

		}
		// Labels are refreshed because equipping changes the stats they show.
		refreshInfoLabels();
	}


	/**
	 * When the player has no head table yet, both the backup and the player's table come from
	 * sprite 2's default layers; otherwise the current table is copied.
	 */
	final private static void backupHeadTable() {
		if (player.headTable != null) {
            backupLayer = new short[player.headTable.length];
			System.arraycopy(player.headTable, 0, backupLayer, 0, backupLayer.length);
			return;
		}
        backupLayer = (Sprite.sprites[2].defaultLayers());
		player.headTable = Sprite.sprites[2].defaultLayers();
	}

	/**
	 * Fills attrDeltas with the change each attribute in attrIndices would make, written as U or D
	 * plus the amount so drawIconText can show it. Example: a new value of 12 against an old 15
	 * gives D3; equal values give an empty string.
	 */
	final private static void computeStatDeltas(Equip oldItem, Equip newItem) {
		int delta;
		for (int i = 0; i < attrDeltas.length; i++) {
			delta = 0;
			// With neither item, every delta is cleared; callers use this to blank the column.
			if(newItem==null && oldItem==null){
				delta = 0;
			} else
			if (oldItem == null) {
				delta = newItem.getValue(attrIndices[i]);
			} else if (newItem == null) {
				delta = oldItem.getValue(attrIndices[i]);
			} else {
				delta = newItem.getValue(attrIndices[i]) - oldItem.getValue(attrIndices[i]);
			}
			// A delta of -32768 is treated as no value and shown as nothing.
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

    /**
     * Completes the level purchase started from the equipment screen (currentId 4). For each of
     * repeats[3] steps, stats[10] is raised to stats[23] and checkLevelUp runs; then the level
     * reached is shown.
     */
    private static void onPurchaseSuccess() {
        busy = false;
        // levelUpPending makes updateEquipment check requiredLevel once this dialog has been
        // answered.
        levelUpPending = true;
        for (int i = 0; i < SmsSender.repeats[3]; i++) {
            if(CommandSender.hero.stats[10] < CommandSender.hero.stats[23]){
                CommandSender.hero.stats[10] = CommandSender.hero.stats[23];
            }

          CommandSender.hero.checkLevelUp();
        }
        showDialog("购买成功，你现在已经"+player.stats[0]+"级",  "", "",0);
        refreshInfoLabels();
    }

    /**
     * Failure path for the same purchase; purchaseFailed routes the next confirm through
     * failAction.
     */
    private static void onPurchaseFailed2() {
        busy = false;
        purchaseFailed = true;
        showDialog("购买失败，你现在已经"+player.stats[0]+"级",  "", "",0);
    }

	/**
	 * Input for the equipment screen. Pending-dialog flags are checked first; each one consumes
	 * dialogAnswer and returns, so list keys are ignored until every notice is settled. After
	 * that, either the chosen slot's item list (equipMode) or the slot list handles the keys.
	 */
	private static final void updateEquipment() {
		// Nothing happens while a purchase request is out.
		if (busy)
            return;
		if (equipMode) {
			if (awaitingConfirm) {
				// Before buying levels, looks for a level gate that the bought levels would cross
				// and that is not open yet. If one exists, state 31 handles the gate with
				// promptMode 1 instead. Example: level 28, gate 30 and repeats[3] 5 give 28 <= 30
				// and 33 > 30, so the gate prompt appears.
				if (dialogAnswer == 1) {
					for (int i = 0; i < CommandSender.levelGates.length; i++) {
						if (player.stats[0] <= CommandSender.levelGates[i][0]
								&& player.stats[0] + SmsSender.repeats[3] > CommandSender.levelGates[i][0]
										&& CommandSender.levelGates[i][1] == 0) {

							CommandSender.gateIndex = (byte) i;
							CommandSender.setState((byte) 31);
							CommandSender.promptMode = 1;
							awaitingConfirm = false;
							return;
						}
					}
					// No gate is in the way, so busy is set and purchase 3 is requested.
					busy = true;
					CommandSender.requestPurchase(3);
					awaitingConfirm = false;
				} else if (dialogAnswer == 2) {
					awaitingConfirm = false;
				}
				return;
			}
			if (canEquipNotice) {
				if (dialogAnswer > 0) {
					canEquipNotice = false;
				}
				return;
			}
			if (levelShortNotice) {
				if (dialogAnswer > 0) {
					levelShortNotice = false;
				}
				return;
			}
			// Runs on the first update after the success dialog's answer has been consumed, when
			// dialogAnswer is back to 0, and turns into one of two notices.
			if (levelUpPending) {
				if (dialogAnswer == 0) {
					if (CommandSender.hero.stats[0] >= requiredLevel) {
						canEquipNotice = true;
						levelUpPending = false;
						showDialog("现在可以穿上这个装备了", "确定", null,0);
					} else {
						showDialog("现在" + CommandSender.hero.stats[0] + "级，还差" + (requiredLevel - CommandSender.hero.stats[0]) + "级",
								"", "", 0);
						levelUpPending = false;
						levelShortNotice = true;
					}
				}
				return;
			}
			// failAction 2 also sets the service menu cursor to entry 1 and puts 4096 into
			// KeyInput.keys, so the next state sees that key.
			if (purchaseFailed) {
				if (dialogAnswer == 1) {
					popScreen();
					if (failAction == 1) {
						CommandSender.setState(CommandSender.returnState);
					} else if (failAction == 2) {
						CommandSender.setState(CommandSender.returnState);
						serviceMenuCursor[0] = 1;
						KeyInput.keys = 4096;
					}
					purchaseFailed = false;
				} else if (dialogAnswer == 2) {
					purchaseFailed = false;
				}
				return;
			}
			int state;
			// List keys on the active slot's pager return -4/-5 for a move, -2 for back, -1 for
			// confirm and -3 for nothing.
			switch (state = handleListKeys(scrollStates[activeSlot])) {
			case -5:
			case -4:
				// On a move, the highlighted item is previewed. A null bag item (the unequip row)
				// restores the backup head table; items whose value 0 is 5 keep the current look.
				Equip newItem = (Equip) Hero
						.getBagItem(slotIndexes[activeSlot][getPagerIndex(scrollStates[activeSlot])]),
						  oldItem = (Equip) Hero.getBagItem(equippedIds[activeSlot]);
				if (newItem != null) {
					if (newItem.getValue(0) != 5 && newItem.headEntries != null)
						player.setHeadEntries(newItem.headEntries);
				} else {
					System.arraycopy(backupLayer, 0, player.headTable, 0, player.headTable.length);
				}
				// With no new item both arguments are null, so the delta column is cleared.
				if(newItem==null)
					oldItem = null;
				computeStatDeltas( oldItem, newItem);
				scrollTimer = 0;
				textScrollY = 0;
				break;
			// Leaving the list undoes any preview and clears the deltas.
			case -2:
				equipMode = false;
				System.arraycopy(backupLayer, 0, player.headTable, 0, player.headTable.length);
				computeStatDeltas(null, null);
				break;
			case -1:
				// Row 0 unequips. With -1 there it only closes the list; otherwise the item is
				// taken off and the lists, backup and deltas are rebuilt.
				final byte row=  getPagerIndex(scrollStates[activeSlot]);
                final int selectedBagIndex = slotIndexes[activeSlot][row];
				final int equippedBagIndex = slotIndexes[activeSlot][0];
				byte result;
				if ( row == 0) {
					if(equippedBagIndex==-1)
						equipMode = false;
					else {
						player.unequip(equippedBagIndex);
						buildSlotLists();
						backupHeadTable();
						computeStatDeltas(null, null);
					}
					break;
				}

				// An equip result of 0 means the item was equipped. 1 means a paid purchase is
				// needed, offered through hints[3] and awaitingConfirm. 2 means it is refused with
				// a notice.
				if ((result = player.equip(selectedBagIndex)) == 0) {
                    buildSlotLists();
					backupHeadTable();
					equipMode = false;
				} else if (result == 1) {
					showDialog(SmsSender.hints[3],
							"确定", "取消", 0);
					awaitingConfirm = true;
				}else if (result == 2) {
					showDialog("无法在本地图使用坐骑！","确定", null,0);
				}
				computeStatDeltas(null, null);

				break;
			default:
				break;
			}
			// Any key result other than -3 rebuilds the lists, so equipment changes show on the
			// next paint.
			if (state != -3) {
				buildSlotLists();
			}

			// Key 1024 leaves for state 21 or 20, matching the state stored in returnState; any
			// other returnState goes to state 20 with backTarget 2.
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
		// In slot view, -2 returns to state 7 and -1 opens the highlighted slot's list from its
		// first row.
		switch (state = handleListKeys(slotPager)) {
		case -2:
			CommandSender.setState((byte) 7);
            break;
		case -1:
			activeSlot = getPagerIndex(slotPager);
			resetPager(scrollStates[activeSlot]);
			equipMode = true;
			break;
		default:
			break;
		}

		// Key 2048 creates equipment for each fixed id listed, adds it to the bag and equips it at
		// once, then rebuilds the lists.
		if (KeyInput.isPressed(2048)) {
			int[] ids = {0, 27, 54, 81, 108, 109, 115};
			for (int i = 0; i < ids.length; i++) {
				Equip equip = Equip.create(ids[i]);
                player.addToBag(equip);
                player.equip(equip.bagIndex);

			}
            buildSlotLists();

		}
		// Key 1024 in slot view goes to state 20 with backTarget 2.
		if (KeyInput.isPressed(1024)) {
			CommandSender.backTarget = 2;
			CommandSender.setState((byte) 20);
		}
		// A cursor move restarts the description scroll.
		if (state == -4 || state == -5) {
			scrollTimer = 0;
			textScrollY = 0;
		}
	}
	public static int dialogAnswer; //dialog answer: 1 = confirm, 2 = cancel
	public static int
		menuState,
		menuIndex,
		menuOffset,
		menuTimer;
	/**
	 * Frame table read by readDataInfo2, indexed [id][state][frame]. Each frame is a flat array of
	 * (sub-image, dx, dy) triples.
	 */
	public static short[][][][] frameSprites;
	private static Hero
		player;
	/**
	 * Rects from getSpriteGroup. Element 0 of each rect holds the sub-image number, so left, top,
	 * width and height sit at indexes 1..4.
	 */
	private static int[][]
		layoutRects; //l,t,w,h
	/**
	 * Pointer to the rect being drawn; paint methods reassign it freely.
	 */
	private static int[]
		currentRect;
	/**
	 * Arrow animation phase; updateScreen advances it and wraps it from 7 back to 0.
	 */
	private static int
		arrowBob;
	/**
	 * Text for drawIconText, filled by refreshInfoLabels, which shows which stat each index holds.
	 */
	public static String[]
		labels = new String[12];
	/**
	 * Animation state shared by the player preview and the pet preview, so both advance the same
	 * counters.
	 */
	private static short[]
		previewAnimState = new short[2];
	/**
	 * Slot list of the equipment screen. drawList compares its pager argument with this array to
	 * lay rows out as caption followed by icon.
	 */
	private static byte[]
		slotPager;
	private static String[][]
		slotRows;
	private static int[]
		slotIcons;
	/**
	 * One pager per equipment slot. The static block sets them up with no items, and
	 * buildSlotLists resizes them.
	 */
	private static byte[][]
		scrollStates;
	/**
	 * Bag index of the item equipped in each slot, or -1 for an empty slot.
	 */
	private static int[]
		equippedIds;
	/**
	 * For each slot, the bag index behind each row of its choice list; row 0 is the equipped item
	 * or -1.
	 */
	private static int[][]
		slotIndexes;
	private static String[][][]
		slotItemLabels;
	private static int[][]
		slotItemIcons;
	private static boolean
		equipMode; //equip or item
	/**
	 * Slot whose list is open while equipMode is true.
	 */
	private static int
		activeSlot;
	/**
	 * Attribute numbers compared in the delta column, in the order of rects 10-15 on the equipment
	 * screen and of the arrows in the equipment shop.
	 */
	public static final short[] attrIndices;
	public static String[]
		attrDeltas;
	private static String
		message;
	/**
	 * Looked up during painting and cleared once its text has been drawn.
	 */
	private static Object
		describedItem; //equip or item
	/**
	 * Working copy of the quick slots: 0-3 hold bag indexes of items and 4-5 hold skill numbers.
	 * restoreQuickSlots writes it back.
	 */
	private static int[]
		shortcutSlots;
	public static boolean
		visible;
	/**
	 * Four-skill pager set up by initSkillScreen.
	 */
	private static byte[]
		skillPager;
	/**
	 * For each skill: the name for its current level, plus the level text or a fixed text when the
	 * skill is not learned.
	 */
	private static String[][]
		pageLabels;
	private static int[]
		skillIcons;
	/**
	 * Skill under the cursor, read back from skillPager on every update.
	 */
	private static int
		selectedSkill;
	public static String[]
		skillDescriptions;
	/**
	 * Manual scroll offset of the description, and the text height from the previous paint that is
	 * used to clamp it.
	 */
	private static int
		skillDescOffset, skillDescHeight;
	/**
	 * Dialog flags of the skill screen; each is cleared once its dialog has been answered.
	 */
	public static boolean
		learnSuccess,
		learnFailed,
		awaitingUpgrade,
		upgradeSuccess,
		upgradeFailed;
	public static int
		skillPurchaseKind; //1 = learn skill, 2 = upgrade skill
	public static boolean
		maxLevelShown,
		awaitingLearn;
	private static byte[]
		petTabCursor;
	private static String[]
		petTabLabels;
	private static byte[]
		menuCursor;
	private static String[]
		petActionLabels;
	private static byte[]
		petActionIds;
	private static int
		selectedPet;
	/**
	 * Pet screen flags. menuOpen shows the action menu; the others track which dialog the next
	 * answer belongs to.
	 */
	private static boolean
		menuOpen,
		feedResultShown,
		awaitingRelease,
		awaitingFeed;
	public static boolean
		bagFullShown;
	/**
	 * Size of the first fruit stack found in the bag; see readFruitCount.
	 */
	private static int
		fruitCount;
	private static boolean
		fruitBought,
		fruitPurchaseFailed;
	public static boolean
		releaseRefusedShown;
	private static boolean
		petViewPending;
	public static boolean
		choosingChestKey,
		busy; //waiting for a purchase to finish
	/**
	 * Gold price of each pet shop row.
	 */
	public static final int[]
		petPrices;
	public static byte[]
		petShopPager;
	public static String[][]
		petShopRows;
	public static boolean
		busy3,
		busy4;
	/**
	 * Pet preview position and walk animation, and the shared scroll state: textScrollY and
	 * scrollTimer drive every auto-scrolling description box.
	 */
	public static int
		petWalkX,
		animFrame,
		animDelay,
		textScrollY, scrollTimer;
	
	/**
	 * Cell on the shortcut screen, 0-5. Cells 0 and 1 are skill slots and cells 2-5 are item
	 * slots.
	 */
	public static byte
		shortcutCursor;
	/**
	 * True while a skill or bag screen is open only to pick a quick-slot entry; it changes what
	 * confirm and back do on those screens.
	 */
	public static boolean
		pickingShortcut;
	/**
	 * Paints the equipment screen from packed id 65792 (table 1, state 1, frame 0): the figure,
	 * six attribute cells with their deltas, the slot list or the open slot's item list, and the
	 * scrolling description.
	 */
	private static final void drawEquipScreen(Graphics g){
		
		layoutRects=getSpriteGroup(65792);
		drawBackdrop(g); //背板
		
		g.setColor(0xff00);
		
		//do equip...
		currentRect=layoutRects[0];
		fillRectFromArray(g,layoutRects[0],0x28191c);
		drawRectFromArray(g,layoutRects[0],0xf3c54d);
		{
			drawSelectedItem(g,layoutRects[0]);
		}
		//do baseattr.
		for(int i=4;i<=9;i++){
			// Cells 4-9 hold attributes; their U/D deltas go into the cell six further on (10-15),
			// using style 1 digits.
			fillRectFromArray(g,layoutRects[i],0x28191c);
			{
				drawIconText(g,attrDeltas[i-4],layoutRects[i+6],1);
			}
		}
		{
			// Attribute values also use style 1 glyphs, in rects paired with the order of
			// attrIndices.
			drawIconText(g,labels[8],layoutRects[4],1);
			drawIconText(g,labels[9],layoutRects[5],1);
			drawIconText(g,labels[0],layoutRects[6],1);
			drawIconText(g,labels[1],layoutRects[8],1);
			drawIconText(g,labels[3],layoutRects[7],1);
			drawIconText(g,labels[4],layoutRects[9],1);
		}
		//do save.
		drawRectFromArray(g,layoutRects[16],0xf3c54d);
		
		fillRectFromArray(g,layoutRects[3],0x28191c);
		drawRectFromArray(g,layoutRects[3],0xf3c54d);
		//do tab
		{
			drawSprite(g,65792);
			
		}
		// The description follows the cursor. In equipMode it describes the highlighted choice; in
		// slot view it describes the item equipped in the highlighted slot.
		if(equipMode){
			//do list...
			describedItem=Hero.getBagItem(slotIndexes[
				activeSlot][getPagerIndex(scrollStates[activeSlot])]
			);
			
			drawList(g,layoutRects[1], scrollStates[activeSlot], slotItemLabels[activeSlot], slotItemIcons[activeSlot], true); //draw list.
			//do pager.
			drawScrollBar(
				g,getPagerCount(
					scrollStates[activeSlot]
				),getPagerIndex(
					scrollStates[activeSlot]
				),layoutRects[2],8
			); 
		} else {//drug
			describedItem=Hero.getBagItem(
				equippedIds[getPagerIndex(
					slotPager
				)]
			);
			drawList(g,layoutRects[1], slotPager, slotRows, slotIcons, true);
			drawScrollBar(
				g,getPagerCount(
					slotPager
				),getPagerIndex(
					slotPager
				),layoutRects[2],8
			); 
		}
		// Items that are not Equip get a fixed text instead of a description.
		if(describedItem!=null){
			if(describedItem instanceof Equip){
				message=((Equip)describedItem).getText(0);
			} 
			else message="\u9519\u8bef!!!";
			g.setColor(0xffffff);
			currentRect=layoutRects[17];
			
			//scroll the description when it does not fit
			int textHeight;
			// Auto-scroll when the text is taller than the box. After a 31-frame pause the text
			// moves up 1 px per frame; once it has moved fully above the box it restarts from the
			// box's bottom edge, and reaching 0 restarts the pause. Example: with a 40 px box and
			// 100 px of text, the offset runs from 0 to -101, jumps to 40, then counts down to 0.
			if((textHeight=TextRenderer.drawWrapped(g,message,textScrollY,currentRect,Graphics.LEFT | Graphics.TOP))>currentRect[4]){
				if(scrollTimer++>30){
					textScrollY--;
					if(textScrollY<-textHeight) textScrollY=currentRect[4];
					if(textScrollY==0) scrollTimer=0;
				}
			} else textScrollY=0;
			describedItem=null;
		}
		// Drawn last so the sending box covers the screen while busy.
		drawSendingIndicator(g);
	}
	
	/**
	 * Completes a skill purchase (currentId 6). Kind 1 learns selectedSkill. Kind 2 adds
	 * repeats[7] levels, but when level + repeats[6] reaches 10 it adds only 10 - level - 1 levels
	 * and pays the rest in gold. Example: at level 7 with repeats[7] 3 and repeats[0] 300, two
	 * levels are added plus 300 - 2 * 300 / 3 = 100 gold.
	 */
	public static final void applyPurchaseResult(){
		busy=false;
		String text="\u8d2d\u4e70\u6210\u529f";
		switch(skillPurchaseKind){
		case 1:
			learnSuccess=true;
			GameData.learnSkill((byte)selectedSkill);
			break;
		case 2:
			{
				short level=GameData.getLevel((byte)selectedSkill);
				int upgradeCount=SmsSender.repeats[7];
				if(level+SmsSender.repeats[6]>=10){
					//capped at the top level, the rest is paid out in gold
					upgradeCount=10-level-1;
					int bonusGold=SmsSender.repeats[0]-upgradeCount*SmsSender.repeats[0]/SmsSender.repeats[7];
					player.stats[11]+=bonusGold;
					text="\u6280\u80fd\u5df2\u4e3a\u4f60\u5347\u5230\u6700\u9ad8\u7b49\u7ea7\uff0c\u53e6\u9001\u4f60"+bonusGold+"\u91d1\u5e01";
				}
				for(int i=0;i<upgradeCount;i++){
					GameData.levelUp((byte)selectedSkill);
				}
				upgradeSuccess=true;
				break;
			}
		default:
			break;
		}
		// The completed charge is recorded in the DS_RMS_CHARGE record before the lists are
		// rebuilt.
		CommandSender.saveRecord("DS_RMS_CHARGE",1);
		refreshLists();
		showDialog(text,"","",0);
	}
	
	/**
	 * Marks which kind failed, so updateSkillScreen clears it once the dialog is answered.
	 */
	public static final void applyPurchaseFailure(){
		busy=false;
		switch(skillPurchaseKind){
		case 1:
			learnFailed=true;
			break;
		case 2:
			upgradeFailed=true;
			break;
		default:
			break;
		}
		showDialog("\u8d2d\u4e70\u5931\u8d25","","",0);
	}
	
	/**
	 * Rows per page are 85 / max(lineHeight, 20). With line height 16 that is 4, so all four
	 * skills fit on one page.
	 */
	private static final void initSkillScreen(){
		skillPager=new byte[9];
		initPager(
			skillPager,
			4,
			85/(
				UiStyle.lineHeight>20?
				UiStyle.lineHeight:20
			),
			(byte)-1,
			(byte)2,
			UiStyle.lineHeight>20?UiStyle.lineHeight:20
		);
		pageLabels=new String[4][2];
		skillIcons=new int[4];
		refreshLists();
		selectedSkill=0;
		skillDescOffset=0;
		skillDescHeight=0;
	}
	
	/**
	 * Rebuilds the four skill rows. The name shown depends on the current level, the right column
	 * shows level + 1 or a fixed text when the skill is not learned, icons are 1280 + skill (the
	 * base drawShortcutMenu also uses), and descriptions come from GameData.
	 */
	private static final void refreshLists(){
		for(int i=0;i<pageLabels.length;i++){
			pageLabels[i][0]=GameData.skillNames[i][
				GameData.getLevel((byte)i)
			]; //name
			if(GameData.isLearned((byte)i)) pageLabels[i][1]=(GameData.getLevel((byte)i)+1)+"\u7ea7";
			else pageLabels[i][1]="\u672a\u5b66\u4f1a";
		}
		
		for(int i=0;i<skillIcons.length;i++) skillIcons[i]=1280+i;
		refreshInfoLabels();
		for(int i=0;i<4;i++){
			skillDescriptions[i]=GameData.getDescription((byte)i); //label
		}
	}
	
	/**
	 * Skill screen input. Notices return after clearing, except the two upgrade notices, which
	 * clear and let the same update continue. Pending learn or upgrade confirmations start
	 * purchase 6 or 7.
	 */
	private static final void updateSkillScreen(){
		if(busy) return;
		if(maxLevelShown){
			if(dialogAnswer>0){
				maxLevelShown=false;
			}
			return;
		}
		if(learnSuccess){
			if(dialogAnswer>0){
				learnSuccess=false;
			}
			return;
		}
		if(learnFailed){
			if(dialogAnswer>0){
				learnFailed=false;
			}
			return;
		}
		
		if(upgradeSuccess && dialogAnswer>0){
			upgradeSuccess=false;
		}
		
		if(upgradeFailed && dialogAnswer>0){
			upgradeFailed=false;
		}
		
		if(awaitingUpgrade){
			if(dialogAnswer==1){
				skillPurchaseKind=2;
				busy=true;
				CommandSender.requestPurchase(7);
				awaitingUpgrade=false;
				return;
			}
			if(dialogAnswer==2){
				awaitingUpgrade=false;
			}
			return;
		}
		if(awaitingLearn){
			if(dialogAnswer==1){
				busy=true;
				skillPurchaseKind=1;
				CommandSender.requestPurchase(6);
				awaitingLearn=false;
				return;
			}
			if(dialogAnswer==2){
				awaitingLearn=false;
			}
			return;
		}
		// The selected skill is re-read on every update so that painting and confirm both use the
		// cursor row.
		int state=handleListKeys(skillPager);
		selectedSkill=getPagerIndex(skillPager);
		switch(state){
		case -5:
		case -4:
			textScrollY=0;
			scrollTimer=0;
			break;
		// Back returns to state 30 during a shortcut pick, otherwise to the service menu.
		case -2: 
			{
				popScreen();
				if(pickingShortcut){
					CommandSender.setState((byte) 30);
				} else {
					pushScreen(14);
				}
				KeyInput.clear();
				return;
			}
		case -1:
			{
				// When picking a shortcut, only learned skills other than skill 3 are accepted. A
				// skill already in slot 4 or 5 is removed first so that it occupies one slot only;
				// then it goes into slot shortcutCursor + 4.
				if(pickingShortcut){
					if(GameData.isLearned((byte)selectedSkill) 
					&& 3!=selectedSkill
					){
						for(int i=4;i<=5;i++){
							if(shortcutSlots[i]==selectedSkill) shortcutSlots[i]=-1; //先清...
						}
						shortcutSlots[shortcutCursor+4]=selectedSkill;
						player.restoreQuickSlots(shortcutSlots); //恢復...
						pickingShortcut=false;
						CommandSender.setState((byte) 30);
					}
					KeyInput.clear();
					return;
				}
				
				if(GameData.isLearned((byte)selectedSkill)){
					// Internal level 9 is the last one (shown as 10), so upgrading stops there.
					if(GameData.getLevel((byte)selectedSkill)>=9){//滿...
						showDialog("\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7","\u786e\u5b9a","",0);
						maxLevelShown=true;
					} else {
						awaitingUpgrade=true;
						
						String hint=SmsSender.hints[7];
						short originalLevel=GameData.getLevel((byte)selectedSkill);
						// The target is shown one-based. From internal level 4 with repeats[7] 3,
						// the target is 7, displayed as 8, while the current level is displayed as
						// 5. At 10 or more the target is capped at 10 and a text quoting
						// remainGold is appended.
						int targetLevel=originalLevel+SmsSender.repeats[7];
						// Uses the same refund formula that applyPurchaseResult pays out.
						int remainGold=SmsSender.repeats[0]-(10-originalLevel-1)*SmsSender.repeats[0]/SmsSender.repeats[7];
						String remainString="";
						
						if(targetLevel>=10){
							targetLevel=10;
							remainString="\u53e6\u9001"+remainGold+"\u91d1\u5e01";
						} else targetLevel++;
						//fill the level placeholders of the hint
						String 
							levelMark="x",
							targetLevelMark="xx";
						// The x and xx marks in the hint are replaced by the current level and the
						// target level.
						int 
							levelAt=hint.indexOf(levelMark),
							targetLevelAt=hint.indexOf(targetLevelMark);
						if(levelAt!=-1) hint=hint.substring(0,levelAt)+(originalLevel+1)+hint.substring(levelAt+levelMark.length(),hint.length());
						if(targetLevelAt!=-1) hint=hint.substring(0,targetLevelAt)+targetLevel+hint.substring(targetLevelAt+targetLevelMark.length(),hint.length())+remainString;
						
						showDialog(hint,"\u786e\u5b9a","\u53d6\u6d88",0);
					}
				} 
				else 
				if(!GameData.isLearned((byte)selectedSkill)){
					// An unlearned skill offers the learn purchase through hints[6].
					awaitingLearn=true;
					showDialog(SmsSender.hints[6],"\u786e\u5b9a","\u53d6\u6d88",0);
				}
				KeyInput.clear();
				return;
			}
		default:
			break;
		}
	}
	
	/**
	 * Paints the skill list from packed id 66048 (table 1, state 2, frame 0), together with the
	 * scrolling description of selectedSkill.
	 */
	private static final void drawSkillList(Graphics g){
		
		layoutRects=getSpriteGroup(66048);
		drawBackdrop(g); //背板
		
		
		drawSprite(g,66048);
		
		drawList(
			g,layoutRects[7],
			skillPager, pageLabels, skillIcons, 
			true
		);
		
		currentRect=layoutRects[8];
		fillRectFromArray(g,currentRect,0x28191c); //bg
		drawRectFromArray(g,currentRect,0xf3c54d);
		
		//do description.
		if(skillDescOffset>0) skillDescOffset=0;
		if(skillDescOffset<currentRect[4]-skillDescHeight) skillDescOffset=currentRect[4]-skillDescHeight;
		g.setColor(0xffffff);
		// drawWrapped returns the drawn height, which is stored for the next clamp. The
		// auto-scroll below works as in drawEquipScreen.
		skillDescHeight=TextRenderer.drawWrapped(g,skillDescriptions[selectedSkill],skillDescOffset+textScrollY,currentRect,Graphics.HCENTER | Graphics.TOP);
		if(skillDescHeight>currentRect[4]){
			if(scrollTimer++>30){
				textScrollY--;
				if(textScrollY<-skillDescHeight) textScrollY=currentRect[4];
				if(textScrollY==0) scrollTimer=0;
			}
		} else textScrollY=0;
		// Frames 13 and 14 mark that text lies above or below the box.
		if(skillDescOffset<0) drawFrameSprites(g,13,currentRect[1]+currentRect[3]+3,currentRect[2]);
		if(skillDescOffset>currentRect[4]-skillDescHeight) drawFrameSprites(g,14,currentRect[1]+currentRect[3]+3,currentRect[2]+currentRect[4]);
		
		drawSendingIndicator(g);
	}
	
	/**
	 * Reads the fruit count from the bag and closes all pet menu state.
	 */
	private static final void initPetScreen(){
		readFruitCount();
		menuOpen=false;
		feedResultShown=false;
		awaitingRelease=false;
		Item.create(19);
	}
	
	/**
	 * Completes the fruit purchase (currentId 7) by adding repeats[8] fruit items one at a time.
	 * The first add that returns 1 stops the loop and picks the message. If that was the first
	 * fruit, the message quotes repeats[8] and repeats[0]; otherwise it quotes the number placed,
	 * i, and repeats[0] / repeats[8] * rest. Example: 10 fruits, 200 and 6 placed give 200 / 10 *
	 * 4 = 80.
	 */
	public static final void applyBagOverflow(){
		busy=false;
		fruitBought=true;
		String text="\u8d2d\u4e70\u6210\u529f";
		//put the bought fruits into the bag; what does not fit is paid out in gold
		for(int i=0;i<SmsSender.repeats[8];i++){
			Item fruit = Item.create(19);
			if(player.addToBag(fruit)!=1) continue;
			int rest=SmsSender.repeats[8]-i;
			if(i==0) text="\u7531\u4e8e\u4f60\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff0c\u5df2\u5c06\u4f60\u8d2d\u4e70\u7684"+SmsSender.repeats[8]+"\u679c\u5b50\u5151\u6362\u6210"+SmsSender.repeats[0]+"\u91d1\u5e01";
			else text="\u7531\u4e8e\u4f60\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff0c\u5df2\u5c06\u4f60\u8d2d\u4e70\u7684"+i+"\u679c\u5b50\u653e\u5230\u4f60\u7684\u80cc\u5305\uff0c\u5176\u4ed6\u7684\u5151\u6362\u6210"+(SmsSender.repeats[0]/SmsSender.repeats[8]*rest)+"\u91d1\u5e01";
			break;
		}
		// The count is refreshed so the pet screen shows the new total.
		readFruitCount();
		showDialog(text,"","",0);
	}
	public static final void onPurchaseCancelled(){
		busy=false;
		fruitPurchaseFailed=true;
		showDialog("\u8d2d\u4e70\u5931\u8d25","","",0);
	}
	
	/**
	 * Takes the count of the first bag Item whose attribute 0 is 9, or 0 when there is none;
	 * further stacks are not added in.
	 */
	private static final void readFruitCount(){
		fruitCount=0;
		for(int i=0;i<Hero.bag.length;i++){
			Item item;
			if(Hero.bag[i] instanceof Item
			&& (item=((Item)Hero.bag[i])).getAttr(0)==9
			){	
				fruitCount=item.count;
				return;
			}
		}
	}
	
	/**
	 * Pet screen input for the pet in selectedPet. Notice flags clear on any answer without
	 * returning. A pending feed purchase or release is resolved next. Then the action menu, if
	 * open, takes the keys; otherwise up/down choose the slot and confirm opens the menu.
	 */
	private static final void handlePetMenuInput(){
		Summon pet=Summon.slots[selectedPet];
		if(bagFullShown && dialogAnswer>0){
			bagFullShown=false;
		}
		if(releaseRefusedShown && dialogAnswer>0){
			releaseRefusedShown=false;
		}
		if(fruitBought && dialogAnswer>0){
			fruitBought=false;
		}
		if(fruitPurchaseFailed && dialogAnswer>0){
			fruitPurchaseFailed=false;
		}
		
		// Feeding needs bought fruit: answer 1 starts purchase 8.
		if(awaitingFeed){
			if(dialogAnswer==1){
				awaitingFeed=false;
				busy=true;
				CommandSender.requestPurchase(8);
			} else if(dialogAnswer==2){
				awaitingFeed=false;
			}
		}
		
		if(feedResultShown){
			if(dialogAnswer>0){
				feedResultShown=false;
			}
			return;
		}
		if(awaitingRelease){
			if(dialogAnswer==1){
				// Answer 1 releases the pet; any other answer only closes the question.
				Summon.dismiss(selectedPet); //remove.
			}
			awaitingRelease=false;
		}
		if(menuOpen){
			int key=handlePagerKeys(menuCursor);
			// petActionIds maps the menu row to an action id handled below; id 17 has no case and
			// only closes the menu.
			byte choice=menuCursor[0];
			switch(key){
			case -1: //fire
				switch(petActionIds[choice]){
				case 13: //summon...
					Summon.setActive(selectedPet);
					break;
				case 14: //unsummon...
					Summon.clearActive();
					break;
				case 15: //feed...
					{
						feedResultShown=true;
						int newLevel;
						// upgrade returns the new level when it succeeds. -2 leads to the fruit
						// purchase and -1 to an error notice.
						if((newLevel=Summon.upgrade(selectedPet))>0){
							showDialog(Summon.getName(selectedPet)+"\u5347\u7ea7\u81f3"+newLevel+"\u7ea7\uff01","\u786e\u5b9a",null,0);
							break;
						}
						switch(newLevel){
						case -2:
							// The purchase adds repeats[8] fruit items, so the bag needs that many
							// empty slots first.
							if(player.emptyBagSlotCount()<SmsSender.repeats[8]){
								bagFullShown=true;
								showDialog("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\u653e\u5ba0\u7269\u679c\u5b9e\uff0c\u8bf7\u6269\u5145\u80cc\u5305\uff01","","",0);
								readFruitCount();
								menuOpen=false;
								KeyInput.clear();
								return;
							}
							awaitingFeed=true;
							showDialog(SmsSender.hints[8],"\u786e\u5b9a","\u53d6\u6d88",0);
							readFruitCount();
							menuOpen=false;
							KeyInput.clear();
							return;
						case -1:
							showDialog("\u5347\u7ea7\u65f6\u51fa\u73b0\u9519\u8bef\uff01","\u786e\u5b9a",null,0);
							readFruitCount();
							menuOpen=false;
							KeyInput.clear();
							return;
						default:
							readFruitCount();
							menuOpen=false;
							KeyInput.clear();
							return;
						}
					}
				case 16: //discard...
					// A pet whose summoned field is 1 is refused: the release question is not
					// shown.
					if(pet.summoned==1){
						releaseRefusedShown=true;
						showDialog("\u4e0d\u80fd\u91ca\u653e\u8fd9\u4e2a\u7cbe\u7075","","",0);
					}
					if(!releaseRefusedShown){
						awaitingRelease=true;
						showDialog("\u786e\u8ba4\u8981\u91ca\u653e\u7cbe\u7075\u5417\uff1f","\u786e\u5b9a","\u53d6\u6d88",0);
					}
					break;
				default:
					break;
				}
				
				readFruitCount();
				menuOpen=false;
				KeyInput.clear();
				return;
			case -2: //cancel
				menuOpen=false;
				KeyInput.clear();
				break;
			}
			return;
		}
		if(KeyInput.isPressed(8192)){
			popScreen();
			pushScreen(14);
			KeyInput.clear();
			return;
		}
		if(KeyInput.isPressed(1)){
			// Up and down move between pet slots, clamped to 0 and slots.length - 1.
			--selectedPet;
			if(selectedPet<0) selectedPet=0;
			KeyInput.clear();
			return;
		}
		if(KeyInput.isPressed(2)){
			++selectedPet;
			if(selectedPet>=Summon.slots.length) selectedPet=Summon.slots.length-1;
			KeyInput.clear();
			return;
		}
		// Confirm on an occupied slot opens the menu: the active pet offers action 14 first, other
		// pets action 13. Confirm on an empty slot goes to state 23 instead.
		if(KeyInput.isPressed(20480)){
			if(pet!=null){
				menuOpen=true;
				menuCursor[0]=0;
				if(pet==Summon.active){
					petActionLabels = new String[]{"\u53ec\u56de","\u5582\u517b","\u91ca\u653e","\u53d6\u6d88"};
					petActionIds = new byte[]{14,15,16,17};
					return;
				}
				petActionLabels = new String[]{"\u53ec\u51fa","\u5582\u517b","\u91ca\u653e","\u53d6\u6d88"};
				petActionIds = new byte[]{13,15,16,17};
				return;
			}
			CommandSender.setState((byte) 23);
			return;
		}
		// Key 1024 leaves for state 23.
		if(KeyInput.isPressed(1024)){
			CommandSender.setState((byte) 23);
		}
	}
	
	/**
	 * Paints the pet screen from packed id 66560 (table 1, state 4, frame 0): three slot boxes,
	 * the selected pet's figure and stats, the fruit count and, when menuOpen, the action menu
	 * from frame 66561.
	 */
	private static final void drawPetDetails(Graphics g){
		layoutRects=getSpriteGroup(
			66560 //draw pets.
		);
		
		drawBackdrop(g); //背板
		
		g.setColor(0xffdd86);
		currentRect=layoutRects[0];
		g.drawLine(
			currentRect[1],currentRect[2]+currentRect[4],
			currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]
		);
		//pet slots: the active one red, other pets orange, empty ones dark
		for(int i=1;i<4;i++){
			currentRect=layoutRects[i];
			if(Summon.slots[i-1]!=null){
				if(Summon.slots[i-1]==Summon.active){
					fillRectFromArray(g,currentRect,0xff0000);
				} else {
					fillRectFromArray(g,currentRect,0xff7f00);
				}
			} else fillRectFromArray(g,currentRect,0x28191c);
		}
		for(int i=4;i<=16;i++){
			currentRect=layoutRects[i];
			fillRectFromArray(g,currentRect,0x28191c);
		}
		
		//draw
		g.setColor(0xffdd86);
		currentRect=layoutRects[17];
		g.drawLine(
			currentRect[1],currentRect[2]+currentRect[4],
			currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]
		);
		
		byte selected=petTabCursor[0];
		
		PetData pet=Summon.slots[selectedPet];
		
		// A green frame marks the selected slot; slot i uses rect i + 1.
		currentRect=layoutRects[selectedPet+1];
		drawRectFromArray(g,currentRect,0xff00);
		
		if(pet!=null){
			currentRect=layoutRects[4];
			// The pet is drawn with its own sprite number (attrs[6]) and its own head table.
			drawAnimatedSprite(g,currentRect,pet.attrs[6],(short)2,previewAnimState,pet.headTable);
			
			currentRect=layoutRects[5];
			TextRenderer.drawText(g,pet.name,currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,Graphics.HCENTER | Graphics.TOP,0xffffff,0);
			
			currentRect=layoutRects[6];
			// Stats shown: 4/5 and 10/32 as pairs, then 8, 9, 23 with a percent sign, and 2.
			drawIconText(g,""+pet.stats[4]+"/"+pet.stats[5],currentRect,2);
			
			currentRect=layoutRects[7];
			drawIconText(g,""+pet.stats[10]+"/"+pet.stats[32],currentRect,2);
			
			currentRect=layoutRects[8];
			drawIconText(g,""+pet.stats[8],currentRect,2);
			
			currentRect=layoutRects[9];
			drawIconText(g,""+pet.stats[9],currentRect,2);
			
			currentRect=layoutRects[10];
			drawIconText(g,""+pet.stats[23]+"%",currentRect,2);
			
			currentRect=layoutRects[11];
			drawIconText(g,""+pet.stats[2],currentRect,2);
		}
		
		
		
		// The selected tab is drawn raised in light gold with red text, the others in brown with
		// white text.
		for(int i=0;i<petTabLabels.length;i++){
			int
				tabColor=i==selected?
					0xffdd86:
					0xa67938,
				fg=i==selected?
					0xf00000:
					0xffffff;
			currentRect=layoutRects[i+13];
			fillRectFromArray(g,currentRect,tabColor);
			if(i==selected){
				g.setColor(0xffffff);
				g.drawLine(currentRect[1],currentRect[2],currentRect[1],currentRect[2]+currentRect[4]);
				g.drawLine(currentRect[1],currentRect[2],currentRect[1]+currentRect[3],currentRect[2]);
				g.setColor(0x000000);
				g.drawLine(currentRect[1]+currentRect[3],currentRect[2],currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]);
				g.drawLine(currentRect[1],currentRect[2]+currentRect[4],currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]);
			}
			TextRenderer.drawText(g,petTabLabels[i],currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,Graphics.HCENTER | Graphics.TOP,fg,0);
		}
		
		currentRect=layoutRects[12];
		drawBevel(g,currentRect,1);
		if(pet!=null){
			String levelText = "\u5f53\u524d\u7ea7\u522b"+pet.stats[0]+"\u7ea7";
			g.setColor(0xffffff);
			TextRenderer.drawWrapped(g,levelText,0,currentRect,Graphics.LEFT | Graphics.TOP);
		}
		
		currentRect=layoutRects[18];
		fillRectFromArray(g,currentRect,0x715331);
		drawRectFromArray(g,currentRect,0xf3c54d);
		currentRect=layoutRects[19];
		// Fruit count drawn in digit glyphs.
		drawIconText(g,fruitCount+"",currentRect,2);
		
		
		drawSprite(g, 66560);
		currentRect=layoutRects[0];
		// The same bobbing arrows as on the other screens.
		drawFrameSprites(g,0,currentRect[1]+20-arrowBob,currentRect[2]+currentRect[4]/2);
		drawFrameSprites(g,1,currentRect[1]+currentRect[3]-20+arrowBob,currentRect[2]+currentRect[4]/2);
		
		
		if(menuOpen){
			//pet action menu
			layoutRects=getSpriteGroup(
				66561
			);
			currentRect=layoutRects[0];
			fillRectFromArray(g,currentRect,0x483137); //bg
			drawBevel(g,currentRect,0);
			// The row under menuCursor gets a highlight and green text.
			for(int i=0;i<petActionLabels.length;i++){
				currentRect=layoutRects[i+1];
				if(i==menuCursor[0]){
					TextRenderer.fillColorRect(g,currentRect,-1325400065);
					TextRenderer.drawText(g,petActionLabels[i],currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,Graphics.HCENTER | Graphics.TOP,0xff00,0);
				} else TextRenderer.drawText(g,petActionLabels[i],currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,Graphics.HCENTER | Graphics.TOP,0xffffff,0);
				
			}
		}
		drawSendingIndicator(g);
	}
	
	/**
	 * Quest rows are rebuilt each time the screen opens.
	 */
	private static final void initQuestScreen(){
		buildQuestList();
		petViewPending=false;
	}
	
    // Button chosen in the last dialog: 1 = first button, 2 = second button
    public static int auxIndex;
    public static int auxCount;
    public static int auxOffset;
    public static int auxValue;
    private static int[][] layout;
    private static int[] rect;
    public static String[] auxTexts;
    private static boolean pickingCraftItem;
    private static boolean pendingChoice;
    public static boolean auxFlag;
    private static int craftSlot;
    public static boolean auxEnabled;
    public static boolean auxVisible;
    public static byte[] questPager;
    public static String[][] questRows;
    private static int[] questIds;
    private static boolean questDialogOpen;
    private static byte[] systemPager;
    private static String[] systemMenuLabels;
    private static boolean overwritePending;
    private static boolean saveErrorShown;
    private static boolean saveBlockedShown;
    private static boolean saveSuccessShown;
    private static boolean switchConfirmPending;
    private static boolean noticeShown;
    private static boolean leaveConfirmPending;
    private static int saveSlot;
    private static String[] saveSlotNames;
    public static int remainingSaves;
    public static boolean auxActive;
    public static final String[] craftMenuLabels;
    public static byte[] craftPager;
    public static int[] craftItemRects;
    public static boolean craftFailedShown;
    public static boolean craftSucceeded;
    public static boolean noEquipmentShown;
    public static boolean noCrystalShown;
    public static boolean crafting;
    private static int craftProgress;
    private static int craftResult;
    public static boolean confirmBuyOne;
    public static boolean confirmBuyTwo;
    public static boolean purchaseSucceeded;
    // 1 = lucky stone, 2 = crystal stone, 3 = equipment
    public static int buyIndex;
    public static boolean buyDone;
    public static boolean buyFailed;
    public static final String[] auxLabels;
    public static byte[] auxBytes;
    private static boolean returnToMainPending;
    public static byte[] auxBuffer;
    public static int auxLeft;
    public static int auxTop;
    public static int auxWidth;
    public static int auxHeight;
    public static int auxStep;
    public static boolean auxReady;
    public static byte[] auxState;
    public static int[][] auxTable;
    public static byte[] bagTabPager;

    /**
     * Builds the quest list from CommandSender.questEntries, whose elements are int arrays with
     * the quest id at [0]. The title text is questTexts[2 * id]. The state column maps 0, 1, 99
     * and 100 to four texts and any other state to a fifth.
     */
    private static final void buildQuestList() {
        if (CommandSender.questEntries.size() > 0) {
            questIds = new int[CommandSender.questEntries.size()];
            int index = 0;
            final Enumeration enumeration = CommandSender.questEntries.elements();
            while (enumeration.hasMoreElements()) {
                questIds[index] = ((int[]) enumeration.nextElement())[0];
                index++;
            }

            questRows = new String[questIds.length][2];
            for (int i = 0; i < questRows.length; i++) {
                questRows[i][0] = CommandSender.questTexts[questIds[i] << 1];
                switch (CommandSender.questStates[questIds[i]]) {
                case 0:
                    questRows[i][1] = "未接受";
                    break;

                case 1:
                    questRows[i][1] = "未完成";
                    break;

                case 99:
                    questRows[i][1] = "未提交";
                    break;

                case 100:
                    questRows[i][1] = "完成";
                    break;

                default:
                    questRows[i][1] = "错误";
                    break;
                }
            }

            // Resizing the pager resets the cursor if it now points past the end.
            setPagerItemCount(questPager, questRows.length);
        }
    }

    /**
     * Quest screen input. While a quest's text is open nothing else runs, back returns to the
     * service menu, and confirm on a non-empty list opens the quest body, questTexts[2 * id + 1],
     * in the long-text dialog style 1.
     */
    private static final void updateQuestList() {
        if (questDialogOpen) {
            if (dialogAnswer > 0)
                questDialogOpen = false;
            return;
        }
        if (KeyInput.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            KeyInput.clear();
        }
        if (handleListKeys(questPager) == -1
                && getPagerCount(questPager) > 0) {
            final byte row = getPagerIndex(questPager);
            questDialogOpen = true;
            showDialog(CommandSender.questTexts[(questIds[row] << 1) + 1], "确定",
                    null, 1);
        }
    }

    /**
     * Paints the quest list from packed id 66816 (table 1, state 5, frame 0), with its scroll bar
     * in rect 3.
     */
    private static final void drawQuestList(final Graphics graphics) {
        layout = getSpriteGroup(66816);
        drawBackdrop(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2]
                + rect[4]);
        rect = layout[1];
        fillRectFromArray(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[2];
        drawList(graphics, rect, questPager, questRows, null, true);
        drawSprite(graphics, 66816);
        rect = layout[0];
        drawFrameSprites(graphics, 0, rect[1] + 20 - arrowBob, rect[2]
                + rect[4] / 2);
        drawFrameSprites(graphics, 1, rect[1] + rect[3] - 20 + arrowBob, rect[2]
                + rect[4] / 2);
        rect = layout[3];
        drawScrollBar(graphics, getPagerCount(questPager), getPagerIndex(questPager), rect, 8);
    }

    /**
     * Reloads the save slot names and resets the system menu to its first row and save slot 0,
     * with no dialog pending.
     */
    private static final void resetSaveState() {
        refreshSaveSlots();
        systemPager[0] = 0;
        saveSlot = 0;
        overwritePending = false;
        saveErrorShown = false;
        saveBlockedShown = false;
        saveSuccessShown = false;
        switchConfirmPending = false;
        noticeShown = false;
        leaveConfirmPending = false;
    }

    /**
     * Slot names must be reloaded after every save so the boxes show the new record.
     */
    private static void refreshSaveSlots() {
        CommandSender.loadSaveSlots();
        saveSlotNames = CommandSender.getSaveSlotNames();
    }

    /**
     * System menu input. Pending dialogs are handled first in a fixed order, each one returning.
     * Then the rows act: 0 sound, 1 shortcut setup, 2 save, 3 return to the main menu.
     */
    private static final void updateSaveMenu() {
        if (returnToMainPending) {
            if (dialogAnswer == 1) {
                popScreen();
                CommandSender.setState((byte) 2);
                returnToMainPending = false;
                return;
            }
            if (dialogAnswer == 2) {
                returnToMainPending = false;
            }
            return;
        }
        if (saveSuccessShown) {
            if (dialogAnswer > 0) {
                saveSuccessShown = false;
            }
            return;
        }
        if (switchConfirmPending) {
            if (dialogAnswer == 1) {
                CommandSender.setState((byte) 17);
                setMode(4, -1, -1, -1);
                return;
            }
            if (dialogAnswer == 2) {
                switchConfirmPending = false;
            }
            return;
        }
        if (noticeShown) {
            if (dialogAnswer > 0) {
                noticeShown = false;
            }
            return;
        }
        if (leaveConfirmPending) {
            if (dialogAnswer == 1) {
                popScreen();
                CommandSender.setState((byte) 17);
                leaveConfirmPending = false;
                return;
            }
            if (dialogAnswer == 2) {
                leaveConfirmPending = false;
            }
            return;
        }
        if (saveBlockedShown) {
            if (dialogAnswer > 0) {
                saveBlockedShown = false;
            }
            return;
        }
        if (overwritePending) {
            if (dialogAnswer == 1) {
                // Overwrite confirmed: the game is saved into record slot saveSlot + 1. Success
                // decrements remainingSaves and shows a notice; failure shows the error notice.
                if (CommandSender.saveGame("DS_RMS_GAME",
                        saveSlot + 1)) {
                    refreshSaveSlots();
                    overwritePending = false;
                    remainingSaves--;
                    saveSuccessShown = true;
                    showDialog("保存成功！", "确定", null, 0);
                    return;
                }
                overwritePending = false;
                saveErrorShown = true;
                showDialog("保存时出现错误！", "确认", null, 0);
                return;
            }
            if (dialogAnswer == 2) {
                overwritePending = false;
            }
            return;
        }
        if (saveErrorShown) {
            if (dialogAnswer > 0) {
                saveErrorShown = false;
            }
            return;
        }
        // Back pops two stack entries before reopening the service menu.
        if (KeyInput.isPressed(8192)) {
            popScreen();
            popScreen();
            pushScreen(14);
            KeyInput.clear();
        }
        handlePagerKeys(systemPager);
        final byte selected;
        // Sound row: key 8 switches sound off and key 4 switches it on, matching the marker drawn
        // over the left or right choice.
        if ((selected = systemPager[0]) == 0) {
            if (KeyInput.isPressed(8)) {
                CommandSender.soundEnabled = false;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(4)) {
                CommandSender.soundEnabled = true;
                KeyInput.clear();
                return;
            }
        } else if (selected == 2) {
            // Save row: keys 8 and 4 pick the second or the first slot.
            if (KeyInput.isPressed(8)) {
                saveSlot = 1;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(4)) {
                saveSlot = 0;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(20480)) {
                // Saving is allowed only while gameVars[60] is 0, and a used slot asks before it
                // is overwritten.
                if (CommandSender.gameVars[60] == 0) {
                    if (CommandSender.saveSlotUsed[saveSlot]) {
                        overwritePending = true;
                        showDialog("是否覆盖存档？", "覆盖", "取消", 0);
                    } else if (CommandSender.saveGame("DS_RMS_GAME",
                            saveSlot + 1)) {
                        refreshSaveSlots();
                        remainingSaves--;
                        saveSuccessShown = true;
                        showDialog("保存成功！", "确定", null, 0);
                    } else {
                        saveErrorShown = true;
                        showDialog("保存时出现错误！", "确认", null, 0);
                    }
                } else {
                    saveBlockedShown = true;
                    showDialog("当前无法保存记录！", "确认", null, 0);
                }
                KeyInput.clear();
                return;
            }
        } else if (selected == 1) {
            // Shortcut row: confirm leaves for state 30.
            if (KeyInput.isPressed(20480)) {
                popScreen();
                CommandSender.setState((byte) 30);
                return;
            }
        } else if (selected == 3 && KeyInput.isPressed(20480)) {
            showDialog("是否返回主菜单？&(未保存的游戏将丢失)", "确定", "取消", 0);
            returnToMainPending = true;
        }
    }

    /**
     * Paints the system menu from packed id 67072 (table 1, state 6, frame 0). The row under
     * systemPager[0] gets red text. Rows use rects 1, 8, 3 and 9; the two save slots use boxes 4-5
     * with their text in 6-7.
     */
    private static final void drawSaveMenu(final Graphics graphics) {
        layout = getSpriteGroup(67072);
        drawBackdrop(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2]
                + rect[4]);
        rect = layout[1];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int soundColor;
        if (systemPager[0] == 0) {
            soundColor = 16711680;
        } else {
            soundColor = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[0], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.LEFT | Graphics.TOP, soundColor, 0);
        rect = layout[2];

        // Marker next to the active on/off choice
        if (CommandSender.soundEnabled) {
            // The marker sits 15 px left of the first third (on) or the second third (off) of rect
            // 2.
            drawFrameSprites(graphics, 1, rect[1] + rect[3] / 3 - 15, rect[2]
                    + rect[4] / 2);
        } else {
            drawFrameSprites(graphics, 1, rect[1] + (rect[3] / 3) * 2 - 15,
                    rect[2] + rect[4] / 2);
        }
        graphics.setColor(0xffffff);
        graphics.drawString("开", rect[1] + rect[3] / 3, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("关", rect[1] + (rect[3] / 3) * 2, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);

        rect = layout[8];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int saveColor;
        if (systemPager[0] == 2) {
            saveColor = 16711680;
        } else {
            saveColor = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[2], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.LEFT | Graphics.TOP, saveColor, 0);

        for (int i = 4; i <= 5; i++) {
            rect = layout[i];
            if (systemPager[0] == 2) {
                // Only while the save row is selected does the chosen slot get the raised look.
                if (i - 4 == saveSlot) {
                    // The selected slot is drawn shifted up-left over a dark shadow
                    fillRectFromArray(graphics, rect, 0);
                    fillRectWithColor(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 2627868);
                    drawRectWithColor(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 15975757);
                    rect = layout[i + 2];
                    graphics.setColor(0xffffff);
                    TextRenderer.drawTextInBox(graphics, saveSlotNames[i - 4], 0,
                            rect[1] - 3, rect[2] - 3, rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
                } else {
                    fillRectFromArray(graphics, rect, 2627868);
                    drawRectFromArray(graphics, rect, 15975757);
                    rect = layout[i + 2];
                    graphics.setColor(0xffffff);
                    TextRenderer.drawTextInBox(graphics, saveSlotNames[i - 4], 0,
                            rect[1], rect[2], rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                fillRectFromArray(graphics, rect, 2627868);
                drawRectFromArray(graphics, rect, 15975757);
                rect = layout[i + 2];
                graphics.setColor(0xffffff);
                TextRenderer.drawTextInBox(graphics, saveSlotNames[i - 4], 0,
                        rect[1], rect[2], rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
            }

        }

        rect = layout[3];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int keysColor;
        if (systemPager[0] == 1) {
            keysColor = 16711680;
        } else {
            keysColor = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[1], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.LEFT | Graphics.TOP, keysColor, 0);

        rect = layout[9];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int mainMenuColor;
        if (systemPager[0] == 3) {
            mainMenuColor = 16711680;
        } else {
            mainMenuColor = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[3], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.LEFT | Graphics.TOP, mainMenuColor, 0);

        drawSprite(graphics, 67072);
        rect = layout[0];
        drawFrameSprites(graphics, 0, rect[1] + 20 - arrowBob, rect[2]
                + rect[4] / 2);
        drawFrameSprites(graphics, 1, rect[1] + rect[3] - 20 + arrowBob, rect[2]
                + rect[4] / 2);
    }

    /**
     * Adds the bought stones: buyIndex 2 gives repeats[11] of item 14 and buyIndex 1 gives
     * repeats[12] of item 17. Any other value adds nothing and shows an empty message.
     */
    public static final void completeCrystalPurchase() {
        busy = false;
        purchaseSucceeded = true;
        String message = "";
        int count = 0;
        int itemId = -1;
        if (buyIndex == 2) {
            message = "水晶石购买成功";
            count = SmsSender.repeats[11];
            itemId = 14;
        }
        if (buyIndex == 1) {
            message = "幸运石购买成功";
            count = SmsSender.repeats[12];
            itemId = 17;
        }

        for (int k = 0; k < count; k++) {
            Item item = Item.create(itemId);
            player.addToBag(item);
        }

        showDialog(message, "", "", 0);
    }

    public static final void failCrystalPurchase() {
        busy = false;
        purchaseFailed = false;
        showDialog("购买石头失败", "", "", 0);
    }

    /**
     * Puts the cursor back on the button last used to pick a material and clears all crafting
     * state.
     */
    private static final void resetCraftState() {
        refreshCraftState();
        craftFailedShown = false;
        craftSucceeded = false;
        noEquipmentShown = false;
        noCrystalShown = false;
        crafting = false;
        craftProgress = 0;
    }

    private static final void refreshCraftState() {
        resetCraftSlots();
    }

    /**
     * Craft screen input. After a stone purchase it sends the player to the bag (screen 21) to
     * place the stone. While crafting, it counts 101 updates, then calls attemptEnhance and shows
     * a notice for result 3 or 0. Otherwise the four buttons pick equipment, crystal or lucky
     * stones, or start crafting.
     */
    private static final void updateCraftMenu() {
        if (purchaseSucceeded) {
            if (dialogAnswer > 0) {
                purchaseSucceeded = false;
                // Tab 1 of the bag opens in pick mode for the same button, so updateInventory
                // assigns the chosen item to craftSlot.
                if (buyIndex == 1) {
                    showDialog("加入幸运宝石，最多可放入9颗。", "知道了", null, 0);
                } else if (buyIndex == 2) {
                    showDialog("加入水晶石", "知道了", null, 0);
                }
                buyIndex = -1;
                popScreen();
                pushScreen(21);
                bagTabPager[0] = 1;
                craftSlot = craftPager[0];
                pickingCraftItem = true;
                pendingChoice = true;
            }
            return;
        }
        if (purchaseFailed) {
            if (dialogAnswer > 0) {
                purchaseFailed = false;
                buyIndex = -1;
            }
            return;
        }
        if (confirmBuyOne) {
            if (dialogAnswer == 1) {
                busy = true;
                CommandSender.requestPurchase(12);
                confirmBuyOne = false;
                return;
            }
            if (dialogAnswer == 2) {
                confirmBuyOne = false;
            }
            return;
        }
        if (confirmBuyTwo) {
            if (dialogAnswer == 1) {
                busy = true;
                CommandSender.requestPurchase(11);
                confirmBuyTwo = false;
                return;
            }
            if (dialogAnswer == 2) {
                confirmBuyTwo = false;
            }
            return;
        }
        if (crafting) {
            craftProgress++;
            // The progress bar reads craftProgress, so this count drives it from 0 to 100%.
            if (craftProgress > 100) {
                crafting = false;
                craftResult = player.attemptEnhance();
                if (craftResult == 3) {
                    craftFailedShown = true;
                    showDialog("合成失败！", "确认", null, 0);
                }
                if (craftResult == 0) {
                    craftSucceeded = true;
                    showDialog("合成成功！", "确认", null, 0);
                }
            }
            return;
        }
        if (craftFailedShown) {
            if (dialogAnswer > 0) {
                craftFailedShown = false;
            }
            return;
        }
        if (noEquipmentShown) {
            if (dialogAnswer > 0) {
                noEquipmentShown = false;
            }
            return;
        }
        if (noCrystalShown) {
            if (dialogAnswer > 0) {
                noCrystalShown = false;
            }
            return;
        }
        if (craftSucceeded) {
            craftSucceeded = false;
            return;
        }
        // Back releases the chosen materials. From state 8, gameVars[56] records 1 if the last
        // craft result was 0 and 2 otherwise.
        if (KeyInput.isPressed(8192)) {
            player.releaseSlots();
            popScreen();
            if (CommandSender.currentState == 8) {
                if (craftResult == 0) {
                    CommandSender.gameVars[56] = 1;
                } else {
                    CommandSender.gameVars[56] = 2;
                }
                CommandSender.setState((byte) 8);
            } else {
                CommandSender.setState((byte) 15);
            }

            KeyInput.clear();
        }
        if (handlePagerKeys(craftPager) == -1) {
            switch (craftPager[0]) {
            // Equipment button: opens bag tab 2 in pick mode. buyIndex 3 lets updateInventory skip
            // waiting for the notice.
            case 0:
                showDialog("选择要熔炼的装备。", "知道了", null, 0);
                popScreen();
                pushScreen(21);
                bagTabPager[0] = 2;
                craftSlot = craftPager[0];
                pickingCraftItem = true;
                pendingChoice = true;
                buyIndex = 3;
                break;

            // Crystal button: without item 14 in the bag, the paid purchase is offered on the
            // craft screen (confirmBuyTwo, purchase 11). With a crystal in the bag and none chosen
            // yet, the bag opens on tab 1.
            case 1: {
                buyIndex = 2;
                final Item crystalStone = player.findItemById(14);
                if (crystalStone == null) {
                    confirmBuyTwo = true;
                    popScreen();
                    pushScreen(10);
                    KeyInput.clear();
                    showDialog(SmsSender.hints[12], "确定", "取消", 0);
                    break;
                }
                if (Hero.enhanceCrystal == null) {
                    showDialog("选择一个水晶石。", "知道了", null, 0);
                    popScreen();
                    pushScreen(21);
                    bagTabPager[0] = 1;
                    craftSlot = craftPager[0];
                    pickingCraftItem = true;
                    pendingChoice = true;
                    buyIndex = 2;
                }
                break;
            }

            // Lucky stone button: item 17 is looked up the same way, and the bag opens on tab 1
            // whenever some exist.
            case 2: {
                final String hint = SmsSender.hints[12];
                buyIndex = 1;
                final Item luckyStone = player.findItemById(17);
                if (luckyStone == null) {
                    confirmBuyTwo = true;
                    popScreen();
                    pushScreen(10);
                    KeyInput.clear();
                    showDialog(hint, "确定", "取消", 0);
                    break;
                }
                showDialog("加入幸运宝石，最多可放入9颗。", "知道了", null, 0);
                popScreen();
                pushScreen(21);
                bagTabPager[0] = 1;
                craftSlot = craftPager[0];
                pickingCraftItem = true;
                pendingChoice = true;
                buyIndex = 1;
                break;
            }

            // Crafting needs both an equipment item and a crystal chosen; lucky stones are
            // optional.
            case 3:
                if (Hero.enhanceEquip == null) {
                    showDialog("无法合成，没有选择装备！", "确认", null, 0);
                    noEquipmentShown = true;
                    break;
                }
                if (Hero.enhanceCrystal == null) {
                    showDialog("无法合成，没有选择水晶石！", "确认", null, 0);
                    noCrystalShown = true;
                    break;
                }
                crafting = true;
                craftProgress = 0;
                break;

            default:
                break;
            }
            KeyInput.clear();
        }
    }

    /**
     * Paints the craft screen from packed id 67328 (table 1, state 7, frame 0): four buttons in
     * rects 1, 4, 6 and 10, the chosen equipment with its value 24 in digits, the crystal, the
     * lucky-stone count, the success rate and, while crafting, a progress bar from frame 67329.
     */
    private static final void drawCraftMenu(final Graphics graphics) {
        layout = getSpriteGroup(67328);
        drawBackdrop(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2]
                + rect[4]);
        rect = layout[1];
        fillRectFromArray(graphics, rect, 2627868);
        drawRectFromArray(graphics, rect, 15975757);
        rect = layout[2];
        fillRectFromArray(graphics, rect, 2627868);
        drawRectFromArray(graphics, rect, 15975757);
        rect = layout[13];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2], 15975757);
        rect = layout[4];
        fillRectFromArray(graphics, rect, 2627868);
        drawRectFromArray(graphics, rect, 15975757);
        rect = layout[5];
        fillRectFromArray(graphics, rect, 2627868);
        drawRectFromArray(graphics, rect, 15975757);
        rect = layout[14];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2], 15975757);
        rect = layout[6];
        fillRectFromArray(graphics, rect, 2627868);
        drawRectFromArray(graphics, rect, 15975757);
        rect = layout[10];
        fillRectFromArray(graphics, rect, 2627868);
        drawRectFromArray(graphics, rect, 15975757);
        rect = layout[11];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2], 15975757);
        rect = layout[12];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        drawSprite(graphics, 67328);
        rect = layout[0];
        drawFrameSprites(graphics, 0, rect[1] + 20 - arrowBob, rect[2]
                + rect[4] / 2);
        drawFrameSprites(graphics, 1, rect[1] + rect[3] - 20 + arrowBob, rect[2]
                + rect[4] / 2);

        for (int i = 0; i < craftItemRects.length; i++) {
            rect = layout[craftItemRects[i]];
            int labelColor;
            // The selected button is drawn sunken with red text.
            if (craftPager[0] == i) {
                labelColor = 16711680;
                fillRectFromArray(graphics, rect, 2627868);
                drawBevel(graphics, rect, 1);
            } else {
                labelColor = 0xffffff;
                fillRectFromArray(graphics, rect, 2627868);
                drawBevel(graphics, rect, 0);
            }
            TextRenderer.drawText(graphics, craftMenuLabels[i], rect[1] + rect[3] / 2, rect[2]
                    + (rect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, labelColor, 0);
        }

        if (Hero.enhanceEquip != null) {
            Hero.enhanceEquip.draw(graphics, layout[2], false);
            final String levelText = "" + Hero.enhanceEquip.getValue(24);
            rect = layout[3];
            drawIconText(graphics, levelText, rect, 2);
        }
        if (Hero.enhanceCrystal != null) {
            Hero.enhanceCrystal.draw(graphics, layout[5], false, false);
        }
        // The count is 0 when Hero.luckyGems is null or empty.
        int luckyStoneCount = 0;
        if (Hero.luckyGems != null && Hero.luckyGems.size() > 0) {
            luckyStoneCount = Hero.luckyGems.size();
        }
        drawSpriteCentered(graphics, 527, layout[7]);
        rect = layout[8];
        TextRenderer.drawText(graphics, "X", rect[1] + rect[3] / 2, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
        rect = layout[9];
        TextRenderer.drawText(graphics, luckyStoneCount + "", rect[1] + rect[3] / 2, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
        rect = layout[12];

        if (Hero.enhanceEquip != null) {
            // getSuccessRate is called with the equipment's value 24.
            TextRenderer.drawText(graphics,
                    "成功率" + player.getSuccessRate(Hero.enhanceEquip.getValue(24)) + "%",
                    rect[1] + rect[3] / 2, rect[2]
                            + (rect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
        }
        if (crafting) {
            // Progress bar while crafting runs
            layout = getSpriteGroup(67329);
            rect = layout[0];
            fillRectFromArray(graphics, rect, 2627868);
            drawBevel(graphics, rect, 0);
            rect = layout[1];
            fillRectFromArray(graphics, rect, 0);
            graphics.setColor(15975757);
            // Bar width scales with craftProgress: a 120 px bar at 50 fills 60 px.
            graphics.fillRect(rect[1], rect[2], (rect[3] * craftProgress) / 100, rect[4]);
            TextRenderer.drawText(graphics, "合成中", rect[1] + rect[3] / 2, rect[2] - 10,
                    Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0);
        }

        drawSendingIndicator(graphics);
    }

    /**
     * Finishes the gold purchase for the bag screen (currentId 21) by adding repeats[0] gold.
     */
    public static final void completeGoodsPurchase() {
        busy = false;
        buyDone = true;
        CommandSender.hero.stats[11] = CommandSender.hero.stats[11] + SmsSender.repeats[0] * 1;
        showDialog("购买成功", "", "", 0);
    }

    public static final void failGoodsPurchase() {
        busy = false;
        buyFailed = true;
        showDialog("购买失败", "", "", 0);
    }
// Shop screen: tab 0 lists the shop's goods, tab 1 the player's sellable bag items.
    public static int cursor;
    public static boolean needsRedraw;
    public static boolean listVisible;
    public static boolean tipShown;
    /**
     * Two-entry horizontal menu: 0 buys from the shop, 1 sells from the bag.
     */
    private static byte[] tabState;
    private static final String[] itemTabNames;
    private static byte[][] itemPagers;
    private static String[][][] itemLabels;
    private static int[][] itemIcons;
    /**
     * Shop category passed to GameData; setCategory sets it before the shop opens.
     */
    private static byte category;
    private static Item[][] items;
    /**
     * Quantity in the trade box, kept between 1 and maxCount.
     */
    private static int buyCount;
    private static int maxCount;
    /**
     * True while the quantity box is open.
     */
    private static boolean buyActive;
    private static boolean confirmBuy;
    private static boolean bagFull;
    public static boolean bagMode;
    public static boolean openedFromScript;
    public static boolean bought;
    public static boolean bagFullNotice;
    /**
     * Sale price divisor, set to 2 in the static block.
     */
    private static int sellDivisor;
    public static short[] coinAnimState;
    public static byte[] equipTabPager;
    public static int equipSellDivisor;
    public static byte[][] equipListPagers;
    public static String[][][] goodsNames;
    public static int[][] goodsIcons;
    private static Equip[][] goodsItems;
    public static boolean bagSwitchDisabled;
    public static boolean buySuccessShown;
    public static boolean buyFailedShown;
    public static String[][] infoLines;
    public static String[] infoTitles;
    public static int infoIndex;
    public static boolean infoVisible;
    public static int marqueeOffset;

    /**
     * Opens the item shop. When it is entered from state 8, the * shortcut to the bag is disabled.
     * The lists are loaded and both pagers start at the top.
     */
    private static final void openItemShop() {
        if (CommandSender.currentState != 15 && CommandSender.currentState == 8) {
            ShopScreen.openedFromScript = true;
        }
        ShopScreen.setGame(CommandSender.hero);
        ShopScreen.loadItems();
        ShopScreen.resetPagerPage(ShopScreen.tabState);
        ShopScreen.resetPager(itemPagers[0]);
        ShopScreen.resetPager(itemPagers[1]);
    }

    /**
     * Tab 0 lists the shop goods of the current category, with price attribute 1 and a G suffix.
     * Tab 1 lists the player's unequipped items with their counts. Icons are 512 + attribute 10. A
     * null list leaves that tab empty.
     */
    private static final void loadItems() {
        ShopScreen.refreshInfoLabels();
        items = new Item[2][];
        items[0] = GameData.getItemsOfType(ShopScreen.category);
        items[1] = ShopScreen.player.findUnequippedItems();
        itemLabels = new String[2][][];
        itemIcons = new int[2][];
        if (items[0] != null) {
            itemLabels[0] = new String[items[0].length][2];
            itemIcons[0] = new int[items[0].length];
        }
        if (items[1] != null) {
            itemLabels[1] = new String[items[1].length][2];
            itemIcons[1] = new int[items[1].length];
        }
        if (itemLabels[0] != null) {
            for (int i = 0; i < itemLabels[0].length; i++) {
                itemLabels[0][i][0] = items[0][i].name;
                itemLabels[0][i][1] = items[0][i].getAttr(1) + "G";
                itemIcons[0][i] = 512 + items[0][i].getAttr(10);
            }
            ShopScreen.setPagerItemCount(itemPagers[0], itemLabels[0].length);
        } else {
            ShopScreen.setPagerItemCount(itemPagers[0], 0);
        }
        if (itemLabels[1] != null) {
            for (int i = 0; i < itemLabels[1].length; i++) {
                itemLabels[1][i][0] = items[1][i].name;
                itemLabels[1][i][1] = "X" + items[1][i].count;
                itemIcons[1][i] = 512 + items[1][i].getAttr(10);
            }
            ShopScreen.setPagerItemCount(itemPagers[1], itemLabels[1].length);
            return;
        }
        ShopScreen.setPagerItemCount(itemPagers[1], 0);
    }

    public static final void setCategory(byte newCategory) {
        ShopScreen.category = newCategory;
    }

    /**
     * Item shop input. Result notices come first, then the quantity box when it is open, then the
     * tab and list keys. Purchases paid in gold happen here at once; only the gold top-up offered
     * through hints[0] goes through requestPurchase.
     */
    private static final void handleInput() {
        if (ShopScreen.busy) {
            return;
        }
        int step = 0;
        if (ShopScreen.buyDone) {
            if (ShopScreen.dialogAnswer > 0) {
                ShopScreen.buyDone = false;
            }
            return;
        }
        if (ShopScreen.buyFailed) {
            if (ShopScreen.dialogAnswer > 0) {
                ShopScreen.buyFailed = false;
            }
            return;
        }
        // Cleared without returning, so the rest of this update continues.
        if (ShopScreen.bought) {
            if (ShopScreen.dialogAnswer > 0) {
                ShopScreen.bought = false;
            }
        }
        if (ShopScreen.buyActive) {
            if (ShopScreen.bagFullNotice) {
                if (ShopScreen.dialogAnswer > 0) {
                    ShopScreen.bagFullNotice = false;
                }
            }
            if (ShopScreen.confirmBuy) {
                if (ShopScreen.dialogAnswer == 1) {
                    ShopScreen.confirmBuy = false;
                    ShopScreen.busy = true;
                    CommandSender.requestPurchase(0);
                    return;
                }
                if (ShopScreen.dialogAnswer != 2) return;
                ShopScreen.confirmBuy = false;
                return;
            }
            if (KeyInput.isPressed(8192)) {
                KeyInput.clear();
                ShopScreen.buyActive = false;
                return;
            }
            if (KeyInput.isPressed(20480)) {
                KeyInput.clear();
                byte tab = ShopScreen.tabState[0];
                byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                Item selItem = items[tab][row];
                if (ShopScreen.tabState[0] == 0) {
                    int unitPrice;
                    // not enough gold: offer the paid top-up instead
                    if ((unitPrice = selItem.getAttr(1)) * ShopScreen.buyCount > ShopScreen.player.stats[11]) {
                        ShopScreen.confirmBuy = true;
                        ShopScreen.showDialog(SmsSender.hints[0], "确认", "取消", 0);
                    } else if (selItem.getAttr(13) >= 0) {
                        // the item is a package holding several items
                        int packageIndex = selItem.getAttr(13);
                        // A package adds one stack per entry of GameData.packages, each with its
                        // listed count. The bag needs more free slots than there are entries, so 3
                        // entries need at least 4 free slots.
                        int size = GameData.packages[packageIndex].length;
                        if (ShopScreen.player.emptyBagSlotCount() > size) {
                            for (int n = 0; n < GameData.packages[packageIndex].length; ++n) {
                                Item newItem;
                                (newItem = Item.create(GameData.packages[packageIndex][n][0])).count = GameData.packages[packageIndex][n][1];
                                ShopScreen.player.addToBag(newItem);
                            }
                            // The package is charged buyCount * price; packages keep buyCount at 1
                            // because the count keys skip them.
                            ShopScreen.player.addGold(-ShopScreen.buyCount * selItem.getAttr(1));
                            ShopScreen.bought = true;
                            ShopScreen.showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                        } else {
                            ShopScreen.bagFullNotice = true;
                            ShopScreen.showDialog("\u4f60\u7684\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u91cc\u6240\u6709\u7684\u7269\u54c1", "\u786e\u5b9a", null, 0);
                        }
                    } else {
                        // A plain item goes in as one new stack whose count is buyCount.
                        short itemId;
                        Item newItem;
                        (newItem = Item.create(itemId = selItem.id)).count = (short)ShopScreen.buyCount;
                        ShopScreen.player.addToBag(newItem);
                        ShopScreen.player.addGold(-ShopScreen.buyCount * selItem.getAttr(1));
                        ShopScreen.bought = true;
                        ShopScreen.showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                    }
                } else {
                    // Selling shrinks the stack and removes it at zero. The pay is buyCount *
                    // price / sellDivisor with integer division, so 3 items at 25 give 37.
                    selItem.count -= ShopScreen.buyCount;
                    if (selItem.count <= 0) {
                        Hero.removeFromBag(selItem.bagIndex);
                    }
                    ShopScreen.player.addGold(ShopScreen.buyCount * selItem.getAttr(1) / ShopScreen.sellDivisor);
                    ShopScreen.resetPager(itemPagers[1]);
                }
                // The box stays open only while the top-up question is pending.
                if (!ShopScreen.confirmBuy) {
                    ShopScreen.buyActive = false;
                }
                // Lists are rebuilt so the counts and gold on screen match the bag.
                ShopScreen.loadItems();
                return;
            }
            // Up raises the quantity toward maxCount, down lowers it toward 1, key 4 jumps to
            // maxCount and key 8 to 1; packages ignore all four keys.
            if (KeyInput.isPressed(1)) {
                byte tab = ShopScreen.tabState[0];
                byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                if (items[tab][row].getAttr(13) < 0 && ShopScreen.maxCount > ShopScreen.buyCount) {
                    ++ShopScreen.buyCount;
                }
                return;
            }
            if (KeyInput.isPressed(2)) {
                byte tab = ShopScreen.tabState[0];
                byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                if (items[tab][row].getAttr(13) < 0 && ShopScreen.buyCount > 1) {
                    --ShopScreen.buyCount;
                }
                return;
            }
            if (KeyInput.isPressed(4)) {
                byte tab = ShopScreen.tabState[0];
                byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                if (items[tab][row].getAttr(13) < 0) {
                    ShopScreen.buyCount = ShopScreen.maxCount;
                }
                KeyInput.clear();
                return;
            }
            if (KeyInput.isPressed(8)) {
                byte tab = ShopScreen.tabState[0];
                byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                if (items[tab][row].getAttr(13) < 0) {
                    ShopScreen.buyCount = 1;
                }
                KeyInput.clear();
            }
            return;
        }
        if (ShopScreen.bagFull) {
            if (ShopScreen.dialogAnswer > 0) {
                ShopScreen.bagFull = false;
            }
            return;
        }
        // Back returns to state 15 when the shop was opened over the bag, otherwise to state 8.
        if (KeyInput.isPressed(8192)) {
            ShopScreen.popScreen();
            if (ShopScreen.bagMode) {
                CommandSender.setState((byte)15);
                KeyInput.clear();
                ShopScreen.bagMode = false;
            } else {
                CommandSender.setState((byte)8);
                KeyInput.clear();
            }
        } else if (KeyInput.isPressed(1024) && !ShopScreen.openedFromScript) {
            // Key 1024 switches to the bag (screen 21 over state 7) unless the shop came from
            // state 8.
            ShopScreen.openedFromScript = false;
            ShopScreen.popScreen();
            CommandSender.setState((byte)7);
            ShopScreen.pushScreen(21);
            ShopScreen.serviceMenuCursor[0] = 1;
        }
        ShopScreen.handlePagerKeys(ShopScreen.tabState);
        if (ShopScreen.getPagerCount(itemPagers[ShopScreen.tabState[0]]) > 0) {
            int n;
            // Confirm opens the quantity box. Buying needs at least one free slot. The limit is
            // free slots times 9 for items whose attribute 12 is 1, and free slots otherwise, so 4
            // free slots give 36 or 4.
            if ((n = ShopScreen.handleListKeys(itemPagers[ShopScreen.tabState[0]])) == -1) {
                KeyInput.clear();
                if (ShopScreen.tabState[0] == 0) {
                    ShopScreen.buyCount = 1;
                    int freeSlots = ShopScreen.player.emptyBagSlotCount();
                    int maxBuy = 1;
                    byte tab = ShopScreen.tabState[0];
                    byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                    if (freeSlots < 1) {
                        ShopScreen.bagFull = true;
                        ShopScreen.showDialog("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", "\u786e\u8ba4", null, 0);
                        return;
                    }
                    switch (items[tab][row].getAttr(12)) {
                        case 0: {
                            maxBuy = 1;
                            break;
                        }
                        case 1: {
                            maxBuy = 9;
                        }
                    }
                    ShopScreen.maxCount = freeSlots * maxBuy;
                    ShopScreen.buyActive = true;
                } else {
                    // Selling is limited to the stack's count.
                    byte tab = ShopScreen.tabState[0];
                    byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
                    ShopScreen.maxCount = items[tab][row].count;
                    ShopScreen.buyCount = 1;
                    ShopScreen.buyActive = true;
                }
                return;
            }
            if (n == -2) {
                KeyInput.clear();
                return;
            }
            // Moving the cursor restarts the description scroll.
            if (n == -5 || n == -4) {
                ShopScreen.scrollTimer = ShopScreen.textScrollY = 0;
            }
        }
    }

    /**
     * Paints the item shop from packed id 67584 (table 1, state 8, frame 0): tabs in rects 4-5,
     * the list in rect 6, the scroll bar in rect 7, the selected item's picture and unit price,
     * its scrolling description in rect 11, gold in rect 9, a scrolling hint in rect 10 and, when
     * buyActive, the quantity box from frame 67585.
     */
    private static final void drawShop(Graphics graphics) {
        ShopScreen.layoutRects = ShopScreen.getSpriteGroup(67584);
        ShopScreen.drawBackdrop(graphics);
        // The inner panel runs from 2 px above the tab rect to the bottom of rect 10.
        int panelY = ShopScreen.layoutRects[4][2] - 2;
        int panelHeight = (ShopScreen.layoutRects[10][2] + ShopScreen.layoutRects[10][4] - ShopScreen.layoutRects[4][2]);
        graphics.setColor(4731191);
        graphics.fillRect(32, panelY, 176, panelHeight);
        graphics.setColor(16768390);
        graphics.drawRect(32, panelY, 175, panelHeight - 1);
        graphics.setColor(16768390);
        ShopScreen.currentRect = ShopScreen.layoutRects[0];
        graphics.drawLine(ShopScreen.currentRect[1], ShopScreen.currentRect[2] + ShopScreen.currentRect[4], ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + ShopScreen.currentRect[4]);
        int i;
        for (i = 1; i <= 3; ++i) {
            ShopScreen.currentRect = ShopScreen.layoutRects[i];
            graphics.setColor(2627868);
            graphics.fillRoundRect(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4], 8, 8);
            graphics.setColor(15975757);
            graphics.drawRoundRect(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4], 8, 8);
        }
        for (i = 0; i < ShopScreen.itemTabNames.length; ++i) {
            ShopScreen.currentRect = ShopScreen.layoutRects[(4 + i)];
            // The active tab is framed and filled so it merges with the list below it; tab 0 also
            // extends its left edge 10 px down.
            if (ShopScreen.tabState[0] == i) {
                ShopScreen.drawRectFromArray(graphics, ShopScreen.currentRect, 15975757);
                graphics.setColor(2627868);
                graphics.fillRect(ShopScreen.currentRect[1] + 1, ShopScreen.currentRect[2] + 1, ShopScreen.currentRect[3] - 1, ShopScreen.currentRect[4] + 2);
                graphics.setColor(15975757);
                if (i == 0) {
                    graphics.drawLine(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[1], ShopScreen.currentRect[2] + ShopScreen.currentRect[4] + 10);
                }
                TextRenderer.drawText(graphics, ShopScreen.itemTabNames[i], ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            } else {
                // Inactive tabs are clipped 2 px right and up and drawn in grey; then the clip
                // returns to the full screen.
                graphics.setClip(ShopScreen.currentRect[1] + 2, ShopScreen.currentRect[2] - 2, ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
                graphics.setColor(0);
                graphics.drawRect(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
                graphics.setColor(10526880);
                graphics.drawString(ShopScreen.itemTabNames[i], ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        byte tab = ShopScreen.tabState[0];
        byte row = ShopScreen.getPagerIndex(itemPagers[tab]);
        ShopScreen.drawList(graphics, ShopScreen.layoutRects[6], itemPagers[tab], itemLabels[tab], itemIcons[tab], true);
        ShopScreen.drawScrollBar(graphics, ShopScreen.getPagerCount(itemPagers[tab]), row, ShopScreen.layoutRects[7], 8);
        if (items[tab] != null) {
            Item selItem;
            if ((selItem = items[tab][row]) != null) {
                selItem.draw(graphics, ShopScreen.layoutRects[1], false, false);
                ShopScreen.currentRect = ShopScreen.layoutRects[2];
                String priceStr = null;
                if (tab == 0) {
                    priceStr = "单价: " + selItem.getAttr(1) + "G";
                } else {
                    // Sell prices are shown already divided by sellDivisor.
                    priceStr = "单价: " + selItem.getAttr(1) / ShopScreen.sellDivisor + "G";
                }
                TextRenderer.drawText(graphics, priceStr, ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            }
        }
        ShopScreen.currentRect = ShopScreen.layoutRects[8];
        ShopScreen.fillRectFromArray(graphics, ShopScreen.currentRect, 7426865);
        ShopScreen.drawRectFromArray(graphics, ShopScreen.currentRect, 15975757);
        if (items[tab] != null) {
            Item selItem;
            if ((selItem = items[tab][row]) != null) {
                graphics.setColor(16777215);
                int textHeight;
                // scroll the description when it is taller than its box
                if ((textHeight = TextRenderer.drawWrapped(graphics, selItem.getDescription(), ShopScreen.textScrollY, ShopScreen.layoutRects[11], Graphics.LEFT | Graphics.TOP)) > ShopScreen.layoutRects[11][4]) {
                    if (ShopScreen.scrollTimer++ > 30) {
                        --ShopScreen.textScrollY;
                        if (ShopScreen.textScrollY < -textHeight) {
                            ShopScreen.textScrollY = ShopScreen.layoutRects[11][4];
                        }
                        if (ShopScreen.textScrollY == 0) {
                            ShopScreen.scrollTimer = 0;
                        }
                    }
                } else {
                    ShopScreen.textScrollY = 0;
                }
            }
        }
        ShopScreen.currentRect = ShopScreen.layoutRects[9];
        ShopScreen.drawIconText(graphics, ShopScreen.labels[5], ShopScreen.currentRect, 2);
        ShopScreen.drawSprite(graphics, 67584);
        ShopScreen.currentRect = ShopScreen.layoutRects[0];
        ShopScreen.drawFrameSprites(graphics, 0, ShopScreen.currentRect[1] + 20 - ShopScreen.arrowBob, ShopScreen.currentRect[2] + ShopScreen.currentRect[4] / 2);
        ShopScreen.drawFrameSprites(graphics, 1, ShopScreen.currentRect[1] + ShopScreen.currentRect[3] - 20 + ShopScreen.arrowBob, ShopScreen.currentRect[2] + ShopScreen.currentRect[4] / 2);
        ShopScreen.drawScrollBar(graphics, ShopScreen.getPagerCount(itemPagers[tab]), row, ShopScreen.layoutRects[7], 8);
        ShopScreen.currentRect = ShopScreen.layoutRects[10];
        graphics.setClip(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
        // Marquee: the hint starts at the right edge of rect 10 and moves left 1 px per frame,
        // restarting when the offset passes the box width plus the text width. A 100 px box and 80
        // px of text restart after 181 frames.
        int textWidth = graphics.getFont().stringWidth("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305");
        if (ShopScreen.marqueeOffset++ > ShopScreen.currentRect[3] + textWidth) {
            ShopScreen.marqueeOffset = 0;
        }
        graphics.drawString("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305", ShopScreen.currentRect[1] + ShopScreen.currentRect[3] - ShopScreen.marqueeOffset, ShopScreen.currentRect[2] + ShopScreen.currentRect[4], Graphics.LEFT | Graphics.BOTTOM);
        graphics.setClip(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
        graphics.setClip(0, 0, 240, 320);
        if (ShopScreen.buyActive) {
            ShopScreen.layoutRects = ShopScreen.getSpriteGroup(67585);
            ShopScreen.fillRectFromArray(graphics, ShopScreen.layoutRects[0], 4731191);
            ShopScreen.drawRectFromArray(graphics, ShopScreen.layoutRects[0], 16768390);
            String itemName = items[ShopScreen.tabState[0]][ShopScreen.getPagerIndex(itemPagers[ShopScreen.tabState[0]])].name;
            // The price is attribute 1. On the sell tab the total is divided by sellDivisor,
            // matching what handleInput pays.
            int itemPrice = items[ShopScreen.tabState[0]][ShopScreen.getPagerIndex(itemPagers[ShopScreen.tabState[0]])].getAttr(1);
            ShopScreen.currentRect = ShopScreen.layoutRects[1];
            TextRenderer.drawText(graphics, itemName, ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            if (ShopScreen.tabState[0] == 0) {
                ShopScreen.currentRect = ShopScreen.layoutRects[3];
                graphics.drawString("购买", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.RIGHT | Graphics.TOP);
                ShopScreen.currentRect = ShopScreen.layoutRects[5];
                graphics.drawString("个", ShopScreen.currentRect[1], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
                ShopScreen.currentRect = ShopScreen.layoutRects[4];
                int savedColor = graphics.getColor();
                graphics.setColor(2627868);
                graphics.fillRect(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
                graphics.setColor(savedColor);
                TextRenderer.drawText(graphics, ShopScreen.buyCount + "", ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16776960, 0);
                ShopScreen.drawSpriteCentered(graphics, 67585, ShopScreen.layoutRects[0]);
                ShopScreen.currentRect = ShopScreen.layoutRects[6];
                graphics.drawString("\u603b\u4ef7\uff1a" + ShopScreen.buyCount * itemPrice + "\u91d1", ShopScreen.currentRect[1] + (ShopScreen.currentRect[3] >> 1), ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                ShopScreen.currentRect = ShopScreen.layoutRects[2];
                // Current gold, with an animated coin drawn next to it.
                ShopScreen.drawIconText(graphics, String.valueOf(ShopScreen.player.stats[11]), ShopScreen.currentRect, 2);
                Sprite coinSprite = Sprite.sprites[1];
                coinSprite.drawFrame(graphics, 21, ShopScreen.coinAnimState[0], ShopScreen.currentRect[1], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] >> 1), false);
                coinSprite.animate((short)21, ShopScreen.coinAnimState);
                ShopScreen.currentRect = ShopScreen.layoutRects[0];
                TextRenderer.drawText(graphics, "购买", ShopScreen.currentRect[1] + 3, ShopScreen.currentRect[2] + ShopScreen.currentRect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
                TextRenderer.drawText(graphics, "取消", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + ShopScreen.currentRect[4], Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
            } else {
                ShopScreen.currentRect = ShopScreen.layoutRects[3];
                graphics.drawString("卖出", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.RIGHT | Graphics.TOP);
                ShopScreen.currentRect = ShopScreen.layoutRects[5];
                graphics.drawString("个", ShopScreen.currentRect[1], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
                ShopScreen.currentRect = ShopScreen.layoutRects[4];
                TextRenderer.drawText(graphics, ShopScreen.buyCount + "", ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16776960, 0);
                ShopScreen.drawSpriteCentered(graphics, 67585, ShopScreen.layoutRects[0]);
                ShopScreen.currentRect = ShopScreen.layoutRects[6];
                graphics.drawString("总价：" + itemPrice * ShopScreen.buyCount / ShopScreen.sellDivisor + "金", ShopScreen.currentRect[1] + (ShopScreen.currentRect[3] >> 1), ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                ShopScreen.currentRect = ShopScreen.layoutRects[0];
                TextRenderer.drawText(graphics, "卖出", ShopScreen.currentRect[1] + 3, ShopScreen.currentRect[2] + ShopScreen.currentRect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
                TextRenderer.drawText(graphics, "取消", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + ShopScreen.currentRect[4], Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
            }
        }
        ShopScreen.drawSendingIndicator(graphics);
    }

    /**
     * Completion path that adds repeats[0] gold; updateTrade clears buySuccessShown.
     */
    public static final void onPurchaseSuccess2() {
        ShopScreen.busy = false;
        CommandSender.hero.stats[11] += SmsSender.repeats[0] * 1;
        ShopScreen.buySuccessShown = true;
        ShopScreen.showDialog("\u8d2d\u4e70\u6210\u529f", "", "", 0);
    }

    public static final void onPurchaseFailed3() {
        ShopScreen.busy = false;
        ShopScreen.buyFailedShown = true;
        ShopScreen.showDialog("\u8d2d\u4e70\u5931\u8d25", "", "", 0);
    }

    /**
     * Opens the equipment shop. It rebuilds both lists, resets the tab and list pagers, and backs
     * up the head table the same way backupHeadTable does. Entering from state 8 disables the *
     * switch to the bag.
     */
    public static final void openShop() {
        if (CommandSender.currentState != 15 && CommandSender.currentState == 8) {
            ShopScreen.bagSwitchDisabled = true;
        }
        buildListEntries();
        ShopScreen.resetPagerPage(equipTabPager);
        int i = 0;
        while (i < equipListPagers.length) {
            ShopScreen.resetPager(equipListPagers[i]);
            ++i;
        }
        if (ShopScreen.player.headTable != null) {
            backupLayer = new short[ShopScreen.player.headTable.length];
            System.arraycopy(ShopScreen.player.headTable, 0, backupLayer, 0, backupLayer.length);
            return;
        }
        backupLayer = Sprite.sprites[2].defaultLayers();
        ShopScreen.player.headTable = Sprite.sprites[2].defaultLayers();
    }

    /**
     * Tab 0 lists the shop's equipment for the category, with price value 3. Tab 1 lists the
     * player's equipment from findEquips(type, 2) for types 0-5, with the sale price value 3 /
     * equipSellDivisor. Tab 1 is sized by the sum of all six lists and then filled in the order 0,
     * 2, 1, 3, 4, 5; only type 0 names get a quality colour.
     */
    private static final void buildListEntries() {
        ShopScreen.refreshInfoLabels();
        Equip[] shopEquips = GameData.getShopEquips(ShopScreen.category);
        ShopScreen.goodsNames[0] = new String[shopEquips.length][2];
        ShopScreen.goodsIcons[0] = new int[shopEquips.length];
        ShopScreen.goodsItems[0] = shopEquips;
        int i = 0;
        while (i < ShopScreen.goodsNames[0].length) {
            // The trailing colour tag resets to white (16777215).
            ShopScreen.goodsNames[0][i][0] = shopEquips[i].name + "[/c=" + 16777215 + "]";
            ShopScreen.goodsNames[0][i][1] = shopEquips[i].getValue(3) + "";
            ShopScreen.goodsIcons[0][i] = 256 + shopEquips[i].getValue(20);
            ++i;
        }
        ShopScreen.setPagerItemCount(ShopScreen.equipListPagers[0], ShopScreen.goodsNames[0].length);
        Equip[] byType0 = ShopScreen.player.findEquips(0, 2);
        Equip[] byType1 = ShopScreen.player.findEquips(1, 2);
        Equip[] byType3 = ShopScreen.player.findEquips(3, 2);
        Equip[] byType4 = ShopScreen.player.findEquips(4, 2);
        Equip[] byType2 = ShopScreen.player.findEquips(2, 2);
        Equip[] byType5 = ShopScreen.player.findEquips(5, 2);
        i = 0;
        if (byType0 != null) {
            i += byType0.length;
        }
        if (byType1 != null) {
            i += byType1.length;
        }
        if (byType3 != null) {
            i += byType3.length;
        }
        if (byType4 != null) {
            i += byType4.length;
        }
        if (byType2 != null) {
            i += byType2.length;
        }
        if (byType5 != null) {
            i += byType5.length;
        }
        ShopScreen.goodsNames[1] = new String[i][2];
        ShopScreen.goodsIcons[1] = new int[i];
        ShopScreen.goodsItems[1] = new Equip[i];
        int offset = 0;
        if (byType0 != null) {
            int j = 0;
            int k = 0;
            while (k < byType0.length) {
                ShopScreen.goodsNames[1][j][0] = "[/c=" + GameData.qualityColors[byType0[k].getValue(24)] + "]" + byType0[k].name + "[/c=" + 16777215 + "]";
                ShopScreen.goodsNames[1][j][1] = byType0[k].getValue(3) / ShopScreen.equipSellDivisor + "";
                ShopScreen.goodsIcons[1][j] = 256 + byType0[k].getValue(20);
                ShopScreen.goodsItems[1][j] = byType0[k];
                ++j;
                ++k;
            }
            // offset tracks where the next type's rows start in the shared arrays.
            offset = 0 + byType0.length;
        }
        if (byType2 != null) {
            int j = offset;
            int k = 0;
            while (k < byType2.length) {
                ShopScreen.goodsNames[1][j][0] = byType2[k].name;
                ShopScreen.goodsNames[1][j][1] = byType2[k].getValue(3) / ShopScreen.equipSellDivisor + "";
                ShopScreen.goodsIcons[1][j] = 256 + byType2[k].getValue(20);
                ShopScreen.goodsItems[1][j] = byType2[k];
                ++j;
                ++k;
            }
            offset += byType2.length;
        }
        if (byType1 != null) {
            int j = offset;
            int k = 0;
            while (k < byType1.length) {
                ShopScreen.goodsNames[1][j][0] = byType1[k].name;
                ShopScreen.goodsNames[1][j][1] = byType1[k].getValue(3) / ShopScreen.equipSellDivisor + "";
                ShopScreen.goodsIcons[1][j] = 256 + byType1[k].getValue(20);
                ShopScreen.goodsItems[1][j] = byType1[k];
                ++j;
                ++k;
            }
            offset += byType1.length;
        }
        if (byType3 != null) {
            int j = offset;
            int k = 0;
            while (k < byType3.length) {
                ShopScreen.goodsNames[1][j][0] = byType3[k].name;
                ShopScreen.goodsNames[1][j][1] = byType3[k].getValue(3) / ShopScreen.equipSellDivisor + "";
                ShopScreen.goodsIcons[1][j] = 256 + byType3[k].getValue(20);
                ShopScreen.goodsItems[1][j] = byType3[k];
                ++j;
                ++k;
            }
            offset += byType3.length;
        }
        if (byType4 != null) {
            int j = offset;
            int k = 0;
            while (k < byType4.length) {
                ShopScreen.goodsNames[1][j][0] = byType4[k].name;
                ShopScreen.goodsNames[1][j][1] = byType4[k].getValue(3) / ShopScreen.equipSellDivisor + "";
                ShopScreen.goodsIcons[1][j] = 256 + byType4[k].getValue(20);
                ShopScreen.goodsItems[1][j] = byType4[k];
                ++j;
                ++k;
            }
            offset += byType4.length;
        }
        if (byType5 != null) {
            int j = offset;
            int k = 0;
            while (k < byType5.length) {
                ShopScreen.goodsNames[1][j][0] = byType5[k].name;
                ShopScreen.goodsNames[1][j][1] = byType5[k].getValue(3) / ShopScreen.equipSellDivisor + "";
                ShopScreen.goodsIcons[1][j] = 256 + byType5[k].getValue(20);
                ShopScreen.goodsItems[1][j] = byType5[k];
                ++j;
                ++k;
            }
        }
        // The pager is resized so the cursor stays inside the new list.
        ShopScreen.setPagerItemCount(ShopScreen.equipListPagers[1], ShopScreen.goodsNames[1].length);
    }
/**
 * 商店、读档与功能菜单界面
 */

    /** 对话框按键结果：1 为确认，2 为取消 */
    /** 当前子界面 ID */
    /** 当前操作的玩家角色数据 */

    /** 当前界面的区域矩形 */
    /** 当前使用的区域矩形 */
    public static byte[] cursorBytes2;
    public static String[][] helpText;

    /** 读档界面选中的存档槽 */
    /** 存档槽显示文字 */
    private static String[] slotNames;
    public static int columnCount;

    /** 金钱不足时等待确认 */
    /** 背包空间不足提示中 */
    /** 交易对话框中出售价格的除数 */
    /** 商店分页数据，[0] 为当前分类 */

    /** 购买/出售分类标签名称 */
    public static final String[] buySellNames;

    /** 出售时价格的除数 */
    /** 各分类的商品 */
    /** 光标所指的商品 */
    private static Equip selectedEquip;
    /** 交易对话框是否打开 */
    private static boolean tradeDialogOpen;
    /**
     * Together with returnToMap, chooses where back leaves the equipment shop: two pops and state
     * 4 when returnToMap is set, two pops and state 15 when it is not.
     */
    public static boolean specialReturn;
    /** 为 true 时不能按 * 键切换到背包 */
    public static boolean returnToMap;
    /** 交易对话框中的物品描述 */
    private static String itemDescription;
    /** 物品描述文字高度 */
    private static int descHeight;
    /** 物品描述滚动偏移 */
    private static int descScroll;
    /** 玩家属性备份，用于预览后还原 */
    /** 没有有效存档提示中 */
    public static boolean noSaveNotice;
    /** 存档读取错误提示中 */
    public static boolean loadErrorNotice;

    /** 功能菜单各项的说明文字 */
    public static final String[] serviceMenuLabels;

    /** 功能菜单分页数据，[0] 为选中项 */
    private static boolean dialogPending;
    public static byte[] shopCursor;
    public static boolean expDialogOpen;
    /** 物品文字滚动偏移 */
    /** 物品文字滚动前的停顿计数 */
    public static boolean dataReady;
    public static boolean exchangeOk;

    /** 跑马灯偏移 */

    private static final void updateTrade() {
        // Equipment shop input. Nothing runs while a purchase request is out.
        if (busy) {
            return;
        }
        // Result notices clear without returning.
        if (buySuccessShown && dialogAnswer > 0) {
            buySuccessShown = false;
        }
        if (buyFailedShown && dialogAnswer > 0) {
            buyFailedShown = false;
        }
        byte tab = equipTabPager[0];
        if (bagFull) {
            if (dialogAnswer > 0) {
                bagFull = false;
            }
            return;
        }
        if (tradeDialogOpen) {
            // The preview is undone first, by restoring headTable from backupLayer, before the
            // gold top-up is requested.
            if (confirmBuy) {
                if (dialogAnswer == 1) {
                    System.arraycopy(backupLayer, 0, player.headTable, 0, player.headTable.length);
                    busy = true;
                    CommandSender.requestPurchase(0);
                    confirmBuy = false;
                    return;
                }
                if (dialogAnswer == 2) {
                    confirmBuy = false;
                }
                return;
            }
            // Held keys scroll the description 4 px per update: key 1 shows earlier text and key 2
            // later text.
            if (KeyInput.isHeld(1)) {
                descScroll += 4;
                return;
            }
            if (KeyInput.isHeld(2)) {
                descScroll -= 4;
                return;
            }
            if (KeyInput.isPressed(20480)) {
                if (tab == 0) {
                    // When gold is below value 3, the top-up is offered through hints[0].
                    if (player.stats[11] < selectedEquip.getValue(3)) {
                        confirmBuy = true;
                        showDialog(SmsSender.hints[0], "\u786e\u5b9a", "\u53d6\u6d88", 0); // 确定, 取消
                    } else {
                        if (player.emptyBagSlotCount() <= 0) {
                            tradeDialogOpen = false;
                            bagFull = true;
                            showDialog("\u80cc\u5305\u6ca1\u6709\u7a7a\u95f4\u4e86\uff01", "\u786e\u5b9a", null, 0); // 背包没有空间了！, 确定
                        } else if (selectedEquip.getValue(23) >= 0) {
                            // 包裹：先检查能否放下其中全部物品
                            int bundleIndex = selectedEquip.getValue(23);
                            // A package (value 23 of at least 0) needs one free slot per contained
                            // item: the counts of all entries are summed, so entries of 2 and 3
                            // items need 5 slots.
                            int totalSlots = 0;
                            int entry = 0;
                            while (entry < GameData.packages[bundleIndex].length) {
                                totalSlots += GameData.packages[bundleIndex][entry][1];
                                entry++;
                            }

                            if (player.emptyBagSlotCount() < totalSlots) {
                                tradeDialogOpen = false;
                                bagFull = true;
                                showDialog("\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u4e2d\u6240\u6709\u7684\u7269\u54c1\uff01", "\u786e\u5b9a", null, 0); // 背包没有足够的空间来盛放包裹中所有的物品！, 确定
                            } else {
                                // A new Equip with the same id supplies the package number, and
                                // each entry adds its count of separate Equip objects.
                                Equip equip = Equip.create(selectedEquip.id);
                                int packIndex = equip.getValue(23);
                                entry = 0;
                                while (entry < GameData.packages[packIndex].length) {
                                    for (int j = 0; j < GameData.packages[packIndex][entry][1]; j++) {
                                        Equip newItem = Equip.create(GameData.packages[packIndex][entry][0]);
                                        player.addToBag(newItem);
                                    }

                                    entry++;
                                }

                                // One purchase costs value 3 gold, and the lists are rebuilt so
                                // the sell tab shows the new items.
                                player.addGold(-selectedEquip.getValue(3));
                                buildListEntries();
                                showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0); // 购买成功！, 确定
                                tradeDialogOpen = false;
                            }
                        } else {
                            Equip equip = Equip.create(selectedEquip.id);
                            player.addToBag(equip);
                            player.addGold(-selectedEquip.getValue(3));
                            buildListEntries();
                            showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0); // 购买成功！, 确定
                            tradeDialogOpen = false;
                        }
                    }
                } else if (tab == 1) {
                    // Selling removes the whole item and pays value 3 / equipSellDivisor.
                    tradeDialogOpen = false;
                    Hero.removeFromBag(selectedEquip.bagIndex);
                    player.addGold(selectedEquip.getValue(3) / equipSellDivisor);
                    buildListEntries();
                }
                KeyInput.clear();
                return;
            }
            if (KeyInput.isPressed(8192)) {
                tradeDialogOpen = false;
                KeyInput.clear();
                return;
            } else {
                return;
            }
        }
        // Back undoes the preview before leaving.
        if (KeyInput.isPressed(8192)) {
            System.arraycopy(backupLayer, 0, player.headTable, 0, player.headTable.length);
            popScreen();
            if (specialReturn) {
                if (returnToMap) {
                    returnToMap = false;
                    popScreen();
                    CommandSender.setState((byte) 4);
                } else {
                    popScreen();
                    CommandSender.setState((byte) 15);
                }
                specialReturn = false;
            } else {
                CommandSender.setState((byte) 8);
            }
            KeyInput.clear();
        } else if (KeyInput.isPressed(1024) && !bagSwitchDisabled) {
            // * 键切换到背包
            System.arraycopy(backupLayer, 0, player.headTable, 0, player.headTable.length);
            popScreen();
            CommandSender.setState((byte) 7);
            serviceMenuCursor[0] = 1;
            KeyInput.clear();
            KeyInput.keys = 4096;
        }
        // Tab keys are handled first; list keys are handled only when the current tab has items.
        handlePagerKeys(equipTabPager);
        if (goodsItems[tab] == null || goodsItems[tab].length <= 0) {
            return;
        }
        int result;
        // Confirm opens the trade box on selectedEquip, with its description scrolled to the top.
        if ((result = handleListKeys(equipListPagers[tab])) == -1) {
            descScroll = 0;
            tradeDialogOpen = true;
            itemDescription = selectedEquip.getText(0);
            KeyInput.clear();
            return;
        }
        if (result == -2) {
            KeyInput.clear();
            return;
        }
        if (result == -5 || result == -4) {
            textScrollY = 0;
            scrollTimer = 0;
        }
    }

    /**
     * Paints the equipment shop from packed id 67840 (table 1, state 9, frame 0). It shows up/down
     * arrows per attribute against the equipped item of the same type, previews the item on the
     * player figure, scrolls its text, and draws the trade box from frame 67841 when open.
     */
    private static final void drawEquipShop(Graphics g) {
        // 取出当前商品分类
        byte tab = equipTabPager[0];
        // 选中光标指向的商品
        if (goodsItems[tab] != null && goodsItems[tab].length > 0) {
            // selectedEquip is assigned here on every paint, and updateTrade reads it, so input
            // acts on the row last painted.
            selectedEquip = goodsItems[tab][getPagerIndex(equipListPagers[tab])];
        } else {
            selectedEquip = null;
        }

        layoutRects = getSpriteGroup(67840);
        // 绘制背景
        drawBackdrop(g);
        // 绘制中央区域
        int panelY = layoutRects[8][2] - 2;
        int endY = layoutRects[15][2] + layoutRects[15][4];
        int panelHeight = endY - layoutRects[8][2];
        g.setColor(4731191); // 0x483137
        g.fillRect(32, panelY, 176, panelHeight);
        g.setColor(16768390); // 0xffdd86
        g.drawRect(32, panelY, 175, panelHeight - 1);
        g.setColor(16768390); // 0xffdd86
        currentRect = layoutRects[0];
        g.drawLine(currentRect[1], currentRect[2] + currentRect[4], currentRect[1] + currentRect[3],
                currentRect[2] + currentRect[4]);

        // Rects 1-6 hold the attribute arrows and rect 7 the figure.
        for (int t = 1; t <= 7; t++) {
            currentRect = layoutRects[t];
            fillRectFromArray(g, currentRect, 2627868);
        }
        currentRect = layoutRects[10];
        g.setColor(2627868);
        g.fillRoundRect(currentRect[1], currentRect[2], currentRect[3], currentRect[4], 8, 8);
        g.setColor(15975757);
        g.drawRoundRect(currentRect[1], currentRect[2], currentRect[3], currentRect[4], 8, 8);

        // 绘制购买和出售标签
        for (int i = 0; i < buySellNames.length; i++) {
            currentRect = layoutRects[i + 8];
            if (tab == i) {
                drawRectFromArray(g, currentRect, 15975757);
                g.setColor(2627868);
                g.fillRect(currentRect[1] + 1, currentRect[2] + 1, currentRect[3] - 1, currentRect[4] + 2);
                g.setColor(15975757);
                // 左侧添加分隔线，上下延伸
                if (i == 0) {
                    g.drawLine(currentRect[1], currentRect[2], currentRect[1], currentRect[2] + currentRect[4] + 3);
                }
                TextRenderer.drawText(g, buySellNames[i], currentRect[1] + currentRect[3] / 2,
                        currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP,
                        16777215, 0);
            } else {
                // 未选中时：裁剪后绘制淡灰文字
                g.setClip(currentRect[1] + 2, currentRect[2] - 2, currentRect[3], currentRect[4]);
                g.setColor(0);
                g.drawRect(currentRect[1], currentRect[2], currentRect[3], currentRect[4]);
                g.setColor(10526880); // 0xa0a0a0
                g.drawString(buySellNames[i], currentRect[1] + currentRect[3] / 2,
                        currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2,
                        Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, 240, 320);
            }
        }

        // 绘制道具列表
        currentRect = layoutRects[11];
        drawList(g, currentRect, equipListPagers[tab], goodsNames[tab], goodsIcons[tab], true);

        // 绘制金钱
        currentRect = layoutRects[13];
        fillRectFromArray(g, currentRect, 7426865);
        drawRectFromArray(g, currentRect, 15975757);
        currentRect = layoutRects[14];
        drawIconText(g, labels[5], currentRect, 2);
        drawSprite(g, 67840);

        currentRect = layoutRects[0];
        drawFrameSprites(g, 0, currentRect[1] + 20 - arrowBob, currentRect[2] + currentRect[4] / 2);
        drawFrameSprites(g, 1, currentRect[1] + currentRect[3] - 20 + arrowBob,
                currentRect[2] + currentRect[4] / 2);

        // 绘制列表位置
        drawScrollBar(g, goodsNames[tab].length, getPagerIndex(equipListPagers[tab]), layoutRects[12], 8);

        // 绘制道具图标
        currentRect = layoutRects[7];
        drawSelectedItem(g, currentRect);

        // 与已装备的同类物品比较各项属性，绘制升降标记
        if (selectedEquip != null) {
            // player.slots is indexed by the item's type, value 0. Frame 2 marks a better value
            // and frame 3 a worse one; with nothing equipped, any positive value counts as better.
            // Example: 12 against 10 draws frame 2, 8 against 10 draws frame 3, and equal values
            // draw nothing.
            int itemType;
            itemType = selectedEquip.getValue(0);
            Equip equipped = player.slots[itemType];
            if ((equipped == null || selectedEquip.getValue(6) > equipped.getValue(6)) && selectedEquip.getValue(6) > 0) {
                drawFrameSprites(g, 2, layoutRects[1][1] + layoutRects[1][3] / 2,
                        layoutRects[1][2] + layoutRects[1][4] / 2);
            } else if (equipped != null && selectedEquip.getValue(6) < equipped.getValue(6)) {
                drawFrameSprites(g, 3, layoutRects[1][1] + layoutRects[1][3] / 2,
                        layoutRects[1][2] + layoutRects[1][4] / 2);
            }
            if ((equipped == null || selectedEquip.getValue(7) > equipped.getValue(7)) && selectedEquip.getValue(7) > 0) {
                drawFrameSprites(g, 2, layoutRects[2][1] + layoutRects[2][3] / 2,
                        layoutRects[2][2] + layoutRects[2][4] / 2);
            } else if (equipped != null && selectedEquip.getValue(7) < equipped.getValue(7)) {
                drawFrameSprites(g, 3, layoutRects[2][1] + layoutRects[2][3] / 2,
                        layoutRects[2][2] + layoutRects[2][4] / 2);
            }
            if ((equipped == null || selectedEquip.getValue(1) > equipped.getValue(1)) && selectedEquip.getValue(1) > 0) {
                drawFrameSprites(g, 2, layoutRects[3][1] + layoutRects[3][3] / 2,
                        layoutRects[3][2] + layoutRects[3][4] / 2);
            } else if (equipped != null && selectedEquip.getValue(1) < equipped.getValue(1)) {
                drawFrameSprites(g, 3, layoutRects[3][1] + layoutRects[3][3] / 2,
                        layoutRects[3][2] + layoutRects[3][4] / 2);
            }
            if ((equipped == null || selectedEquip.getValue(5) > equipped.getValue(5)) && selectedEquip.getValue(5) > 0) {
                drawFrameSprites(g, 2, layoutRects[4][1] + layoutRects[4][3] / 2,
                        layoutRects[4][2] + layoutRects[4][4] / 2);
            } else if (equipped != null && selectedEquip.getValue(5) < equipped.getValue(5)) {
                drawFrameSprites(g, 3, layoutRects[4][1] + layoutRects[4][3] / 2,
                        layoutRects[4][2] + layoutRects[4][4] / 2);
            }
            if ((equipped == null || selectedEquip.getValue(2) > equipped.getValue(2)) && selectedEquip.getValue(2) > 0) {
                drawFrameSprites(g, 2, layoutRects[5][1] + layoutRects[5][3] / 2,
                        layoutRects[5][2] + layoutRects[5][4] / 2);
            } else if (equipped != null && selectedEquip.getValue(2) < equipped.getValue(2)) {
                drawFrameSprites(g, 3, layoutRects[5][1] + layoutRects[5][3] / 2,
                        layoutRects[5][2] + layoutRects[5][4] / 2);
            }
            if ((equipped == null || selectedEquip.getValue(8) > equipped.getValue(8)) && selectedEquip.getValue(8) > 0) {
                drawFrameSprites(g, 2, layoutRects[6][1] + layoutRects[6][3] / 2,
                        layoutRects[6][2] + layoutRects[6][4] / 2);
            } else if (equipped != null && selectedEquip.getValue(8) < equipped.getValue(8)) {
                drawFrameSprites(g, 3, layoutRects[6][1] + layoutRects[6][3] / 2,
                        layoutRects[6][2] + layoutRects[6][4] / 2);
            }
        }
        // 还原属性后预览所选物品，并滚动显示其文字
        if (goodsItems[tab] != null && goodsItems[tab].length > 0) {
            // The head table is reset from the backup on every paint before the selected item's
            // entries are applied, so only one preview shows at a time.
            System.arraycopy(backupLayer, 0, player.headTable, 0, player.headTable.length);
            Equip equip = selectedEquip;
            if (equip.headEntries != null) {
                player.setHeadEntries(equip.headEntries);
            }
            g.setColor(16777215); // 0xffffff
            int textHeight;
            if ((textHeight = TextRenderer.drawWrapped(g, equip.getText(0), textScrollY, layoutRects[16],
                    Graphics.TOP | Graphics.LEFT)) > layoutRects[16][4]) {
                if (scrollTimer++ > 30) {
                    textScrollY--;
                    if (textScrollY < -textHeight) {
                        textScrollY = layoutRects[16][4];
                    }
                    if (textScrollY == 0) {
                        scrollTimer = 0;
                    }
                }
            } else {
                textScrollY = 0;
            }
        }

        // 滚动显示切换背包提示
        currentRect = layoutRects[15];
        Font font = g.getFont();
        g.setClip(currentRect[1], currentRect[2], currentRect[3], currentRect[4]);
        int hintWidth = font.stringWidth("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305"); // 按*键切换到背包
        if (marqueeOffset++ > currentRect[3] + hintWidth) {
            marqueeOffset = 0;
        }
        g.drawString("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305", // 按*键切换到背包
                currentRect[1] + currentRect[3] - marqueeOffset, currentRect[2] + currentRect[4],
                Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(currentRect[1], currentRect[2], currentRect[3], currentRect[4]);
        g.setClip(0, 0, 240, 320);

        // 交易对话框
        if (tradeDialogOpen) {
            layoutRects = getSpriteGroup(67841);
            currentRect = layoutRects[0];
            fillRectFromArray(g, currentRect, 4731191);
            drawRectFromArray(g, currentRect, 16768390);

            if (tab == 0) {
                TextRenderer.drawText(g, "\u8d2d\u4e70", currentRect[1] + 3, currentRect[2] + currentRect[4],
                        Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0); // 购买
            } else if (tab == 1) {
                TextRenderer.drawText(g, "\u5356\u51fa", currentRect[1] + 3, currentRect[2] + currentRect[4],
                        Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0); // 卖出
            }
            TextRenderer.drawText(g, "\u53d6\u6d88", currentRect[1] + currentRect[3], currentRect[2] + currentRect[4],
                    Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0); // 取消

            currentRect = layoutRects[1];
            fillRectFromArray(g, currentRect, 2627868);
            TextRenderer.drawText(g, selectedEquip.name, currentRect[1] + currentRect[3] / 2,
                    currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffff00,
                    0); // 黄色字体

            currentRect = layoutRects[2];
            fillRectFromArray(g, currentRect, 2627868);

            // 描述框的内凹边线
            g.setColor(0);
            g.drawLine(currentRect[1], currentRect[2], currentRect[1] + currentRect[3], currentRect[2]);
            g.drawLine(currentRect[1], currentRect[2], currentRect[1], currentRect[2] + currentRect[4]);
            g.setColor(16777215);
            g.drawLine(currentRect[1] + currentRect[3], currentRect[2], currentRect[1] + currentRect[3],
                    currentRect[2] + currentRect[4]);
            g.drawLine(currentRect[1], currentRect[2] + currentRect[4], currentRect[1] + currentRect[3],
                    currentRect[2] + currentRect[4]);

            // 进行滚动处理
            g.setColor(16777215);
            // Keeps descScroll between 0 and the box height minus the text height from the
            // previous paint.
            if (descScroll > 0) {
                descScroll = 0;
            }
            if (descScroll < currentRect[4] - descHeight) {
                descScroll = currentRect[4] - descHeight;
            }
            descHeight = TextRenderer.drawWrapped(g, itemDescription, descScroll, currentRect, Graphics.TOP | Graphics.LEFT);
            // 上下滚动箭头
            currentRect = layoutRects[3];
            // Arrows 13 and 14 show when text is hidden above or below the box.
            if (descScroll < 0) {
                drawFrameSprites(g, 13, currentRect[1], currentRect[2]);
            }
            if (descScroll > layoutRects[2][4] - descHeight) {
                drawFrameSprites(g, 14, currentRect[1] + 1, currentRect[2] + currentRect[4]);
            }

            // 绘制总价
            currentRect = layoutRects[4];
            // Sell prices are divided by sellDivisor for display, while updateTrade pays value 3 /
            // equipSellDivisor; the static block sets both to 2.
            int cost = selectedEquip.getValue(3);
            if (tab == 1) {
                cost /= sellDivisor;
            }
            g.drawString("\u603b\u4ef7\uff1a" + cost + "\u91d1", // 总价：金
                    currentRect[1] + (currentRect[3] >> 1),
                    currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);

            // 绘制拥有金钱
            currentRect = layoutRects[5];
            drawIconText(g, String.valueOf(player.stats[11]), currentRect, 2);
            Sprite coinSprite = Sprite.sprites[1];
            coinSprite.drawFrame(g, 21, coinAnimState[0], currentRect[1], currentRect[2] + (currentRect[4] >> 1),
                    false);
            coinSprite.animate((short) 21, coinAnimState);
        }
        drawSendingIndicator(g);
    }

    /** 初始化读档界面 */
    public static final void initLoadGame() {
        // The load screen starts on the first slot with no notice showing.
        noSaveNotice = false;
        loadErrorNotice = false;
        saveSlot = 0;
        // 获取存档槽信息
        CommandSender.loadSaveSlots();
        slotNames = CommandSender.getSaveSlotNames();
    }

    /**
     * 处理读档界面的输入逻辑.
     * 确认键读取所选存档，返回键退出，方向键切换存档槽.
     */
    public static final void updateLoadGame() {
        if (noSaveNotice) {
            if (dialogAnswer > 0) {
                noSaveNotice = false;
            }
            return;
        }
        if (loadErrorNotice) {
            if (dialogAnswer > 0) {
                loadErrorNotice = false;
            }
            return;
        }
        // Confirm loads record slot saveSlot + 1 if that slot is used; success pops the screen and
        // switches to CommandSender.loadedState.
        if (KeyInput.isPressed(20480)) {
            if (CommandSender.saveSlotUsed[saveSlot]) {
                // 读取存档
                if (!CommandSender.loadGame("DS_RMS_GAME", saveSlot + 1)) {
                    loadErrorNotice = true;
                    showDialog("\u5b58\u6863\u8bfb\u53d6\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0); // 存档读取错误！, 确认
                } else {
                    popScreen();
                    CommandSender.setState(CommandSender.loadedState);
                }
            } else {
                noSaveNotice = true;
                showDialog("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863\uff01", "\u786e\u8ba4", null, 0); // 没有有效的存档！, 确认
            }
            KeyInput.clear();
        } else if (KeyInput.isPressed(8192)) {
            popScreen();
            CommandSender.setState((byte) 2);
            KeyInput.clear();
        } else if (KeyInput.isPressed(8)) {
            // Key 8 picks the second slot and key 4 the first.
            saveSlot = 1;
            KeyInput.clear();
        } else if (KeyInput.isPressed(4)) {
            saveSlot = 0;
            KeyInput.clear();
        }
    }

    /**
     * 绘制读档界面：标题与两个存档槽.
     * @param g 图形绘制上下文
     */
    public static final void paintLoadGame(Graphics g) {
        int i;
        // Layout comes from packed id 68096 (table 1, state 10, frame 0); slots use rects 1-2 and
        // their text rects 3-4.
        layoutRects = getSpriteGroup(68096);
        // 绘制背景
        drawBackdrop(g);
        // 绘制标题
        currentRect = layoutRects[0];
        fillRectFromArray(g, currentRect, 7426865);
        drawRectFromArray(g, currentRect, 15975757);
        TextRenderer.drawText(g, "\u8bfb\u53d6\u8bb0\u5f55", currentRect[1] + 10,
                currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.TOP | Graphics.LEFT, 0xffffff, 0); // 读取记录
        // 绘制存档列表
        for (i = 1; i <= 2; i++) {
            currentRect = layoutRects[i];
            // The chosen slot is drawn 3 px up and to the left, over a black shadow.
            if (i - 1 == saveSlot) {
                fillRectFromArray(g, currentRect, 0);
                fillRectWithColor(g, currentRect[1] - 3, currentRect[2] - 3, currentRect[3], currentRect[4], 2627868);
                drawRectWithColor(g, currentRect[1] - 3, currentRect[2] - 3, currentRect[3], currentRect[4], 15975757);
                currentRect = layoutRects[i + 2];
                g.setColor(16777215);
                TextRenderer.drawTextInBox(g, slotNames[i - 1], 0, currentRect[1] - 3, currentRect[2] - 3, currentRect[3],
                        currentRect[4], Graphics.HCENTER | Graphics.TOP);
            } else {
                fillRectFromArray(g, currentRect, 2627868);
                drawRectFromArray(g, currentRect, 15975757);
                currentRect = layoutRects[i + 2];
                g.setColor(16777215);
                TextRenderer.drawTextInBox(g, slotNames[i - 1], 0, currentRect[1], currentRect[2], currentRect[3], currentRect[4],
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
        drawSprite(g, 68096);
    }

    /** 购买成功回调：按当前子界面 ID 分发 */
    public static final void dispatchPurchaseSuccess() {
        // 21 is the bag screen, 4 the equipment screen, 6 skills and 7 pets; screens 3, 8 and 9
        // ignore the result.
        switch (currentId) {
            case 21:
                completeGoodsPurchase();
                return;
            case 4:
                onPurchaseSuccess();
                return;
            case 6:
                applyPurchaseResult();
                return;
            case 7:
                applyBagOverflow();
                return;
            case 3:
            case 8:
            case 9:
                return;
            default:
                System.out.println("error! : buyGoodsSucess()");
                return;
        }
    }

    /** 购买失败回调：按当前子界面 ID 分发 */
    public static final void dispatchPurchaseFailure() {
        switch (currentId) {
            case 21:
                failGoodsPurchase();
                return;
            case 4:
                onPurchaseFailed2();
                return;
            case 6:
                applyPurchaseFailure();
                return;
            case 7:
                onPurchaseCancelled();
                return;
            case 3:
            case 8:
            case 9:
                return;
            default:
                System.out.println("error! : buyGoodsSucess()");
                return;
        }
    }

    /** 清除对话框标记 */
    public static final void closeServiceDialog() {
        // Runs when the service menu is entered; when a music id is set, the music player is
        // released through TextRenderer.
        dialogPending = false;
        if (CommandSender.musicId != -1) {
            TextRenderer.release(CommandSender.musicPlayer);
        }
    }

    /**
     * 服务菜单输入逻辑.
     * 确认后进入所选子界面，返回后回到游戏.
     */
    public static final void updateServiceMenu() {
        // Confirm replaces the menu with the chosen screen: rows 0-6 open screens 3, 4, 21, 6, 7,
        // 8 and 9.
        int key = handlePagerKeys(serviceMenuCursor);
        byte index = serviceMenuCursor[0];
        if (key == -1) {
            switch (index) {
                case 0:
                    popScreen();
                    pushScreen(3);
                    break;
                case 1:
                    popScreen();
                    pushScreen(4);
                    break;
                case 2:
                    popScreen();
                    pushScreen(21);
                    break;
                case 3:
                    popScreen();
                    pushScreen(6);
                    break;
                case 4:
                    popScreen();
                    pushScreen(7);
                    break;
                case 5:
                    popScreen();
                    pushScreen(8);
                    break;
                case 6:
                    popScreen();
                    pushScreen(9);
                    break;
            }
            KeyInput.clear();
            return;
        }
        // Back closes the menu and returns to state 4. It restarts the music when sound is on, or
        // releases the player when sound is off.
        if (key == -2) {
            popScreen();
            CommandSender.setState((byte) 4);
            if (CommandSender.soundEnabled) {
                if (CommandSender.musicId >= 0) {
                    CommandSender.playMusic(CommandSender.musicId, CommandSender.musicLoop);
                }
            } else if (CommandSender.musicId != -1) {
                TextRenderer.release(CommandSender.musicPlayer);
            }
            KeyInput.clear();
        }
    }

    /**
     * 绘制服务菜单，并在选中项上方显示说明文字.
     * @param g 图形绘制上下文
     */
    public static final void paintServiceMenu(Graphics g) {
        // The world is drawn first; while dialogPending is set, nothing else is drawn.
        CommandSender.drawBackground(g);
        if (dialogPending) {
            return;
        }
        drawSprite(g, 131840);
        // 绘制选中效果
        byte index = serviceMenuCursor[0];
        layoutRects = getSpriteGroup(131840);
        // The rect index equals the menu row. The selection gets a 2 px red frame, and the row's
        // label appears in yellow above it.
        currentRect = layoutRects[index];
        g.setColor(16711680);
        g.drawRect(currentRect[1], currentRect[2], currentRect[3], currentRect[4]);
        g.drawRect(currentRect[1] + 1, currentRect[2] + 1, currentRect[3] - 2, currentRect[4] - 2);
        TextRenderer.drawText(g, serviceMenuLabels[index], currentRect[1] + currentRect[3] / 2, currentRect[2] - 5,
                Graphics.HCENTER | Graphics.BOTTOM, 16776960, // 0xffff00 (yellow)
                0);
    }

    /** 进入界面 */
    public static final void enterScreen() {
        reloadScreen();
    }

    /** 重新加载界面数据 */
    public static final void reloadScreen() {
        refreshInfoLabels();
    }

    /** 功能菜单输入：返回键退出，确认键按所选项切换游戏状态 */
    public static final void updateFunctionMenu() {
        // Back returns to state 8 when that was the previous state, otherwise to state 4.
        if (KeyInput.isPressed(8192)) {
            popScreen();
            switch (CommandSender.previousState) {
                case 8:
                    CommandSender.setState((byte) 8);
                    break;
                default:
                    CommandSender.setState((byte) 4);
                    break;
            }
            KeyInput.clear();
        }
        int key = handleListKeys(shopCursor);
        byte cmd = getPagerIndex(shopCursor);
        // Confirm switches state by row: 0 to 20 and 1 to 21 (both with backTarget 2), 2 to 32, 3
        // to 19, 4 to 18 with dialogType 1, 5 to 17 with mode 1, 6 to 24, 7 to 23, 8 to 22 and 9
        // to 26.
        if (key == -1) {
            KeyInput.clear();
            popScreen();
            switch (cmd) {
                case 0:
                    CommandSender.backTarget = 2;
                    CommandSender.setState((byte) 20);
                    break;
                case 1:
                    CommandSender.backTarget = 2;
                    CommandSender.setState((byte) 21);
                    break;
                case 2:
                    CommandSender.setState((byte) 32);
                    break;
                case 3:
                    CommandSender.setState((byte) 19);
                    break;
                case 4:
                    CommandSender.setState((byte) 18);
                    setDialogState(-1, 1, -1);
                    break;
                case 5:
                    CommandSender.setState((byte) 17);
                    setMode(1, -1, -1, 1);
                    break;
                case 6:
                    CommandSender.setState((byte) 24);
                    break;
                case 7:
                    CommandSender.setState((byte) 23);
                    break;
                case 8:
                    CommandSender.setState((byte) 22);
                    break;
                case 9:
                    CommandSender.setState((byte) 26);
                    break;
            }
        }
    }


    public static byte[] categoryBytes;
    public static int[] categoryCosts;
    public static boolean craftFailed;

    public static boolean confirmed;
    public static boolean craftPending;
    public static boolean buyConfirmPending;
    public static boolean buyCancelled;
    public static boolean bagNotice;
    public static short[] petAnimState;


    public static int screenState;
    public static boolean closing;
    /**
     * The ten rows shown by drawShopMenu; their order is the order updateFunctionMenu switches on.
     */
    public static final String[][] shopMenuItems;
    public static final String[] buttonLabels;

    /**
     * Paints the function menu over packed id 68352 (table 1, state 11, frame 0). The same frame
     * serves several purchase panels below, with text in rect 1, the list or scroll bar in rects 2
     * and 7, and gold in rect 4.
     */
    public static final void drawShopMenu(javax.microedition.lcdui.Graphics gfx) {
        drawBackdrop(gfx);
        layoutRects = getSpriteGroup(68352);
        // The panel runs from 2 px above rect 0 to the bottom of rect 6.
        int minY = layoutRects[0][2] - 2;
        int totalHeight = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];

        gfx.setColor(0x483137);
        gfx.fillRect(32, minY, 176, totalHeight);
        gfx.setColor(0xffdd86);
        gfx.drawRect(32, minY, 175, totalHeight - 1);

        currentRect = layoutRects[0];
        fillRectFromArray(gfx, currentRect, 0x28191c);
        drawBevel(gfx, currentRect, 1);

        currentRect = layoutRects[3];
        fillRectFromArray(gfx, currentRect, 0x715331);
        drawRectFromArray(gfx, currentRect, 0xf3c54d);

        drawSprite(gfx, 68352);

        currentRect = layoutRects[7];
        drawList(gfx, currentRect, shopCursor, shopMenuItems, null, true);

        currentRect = layoutRects[2];
        drawScrollBar(gfx, getPagerCount(shopCursor), getPagerIndex(shopCursor), currentRect, 8);

        currentRect = layoutRects[4];
        drawIconText(gfx, labels[5], currentRect, 2);
    }

    /**
     * Only the first argument is used.
     */
    public static final void setMode(int newMode, int dummy1, int dummy2, int dummy3) {
        mode = newMode;
    }

    /**
     * The charge text comes from hints[0], and the busy flag and dot animation are reset.
     */
    public static final void resetState() {
        chargeText = SmsSender.hints[0];
        refreshView();
        resultDialogOpen = false;
        failDialogOpen = false;
        busy = false;
        dotTick = 0;
    }

    public static final void refreshView() {
        refreshInfoLabels();
    }

    /**
     * Input for the gold charge panel. A notice is answered first, and nothing runs while busy.
     * The result dialog only closes, back returns to CommandSender.backCode, and in mode 1 a last
     * state change to 17 pops this screen and switches to state 27.
     */
    public static final void handleInput(int keyCode) {
        if (noticePending) {
            if (dialogAnswer > 0) {
                noticePending = false;
            }
            return;
        }

        if (busy) return;

        if (resultDialogOpen) {
            if (dialogAnswer == 1) {
                resultDialogOpen = false;
                switch (mode) {
                    default:
                    case 1:
                        return;
                    }
            } else if (dialogAnswer == 2) {
                resultDialogOpen = false;
                switch (mode) {
                    default:
                    case 1:
                        return;
                    }
            } else {
                return;
            }
        }

        if (failDialogOpen) {
            if (dialogAnswer > 0) {
                failDialogOpen = false;
            }
            return;
        }

        if (keyCode == 8192 || KeyInput.isPressed(8192)) {
            popScreen();
            CommandSender.setState(CommandSender.backCode);
            KeyInput.clear();
        }

        if (CommandSender.lastSetState == 17) {
            switch (mode) {
                case 1:
                    popScreen();
                    CommandSender.setState((byte) 27);
                    break;
                default:
                    break;
            }
        }
    }

    public static final void drawPurchaseView(javax.microedition.lcdui.Graphics gfx) {
        switch (mode) {
            case 1:
                drawBackdrop(gfx);
                layoutRects = getSpriteGroup(68352);

                currentRect = layoutRects[0];
                fillRectFromArray(gfx, currentRect, 0x28191c);
                drawBevel(gfx, currentRect, 1);

                currentRect = layoutRects[3];
                fillRectFromArray(gfx, currentRect, 0x715331);
                drawRectFromArray(gfx, currentRect, 0xf3c54d);

                drawSprite(gfx, 68352);

                currentRect = layoutRects[4];
                drawIconText(gfx, labels[5], currentRect, 2);

                currentRect = layoutRects[1];
                TextRenderer.drawWrapped(gfx, chargeText, 0, currentRect, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                break;
        }

        // While busy, a box at panelBounds shows the sending text followed by 0-3 dots. dotTick
        // runs 0..6 and every two ticks add a dot, so tick 5 shows two dots.
        if (busy) {
            dotTick++;
            if (dotTick >= 7) {
                dotTick = 0;
            }
            fillRectFromArray(gfx, panelBounds, 0x28191c);
            drawRectFromArray(gfx, panelBounds, 0xf3c54d);
            // One more trailing dot every two frames
            String dots = "\u53d1\u9001\u4e2d";
            for (int i = 0; i < dotTick / 2; i++) {
                dots = dots + ".";
            }
            TextRenderer.drawText(gfx, dots, 120, (320 - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
        }
    }

    public static boolean noticePending;
    public static int dotTick;
    public static final int[] panelBounds;
    public static String chargeText;
    public static boolean resultDialogOpen;
    public static boolean failDialogOpen;

    /**
     * The same indicator, drawn last by most screens; it shares dotTick with drawPurchaseView.
     */
    public static final void drawSendingIndicator(javax.microedition.lcdui.Graphics gfx) {
        if (busy) {
            dotTick++;
            if (dotTick >= 7) {
                dotTick = 0;
            }
            fillRectFromArray(gfx, panelBounds, 0x28191c);
            drawRectFromArray(gfx, panelBounds, 0xf3c54d);
            // One more trailing dot every two frames
            String dots = "\u53d1\u9001\u4e2d";
            for (int i = 0; i < dotTick / 2; i++) {
                dots = dots + ".";
            }
            TextRenderer.drawText(gfx, dots, 120, (320 - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
        }
    }

    /**
     * Mode 1 adds repeats[0] gold; other modes show a dialog with no text.
     */
    public static final void onChargeSuccess() {
        busy = false;
        resultDialogOpen = true;
        String msg = null;
        String btn1 = null;
        switch (mode) {
            default:
                System.out.println("error: charge gold error!!!");
                break;
            case 1:
                CommandSender.hero.stats[11] += SmsSender.repeats[0];
                msg = "\u8d2d\u4e70\u6210\u529f\uff01";
                btn1 = "\u786e\u5b9a";
                break;
        }
        showDialog(msg, btn1, null, 0);
        refreshView();
    }

    public static final void onPurchaseFailed() {
        busy = false;
        failDialogOpen = false;
        String msg = null;
        String btn1 = null;
        switch (mode) {
            default:
                break;
            case 1:
                msg = "\u8d2d\u4e70\u5931\u8d25\uff01";
                btn1 = "\u786e\u5b9a";
                break;
        }
        showDialog(msg, btn1, null, 0);
        refreshView();
    }

    public static int petDirection;
    public static int petSpriteIndex;
    public static int petAction;
    public static int flashTime;

    /**
     * Records the type used by the level purchase screen; the third argument is ignored.
     */
    public static final void setDialogState(int subState, int type, int dummy) {
        dialogType = type;
        dialogSubState = subState;
    }

    public static final void resetLevelUpFlags() {
        levelDialogOpen = false;
        levelConfirmOpen = false;
        refreshPanel();
    }

    public static final void refreshPanel() {
        refreshInfoLabels();
    }

    /**
     * Level purchase input for dialogType 1. Confirm is left to handleAction, where state 18 calls
     * tryUpgrade; back returns to state 15.
     */
    public static final void updateLevelUpDialog() {
        if (busy) return;

        if (levelNoticeOpen && dialogAnswer > 0) {
            levelNoticeOpen = false;
        }

        if (levelDialogOpen) {
            if (dialogAnswer == 1) {
                if (dialogType == 1) {
                    levelDialogOpen = false;
                }
            } else if (dialogAnswer == 2 && dialogType == 1) {
                levelDialogOpen = false;
            }
            return;
        }

        if (levelConfirmOpen) {
            if (dialogAnswer == 1) {
                popScreen();
                if (dialogType == 1) {
                    CommandSender.setState(CommandSender.backCode);
                }
                levelConfirmOpen = false;
            } else if (dialogAnswer == 2) {
                levelConfirmOpen = false;
            }
            return;
        }

        if (dialogType == 1) {
            if (KeyInput.isPressed(20480)) {
                return;
            }
            if (KeyInput.isPressed(8192)) {
                popScreen();
                CommandSender.setState((byte) 15);
                KeyInput.clear();
            }
        }
    }

    /**
     * Type 1 draws the panel with hints[3]; type 2 draws only the sending box.
     */
    public static final void drawLevelUpDialog(javax.microedition.lcdui.Graphics gfx) {
        if (dialogType == 1) {
            drawBackdrop(gfx);
            layoutRects = getSpriteGroup(68352);
            int minY = layoutRects[0][2] - 2;
            int totalHeight = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];

            gfx.setColor(0x483137);
            gfx.fillRect(32, minY, 176, totalHeight);
            gfx.setColor(0xffdd86);
            gfx.drawRect(32, minY, 175, totalHeight - 1);

            currentRect = layoutRects[0];
            fillRectFromArray(gfx, currentRect, 0x28191c);
            drawBevel(gfx, currentRect, 1);

            currentRect = layoutRects[3];
            fillRectFromArray(gfx, currentRect, 0x715331);
            drawRectFromArray(gfx, currentRect, 0xf3c54d);

            drawSprite(gfx, 68352);

            currentRect = layoutRects[4];
            drawIconText(gfx, labels[5], currentRect, 2);

            currentRect = layoutRects[1];
            TextRenderer.drawWrapped(gfx, SmsSender.hints[3], 0, currentRect, Graphics.LEFT | Graphics.TOP);

            drawSending(gfx);
        } else if (dialogType == 2) {
            drawSending(gfx);
        }
    }

    /**
     * Runs the same level loop as onPurchaseSuccess; the result dialog is shown only for
     * dialogType 1.
     */
    public static final void onLevelUpConfirmed() {
        busy = false;
        levelDialogOpen = true;
        for (int i = 0; i < SmsSender.repeats[3]; i++) {
            if (CommandSender.hero.stats[10] < CommandSender.hero.stats[23]) {
                CommandSender.hero.stats[10] = CommandSender.hero.stats[23];
            }
            CommandSender.hero.checkLevelUp();
        }
        if (dialogType == 1) {
            int level = CommandSender.hero.stats[0];
            showDialog("\u8d2d\u4e70\u6210\u529f\uff01\u5f53\u524d\u7ea7\u522b" + level + "\u7ea7\u3002", "\u786e\u5b9a", null, 0);
        }
        refreshPanel();
    }

    public static final void onLevelInfo() {
        busy = false;
        levelConfirmOpen = false;
        showDialog("\u4f60\u5f53\u524d" + CommandSender.hero.stats[0] + "\u7ea7", "\u786e\u5b9a", null, 0);
        refreshPanel();
    }

    public static int dialogSubState;
    public static int dialogType;
    public static boolean levelDialogOpen;
    public static boolean levelConfirmOpen;

    public static final void resetDoubleExpFlags() {
        doubleExpPending = false;
        doubleExpConfirmOpen = false;
        refreshDoubleExpView();
    }

    public static final void refreshDoubleExpView() {
        refreshInfoLabels();
    }

    public static boolean levelNoticeOpen;
    public static boolean doubleExpConfirmOpen;

    /**
     * Double experience input. If it is already on, a notice is shown and its answer returns to
     * backCode. Confirm asks for purchase 4, and back returns to state 15.
     */
    public static final void updateDoubleExp() {
        if (doubleExpActive) {
            if (dialogAnswer > 0) {
                doubleExpActive = false;
                CommandSender.setState(CommandSender.backCode);
            }
            return;
        }

        if (Hero.doubleExp) {
            doubleExpActive = true;
            showDialog("\u53cc\u500d\u7ecf\u9a8c\u5df2\u7ecf\u5f00\u542f", "\u786e\u5b9a", null, 0);
            return;
        }

        if (busy) return;

        if (doubleExpPending) {
            if (dialogAnswer > 0) {
                doubleExpPending = false;
            }
            return;
        }

        if (doubleExpConfirmOpen) {
            if (dialogAnswer == 1) {
                doubleExpConfirmOpen = false;
                popScreen();
                CommandSender.setState((byte) 17);
            } else if (dialogAnswer == 2) {
                doubleExpConfirmOpen = false;
            }
            return;
        }

        if (KeyInput.isPressed(20480)) {
            CommandSender.requestPurchase(4);
        } else if (KeyInput.isPressed(8192)) {
            KeyInput.clear();
            popScreen();
            CommandSender.setState((byte) 15);
        }

        refreshDoubleExpView();
    }

    public static final void drawDoubleExpPanel(javax.microedition.lcdui.Graphics gfx) {
        drawBackdrop(gfx);
        layoutRects = getSpriteGroup(68352);
        int minY = layoutRects[0][2] - 2;
        int totalHeight = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];

        gfx.setColor(0x483137);
        gfx.fillRect(32, minY, 176, totalHeight);
        gfx.setColor(0xffdd86);
        gfx.drawRect(32, minY, 175, totalHeight - 1);

        currentRect = layoutRects[0];
        fillRectFromArray(gfx, currentRect, 0x28191c);
        drawBevel(gfx, currentRect, 1);

        currentRect = layoutRects[3];
        fillRectFromArray(gfx, currentRect, 0x715331);
        drawRectFromArray(gfx, currentRect, 0xf3c54d);

        drawSprite(gfx, 68352);

        currentRect = layoutRects[4];
        drawIconText(gfx, labels[5], currentRect, 2);

        currentRect = layoutRects[1];
        TextRenderer.drawWrapped(gfx, SmsSender.hints[4], 0, currentRect, Graphics.LEFT | Graphics.TOP);

        drawSending(gfx);
    }

    /**
     * Turns Hero.doubleExp on and records the charge.
     */
    public static final void onDoubleExpBought() {
        busy = false;
        doubleExpPending = true;
        Hero.doubleExp = true;
        CommandSender.saveRecord("DS_RMS_CHARGE", 1);
        showDialog("\u53cc\u500d\u7ecf\u9a8c\u4ee5\u4e3a\u4f60\u5f00\u542f", "\u786e\u5b9a", null, 0);
        refreshDoubleExpView();
    }

    /**
     * Pays sentCount * repeats[0] gold: 2 sent at 100 gives 200.
     */
    public static final void onUnfinishedSms() {
        busy = false;
        doubleExpConfirmOpen = false;
        showDialog("\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6240\u6709\u77ed\u4fe1\uff0c\u5df2\u5c06\u4f60\u7684\u6d88\u8d39\u8f6c\u6362\u6210" + SmsSender.sentCount * SmsSender.repeats[0] + "\u653e\u5165\u4f60\u7684\u94b1\u5305", "\u786e\u5b9a", null, 0);
        player.addGold(SmsSender.sentCount * SmsSender.repeats[0]);
        refreshDoubleExpView();
    }

    public static boolean buySuccess;
    public static boolean buyFailedNotice;
    private static boolean boughtDialogOpen;
    private static boolean coinDialogOpen;
    private static boolean petFullDialogOpen;
    private static boolean confirmPanelOpen;

    /**
     * The gold purchase from the pet shop adds repeats[0].
     */
    public static final void onBuySuccess() {
        busy = false;
        buySuccess = true;
        player.stats[11] += SmsSender.repeats[0];
        showDialog("\u8d2d\u4e70\u6210\u529f", "", "", 0);
        refreshPetList();
    }

    public static final void onBuyFailed() {
        busy = false;
        buyFailedNotice = true;
        showDialog("\u8d2d\u4e70\u5931\u8d25", "", "", 0);
    }


    /**
     * Each row shows the summon name for its kind and its price: kinds 4, 5 and 6 cost 500, 1000
     * and 2000 G.
     */
    public static final void initPetList() {
        boughtDialogOpen = false;
        coinDialogOpen = false;
        petFullDialogOpen = false;
        confirmPanelOpen = false;
        refreshPetList();
        // Each row: unit name and its price in gold
        petShopRows = new String[petShopKinds.length][2];
        for (int i = 0; i < petShopRows.length; i++) {
            petShopRows[i][0] = Summon.NAMES[petShopKinds[i]];
            petShopRows[i][1] = petPrices[i] + "G";
        }
    }

    public static final void refreshPetList() {
        refreshInfoLabels();
    }

    /**
     * Pet shop input. Confirm on a row opens the confirm panel, where key 4096 buys. The price is
     * paid only when summon returns 0; result 1 shows the full notice. When gold is short, the
     * top-up is offered instead.
     */
    public static final void updatePetShop() {
        if (busy) return;

        if (buySuccess && dialogAnswer > 0) {
            buySuccess = false;
        }
        if (buyFailedNotice && dialogAnswer > 0) {
            buyFailedNotice = false;
        }
        if (boughtDialogOpen) {
            if (dialogAnswer > 0) {
                boughtDialogOpen = false;
            }
            return;
        }
        if (petFullDialogOpen) {
            if (dialogAnswer > 0) {
                petFullDialogOpen = false;
            }
            return;
        }

        if (confirmPanelOpen) {
            if (coinDialogOpen) {
                if (dialogAnswer == 1) {
                    coinDialogOpen = false;
                    busy = true;
                    CommandSender.requestPurchase(0);
                } else if (dialogAnswer == 2) {
                    coinDialogOpen = false;
                }
                return;
            }

            if (KeyInput.isPressed(4096)) {
                if (player.getGold() >= petPrices[getPagerIndex(petShopPager)]) {
                    // summon is given -1 as its second argument.
                    switch (Summon.summon(petShopKinds[getPagerIndex(petShopPager)], -1)) {
                        default:
                            break;
                        case 0:
                            boughtDialogOpen = true;
                            showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
                            player.addGold(-(petPrices[getPagerIndex(petShopPager)]));
                            confirmPanelOpen = false;
                            break;
                        case 1:
                            showDialog("\u5df2\u62e5\u67093\u53ea\u5ba0\u7269\u4e86\uff01", "\u786e\u5b9a", null, 0);
                            petFullDialogOpen = true;
                            break;
                    }
                } else {
                    // Not enough gold: offer to buy more
                    showDialog(SmsSender.hints[0], "\u8d2d\u4e70\u91d1\u5e01", "\u53d6\u6d88", 0);
                    coinDialogOpen = true;
                }
                refreshInfoLabels();
            } else if (KeyInput.isPressed(8192)) {
                confirmPanelOpen = false;
            }
            return;
        }

        if (KeyInput.isPressed(8192)) {
            popScreen();
            CommandSender.setState((byte) 15);
            KeyInput.clear();
        } else if (KeyInput.isPressed(1024)) {
            // Key 1024 goes back to the pet entry of the service menu (row 4) with key 4096
            // queued.
            popScreen();
            CommandSender.setState((byte) 7);
            serviceMenuCursor[0] = 4;
            KeyInput.clear();
            KeyInput.keys = 4096;
        }

        if (handleListKeys(petShopPager) == -1) {
            KeyInput.clear();
            confirmPanelOpen = true;
        }
    }

    /**
     * Paints the pet shop on packed id 68352 with a walking preview of the selected kind, and the
     * confirm panel from frame 68353.
     */
    public static final void drawPetShop(javax.microedition.lcdui.Graphics gfx) {
        drawBackdrop(gfx);
        layoutRects = getSpriteGroup(68352);
        int minY = layoutRects[0][2] - 2;
        int totalHeight = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];

        gfx.setColor(0x483137);
        gfx.fillRect(32, minY, 176, totalHeight);
        gfx.setColor(0xffdd86);
        gfx.drawRect(32, minY, 175, totalHeight - 1);

        currentRect = layoutRects[0];
        fillRectFromArray(gfx, currentRect, 0x28191c);

        currentRect = layoutRects[0];
        fillRectFromArray(gfx, currentRect, 0x28191c);
        drawBevel(gfx, currentRect, 1);

        currentRect = layoutRects[3];
        fillRectFromArray(gfx, currentRect, 0x715331);
        drawRectFromArray(gfx, currentRect, 0xf3c54d);

        drawSprite(gfx, 68352);

        currentRect = layoutRects[1];
        drawList(gfx, currentRect, petShopPager, petShopRows, null, true);

        currentRect = layoutRects[2];
        drawScrollBar(gfx, getPagerCount(petShopPager), getPagerIndex(petShopPager), currentRect, 8);

        currentRect = layoutRects[4];
        drawIconText(gfx, labels[5], currentRect, 2);

        currentRect = layoutRects[1];
        currentRect = layoutRects[5];

        // Pick the preview sprite for the selected entry
        byte selected = getPagerIndex(petShopPager);
        // Rows 0-2 preview sprites 5, 6 and 7.
        switch (selected) {
            default:
                System.out.println("error!!select charge pet index for show");
                break;
            case 0:
                petSpriteIndex = 5;
                break;
            case 1:
                petSpriteIndex = 6;
                break;
            case 2:
                petSpriteIndex = 7;
                break;
        }

        Sprite petSprite = Sprite.sprites[petSpriteIndex];
        petSprite.drawFrame(gfx, petAction, petAnimState[0], currentRect[1] + petWalkX, currentRect[2] + (currentRect[4] >> 1), petDirection == 3);
        petSprite.animate((short) petAction, petAnimState);

        // The sprite bounds decide where the walk turns. At an x no larger than the sprite width
        // it heads right (direction 3, drawn flipped); beyond the panel's right edge minus 65 it
        // heads left. Row 0 walks 1 px per frame, rows 1-2 walk 3 px.
        short[] bounds = petSprite.getRect((byte) 1, petAction, petAnimState[0]);

        // Walk the preview back and forth inside the panel
        if (petWalkX > currentRect[1] + currentRect[3] - 65) {
            petDirection = 2;
        }
        if (petWalkX <= bounds[2] - bounds[0]) {
            petDirection = 3;
        }

        if (petDirection == 3) {
            petAction = 3;
            switch (selected) {
                default:
                    System.out.println("error!!select charge pet index for show");
                    break;
                case 0:
                    petWalkX = petWalkX + 1;
                    break;
                case 1:
                case 2:
                    petWalkX = petWalkX + 3;
                    break;
            }
        }

        if (petDirection == 2) {
            petAction = 3;
            switch (selected) {
                default:
                    System.out.println("error!!select charge pet index for show");
                    break;
                case 0:
                    petWalkX = petWalkX - 1;
                    break;
                case 1:
                case 2:
                    petWalkX = petWalkX - 3;
                    break;
            }
        }

        if (confirmPanelOpen) {
            layoutRects = getSpriteGroup(68353);
            fillRectFromArray(gfx, layoutRects[0], 0x483137);
            drawRectFromArray(gfx, layoutRects[0], 0xffdd86);

            String petName = petShopRows[petShopPager[0]][0];
            int price = petPrices[petShopPager[0]];
            // The panel sells one pet at a time, so the total equals the price.
            int amount = 1;

            currentRect = layoutRects[0];
            TextRenderer.drawText(gfx, petName, currentRect[1] + currentRect[3] / 2, currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);

            currentRect = layoutRects[1];
            petSprite.drawFrame(gfx, 5, petAnimState[0], currentRect[1] + (currentRect[3] >> 1), currentRect[2] + currentRect[4], petDirection == 3);

            currentRect = layoutRects[6];
            int totalCost = amount * price;
            gfx.drawString("\u603b\u4ef7\uff1a" + totalCost + "\u91d1", currentRect[1] + (currentRect[3] >> 1), currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);

            currentRect = layoutRects[2];
            drawIconText(gfx, String.valueOf(player.stats[11]), currentRect, 2);

            Sprite coinSprite = Sprite.sprites[1];
            coinSprite.drawFrame(gfx, 21, coinAnimState[0], currentRect[1], currentRect[2] + (currentRect[4] >> 1), false);
            coinSprite.animate((short) 21, coinAnimState);

            currentRect = layoutRects[0];
            TextRenderer.drawText(gfx, "\u8d2d\u4e70", currentRect[1] + 3, currentRect[2] + currentRect[4], Graphics.LEFT | Graphics.BOTTOM, 0xffffff, 0);
            TextRenderer.drawText(gfx, "\u53d6\u6d88", currentRect[1] + currentRect[3], currentRect[2] + currentRect[4], Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
        }

        drawSendingIndicator(gfx);
    }

    /**
     * Draws the HUD from packed id 131072 (table 2, state 0). Bars 0-2 black out the part beyond
     * the ratios of stats 4/5, 6/7 and 10/23; a 60 px bar at 30/120 keeps 15 px. Then the minimap
     * slides in or out and the quick slots are drawn.
     */
    public static final void drawStatusBars(javax.microedition.lcdui.Graphics gfx, int dummy) {
        drawSprite(gfx, 131072);
        int[][] bars = getSpriteGroup(131072);

        // Black out the empty part of each bar
        int hpWidth = CommandSender.hero.stats[4] * bars[0][3] / CommandSender.hero.stats[5];
        gfx.setColor(0x0);
        gfx.fillRect(bars[0][1] + hpWidth, bars[0][2], bars[0][3] - hpWidth, bars[0][4]);

        int mpWidth = CommandSender.hero.stats[6] * bars[1][3] / CommandSender.hero.stats[7];
        gfx.setColor(0x0);
        gfx.fillRect(bars[1][1] + mpWidth, bars[1][2], bars[1][3] - mpWidth, bars[1][4]);

        // flashTime is decremented before the test, so the 8 set by flashManaBar whitens the mana
        // bar for 7 frames.
        if (flashTime > 0) {
            flashTime--;
        }
        if (flashTime > 0) {
            gfx.setColor(0xffffff);
            gfx.fillRect(bars[1][1], bars[1][2], mpWidth, bars[1][4]);
        }

        int expWidth = CommandSender.hero.stats[10] * bars[2][3] / CommandSender.hero.stats[23];
        gfx.setColor(0x0);
        gfx.fillRect(bars[2][1] + expWidth, bars[2][2], bars[2][3] - expWidth, bars[2][4]);

        int[][] mapRects = getSpriteGroup(131328);

        // The minimap slides 2 px per frame along a diagonal until scrollX reaches the width of
        // rect 0, or back to 0 when scrollBack is set; the translation is undone afterwards.
        if (!CommandSender.scrollBack) {
            if (CommandSender.scrollX < mapRects[0][3]) {
                CommandSender.scrollX += 2;
                CommandSender.scrollY -= 2;
            }
            gfx.translate(CommandSender.scrollX, CommandSender.scrollY);
        } else {
            if (CommandSender.scrollX > 0) {
                CommandSender.scrollX -= 2;
                CommandSender.scrollY += 2;
            }
            gfx.translate(CommandSender.scrollX, CommandSender.scrollY);
        }

        drawSprite(gfx, 131328);
        drawMapMarkers(gfx, mapRects[0]);

        gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());

        Hero.drawQuickSlots(gfx);
    }

    /**
     * Adds 8 frames of flash, capped at 8.
     */
    public static final void flashManaBar() {
        flashTime += 8;
        if (flashTime > 8) {
            flashTime = 8;
        }
    }

public static boolean pending;
public static boolean waiting;
public static int frameCount;
public static boolean needsRefresh;
public static boolean shown;
public static int sendingDots;
public static boolean blinkOn;
public static int delayCount;
public static boolean dialogOpen;
public static int offsetX;
public static int offsetY;
public static int stepCount;
public static boolean locked;
public static byte[] couponBytes;
/**
 * For each pack, [0] is the gold granted and [1] the count passed to requestPurchase; resetLists
 * fills them from SmsSender starting at index 18.
 */
public static int[][] couponTiers;
public static String[][] couponLabels;
public static String[] couponAmounts;
/**
 * Row of the coin pack being bought; confirmRecharge uses it.
 */
public static int chosenPack;
/**
 * Bag lists per tab 0-3 (drug items, other items, equipment, mall goods); they are nulled when the
 * bag closes.
 */
public static byte[][] bagListPagers;
public static Item[] drugItems;
public static Item[] otherItems;
public static Equip[] bagEquips;
public static Item[] mallItems;
public static String[][][] bagListRows;
public static int[][] bagListIcons;
/**
 * Tab the bag opens on.
 */
public static byte bagStartTab;
public static final String[] tabNames;
/**
 * Item types that count as drugs for tab 0; findItems(drugTypes, false) gives the rest for tab 1.
 */
public static final short[] drugTypes;

// Draws the minimap: a frame plus one marker per visible actor and object.
private static void drawMapMarkers(Graphics graphics, int[] rect) {
	graphics.setColor(15975757);
	graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
	graphics.setFont(UiStyle.smallFont);
	int x = 0;
	int y = 0;
	// Only entities with flags 8 and 16 that are not FallingItem get a marker. Type 32 is green;
	// types 4 or 2 get a red cross; actor type 1 or 11-35 is white; 77-80 (unless attrs[3] is 2)
	// or 75 is gold.
	for(int i = 0; i < World.entities.length; i++) {
		int kind = -1;
		PetData entity;
		if((entity = World.entities[i]) != null && entity.hasFlag(8) && entity.hasFlag(16) && !(entity instanceof FallingItem)) {
			if(entity.isType(32)) {
				kind = 4;
			} else if(entity.isType(4) || entity.isType(2)) {
				kind = 1;
			} else if(CommandSender.actorTypes[entity.attrs[0]] == 1) {
				kind = 3;
			} else if(CommandSender.actorTypes[entity.attrs[0]] >= 11 && CommandSender.actorTypes[entity.attrs[0]] <= 35) {
				kind = 2;
			} else if(CommandSender.actorTypes[entity.attrs[0]] >= 77 && CommandSender.actorTypes[entity.attrs[0]] <= 80) {
				if(entity.attrs[3] != 2) kind = 5;
			} else if(CommandSender.actorTypes[entity.attrs[0]] == 75) {
				kind = 5;
			}
			if(kind >= 0) {
				// World position scales to the map box: x 480 in a world 960 wide and a 60 px box
				// gives rect left + 30.
				x = rect[1] + entity.getX() * rect[3] / World.getWidth();
				y = rect[2] + entity.getY() * rect[4] / World.getHeight();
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
	// Objects with flags 8 and 16 get a small plus in pale yellow.
	for(int i = 0; i < CommandSender.objects.length; i++) {
		PetData entity;
		if((entity = CommandSender.objects[i]) != null && entity.hasFlag(8) && entity.hasFlag(16)) {
			int mx = rect[1] + entity.getX() * rect[3] / World.getWidth();
			int my = rect[2] + entity.getY() * rect[4] / World.getHeight();
			graphics.setColor(16777011);
			graphics.drawLine(mx - 1, my, mx + 1, my);
			graphics.drawLine(mx, my - 1, mx, my + 1);
		}
	}
}

/**
 * Frames 131584 and 131585 (dialog styles 0 and 1) get a second panel behind rect 2, where
 * drawDialog puts the button labels.
 */
public static final void paintFrame(Graphics graphics, int frameId) {
	TextRenderer.drawPanel(graphics, getFrameRects(frameId)[0], 0);
	if(frameId == 131584 || frameId == 131585) TextRenderer.drawPanel(graphics, getFrameRects(frameId)[2], 0);
	drawSprite(graphics, frameId);
}

public static final int[][] getFrameRects(int frameId) {
	return getSpriteGroup(frameId);
}

// Per-screen initialisation, selected by screen id.
private static void initScreen(int screenId) {
	// Screens 0 and 2 have no setup. Case 20 ends with break, which has the same effect as return.
	switch(screenId) {
		case 0:
			return;
		case 1:
			initMenu();
			return;
		case 2:
			return;
		case 3:
			initStatusScreen();
			return;
		case 4:
			initEquipScreen();
			return;
		case 6:
			initSkillScreen();
			return;
		case 7:
			initPetScreen();
			return;
		case 8:
			initQuestScreen();
			return;
		case 9:
			resetSaveState();
			return;
		case 10:
			resetCraftState();
			return;
		case 11:
			openItemShop();
			return;
		case 12:
			openShop();
			return;
		case 13:
			initLoadGame();
			return;
		case 14:
			closeServiceDialog();
			return;
		case 15:
			enterScreen();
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
			initCoinPacks();
			break;
		case 21:
			initInventory();
			return;
		case 22:
			loadSlots();
			return;
		default:
			break;
	}
}

// Per-screen update, selected by screen id.
private static void updateScreen(int screenId) {
	// arrowBob advances once per update on every screen, cycling 0..6.
	arrowBob++;
	if(arrowBob > 6) arrowBob = 0;
	switch(screenId) {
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
			updateSkillScreen();
			return;
		case 7:
			handlePetMenuInput();
			return;
		case 8:
			updateQuestList();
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
			updateLoadGame();
			return;
		case 14:
			updateServiceMenu();
			return;
		case 15:
			updateFunctionMenu();
			return;
		case 16:
			handleInput(CommandSender.pendingCommand);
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
			updateCoinPacks();
			return;
		case 21:
			updateInventory();
			return;
		case 22:
			moveCursor();
			return;
		case 23:
			handleLevelInput();
			break;
		default:
			break;
	}
}

// Per-screen painting, selected by screen id.
private static void paintScreen(Graphics graphics, int screenId) {
	// Screens 0-2, and any id without a case, paint nothing.
	switch(screenId) {
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;
		case 3:
			drawStatusScreen(graphics);
			return;
		case 4:
			drawEquipScreen(graphics);
			return;
		case 6:
			drawSkillList(graphics);
			return;
		case 7:
			drawPetDetails(graphics);
			return;
		case 8:
			drawQuestList(graphics);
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
			drawEquipShop(graphics);
			return;
		case 13:
			paintLoadGame(graphics);
			return;
		case 14:
			paintServiceMenu(graphics);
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
			drawCoinPacks(graphics);
			return;
		case 21:
			drawInventory(graphics);
			return;
		case 22:
			drawShortcutMenu(graphics);
			return;
		case 23:
			drawLevelMenu(graphics);
			break;
		default:
			break;
	}
}

/**
 * Reads the UI frame data: a short count of sub-images, each a short length followed by that many
 * shorts, then a four-level table (ids, states, frames, shorts) with each level prefixed by its
 * short length. Any exception is printed and leaves the arrays filled only as far as reading got.
 */
private static void readDataInfo2(String path) {
	try {
		DataInputStream stream;
		subImages = new short[(stream = CommandSender.openData(path)).readShort()][];
		for(int i = 0; i < subImages.length; i++) {
			subImages[i] = new short[stream.readShort()];
			for(int k = 0; k < subImages[i].length; k++)
				subImages[i][k] = stream.readShort();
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

/**
 * Reads the picture table: a short table size, a short entry count, then for each entry a short
 * index, an int length and the bytes. Indexes that are not listed stay null; an exception returns
 * null.
 */
private static byte[][] readPicInfo2(String path) {
	try {
		DataInputStream stream;
		byte[][] pics = new byte[(stream = CommandSender.openData(path)).readShort()][];
		short count = stream.readShort();
		for(int i = 0; i < count; i++) {
			short index = stream.readShort();
			byte[] pic = new byte[stream.readInt()];
			stream.readFully(pic);
			pics[index] = pic;
		}
		stream.close();
		return pics;
	} catch (Exception ex) {
		System.out.println("readPicInfo()");
		return null;
	}
}

/**
 * Another copy of the sending box with its own counter, sendingDots; the level purchase, double
 * experience and level gate panels use it.
 */
public static final void drawSending(Graphics graphics) {
	if(busy) {
		sendingDots++;
		if(sendingDots >= 7)
			sendingDots = 0;
		fillRectFromArray(graphics, panelBounds, 2627868);
		drawRectFromArray(graphics, panelBounds, 15975757);
		String text = "\u53d1\u9001\u4e2d";
		for(int i = 0; i < sendingDots / 2; i++)
			text = text + ".";
		TextRenderer.drawText(graphics, text, 120, (320 - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
	}
}

/**
 * Loads the three pack tiers from SmsSender starting at index 18, and their descriptions from
 * hints starting at 19.
 */
public static final void resetLists() {
	for(int i = 0; i < couponTiers.length; i++) {
		couponTiers[i][0] = SmsSender.repeats[18 + i];
		couponTiers[i][1] = SmsSender.counts[18 + i];
	}
	for(int i = 0; i < couponAmounts.length; i++)
		couponAmounts[i] = SmsSender.hints[19 + i];
	for(int i = 0; i < couponLabels.length; i++)
		couponLabels[i][1] = "" + SmsSender.counts[18 + i];
}

public static final void initCoinPacks() {
	resetLists();
	couponBytes = new byte[9];
	// Six rows per page, so the three packs fit on one page.
	initPager(couponBytes, couponLabels.length, 6, (byte)-1, (byte)2, (byte)UiStyle.lineHeight + 1);
}

public static final void updateCoinPacks() {
	// Result notices clear only on answer 1.
	if(dataReady && dialogAnswer == 1) dataReady = false;
	if(exchangeOk && dialogAnswer == 1) exchangeOk = false;
	int result = handleListKeys(couponBytes);
	byte pageIndex = getPagerIndex(couponBytes);
	// Confirm buys the highlighted pack: busy is set and the pack's count is passed to
	// requestPurchase.
	if(result == -1) {
		chosenPack = pageIndex;
		busy = true;
		CommandSender.requestPurchase(0, couponTiers[pageIndex][1]);
		return;
	} else if(result == -2) {
		popScreen();
		CommandSender.setState((byte)15);
		return;
	}
}

public static final void drawCoinPacks(Graphics graphics) {
	drawBackdrop(graphics);
	layoutRects = getSpriteGroup(68352);
	int top = layoutRects[0][2] - 2;
	int height = layoutRects[6][2] + layoutRects[6][4] - layoutRects[0][2];
	graphics.setColor(4731191);
	graphics.fillRect(32, top, 176, height);
	graphics.setColor(16768390);
	graphics.drawRect(32, top, 175, height - 1);
	drawBevel(graphics, currentRect = layoutRects[0], 1);
	currentRect = layoutRects[3];
	fillRectFromArray(graphics, currentRect, 7426865);
	drawRectFromArray(graphics, currentRect, 15975757);
	currentRect = layoutRects[4];
	drawIconText(graphics, labels[5], currentRect, 2);
	drawSprite(graphics, 68352);
	currentRect = layoutRects[1];
	drawList(graphics, currentRect, couponBytes, couponLabels, null, true);
	currentRect = layoutRects[5];
	TextRenderer.drawWrapped(graphics, couponAmounts[getPagerIndex(couponBytes)], 0, currentRect, Graphics.HCENTER | Graphics.TOP);
	drawSendingIndicator(graphics);
}

/**
 * Completes a pack by adding its gold, [0], to stats[11].
 */
public static final void confirmRecharge() {
	busy = false;
	player.stats[11] += couponTiers[chosenPack][0];
	dataReady = true;
	showDialog("\u6210\u529f\u5145\u503c", "\u786e\u5b9a", null, 0);
	refreshInfoLabels();
}

/**
 * Quotes an amount chosen by sentCount: 1 gives tier 0, 2 tier 1, 3 tiers 1 + 0, 4 tier 2, 5 tiers
 * 2 + 0, and any other value 0.
 */
public static final void exchangeCoins() {
	busy = false;
	int sent = SmsSender.sentCount;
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
	showDialog("\u5df2\u6210\u529f\u4e3a\u4f60\u5151\u6362" + amount + "\u91d1\u5e01", "\u786e\u5b9a", null, 0);
}

// Moves a pager's cursor on key input; returns -5 moved down, -4 moved up,
// -1 confirm, -2 back, -3 nothing.
public static final int handleListKeys(byte[] pager) {
	// Down. [0] is the row on screen, [8] scrolls rows within the current page and [1] is the
	// page; the item index is [1] * rows + [8] + [0]. On the last visible row the list scrolls,
	// then turns the page, and past the last item everything returns to 0. Example with 5 items
	// and 2 rows: the index goes 0, 1, 2, 3, 4, then wraps to 0.
	if(KeyInput.isPressed(2)) {
		// A list with 0 pages ignores moves.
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
		// Up mirrors down. From the top it wraps to the last item: with one page it goes to the
		// last row of that page, otherwise to page [2] - 2 with offset [4]. For 5 items and 2 rows
		// that is index 1 * 2 + 1 + 1 = 4.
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
		// Keys 20480 and 8192 are confirm and back; the cursor stays where it is.
		return -1;
	} else if(KeyInput.isPressed(8192)) {
		return -2;
	} else
		return -3;
}

/**
 * Draws one page of a two-column list from a pager. An empty list shows a centred text. Otherwise
 * rows from index [1] * [3] + [8] are drawn until the page or the list ends, and the [0] row is
 * highlighted in red when highlight is set.
 */
public static final void drawList(Graphics graphics, int[] bounds, byte[] pagerState, String[][] entries, int[] icons, boolean highlight) {
	byte selectedRow = pagerState[0];
	byte page = pagerState[1];
	byte offset = pagerState[8];
	byte rowsPerPage = pagerState[3];
	int count = getPagerCount(pagerState);
	if(count == 0) {
		graphics.setColor(16777215);
		graphics.drawString("\u7a7a", bounds[1] + bounds[3] / 2, bounds[2] + bounds[4] / 2 - UiStyle.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
		return;
	}
	for(int row = 0; row < rowsPerPage; row++) {
		int index;
		if((index = page * rowsPerPage + offset + row) >= count)
			return;
		int x = bounds[1];
		// Rows are [7] px apart, starting at the top of the box.
		int y = row * pagerState[7] + bounds[2];
		int width = bounds[3];
		byte rowHeight = pagerState[7];
		int color;
		if(row == selectedRow) {
			if(highlight) {
				TextRenderer.fillColorRect(graphics, x, y, width, rowHeight, -1610283771);
				color = 16711680;
			} else
				color = 16777215;
		} else {
			TextRenderer.fillColorRect(graphics, x, y + 1, width, rowHeight - 2, 2627868);
			color = 16777215;
		}
		graphics.setColor(color);
		// With more than one column, the second text is right-aligned. When it carries colour
		// markup, its width is measured from the first ] to the next [.
		if(pagerState[6] > 1) {
			int bracketStart = entries[index][1].indexOf("]");
			int bracketEnd = -1;
			if(bracketStart != -1) bracketEnd = entries[index][1].indexOf("[", bracketStart);
			graphics.getFont().stringWidth("\u6c49\u5b57");
			int valueWidth;
			if(bracketEnd != -1)
				valueWidth = graphics.getFont().stringWidth(entries[index][1].substring(bracketStart, bracketEnd));
			else
				valueWidth = graphics.getFont().stringWidth(entries[index][1]);
			TextRenderer.drawTextInBox(graphics, entries[index][1], 0, x + width - valueWidth, y, valueWidth, graphics.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		// The equipment slot list puts the icon after the caption instead of before it, using the
		// measured name width.
		if(pagerState.equals(slotPager)) {
			TextRenderer.drawTextInBox(graphics, entries[index][0], 0, x, y, bounds[3], graphics.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
			int bracketStart = entries[index][0].indexOf("]");
			int bracketEnd = -1;
			if(bracketStart != -1) bracketEnd = entries[index][0].indexOf("[", bracketStart);
			int nameWidth = graphics.getFont().stringWidth("\u6c49\u5b57");
			if(bracketEnd != -1) nameWidth = graphics.getFont().stringWidth(entries[index][0].substring(bracketStart, bracketEnd));
			if(icons != null && icons[index] != -1) drawFrameSprites(graphics, icons[index], x + nameWidth + 11, y + 11);
		} else if(icons != null && icons[index] != -1) {
			// Other lists draw the icon at the left, centred 11 px in, and shift the text 22 px
			// right; an icon of -1 means none.
			TextRenderer.drawTextInBox(graphics, entries[index][0], 0, x + 22, y, bounds[3], graphics.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
			drawFrameSprites(graphics, icons[index], x + 11, y + 11);
		} else
			TextRenderer.drawTextInBox(graphics, entries[index][0], 0, x, y, bounds[3], graphics.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
	}
}

/**
 * Returns the cursor to the first row of the first page; the item count is kept.
 */
public static final void resetPager(byte[] pager) {
	pager[1] = 0;
	pager[0] = 0;
	pager[8] = 0;
}

/**
 * Opens the bag: re-reads the frame data, builds the four tab lists, selects bagStartTab and
 * leaves shop mode off.
 */
private static final void initInventory() {
	readDataInfo2(CommandSender.dataFile);
	drugItems = player.findItems(drugTypes, true);
	otherItems = player.findItems(drugTypes, false);
	bagEquips = player.getAllEquips();
	mallItems = GameData.getItemsOfType((byte)13);
	bagListRows = new String[tabNames.length][][];
	bagListIcons = new int[tabNames.length][];
	bagListPagers = new byte[tabNames.length][9];
	resetPagerPage(bagTabPager);
	loadLists();
	bagTabPager[0] = bagStartTab;
	inShopTab = false;
}

/**
 * Fills row texts and icons. Mode 1 shows the stack count and mode 2 shows attribute 1, the price;
 * icons are 512 + attribute 10.
 */
private static void fillItems(Item[] items, String[][] texts, int[] values, int mode) {
	for(int i = 0; i < items.length; i++) {
		texts[i][0] = items[i].name;
		if(mode == 1)
			texts[i][1] = " " + items[i].count;
		else if(mode == 2)
			texts[i][1] = " " + items[i].getAttr(1);
		values[i] = 512 + items[i].getAttr(10);
	}
}

/**
 * Rebuilds all four tab lists from the bag and the mall data. Rows per page are 65 /
 * max(lineHeight, 20), which is 3 at height 20.
 */
private static void loadLists() {
	drugItems = player.findItems(drugTypes, true);
	otherItems = player.findItems(drugTypes, false);
	bagEquips = player.getAllEquips();
	mallItems = GameData.getItemsOfType((byte)13);
	if(drugItems != null) {
		bagListRows[0] = new String[drugItems.length][2];
		bagListIcons[0] = new int[drugItems.length];
		initPager(bagListPagers[0], drugItems.length, 65 / (UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20), (byte)-1, (byte)2, (byte)UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20);
		fillItems(drugItems, bagListRows[0], bagListIcons[0], 1);
	} else
		setPagerItemCount(bagListPagers[0], 0);
	if(otherItems != null) {
		bagListRows[1] = new String[otherItems.length][2];
		bagListIcons[1] = new int[otherItems.length];
		initPager(bagListPagers[1], otherItems.length, 65 / (UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20), (byte)-1, (byte)2, (byte)UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20);
		fillItems(otherItems, bagListRows[1], bagListIcons[1], 1);
	} else
		setPagerItemCount(bagListPagers[1], 0);
	if(bagEquips != null) {
		bagListRows[2] = new String[bagEquips.length][2];
		bagListIcons[2] = new int[bagEquips.length];
		initPager(bagListPagers[2], bagEquips.length, 65 / (UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20), (byte)-1, (byte)2, (byte)UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20);
		for(int i = 0; i < bagEquips.length; i++) {
			// Equipment names carry their quality colour and show a count of 1.
			bagListRows[2][i][0] = "[/c=" + GameData.qualityColors[bagEquips[i].getValue(24)] + "]" + bagEquips[i].name + "[/c=16777215]";
			bagListRows[2][i][1] = " 1";
			bagListIcons[2][i] = 256 + bagEquips[i].getValue(20);
		}
	} else
		setPagerItemCount(bagListPagers[2], 0);
	if(mallItems != null) {
		bagListRows[3] = new String[mallItems.length][2];
		bagListIcons[3] = new int[mallItems.length];
		initPager(bagListPagers[3], mallItems.length, 65 / (UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20), (byte)-1, (byte)2, (byte)UiStyle.lineHeight > 20 ? UiStyle.lineHeight : 20);
		fillItems(mallItems, bagListRows[3], bagListIcons[3], 2);
	} else
		setPagerItemCount(bagListPagers[3], 0);
	refreshInfoLabels();
}
    private static boolean lotteryDialogOpen;
    private static boolean selectConfirmed;
    private static boolean showingNotice;
    private static int maxBuyCount;
    public static boolean showDetail;
    public static boolean inShopTab;

    /**
     * Bag input. Tab 3 hands off to updateShop, and an open detail view uses confirm to consume
     * the item. After that, the pick modes for crafting, shortcuts and chest keys change what
     * confirm and back do on tabs 0-2.
     */
    private static final void updateInventory() {
        // Tab 3 is the shop; its input goes to updateShop.
        if (inShopTab) {
            updateShop(bagListPagers[bagTabPager[0]], mallItems, bagTabPager);
            return;
        }
        // Detail view: confirm uses the highlighted drug or other item and rebuilds the lists;
        // back only closes the view.
        if (showDetail) {
            byte index = getPagerIndex(bagListPagers[bagTabPager[0]]);
            if (KeyInput.isPressed(8192)) {
                showDetail = false;
            }
            if (KeyInput.isPressed(20480)) {
                switch (bagTabPager[0]) {
                case 0: {
                    player.useItem(drugItems[index].bagIndex);
                    drugItems = player.findItems(drugTypes, true);
                    showDetail = false;
                    break;
                }
                case 1: {
                    player.useItem(otherItems[index].bagIndex);
                    otherItems = player.findItems(drugTypes, false);
                    showDetail = false;
                    break;
                }
                default:
                    break;
                }
                loadLists();
            }
            return;
        }
        if (lotteryDialogOpen && dialogAnswer > 0) {
            lotteryDialogOpen = false;
            showDetail = false;
            return;
        }
        // In craft pick mode, the notice shown on entry must be answered before selectConfirmed
        // lets confirm assign items; buyIndex 3 (equipment) skips that wait.
        if (pickingCraftItem) {
            if (showingNotice) {
                if (dialogAnswer > 0) {
                    showingNotice = false;
                }
                return;
            }
            if (pendingChoice) {
                if (buyIndex == 3) {
                    pendingChoice = false;
                    selectConfirmed = true;
                    return;
                }
                if (dialogAnswer > 0) {
                    pendingChoice = false;
                    selectConfirmed = true;
                }
                return;
            }
            if (locked) {
                if (dialogAnswer > 0) {
                    locked = false;
                }
                return;
            }
        }
        // Chest results are cleared once they have been answered.
        if (choosingChestKey && (CommandSender.chestFailed || CommandSender.chestOpened || CommandSender.keyPrompt) && dialogAnswer > 0) {
            CommandSender.chestFailed = false;
            CommandSender.chestOpened = false;
            CommandSender.keyPrompt = false;
        }
        // Tabs can be changed only outside the pick modes.
        if (!pickingShortcut && !pickingCraftItem && !choosingChestKey) {
            handlePagerKeys(bagTabPager);
        }
        int action = handleListKeys(bagListPagers[bagTabPager[0]]);
        byte index = getPagerIndex(bagListPagers[bagTabPager[0]]);
        // Selecting tab 3 switches to shop input from the next update on.
        if (bagTabPager[0] == 3) {
            inShopTab = true;
            return;
        }
        inShopTab = false;
        switch (action) {
        case -5:
        case -4:
            scrollTimer = 0;
            textScrollY = 0;
            break;
        // Back returns to the state that opened the bag and drops the lists, so the next opening
        // rebuilds them.
        case -2:
            popScreen();
            if (pickingShortcut) {
                CommandSender.setState((byte) 30);
                pickingShortcut = false;
            } else if (pickingCraftItem) {
                CommandSender.setState((byte) 24);
                pickingCraftItem = false;
            } else if (choosingChestKey) {
                choosingChestKey = false;
                CommandSender.chestMode = false;
                CommandSender.setState((byte) 4);
                KeyInput.clear();
            } else {
                CommandSender.setState((byte) 7);
            }
            bagListPagers = null;
            drugItems = null;
            otherItems = null;
            bagEquips = null;
            mallItems = null;
            bagListRows = null;
            bagListIcons = null;
            return;
        case -1:
            switch (bagTabPager[0]) {
            case 0: {
                Item item = drugItems[index];
                if (pickingShortcut) {
                    // An item may sit in one slot only: clear it from the other slots.
                    for (int i = 0; i <= 3; i++) {
                        if (i != shortcutCursor - 2 && shortcutSlots[i] == item.bagIndex) {
                            shortcutSlots[i] = -1;
                        }
                    }
                    // Cells 2-5 on the shortcut screen map to item slots 0-3.
                    shortcutSlots[shortcutCursor - 2] = item.bagIndex;
                    player.restoreQuickSlots(shortcutSlots);
                    popScreen();
                    KeyInput.clear();
                    CommandSender.setState((byte) 30);
                    bagListPagers = null;
                    drugItems = null;
                    otherItems = null;
                    bagEquips = null;
                    mallItems = null;
                    bagListRows = null;
                    bagListIcons = null;
                    return;
                }
                showDetail = true;
                break;
            }
            case 1: {
                if (otherItems == null) {
                    return;
                }
                Item item;
                // An item whose attribute 0 is 2 is used up at once for a draw with r =
                // randomInt(100): below 2 gives 1000 gold, below 7 gives 500, below 20 gives 100,
                // below 30 gives 50, and anything else gives nothing.
                if ((item = otherItems[index]).getAttr(0) == 2) {
                    item.count--;
                    if (item.count <= 0) {
                        Hero.removeFromBag(item.bagIndex);
                    }
                    loadLists();
                    int roll;
                    if ((roll = TextRenderer.randomInt(100)) < 2) {
                        showDialog("\u4e00\u7b49\u5956\uff01\u83b7\u5f971000\u91d1\u5e01\u3002", "\u786e\u5b9a",
                                null, 0);
                        player.addGold(1000);
                    } else if (roll < 7) {
                        showDialog("\u4e8c\u7b49\u5956\uff01\u83b7\u5f97500\u91d1\u5e01\u3002", "\u786e\u5b9a", null,
                                0);
                        player.addGold(500);
                    } else if (roll < 20) {
                        showDialog("\u4e09\u7b49\u5956\uff01\u83b7\u5f97100\u91d1\u5e01\u3002", "\u786e\u5b9a", null,
                                0);
                        player.addGold(100);
                    } else if (roll < 30) {
                        showDialog("\u5b89\u6170\u5956\uff01\u83b7\u5f9750\u91d1\u5e01\u3002", "\u786e\u5b9a", null,
                                0);
                        player.addGold(50);
                    } else {
                        showDialog("\u5f88\u9057\u61be\uff01\u6ca1\u6709\u4e2d\u5956\u3002", "\u786e\u5b9a", null, 0);
                    }
                    lotteryDialogOpen = true;
                    break;
                }
                if (pickingCraftItem) {
                    if (selectConfirmed) {
                        // assignSlot returns 3 for the wrong kind of item, 1 for too many lucky
                        // stones and 0 when the item is placed. Slots 0 and 1 then return to the
                        // craft screen, while the lucky-stone slot lets the player keep adding.
                        int result = player.assignSlot(craftSlot, item);
                        loadLists();
                        if (result == 3) {
                            switch (craftSlot) {
                            case 1:
                                showDialog("\u9519\u8bef\uff0c\u53ea\u80fd\u9009\u62e9\u6c34\u6676\u77f3\uff01",
                                        "\u786e\u8ba4", null, 0);
                                break;
                            case 2:
                                showDialog("\u9519\u8bef\uff0c\u53ea\u80fd\u9009\u62e9\u5e78\u8fd0\u5b9d\u77f3\uff01",
                                        "\u786e\u8ba4", null, 0);
                                break;
                            default:
                                break;
                            }
                            locked = true;
                            break;
                        }
                        if (result == 1) {
                            switch (craftSlot) {
                            case 2:
                                showDialog("\u9519\u8bef\uff0c\u5e78\u8fd0\u5b9d\u77f3\u6700\u591a\u53ea\u80fd\u9009\u62e99\u9897\uff01",
                                        "\u786e\u8ba4", null, 0);
                                break;
                            default:
                                break;
                            }
                            locked = true;
                            break;
                        }
                        if (result == 0) {
                            switch (craftSlot) {
                            case 0:
                            case 1:
                                loadLists();
                                popScreen();
                                pushScreen(10);
                                pickingCraftItem = false;
                                selectConfirmed = false;
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
                if (choosingChestKey) {
                    // An item whose attribute 0 is 5 is a key. The chest opens when
                    // randomInt(chestRollRange) is at most attribute 2, and one key is used up
                    // either way.
                    if (item.getAttr(0) == 5) {
                        int chance = item.getAttr(2);
                        if (TextRenderer.randomInt(CommandSender.chestRollRange) <= chance) {
                            CommandSender.chestWaiting = false;
                            CommandSender.chestOpened = true;
                        } else {
                            CommandSender.chestWaiting = false;
                            CommandSender.chestFailed = true;
                        }
                        item.count--;
                        if (item.count <= 0) {
                            Hero.removeFromBag(item.bagIndex);
                        }
                        choosingChestKey = false;
                        popScreen();
                        break;
                    }
                    CommandSender.keyPrompt = true;
                    showDialog("\u8bf7\u9009\u62e9\u4e00\u4e2a\u94a5\u5319", "", "", 0);
                    break;
                }
                // Other items open the detail view only for types 2, 10 and 11.
                switch (otherItems[index].getAttr(0)) {
                case 2:
                case 10:
                case 11:
                    showDetail = true;
                    return;
                default:
                    return;
                }
            }
            case 2:
                // Equipment tab in craft pick mode: result 2 means the item is already at the top
                // level, and 0 returns to the craft screen.
                if (pickingCraftItem && selectConfirmed) {
                    Equip equip = bagEquips[index];
                    int result;
                    if ((result = player.assignSlot(craftSlot, equip)) == 2) {
                        switch (craftSlot) {
                        case 0:
                            showDialog("\u8fd9\u4ef6\u88c5\u5907\u5df2\u7ecf\u5230\u8fbe\u9876\u7ea7\uff0c\u65e0\u6cd5\u518d\u7ee7\u7eed\u63d0\u5347\u4e86\uff01",
                                    "\u786e\u8ba4", null, 0);
                            break;
                        default:
                            break;
                        }
                        locked = true;
                        break;
                    }
                    if (result == 0) {
                        switch (craftSlot) {
                        case 0:
                        case 1:
                            loadLists();
                            popScreen();
                            pushScreen(10);
                            pickingCraftItem = false;
                            selectConfirmed = false;
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            default:
                break;
            }
            return;
        default:
            break;
        }
    }

    /**
     * Paints the bag from packed id 66304 (table 1, state 3, frame 0): four tabs in rects 1-4, the
     * list in rect 7, gold in rect 10 and the highlighted entry's scrolling text in rect 9. It can
     * also show the detail panel from 66305 and the mall quantity box.
     */
    private static final void drawInventory(Graphics graphics) {
        layoutRects = getSpriteGroup(66304);
        drawBackdrop(graphics);
        graphics.setColor(16768390);
        currentRect = layoutRects[0];
        graphics.drawLine(currentRect[1], currentRect[2] + currentRect[4],
                currentRect[1] + currentRect[3], currentRect[2]
                        + currentRect[4]);
        for (int i = 0; i < tabNames.length; i++) {
            currentRect = layoutRects[i + 6 - 5];
            if (i == bagTabPager[0]) {
                fillRectFromArray(graphics, currentRect, 144181);
            } else {
                fillRectFromArray(graphics, currentRect, 2627868);
            }
            // 4 / 4 is 1, so the tabs and boxes are drawn sunken.
            drawBevel(graphics, currentRect, 4 / 4);
        }
        currentRect = layoutRects[2 + 3];
        drawRectFromArray(graphics, currentRect, 4731191);
        currentRect = layoutRects[8 - 2];
        fillRectFromArray(graphics, currentRect, 2627868);
        drawBevel(graphics, currentRect, 4 / 4);
        currentRect = layoutRects[8];
        fillRectFromArray(graphics, currentRect, 2627868);
        drawBevel(graphics, currentRect, 4 / 4);
        drawSprite(graphics, 66304);
        currentRect = layoutRects[0];
        drawFrameSprites(
                graphics,
                0,
                currentRect[1] + 20 - arrowBob,
                currentRect[2] + currentRect[4]
                        / 2);
        drawFrameSprites(
                graphics,
                1,
                currentRect[1] + currentRect[3] - 20 + arrowBob,
                currentRect[2] + currentRect[4]
                        / 2);
        drawIconText(graphics, String.valueOf(player.stats[0 + 11]),
                layoutRects[10], 4 / 2);
        Item item = null;
        Equip equip = null;
        byte index = getPagerIndex(bagListPagers[bagTabPager[0]]);
        switch (bagTabPager[0]) {
        case 0:
            if (drugItems != null) {
                item = drugItems[index];
            }
            break;
        case 1:
            if (otherItems != null) {
                item = otherItems[index];
            }
            break;
        case 2:
            if (bagEquips != null) {
                equip = bagEquips[index];
            }
            break;
        case 3:
            if (mallItems != null) {
                item = mallItems[index];
            }
            break;
        }
        String text = null;
        if (equip != null) {
            text = equip.getText(0);
        } else if (item != null) {
            text = item.getDescription();
        }
        currentRect = layoutRects[1 + 8];
        if (text != null) {
            int textHeight;
            if ((textHeight = TextRenderer.drawWrapped(graphics, text, textScrollY,
                    currentRect, Graphics.LEFT | Graphics.TOP)) > currentRect[4]) {
                if (scrollTimer++ > 30) {
                    textScrollY--;
                    if (textScrollY < -textHeight) {
                        textScrollY = currentRect[4];
                    }
                    if (textScrollY == 0) {
                        scrollTimer = 0;
                    }
                }
            } else {
                textScrollY = 0;
            }
        }
        drawList(graphics, layoutRects[7],
                bagListPagers[bagTabPager[0]],
                bagListRows[bagTabPager[0]],
                bagListIcons[bagTabPager[0]], true);
        if (showDetail) {
            Item detailItem = null;
            switch (bagTabPager[0]) {
            case 0:
                detailItem = drugItems[
                        getPagerIndex(bagListPagers[bagTabPager[0]])];
                break;
            case 1:
                detailItem = otherItems[
                        getPagerIndex(bagListPagers[bagTabPager[0]])];
                break;
            case 3:
                detailItem = mallItems[
                        getPagerIndex(bagListPagers[bagTabPager[0]])];
                break;
            }
            layoutRects = getSpriteGroup(66305);
            fillRectFromArray(graphics, layoutRects[0], 2627868);
            drawRectFromArray(graphics, layoutRects[0], 15975757);
            // Detail panel: HP and MP bars filled by the ratios of stats 4/5 and 6/7, plus the
            // item's attributes 4 and 5 shown as U/D changes. An 80 px bar at 50/200 fills 20 px.
            int hp = player.stats[0 + 4];
            int maxHp = player.stats[1 + 4];
            int mp = player.stats[2 + 4];
            int maxMp = player.stats[3 + 4];
            fillRectFromArray(graphics, layoutRects[4], 0);
            fillRectFromArray(graphics, layoutRects[5], 0);
            fillRectWithColor(graphics, layoutRects[4][1],
                    layoutRects[4][2], layoutRects[4][3] * hp / maxHp,
                    layoutRects[4][4], -649966);
            fillRectWithColor(graphics, layoutRects[5][1],
                    layoutRects[5][2], layoutRects[5][3] * mp / maxMp,
                    layoutRects[5][4], 55553012);
            drawRectFromArray(graphics, layoutRects[4], 0);
            drawRectFromArray(graphics, layoutRects[5], 0);
            drawSprite(graphics, 66305);
            drawIconText(graphics, labels[8], layoutRects[6], 2);
            drawIconText(graphics, labels[9], layoutRects[7], 2);
            String firstDelta;
            if (detailItem.getAttr(4) > 0) {
                firstDelta = "U" + detailItem.getAttr(4);
            } else if (detailItem.getAttr(4) < 0) {
                firstDelta = "D" + -detailItem.getAttr(4);
            } else {
                firstDelta = "";
            }
            String secondDelta;
            if (detailItem.getAttr(5) > 0) {
                secondDelta = "U" + detailItem.getAttr(5);
            } else if (detailItem.getAttr(5) < 0) {
                secondDelta = "D" + -detailItem.getAttr(5);
            } else {
                secondDelta = "";
            }
            drawIconText(graphics, firstDelta, layoutRects[2], 2);
            drawIconText(graphics, secondDelta, layoutRects[3], 2);
            TextRenderer.drawText(graphics, CommandSender.nameOf(
                    player.stats[6 - 3]),
                    layoutRects[1][1] + (layoutRects[1][3] >> 1),
                    layoutRects[1][2],
                    Graphics.HCENTER | Graphics.TOP, 2627868, 16777215);
        }

        // The mall quantity box is drawn over the bag.
        if (buyActive) {
            drawShop(graphics,
                    bagListPagers[bagTabPager[0]], mallItems);
        }
    }

    /**
     * Input for the mall tab of the bag. state is the tab's pager, items the mall goods and keys
     * the tab pager. It follows the item shop's buying rules with maxBuyCount as the quantity
     * limit, and reloads the bag lists once a purchase notice is answered.
     */
    public static final void updateShop(
            byte[] state, Item[] items, byte[] keys) {
        if (busy) {
            return;
        }
        int unusedCounter = 0;
        if (bought) {
            if (dialogAnswer > 0) {
                bought = false;
                loadLists();
            }
            return;
        }
        if (buyDone) {
            if (dialogAnswer > 0) {
                buyDone = false;
            }
            return;
        }
        if (buyFailed) {
            if (dialogAnswer > 0) {
                buyFailed = false;
            }
            return;
        }
        if (buyActive) {
            if (bagFullNotice && dialogAnswer > 0) {
                bagFullNotice = false;
            }
            if (confirmBuy) {
                if (dialogAnswer == 1) {
                    confirmBuy = false;
                    busy = true;
                    CommandSender.requestPurchase(0);
                    return;
                } else if (dialogAnswer == 2) {
                    confirmBuy = false;
                }
                return;
            }
            // 8192 cancels, 20480 confirms the purchase
            if (KeyInput.isPressed(8192)) {
                KeyInput.clear();
                buyActive = false;
                return;
            } else if (KeyInput.isPressed(20480)) {
                KeyInput.clear();
                Item item;
                int price;
                // When the price is above gold, the top-up is offered. Packages need more free
                // slots than entries, and plain items become one stack of buyCount.
                if ((price = (item = items[getPagerIndex(
                        state)]).getAttr(1)) * buyCount
                        > player.stats[0 + 11]) {
                    confirmBuy = true;
                    showDialog(SmsSender.hints[0], "\u786e\u8ba4", "\u53d6\u6d88", 0);
                } else if (item.getAttr(13) >= 0) {
                    int unusedIndex = 0;
                    int bundle = item.getAttr(13);
                    int length = GameData.packages[bundle].length;
                    if (player.emptyBagSlotCount() > length) {
                        for (int i = 0; i < GameData.packages[
                                bundle].length; i++) {
                            Item bundleItem;
                            (bundleItem = Item.create(GameData.packages[
                                            bundle][i][0])).count =
                                    GameData.packages[bundle][i][1];
                            player.addToBag(bundleItem);
                        }
                        player.addGold(
                                -buyCount *
                                        item.getAttr(1));
                        bought = true;
                        showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                    } else {
                        bagFullNotice = true;
                        showDialog("\u4f60\u7684\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u91cc\u6240\u6709\u7684\u7269\u54c1",
                                "\u786e\u5b9a", null, 0);
                    }
                } else {
                    int unusedFirst = 0;
                    int unusedSecond = 0;
                    short typeId;
                    Item newItem;
                    (newItem = Item.create(
                            typeId = item.id)).count =
                            (short) buyCount;
                    player.addToBag(newItem);
                    player.addGold(
                            -buyCount * item.getAttr(1));
                    bought = true;
                    showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                }
                if (!confirmBuy) {
                    buyActive = false;
                }
                // loadItems refreshes the item shop lists and labels; the bag lists are reloaded
                // when the bought notice is answered.
                loadItems();
                return;
            } else if (KeyInput.isPressed(1 << 0)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttr(13) >= 0) {
                    return;
                }
                if (maxBuyCount > buyCount) {
                    buyCount++;
                    return;
                }
            } else if (KeyInput.isPressed(2)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttr(13) >= 0) {
                    return;
                }
                if (buyCount > 5 - 4) {
                    buyCount--;
                    return;
                }
            } else if (KeyInput.isPressed(1 << 2)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttr(13) < 0) {
                    buyCount = maxBuyCount;
                }
                KeyInput.clear();
                return;
            } else if (KeyInput.isPressed(8)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttr(13) < 0) {
                    buyCount = 1;
                }
                KeyInput.clear();
                return;
            }
            return;
        }
        if (bagFull) {
            if (dialogAnswer > 0) {
                bagFull = false;
            }
            return;
        }

        if (KeyInput.isPressed(8192)) {
            popScreen();
            CommandSender.setState((byte) 7);
        }

        handlePagerKeys(keys);
        // keys[0] equal to 3 means the mall tab is still selected.
        if (keys[3 & 0] == 19 - 16) {
            inShopTab = true;
        } else {
            inShopTab = false;
        }

        if (getPagerCount(state) > 0) {
            int action;
            if ((action = handleListKeys(
                    state)) == -1) {
                KeyInput.clear();
                // Evaluates to 1: 1 & 5 is 1 and 1 & ~5 is 0.
                buyCount = 1 & 0x5 |
                        (1 & ~5);
                int freeSlots = player.emptyBagSlotCount();
                int stackSize = 1;
                int unusedValue = 0;
                if (freeSlots < 1) {
                    bagFull = true;
                    showDialog("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", "\u786e\u8ba4", null, 0);
                } else {
                    switch (items[getPagerIndex(state)].getAttr(12)) {
                    case 0:
                        stackSize = 1;
                        break;
                    case 1:
                        stackSize = 9;
                        break;
                    }
                    // The limit is free slots times 9 for stackable goods (attribute 12 equal to
                    // 1), and free slots otherwise.
                    maxBuyCount = freeSlots * stackSize;
                    buyActive = true;
                }
                return;
            } else if (action == -2) {
                KeyInput.clear();
                return;
            } else if (action == -4 ||
                    action == -5) {
                scrollTimer = 0;
                textScrollY = 0;
            }
        }
    }

    /**
     * Quantity box of the mall tab from packed id 67585 (table 1, state 8, frame 1): name, count
     * in yellow, total buyCount * price, gold and the two softkey labels.
     */
    public static final void drawShop(Graphics graphics,
                                      byte[] state, Item[] items) {
        layoutRects = getSpriteGroup(67585);
        fillRectFromArray(graphics, layoutRects[0], 4731191);
        drawRectFromArray(graphics, layoutRects[0], 16768390);
        String name = items[getPagerIndex(
                state)].name;
        int price = items[getPagerIndex(
                state)].getAttr(1);
        currentRect = layoutRects[1];
        TextRenderer.drawText(graphics, name,
                currentRect[1] + currentRect[3] / 2,
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                Graphics.HCENTER | Graphics.TOP, 16777215, 0);
        currentRect = layoutRects[3];
        graphics.drawString("\u8d2d\u4e70",
                currentRect[1] + currentRect[3],
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                Graphics.RIGHT | Graphics.TOP);
        currentRect = layoutRects[5];
        graphics.drawString("\u4e2a",
                currentRect[1],
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                Graphics.LEFT | Graphics.TOP);
        currentRect = layoutRects[4];
        int color = graphics.getColor();
        graphics.setColor(2627868);
        graphics.fillRect(
                currentRect[1],
                currentRect[2],
                currentRect[3],
                currentRect[4]);
        graphics.setColor(color);
        TextRenderer.drawText(graphics, buyCount + "",
                currentRect[1] + currentRect[3] / 2,
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                Graphics.HCENTER | Graphics.TOP, 16776960, 0);
        drawSpriteCentered(graphics, 67585, layoutRects[0]);
        currentRect = layoutRects[6];
        graphics.drawString(
                "\u603b\u4ef7\uff1a" + (buyCount * price) + "\u91d1",
                currentRect[1] + (currentRect[3] >> 1),
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                Graphics.HCENTER | Graphics.TOP);
        currentRect = layoutRects[2];
        drawIconText(graphics, String.valueOf(player.stats[11]), currentRect, 2);
        Sprite sprite;
        (sprite = Sprite.sprites[1]).drawFrame(graphics, 21,
                coinAnimState[0], currentRect[1],
                currentRect[2] + (currentRect[4] >> 1), false);
        sprite.animate((short) 21, coinAnimState);
        currentRect = layoutRects[0];
        TextRenderer.drawText(graphics, "\u8d2d\u4e70",
                currentRect[1] + 3,
                currentRect[2] + currentRect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
        TextRenderer.drawText(graphics, "\u53d6\u6d88",
                currentRect[1] + currentRect[3],
                currentRect[2] + currentRect[4], Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
        drawSendingIndicator(graphics);
    }

    /**
     * The screen works on a copy of the quick slots until restoreQuickSlots writes it back.
     */
    public static final void loadSlots() {
        shortcutSlots = player.copyQuickSlots();
    }

    /**
     * Moves over six cells in two columns. Up and down step by 2 with wrap (up from cell 1 goes to
     * 5, down from cell 4 goes to 0); keys 4 and 8 step by 1 across 0-5. Confirm opens the skill
     * list for cells 0-1 or the bag for cells 2-5 in shortcut pick mode, and back returns to the
     * system menu.
     */
    public static final void moveCursor() {
        if (KeyInput.isPressed(1)) {
            if (shortcutCursor - 2 >= 0) {
                shortcutCursor -= 2;
            } else {
                shortcutCursor = (byte) (6 + shortcutCursor - 2);
            }
        } else if (KeyInput.isPressed(2)) {
            if (shortcutCursor < 4) {
                shortcutCursor += 2;
            } else {
                shortcutCursor = (byte) ((2 + shortcutCursor) % 6);
            }
        } else if (KeyInput.isPressed(4)) {
            if (shortcutCursor > 0) {
                shortcutCursor--;
            } else {
                shortcutCursor = 5;
            }
        } else if (KeyInput.isPressed(8)) {
            if (shortcutCursor < 5) {
                shortcutCursor++;
            } else {
                shortcutCursor = 0;
            }
        }
        if (KeyInput.isPressed(20480)) {
            if (shortcutCursor < 2) {
                pickingShortcut = true;
                popScreen();
                pushScreen(6);
                return;
            }
            pickingShortcut = true;
            popScreen();
            pushScreen(21);
            return;
        }
        if (KeyInput.isPressed(8192)) {
            popScreen();
            pickingShortcut = false;
            pushScreen(9);
        }
    }



	/** Menu options position 可选项坐标值 */

	/** 指向当前layoutRect的指针？ */






	public static int[][] rectTable;
	public static boolean flagAe;
	public static boolean flagAf;
	public static boolean flagAi;
	public static boolean flagAj;
	public static boolean flagAk;




	public static boolean flagAp;
	public static boolean flagAq;

	public static int counterAs;
	public static int counterAt;

	public static boolean capOpenedNotice;
	public static boolean unfinishedSmsNotice;
	public static boolean allCapsOpenNotice;
	public static int[] spreadOffsets;
	public static int offsetStep;

	/**
	 * Paints the shortcut screen from packed id 0x10C00. Cells sit in rects 1-6 with the cursor
	 * cell lit; skill slots 4-5 are drawn as icons 1280 + skill in rects 1-2, and item slots 0-3
	 * as item pictures in rects 3-6.
	 */
	public static final void drawShortcutMenu(Graphics g) {
		layoutRects = getSpriteGroup(0x10c00);
		drawBackdrop(g);
		for (int i = 1; i <= 6; i++) {
			fillRectFromArray(g, layoutRects[i], 0x28191c);
			drawRectFromArray(g, layoutRects[i], 0xf3c54d);
		}
		fillRectFromArray(g, layoutRects[shortcutCursor + 1], 0xffdd86);
		drawRectFromArray(g, layoutRects[shortcutCursor + 1], 0xf3c54d);
		//画技能与药品标题
		fillRectFromArray(g, layoutRects[7], 0x28191c);
		drawRectFromArray(g, layoutRects[7], 0xf3c54d);
		fillRectFromArray(g, layoutRects[8], 0x28191c);
		drawRectFromArray(g, layoutRects[8], 0xf3c54d);
		TextRenderer.drawWrapped(g, "设置技能快捷键", 0,
				layoutRects[7], Graphics.HCENTER | Graphics.TOP);
		TextRenderer.drawWrapped(g, "设置药品快捷键", 0,
				layoutRects[8], Graphics.HCENTER | Graphics.TOP);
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

	/**
	 * Level gate input. Confirm finds the first gate not yet opened and asks for purchase 16 for
	 * gate 0 or 17 for gate 1, or shows that all gates are open. Back returns to state 15.
	 */
	public static final void handleLevelInput() {
		if (allCapsOpenNotice) {
			if (dialogAnswer > 0) {
				allCapsOpenNotice = false;
				CommandSender.setState(CommandSender.previousState);
			}
			return;
		}
		if ((busy)) {
			return;
		}
		if ((capOpenedNotice) && (dialogAnswer > 0)) {
			capOpenedNotice = false;
		}
		if ((unfinishedSmsNotice) && (dialogAnswer > 0)) {
			unfinishedSmsNotice = false;
		}
		if (KeyInput.isPressed(0x5000)) {
			byte levelIndex = -1;
			for (int i = 0; i < CommandSender.levelGates.length; i++) {
				if (CommandSender.levelGates[i][1] == 0) {
					levelIndex = (byte) i;
					CommandSender.gateIndex = (byte) i;
					break;
				}
			}
			
			if (levelIndex == -1) {
				allCapsOpenNotice = true;
				showDialog("所有的级别限制都已开启", "确定", null, 0);
			} else {
				int menu = 0;
				if (levelIndex == 0) {
					menu = 16;
				} else if (levelIndex == 1) {
					menu = 17;
				}
				CommandSender.requestPurchase(menu);
			}
		} else if (KeyInput.isPressed(0x2000)) {
			KeyInput.clear();
			popScreen();
			CommandSender.setState((byte) 0xf);
		}
		refreshDoubleExpView();
	}

	/**
	 * Shows the hint for the next closed gate, hints 16 or 17, or the all-open text.
	 */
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
		int menu = 0;
		String text = null;
		for (int i = 0; i < CommandSender.levelGates.length; i++) {
			if (CommandSender.levelGates[i][1] == 0) {
				levelIndex = (byte) i;
				break;
			}
		}
		if (levelIndex == -1) {
			text = "所有的级别限制都已开启";
		} else {
			if (levelIndex == 0) {
				menu = 16;
			} else if (levelIndex == 1) {
				menu = 17;
			}
			text = SmsSender.hints[menu + 0];
		}
		TextRenderer.drawWrapped(g, text, 0, currentRect, Graphics.LEFT | Graphics.TOP);
		drawSending(g);
	}

	/**
	 * Marks the gate in gateIndex as opened, records the charge and names the gate's level.
	 */
	public static final void enableCharge() {
		busy = false;
		capOpenedNotice = true;
		CommandSender.levelGates[CommandSender.gateIndex][1] = 1;
		CommandSender.saveRecord("DS_RMS_CHARGE", 1);
		showDialog(
				CommandSender.levelGates[CommandSender.gateIndex][0] + "级别限制已开启", "确定", null,
				0);
		refreshInfo();
	}

	public static final void showUnfinishedSms() {
		busy = false;
		unfinishedSmsNotice = false;
		showDialog("你还没有完成所有短信，已将你的消费转换成" + SmsSender.sentCount * SmsSender.repeats[0] + "放入你的钱包", "确定", null, 0);
		refreshInfo();
	}

	/**
	 * Level purchase from the level panel. A gate that the bought levels would cross switches to
	 * state 31 with promptMode 2; level 99 shows the top-level notice; otherwise purchase 3
	 * starts.
	 */
	public static final void tryUpgrade() {
		if (dialogOpen) {
			return;
		}
		
		for (int i = 0; i < CommandSender.levelGates.length; i++) {
			if ((player.stats[0] <= CommandSender.levelGates[i][0])
					&& ((player.stats[0] + SmsSender.repeats[3]) > CommandSender.levelGates[i][0])
					&& (CommandSender.levelGates[i][1] == 0)) {
				CommandSender.gateIndex = (byte) i;
				CommandSender.setState((byte) 31);
				CommandSender.promptMode = 2;
				awaitingConfirm = false;
				return;
			}
		}
		
		if (player.stats[0] >= 99) {
			levelNoticeOpen = true;
			showDialog("已经提升到最高等级", "确定", "", 0);
			return;
		}
		busy = true;
		CommandSender.requestPurchase(3);
		awaitingConfirm = false;
	}

	/**
	 * The same gate test that updateEquipment uses, run from handleAction for the equipment
	 * screen.
	 */
	public static final void checkUpgrade() {
		if (awaitingConfirm) {
			for (int i = 0; i < CommandSender.levelGates.length; i++) {
				if ((player.stats[0] <= CommandSender.levelGates[i][0])
						&& ((player.stats[0] + SmsSender.repeats[3]) > CommandSender.levelGates[i][0])
						&& (CommandSender.levelGates[i][1] == 0)) {
					CommandSender.gateIndex = (byte) i;
					CommandSender.setState((byte) 31);
					CommandSender.promptMode = 1;
					awaitingConfirm = false;
					return;
				}
			}
			busy = true;
			CommandSender.requestPurchase(3);
			awaitingConfirm = false;
		}

	}

	/**
	 * Each request helper acts only when its flag is set and then clears it, so handleAction can
	 * call several in a row and only the pending one fires.
	 */
	public static final void requestUpgradeTwo() {
		if (awaitingUpgrade) {
			skillPurchaseKind = 2;
			busy = true;
			CommandSender.requestPurchase(7);
			awaitingUpgrade = false;
		}
	}

	public static final void requestUpgradeOne() {
		if (awaitingLearn) {
			busy = true;
			skillPurchaseKind = 1;
			CommandSender.requestPurchase(6);
			awaitingLearn = false;
		}
	}

	public static final void confirmFeed() {
		if (awaitingFeed) {
			awaitingFeed = false;
			busy = true;
			CommandSender.requestPurchase(8);
		}

	}

	public static final void confirmBuyOneRequest() {
		if (confirmBuyOne) {
			busy = true;
			CommandSender.requestPurchase(12);
			confirmBuyOne = false;
		}

	}

	public static final void confirmBuyTwoRequest() {
		if (confirmBuyTwo) {
			busy = true;
			CommandSender.requestPurchase(11);
			confirmBuyTwo = false;
		}
	}

	public static final void confirmBuyRequest() {
		if (confirmBuy) {
			confirmBuy = false;
			busy = true;
			CommandSender.requestPurchase(0);
		}
	}

	/**
	 * Undoes the equipment preview before the purchase, as updateTrade does.
	 */
	public static final void restoreBackupAndBuy() {
		if (confirmBuy) {
			System.arraycopy(backupLayer, 0, player.headTable, 0,
					player.headTable.length);
			busy = true;
			CommandSender.requestPurchase(0);
			confirmBuy = false;
		}
	}

	/**
	 * Does nothing while a dialog is open.
	 */
	public static final void requestPurchase() {
		if (dialogOpen) {
			return;
		}
		busy = true;
		CommandSender.requestPurchase(4);
	}

	public static final void confirmCoinDialog() {
		if (coinDialogOpen) {
			coinDialogOpen = false;
			busy = true;
			CommandSender.requestPurchase(0);
		}
	}

	public static final void confirmBuyClose() {
		if (confirmBuy) {
			confirmBuy = false;
			busy = true;
			CommandSender.requestPurchase(0);
		}
	}

	public static final void chooseFirstLevel() {
		if (dialogOpen) {
			return;
		}
		byte levelIndex = -1;
		for (int i = 0; i < CommandSender.levelGates.length; i++) {
			if (CommandSender.levelGates[i][1] == 0) {
				levelIndex = (byte) i;
				CommandSender.gateIndex = (byte) i;
				break;
			}
		}
		if (levelIndex == -1) {
			allCapsOpenNotice = true;
			showDialog("所有的级别限制都已开启", "确定", null, 0);
		} else {
			int menu = 0;
			if (levelIndex == 0) {
				menu = 16;
			} else if (levelIndex == 1) {
				menu = 17;
			}
			busy = true;
			CommandSender.requestPurchase(menu);
		}
	}

	public static final void choosePack() {
		if (dialogOpen) {
			return;
		}
		chosenPack = getPagerIndex(couponBytes);
		busy = true;
		CommandSender.requestPurchase(0, couponTiers[chosenPack][1]);
	}

	/**
	 * Confirm routing by game state and, for state 7, by screen. The pending flags that the
	 * screens set decide which purchase starts.
	 */
	public static final void handleAction() {
		switch (CommandSender.currentState) {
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

	/**
	 * Spreads count positions evenly: step = (screenSizes[4] + 50) / (2 * count), and the offsets
	 * are 0, 2 steps, 4 steps and so on. A size of 320 and a count of 3 give step 61 and offsets
	 * 0, 122, 244.
	 */
	public static final void initSpreadOffsets(int count) {
		spreadOffsets = new int[count];
		offsetStep = (UiStyle.screenSizes[4] + 50)
				/ (count * 2);
		for (int i = 0; i < spreadOffsets.length; i++) {
			spreadOffsets[i] = i * 2 * offsetStep;
		}
	}

	// 消息框：文字、左右软键文字、样式（0 普通，1 长文本）
	private static String dialogText, dialogLeft, dialogRight;
	private static int dialogStyle;

	/**
	 * 打开消息框，盖在界面栈上并接管按键；关闭后 dialogAnswer 在一次更新内为 1（左软键/确认）或 2（右软键）
	 */
	public static void showDialog(String text, String left, String right, int style) {
		// dialogAnswer is zeroed so an answer to an earlier dialog cannot leak into this one; a
		// null left or right label hides that button.
		dialogText = text;
		dialogLeft = left;
		dialogRight = right;
		dialogStyle = style;
		dialogOpen = true;
		dialogAnswer = 0;
	}

	private static void updateDialog() {
		// Confirm answers 1. Back answers 2, or 1 when there is no right button. Keys are cleared
		// so the screen beneath does not see the same press.
		if (KeyInput.isPressed(20480) || dialogRight == null && KeyInput.isPressed(8192)) {
			dialogAnswer = 1;
		} else if (KeyInput.isPressed(8192)) {
			dialogAnswer = 2;
		}
		dialogOpen = dialogAnswer == 0;
		KeyInput.clear();
	}

	private static void drawDialog(Graphics g) {
		// Styles 0 and 1 select frames 0x20200 and 0x20201. The text goes in rect 1, and the
		// button labels at the ends of rect 2.
		int id = 0x20200 + dialogStyle;
		paintFrame(g, id);
		int[][] r = getSpriteGroup(id);
		g.setColor(0xFFFFFF);
		if (dialogText != null) {
			TextRenderer.drawWrapped(g, dialogText, 0, r[1], Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
		if (dialogLeft != null) {
			TextRenderer.drawText(g, dialogLeft, r[2][1] + 4, r[2][2] + 1, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0);
		}
		if (dialogRight != null) {
			TextRenderer.drawText(g, dialogRight, r[2][1] + r[2][3] - 4, r[2][2] + 1, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF, 0);
		}
	}

	/**
	 * 界面帧的布局矩形：帧中子图编号 < 0 的部件，位置同 drawSprite
	 */
	public static int[][] getSpriteGroup(int packed) {
		// Works in two passes: first it counts the layout-only parts, then it fills an array of
		// exactly that size. Each rect is {part, left, top, width, height} with left = 120 + dx -
		// width / 2, so dx -30 and width 40 give 70.
		short[] f = frameSprites[(packed >> 16) & 0xFF][(packed >> 8) & 0xFF][packed & 0xFF];
		int n = 0;
		for (int i = 0; i < f.length; i += 3) {
			if (subImages[f[i]][0] < 0) n++;
		}
		int[][] rects = new int[n][];
		n = 0;
		for (int i = 0; i < f.length; i += 3) {
			short[] t = subImages[f[i]];
			if (t[0] < 0) {
				rects[n++] = new int[] { f[i], 120 + f[i + 1] - (t[3] >> 1), 160 + f[i + 2] - (t[4] >> 1), t[3], t[4] };
			}
		}
		return rects;
	}

	/** 载入界面帧数据与界面图片，启动时调用一次 */
	public static void loadUi() {
		// Frame data is read first because drawing and layout depend on it; pictures missing from
		// the table stay null.
		readDataInfo2(CommandSender.dataFile);
		byte[][] pics = readPicInfo2("/ui/ui.pic");
		images = new Image[pics.length];
		for (int i = 0; i < pics.length; i++) {
			if (pics[i] != null) images[i] = Image.createImage(pics[i], 0, pics[i].length);
		}
	}

	// 翻页器 byte[9]：[0] 行，[1] 页，[2] 页数，[3] 每页行数，[4] 末页项数，[5] 方向（0 上下，1 左右，2 都可），
	// [6] 列数，[7] 行高，[8] 页内偏移
	public static void initPager(byte[] p, int count, int rows, byte direction, byte columns, int rowHeight) {
		// Rows and direction are set first, because setPagerItemCount divides by the row count set
		// here.
		p[3] = (byte) rows;
		p[5] = direction;
		p[6] = columns;
		p[7] = (byte) rowHeight;
		resetPager(p);
		setPagerItemCount(p, count);
	}

	public static void setPagerItemCount(byte[] p, int count) {
		// Pages round up: 5 items at 2 rows give 3 pages with 1 item on the last. With no items
		// the page count is 0, and getPagerCount then reports 0 whatever [4] holds.
		p[2] = (byte) (count > 0 ? (count + p[3] - 1) / p[3] : 0);
		p[4] = (byte) (count - (p[2] - 1) * p[3]);
		// A cursor past the new end is sent back to the top.
		if (getPagerIndex(p) >= count) resetPager(p);
	}

	public static byte getPagerIndex(byte[] p) {
		// Index = page * rows + offset + row; page 1, offset 1 and row 1 with 2 rows give 4.
		return (byte) (p[1] * p[3] + p[8] + p[0]);
	}

	public static int getPagerCount(byte[] p) {
		// Full pages times rows, plus the count on the last page.
		return p[2] <= 0 ? 0 : (p[2] - 1) * p[3] + p[4];
	}

	public static int getPageSize(byte[] p) {
		// Visible rows: never more than the number of items present.
		return Math.min(p[3], getPagerCount(p));
	}

	public static void resetPagerPage(byte[] p) {
		resetPager(p);
	}

	/** 菜单与标签页：移动 [0]；-1 确认，-2 返回，-4/-5 移动，-3 无 */
	public static int handlePagerKeys(byte[] p) {
		// Direction 0 moves with keys 1 and 2, direction 1 with 4 and 8, direction 2 with masks 5
		// and 10. Movement wraps modulo the item count, and every pager passed here is a fixed
		// menu built by menu() with a non-zero count.
		int prev = p[5] == 1 ? 4 : p[5] == 2 ? 5 : 1, n = getPagerCount(p);
		if (KeyInput.isPressed(prev)) {
			p[0] = (byte) ((p[0] + n - 1) % n);
			return -4;
		}
		if (KeyInput.isPressed(prev << 1)) {
			p[0] = (byte) ((p[0] + 1) % n);
			return -5;
		}
		return KeyInput.isPressed(20480) ? -1 : KeyInput.isPressed(8192) ? -2 : -3;
	}

	private static byte[] menu(int count, int direction) {
		byte[] p = new byte[9];
		// A single page holding every entry, with two columns and 20 px rows.
		initPager(p, count, count, (byte) direction, (byte) 1, 20);
		return p;
	}

	/** 列表位置条（横条）：滑块宽至少 minWidth */
	public static void drawScrollBar(Graphics g, int count, int index, int[] rect, int minWidth) {
		fillRectFromArray(g, rect, 0x715331);
		if (count > 0) {
			// The thumb is at least minWidth wide and travels across the remaining width. Width
			// 100, 5 items and index 4 give a 20 px thumb at left + 80.
			int w = Math.max(rect[3] / count, minWidth);
			fillRectWithColor(g, rect[1] + index * (rect[3] - w) / Math.max(count - 1, 1), rect[2], w, rect[4], 0xFFDD86);
		}
	}

	/** 等级不够穿装备：记下所需等级、购买失败后的去向和返回状态 */
	public static void showRequirement(int level, int action, int bagIndex) {
		// Records the level needed, what a failed purchase should do, and the state to return to.
		requiredLevel = level;
		failAction = action;
		CommandSender.returnState = CommandSender.currentState;
	}

	public static void showNotEnoughMp() {
		flashManaBar();
	}

	private static void initMenu() {
	}

	/** 熔炼界面光标回到刚才选材料的按钮 */
	private static void resetCraftSlots() {
		// craftSlot holds the button last used for picking, so going back to the craft screen
		// keeps that button selected.
		craftPager[0] = (byte) craftSlot;
	}

	static {
		// Row height for the lists below: lineHeight + 1, at least 20.
		int h = Math.max(UiStyle.lineHeight + 1, 20);
		attrIndices = new short[] { 6, 7, 1, 5, 2, 8 };
		attrDeltas = new String[6];
		scrollStates = new byte[6][9];
		// Six empty slot pagers with 55 / h rows each.
		for (int i = 0; i < 6; i++) initPager(scrollStates[i], 0, 55 / h, (byte) 0, (byte) 1, h);
		slotIndexes = new int[6][];
		slotItemLabels = new String[6][][];
		slotItemIcons = new int[6][];
		// Fixed menus: 7 service entries, 4 pet actions, 4 system rows, 4 craft buttons and 4 bag
		// tabs.
		serviceMenuCursor = menu(7, 2);
		skillDescriptions = new String[4];
		menuCursor = menu(4, 0);
		petTabCursor = new byte[1];
		petTabLabels = new String[] { "宠物" };
		questPager = new byte[9];
		initPager(questPager, 0, 160 / h, (byte) -1, (byte) 2, h);
		systemPager = menu(4, 0);
		systemMenuLabels = new String[] { "声音", "快捷键设置", "保存游戏", "返回主菜单" };
		craftPager = menu(4, 0);
		craftItemRects = new int[] { 1, 4, 6, 10 };
		craftMenuLabels = new String[] { "装备", "水晶石", "幸运石", "合成" };
		bagTabPager = menu(4, 1);
		auxLabels = new String[0];
		// Pet shop rows: kinds, prices and a pager over the three.
		petShopKinds = new int[] { 4, 5, 6 };
		petPrices = new int[] { 500, 1000, 2000 };
		petShopPager = new byte[9];
		initPager(petShopPager, 3, 96 / h, (byte) -1, (byte) 2, h);
		itemTabNames = new String[] { "购买", "出售" };
		buySellNames = itemTabNames;
		serviceMenuLabels = new String[] { "状态", "装备", "物品", "技能", "宠物", "任务", "系统" };
		shopMenuItems = new String[][] { { "装备商店", "" }, { "道具商店", "" }, { "级别限制", "" }, { "双倍经验", "" },
				{ "购买等级", "" }, { "购买金币", "" }, { "装备强化", "" }, { "宠物商店", "" }, { "药品商店", "" }, { "杂货商店", "" } };
		shopCursor = new byte[9];
		// Function menu: ten rows, 96 / h per page.
		initPager(shopCursor, 10, 96 / h, (byte) -1, (byte) 1, h);
		buttonLabels = new String[] { "确定", "返回" };
		// The sending box sits at (60, 140) and is 120 x 40.
		panelBounds = new int[] { 0, 60, 140, 120, 40 };
		coinAnimState = new short[2];
		petAnimState = new short[2];
		tabState = menu(2, 1);
		equipTabPager = menu(2, 1);
		itemPagers = new byte[2][9];
		equipListPagers = new byte[2][9];
		for (int i = 0; i < 2; i++) {
			initPager(itemPagers[i], 0, 60 / h, (byte) -1, (byte) 2, h);
			initPager(equipListPagers[i], 0, 40 / h, (byte) -1, (byte) 2, h);
		}
		goodsNames = new String[2][][];
		goodsIcons = new int[2][];
		goodsItems = new Equip[2][];
		// Both sale divisors are 2, so goods sell for half their price.
		sellDivisor = equipSellDivisor = 2;
		tabNames = new String[] { "药品", "道具", "装备", "商城" };
		// Item types 0, 1, 7 and 8 go in the drug tab.
		drugTypes = new short[] { 0, 1, 7, 8 };
		couponTiers = new int[3][2];
		couponLabels = new String[][] { { "小金币包", "" }, { "中金币包", "" }, { "大金币包", "" } };
		couponAmounts = new String[3];
	}
}
