/*
 * Builds one headless emulated device that all test classes share, then lets tests drive the game
 * frame by frame. device() starts the 240×320 emulator, builds the MIDlet and canvas, and stops
 * the game thread. tick, press and newGame then latch input, update the game and paint into one
 * off-screen image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * 测试的公共部分：建一次无窗口的设备和主画布，由测试一帧一帧地驱动游戏
 */
public abstract class GameHarness {
	static CommandSender canvas;
	static Graphics g;
	/** 每帧画到这张图上 */
	static Image screen;

	@BeforeClass
	public static void device() throws Exception {
		// The fields are static, so a second test class reuses the device built by the first.
		if (canvas != null) {
			return;
		}
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "NopMIDlet" });
		new CMIDlet();
		canvas = new CommandSender();
		// 停下游戏线程，改由测试驱动
		CommandSender.running = false;
		Thread.sleep(300);
		g = (screen = Image.createImage(240, 320)).getGraphics();
	}

	/** 一帧：锁存按键、更新、绘制 */
	static void tick(int n) {
		while (n-- > 0) {
			KeyInput.update();
			CommandSender.update();
			canvas.paint(g);
		}
	}

	/** 按一下键（键码）并走一帧 */
	static void press(int code) {
		KeyInput.keyPressed(code);
		tick(1);
		KeyInput.keyReleased(code);
	}

	static void newGame() {
		CommandSender.setState((byte) 2);
		tick(1);
		CommandSender.newGame();
		tick(1);
	}
}
