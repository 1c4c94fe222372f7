/*
 * A MessageConnection whose only effect is the CommandSender.init() call made when it is
 * constructed. Every operation does nothing or returns null or 0, so nothing is sent or received.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * XConnection类是MessageConnection接口的一个自定义实现
 * 构造时调用CommandSender.init()，其余方法均为空实现
 */
public class XConnection implements MessageConnection {
	/**
	 * 构造函数，初始化CommandSender
	 */
	public XConnection() {
		CommandSender.init();
	}

	/**
	 * 关闭连接，此处为空实现
	 * 
	 * @throws IOException 如果发生I/O错误
	 */
	public final void close() throws IOException {
	}

	/**
	 * 创建新消息，返回null
	 */
	public final Message newMessage(String type) {
		// Callers receive null here, and no Message object is ever created.
		return null;
	}

	/**
	 * 创建新消息，返回null
	 */
	public final Message newMessage(String type, String address) {
		return null;
	}

	/**
	 * 计算消息需要的段数，返回0
	 */
	public final int numberOfSegments(Message msg) {
		return 0;
	}

	/**
	 * 接收消息，返回null
	 */
	public final Message receive() throws IOException, InterruptedIOException {
		return null;
	}

	/**
	 * 发送消息，空实现
	 * 
	 * @param msg 要发送的消息（本实现不使用）
	 * @throws IOException 如果发生I/O错误
	 */
	public final void send(Message msg) throws IOException,
			InterruptedIOException {
	}

	/**
	 * 设置消息监听器，空实现
	 * 
	 * @param listener 消息监听器
	 * @throws IOException 如果发生I/O错误
	 */
	public final void setMessageListener(MessageListener listener)
			throws IOException {
	}

	/**
	 * 返回接口名称
	 */
	public final String toString() {
		// Returns the interface's fully qualified name instead of an object identity.
		return "javax.wireless.messaging.MessageConnection";
	}
}
