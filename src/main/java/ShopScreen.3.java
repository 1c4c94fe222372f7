import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen {
    // Button chosen in the last dialog: 1 = first button, 2 = second button
    public static int dialogResult;
    public static int auxIndex;
    public static int auxCount;
    public static int auxOffset;
    public static int auxValue;
    private static Hero player;
    private static int[][] layout;
    private static int[] rect;
    private static int arrowOffset;
    public static String[] auxTexts;
    private static boolean bagFromCraft;
    private static boolean bagReturnPending;
    public static boolean auxFlag;
    private static int savedCraftIndex;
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
    public static boolean altPurchaseConfirm;
    public static boolean buyStoneConfirm;
    public static boolean purchaseSucceeded;
    public static boolean purchaseFailed;
    // 1 = lucky stone, 2 = crystal stone, 3 = equipment
    public static int stoneType;
    public static boolean goodsPurchased;
    public static boolean goodsPurchaseFailed;
    public static final String[] auxLabels;
    public static byte[] auxBytes;
    private static boolean returnToMainPending;
    public static byte[] auxBuffer;
    public static boolean purchasePending;
    public static int auxLeft;
    public static int auxTop;
    public static int auxWidth;
    public static int auxHeight;
    public static int auxStep;
    public static boolean auxReady;
    public static byte[] auxState;
    public static int[][] auxTable;
    public static byte[] bagMode;

    private static final void buildOrderList() {
        if (CommandSender.questEntries.size() > 0) {
            questIds = new int[CommandSender.questEntries.size()];
            int i1 = 0;
            final Enumeration enumeration = CommandSender.questEntries.elements();
            while (enumeration.hasMoreElements()) {
                questIds[i1] = ((int[]) enumeration.nextElement())[0];
                i1++;
            }

            questRows = new String[questIds.length][2];
            for (int j1 = 0; j1 < questRows.length; j1++) {
                questRows[j1][0] = CommandSender.questTexts[questIds[j1] << 1];
                switch (CommandSender.questStates[questIds[j1]]) {
                case 0:
                    questRows[j1][1] = "未接受";
                    break;

                case 1:
                    questRows[j1][1] = "未完成";
                    break;

                case 99:
                    questRows[j1][1] = "未提交";
                    break;

                case 100:
                    questRows[j1][1] = "完成";
                    break;

                default:
                    questRows[j1][1] = "错误";
                    break;
                }
            }

            setPagerItemCount(questPager, questRows.length);
        }
    }

    private static final void checkOrderStatus() {
        if (questDialogOpen) {
            if (dialogResult > 0)
                questDialogOpen = false;
            return;
        }
        if (KeyInput.isPressed(8192)) {
            screenPop();
            snapScreenState(14);
            KeyInput.clear();
        }
        final int i1;
        if ((i1 = findPendingIndex(questPager)) == -1
                && getPagerCount(questPager) > 0) {
            final byte byte0 = getPagerIndex(questPager);
            questDialogOpen = true;
            showDialog(CommandSender.questTexts[(questIds[byte0] << 1) + 1], "确定",
                    null, 1);
        }
    }

    private static final void drawOrderPage(final Graphics graphics) {
        layout = loadLayout(66816);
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
        drawFrameSprites(graphics, 0, rect[1] + 20 - arrowOffset, rect[2]
                + rect[4] / 2);
        drawFrameSprites(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2]
                + rect[4] / 2);
        rect = layout[3];
        drawSlotRow(graphics, getPagerCount(questPager), getPagerIndex(questPager), rect, 8);
    }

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

    private static void refreshSaveSlots() {
        CommandSender.loadSaveSlots();
        saveSlotNames = CommandSender.getSaveSlotNames();
    }

    private static final void updateSaveMenu() {
        if (returnToMainPending) {
            if (dialogResult == 1) {
                screenPop();
                CommandSender.setState((byte) 2);
                returnToMainPending = false;
                return;
            }
            if (dialogResult == 2) {
                returnToMainPending = false;
            }
            return;
        }
        if (saveSuccessShown) {
            if (dialogResult > 0) {
                saveSuccessShown = false;
            }
            return;
        }
        if (switchConfirmPending) {
            if (dialogResult == 1) {
                CommandSender.setState((byte) 17);
                openMenu(4, -1, -1, -1);
                return;
            }
            if (dialogResult == 2) {
                switchConfirmPending = false;
            }
            return;
        }
        if (noticeShown) {
            if (dialogResult > 0) {
                noticeShown = false;
            }
            return;
        }
        if (leaveConfirmPending) {
            if (dialogResult == 1) {
                screenPop();
                CommandSender.setState((byte) 17);
                leaveConfirmPending = false;
                return;
            }
            if (dialogResult == 2) {
                leaveConfirmPending = false;
            }
            return;
        }
        if (saveBlockedShown) {
            if (dialogResult > 0) {
                saveBlockedShown = false;
            }
            return;
        }
        if (overwritePending) {
            if (dialogResult == 1) {
                if (CommandSender.saveGame("DS_RMS_GAME",
                        saveSlot + 1)) {
                    refreshSaveSlots();
                    overwritePending = false;
                    remainingSaves--;
                    saveSuccessShown = true;
                    showDialog("保存成功！", "确定", null, 0);
                    return;
                }
                saveErrorShown = true;
                showDialog("保存时出现错误！", "确认", null, 0);
                return;
            }
            if (dialogResult == 2) {
                overwritePending = false;
            }
            return;
        }
        if (saveErrorShown) {
            if (dialogResult > 0) {
                saveErrorShown = false;
            }
            return;
        }
        if (KeyInput.isPressed(8192)) {
            screenPop();
            screenPop();
            snapScreenState(14);
            KeyInput.clear();
        }
        handlePagerKeys(systemPager);
        final byte x;
        if ((x = systemPager[0]) == 0) {
            if (KeyInput.isPressed(8)) {
                CommandSender.soundEnabled = false;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(4)) {
                CommandSender.soundEnabled = true;
                KeyInput.clear();
                return;
            }
        } else if (x == 2) {
            if (KeyInput.isPressed(8)) {
                saveSlot = 1;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(4)) {
                saveSlot = 0;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(20480)) {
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
        } else if (x == 1) {
            if (KeyInput.isPressed(20480)) {
                screenPop();
                CommandSender.setState((byte) 30);
                return;
            }
        } else if (x == 3 && KeyInput.isPressed(20480)) {
            showDialog("是否返回主菜单？&(未保存的游戏将丢失)", "确定", "取消", 0);
            returnToMainPending = true;
        }
    }

    private static final void drawSaveMenu(final Graphics graphics) {
        layout = loadLayout(67072);
        drawBackdrop(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2]
                + rect[4]);
        rect = layout[1];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int i1;
        if (systemPager[0] == 0) {
            i1 = 16711680;
        } else {
            i1 = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[0], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 20, i1, 0);
        rect = layout[2];

        // Marker next to the active on/off choice
        if (CommandSender.soundEnabled) {
            drawFrameSprites(graphics, 1, rect[1] + rect[3] / 3 - 15, rect[2]
                    + rect[4] / 2);
        } else {
            drawFrameSprites(graphics, 1, rect[1] + (rect[3] / 3) * 2 - 15,
                    rect[2] + rect[4] / 2);
        }
        graphics.setColor(0xffffff);
        graphics.drawString("开", rect[1] + rect[3] / 3, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 17);
        graphics.drawString("关", rect[1] + (rect[3] / 3) * 2, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 17);

        rect = layout[8];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int i3;
        if (systemPager[0] == 2) {
            i3 = 16711680;
        } else {
            i3 = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[2], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 20, i3, 0);

        for (int i5 = 4; i5 <= 5; i5++) {
            rect = layout[i5];
            if (systemPager[0] == 2) {
                if (i5 - 4 == saveSlot) {
                    // The selected slot is drawn shifted up-left over a dark shadow
                    fillRectFromArray(graphics, rect, 0);
                    fillRectWithColor(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 2627868);
                    drawRectWithColor(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 15975757);
                    rect = layout[i5 + 2];
                    graphics.setColor(0xffffff);
                    TextRenderer.drawTextInBox(graphics, saveSlotNames[i5 - 4], 0,
                            rect[1] - 3, rect[2] - 3, rect[3], rect[4], 17);
                } else {
                    fillRectFromArray(graphics, rect, 2627868);
                    drawRectFromArray(graphics, rect, 15975757);
                    rect = layout[i5 + 2];
                    graphics.setColor(0xffffff);
                    TextRenderer.drawTextInBox(graphics, saveSlotNames[i5 - 4], 0,
                            rect[1], rect[2], rect[3], rect[4], 17);
                }
            } else {
                fillRectFromArray(graphics, rect, 2627868);
                drawRectFromArray(graphics, rect, 15975757);
                rect = layout[i5 + 2];
                graphics.setColor(0xffffff);
                TextRenderer.drawTextInBox(graphics, saveSlotNames[i5 - 4], 0,
                        rect[1], rect[2], rect[3], rect[4], 17);
            }

        }

        rect = layout[3];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int i2;
        if (systemPager[0] == 1) {
            i2 = 16711680;
        } else {
            i2 = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[1], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 20, i2, 0);

        rect = layout[9];
        fillRectFromArray(graphics, rect, 7426865);
        drawRectFromArray(graphics, rect, 15975757);
        final int i4;
        if (systemPager[0] == 3) {
            i4 = 16711680;
        } else {
            i4 = 0xffffff;
        }
        TextRenderer.drawText(graphics, systemMenuLabels[3], rect[1] + 10, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 20, i4, 0);

        drawSprite(graphics, 67072);
        rect = layout[0];
        drawFrameSprites(graphics, 0, rect[1] + 20 - arrowOffset, rect[2]
                + rect[4] / 2);
        drawFrameSprites(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2]
                + rect[4] / 2);
    }

    public static final void completeCrystalPurchase() {
        purchasePending = false;
        purchaseSucceeded = true;
        String s = "";
        int j = 0;
        int i = -1;
        if (stoneType == 2) {
            s = "水晶石购买成功";
            j = SmsSender.amounts[11];
            i = 14;
        }
        if (stoneType == 1) {
            s = "幸运石购买成功";
            j = SmsSender.amounts[12];
            i = 17;
        }

        for (int k = 0; k < j; k++) {
            Item item = Item.create(i);
            player.addToBag(item);
        }

        showDialog(s, "", "", 0);
    }

    public static final void failCrystalPurchase() {
        purchasePending = false;
        purchaseFailed = false;
        showDialog("购买石头失败", "", "", 0);
    }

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

    private static final void updatePurchaseWindow() {
        if (purchaseSucceeded) {
            if (dialogResult > 0) {
                purchaseSucceeded = false;
                if (stoneType == 1) {
                    showDialog("加入幸运宝石，最多可放入9颗。", "知道了", null, 0);
                } else if (stoneType == 2) {
                    showDialog("加入水晶石", "知道了", null, 0);
                }
                stoneType = -1;
                screenPop();
                snapScreenState(21);
                bagMode[0] = 1;
                savedCraftIndex = craftPager[0];
                bagFromCraft = true;
                bagReturnPending = true;
            }
            return;
        }
        if (purchaseFailed) {
            if (dialogResult > 0) {
                purchaseFailed = false;
                stoneType = -1;
            }
            return;
        }
        if (altPurchaseConfirm) {
            if (dialogResult == 1) {
                purchasePending = true;
                CommandSender.requestPurchase(12);
                altPurchaseConfirm = false;
                return;
            }
            if (dialogResult == 2) {
                altPurchaseConfirm = false;
            }
            return;
        }
        if (buyStoneConfirm) {
            if (dialogResult == 1) {
                purchasePending = true;
                CommandSender.requestPurchase(11);
                buyStoneConfirm = false;
                return;
            }
            if (dialogResult == 2) {
                buyStoneConfirm = false;
            }
            return;
        }
        if (crafting) {
            craftProgress++;
            if (craftProgress > 100) {
                crafting = false;
                craftResult = player.performCraft();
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
            if (dialogResult > 0) {
                craftFailedShown = false;
            }
            return;
        }
        if (noEquipmentShown) {
            if (dialogResult > 0) {
                noEquipmentShown = false;
            }
            return;
        }
        if (noCrystalShown) {
            if (dialogResult > 0) {
                noCrystalShown = false;
            }
            return;
        }
        if (craftSucceeded) {
            craftSucceeded = false;
            return;
        }
        if (KeyInput.isPressed(8192)) {
            player.next();
            screenPop();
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
        final int i1;
        if ((i1 = handlePagerKeys(craftPager)) == -1) {
            switch (craftPager[0]) {
            case 0:
                showDialog("选择要熔炼的装备。", "知道了", null, 0);
                screenPop();
                snapScreenState(21);
                bagMode[0] = 2;
                savedCraftIndex = craftPager[0];
                bagFromCraft = true;
                bagReturnPending = true;
                stoneType = 3;
                break;

            case 1: {
                stoneType = 2;
                final Item item = player.findItemById(14);
                if (item == null) {
                    buyStoneConfirm = true;
                    screenPop();
                    snapScreenState(10);
                    KeyInput.clear();
                    showDialog(SmsSender.hints[12], "确定", "取消", 0);
                    break;
                }
                if (Hero.activeItem == null) {
                    showDialog("选择一个水晶石。", "知道了", null, 0);
                    screenPop();
                    snapScreenState(21);
                    bagMode[0] = 1;
                    savedCraftIndex = craftPager[0];
                    bagFromCraft = true;
                    bagReturnPending = true;
                    stoneType = 2;
                }
                break;
            }

            case 2: {
                final String s = SmsSender.hints[12];
                stoneType = 1;
                final Item item1 = player.findItemById(17);
                if (item1 == null) {
                    buyStoneConfirm = true;
                    screenPop();
                    snapScreenState(10);
                    KeyInput.clear();
                    showDialog(s, "确定", "取消", 0);
                    break;
                }
                showDialog("加入幸运宝石，最多可放入9颗。", "知道了", null, 0);
                screenPop();
                snapScreenState(21);
                bagMode[0] = 1;
                savedCraftIndex = craftPager[0];
                bagFromCraft = true;
                bagReturnPending = true;
                stoneType = 1;
                break;
            }

            case 3:
                if (Hero.companion == null) {
                    showDialog("无法合成，没有选择装备！", "确认", null, 0);
                    noEquipmentShown = true;
                    break;
                }
                if (Hero.activeItem == null) {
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

    private static final void drawCraftMenu(final Graphics graphics) {
        layout = loadLayout(67328);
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
        drawFrameSprites(graphics, 0, rect[1] + 20 - arrowOffset, rect[2]
                + rect[4] / 2);
        drawFrameSprites(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2]
                + rect[4] / 2);

        for (int i = 0; i < craftItemRects.length; i++) {
            rect = layout[craftItemRects[i]];
            int i1;
            if (craftPager[0] == i) {
                i1 = 16711680;
                fillRectFromArray(graphics, rect, 2627868);
                drawBevel(graphics, rect, 1);
            } else {
                i1 = 0xffffff;
                fillRectFromArray(graphics, rect, 2627868);
                drawBevel(graphics, rect, 0);
            }
            TextRenderer.drawText(graphics, craftMenuLabels[i], rect[1] + rect[3] / 2, rect[2]
                    + (rect[4] - UiStyle.lineHeight) / 2, 17, i1, 0);
        }

        if (Hero.companion != null) {
            Hero.companion.draw(graphics, layout[2], false);
            final String s = "" + Hero.companion.getStat(24);
            rect = layout[3];
            drawIconText(graphics, s, rect, 2);
        }
        if (Hero.activeItem != null) {
            Hero.activeItem.drawIcon(graphics, layout[5], false, false);
        }
        int j1 = 0;
        if (Hero.carried != null && Hero.carried.size() > 0) {
            j1 = Hero.carried.size();
        }
        drawSpriteCentered(graphics, 527, layout[7]);
        rect = layout[8];
        TextRenderer.drawText(graphics, "X", rect[1] + rect[3] / 2, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 17, 0xffffff, 0);
        rect = layout[9];
        TextRenderer.drawText(graphics, j1 + "", rect[1] + rect[3] / 2, rect[2]
                + (rect[4] - UiStyle.lineHeight) / 2, 17, 0xffffff, 0);
        rect = layout[12];

        if (Hero.companion != null) {
            TextRenderer.drawText(graphics,
                    "成功率" + player.getSuccessRate(Hero.companion.getStat(24)) + "%",
                    rect[1] + rect[3] / 2, rect[2]
                            + (rect[4] - UiStyle.lineHeight) / 2, 17, 0xffffff, 0);
        }
        if (crafting) {
            // Progress bar while crafting runs
            layout = loadLayout(67329);
            rect = layout[0];
            fillRectFromArray(graphics, rect, 2627868);
            drawBevel(graphics, rect, 0);
            rect = layout[1];
            fillRectFromArray(graphics, rect, 0);
            graphics.setColor(15975757);
            graphics.fillRect(rect[1], rect[2], (rect[3] * craftProgress) / 100, rect[4]);
            TextRenderer.drawText(graphics, "合成中", rect[1] + rect[3] / 2, rect[2] - 10,
                    33, 0xffffff, 0);
        }

        drawSendingIndicator(graphics);
    }

    public static final void completeGoodsPurchase() {
        purchasePending = false;
        goodsPurchased = true;
        CommandSender.session.counters[11] = CommandSender.session.counters[11] + SmsSender.amounts[0] * 1;
        showDialog("购买成功", "", "", 0);
    }

    public static final void failGoodsPurchase() {
        purchasePending = false;
        goodsPurchaseFailed = true;
        showDialog("购买失败", "", "", 0);
    }
}
