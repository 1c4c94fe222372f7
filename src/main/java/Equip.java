/*
 * Holds one equipment piece: a private 25-slot copy of its template's attributes, plus its bag
 * slot and worn flag. getText joins the description, the required level and each set shown stat
 * with '|'. upgrade raises level slot 24 and grows stats 1, 2, 6 and 7. save writes only the bag
 * slot, the worn flag and the level, and load replays that many upgrades, so load expects an
 * instance fresh from create.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** 装备，可强化到 +5 */
public class Equip {
	public short id;
	public String name;
	/** 在背包里的位置，-1 不在背包 */
	public short bagIndex = -1;
	public boolean equipped;
	/** 穿上后改变的部件 {层, 图, 格} */
	public short[] headEntries;
	/** 属性，缺省 -32768；24 为强化等级 */
	short[] values;

	static final short[] SHOWN = { 1, 2, 5, 6, 7, 8 };
	static final String[] LABELS = { "攻击", "防御", "速度", "生命", "法力", "暴击" };

	public static Equip create(int id) {
		return GameData.getEquip(id);
	}

	public int getValue(int i) {
		return values[i];
	}

	/** 说明：描述、需要等级和各项加成，| 换行 */
	public String getText(int mode) {
		StringBuffer b = new StringBuffer(GameData.texts[id + 128][1]).append("|需要等级:").append(values[4]);
		for (int i = 0; i < SHOWN.length; i++) {
			if (values[SHOWN[i]] != -32768) {
				b.append('|').append(LABELS[i]).append('+').append(values[SHOWN[i]]);
			}
		}
		return b.toString();
	}

	public void draw(Graphics g, int[] rect, boolean framed) {
		if (framed) {
			g.setColor(0xf3c54d);
			g.drawRect(rect[1], rect[2], rect[3], rect[4]);
		}
		ShopScreen.drawSpriteCentered(g, 256 + values[20], rect);
	}

	/** 强化一级：攻击、防御、生命、法力各加两成；已满 +5 返回 1 */
	public int upgrade() {
		if (values[24] >= 5) {
			return 1;
		}
		values[24]++;
		for (int i = 1; i < 8; i++) {
			if (i != 3 && i != 4 && i != 5 && values[i] != -32768) {
				// Each step adds a fifth plus one, with integer division: attack 10 becomes 13,
				// then 13 + 2 + 1 = 16.
				values[i] += values[i] / 5 + 1;
			}
		}
		return 0;
	}

	public void save(DataOutputStream dos) throws Exception {
		dos.writeShort(bagIndex);
		dos.writeBoolean(equipped);
		dos.writeByte(values[24]);
	}

	public void load(DataInputStream dis) throws Exception {
		bagIndex = dis.readShort();
		equipped = dis.readBoolean();
		// The saved level is replayed through upgrade rather than stored stats, so the same level
		// always gives the same values.
		for (int n = dis.readByte(); n > 0; n--) {
			upgrade();
		}
	}
}
