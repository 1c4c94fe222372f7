/*
 * Holds static drawing and utility helpers shared by the screens. Wrapped text measures each line,
 * then draws it character by character. Angle helpers work in 256 steps per turn. Rectangles are
 * arrays laid out {type, x, y, w, h}, and array I/O writes a short length before the elements.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 绘制与工具方法：描边文字、折行文字、半透明填充、面板、图片、随机数、角度、矩形与数组读写
 */
public final class TextRenderer {
	static final Random random = new Random();

	/** 描边文字：outline为描边色，color为文字色 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		g.setFont(UiStyle.smallFont);
		g.setColor(outline);
		// Drawing the string one pixel off in four directions gives a one-pixel outline.
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * 在矩形{_,x,y,w,h}内折行绘制文字，裁剪到矩形，向下偏移dy；
	 * [/c=RGB]换颜色，'|'或'&'换行；返回文字总高度
	 */
	public static int drawWrapped(Graphics g, String s, int dy, int[] r, int anchor) {
		Font f = UiStyle.smallFont;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// The clip and color are saved so they can be restored after clipping to the rectangle.
		int c0 = g.getColor(), c = c0, y = r[2] + dy, n = s.length(), i = 0;
		g.setFont(f);
		g.clipRect(r[1], r[2], r[3], r[4]);
		while (i < n) {
			// 量出一行
			int e = i, w = 0;
			// Color tags have no width. At least one character is taken per line, even if it
			// overflows, so the loop always advances.
			while (e < n && s.charAt(e) != '|' && s.charAt(e) != '&') {
				if (s.startsWith("[/c=", e)) {
					e = s.indexOf(']', e) + 1;
					continue;
				}
				int k = f.charWidth(s.charAt(e));
				if (w + k > r[3] && w > 0) break;
				w += k;
				e++;
			}
			// Centering uses the measured width of the line.
			int x = (anchor & Graphics.HCENTER) != 0 ? r[1] + (r[3] - w) / 2 : r[1];
			for (; i < e; i++) {
				if (s.startsWith("[/c=", i)) {
					int k = s.indexOf(']', i);
					// The color is parsed as a decimal integer, so [/c=16777215] gives white.
					c = Integer.parseInt(s.substring(i + 4, k));
					i = k;
					continue;
				}
				g.setColor(c);
				g.drawChar(s.charAt(i), x, y, Graphics.LEFT | Graphics.TOP);
				x += f.charWidth(s.charAt(i));
			}
			// Consumes the line separator so the next line starts after it.
			if (i < n && (s.charAt(i) == '|' || s.charAt(i) == '&')) i++;
			y += f.getHeight();
		}
		g.setClip(cx, cy, cw, ch);
		g.setColor(c0);
		// Returns lines times font height, so 3 lines of 16 px give 48 whatever dy is.
		return y - r[2] - dy;
	}

	/** 在框内折行绘制文字 */
	public static int drawTextInBox(Graphics g, String s, int dy, int x, int y, int w, int h, int anchor) {
		return drawWrapped(g, s, dy, new int[] { 0, x, y, w, h }, anchor);
	}

	/** ARGB填充：alpha为0时不透明填充 */
	public static void fillColorRect(Graphics g, int x, int y, int w, int h, int argb) {
		// Zero alpha fills opaque. Otherwise one row buffer is blended h times through drawRGB.
		if (argb >>> 24 == 0) {
			g.setColor(argb);
			g.fillRect(x, y, w, h);
			return;
		}
		int[] row = new int[w];
		for (int i = 0; i < w; i++) row[i] = argb;
		for (int j = 0; j < h; j++) g.drawRGB(row, 0, w, x, y + j, w, 1, true);
	}

	public static void fillColorRect(Graphics g, int[] r, int argb) {
		fillColorRect(g, r[1], r[2], r[3], r[4], argb);
	}

	/** 面板：底色加立体边框 */
	public static void drawPanel(Graphics g, int[] r, int style) {
		ShopScreen.fillRectFromArray(g, r, 0x28191C);
		ShopScreen.drawBevel(g, r, style);
	}

	/** 弹出一条消息 */
	public static void show(String s) {
		ShopScreen.showDialog(s, "确定", null, 0);
	}

	/** 停止并关闭播放器 */
	public static void release(Player p) {
		try {
			// Exceptions, including a null player, are swallowed.
			p.close();
		} catch (Exception e) {
		}
	}

	/** 按短名读图片，失败返回null */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/sms/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	/** [0,n)内的随机数 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/** 百分之p的机会 */
	public static boolean chance(int p) {
		return chance(p, 100);
	}

	/** a/b的机会 */
	public static boolean chance(int a, int b) {
		// chance(3) is randomInt(100) < 3, a 3 percent chance.
		return randomInt(b) < a;
	}

	/** 256步角度的速度分量 */
	public static int computeVelocityX(int speed, int angle) {
		// A full turn is 256 steps and the result is rounded: speed 5 at angle 32 gives 3.54,
		// which becomes 4.
		return (int) Math.floor(speed * Math.cos(angle * Math.PI / 128) + 0.5);
	}

	public static int computeVelocityY(int speed, int angle) {
		return (int) Math.floor(speed * Math.sin(angle * Math.PI / 128) + 0.5);
	}

	/** (px,py)是否在以(cx,cy)为圆心、朝向facing、张角arc(256步)、半径radius的扇形内 */
	public static boolean inArc(int facing, int cx, int cy, int arc, int radius, int px, int py) {
		int dx = px - cx, dy = py - cy;
		double d = Math.sqrt(dx * dx + dy * dy), a = facing * Math.PI / 128;
		// Compares the projection onto the facing with the distance times the cosine of half the
		// arc; arc 64 allows about 45.7 degrees each side.
		return d <= radius && dx * Math.cos(a) + dy * Math.sin(a) >= d * Math.cos((arc + 1) * Math.PI / 256);
	}

	/** 矩形{_,x,y,w,h}是否相交 */
	public static boolean intersects(short[] a, short[] b) {
		// Edges are half-open, so boxes that only touch do not intersect.
		return a[1] < b[1] + b[3] && b[1] < a[1] + a[3] && a[2] < b[2] + b[4] && b[2] < a[2] + a[4];
	}

	/** 平移矩形 */
	public static void offsetRect(short[] r, int dx, int dy) {
		r[1] += dx;
		r[2] += dy;
	}

	/** 数组读写：先写长度 */
	public static void writeShorts(short[] a, DataOutputStream out) throws IOException {
		// The length is written as a short, which readShorts and readInts read back first.
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) out.writeShort(a[i]);
	}

	public static void writeInts(int[] a, DataOutputStream out) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) out.writeInt(a[i]);
	}

	public static short[] readShorts(DataInputStream in) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) a[i] = in.readShort();
		return a;
	}

	public static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readShort()];
		for (int i = 0; i < a.length; i++) a[i] = in.readInt();
		return a;
	}
}
