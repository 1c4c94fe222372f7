/*
 * Ties the application lifecycle to one shared CommandSender screen: startApp creates it on first
 * start and shows it through the instance set in the constructor, while destroyApp calls
 * CommandSender.release() and clears the reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	/**
	 * 主屏幕实例，CommandSender对象
	 */
	public static CommandSender screen;

	public static CMIDlet instance;

	/**
	 * 构造方法，初始化当前实例
	 */
	public CMIDlet() {
		instance = this;
	}

	/**
	 * 启动应用程序，如果还未创建过主屏幕则先创建
	 */
	public final void startApp() {
		if (screen == null) {
			screen = new CommandSender();
		}
		Display.getDisplay(instance).setCurrent(screen);
	}

	/**
	 * 暂停应用程序，在此实现无操作
	 */
	public final void pauseApp() {
	}

	/**
	 * 销毁应用程序，释放资源
	 */
	public final void destroyApp(boolean unconditional) {
		CommandSender.release();
		screen = null;
	}
}
