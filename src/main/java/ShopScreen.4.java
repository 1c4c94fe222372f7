import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Shop screen: tab 0 lists the shop's goods, tab 1 the player's sellable bag items.
public final class ShopScreen {
    public static int tick;
    public static int mode;
    public static int selectedIndex;
    public static int cursor;
    public static int hoverIndex;
    private static Hero player;
    private static int[][] layoutRects;
    private static int[] currentRect;
    private static int scrollOffset2;
    public static String[] labels = new String[12];
    public static boolean needsRedraw;
    public static boolean menuOpen;
    public static boolean listVisible;
    public static boolean tipShown;
    private static byte[] tabState;
    private static final String[] tabNames2;
    private static byte[][] itemIds;
    private static String[][][] itemLabels;
    private static int[][] itemColors;
    private static byte category;
    private static Item[][] items;
    private static int buyCount;
    private static int maxCount;
    private static boolean buyActive;
    private static boolean confirmBuy;
    private static boolean bagFull;
    public static boolean bagMode;
    public static boolean enteredFromMain;
    public static boolean bought;
    public static boolean buyDone;
    public static boolean buyFailed;
    public static boolean bagFullNotice;
    private static int sellDivisor;
    public static short[] iconIds;
    public static byte[] iconData;
    public static int equipSellDivisor;
    public static byte[][] rowBytes;
    public static String[][][] goodsNames;
    public static int[][] goodsCounts;
    private static Equip[][] goodsItems;
    public static boolean equipEnteredFromMain;
    private static short[] backupLayer;
    public static boolean purchaseSucceeded;
    public static boolean cancelPending;
    public static byte[] commandBuf;
    public static boolean busy;
    public static int scrollX;
    public static int scrollTimer;
    public static String[][] infoLines;
    public static String[] infoTitles;
    public static int infoIndex;
    public static boolean infoVisible;
    public static int marqueeOffset;

    private static final void openItemShop() {
        if (CommandSender.currentState != 15 && CommandSender.currentState == 8) {
            ShopScreen.enteredFromMain = true;
        }
        ShopScreen.loadItems();
        ShopScreen.setPlayer(CommandSender.player);
        ShopScreen.resetPagerPage(ShopScreen.tabState);
        ShopScreen.resetPager(itemIds[0]);
        ShopScreen.resetPager(itemIds[1]);
    }

    private static final void loadItems() {
        ShopScreen.refreshInfoLabels();
        items = new Item[2][];
        items[0] = GameData.getShopItems(ShopScreen.category);
        items[1] = ShopScreen.player.getSellableItems();
        itemLabels = new String[2][][];
        itemColors = new int[2][];
        if (items[0] != null) {
            itemLabels[0] = new String[items[0].length][2];
            itemColors[0] = new int[items[0].length];
        }
        if (items[1] != null) {
            itemLabels[1] = new String[items[1].length][2];
            itemColors[1] = new int[items[1].length];
        }
        if (itemLabels[0] != null) {
            for (int i = 0; i < itemLabels[0].length; i++) {
                itemLabels[0][i][0] = items[0][i].name;
                itemLabels[0][i][1] = new StringBuffer().append(items[0][i].getAttr(1)).append("G").toString();
                itemColors[0][i] = 512 + items[0][i].getAttr(10);
            }
            ShopScreen.setPagerItemCount(itemIds[0], itemLabels[0].length);
        } else {
            ShopScreen.setPagerItemCount(itemIds[0], 0);
        }
        if (itemLabels[1] != null) {
            for (int i = 0; i < itemLabels[1].length; i++) {
                itemLabels[1][i][0] = items[1][i].name;
                itemLabels[1][i][1] = new StringBuffer().append("X").append(items[1][i].count).toString();
                itemColors[1][i] = 512 + items[1][i].getAttr(10);
            }
            ShopScreen.setPagerItemCount(itemIds[1], itemLabels[1].length);
            return;
        }
        ShopScreen.setPagerItemCount(itemIds[1], 0);
    }

    public static final void setCategory(byte newCategory) {
        ShopScreen.category = newCategory;
    }

    private static final void handleInput() {
        if (ShopScreen.busy) {
            return;
        }
        int step = 0;
        if (ShopScreen.buyDone) {
            if (ShopScreen.tick > 0) {
                ShopScreen.buyDone = false;
            }
            return;
        }
        if (ShopScreen.buyFailed) {
            if (ShopScreen.tick > 0) {
                ShopScreen.buyFailed = false;
            }
            return;
        }
        if (ShopScreen.bought) {
            if (ShopScreen.tick > 0) {
                ShopScreen.bought = false;
            }
        }
        if (ShopScreen.buyActive) {
            if (ShopScreen.bagFullNotice) {
                if (ShopScreen.tick > 0) {
                    ShopScreen.bagFullNotice = false;
                }
            }
            if (ShopScreen.confirmBuy) {
                if (ShopScreen.tick == 1) {
                    ShopScreen.confirmBuy = false;
                    ShopScreen.busy = true;
                    CommandSender.requestPurchase(0);
                    return;
                }
                if (ShopScreen.tick != 2) return;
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
                byte b = ShopScreen.tabState[0];
                byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                Item selItem = items[b][selData];
                if (ShopScreen.tabState[0] == 0) {
                    int unitPrice;
                    // not enough gold: offer the paid top-up instead
                    if ((unitPrice = selItem.getAttr(1)) * ShopScreen.buyCount > ShopScreen.player.attrs[11]) {
                        ShopScreen.confirmBuy = true;
                        ShopScreen.showDialog(SmsSender.hints[0], "确认", "取消", 0);
                    } else if (selItem.getAttr(13) >= 0) {
                        // the item is a package holding several items
                        int added = 0;
                        int grp = selItem.getAttr(13);
                        int size = GameData.packages[grp].length;
                        if (ShopScreen.player.getFreeSlots() > size) {
                            for (int n = 0; n < GameData.packages[grp].length; ++n) {
                                Item tgt;
                                (tgt = Item.create(GameData.packages[grp][n][0])).count = GameData.packages[grp][n][1];
                                ShopScreen.player.addItem(tgt);
                            }
                            ShopScreen.player.addGold(-ShopScreen.buyCount * selItem.getAttr(1));
                            ShopScreen.bought = true;
                            ShopScreen.showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                        } else {
                            ShopScreen.bagFullNotice = true;
                            ShopScreen.showDialog("\u4f60\u7684\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u91cc\u6240\u6709\u7684\u7269\u54c1", "\u786e\u5b9a", null, 0);
                        }
                    } else {
                        int added = 0;
                        int n = 0;
                        short itmId;
                        Item tgt;
                        (tgt = Item.create(itmId = selItem.id)).count = (short)ShopScreen.buyCount;
                        ShopScreen.player.addItem(tgt);
                        ShopScreen.player.addGold(-ShopScreen.buyCount * selItem.getAttr(1));
                        ShopScreen.bought = true;
                        ShopScreen.showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                    }
                } else {
                    selItem.count -= ShopScreen.buyCount;
                    if (selItem.count <= 0) {
                        Hero.removeFromBag(selItem.bagIndex);
                    }
                    ShopScreen.player.addGold(ShopScreen.buyCount * selItem.getAttr(1) / ShopScreen.sellDivisor);
                    ShopScreen.resetPager(itemIds[1]);
                }
                if (!ShopScreen.confirmBuy) {
                    ShopScreen.buyActive = false;
                }
                ShopScreen.loadItems();
                return;
            }
            if (KeyInput.isPressed(1)) {
                byte b = ShopScreen.tabState[0];
                byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                if (items[b][selData].getAttr(13) < 0 && ShopScreen.maxCount > ShopScreen.buyCount) {
                    ++ShopScreen.buyCount;
                }
                return;
            }
            if (KeyInput.isPressed(2)) {
                byte b = ShopScreen.tabState[0];
                byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                if (items[b][selData].getAttr(13) < 0 && ShopScreen.buyCount > 1) {
                    --ShopScreen.buyCount;
                }
                return;
            }
            if (KeyInput.isPressed(4)) {
                byte b = ShopScreen.tabState[0];
                byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                if (items[b][selData].getAttr(13) < 0) {
                    ShopScreen.buyCount = ShopScreen.maxCount;
                }
                KeyInput.clear();
                return;
            }
            if (KeyInput.isPressed(8)) {
                byte b = ShopScreen.tabState[0];
                byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                if (items[b][selData].getAttr(13) < 0) {
                    ShopScreen.buyCount = 1;
                }
                KeyInput.clear();
            }
            return;
        }
        if (ShopScreen.bagFull) {
            if (ShopScreen.tick > 0) {
                ShopScreen.bagFull = false;
            }
            return;
        }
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
        } else if (KeyInput.isPressed(1024) && !ShopScreen.enteredFromMain) {
            ShopScreen.enteredFromMain = false;
            ShopScreen.popScreen();
            CommandSender.setState((byte)7);
            ShopScreen.pushScreen(21);
            ShopScreen.commandBuf[0] = 1;
        }
        ShopScreen.handlePagerKeys(ShopScreen.tabState);
        if (ShopScreen.getPagerCount(itemIds[ShopScreen.tabState[0]]) > 0) {
            int n;
            if ((n = ShopScreen.nextState(itemIds[ShopScreen.tabState[0]])) == -1) {
                KeyInput.clear();
                if (ShopScreen.tabState[0] == 0) {
                    ShopScreen.buyCount = 1;
                    int freeSlots = ShopScreen.player.getFreeSlots();
                    int maxBuy = 1;
                    byte b = ShopScreen.tabState[0];
                    byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                    int unused = 0;
                    if (freeSlots < 1) {
                        ShopScreen.bagFull = true;
                        ShopScreen.showDialog("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", "\u786e\u8ba4", null, 0);
                        return;
                    }
                    switch (items[b][selData].getAttr(12)) {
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
                    byte b = ShopScreen.tabState[0];
                    byte selData = ShopScreen.getPagerIndex(itemIds[b]);
                    ShopScreen.maxCount = items[b][selData].count;
                    ShopScreen.buyCount = 1;
                    ShopScreen.buyActive = true;
                }
                return;
            }
            if (n == -2) {
                KeyInput.clear();
                return;
            }
            if (n == -5 || n == -4) {
                ShopScreen.scrollTimer = ShopScreen.scrollX = 0;
            }
        }
    }

    private static final void drawShop(Graphics graphics) {
        ShopScreen.layoutRects = ShopScreen.getSpriteGroup(67584);
        ShopScreen.drawBackdrop(graphics);
        int rgnY = ShopScreen.layoutRects[4][2] - 2;
        int rgnH = (ShopScreen.layoutRects[10][2] + ShopScreen.layoutRects[10][4] - ShopScreen.layoutRects[4][2]);
        graphics.setColor(4731191);
        graphics.fillRect(32, rgnY, 176, rgnH);
        graphics.setColor(16768390);
        graphics.drawRect(32, rgnY, 175, rgnH - 1);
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
        for (i = 0; i < ShopScreen.tabNames2.length; ++i) {
            ShopScreen.currentRect = ShopScreen.layoutRects[(4 + i)];
            if (ShopScreen.tabState[0] == i) {
                ShopScreen.drawRectFromArray(graphics, ShopScreen.currentRect, 15975757);
                graphics.setColor(2627868);
                graphics.fillRect(ShopScreen.currentRect[1] + 1, ShopScreen.currentRect[2] + 1, ShopScreen.currentRect[3] - 1, ShopScreen.currentRect[4] + 2);
                graphics.setColor(15975757);
                if (i == 0) {
                    graphics.drawLine(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[1], ShopScreen.currentRect[2] + ShopScreen.currentRect[4] + 10);
                }
                TextRenderer.drawOutlined(graphics, ShopScreen.tabNames2[i], ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17, 16777215, 0);
            } else {
                graphics.setClip(ShopScreen.currentRect[1] + 2, ShopScreen.currentRect[2] - 2, ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
                graphics.setColor(0);
                graphics.drawRect(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
                graphics.setColor(10526880);
                graphics.drawString(ShopScreen.tabNames2[i], ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        byte b = ShopScreen.tabState[0];
        byte selData = ShopScreen.getPagerIndex(itemIds[b]);
        ShopScreen.drawList(graphics, ShopScreen.layoutRects[6], itemIds[b], itemLabels[b], itemColors[b], true);
        ShopScreen.drawSlotRow(graphics, ShopScreen.getPagerCount(itemIds[b]), selData, ShopScreen.layoutRects[7], 8);
        if (items[b] != null) {
            Item selItem;
            if ((selItem = items[b][selData]) != null) {
                selItem.draw(graphics, ShopScreen.layoutRects[1], false, false);
                ShopScreen.currentRect = ShopScreen.layoutRects[2];
                String priceStr = null;
                if (b == 0) {
                    priceStr = new StringBuffer().append("单价: ").append(selItem.getAttr(1)).append("G").toString();
                } else {
                    priceStr = new StringBuffer().append("单价: ").append(selItem.getAttr(1) / ShopScreen.sellDivisor).append("G").toString();
                }
                TextRenderer.drawOutlined(graphics, priceStr, ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17, 16777215, 0);
            }
        }
        ShopScreen.currentRect = ShopScreen.layoutRects[8];
        ShopScreen.fillRectFromArray(graphics, ShopScreen.currentRect, 7426865);
        ShopScreen.drawRectFromArray(graphics, ShopScreen.currentRect, 15975757);
        if (items[b] != null) {
            Item selItem;
            if ((selItem = items[b][selData]) != null) {
                graphics.setColor(16777215);
                int line = 0;
                int tw;
                // scroll the description when it is taller than its box
                if ((tw = TextRenderer.drawWrapped(graphics, selItem.getDescription(), ShopScreen.scrollX, ShopScreen.layoutRects[11], 20)) > ShopScreen.layoutRects[11][4]) {
                    if (ShopScreen.scrollTimer++ > 30) {
                        --ShopScreen.scrollX;
                        if (ShopScreen.scrollX < -tw) {
                            ShopScreen.scrollX = ShopScreen.layoutRects[11][4];
                        }
                        if (ShopScreen.scrollX == 0) {
                            ShopScreen.scrollTimer = 0;
                        }
                    }
                } else {
                    ShopScreen.scrollX = 0;
                }
            }
        }
        ShopScreen.currentRect = ShopScreen.layoutRects[9];
        ShopScreen.drawIconText(graphics, ShopScreen.labels[5], ShopScreen.currentRect, 2);
        ShopScreen.drawSprite(graphics, 67584);
        ShopScreen.currentRect = ShopScreen.layoutRects[0];
        ShopScreen.drawFrameSprites(graphics, 0, ShopScreen.currentRect[1] + 20 - ShopScreen.scrollOffset2, ShopScreen.currentRect[2] + ShopScreen.currentRect[4] / 2);
        ShopScreen.drawFrameSprites(graphics, 1, ShopScreen.currentRect[1] + ShopScreen.currentRect[3] - 20 + ShopScreen.scrollOffset2, ShopScreen.currentRect[2] + ShopScreen.currentRect[4] / 2);
        ShopScreen.drawSlotRow(graphics, ShopScreen.getPagerCount(itemIds[b]), selData, ShopScreen.layoutRects[7], 8);
        ShopScreen.currentRect = ShopScreen.layoutRects[10];
        graphics.setClip(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
        Font fnt;
        int tw = (fnt = graphics.getFont()).stringWidth("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305");
        if (ShopScreen.marqueeOffset++ > ShopScreen.currentRect[3] + tw) {
            ShopScreen.marqueeOffset = 0;
        }
        graphics.drawString("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305", ShopScreen.currentRect[1] + ShopScreen.currentRect[3] - ShopScreen.marqueeOffset, ShopScreen.currentRect[2] + ShopScreen.currentRect[4], 36);
        graphics.setClip(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
        graphics.setClip(0, 0, 240, 320);
        if (ShopScreen.buyActive) {
            ShopScreen.layoutRects = ShopScreen.getSpriteGroup(67585);
            ShopScreen.fillRectFromArray(graphics, ShopScreen.layoutRects[0], 4731191);
            ShopScreen.drawRectFromArray(graphics, ShopScreen.layoutRects[0], 16768390);
            String itmName = items[ShopScreen.tabState[0]][ShopScreen.getPagerIndex(itemIds[ShopScreen.tabState[0]])].name;
            int itmPrice = items[ShopScreen.tabState[0]][ShopScreen.getPagerIndex(itemIds[ShopScreen.tabState[0]])].getAttr(1);
            ShopScreen.currentRect = ShopScreen.layoutRects[1];
            TextRenderer.drawOutlined(graphics, itmName, ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17, 16777215, 0);
            if (ShopScreen.tabState[0] == 0) {
                ShopScreen.currentRect = ShopScreen.layoutRects[3];
                graphics.drawString("购买", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 24);
                ShopScreen.currentRect = ShopScreen.layoutRects[5];
                graphics.drawString("个", ShopScreen.currentRect[1], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 20);
                ShopScreen.currentRect = ShopScreen.layoutRects[4];
                int clr = graphics.getColor();
                graphics.setColor(2627868);
                graphics.fillRect(ShopScreen.currentRect[1], ShopScreen.currentRect[2], ShopScreen.currentRect[3], ShopScreen.currentRect[4]);
                graphics.setColor(clr);
                TextRenderer.drawOutlined(graphics, new StringBuffer().append(ShopScreen.buyCount).append("").toString(), ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17, 16776960, 0);
                ShopScreen.drawSpriteCentered(graphics, 67585, ShopScreen.layoutRects[0]);
                ShopScreen.currentRect = ShopScreen.layoutRects[6];
                graphics.drawString(new StringBuffer().append("\u603b\u4ef7\uff1a").append(ShopScreen.buyCount * itmPrice).append("\u91d1").toString(), ShopScreen.currentRect[1] + (ShopScreen.currentRect[3] >> 1), ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17);
                ShopScreen.currentRect = ShopScreen.layoutRects[2];
                ShopScreen.drawIconText(graphics, String.valueOf(ShopScreen.player.attrs[11]), ShopScreen.currentRect, 2);
                Sprite resBank = Sprite.sprites[1];
                resBank.drawFrame(graphics, 21, ShopScreen.iconIds[0], ShopScreen.currentRect[1], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] >> 1), false);
                resBank.animate((short)21, ShopScreen.iconIds);
                ShopScreen.currentRect = ShopScreen.layoutRects[0];
                TextRenderer.drawOutlined(graphics, "购买", ShopScreen.currentRect[1] + 3, ShopScreen.currentRect[2] + ShopScreen.currentRect[4], 36, 16777215, 0);
                TextRenderer.drawOutlined(graphics, "取消", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + ShopScreen.currentRect[4], 40, 16777215, 0);
            } else {
                ShopScreen.currentRect = ShopScreen.layoutRects[3];
                graphics.drawString("卖出", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 24);
                ShopScreen.currentRect = ShopScreen.layoutRects[5];
                graphics.drawString("个", ShopScreen.currentRect[1], ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 20);
                ShopScreen.currentRect = ShopScreen.layoutRects[4];
                TextRenderer.drawOutlined(graphics, new StringBuffer().append(ShopScreen.buyCount).append("").toString(), ShopScreen.currentRect[1] + ShopScreen.currentRect[3] / 2, ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17, 16776960, 0);
                ShopScreen.drawSpriteCentered(graphics, 67585, ShopScreen.layoutRects[0]);
                ShopScreen.currentRect = ShopScreen.layoutRects[6];
                graphics.drawString(new StringBuffer().append("总价：").append(itmPrice * ShopScreen.buyCount / ShopScreen.sellDivisor).append("金").toString(), ShopScreen.currentRect[1] + (ShopScreen.currentRect[3] >> 1), ShopScreen.currentRect[2] + (ShopScreen.currentRect[4] - UiStyle.fontHeight) / 2, 17);
                ShopScreen.currentRect = ShopScreen.layoutRects[0];
                TextRenderer.drawOutlined(graphics, "卖出", ShopScreen.currentRect[1] + 3, ShopScreen.currentRect[2] + ShopScreen.currentRect[4], 36, 16777215, 0);
                TextRenderer.drawOutlined(graphics, "取消", ShopScreen.currentRect[1] + ShopScreen.currentRect[3], ShopScreen.currentRect[2] + ShopScreen.currentRect[4], 40, 16777215, 0);
            }
        }
        ShopScreen.drawSendingIndicator(graphics);
    }

    public static final void onPurchaseSuccess2() {
        ShopScreen.busy = false;
        CommandSender.player.attrs[11] += SmsSender.repeats[0] * 1;
        ShopScreen.purchaseSucceeded = true;
        ShopScreen.showDialog("\u8d2d\u4e70\u6210\u529f", "", "", 0);
    }

    public static final void onPurchaseFailed3() {
        ShopScreen.busy = false;
        ShopScreen.cancelPending = true;
        ShopScreen.showDialog("\u8d2d\u4e70\u5931\u8d25", "", "", 0);
    }

    public static final void openShop() {
        if (CommandSender.currentState != 15 && CommandSender.currentState == 8) {
            ShopScreen.equipEnteredFromMain = true;
        }
        buildListEntries();
        ShopScreen.resetPagerPage(iconData);
        int i = 0;
        while (i < rowBytes.length) {
            ShopScreen.resetPager(rowBytes[i]);
            ++i;
        }
        if (ShopScreen.player.partIds != null) {
            backupLayer = new short[ShopScreen.player.partIds.length];
            System.arraycopy(ShopScreen.player.partIds, 0, backupLayer, 0, backupLayer.length);
            return;
        }
        backupLayer = Sprite.sprites[2].getFrames();
        ShopScreen.player.partIds = Sprite.sprites[2].getFrames();
    }

    private static final void buildListEntries() {
        ShopScreen.refreshInfoLabels();
        Equip[] shopEquips = GameData.getShopEquips(ShopScreen.category);
        ShopScreen.goodsNames[0] = new String[shopEquips.length][2];
        ShopScreen.goodsCounts[0] = new int[shopEquips.length];
        ShopScreen.goodsItems[0] = shopEquips;
        int i = 0;
        while (i < ShopScreen.goodsNames[0].length) {
            ShopScreen.goodsNames[0][i][0] = new StringBuffer().append(shopEquips[i].name).append("[/c=").append(1677215).append("]").toString();
            ShopScreen.goodsNames[0][i][1] = new StringBuffer().append(shopEquips[i].getAttr(3)).append("").toString();
            ShopScreen.goodsCounts[0][i] = 256 + shopEquips[i].getAttr(20);
            ++i;
        }
        ShopScreen.setPagerItemCount(ShopScreen.rowBytes[0], ShopScreen.goodsNames[0].length);
        Equip[] byType0 = ShopScreen.player.getEquipsByType(0, 2);
        Equip[] byType1 = ShopScreen.player.getEquipsByType(1, 2);
        Equip[] byType3 = ShopScreen.player.getEquipsByType(3, 2);
        Equip[] byType4 = ShopScreen.player.getEquipsByType(4, 2);
        Equip[] byType2 = ShopScreen.player.getEquipsByType(2, 2);
        Equip[] byType5 = ShopScreen.player.getEquipsByType(5, 2);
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
        ShopScreen.goodsCounts[1] = new int[i];
        ShopScreen.goodsItems[1] = new Equip[i];
        int offset = 0;
        if (byType0 != null) {
            int j = 0;
            int k = 0;
            while (k < byType0.length) {
                ShopScreen.goodsNames[1][j][0] = new StringBuffer().append("[/c=").append(GameData.qualityColors[byType0[k].getAttr(24)]).append("]").append(byType0[k].name).append("[/c=").append(1677215).append("]").toString();
                ShopScreen.goodsNames[1][j][1] = new StringBuffer().append(byType0[k].getAttr(3) / ShopScreen.equipSellDivisor).append("").toString();
                ShopScreen.goodsCounts[1][j] = 256 + byType0[k].getAttr(20);
                ShopScreen.goodsItems[1][j] = byType0[k];
                ++j;
                ++k;
            }
            offset = 0 + byType0.length;
        }
        if (byType2 != null) {
            int j = offset;
            int k = 0;
            while (k < byType2.length) {
                ShopScreen.goodsNames[1][j][0] = byType2[k].name;
                ShopScreen.goodsNames[1][j][1] = new StringBuffer().append(byType2[k].getAttr(3) / ShopScreen.equipSellDivisor).append("").toString();
                ShopScreen.goodsCounts[1][j] = 256 + byType2[k].getAttr(20);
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
                ShopScreen.goodsNames[1][j][1] = new StringBuffer().append(byType1[k].getAttr(3) / ShopScreen.equipSellDivisor).append("").toString();
                ShopScreen.goodsCounts[1][j] = 256 + byType1[k].getAttr(20);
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
                ShopScreen.goodsNames[1][j][1] = new StringBuffer().append(byType3[k].getAttr(3) / ShopScreen.equipSellDivisor).append("").toString();
                ShopScreen.goodsCounts[1][j] = 256 + byType3[k].getAttr(20);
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
                ShopScreen.goodsNames[1][j][1] = new StringBuffer().append(byType4[k].getAttr(3) / ShopScreen.equipSellDivisor).append("").toString();
                ShopScreen.goodsCounts[1][j] = 256 + byType4[k].getAttr(20);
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
                ShopScreen.goodsNames[1][j][1] = new StringBuffer().append(byType5[k].getAttr(3) / ShopScreen.equipSellDivisor).append("").toString();
                ShopScreen.goodsCounts[1][j] = 256 + byType5[k].getAttr(20);
                ShopScreen.goodsItems[1][j] = byType5[k];
                ++j;
                ++k;
            }
        }
        ShopScreen.setPagerItemCount(ShopScreen.rowBytes[1], ShopScreen.goodsNames[1].length);
    }
}
