/*
 * Holds one stackable bag item whose template values come from GameData. save stores only bag
 * position, count and quick slot, in the fixed order load reads them back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** 背包里的物品（药品、材料等），可叠放 */
public class Item {
	public short id;
	public String name;
	public short count = 1;
	/** 在背包里的位置，-1 不在背包 */
	public short bagIndex = -1;
	/** 所在快捷键，-1 没有 */
	public byte quickIndex = -1;
	/** 模板属性，缺省 Integer.MIN_VALUE */
	int[] values;

	public static Item create(int id) {
		return GameData.getItem(id);
	}

	public int getAttr(int i) {
		// The index is not bounds-checked against the template array.
		return values[i];
	}

	public String getDescription() {
		return GameData.texts[id][1];
	}

	/** 在框里画图标；showCount 时右下角写数量，framed 时描边 */
	public void draw(Graphics g, int[] rect, boolean showCount, boolean framed) {
		if (framed) {
			g.setColor(0xf3c54d);
			g.drawRect(rect[1], rect[2], rect[3], rect[4]);
		}
		// The icon is sprite entry 512 plus template value 10.
		ShopScreen.drawSpriteCentered(g, 512 + values[10], rect);
		if (showCount) {
			TextRenderer.drawText(g, String.valueOf(count), rect[1] + rect[3], rect[2] + rect[4], Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
		}
	}

	/** 药效时间到：撤掉加上的攻击、防御和无敌 */
	public void expire() {
		Hero h = CommandSender.hero;
		// Template value 0 equal to 1 marks items whose effect set hero flag 4096.
		if (values[0] == 1) {
			h.clearFlag(4096);
		}
		// Scans the first 14 template values and undoes only those mapped to stats 8 and 9.
		// Integer.MIN_VALUE means the item has no such value.
		for (int i = 0; i < 14; i++) {
			int s = GameData.itemStatMap[i];
			if ((s == 8 || s == 9) && values[i] != Integer.MIN_VALUE) {
				h.stats[s] -= values[i];
			}
		}
	}

	public void save(DataOutputStream dos) throws Exception {
		dos.writeShort(bagIndex);
		dos.writeShort(count);
		dos.writeByte(quickIndex);
	}

	public void load(DataInputStream dis) throws Exception {
		bagIndex = dis.readShort();
		count = dis.readShort();
		quickIndex = dis.readByte();
	}
}
