/**
 * 按键状态：把键码换成游戏的按键位，每帧锁存一次
 * 1上 2下 4左 8右 16切换显示 32/64/256/512快捷键 1024* 2048# 4096左软键 8192右软键 16384确定
 */
public final class KeyInput {
	/** 自上一帧以来按下的键；写入4096可让下一帧看到左软键 */
	public static int keys;
	/** 本帧新按下的键、按住的键、本帧双击的方向键 */
	static int pressed, held, doubled;
	/** 上次按下的方向键及其剩余的双击帧数 */
	static int lastDir, tapTime;

	/** 键码对应的按键位 */
	static int toBit(int code) {
		// A negative device code and a keypad digit map to the same bit, e.g. -1 and '2' both mean
		// up; unlisted codes give 0.
		switch (code) {
		case -1: case '2': return 1;
		case -2: case '8': return 2;
		case -3: case '4': return 4;
		case -4: case '6': return 8;
		case -5: case '5': return 16384;
		case -6: return 4096;
		case -7: return 8192;
		case '0': return 16;
		case '1': return 32;
		case '3': return 64;
		case '7': return 256;
		case '9': return 512;
		case '*': return 1024;
		case '#': return 2048;
		}
		return 0;
	}

	public static synchronized void keyPressed(int code) {
		int b = toBit(code);
		// keys collects presses until update copies it, so a key pressed and released within one
		// frame is still seen.
		keys |= b;
		held |= b;
	}

	public static void keyReleased(int code) {
		held &= ~toBit(code);
	}

	/** 每帧开始时调用一次：锁存新按下的键，判断方向键双击 */
	public static synchronized void update() {
		pressed = keys;
		keys = 0;
		doubled = 0;
		// Only the four direction bits take part in double taps.
		int d = pressed & 15;
		if (d != 0) {
			// The same direction again within 5 frames doubles, and lastDir resets to 0 so a third
			// tap starts a new pair: right at frames 0 and 3 doubles, another right at frame 4
			// does not.
			if (d == lastDir && tapTime > 0) doubled = d;
			lastDir = doubled != 0 ? 0 : d;
			tapTime = 5;
		} else if (tapTime > 0) tapTime--;
	}

	/** mask中任一键本帧新按下 */
	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	/** 方向键快速按两次（冲刺） */
	public static boolean isDoubleTap(int mask) {
		return (doubled & mask) != 0;
	}

	/** 忘掉本帧的按键，后面的代码和下一个界面不再响应 */
	public static void clear() {
		// keys is left alone, so presses arriving after this frame's update still show next frame.
		pressed = held = doubled = 0;
	}
}
