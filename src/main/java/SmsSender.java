/*
 * Holds the charge-point tables (prompt text, amount granted and message count), all indexed by
 * the charge number, plus the list for a recommendations page, and sends charge messages. start2
 * looks up the message count for a charge point and hands it to request. request uses the injected
 * connection if one is set, or else opens a text-message connection, then sends that many messages
 * carrying the charge number and closes it. sentCount keeps how many went out, so a caller can
 * tell a partial send from a full one.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信计费（服务号码与指令为占位，没有真实的计费平台）及计费点表格、精品推荐列表
 */
public final class SmsSender {
	/** 计费短信的服务号码 */
	static final String number = "10660000";

	/** 各计费点的提示语 */
	public static final String[] hints = {
		"金币不足！是否购买5000金币？资费2元，需发送1条短信。", "", "",
		"是否立即提升5级？资费4元，需发送2条短信。",
		"是否开启双倍经验？开启后打怪获得双倍经验。资费4元，需发送2条短信。", "",
		"是否学习这个技能？资费2元，需发送1条短信。",
		"是否将技能从x级提升到xx级？资费2元，需发送1条短信。",
		"宠物果实不足！是否购买5个宠物果实？资费2元，需发送1条短信。", "", "",
		"是否购买5个水晶石？资费2元，需发送1条短信。",
		"是否购买5个幸运石？资费2元，需发送1条短信。", "", "", "",
		"开启20级的级别限制后，等级可以超过20级继续提升。是否开启？资费4元，需发送2条短信。",
		"开启40级的级别限制后，等级可以超过40级继续提升。是否开启？资费4元，需发送2条短信。", "",
		"5000金币，资费2元，需发送1条短信。",
		"12000金币，资费4元，需发送2条短信。",
		"25000金币，资费8元，需发送4条短信。" };
	/** 每次购买得到的数量（金币、等级、技能级数、果实、石头） */
	public static final int[] repeats = { 5000, 0, 0, 5, 0, 0, 3, 3, 5, 0, 0, 5, 5, 0, 0, 0, 0, 0, 5000, 12000, 25000 };
	/** 每次购买需发送的短信条数 */
	public static final int[] counts = { 1, 0, 0, 2, 2, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 2, 2, 1, 2, 4 };
	/** 精品推荐："true"为图片模式，之后每款游戏{图片, 介绍, 网址} */
	public static final String[] extras = { "true",
		"game1", "《仙剑奇缘》|回合制仙侠角色扮演，收集灵兽，闯荡三界。", "http://wap.example.com/game1",
		"game2", "《三国群英》|策略战棋，招募名将，一统天下。", "http://wap.example.com/game2",
		"game3", "《极速飞车》|街头赛车，改装爱车，挑战车王。", "http://wap.example.com/game3" };
	/** 上次购买实际发出的短信条数 */
	public static int sentCount;
	/** 不为null时代替短信连接（测试用） */
	public static MessageConnection connection;

	/** 发送计费点charge的短信，全部发出返回true */
	public static boolean start2(int charge) {
		return request(charge, counts[charge]);
	}

	/** 发送计费点charge的n条短信，全部发出返回true */
	public static boolean request(int charge, int n) {
		sentCount = 0;
		try {
			MessageConnection c = connection != null ? connection : (MessageConnection) Connector.open("sms://" + number);
			// On any exception the loop stops and sentCount keeps the messages sent so far, e.g. 1
			// of 2, so the method returns false.
			for (; sentCount < n; sentCount++) {
				TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
				m.setPayloadText("DS" + charge);
				c.send(m);
			}
			c.close();
		} catch (Exception e) {
		}
		// With n of 0 nothing is sent and the result is true.
		return sentCount == n;
	}
}
