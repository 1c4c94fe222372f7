/*
 * Empty MIDlet whose only job is to let the emulator build its device.
 */
import javax.microedition.midlet.MIDlet;

/**
 * 测试用的空 MIDlet：只让 MicroEmulator 建好设备（字体、图片、记录存储）
 */
public class NopMIDlet extends MIDlet {
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
