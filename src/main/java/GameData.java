import java.io.InputStream;
import java.util.Vector;

/** 物品、装备、技能、商店和礼包的数据，读自 /data/game.txt */
public class GameData {
	/** 装备属性号 -> stats 下标，-1 不加 */
	public static final short[] equipStatMap = { -1, 8, 9, -1, -1, 2, 5, 7, 33, -1, 12, 13, 14, 15, 16, 17, 18, 19, 20, -1, -1, -1, -1, -1, -1 };
	/** 物品属性号 -> stats 下标（4 回血, 6 回法, 10 经验, 24 学技能），-1 无 */
	public static final short[] itemStatMap = { -1, -1, -1, 24, 4, 6, 8, 9, -1, 10, -1, -1, -1, -1 };
	/** 卸下装备后恢复的部件 {层, 图, 格} */
	public static final short[][] defaultHeads = { { 2, -1, 0 }, { 3, -1, 0 }, { 4, -1, 0 }, { 5, -1, 0 }, null, null };
	/** [种类][等阶-1] = {上限, 加成} */
	public static final short[][][] tierTable = new short[3][][];
	public static final int[] qualityColors = { 0xffffff, 0x40ff40, 0x4080ff, 0xc040ff, 0xff8000, 0xff2020 };
	public static final String[] slotNames = { "武器", "衣服", "头盔", "鞋子", "饰品", "坐骑" };
	/** 装备模板的属性，缺省 -32768 */
	public static short[][] equipAttrs = new short[128][];
	static int[][] itemAttrs = new int[128][];
	static String[][] texts = new String[256][];
	/** 技能 {学会, 等级, 在快捷键上}，{耗法, 每级加, 伤害, 每级加} */
	public static short[][] skillTable = new short[4][3];
	static short[][] skillData = new short[4][];
	public static String[][] skillNames = new String[4][10];
	static String[] skillDescs = new String[4];
	public static short[][][] packages = new short[2][][];
	/** 商店货物编号，[14] 为装备店 */
	static short[][] shops = new short[15][];

	static {
		for (int i = 0; i < 3; i++) {
			tierTable[i] = new short[][] { { 10, 5 }, { 20, 10 }, { 30, 15 }, { 40, 20 } };
		}
		try {
			InputStream in = GameData.class.getResourceAsStream("/data/game.txt");
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
			in.close();
			String[] lines = split(new String(out.toByteArray(), "UTF-8"), '\n');
			for (int n = 0; n < lines.length; n++) {
				String[] f = split(lines[n], '|');
				// split drops empty pieces, so a blank line has no fields and is skipped the same
				// way as a '#' row.
				char c = f.length > 1 ? f[0].charAt(0) : '#';
				if (c == '#') {
					continue;
				}
				int id = Integer.parseInt(f[1]);
				if (c == 'I' || c == 'E') {
					// Items get 14 slots defaulting to Integer.MIN_VALUE; equipment gets 25 slots
					// defaulting to -32768, so those values still fit a short when copied below.
					int[] v = new int[c == 'I' ? 14 : 25];
					for (int i = 0; i < v.length; i++) {
						v[i] = c == 'I' ? Integer.MIN_VALUE : -32768;
					}
					v[c == 'I' ? 10 : 24] = c == 'I' ? id : 0;
					if (c == 'I') {
						v[11] = 0;
						v[12] = 1;
					}
					// Field 4 holds space-separated index:value pairs, e.g. "1:30 6:100" sets
					// v[1]=30 and v[6]=100; an index past the array end throws and stops loading.
					String[] p = split(f[4], ' ');
					for (int i = 0; i < p.length; i++) {
						int k = p[i].indexOf(':');
						v[Integer.parseInt(p[i].substring(0, k))] = Integer.parseInt(p[i].substring(k + 1));
					}
					// Equipment text sits 128 slots after item text, so ids of both kinds must
					// stay below 128.
					texts[c == 'I' ? id : id + 128] = new String[] { f[2], f[3] };
					if (c == 'I') {
						itemAttrs[id] = v;
					} else {
						// With no slot 20 given, equipment reuses slot 0, the value Equip.draw
						// adds to 256.
						if (v[20] == -32768) {
							v[20] = v[0];
						}
						equipAttrs[id] = new short[25];
						for (int i = 0; i < 25; i++) {
							equipAttrs[id][i] = (short) v[i];
						}
					}
				} else if (c == 'S') {
					for (int i = 0; i < 10; i++) {
						// Ten names per skill, one for each level 0..9, each with the matching
						// numeral from one to ten.
						skillNames[id][i] = f[2] + "一二三四五六七八九十".charAt(i) + "重";
					}
					skillDescs[id] = f[3];
					skillData[id] = new short[4];
					for (int i = 0; i < 4; i++) {
						skillData[id][i] = Short.parseShort(f[4 + i]);
					}
				} else if (c == 'G') {
					String[] p = split(f[2], ' ');
					shops[id] = new short[p.length];
					for (int i = 0; i < p.length; i++) {
						shops[id][i] = Short.parseShort(p[i]);
					}
				} else if (c == 'P') {
					String[] p = split(f[2], ' ');
					packages[id] = new short[p.length][2];
					for (int i = 0; i < p.length; i++) {
						int k = p[i].indexOf(':');
						packages[id][i][0] = Short.parseShort(p[i].substring(0, k));
						packages[id][i][1] = Short.parseShort(p[i].substring(k + 1));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < 4; i++) {
			// Slot 2 starts at -1 for all four skills, and this also runs when loading failed.
			skillTable[i][2] = -1;
		}
	}

	/**
	 * Scans for each delimiter, trims each piece and keeps only non-empty ones, so "a||b " gives
	 * {a, b}; the i <= length bound lets the last piece be taken.
	 */
	static String[] split(String s, char c) {
		Vector v = new Vector();
		for (int i = 0, j; i <= s.length(); i = j + 1) {
			j = s.indexOf(c, i);
			if (j < 0) {
				j = s.length();
			}
			String t = s.substring(i, j).trim();
			if (t.length() > 0) {
				v.addElement(t);
			}
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** 新的物品，数量 1 */
	public static Item getItem(int id) {
		Item it = new Item();
		it.id = (short) id;
		it.name = texts[id][0];
		// The item shares the template array rather than copying it, so a change to it shows in
		// every item with that id.
		it.values = itemAttrs[id];
		return it;
	}

	/** 新的装备 */
	public static Equip getEquip(int id) {
		Equip e = new Equip();
		e.id = (short) id;
		e.name = texts[id + 128][0];
		e.values = new short[25];
		// Unlike items, equipment copies its template, so upgrade changes only this instance.
		System.arraycopy(equipAttrs[id], 0, e.values, 0, 25);
		int k = e.values[0];
		// Kinds 0..3 get the entry {2+k, 2+k, 0}; e.g. kind 1 gives {3, 3, 0}, the same layer as
		// defaultHeads[1]. Kinds 4 and 5 get none, matching the nulls in defaultHeads.
		if (k < 4) {
			e.headEntries = new short[] { (short) (2 + k), (short) (2 + k), 0 };
		}
		return e;
	}

	/** 商店某一类的货物（新对象），没有为 null */
	public static Item[] getItemsOfType(byte category) {
		short[] s = shops[category];
		if (s == null) {
			return null;
		}
		Item[] r = new Item[s.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = getItem(s[i]);
		}
		return r;
	}

	/** 装备店的货物（各类别相同） */
	public static Equip[] getShopEquips(byte category) {
		// Fresh Equip objects are built on each call, so upgrading them never touches equipAttrs.
		Equip[] r = new Equip[shops[14].length];
		for (int i = 0; i < r.length; i++) {
			r[i] = getEquip(shops[14][i]);
		}
		return r;
	}

	public static short getLevel(byte skill) {
		return skillTable[skill][1];
	}

	public static boolean isLearned(byte skill) {
		return skillTable[skill][0] == 1;
	}

	public static void learnSkill(byte skill) {
		skillTable[skill][0] = 1;
	}

	public static void levelUp(byte skill) {
		// Level stops at 9, the last index into a skill's ten names.
		if (skillTable[skill][1] < 9) {
			skillTable[skill][1]++;
		}
	}

	public static String getDescription(byte skill) {
		return skillDescs[skill];
	}

	public static int skillMpCost(byte skill) {
		// E.g. data {5, 2, ...} at level 3 costs 5 + 2*3 = 11 mana.
		return skillData[skill][0] + skillData[skill][1] * skillTable[skill][1];
	}

	/** 出招段 a（attackKind-2：0 雷霆击, 1 烈焰斩, 2 寒冰刺）的额外伤害 */
	public static int skillBonus(byte a, byte b) {
		// The stage maps to skill (a+2)%3: a=0 uses skill 2, a=1 skill 0, a=2 skill 1; e.g. data
		// {.., .., 20, 4} at level 2 adds 20 + 4*2 = 28.
		int s = (a + 2) % 3;
		return skillData[s][2] + skillData[s][3] * skillTable[s][1];
	}
}
