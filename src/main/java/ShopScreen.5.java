import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 商店、读档与功能菜单界面
 */
public final class ShopScreen {

    /** 对话框按键结果：1 为确认，2 为取消 */
    public static int tick;
    public static int mode;
    public static int selectedIndex;
    public static int cursor;
    public static int hoverIndex;
    public static short[][][][] frameSprites;
    /** 当前子界面 ID */
    private static int currentId;
    /** 当前操作的玩家角色数据 */
    private static Hero player;

    /** 当前界面的区域矩形 */
    private static int[][] layoutRects;
    /** 当前使用的区域矩形 */
    private static int[] currentRect;
    private static int scrollOffset2;
    public static String[] labels = new String[12];
    public static final short[] attrIndices;
    public static boolean dirty;
    public static boolean loaded;
    public static boolean active;
    public static boolean active2;
    public static byte[] cursorBytes2;
    public static String[][] helpText;

    /** 读档界面选中的存档槽 */
    private static int saveSlot;
    /** 存档槽显示文字 */
    private static String[] slotNames;
    public static int columnCount;

    /** 金钱不足时等待确认 */
    private static boolean confirmBuy;
    /** 背包空间不足提示中 */
    private static boolean bagFull;
    /** 交易对话框中出售价格的除数 */
    private static int displaySellDivisor;
    public static short[] iconIds;
    /** 商店分页数据，[0] 为当前分类 */
    public static byte[] iconData;

    /** 购买/出售分类标签名称 */
    public static final String[] buySellNames;

    /** 出售时价格的除数 */
    public static int sellDivisor;
    public static byte[][] rowBytes;
    public static String[][][] goodsNames;
    public static int[][] goodsCounts;
    /** 各分类的商品 */
    private static Equip[][] goodsItems;
    /** 光标所指的商品 */
    private static Equip itemRow;
    /** 交易对话框是否打开 */
    private static boolean tradeDialogOpen;
    public static boolean specialReturn;
    /** 为 true 时不能按 * 键切换到背包 */
    public static boolean bagSwitchDisabled;
    public static boolean returnToMap;
    /** 交易对话框中的物品描述 */
    private static String itemDescription;
    /** 物品描述文字高度 */
    private static int descHeight;
    /** 物品描述滚动偏移 */
    private static int descScroll;
    /** 玩家属性备份，用于预览后还原 */
    private static short[] backupLayer;
    public static boolean messagePending;
    public static boolean cancelPending;
    /** 没有有效存档提示中 */
    public static boolean noSaveNotice;
    /** 存档读取错误提示中 */
    public static boolean loadErrorNotice;

    /** 功能菜单各项的说明文字 */
    public static final String[] equipLabels;

    /** 功能菜单分页数据，[0] 为选中项 */
    public static byte[] commandBuf;
    private static boolean dialogPending;
    public static byte[] crystal;
    public static boolean busy;
    public static boolean expDialogOpen;
    public static boolean doubleExpActive;
    /** 物品文字滚动偏移 */
    public static int scrollX;
    /** 物品文字滚动前的停顿计数 */
    public static int scrollTimer;
    public static boolean dataReady;
    public static boolean exchangeOk;

    /** 跑马灯偏移 */
    public static int marqueeOffset;

    private static final void updateTrade() {
        if (busy) {
            return;
        }
        if (messagePending && tick > 0) {
            messagePending = false;
        }
        if (cancelPending && tick > 0) {
            cancelPending = false;
        }
        byte b = iconData[0];
        if (bagFull) {
            if (tick > 0) {
                bagFull = false;
            }
            return;
        }
        if (tradeDialogOpen) {
            if (confirmBuy) {
                if (tick == 1) {
                    System.arraycopy(backupLayer, 0, player.stats, 0, player.stats.length);
                    busy = true;
                    Game.requestPayment(0);
                    confirmBuy = false;
                    return;
                }
                if (tick == 2) {
                    confirmBuy = false;
                }
                return;
            }
            if (Input.isHeld(1)) {
                descScroll += 4;
                return;
            }
            if (Input.isHeld(2)) {
                descScroll -= 4;
                return;
            }
            if (Input.isPressed(20480)) {
                if (b == 0) {
                    if (player.attributes[11] < itemRow.getValue(3)) {
                        confirmBuy = true;
                        showDialog(Texts.hints[0], "\u786e\u5b9a", "\u53d6\u6d88", 0); // 确定, 取消
                    } else {
                        if (player.countEmptySlots() <= 0) {
                            tradeDialogOpen = false;
                            bagFull = true;
                            showDialog("\u80cc\u5305\u6ca1\u6709\u7a7a\u95f4\u4e86\uff01", "\u786e\u5b9a", null, 0); // 背包没有空间了！, 确定
                        } else if (itemRow.getValue(23) >= 0) {
                            // 包裹：先检查能否放下其中全部物品
                            int bundleIndex = itemRow.getValue(23);
                            int totalSlots = 0;
                            int m_index = 0;
                            while (m_index < GameData.packages[bundleIndex].length) {
                                totalSlots += GameData.packages[bundleIndex][m_index][1];
                                m_index++;
                            }

                            if (player.countEmptySlots() < totalSlots) {
                                tradeDialogOpen = false;
                                bagFull = true;
                                showDialog("\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u4e2d\u6240\u6709\u7684\u7269\u54c1\uff01", "\u786e\u5b9a", null, 0); // 背包没有足够的空间来盛放包裹中所有的物品！, 确定
                            } else {
                                Equip equip = Equip.create(itemRow.id);
                                int packIndex = equip.getValue(23);
                                m_index = 0;
                                while (m_index < GameData.packages[packIndex].length) {
                                    for (int inner_j = 0; inner_j < GameData.packages[packIndex][m_index][1]; inner_j++) {
                                        Equip newItem = Equip.create(GameData.packages[packIndex][m_index][0]);
                                        player.addToBag((Object) newItem);
                                    }

                                    m_index++;
                                }

                                player.addGold(-itemRow.getValue(3));
                                buildListEntries();
                                showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0); // 购买成功！, 确定
                                tradeDialogOpen = false;
                            }
                        } else {
                            Equip equip = Equip.create(itemRow.id);
                            player.addToBag((Object) equip);
                            player.addGold(-itemRow.getValue(3));
                            buildListEntries();
                            showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0); // 购买成功！, 确定
                            tradeDialogOpen = false;
                        }
                    }
                } else if (b == 1) {
                    tradeDialogOpen = false;
                    Hero.removeFromBag(itemRow.uid);
                    player.addGold(itemRow.getValue(3) / sellDivisor);
                    buildListEntries();
                }
                Input.clear();
                return;
            }
            if (Input.isPressed(8192)) {
                tradeDialogOpen = false;
                Input.clear();
                return;
            } else {
                return;
            }
        }
        if (Input.isPressed(8192)) {
            System.arraycopy(backupLayer, 0, player.stats, 0, player.stats.length);
            popScreen();
            if (specialReturn) {
                if (returnToMap) {
                    returnToMap = false;
                    popScreen();
                    Game.setState((byte) 4);
                } else {
                    popScreen();
                    Game.setState((byte) 15);
                }
                specialReturn = false;
            } else {
                Game.setState((byte) 8);
            }
            Input.clear();
        } else if (Input.isPressed(1024) && !bagSwitchDisabled) {
            // * 键切换到背包
            System.arraycopy(backupLayer, 0, player.stats, 0, player.stats.length);
            popScreen();
            Game.setState((byte) 7);
            commandBuf[0] = 1;
            Input.clear();
            Input.keyState = 4096;
        }
        handlePagerKeys(iconData);
        if (goodsItems[b] == null || goodsItems[b].length <= 0) {
            return;
        }
        int result;
        if ((result = nextState(rowBytes[b])) == -1) {
            descScroll = 0;
            tradeDialogOpen = true;
            itemDescription = itemRow.getText(0);
            Input.clear();
            return;
        }
        if (result == -2) {
            Input.clear();
            return;
        }
        if (result == -5 || result == -4) {
            scrollX = 0;
            scrollTimer = 0;
        }
    }

    private static final void paintShop2(Graphics g) {
        // 取出当前商品分类
        byte category = iconData[0];
        // 选中光标指向的商品
        if (goodsItems[category] != null && goodsItems[category].length > 0) {
            itemRow = goodsItems[category][getPagerIndex(rowBytes[category])];
        } else {
            itemRow = null;
        }

        layoutRects = getSpriteGroup(67840);
        // 绘制背景
        drawBackdrop(g);
        // 绘制中央区域
        int industryY = layoutRects[8][2] - 2;
        int endY = layoutRects[15][2] + layoutRects[15][4];
        int industryH = endY - layoutRects[8][2];
        g.setColor(4731191); // 0x483137
        g.fillRect(32, industryY, 176, industryH);
        g.setColor(16768390); // 0xffdd86
        g.drawRect(32, industryY, 175, industryH - 1);
        g.setColor(16768390); // 0xffdd86
        currentRect = layoutRects[0];
        g.drawLine(currentRect[1], currentRect[2] + currentRect[4], currentRect[1] + currentRect[3],
                currentRect[2] + currentRect[4]);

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
            if (category == i) {
                drawRectFromArray(g, currentRect, 15975757);
                g.setColor(2627868);
                g.fillRect(currentRect[1] + 1, currentRect[2] + 1, currentRect[3] - 1, currentRect[4] + 2);
                g.setColor(15975757);
                // 左侧添加分隔线，上下延伸
                if (i == 0) {
                    g.drawLine(currentRect[1], currentRect[2], currentRect[1], currentRect[2] + currentRect[4] + 3);
                }
                Ui.drawText(g, buySellNames[i], currentRect[1] + currentRect[3] / 2,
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
        drawList(g, currentRect, rowBytes[category], goodsNames[category], goodsCounts[category], true);

        // 绘制金钱
        currentRect = layoutRects[13];
        fillRectFromArray(g, currentRect, 7426865);
        drawRectFromArray(g, currentRect, 15975757);
        currentRect = layoutRects[14];
        drawIconText(g, labels[5], currentRect, 2);
        drawSprite(g, 67840);

        currentRect = layoutRects[0];
        drawFrameSprites(g, 0, currentRect[1] + 20 - scrollOffset2, currentRect[2] + currentRect[4] / 2);
        drawFrameSprites(g, 1, currentRect[1] + currentRect[3] - 20 + scrollOffset2,
                currentRect[2] + currentRect[4] / 2);

        // 绘制列表位置
        drawSlotRow(g, goodsNames[category].length, getPagerIndex(rowBytes[category]), layoutRects[12], 8);

        // 绘制道具图标
        currentRect = layoutRects[7];
        drawSelectedItem(g, currentRect);

        // 与已装备的同类物品比较各项属性，绘制升降标记
        if (itemRow != null) {
            int itemType;
            itemType = itemRow.getValue(0);
            Equip equipped = player.equipped[itemType];
            if ((equipped == null || itemRow.getValue(6) > equipped.getValue(6)) && itemRow.getValue(6) > 0) {
                drawFrameSprites(g, 2, layoutRects[1][1] + layoutRects[1][3] / 2,
                        layoutRects[1][2] + layoutRects[1][4] / 2);
            } else if (equipped != null && itemRow.getValue(6) < equipped.getValue(6)) {
                drawFrameSprites(g, 3, layoutRects[1][1] + layoutRects[1][3] / 2,
                        layoutRects[1][2] + layoutRects[1][4] / 2);
            }
            if ((equipped == null || itemRow.getValue(7) > equipped.getValue(7)) && itemRow.getValue(7) > 0) {
                drawFrameSprites(g, 2, layoutRects[2][1] + layoutRects[2][3] / 2,
                        layoutRects[2][2] + layoutRects[2][4] / 2);
            } else if (equipped != null && itemRow.getValue(7) < equipped.getValue(7)) {
                drawFrameSprites(g, 3, layoutRects[2][1] + layoutRects[2][3] / 2,
                        layoutRects[2][2] + layoutRects[2][4] / 2);
            }
            if ((equipped == null || itemRow.getValue(1) > equipped.getValue(1)) && itemRow.getValue(1) > 0) {
                drawFrameSprites(g, 2, layoutRects[3][1] + layoutRects[3][3] / 2,
                        layoutRects[3][2] + layoutRects[3][4] / 2);
            } else if (equipped != null && itemRow.getValue(1) < equipped.getValue(1)) {
                drawFrameSprites(g, 3, layoutRects[3][1] + layoutRects[3][3] / 2,
                        layoutRects[3][2] + layoutRects[3][4] / 2);
            }
            if ((equipped == null || itemRow.getValue(5) > equipped.getValue(5)) && itemRow.getValue(5) > 0) {
                drawFrameSprites(g, 2, layoutRects[4][1] + layoutRects[4][3] / 2,
                        layoutRects[4][2] + layoutRects[4][4] / 2);
            } else if (equipped != null && itemRow.getValue(5) < equipped.getValue(5)) {
                drawFrameSprites(g, 3, layoutRects[4][1] + layoutRects[4][3] / 2,
                        layoutRects[4][2] + layoutRects[4][4] / 2);
            }
            if ((equipped == null || itemRow.getValue(2) > equipped.getValue(2)) && itemRow.getValue(2) > 0) {
                drawFrameSprites(g, 2, layoutRects[5][1] + layoutRects[5][3] / 2,
                        layoutRects[5][2] + layoutRects[5][4] / 2);
            } else if (equipped != null && itemRow.getValue(2) < equipped.getValue(2)) {
                drawFrameSprites(g, 3, layoutRects[5][1] + layoutRects[5][3] / 2,
                        layoutRects[5][2] + layoutRects[5][4] / 2);
            }
            if ((equipped == null || itemRow.getValue(8) > equipped.getValue(8)) && itemRow.getValue(8) > 0) {
                drawFrameSprites(g, 2, layoutRects[6][1] + layoutRects[6][3] / 2,
                        layoutRects[6][2] + layoutRects[6][4] / 2);
            } else if (equipped != null && itemRow.getValue(8) < equipped.getValue(8)) {
                drawFrameSprites(g, 3, layoutRects[6][1] + layoutRects[6][3] / 2,
                        layoutRects[6][2] + layoutRects[6][4] / 2);
            }
        }
        // 还原属性后预览所选物品，并滚动显示其文字
        if (goodsItems[category] != null && goodsItems[category].length > 0) {
            System.arraycopy(backupLayer, 0, player.stats, 0, player.stats.length);
            Equip equip = itemRow;
            if (equip.effects != null) {
                player.removeEquipStats(equip.effects);
            }
            g.setColor(16777215); // 0xffffff
            int nameWidth;
            if ((nameWidth = Ui.drawWrapped(g, equip.getText(0), scrollX, layoutRects[16],
                    Graphics.TOP | Graphics.LEFT)) > layoutRects[16][4]) {
                if (scrollTimer++ > 30) {
                    scrollX--;
                    if (scrollX < -nameWidth) {
                        scrollX = layoutRects[16][4];
                    }
                    if (scrollX == 0) {
                        scrollTimer = 0;
                    }
                }
            } else {
                scrollX = 0;
            }
        }

        // 滚动显示切换背包提示
        currentRect = layoutRects[15];
        Font font = g.getFont();
        g.setClip(currentRect[1], currentRect[2], currentRect[3], currentRect[4]);
        int infoLength = font.stringWidth("\u6309*\u952e\u5207\u6362\u5230\u80cc\u5305"); // 按*键切换到背包
        if (marqueeOffset++ > currentRect[3] + infoLength) {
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

            if (category == 0) {
                Ui.drawText(g, "\u8d2d\u4e70", currentRect[1] + 3, currentRect[2] + currentRect[4],
                        Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0); // 购买
            } else if (category == 1) {
                Ui.drawText(g, "\u5356\u51fa", currentRect[1] + 3, currentRect[2] + currentRect[4],
                        Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0); // 卖出
            }
            Ui.drawText(g, "\u53d6\u6d88", currentRect[1] + currentRect[3], currentRect[2] + currentRect[4],
                    Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0); // 取消

            currentRect = layoutRects[1];
            fillRectFromArray(g, currentRect, 2627868);
            Ui.drawText(g, itemRow.name, currentRect[1] + currentRect[3] / 2,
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
            if (descScroll > 0) {
                descScroll = 0;
            }
            if (descScroll < currentRect[4] - descHeight) {
                descScroll = currentRect[4] - descHeight;
            }
            descHeight = Ui.drawWrapped(g, itemDescription, descScroll, currentRect, Graphics.TOP | Graphics.LEFT);
            // 上下滚动箭头
            currentRect = layoutRects[3];
            if (descScroll < 0) {
                drawFrameSprites(g, 13, currentRect[1], currentRect[2]);
            }
            if (descScroll > layoutRects[2][4] - descHeight) {
                drawFrameSprites(g, 14, currentRect[1] + 1, currentRect[2] + currentRect[4]);
            }

            // 绘制总价
            currentRect = layoutRects[4];
            int cost = itemRow.getValue(3);
            if (category == 1) {
                cost /= displaySellDivisor;
            }
            g.drawString("\u603b\u4ef7\uff1a" + cost + "\u91d1", // 总价：金
                    currentRect[1] + (currentRect[3] >> 1),
                    currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);

            // 绘制拥有金钱
            currentRect = layoutRects[5];
            drawIconText(g, String.valueOf(player.attributes[11]), currentRect, 2);
            Sprite coinSprite = Sprite.instances[1];
            coinSprite.drawFrame(g, 21, iconIds[0], currentRect[1], currentRect[2] + (currentRect[4] >> 1),
                    false);
            coinSprite.advance((short) 21, iconIds);
        }
        drawSendingIndicator(g);
    }

    /** 初始化读档界面 */
    public static final void initLoadGame() {
        noSaveNotice = false;
        loadErrorNotice = false;
        saveSlot = 0;
        // 获取存档槽信息
        Game.readSaveSlots();
        slotNames = Game.getSaveSlotNames();
    }

    /**
     * 处理读档界面的输入逻辑.
     * 确认键读取所选存档，返回键退出，方向键切换存档槽.
     */
    public static final void updateLoadGame() {
        if (noSaveNotice) {
            if (tick > 0) {
                noSaveNotice = false;
            }
            return;
        }
        if (loadErrorNotice) {
            if (tick > 0) {
                loadErrorNotice = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            if (Game.saveSlotUsed[saveSlot]) {
                // 读取存档
                if (!Game.loadGame("DS_RMS_GAME", saveSlot + 1)) {
                    loadErrorNotice = true;
                    showDialog("\u5b58\u6863\u8bfb\u53d6\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0); // 存档读取错误！, 确认
                } else {
                    popScreen();
                    Game.enterState(Game.loadedState);
                }
            } else {
                noSaveNotice = true;
                showDialog("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863\uff01", "\u786e\u8ba4", null, 0); // 没有有效的存档！, 确认
            }
            Input.clear();
        } else if (Input.isPressed(8192)) {
            popScreen();
            Game.setState((byte) 2);
            Input.clear();
        } else if (Input.isPressed(8)) {
            saveSlot = 1;
            Input.clear();
        } else if (Input.isPressed(4)) {
            saveSlot = 0;
            Input.clear();
        }
    }

    /**
     * 绘制读档界面：标题与两个存档槽.
     * @param g 图形绘制上下文
     */
    public static final void paintLoadGame(Graphics g) {
        int i;
        layoutRects = getSpriteGroup(68096);
        // 绘制背景
        drawBackdrop(g);
        // 绘制标题
        currentRect = layoutRects[0];
        fillRectFromArray(g, currentRect, 7426865);
        drawRectFromArray(g, currentRect, 15975757);
        Ui.drawText(g, "\u8bfb\u53d6\u8bb0\u5f55", currentRect[1] + 10,
                currentRect[2] + (currentRect[4] - UiStyle.lineHeight) / 2, Graphics.TOP | Graphics.LEFT, 0xffffff, 0); // 读取记录
        // 绘制存档列表
        for (i = 1; i <= 2; i++) {
            currentRect = layoutRects[i];
            if (i - 1 == saveSlot) {
                fillRectFromArray(g, currentRect, 0);
                fillRectWithColor(g, currentRect[1] - 3, currentRect[2] - 3, currentRect[3], currentRect[4], 2627868);
                drawRectWithColor(g, currentRect[1] - 3, currentRect[2] - 3, currentRect[3], currentRect[4], 15975757);
                currentRect = layoutRects[i + 2];
                g.setColor(16777215);
                Ui.drawInBox(g, slotNames[i - 1], 0, currentRect[1] - 3, currentRect[2] - 3, currentRect[3],
                        currentRect[4], Graphics.HCENTER | Graphics.TOP);
            } else {
                fillRectFromArray(g, currentRect, 2627868);
                drawRectFromArray(g, currentRect, 15975757);
                currentRect = layoutRects[i + 2];
                g.setColor(16777215);
                Ui.drawInBox(g, slotNames[i - 1], 0, currentRect[1], currentRect[2], currentRect[3], currentRect[4],
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
        drawSprite(g, 68096);
    }

    /** 购买成功回调：按当前子界面 ID 分发 */
    public static final void dispatchPurchaseSuccess() {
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
        dialogPending = false;
        if (Game.musicId != -1) {
            Ui.release(Game.musicPlayer);
        }
    }

    /**
     * 服务菜单输入逻辑.
     * 确认后进入所选子界面，返回后回到游戏.
     */
    public static final void updateServiceMenu() {
        int key = handlePagerKeys(commandBuf);
        byte index = commandBuf[0];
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
            Input.clear();
            return;
        }
        if (key == -2) {
            popScreen();
            Game.setState((byte) 4);
            if (Game.soundOn) {
                if (Game.musicId >= 0) {
                    Game.playMusic(Game.musicId, Game.musicLoop);
                }
            } else if (Game.musicId != -1) {
                Ui.release(Game.musicPlayer);
            }
            Input.clear();
        }
    }

    /**
     * 绘制服务菜单，并在选中项上方显示说明文字.
     * @param g 图形绘制上下文
     */
    public static final void paintServiceMenu(Graphics g) {
        Game.paintWorld(g);
        if (dialogPending) {
            return;
        }
        drawSprite(g, 131840);
        // 绘制选中效果
        byte index = commandBuf[0];
        layoutRects = getSpriteGroup(131840);
        currentRect = layoutRects[index];
        g.setColor(16711680);
        g.drawRect(currentRect[1], currentRect[2], currentRect[3], currentRect[4]);
        g.drawRect(currentRect[1] + 1, currentRect[2] + 1, currentRect[3] - 2, currentRect[4] - 2);
        Ui.drawText(g, equipLabels[index], currentRect[1] + currentRect[3] / 2, currentRect[2] - 5,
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
        if (Input.isPressed(8192)) {
            popScreen();
            switch (Game.previousState) {
                case 8:
                    Game.setState((byte) 8);
                    break;
                default:
                    Game.setState((byte) 4);
                    break;
            }
            Input.clear();
        }
        int key = nextState(crystal);
        byte cmd = getPagerIndex(crystal);
        if (key == -1) {
            Input.clear();
            popScreen();
            switch (cmd) {
                case 0:
                    Game.entryMode = 2;
                    Game.setState((byte) 20);
                    break;
                case 1:
                    Game.entryMode = 2;
                    Game.setState((byte) 21);
                    break;
                case 2:
                    Game.setState((byte) 32);
                    break;
                case 3:
                    Game.setState((byte) 19);
                    break;
                case 4:
                    Game.setState((byte) 18);
                    setDialogState(-1, 1, -1);
                    break;
                case 5:
                    Game.setState((byte) 17);
                    setMode(1, -1, -1, 1);
                    break;
                case 6:
                    Game.setState((byte) 24);
                    break;
                case 7:
                    Game.setState((byte) 23);
                    break;
                case 8:
                    Game.setState((byte) 22);
                    break;
                case 9:
                    Game.setState((byte) 26);
                    break;
            }
        }
    }

}
