import javax.microedition.lcdui.Graphics;

public final class ShopScreen {
    public static int tick;
    public static int mode;
    public static int selectedIndex;
    public static int hoverIndex;
    private static Hero player;
    private static int[][] layoutRects;
    private static int[] currentRect;
    private static int scrollOffset2;
    public static String[] labels = new String[12];
    private static int[] equipSlots;
    private static boolean confirmShown;
    private static boolean buyMode;
    private static boolean selectConfirmed;
    private static boolean pendingChoice;
    private static boolean locked;
    private static boolean showingNotice;
    public static boolean busy2;
    private static int lastCraftItem;
    public static boolean loaded;
    public static boolean active2;
    public static int buyIndex;
    private static int buyCount;
    private static int maxBuyCount;
    private static boolean buyActive;
    private static boolean confirmBuy;
    private static boolean bagFull;
    public static boolean bought;
    public static boolean buyDone;
    public static boolean buyFailed;
    public static boolean bagFullNotice;
    public static short[] iconIds;
    public static byte[][] rowBytes;
    public static boolean busy;
    public static int scrollX;
    public static int scrollTimer;
    public static String[] couponAmounts;
    public static byte[][] bonusBytes;
    public static Item[] bagItems;
    public static Item[] bonusSlotsAlt;
    public static Equip[] bonusItems;
    public static Item[] bonusSlotsExtra;
    public static String[][][] bonusLabels;
    public static int[][] bonusCounts;
    public static final String[] tabNames;
    public static byte[] craftOutput;
    public static boolean showDetail;
    public static boolean inShopTab;
    public static final short[] drugShorts;
    public static byte drugByte;
    public static boolean equipMode2;

    private static final void updateInventory() {
        // Tab 3 is the shop; its input goes to updateShop.
        if (inShopTab) {
            updateShop(bonusBytes[craftOutput[0]], bonusSlotsExtra, craftOutput);
            return;
        }
        if (showDetail) {
            byte index = getPagerIndex(bonusBytes[craftOutput[0]]);
            if (KeyInput.isPressed(8192)) {
                showDetail = false;
            }
            if (KeyInput.isPressed(20480)) {
                switch (craftOutput[0]) {
                case 0: {
                    Item item = bagItems[index];
                    player.useItem(item.id);
                    bagItems = player.getItems(drugShorts, true);
                    showDetail = false;
                    break;
                }
                case 1: {
                    Item item = bonusSlotsAlt[index];
                    player.useItem(item.id);
                    bonusSlotsAlt = player.getItems(drugShorts, false);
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
        if (confirmShown && tick > 0) {
            confirmShown = false;
            showDetail = false;
            return;
        }
        if (buyMode) {
            if (showingNotice) {
                if (tick > 0) {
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
                if (tick > 0) {
                    pendingChoice = false;
                    selectConfirmed = true;
                }
                return;
            }
            if (locked) {
                if (tick > 0) {
                    locked = false;
                }
                return;
            }
        }
        if (busy2 && (CommandSender.chestFailed || CommandSender.chestOpened || CommandSender.keyPrompt) && tick > 0) {
            CommandSender.chestFailed = false;
            CommandSender.chestOpened = false;
            CommandSender.keyPrompt = false;
        }
        if (!equipMode2 && !buyMode && !busy2) {
            handlePagerKeys(craftOutput);
        }
        int action = nextState(bonusBytes[craftOutput[0]]);
        byte index = getPagerIndex(bonusBytes[craftOutput[0]]);
        if (craftOutput[0] == 3) {
            inShopTab = true;
            return;
        }
        inShopTab = false;
        switch (action) {
        case -5:
        case -4:
            scrollTimer = 0;
            scrollX = 0;
            break;
        case -2:
            popScreen();
            if (equipMode2) {
                CommandSender.changeState((byte) 30);
                equipMode2 = false;
            } else if (buyMode) {
                CommandSender.changeState((byte) 24);
                buyMode = false;
            } else if (busy2) {
                busy2 = false;
                CommandSender.chestMode = false;
                CommandSender.changeState((byte) 4);
                KeyInput.clear();
            } else {
                CommandSender.changeState((byte) 7);
            }
            bonusBytes = null;
            bagItems = null;
            bonusSlotsAlt = null;
            bonusItems = null;
            bonusSlotsExtra = null;
            bonusLabels = null;
            bonusCounts = null;
            return;
        case -1:
            switch (craftOutput[0]) {
            case 0: {
                Item item = bagItems[index];
                if (equipMode2) {
                    // An item may sit in one slot only: clear it from the other slots.
                    for (int i = 0; i <= 3; i++) {
                        if (i != drugByte - 2 && equipSlots[i] == item.id) {
                            equipSlots[i] = -1;
                        }
                    }
                    equipSlots[drugByte - 2] = item.id;
                    player.setEquipSlots(equipSlots);
                    popScreen();
                    KeyInput.clear();
                    CommandSender.changeState((byte) 30);
                    bonusBytes = null;
                    bagItems = null;
                    bonusSlotsAlt = null;
                    bonusItems = null;
                    bonusSlotsExtra = null;
                    bonusLabels = null;
                    bonusCounts = null;
                    return;
                }
                showDetail = true;
                break;
            }
            case 1: {
                if (bonusSlotsAlt == null) {
                    return;
                }
                Item item;
                if ((item = bonusSlotsAlt[index]).getAttribute(0) == 2) {
                    item.count--;
                    if (item.count <= 0) {
                        Hero.removeItem(item.id);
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
                    confirmShown = true;
                    break;
                }
                if (buyMode) {
                    if (selectConfirmed) {
                        int result = player.selectMaterial(lastCraftItem, item);
                        loadLists();
                        if (result == 3) {
                            switch (lastCraftItem) {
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
                            switch (lastCraftItem) {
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
                            switch (lastCraftItem) {
                            case 0:
                            case 1:
                                loadLists();
                                popScreen();
                                pushScreen(10);
                                buyMode = false;
                                selectConfirmed = false;
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
                if (busy2) {
                    if (item.getAttribute(0) == 5) {
                        int chance = item.getAttribute(2);
                        int roll;
                        if ((roll = TextRenderer.randomInt(CommandSender.chestRollRange)) <= chance) {
                            CommandSender.chestWaiting = false;
                            CommandSender.chestOpened = true;
                        } else {
                            CommandSender.chestWaiting = false;
                            CommandSender.chestFailed = true;
                        }
                        item.count--;
                        if (item.count <= 0) {
                            Hero.removeItem(item.id);
                        }
                        busy2 = false;
                        popScreen();
                        break;
                    }
                    CommandSender.keyPrompt = true;
                    showDialog("\u8bf7\u9009\u62e9\u4e00\u4e2a\u94a5\u5319", "", "", 0);
                    break;
                }
                switch (bonusSlotsAlt[index].getAttribute(0)) {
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
                if (buyMode && selectConfirmed) {
                    Equip equip = bonusItems[index];
                    int result;
                    if ((result = player.selectEquip(lastCraftItem, equip)) == 2) {
                        switch (lastCraftItem) {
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
                        switch (lastCraftItem) {
                        case 0:
                        case 1:
                            loadLists();
                            popScreen();
                            pushScreen(10);
                            buyMode = false;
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

    private static final void drawMainMenu(Graphics graphics) {
        layoutRects = getSpriteGroup(66304);
        drawBackdrop(graphics);
        graphics.setColor(16768390);
        currentRect = layoutRects[0];
        graphics.drawLine(currentRect[1], currentRect[2] + currentRect[4],
                currentRect[1] + currentRect[3], currentRect[2]
                        + currentRect[4]);
        for (int i = 0; i < tabNames.length; i++) {
            currentRect = layoutRects[i + 6 - 5];
            if (i == craftOutput[0]) {
                fillRectFromArray(graphics, currentRect, 144181);
            } else {
                fillRectFromArray(graphics, currentRect, 2627868);
            }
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
                currentRect[1] + 20 - scrollOffset2,
                currentRect[2] + currentRect[4]
                        / 2);
        drawFrameSprites(
                graphics,
                1,
                currentRect[1] + currentRect[3] - 20 + scrollOffset2,
                currentRect[2] + currentRect[4]
                        / 2);
        drawIconText(graphics, String.valueOf(player.stats[0 + 11]),
                layoutRects[10], 4 / 2);
        Item item = null;
        Equip equip = null;
        byte index = getPagerIndex(bonusBytes[craftOutput[0]]);
        switch (craftOutput[0]) {
        case 0:
            if (bagItems != null) {
                item = bagItems[index];
            }
            break;
        case 1:
            if (bonusSlotsAlt != null) {
                item = bonusSlotsAlt[index];
            }
            break;
        case 2:
            if (bonusItems != null) {
                equip = bonusItems[index];
            }
            break;
        case 3:
            if (bonusSlotsExtra != null) {
                item = bonusSlotsExtra[index];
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
            int unused = 0;
            int textWidth;
            if ((textWidth = TextRenderer.drawScrolling(graphics, text, scrollX,
                    currentRect, 20)) > currentRect[4]) {
                if (scrollTimer++ > 30) {
                    scrollX--;
                    if (scrollX < -textWidth) {
                        scrollX = currentRect[4];
                    }
                    if (scrollX == 0) {
                        scrollTimer = 0;
                    }
                }
            } else {
                scrollX = 0;
            }
        }
        drawList(graphics, layoutRects[7],
                bonusBytes[craftOutput[0]],
                bonusLabels[craftOutput[0]],
                bonusCounts[craftOutput[0]], true);
        if (showDetail) {
            Item detailItem = null;
            switch (craftOutput[0]) {
            case 0:
                detailItem = bagItems[
                        getPagerIndex(bonusBytes[craftOutput[0]])];
                break;
            case 1:
                detailItem = bonusSlotsAlt[
                        getPagerIndex(bonusBytes[craftOutput[0]])];
                break;
            case 3:
                detailItem = bonusSlotsExtra[
                        getPagerIndex(bonusBytes[craftOutput[0]])];
                break;
            }
            layoutRects = getSpriteGroup(66305);
            fillRectFromArray(graphics, layoutRects[0], 2627868);
            drawRectFromArray(graphics, layoutRects[0], 15975757);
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
            Object unusedFirst = null;
            String firstDelta;
            if (detailItem.getAttribute(4) > 0) {
                firstDelta = "U" + detailItem.getAttribute(4);
            } else if (detailItem.getAttribute(4) < 0) {
                firstDelta = "D" + detailItem.getAttribute(-4);
            } else {
                firstDelta = "";
            }
            Object unusedSecond = null;
            String secondDelta;
            if (detailItem.getAttribute(5) > 0) {
                secondDelta = "U" + detailItem.getAttribute(5);
            } else if (detailItem.getAttribute(5) < 0) {
                secondDelta = "D" + detailItem.getAttribute(5);
            } else {
                secondDelta = "";
            }
            drawIconText(graphics, firstDelta, layoutRects[2], 2);
            drawIconText(graphics, secondDelta, layoutRects[3], 2);
            TextRenderer.drawOutlined(graphics, CommandSender.formatValue(
                    player.stats[6 - 3]),
                    layoutRects[1][1] + (layoutRects[1][3] >> 1),
                    layoutRects[1][2],
                    17, 2627868, 16777215);
        }

        if (buyActive) {
            drawShop(graphics,
                    bonusBytes[craftOutput[0]], bonusSlotsExtra);
        }
    }

    public static final void updateShop(
            byte[] state, Item[] items, byte[] keys) {
        if (busy) {
            return;
        }
        int unusedCounter = 0;
        if (bought) {
            if (tick > 0) {
                bought = false;
                loadLists();
            }
            return;
        }
        if (buyDone) {
            if (tick > 0) {
                buyDone = false;
            }
            return;
        }
        if (buyFailed) {
            if (tick > 0) {
                buyFailed = false;
            }
            return;
        }
        if (buyActive) {
            if (bagFullNotice && tick > 0) {
                bagFullNotice = false;
            }
            if (confirmBuy) {
                if (tick == 1) {
                    confirmBuy = false;
                    busy = true;
                    CommandSender.startPayment(0);
                    return;
                } else if (tick == 2) {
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
                if ((price = (item = items[getPagerIndex(
                        state)]).getAttribute(1)) * buyCount
                        > player.stats[0 + 11]) {
                    confirmBuy = true;
                    showDialog(SmsSender.hints[0], "\u786e\u8ba4", "\u53d6\u6d88", 0);
                } else if (item.getAttribute(13) >= 0) {
                    int unusedIndex = 0;
                    int bundle = item.getAttribute(13);
                    int length = GameData.bundleItems[bundle].length;
                    if (player.getFreeSlots() > length) {
                        for (int i = 0; i < GameData.bundleItems[
                                bundle].length; i++) {
                            Item bundleItem;
                            (bundleItem = Item.create(GameData.bundleItems[
                                            bundle][i][0])).count =
                                    GameData.bundleItems[bundle][i][1];
                            player.addItem(bundleItem);
                        }
                        player.addGold(
                                -buyCount *
                                        item.getAttribute(1));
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
                            typeId = item.typeId)).count =
                            (short) buyCount;
                    player.addItem(newItem);
                    player.addGold(
                            -buyCount * item.getAttribute(1));
                    bought = true;
                    showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
                }
                if (!confirmBuy) {
                    buyActive = false;
                }
                loadItems();
                return;
            } else if (KeyInput.isPressed(1 << 0)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttribute(13) >= 0) {
                    return;
                }
                if (maxBuyCount > buyCount) {
                    buyCount++;
                    return;
                }
            } else if (KeyInput.isPressed(2)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttribute(13) >= 0) {
                    return;
                }
                if (buyCount > 5 - 4) {
                    buyCount--;
                    return;
                }
            } else if (KeyInput.isPressed(1 << 2)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttribute(13) < 0) {
                    buyCount = maxBuyCount;
                }
                KeyInput.clear();
                return;
            } else if (KeyInput.isPressed(8)) {
                if (items[getPagerIndex(
                        state)
                        ].getAttribute(13) < 0) {
                    buyCount = 1;
                }
                KeyInput.clear();
                return;
            }
            return;
        }
        if (bagFull) {
            if (tick > 0) {
                bagFull = false;
            }
            return;
        }

        if (KeyInput.isPressed(8192)) {
            popScreen();
            CommandSender.changeState((byte) 7);
        }

        handlePagerKeys(keys);
        if (keys[3 & 0] == 19 - 16) {
            inShopTab = true;
        } else {
            inShopTab = false;
        }

        if (getPagerCount(state) > 0) {
            int action;
            if ((action = nextState(
                    state)) == -1) {
                KeyInput.clear();
                buyCount = 1 & 0x5 |
                        (1 & ~5);
                int freeSlots = player.getFreeSlots();
                int stackSize = 1;
                int unusedValue = 0;
                if (freeSlots < 1) {
                    bagFull = true;
                    showDialog("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", "\u786e\u8ba4", null, 0);
                } else {
                    switch (items[getPagerIndex(state)].getAttribute(12)) {
                    case 0:
                        stackSize = 1;
                        break;
                    case 1:
                        stackSize = 9;
                        break;
                    }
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
                scrollX = 0;
            }
        }
    }

    public static final void drawShop(Graphics graphics,
                                      byte[] state, Item[] items) {
        layoutRects = getSpriteGroup(67585);
        fillRectFromArray(graphics, layoutRects[0], 4731191);
        drawRectFromArray(graphics, layoutRects[0], 16768390);
        String name = items[getPagerIndex(
                state)].name;
        int price = items[getPagerIndex(
                state)].getAttribute(1);
        currentRect = layoutRects[1];
        TextRenderer.drawOutlined(graphics, name,
                currentRect[1] + currentRect[3] / 2,
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                17, 16777215, 0);
        currentRect = layoutRects[3];
        graphics.drawString("\u8d2d\u4e70",
                currentRect[1] + currentRect[3],
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                24);
        currentRect = layoutRects[5];
        graphics.drawString("\u4e2a",
                currentRect[1],
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                20);
        currentRect = layoutRects[4];
        int color = graphics.getColor();
        graphics.setColor(2627868);
        graphics.fillRect(
                currentRect[1],
                currentRect[2],
                currentRect[3],
                currentRect[4]);
        graphics.setColor(color);
        TextRenderer.drawOutlined(graphics, buyCount + "",
                currentRect[1] + currentRect[3] / 2,
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                17, 16776960, 0);
        drawSpriteCentered(graphics, 67585, layoutRects[0]);
        currentRect = layoutRects[6];
        graphics.drawString(
                "\u603b\u4ef7\uff1a" + (buyCount * price) + "\u91d1",
                currentRect[1] + (currentRect[3] >> 1),
                currentRect[2] + (
                        currentRect[4] -
                                UiStyle.lineHeight) / 2,
                17);
        currentRect = layoutRects[2];
        drawIconText(graphics, String.valueOf(player.stats[11]), currentRect, 2);
        Sprite sprite;
        (sprite = Sprite.sheets[1]).drawFrame(graphics, 21,
                iconIds[0], currentRect[1],
                currentRect[2] + (currentRect[4] >> 1), false);
        sprite.animate((short) 21, iconIds);
        currentRect = layoutRects[0];
        TextRenderer.drawOutlined(graphics, "\u8d2d\u4e70",
                currentRect[1] + 3,
                currentRect[2] + currentRect[4], 36, 16777215, 0);
        TextRenderer.drawOutlined(graphics, "\u53d6\u6d88",
                currentRect[1] + currentRect[3],
                currentRect[2] + currentRect[4], 40, 16777215, 0);
        drawSendingIndicator(graphics);
    }

    public static final void loadSlots() {
        equipSlots = player.getEquipSlots();
    }

    public static final void moveCursor() {
        if (KeyInput.isPressed(1)) {
            if (drugByte - 2 >= 0) {
                drugByte -= 2;
            } else {
                drugByte = (byte) (6 + drugByte - 2);
            }
        } else if (KeyInput.isPressed(2)) {
            if (drugByte < 4) {
                drugByte += 2;
            } else {
                drugByte = (byte) ((2 + drugByte) % 6);
            }
        } else if (KeyInput.isPressed(4)) {
            if (drugByte > 0) {
                drugByte--;
            } else {
                drugByte = 5;
            }
        } else if (KeyInput.isPressed(8)) {
            if (drugByte < 5) {
                drugByte++;
            } else {
                drugByte = 0;
            }
        }
        if (KeyInput.isPressed(20480)) {
            if (drugByte < 2) {
                equipMode2 = true;
                popScreen();
                pushScreen(6);
                return;
            }
            equipMode2 = true;
            popScreen();
            pushScreen(21);
            return;
        }
        if (KeyInput.isPressed(8192)) {
            popScreen();
            equipMode2 = false;
            pushScreen(9);
        }
    }
}
