/*
 * Builds and drives a menu of links from SmsSender.extras. load parses the entries and chooses
 * between an image layout and a text-list layout. tick reads keys and rewraps the selected
 * description, and render draws the active layout plus a soft-key footer. Both modes share
 * selected, frame and descLines. List mode also keeps scrollState, rows, layout and scrollOffset,
 * which buildRows and drawList maintain through ShopScreen helpers. load must run before tick or
 * render.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {

    // === 数据字段 ===

    // 图标名称数组（对应子菜单项）
    public static String[] itemNames;
    // 图标图片数组（可用于显示图标）
    public static Image[] itemImages;
    // 菜单项总数
    public static int itemCount;
    // 菜单项描述文字
    public static String[] itemDescriptions;
    // 子菜单对应的URL数组
    public static String[] itemUrls;
    // 当前选中项描述的分行文本
    public static String[] descLines;
    // 是否使用图片图标模式
    public static boolean useImages = true;
    // UI图片数组
    public static Image uiImages[];
    // 按钮图片数组
    public static Image buttonImages[];
    // 面板图片数组
    public static Image panelImages[];
    // 右软键显示“返回”而不是“退出游戏”
    public static boolean hasBackButton;
    // 当前选中的索引
    public static int selected;
    // 帧计数器
    public static int frame;
    // 屏幕宽度
    public static int screenWidth = 240;
    // 屏幕高度
    public static int screenHeight = 320;
    // 标题字体
    public static final Font titleFont = UiStyle.smallFont;
    // 小字体
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // 行高
    public static final int lineHeight = UiStyle.lineHeight;
    // 滚动状态数组
    public static byte[] scrollState = new byte[9];
    // 行数据
    public static String[][] rows;
    // 滚动偏移
    public static int scrollOffset;
    // 布局信息
    public static int[][] layout;

    /**
     * After the mode flag at index 0, each entry takes three consecutive strings: name,
     * description and URL. With 7 strings, itemCount is 7/3 = 2; entry 0 reads indices 1 to 3 and
     * entry 1 reads 4 to 6, and any remainder is ignored.
     */
    public static final void load(){
        itemCount = SmsSender.extras.length / 3;
        itemNames = new String[itemCount];
        itemImages = new Image[itemCount];
        itemDescriptions = new String[itemCount];
        itemUrls = new String[itemCount];
        uiImages = new Image[5];
        buttonImages = new Image[3];
        panelImages = new Image[3];
        // Image mode is chosen only by the exact strings "true" or "TRUE"; any other value selects
        // the text list.
        if ((SmsSender.extras[0].equals("true")) || (SmsSender.extras[0].equals("TRUE"))) {
            useImages = true;
        } else {
            useImages = false;
        }
        for (int i = 0; i < itemCount; i++) {
            itemNames[i] = SmsSender.extras[i * 3 + 1];
            if (useImages) {
                itemImages[i] = TextRenderer.loadImage(SmsSender.extras[i * 3 + 1]);
                // One missing icon switches the whole menu to list mode. Later entries then skip
                // image loading, and the rows are built below.
                if (itemImages[i] == null) {
                    useImages = false;
                }
            }
            itemDescriptions[i] = SmsSender.extras[i * 3 + 1 + 1];
            itemUrls[i] = SmsSender.extras[i * 3 + 2 + 1];
        }

        if (useImages) {
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = TextRenderer.loadImage("320-" + (i + 1));
            }
            for (int i = 0; i < buttonImages.length; i++) {
                // Cuts three 11x19 frames from uiImages[3] at x = 0, 12 and 24. The panels below
                // are three 125x56 cuts from uiImages[1] at y = 0, 57 and 114.
                buttonImages[i] = Image.createImage(uiImages[3], i * 12, 0, 11, 19, 0);
            }
            for (int i = 0; i < panelImages.length; i++) {
                panelImages[i] = Image.createImage(uiImages[1], 0, i * 57, 125, 56, 0);
            }
        }else {
            buildRows();
        }

        selected = 0;

        // Only the first load wraps here, because tick rewraps the selected description every
        // frame.
        if (descLines == null) {
            descLines = wrapText(itemDescriptions[selected], smallFont, screenWidth - 30);
        }
    }

    public static final void unload() {
        itemImages = null;
        uiImages = null;
        buttonImages = null;
        panelImages = null;
    }

    public static final void render(Graphics g) {
        clearBackground(g, 0, screenWidth, screenHeight);
        if(useImages){
            g.drawImage(itemImages[selected], screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(uiImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(uiImages[4], screenWidth >> 1, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);

            g.drawImage(buttonImages[frame % 3], 7, 71, Graphics.LEFT | Graphics.TOP);
            // A second copy of the animated button sits near the right edge at x = 223 and is
            // drawn with transform value 2.
            drawSprite(g, buttonImages[frame % 3], 0, 0, 11, 19, 240 - 17, 70, Graphics.LEFT | Graphics.TOP, 2);
            g.drawImage(panelImages[frame % 3], 240, 150, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(uiImages[2], 0, 150, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 240, 240, 65);
            // Text taller than the 65-pixel clip, counted at 20 pixels per line, starts scrolling
            // after 15 frames. It rises 2 pixels per frame from the bottom of the screen.
            if ((frame > 15) && (descLines.length * 20 > 65)) {
                drawLines(g, descLines, 41, screenHeight - frame * 2, 14143461, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                drawLines(g, descLines, 41, 239, 14143461, 0, Graphics.LEFT | Graphics.TOP);
            }

            // Restarts the cycle once the text has passed. With 5 lines (100 pixels), frame resets
            // at 100, when y is 320 - 200 = 120, above the clip. Short texts reset the same way;
            // for example, 3 lines reset at frame 80.
            if ((frame * 2 - 100 >= descLines.length * 20)) {
                frame = 0;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }else {
            drawList(g, scrollState, rows, itemDescriptions);
        }
        g.setClip(0, 0, 240, 320);

        if (hasBackButton) {
            drawFooter(g, "访问网站", "返回");
        } else {
            drawFooter(g, "访问网站", "退出游戏");
        }
    }


    /**
     * List mode shows names only, with an empty second column. The pager's page size is the list
     * box height divided by a row height of lineHeight + 4.
     */
    public static final void buildRows() {
        rows = new String[itemCount][2];
        for (int i = 0; i < rows.length; i++) {
            rows[i][0] = itemNames[i];
            rows[i][1] = "";
        }
        layout = createLayout(0, 0, 240, 320);
        ShopScreen.initPager(scrollState, rows.length, (layout[1][4] / (lineHeight + 4)), (byte) 0, (byte) 1, lineHeight + 4);
    }

    /**
     * 绘制子菜单列表
     * 该方法负责绘制子菜单项列表、滚动条和当前选中项的信息
     * 
     * @param g Graphics对象，用于绘制
     * @param scrollState 滚动状态数组，包含页码、页大小等信息
     * @param rows 行数据
     * @param descriptions 各项的描述文字
     */
    public static final void drawList(Graphics g, byte[] scrollState, String[][] rows, String[] descriptions) {
        g.setClip(0, 0, 240, 320);
        ShopScreen.fillRectFromArray(g, layout[1], 0x28191C);
        ShopScreen.drawBevel(g, layout[1], 1);
        ShopScreen.fillRectFromArray(g, layout[2], 0x28191C);
        ShopScreen.drawBevel(g, layout[2], 1);

        ShopScreen.drawList(g, layout[1], scrollState, rows, null, true);

        ShopScreen.fillRectFromArray(g, layout[3], 0x715331);
        ShopScreen.fillRectFromArray(g, layout[3], 0xA67938);

        // The scrollbar thumb is the track height divided by the pager count, offset by the
        // selected index. With a 70-pixel track, 5 entries and index 2, the thumb is 14 high and
        // starts at track top + 28.
        int thumbHeight = layout[3][4] / ShopScreen.getPagerCount(scrollState);
        int thumbY = layout[3][2] + ShopScreen.getPagerIndex(scrollState) * layout[3][4] / ShopScreen.getPagerCount(scrollState);
        ShopScreen.fillRectWithColor(g, layout[3][1], thumbY, layout[3][3], thumbHeight, 0xFFDD86);
        g.setColor(0xFFFFFF);
        int textHeight = TextRenderer.drawWrapped(g, descriptions[ShopScreen.getPagerIndex(scrollState)], scrollOffset, layout[2], Graphics.HCENTER | Graphics.TOP);
        // The value returned by drawWrapped is treated as the text height. Text taller than the
        // box creeps up one pixel per frame, and once it is a full text height above the top it
        // restarts from the box's bottom edge. Text that fits stays at offset 0.
        if (textHeight > layout[2][4]) {
            if (--scrollOffset < -textHeight) {
                scrollOffset = layout[2][4];
            }
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * Each rectangle is stored as {unused, x, y, width, height}: 0 is the frame, 1 the list, 2 the
     * description box and 3 the scrollbar track, all derived from width and height. For 240x320
     * this gives frame 30,40,180x240; list 31,41,177x74; track 199,43,6x70; and description
     * 31,120,177x160.
     */
    public static final int[][] createLayout(int x, int y, int width, int height) {
        int[][] rects = new int[4][5];
        (rects[0])[1] = width / 8;
        (rects[0])[2] = height / 8;
        (rects[0])[3] = width * 3 / 4;
        (rects[0])[4] = height * 3 / 4;
        (rects[1])[1] = width / 8 + 1;
        (rects[1])[2] = height / 8 + 1;
        (rects[1])[3] = (rects[0])[3] - 3;
        (rects[1])[4] = (rects[0])[4] / 3 - 6;
        (rects[3])[1] = (rects[1])[1] + (rects[1])[3] - 9;
        (rects[3])[2] = (rects[1])[2] + 2;
        (rects[3])[3] = 6;
        (rects[3])[4] = (rects[1])[4] - 4;
        (rects[2])[1] = width / 8 + 1;
        (rects[2])[2] = (rects[1])[2] + (rects[1])[4] + 5;
        (rects[2])[3] = (rects[0])[3] - 3;
        (rects[2])[4] = (rects[0])[4] * 2 / 3;
        return rects;
    }

    public static final void tick() {
        frame++;
        if (useImages){
            handleKeys(itemCount);
        }else {
            // Any list-key result other than -3 restarts the description scroll from the top.
            if (ShopScreen.handleListKeys(scrollState) != -3) {
                scrollOffset = 0;
            }
            handleKeys(itemCount);
            // In list mode the pager decides the selection, overriding whatever handleKeys did to
            // selected.
            selected = ShopScreen.getPagerIndex(scrollState);
        }

        // Rewrapped every tick so descLines always matches the current selection, with 30 pixels
        // of margin.
        descLines = wrapText(itemDescriptions[selected], smallFont, screenWidth - 30);
    }

    public static final void handleKeys(int count) {
        // Up and down wrap around the ends; with 3 entries, moving up from 0 selects 2. Both keys
        // reset frame so the description animation restarts.
        if (KeyInput.isPressed(5)) {
            frame = 0;
            selected = (selected == 0 ? count - 1 : --selected);
        } else if (KeyInput.isPressed(10)) {
            frame = 0;
            selected = (selected == (count - 1) ? 0 : ++selected);
        }

        if (KeyInput.isPressed(4096)) {
            try {
                // A ConnectionNotFoundException from the platform request is ignored, and the menu
                // stays open.
                CMIDlet.instance.platformRequest(itemUrls[selected]);
            } catch (ConnectionNotFoundException e) {
            }
        } else if (KeyInput.isPressed(40960)) {
            // The right soft key goes to CommandSender.BACK_SCREEN when a back target exists;
            // otherwise it calls CommandSender.release().
            if (hasBackButton) {
                CommandSender.setState(CommandSender.BACK_SCREEN);
            } else {
                CommandSender.release();
            }
        }
    }


    public static final void drawLines(Graphics g, String[] lines, int baselineX, int baselineY, int color, int borderColor, int anchor) {
        int i = 0;
        for (; i < lines.length; i++) {
            drawText(g, lines[i], baselineX, baselineY + lineHeight * i, color, borderColor, anchor);
        }
    }

    public static final void drawText(Graphics g, String text, int x, int y, int color, int borderColor, int anchor) {
        // An x of -1 centres the text on the screen using titleFont's width.
        if (x == -1) {
            x = (screenWidth - titleFont.stringWidth(text)) / 2;
        }
        g.setFont(titleFont);
        // A non-negative borderColor draws four copies offset one pixel left, right, up and down
        // to outline the text. A negative value skips the outline.
        if (borderColor >= 0) {
            g.setColor(borderColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawFooter(Graphics g, String leftText, String rightText) {
        // Both labels sit lineHeight above the bottom, anchored to the left and right screen
        // edges, with a black outline.
        drawText(g, leftText, 0, screenHeight - lineHeight, 0xFFFFFF, 0, Graphics.LEFT | Graphics.TOP);
        drawText(g, rightText, screenWidth, screenHeight - lineHeight, 0xFFFFFF, 0, Graphics.RIGHT | Graphics.TOP);
    }

    public static final void drawSprite(Graphics g, Image img, int crop_x, int crop_y, int crop_w, int crop_h, int draw_x, int draw_y, int anchor, int transform) {
        CommandSender.drawRegion(g, img, crop_x, crop_y, crop_w, crop_h, draw_x, draw_y, anchor, transform);
    }

    public static final void clearBackground(Graphics g, int x, int width, int height) {
        g.setColor(0x483137);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // 按宽度折行，'|' 强制换行；无内容时返回空数组
    public static final String[] wrapText(String text, Font f, int width) {
        Vector<String> vector = new Vector<String>(10, 5);
        final char lineEndChar = '|';
        StringBuffer line = new StringBuffer();
        int textLen;
        int i = 0;
        for (textLen = text.length(); i < textLen;) {
            char ch;

            // '|' ends the current line even when it is empty, so "a||b" yields "a", "", "b".
            if ((ch = text.charAt(i)) == lineEndChar) {
                vector.addElement(line.toString());
                line.delete(0, line.length());
                i++;
                continue;
            }
            // The line is flushed before a character that would overflow, so a glyph wider than
            // width gets a line of its own. When that glyph comes first, an empty line is emitted
            // before it.
            if (f.stringWidth(line.toString()) + f.charWidth(ch) > width) {
                vector.addElement(line.toString());
                line.delete(0, line.length());
            }
            line.append(ch);
            i++;
        }
        // Keeps the trailing partial line. A trailing '|' adds no extra empty line, and empty text
        // yields an empty array.
        if (i == textLen) {
            if (line.length() > 0) {
                vector.addElement(line.toString());
            }
        }
        if ((i = vector.size()) > 0) {
            String[] lines = new String[i];
            for (int k = 0; k < i; k++) {
                lines[k] = vector.elementAt(k);
            }
            return lines;
        }
        return new String[0];
    }

    static {
        // 未使用的表
        int[] order = { 0, 6, 3, 5, 2, 1, 7, 4 };
        int[] angles = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };
        new Vector<>(1);
    }
}
