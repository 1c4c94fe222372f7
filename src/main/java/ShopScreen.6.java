public final class ShopScreen {

    private static int[][] layoutRects;
    private static int[] currentRect;
    public static byte[] categoryBytes;
    public static int[] categoryCosts;
    public static String[] labels = new String[12];
    public static boolean craftFailed;
    public static boolean craftSucceeded;

    public static boolean confirmed;
    public static boolean craftPending;
    public static boolean crafting;
    public static boolean confirmBuyOne;
    public static boolean confirmBuyTwo;
    public static boolean buyConfirmPending;
    public static boolean buyCancelled;
    public static int buyIndex;
    public static boolean bagMode;
    public static boolean bagNotice;
    public static boolean bought;
    public static boolean buyDone;
    public static boolean buyFailed;
    public static boolean bagFullNotice;
    public static short[] iconIds;
    public static short[] costs;

    public static byte[] commandBuf;
    public static byte[] shopCursor;

    public static int tick;
    public static int screenState;
    public static int selectedIndex;
    public static int hoverIndex;
    public static short[][][][] frameSprites;
    public static final short[] attrIndices;
    public static boolean loaded;
    public static boolean closing;
    public static final String[][] shopMenuItems;
    public static final String[] buttonLabels;

    public static final void drawShopMenu(javax.microedition.lcdui.Graphics gfx) {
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

        currentRect = layoutRects[7];
        drawList(gfx, currentRect, shopCursor, shopMenuItems, null, true);

        currentRect = layoutRects[2];
        drawPager(gfx, getPagerCount(shopCursor), getPagerIndex(shopCursor), currentRect, 8);

        currentRect = layoutRects[4];
        drawIconText(gfx, labels[5], currentRect, 2);
    }

    public static final void setMode(int newMode, int dummy1, int dummy2, int dummy3) {
        mode = newMode;
    }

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

    public static final void handleInput(int keyCode) {
        if (noticePending) {
            if (tick > 0) {
                noticePending = false;
            }
            return;
        }

        if (busy) return;

        if (resultDialogOpen) {
            if (tick == 1) {
                resultDialogOpen = false;
                switch (mode) {
                    default:
                    case 1:
                        return;
                    }
            } else if (tick == 2) {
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
            if (tick > 0) {
                failDialogOpen = false;
            }
            return;
        }

        if (keyCode == 8192 || KeyInput.isPressed(8192)) {
            popScreen();
            CommandSender.send(CommandSender.backCode);
            KeyInput.clear();
        }

        if (CommandSender.lastCode == 17) {
            switch (mode) {
                case 1:
                    popScreen();
                    CommandSender.send((byte) 27);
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
                TextRenderer.drawTextInRect(gfx, chargeText, 0, currentRect, 20);
                break;
            default:
                break;
        }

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
                dots = new StringBuffer().append(dots).append(".").toString();
            }
            TextRenderer.drawText(gfx, dots, 120, (320 - UiStyle.fontHeight) / 2, 17, 0xffffff, 0);
        }
    }

    public static boolean busy;
    public static boolean noticePending;
    public static int dotTick;
    public static int mode;
    public static final int[] panelBounds;
    public static String chargeText;
    public static boolean resultDialogOpen;
    public static boolean failDialogOpen;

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
                dots = new StringBuffer().append(dots).append(".").toString();
            }
            TextRenderer.drawText(gfx, dots, 120, (320 - UiStyle.fontHeight) / 2, 17, 0xffffff, 0);
        }
    }

    public static final void onChargeSuccess() {
        busy = false;
        resultDialogOpen = true;
        String msg = null;
        String btn1 = null;
        Object btn2 = null;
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
        Object btn2 = null;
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

    public static final void updateLevelUpDialog() {
        if (busy) return;

        if (levelNoticeOpen && tick > 0) {
            levelNoticeOpen = false;
        }

        if (levelDialogOpen) {
            if (tick == 1) {
                if (dialogType == 1) {
                    levelDialogOpen = false;
                }
            } else if (tick == 2 && dialogType == 1) {
                levelDialogOpen = false;
            }
            return;
        }

        if (levelConfirmOpen) {
            if (tick == 1) {
                popScreen();
                if (dialogType == 1) {
                    CommandSender.send(CommandSender.backCode);
                }
                levelConfirmOpen = false;
            } else if (tick == 2) {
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
                CommandSender.send((byte) 15);
                KeyInput.clear();
            }
        }
    }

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
            TextRenderer.drawTextInRect(gfx, SmsSender.hints[3], 0, currentRect, 20);

            drawSending(gfx);
        } else if (dialogType == 2) {
            drawSending(gfx);
        }
    }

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
            showDialog(new StringBuffer().append("\u8d2d\u4e70\u6210\u529f\uff01\u5f53\u524d\u7ea7\u522b").append(level).append("\u7ea7\u3002").toString(), "\u786e\u5b9a", null, 0);
        }
        refreshPanel();
    }

    public static final void onLevelInfo() {
        busy = false;
        levelConfirmOpen = false;
        showDialog(new StringBuffer().append("\u4f60\u5f53\u524d").append(CommandSender.hero.stats[0]).append("\u7ea7").toString(), "\u786e\u5b9a", null, 0);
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
    public static boolean doubleExpPending;
    public static boolean doubleExpConfirmOpen;
    public static boolean doubleExpActive;

    public static final void updateDoubleExp() {
        if (doubleExpActive) {
            if (tick > 0) {
                doubleExpActive = false;
                CommandSender.send(CommandSender.backCode);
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
            if (tick > 0) {
                doubleExpPending = false;
            }
            return;
        }

        if (doubleExpConfirmOpen) {
            if (tick == 1) {
                doubleExpConfirmOpen = false;
                popScreen();
                CommandSender.send((byte) 17);
            } else if (tick == 2) {
                doubleExpConfirmOpen = false;
            }
            return;
        }

        if (KeyInput.isPressed(20480)) {
            CommandSender.dispatch(4);
        } else if (KeyInput.isPressed(8192)) {
            KeyInput.clear();
            popScreen();
            CommandSender.send((byte) 15);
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
        TextRenderer.drawTextInRect(gfx, SmsSender.hints[4], 0, currentRect, 20);

        drawSending(gfx);
    }

    public static final void onDoubleExpBought() {
        busy = false;
        doubleExpPending = true;
        Hero.doubleExp = true;
        CommandSender.saveFlag("DS_RMS_CHARGE", 1);
        showDialog("\u53cc\u500d\u7ecf\u9a8c\u4ee5\u4e3a\u4f60\u5f00\u542f", "\u786e\u5b9a", null, 0);
        refreshDoubleExpView();
    }

    public static final void onUnfinishedSms() {
        busy = false;
        doubleExpConfirmOpen = false;
        showDialog(new StringBuffer().append("\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6240\u6709\u77ed\u4fe1\uff0c\u5df2\u5c06\u4f60\u7684\u6d88\u8d39\u8f6c\u6362\u6210").append(SmsSender.sentCount * SmsSender.repeats[0]).append("\u653e\u5165\u4f60\u7684\u94b1\u5305").toString(), "\u786e\u5b9a", null, 0);
        player.addGold(SmsSender.sentCount * SmsSender.repeats[0]);
        refreshDoubleExpView();
    }

    public static int animCounter;
    public static boolean buySuccess;
    public static boolean buyFailedNotice;
    private static boolean boughtDialogOpen;
    private static boolean coinDialogOpen;
    private static boolean petFullDialogOpen;
    private static boolean confirmPanelOpen;
    private static Hero player;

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

    public static final int[] levelIds;
    public static final int[] buttonRect;
    public static byte[] levelBytes;
    public static String[][] levelNames;

    public static final void initPetList() {
        boughtDialogOpen = false;
        coinDialogOpen = false;
        petFullDialogOpen = false;
        confirmPanelOpen = false;
        refreshPetList();
        // Each row: unit name and its price in gold
        levelNames = new String[levelIds.length][2];
        for (int i = 0; i < levelNames.length; i++) {
            levelNames[i][0] = Summon.unitNames[levelIds[i]];
            levelNames[i][1] = new StringBuffer().append(buttonRect[i]).append("G").toString();
        }
    }

    public static final void refreshPetList() {
        refreshInfoLabels();
    }

    public static final void updatePetShop() {
        if (busy) return;

        if (buySuccess && tick > 0) {
            buySuccess = false;
        }
        if (buyFailedNotice && tick > 0) {
            buyFailedNotice = false;
        }
        if (boughtDialogOpen) {
            if (tick > 0) {
                boughtDialogOpen = false;
            }
            return;
        }
        if (petFullDialogOpen) {
            if (tick > 0) {
                petFullDialogOpen = false;
            }
            return;
        }

        if (confirmPanelOpen) {
            if (coinDialogOpen) {
                if (tick == 1) {
                    coinDialogOpen = false;
                    busy = true;
                    CommandSender.dispatch(0);
                } else if (tick == 2) {
                    coinDialogOpen = false;
                }
                return;
            }

            if (KeyInput.isPressed(4096)) {
                if (player.getGold() >= buttonRect[getPagerIndex(levelBytes)]) {
                    switch (Summon.summon(levelIds[getPagerIndex(levelBytes)], -1)) {
                        default:
                            break;
                        case 0:
                            boughtDialogOpen = true;
                            showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
                            player.addGold(-(buttonRect[getPagerIndex(levelBytes)]));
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
            CommandSender.send((byte) 15);
            KeyInput.clear();
        } else if (KeyInput.isPressed(1024)) {
            popScreen();
            CommandSender.send((byte) 7);
            commandBuf[0] = 4;
            KeyInput.clear();
            KeyInput.state = 4096;
        }

        int selected;
        if ((selected = nextState(levelBytes)) == -1) {
            KeyInput.clear();
            confirmPanelOpen = true;
        }
    }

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
        drawList(gfx, currentRect, levelBytes, levelNames, null, true);

        currentRect = layoutRects[2];
        drawPager(gfx, getPagerCount(shopCursor), getPagerIndex(shopCursor), currentRect, 8);

        currentRect = layoutRects[4];
        drawIconText(gfx, labels[5], currentRect, 2);

        currentRect = layoutRects[1];
        currentRect = layoutRects[5];

        // Pick the preview sprite for the selected entry
        byte selected = getPagerIndex(levelBytes);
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
        petSprite.draw(gfx, petAction, costs[0], currentRect[1] + animCounter, currentRect[2] + (currentRect[4] >> 1), petDirection == 3);
        petSprite.setFrame((short) petAction, costs);

        short[] bounds = petSprite.getBounds((byte) 1, petAction, costs[0]);

        // Walk the preview back and forth inside the panel
        if (animCounter > currentRect[1] + currentRect[3] - 65) {
            petDirection = 2;
        }
        if (animCounter <= bounds[2] - bounds[0]) {
            petDirection = 3;
        }

        if (petDirection == 3) {
            petAction = 3;
            switch (selected) {
                default:
                    System.out.println("error!!select charge pet index for show");
                    break;
                case 0:
                    animCounter = animCounter + 1;
                    break;
                case 1:
                case 2:
                    animCounter = animCounter + 3;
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
                    animCounter = animCounter - 1;
                    break;
                case 1:
                case 2:
                    animCounter = animCounter - 3;
                    break;
            }
        }

        if (confirmPanelOpen) {
            layoutRects = getSpriteGroup(68353);
            fillRectFromArray(gfx, layoutRects[0], 0x483137);
            drawRectFromArray(gfx, layoutRects[0], 0xffdd86);

            String petName = levelNames[levelBytes[0]][0];
            int price = buttonRect[levelBytes[0]];
            int amount = 1;

            currentRect = layoutRects[0];
            TextRenderer.drawText(gfx, petName, currentRect[1] + currentRect[3] / 2, currentRect[2] + (currentRect[4] - UiStyle.fontHeight) / 2, 17, 0xffffff, 0);

            currentRect = layoutRects[1];
            petSprite.draw(gfx, 5, costs[0], currentRect[1] + (currentRect[3] >> 1), currentRect[2] + currentRect[4], petDirection == 3);

            currentRect = layoutRects[6];
            int totalCost = amount * price;
            gfx.drawString(new StringBuffer().append("\u603b\u4ef7\uff1a").append(totalCost).append("\u91d1").toString(), currentRect[1] + (currentRect[3] >> 1), currentRect[2] + (currentRect[4] - UiStyle.fontHeight) / 2, 17);

            currentRect = layoutRects[2];
            drawIconText(gfx, String.valueOf(player.stats[11]), currentRect, 2);

            Sprite coinSprite = Sprite.sprites[1];
            coinSprite.draw(gfx, 21, iconIds[0], currentRect[1], currentRect[2] + (currentRect[4] >> 1), false);
            coinSprite.setFrame((short) 21, iconIds);

            currentRect = layoutRects[0];
            TextRenderer.drawText(gfx, "\u8d2d\u4e70", currentRect[1] + 3, currentRect[2] + currentRect[4], 36, 0xffffff, 0);
            TextRenderer.drawText(gfx, "\u53d6\u6d88", currentRect[1] + currentRect[3], currentRect[2] + currentRect[4], 40, 0xffffff, 0);
        }

        drawSendingIndicator(gfx);
    }

    public static final void drawStatusBars(javax.microedition.lcdui.Graphics gfx, int dummy) {
        Object unused = null;
        drawSprite(gfx, 131072);
        int[][] sprites = getSpriteGroup(131072);

        // Black out the empty part of each bar
        int hpWidth = CommandSender.hero.stats[4] * sprites[0][3] / CommandSender.hero.stats[5];
        gfx.setColor(0x0);
        gfx.fillRect(sprites[0][1] + hpWidth, sprites[0][2], sprites[0][3] - hpWidth, sprites[0][4]);

        int mpWidth = CommandSender.hero.stats[6] * sprites[1][3] / CommandSender.hero.stats[7];
        gfx.setColor(0x0);
        gfx.fillRect(sprites[1][1] + mpWidth, sprites[1][2], sprites[1][3] - mpWidth, sprites[1][4]);

        if (flashTime > 0) {
            flashTime--;
        }
        if (flashTime > 0) {
            gfx.setColor(0xffffff);
            gfx.fillRect(sprites[1][1], sprites[1][2], mpWidth, sprites[1][4]);
        }

        int expWidth = CommandSender.hero.stats[10] * sprites[2][3] / CommandSender.hero.stats[23];
        gfx.setColor(0x0);
        gfx.fillRect(sprites[2][1] + expWidth, sprites[2][2], sprites[2][3] - expWidth, sprites[2][4]);

        int[][] mapSprites = getSpriteGroup(131328);

        if (!CommandSender.scrollBack) {
            if (CommandSender.scrollX < mapSprites[0][3]) {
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
        drawMapMarkers(gfx, mapSprites[0]);

        gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());

        Hero.render(gfx);
    }

    public static final void addShakeTime() {
        flashTime += 8;
        if (flashTime > 8) {
            flashTime = 8;
        }
    }

}
