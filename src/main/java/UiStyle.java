/*
 * Shared UI text settings: three system fonts, line height and wide-character width taken from the
 * small font, a vertical text offset, and the title menu labels.
 */
import javax.microedition.lcdui.Font;

public final class UiStyle {
	// common assets
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final int[] screenSizes = { 0, 0, 0, 240, 320 };
	public static final int lineHeight = smallFont.getHeight() - 1;
	public static final int charWidth = smallFont.stringWidth("\u5bbd");
	private static final int baseline = smallFont.getBaselinePosition();
	/**
	 * Offsets text by half a line from the baseline; with baseline 12 and lineHeight 14, textY is
	 * 5.
	 */
	public static final int textY = baseline - (lineHeight >> 1);
	
	public static String[] titleMenuLabels;
	static {
		titleMenuLabels = new String[]
			{ "\u521d\u5165\u6c5f\u6e56", "\u518d\u5f81\u6c99\u573a", "\u5173\u4e8e", "\u5e2e\u52a9", "\u5378\u7532\u5f52\u7530" };
	}
}
