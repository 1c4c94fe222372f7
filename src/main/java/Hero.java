/*
 * Models the player character on top of PetData: its inventory, worn equipment, item use,
 * levelling, input-driven movement and attacks, quick-slot bar, equipment enhancement and save
 * format. Each game tick, decideAction calls readInput, which turns key state into a pending
 * nextAction and nextDir; the per-state handlers (performAction, tickWalk, tickDash, tickAttack)
 * then consume them and change the action through setAction. Equipping and unequipping add and
 * subtract equipment attributes directly in the stats array, and setLevel adds level growth on top
 * of them, so stats always holds base, level and gear values combined. The bag, its usable size,
 * the timed buff slots, the quick bar, the enhancement slots and the transformed flag are static,
 * so every Hero instance and the static helpers share them. save and load write and read the same
 * fields in the same order, and loadQuickSlots needs the bag to be loaded first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero extends PetData
{

    /**
     * Animation frame table indexed by the current action attrs[3], then by (phase << 2) + facing,
     * so every phase takes four entries, one per direction 0..3. Row 5 (attacking) holds 20
     * entries, five phases for attackKind 0..4; for example attackKind 3 facing 1 picks index 13,
     * frame 19.
     */
    public static final short frames[][] = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5},
            {9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20, 21, 21, 21, 21}, {25, 25, 26, 27},
            {0, 0, 1, 2}, {28, 28, 29, 30}, {6, 6, 7, 8}};

    /**
     * Same layout as frames, used while transformed. Its attack row has only four entries, one
     * phase; while transformed, performAction only starts attacks with attackKind 0 and tickAttack
     * drops nextAction, so no combo is queued.
     */
    public static final short transformedFrames[][] = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2},
            {3, 3, 4, 5}, {6, 6, 7, 8}, {9, 9, 10, 11}, {9, 9, 10, 11}, {12, 12, 13, 14}, {3, 3, 4, 5}};

    /**
     * Counts ticks in which the hero was free to act; turnTick increments it and save/load carry
     * it.
     */
    public int turns;

    /**
     * Action requested by readInput for this tick: -1 none, 1 walk, 2 dash, 3 attack, 4 combo
     * follow-up, 5, 6 and 7 skill attacks.
     */
    private short nextAction;

    /**
     * Direction requested by readInput, -1 for none, otherwise a facing value 0..3 that is applied
     * with setDirection when it differs from attrs[15].
     */
    private short nextDir;

    public boolean showLevelUp;

    /**
     * Two-value animation state passed to Sprite.animate for the level-up overlay; render ends the
     * overlay once both values return to 0.
     */
    public short levelUpEffect[];

    public boolean showHealEffect;

    /**
     * Animation state for the heal overlay, driven the same way as levelUpEffect.
     */
    public short healEffect[];

    /**
     * Set while an equipment piece of kind 5 is worn; switches updateFrame to transformedFrames
     * and restricts actions to walking and plain attacks.
     */
    public static boolean transformed;

    /**
     * When set, gainExpFrom doubles experience gained from defeated pets.
     */
    public static boolean doubleExp = false;

    /**
     * Remaining dash ticks; readInput sets it to 5 when a dash starts and tickDash counts it down
     * while no new action arrives.
     */
    private int dashTicks;

    public Hero()
    {
        levelUpEffect = new short[2];
        healEffect = new short[2];
        // One slot per equipment kind 0..5, indexed by the kind value from getValue(0).
        slots = new Equip[6];
        comboQueued = false;
        // Filled with -1 by resetLockedSlots during initStats.
        lockedSlots = new short[15];
    }

    /**
     * Counts empty entries within the usable bag size only; the bag array may be longer than
     * bagSize.
     */
    public final int emptyBagSlotCount()
    {
        int result = 0;
        for (int i = 0; i < bagSize; i++)
        {
            if (bag[i] == null)
            {
                result++;
            }
        }
        return result;
    }

    /**
     * Creates equipment by id and puts it in the bag. Returns true when stored; a full bag shows a
     * popup and returns false, and a null create result (addToBag returns -1) returns false
     * without a popup.
     */
    public final boolean addEquip(int id)
    {
        switch (addToBag(Equip.create(id)))
        {
            case 0:
                return true;
            case 1:
                showPopup(0, "\u6ca1\u6709\u7a7a\u95f4\u4e86!");
                return false;
        }
        return false;
    }

    /**
     * Same flow as addEquip for consumable items; a matching stack in the bag absorbs the new
     * count instead of taking a slot.
     */
    public final boolean addItem(int id)
    {
        switch (addToBag(Item.create(id)))
        {
            case 0:
                return true;
            case 1:
                showPopup(0, "\u6ca1\u6709\u7a7a\u95f4\u4e86!");
                return false;
        }
        return false;
    }

    /**
     * Adds a signed amount to the gold held in stats[11] and clamps the total to 0..999999, for
     * example 999990 + 50 gives 999999 and 20 - 50 gives 0. The result is always true.
     */
    public final boolean addGold(int golds)
    {
        int gold = getGold() + golds;
        if (gold > 999999)
        {
            gold = 999999;
        }
        else if (gold < 0)
        {
            gold = 0;
        }
        stats[11] = gold;
        return true;
    }

    public final int getGold()
    {
        return stats[11];
    }

    /**
     * Wears the bag item at index. Returns 1 when the hero level in stats[0] is below the item's
     * required level from getValue(4), after showing the requirement; 2 for a kind 5 piece while
     * transformation is locked; otherwise 0 after the piece is applied.
     */
    public final byte equip(int index)
    {
        Equip eq = (Equip) getBagItem(index);
        short eqPlace = -1;

        int level = eq.getValue(4);
        if (stats[0] < level)
        {
            ShopScreen.showRequirement(level, 2, index);
            return 1;
        }
        int kind = eq.getValue(0);
        if (kind == 5 && !CommandSender.transformUnlocked)
        {
            return 2;
        }
        // Maps equipment kind to the stats index that records whether that kind is worn: 0→26,
        // 1→27, 2→25, 3→28, 4→29, 5→30. initStats sets all six to -1 for empty.
        switch (kind)
        {
            case 0:
                eqPlace = 26;
                break;
            case 1:
                eqPlace = 27;
                break;
            case 2:
                eqPlace = 25;
                break;
            case 3:
                eqPlace = 28;
                break;
            case 4:
                eqPlace = 29;
                break;
            case 5:
                eqPlace = 30;
                break;

            default:
                break;
        }
        // A piece of the same kind is already worn, so it is unequipped first and its bonuses
        // subtracted before the new piece adds its own.
        if (stats[eqPlace] != -1)
        {
            unequip(slots[stats[eqPlace]].bagIndex);
        }
        // The recorded value is the kind itself, which is also the index into slots, so
        // slots[stats[eqPlace]] reaches the worn piece.
        stats[eqPlace] = (short) kind;
        applyEquipStats(eq);
        slots[kind] = eq;
        eq.equipped = true;
        // Kind 5 pieces switch to the transformed frame set and adjust attrs[6] for ids 114, 115
        // and 116; unequip puts attrs[6] back to 2.
        if (eqPlace == 30)
        {
            transformed = true;
            switch (eq.id)
            {
                case 114:
                    attrs[6] = -1;
                    break;
                case 115:
                    attrs[6] = 3;
                    break;
                case 116:
                    attrs[6] = -1;
                    break;

                default:
                    break;
            }
            // Restarting the idle action makes updateFrame pick a frame from the table matching
            // the new transformed state.
            setAction((short) 0);
        }
        if (eq.headEntries != null)
        {
            setHeadEntries(eq.headEntries);
        }
        return 0;
    }

    /**
     * Takes off the worn piece at the bag index, subtracts its attributes, restores kind-specific
     * defaults, and always returns 0. The piece stays in the bag.
     */
    public final int unequip(int nBagIndex)
    {
        Equip eq = (Equip) bag[nBagIndex];

        eq.equipped = false;

        int equipType = eq.getValue(0);
        short eqPlace = -1;

        switch (equipType)
        {
            case 0:
                eqPlace = 26;
                break;
            case 1:
                eqPlace = 27;
                break;
            case 2:
                eqPlace = 25;
                break;
            case 3:
                eqPlace = 28;
                break;
            case 4:
                eqPlace = 29;
                break;
            case 5:
                eqPlace = 30;
                break;

            default:
                break;
        }
        stats[eqPlace] = -1;
        slots[equipType] = null;
        removeEquipStats(eq);
        // Every still-worn piece is removed and reapplied, which runs the caps in applyEquipStats
        // and the floors in removeEquipStats again against the remaining gear.
        for (int i = 0; i < 6; i++)
        {
            if (slots[i] != null)
            {
                Equip e = slots[i];
                removeEquipStats(e);
                applyEquipStats(e);
            }
        }

        // Leaving kind 5 ends transformation; the idle action is restarted so the normal frame
        // table is used.
        if (eqPlace == 30)
        {
            transformed = false;
            attrs[6] = 2;
            setAction((short) 0);
        }

        if (GameData.defaultHeads[equipType] != null)
        {
            setHeadEntries(GameData.defaultHeads[equipType]);
        }
        // Max hp (stats[5]) and max mp (stats[7]) may have dropped with the removed gear, so
        // current hp and mp are cut down to them.
        if (stats[4] > stats[5])
        {
            stats[4] = stats[5];
        }
        if (stats[6] > stats[7])
        {
            stats[6] = stats[7];
        }
        return 0;
    }

    /**
     * Adds each attribute of the piece to its mapped stat. The loop covers every attribute index
     * defined for this equipment id in GameData.equipAttrs, and the index i decides how the stat
     * is capped.
     */
    public final void applyEquipStats(Equip eq)
    {
        int max = 4;
        for (int i = 0; i < GameData.equipAttrs[eq.id].length; i++)
        {
            // -32768 marks an attribute this piece does not have; removeEquipStats skips the same
            // marker so add and remove stay symmetric.
            if (eq.getValue(i) == -32768)
            {
                continue;
            }
            switch (i)
            {
                // Attribute 5 raises both its mapped stat and stats[34], the value tickDash moves
                // with, and caps each at 15; for example 13 + 4 ends at 15.
                case 5:
                    stats[GameData.equipStatMap[i]] += eq.getValue(i);
                    stats[34] += eq.getValue(i);
                    if (stats[34] > 15)
                    {
                        stats[34] = 15;
                    }
                    if (stats[GameData.equipStatMap[i]] > 15)
                    {
                        stats[GameData.equipStatMap[i]] = 15;
                    }
                    break;

                // Attributes 10..15 are capped at 4 after adding, so a stat at 3 with a +2 piece
                // becomes 4.
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    stats[GameData.equipStatMap[i]] += eq.getValue(i);
                    if (stats[GameData.equipStatMap[i]] > max)
                    {
                        stats[GameData.equipStatMap[i]] = max;
                    }
                    break;
                // Attributes 16..18 are capped at 100.
                case 16:
                case 17:
                case 18:
                    stats[GameData.equipStatMap[i]] += eq.getValue(i);
                    if (stats[GameData.equipStatMap[i]] > 100)
                    {
                        stats[GameData.equipStatMap[i]] = 100;
                    }
                    break;

                // Other attributes are added without a cap; a -1 entry in equipStatMap means the
                // attribute maps to no stat.
                default:
                    short statIndex = GameData.equipStatMap[i];
                    if (statIndex != -1)
                    {
                        stats[statIndex] += (short) eq.getValue(i);
                    }
                    break;
            }
        }
    }

    /**
     * Reverses applyEquipStats: capped attributes are subtracted and floored at 0, others are
     * subtracted as is. Because the caps lose the excess, unequip reapplies the remaining gear
     * after calling this.
     */
    public final void removeEquipStats(Equip eq)
    {
        for (int i = 0; i < GameData.equipAttrs[eq.id].length; i++)
        {
            if (eq.getValue(i) == -32768)
            {
                continue;
            }
            switch (i)
            {
                case 5: 
                case 10: 
                case 11: 
                case 12: 
                case 13: 
                case 14: 
                case 15: 
                case 16: 
                case 17: 
                case 18:
                    stats[GameData.equipStatMap[i]] -= (short) eq.getValue(i);
                    if (stats[GameData.equipStatMap[i]] < 0)
                    {
                        stats[GameData.equipStatMap[i]] = 0;
                    }
                    // For attribute 5, stats[2] and stats[34] are floored at the base values
                    // initStats took from attrs[16] and attrs[19], so removing gear never drops
                    // them below their starting values.
                    if (i == 5)
                    {
                        stats[34] -= (short) eq.getValue(i);
                        if (stats[2] < attrs[16])
                        {
                            stats[2] = attrs[16];
                        }
                        if (stats[34] < attrs[19])
                        {
                            stats[34] = attrs[19];
                        }
                    }
                    break;
                default:
                    short statIndex = GameData.equipStatMap[i];
                    if (statIndex != -1)
                    {
                        stats[statIndex] -= (short) eq.getValue(i);
                    }
                    break;
            }
        }
    }

    /**
     * Collects bag equipment of the given kind across the whole bag array, not just bagSize.
     * Filter 1 takes every match, filter 2 only pieces not worn, and any other filter collects
     * nothing.
     */
    public final Equip[] findEquips(int type, int filter)
    {
        Vector resultSets = new Vector();
        Equip result[] = null;

        Object obj = null;
        Equip equip = null;
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj != null && obj instanceof Equip)
            {
                equip = (Equip) obj;
                if (equip.getValue(0) == type)
                {
                    switch (filter)
                    {
                        case 1:
                            resultSets.addElement(equip);
                            break;
                        case 2:
                            if (!equip.equipped)
                            {
                                resultSets.addElement(equip);
                            }
                            break;
                    }
                }

            }
        }

        result = new Equip[resultSets.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (Equip) resultSets.elementAt(i);
        }
        // Callers get null rather than an empty array when nothing matches.
        if (result.length == 0)
        {
            return null;
        }
        return result;
    }

    /**
     * Returns every equipment piece in bag order, or null when the bag holds none.
     */
    public final Equip[] getAllEquips()
    {
        Vector resultSets = new Vector();
        Equip result[] = null;

        Object obj = null;
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj != null && obj instanceof Equip)
            {
                resultSets.addElement(obj);

            }
        }

        result = new Equip[resultSets.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (Equip) resultSets.elementAt(i);
        }
        if (result.length == 0)
        {
            return null;
        }
        return result;
    }

    /**
     * Returns all pieces with the given equipment id in bag order, or null when none match.
     */
    public final Equip[] findEquipsById(int id)
    {
        Vector resultSets = new Vector();
        Equip result[] = null;

        Object obj = null;
        Equip equip = null;
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj != null && obj instanceof Equip)
            {
                equip = (Equip) obj;
                if (equip.id == id)
                {
                    resultSets.addElement(equip);

                }
            }
        }
        result = new Equip[resultSets.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (Equip) resultSets.elementAt(i);
        }
        if (result.length == 0)
        {
            return null;
        }
        return result;
    }

    /**
     * With doInclude, returns items whose type attribute getAttr(0) is in types; otherwise items
     * whose type matches none of them. Returns null when the result is empty.
     */
    public final Item[] findItems(short types[], boolean doInclude)
    {
        Vector resultSets = new Vector();
        Item result[] = null;

        Object obj = null;
        Item item = null;
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj == null || !(obj instanceof Item))
            {
                continue;
            }
            item = (Item) obj;
            if (doInclude)
            {
                int itype = item.getAttr(0);
                // An item is added once per matching entry, so a type listed twice in types adds
                // the same item twice.
                for (int j = 0; j < types.length; j++)
                {
                    if (itype == types[j])
                    {
                        resultSets.addElement(item);
                    }
                }
            }
            else
            {
                // An item is kept only if no entry in types matches its type.
                boolean keep = true;
                for (int j = 0; j < types.length; j++)
                {
                    if (item.getAttr(0) == types[j])
                    {
                        keep = false;
                    }
                }
                if (keep)
                {
                    resultSets.addElement(item);
                }
            }
        }

        result = new Item[resultSets.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (Item) resultSets.elementAt(i);
        }
        if (result.length == 0)
        {
            return null;
        }
        return result;
    }

    /**
     * Returns the first item in bag order with the given id, or null; addToBag uses it to find a
     * stack to merge into.
     */
    public final Item findItemById(int id)
    {
        Object obj = null;
        Item item = null;
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj != null && obj instanceof Item)
            {
                item = (Item) obj;
                if (item.id == id)
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns items not placed on the quick bar (quickIndex -1) whose attribute 11 is 0, or null
     * when there are none.
     */
    public final Item[] findUnequippedItems()
    {
        Vector resultSets = new Vector();

        Object obj = null;
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj != null && obj instanceof Item && ((Item) obj).quickIndex == -1)
            {
                if (((Item) obj).getAttr(11) == 0)
                {
                    resultSets.addElement(obj);
                }
            }
        }
        Item result[] = new Item[resultSets.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (Item) resultSets.elementAt(i);
        }
        if (result.length == 0)
        {
            return null;
        }
        return result;

    }

    /**
     * Applies head entries given as consecutive triples; a negative first value means there is
     * nothing to apply. A trailing partial triple is ignored, so a length of 7 applies two triples
     * and skips the last value.
     */
    public final void setHeadEntries(short values[])
    {
        if (values[0] < 0)
        {
            return;
        }
        for (int i = 0; i + 2 < values.length; i += 3)
        {
            setHeadEntry(values[i], values[i + 1], values[i + 2]);
        }
    }

    /**
     * Uses the item at the bag index according to its type getAttr(0). Returns 3 without consuming
     * anything when a bag-expansion item cannot grow the bag; otherwise returns 0 after starting
     * any timed effect and using up one unit.
     */
    public final int useItem(int bagIndex)
    {
        int result = 0;
        Item drug = (Item) getBagItem(bagIndex);
        switch (drug.getAttr(0))
        {
            // Type 1 refills hp and mp and sets flag 4096, which is the 0x1000 bit that takeHit
            // tests in attrs[2] before skipping damage.
            case 1:
                stats[4] = stats[5];
                stats[6] = stats[7];
                setFlag(4096);
                showPopup(0, "\u65e0\u654c\u6548\u679c\u5f00\u59cb");
                break;
            // Types 0, 10 and 11 walk attributes 0..13 and apply each one to the stat that
            // GameData.itemStatMap names: 4 heals hp, 6 heals mp, 24 teaches a skill, and other
            // stats receive the raw value.
            case 0:
            case 10:
            case 11:
                short statIndex = 0;
                for (int i = 0; i < 14; i++)
                {
                    if (drug.getAttr(i) == Integer.MIN_VALUE)
                    {
                        continue;
                    }
                    statIndex = GameData.itemStatMap[i];
                    if (statIndex == -1)
                    {
                        continue;
                    }
                    switch (statIndex)
                    {
                        case 4:
                            healHp(drug.getAttr(i));
                            showHealEffect = true;
                            break;
                        case 6:
                            healMp(drug.getAttr(i));
                            showHealEffect = true;
                            break;
                        case 24:
                            int skillIndex = drug.getAttr(i);
                            if (skillIndex >= 0)
                            {
                                GameData.learnSkill((byte) skillIndex);
                            }
                            break;
                        // Stat 10 holds experience, so adding to it is followed by checkLevelUp,
                        // which may raise the level at once.
                        case 10:
                            stats[statIndex] += drug.getAttr(i);
                            checkLevelUp();
                            break;
                        default:
                            stats[statIndex] += drug.getAttr(i);
                    }
                }
                break;
            case 2:
            case 5:
                break;
            case 3:
                System.out.println("\u4f20\u9001\u5377\u8f74\u6ca1\u6709\u6548\u679c!");
                break;
            case 4:
                System.out.println("\u94bb\u77f3\u4e0d\u5e94\u8be5\u5728\u8fd9\u91cc\u4f7f\u7528!");
                break;
            case 6:
                System.out.println("\u5e78\u8fd0\u5b9d\u77f3\u4e0d\u5e94\u8be5\u5728\u8fd9\u91cc\u4f7f\u7528!");
                break;
            // Bag-expansion items add 6 usable slots, for example 121 to 127; once bagSize reaches
            // 127 the item returns 3 early and is not used up.
            case 7:
                if (bagSize < 127)
                {
                    bagSize += 6;
                }
                else
                {
                    result = 3;
                    return result;
                }
                break;
            case 8:
                if (statusOn[1])
                {
                    clearStatus((byte) 1);
                }
                break;
            case 9:
                System.out.println("\u5ba0\u7269\u679c\u5b9e\u4e0d\u5e94\u8be5\u5728\u8fd9\u91cc\u4f7f\u7528!");
                break;
            default:
                System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
                break;

        }
        // Attribute 8 gives an effect duration in seconds; a positive duration is stored in a
        // timed slot that tickSlots counts down.
        int seconds = drug.getAttr(8);
        if (seconds > 0)
        {
            int slot = Hero.findFreeSlot();
            Hero.clearSlot(slot);
            // all timed slots may be busy
            if (slot >= 0)
            {
                // Converts seconds to ticks with 70 ms per tick, for example 30 seconds gives
                // 30000 / 70 = 428 ticks.
                Hero.setSlot(slot, drug, seconds * 1000 / 70);
            }
        }
        // One unit is used per call; the stack leaves the bag when its count reaches 0.
        drug.count--;
        if (drug.count == 0)
        {
            Hero.removeFromBag(bagIndex);
        }
        return result;
    }

    public final void turnTick()
    {
        turns++;
    }

    /**
     * Tier level for which is read from stats[which + 12]; tier 0 gives 0, tier n reads row n - 1
     * of GameData.tierTable[which], column 1 for the bonus.
     */
    public final short getTierBonus(int which)
    {
        int tier = stats[which + 12];
        if (tier > 0)
        {
            return GameData.tierTable[which][tier - 1][1];
        }
        return 0;
    }

    /**
     * Same lookup as getTierBonus, reading column 0 of the tier row.
     */
    public final short getTierLimit(int which)
    {
        int tier = stats[which + 12];
        if (tier > 0)
        {
            return GameData.tierTable[which][tier - 1][0];
        }
        return 0;
    }

    /**
     * Builds a fresh 36-entry stats array from the base values in attrs, with no equipment worn
     * and level 1 applied.
     */
    public final void initStats()
    {
        stats = new int[36];

        stats[2] = attrs[16];
        stats[34] = attrs[19];
        attrs[15] = attrs[15];
        stats[10] = 0;
        stats[3] = attrs[17];
        stats[21] = attrs[18];
        // -1 in stats 25..30 marks each equipment kind as not worn, which equip and unequip rely
        // on.
        stats[26] = -1;
        stats[27] = -1;
        stats[28] = -1;
        stats[29] = -1;
        stats[25] = -1;
        stats[30] = -1;

        stats[31] = 3;
        stats[32] = 1;
        stats[12] = 0;
        stats[13] = 0;
        stats[14] = 0;

        stats[18] = 0;
        stats[19] = 0;
        stats[20] = 0;

        stats[15] = 0;
        stats[16] = 0;
        stats[17] = 0;

        // isFirst skips subtracting previous level growth because the array is new; level 1 then
        // gives max hp 70, max mp 22, attack 23, defence 11 and 15 exp to the next level.
        setLevel((short) 1, true);

        resetLockedSlots();
        stats[35] = attrs[20];
    }

    /**
     * Draws the hero, then the level-up and heal overlays from sprite sheet 2 while their flags
     * are set.
     */
    public final void render(Graphics g, int x, int y)
    {
        super.render(g, x, y);
        Sprite spr = null;
        if (showLevelUp)
        {
            spr = Sprite.sprites[2];
            spr.animate((short) 38, levelUpEffect);

            // Once animate has brought both values back to 0 the overlay is finished, so the flag
            // is cleared and nothing is drawn this frame.
            if (levelUpEffect[0] == 0 && levelUpEffect[1] == 0)
            {
                showLevelUp = false;
            }
            else
            {
                spr.drawFrame(g, 38, levelUpEffect[0], x, y, false);
            }
        }
        if (showHealEffect)
        {
            spr = Sprite.sprites[2];
            spr.animate((short) 39, healEffect);
            if (healEffect[0] == 0 && healEffect[1] == 0)
            {
                showHealEffect = false;
            }
            else
            {
                spr.drawFrame(g, 39, healEffect[0], x, y, false);
            }
        }
    }

    /**
     * Reacts to a hit from enm and returns true when the hit was taken, in actions 0, 1, 3 and 5;
     * any other action returns false.
     */
    public final boolean takeHit(PetData enm)
    {
        switch (attrs[3])
        {
            case 0:
            case 1:
            case 3:
            case 5:
                int damage = 0;
                // While the 0x1000 bit is set the hit counts as taken but causes no damage or
                // reaction.
                if ((attrs[2] & 0x1000) == 4096)
                {
                    return true;
                }
                // Damage compares the attacker's attack stats[8] with this hero's defence
                // stats[9]; only a positive amount shows a popup.
                damage = calcDamage(enm.stats[8], stats[9]);
                if (damage > 0)
                {
                    showPopup(damage, null);
                }
                // With flag 128 set the hero goes to action 8 without knockback; otherwise it
                // faces away from the attacker's direction, is knocked back and enters the hurt
                // action 6.
                if (hasFlag(128))
                {
                    setAction((short) 8);
                }
                else
                {
                    hitDir = enm.attrs[15];
                    knockBack(enm, 0);
                    setAction((short) 6);
                    onHitBy(enm);
                }
                return true;
        }
        return false;
    }

    /**
     * Hittable only in the same four actions takeHit accepts and never while skills are locked.
     */
    public final boolean canBeHitBy(Effects effect)
    {
        if (attrs[3] != 0 && attrs[3] != 1 && attrs[3] != 3 && attrs[3] != 5)
        {
            return false;
        }
        if (CommandSender.skillsLocked)
        {
            return false;
        }
        return super.canBeHitBy(effect);
    }

    /**
     * Every action change drops a queued combo, so a combo press only carries within the attack it
     * was made in.
     */
    public final void setAction(short action)
    {
        super.setAction(action);
        comboQueued = false;
    }

    /**
     * Picks the frame for the current action and facing; attacks use attackKind as the phase,
     * action 6 uses subPhase, and other actions use phase 0.
     */
    public final void updateFrame()
    {
        byte phase = 0;
        switch (attrs[3])
        {
            case 5:
                phase = attackKind;
                break;
            case 6:
                phase = subPhase;
                break;

            default:
                break;
        }
        // each phase holds four directions
        if (!transformed)
        {
            super.setFrame(frames[attrs[3]][(phase << 2) + attrs[15]]);
        }
        else
        {
            super.setFrame(transformedFrames[attrs[3]][(phase << 2) + attrs[15]]);
        }
    }

    /**
     * Reads input only when neither flag 128 nor flag 256 is set; otherwise the tick is not
     * counted and nextAction keeps its last value. Input is also skipped while bit 0x2000 of
     * attrs[2] or status 2 is on.
     */
    public final boolean decideAction()
    {
        if (!hasFlag(128) && !hasFlag(256))
        {
            turnTick();
            nextAction = -1;
            if (((attrs[2] & 0x2000) != 8192))
            {
                if (!statusOn[2])
                {
                    readInput();
                }
            }
        }
        // The base class handles its own actions first; only the dash action 9 is handled here,
        // through tickDash.
        if (super.decideAction())
        {
            return true;
        }
        switch (attrs[3])
        {
            case 9:
                tickDash();
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Turns to the requested direction, then starts the requested action. Flag 16384 blocks every
     * attack kind; transformed blocks skill attacks.
     */
    public final void performAction()
    {
        if (nextDir != -1 && (attrs[15] != nextDir))
        {
            setDirection(nextDir);
        }
        // While transformed only walking and plain attacks go through; any other request is
        // dropped.
        if (transformed && nextAction != 1 && nextAction != 3)
        {
            nextAction = -1;
        }
        // Maps requests to actions: walk 1, dash 9, plain attack kind 0, and skill requests 5, 6
        // and 7 to attack kinds 3, 4 and 2. Request 4 is handled in tickAttack.
        switch (nextAction)
        {
            case 1:
                setAction((short) 1);
                break;
            case 2:
                setAction((short) 9);
                break;
            case 3:
                if (hasFlag(16384))
                {
                    break;
                }
                attackKind = 0;
                setAction((short) 5);
                break;
            case 5:
                if (hasFlag(16384) || transformed)
                {
                    break;
                }
                attackKind = 3;
                setAction((short) 5);
                break;
            case 6:
                if (hasFlag(16384) || transformed)
                {
                    break;
                }
                attackKind = 4;
                setAction((short) 5);
                break;
            case 7:
                if (hasFlag(16384) || transformed)
                {
                    break;
                }
                attackKind = 2;
                setAction((short) 5);
                break;
            case 4:
                break;
            default:
                break;
        }
    }

    /**
     * Per-tick walk: with no input the hero returns to idle, an attack press starts a plain
     * attack, and the hero moves one step while it is still walking.
     */
    public final void tickWalk()
    {
        switch (nextAction)
        {
            case -1: // no action
                setAction((short) 0);
                break;
            case 3:
                if (!hasFlag(16384))
                {
                    attackKind = 0;
                    setAction((short) 5);
                }
                break;

            default:
                break;
        }
        // If the switch above changed the action, the hero does not move this tick.
        if (attrs[3] != 1)
        {
            return;
        }
        if (nextDir != -1 && (attrs[15] != nextDir))
        {
            setDirection(nextDir);
        }
        moveDir(attrs[15]);
    }

    /**
     * Per-tick dash: turns toward any requested direction, counts the dash down, and moves while
     * still dashing.
     */
    public final void tickDash()
    {
        ticks++;
        if (nextDir != -1 && (attrs[15] != nextDir))
        {
            setDirection(nextDir);
        }
        // With no new request the countdown runs; from 5 the dash ends on the fifth tick without
        // input. readInput sets dashTicks to 0 when the held direction equals the facing, which
        // ends the dash on the next tick.
        if (nextAction == -1)
        {
            if (--dashTicks <= 0)
            {
                setAction((short) 0);
            }
        }
        if (attrs[3] != 9)
        {
            return;
        }

        // move using the alternate speed value, then restore it
        int speed = stats[2];
        stats[2] = stats[34];
        moveDir(attrs[15]);
        stats[2] = speed;
    }

    public final void onEnter()
    {
        beginState();
    }

    /**
     * Per-tick attack: queues a combo, advances the attack animation, strikes on strike frames,
     * then either chains into the combo or returns to idle.
     */
    public final void tickAttack()
    {
        ticks++;
        if (transformed)
        {
            nextAction = -1;
        }
        // A combo request only sets comboQueued and returns, so the animation does not advance on
        // that tick.
        if (nextAction == 4)
        {
            if (!hasFlag(16384))
            {
                comboQueued = true;
            }
            return;
        }
        // Until a hit lands, a positive velocity is added to motion[1] each tick.
        if (!hitLanded)
        {
            if (getVelocity() > 0)
            {
                motion[1] += getVelocity();
            }
        }
        if (stepReady())
        {
            step();
            // strikeTargets runs only on strike frames; on other frames hitLanded keeps its value,
            // so once true it stays true for the rest of the attack.
            hitLanded = isStrikeFrame() ? strikeTargets() : hitLanded;
        }
        if (attrs[3] != 5)
        {
            return;
        }
        // The queued combo starts attack kind 1 when motion[0] reaches 3; setAction then clears
        // comboQueued.
        if (comboQueued && motion[0] == 3)
        {
            attackKind = 1;
            setAction((short) 5);
        }
        else if (isAnimationDone())
        {
            setAction((short) 0);
        }
    }

    /**
     * Plays the animation to the end, then returns to idle and resets subPhase and attackKind to
     * 0.
     */
    public final void tickFinish()
    {
        playAnimation();
        if (isAnimationDone())
        {
            setAction((short) 0);
            subPhase = 0;
            attackKind = 0;
        }
    }

    /**
     * Subtracts each level's requirement, i^3 * 8 / 100 + 15 as in setLevel, starting at level.
     * For exp 20 at level 1: 20 - 15 = 5, then 5 - 15 = -10 at i = 2, so it returns 3. The result
     * is always at least level + 1.
     */
    public final int firstUnreachedLevel(int exp, int level)
    {
        // first level above the given one that exp does not reach
        for (int i = level;; i++)
        {
            exp -= i * i * i * 8 / 100 + 15;
            if (exp < 0)
            {
                return (i + 1);
            }
        }
    }

    /**
     * Spends experience on levels, unless an open level gate holds the hero back. Returns -1 when
     * no level was gained or a gate stopped it, otherwise the last level set.
     */
    public final int checkLevelUp()
    {
        for (int i = 0; i < CommandSender.levelGates.length; i++)
        {
            int unreachedLevel = firstUnreachedLevel(stats[10], stats[0]);

            // A gate entry holds a level in column 0 and a cleared flag in column 1; an uncleared
            // gate at or below the current level stops levelling and keeps the experience banked.
            if (0 == CommandSender.levelGates[i][1] && stats[0] >= CommandSender.levelGates[i][0] && unreachedLevel > stats[0])
            {
                // The prompt opens only once for each target level, tracked in lastPromptedLevel,
                // so repeated calls return -1 quietly; prompt mode 4 is used when the current
                // state is 7, otherwise 3.
                if (unreachedLevel != lastPromptedLevel)
                {
                    lastPromptedLevel = unreachedLevel;
                    CommandSender.gateIndex = (byte) i;

                    if (CommandSender.currentState == 7)
                    {
                        CommandSender.promptMode = 4;
                    }
                    else
                    {
                        CommandSender.promptMode = 3;
                    }
                    CommandSender.setState((byte) 31);
                    return -1;
                }
                else
                {
                    return -1;
                }
            }

        }

        short level = -1;
        // Each pass spends one level's requirement. For level 1 with 40 exp: pay 15 and reach
        // level 2 (need 15), pay 15 and reach level 3 (need 17), stop with 10 exp left. A
        // requirement of 0 ends the loop.
        while ((stats[10] >= stats[23]) && (stats[23] > 0))
        {
            stats[10] -= stats[23];
            // At level 99 experience is still spent and setLevel keeps level 99, so exp does not
            // build up past the cap.
            if ((level = (short) stats[0]) < 99)
            {
                level++;
                showPopup(0, "升至" + level + "级");
                showLevelUp = true;
            }
            else
            {
                showPopup(0, "已升至最高99等级");
            }
            setLevel(level, false);
            showLevelUp = true;
        }
        return level;
    }

    /**
     * Changes level while keeping gear bonuses: the growth for the old level is subtracted before
     * the new level's growth is added, then hp and mp are refilled.
     */
    public final void setLevel(short level, boolean isFirst)
    {
        int oldLevel = 0;
        if (!isFirst)
        {
            oldLevel = stats[0];
            stats[5] -= oldLevel * 20 + 50; // max hp
            stats[7] -= oldLevel * 2 + 20; // max mp
            stats[8] -= oldLevel * 3 + 20; // attack
            stats[9] -= oldLevel * 1 + 10; // defence
        }
        // Growth is linear in level; moving from level 2 to 3 raises max hp by 110 - 90 = 20, max
        // mp by 2, attack by 3 and defence by 1.
        stats[5] += level * 20 + 50; // max hp
        stats[4] = stats[5]; // hp
        stats[7] += level * 2 + 20; // max mp
        stats[6] = stats[7]; // mp
        stats[8] += level * 3 + 20; // attack
        stats[9] += level * 1 + 10; // defence
        stats[0] = level;

        stats[23] = level * level * level * 8 / 100 + 15;// 升级所需经验
    }

    /**
     * Applies the current attack to projectile effects and to hostile entities overlapping the
     * attack rectangle. Returns true only if some entity took the hit; effects hit here do not
     * count.
     */
    public final boolean strikeTargets()
    {
        boolean hitAny = false;
        Effects effect;
        short attackRect[] = getAttackRect();
        // Scans the 40 effect slots from the last down, skipping free slots (data[0] < 0) and
        // effects with data[1] == 1.
        for (int i = 39; i >= 0; i--)
        {
            effect = Effects.active[i];
            if ((effect.data[0] < 0))
            {
                continue;
            }
            if ((effect.data[1] == 1))
            {
                continue;
            }
            // By precedence this reads (facing 2 and bit 0x80) or bit 0x200, so 0x200 effects are
            // tested from any facing and 0x80 effects only while facing direction 2.
            if (attrs[15] == 2 && (effect.data[2] & 0x80) == 0x80 || (effect.data[2] & 0x200) == 0x200)
            {
                short effectRect[] = Sprite.sprites[59].getRect((byte) 1, 6, 0);
                TextRenderer.offsetRect(effectRect, effect.data[6], effect.data[7]);
                if (TextRenderer.intersects(attackRect, effectRect))
                {
                    // A 0x80 effect is turned back: its data[11] is negated, data[4] set to 5,
                    // bits 4 and 0x80 cleared and bit 8 set, so it cannot be turned back again; a
                    // 0x200 effect is released.
                    if ((effect.data[2] & 0x200) != 0x200)
                    {
                        effect.data[11] = -effect.data[11];
                        effect.data[4] = 5;
                        effect.data[2] &= (~4);
                        effect.data[2] &= (~0x80);
                        effect.data[2] |= 8;
                    }
                    else
                    {
                        effect.release();
                    }
                }

            }

        }
        // Entities must have flag 8, a relation entry with bit 1 for their type, neither flag 128
        // nor flag 256, and a body rectangle overlapping the attack rectangle before takeHit is
        // called.
        for (int i = 0; i < World.activeCount; i++)
        {
            PetData pet = World.entities[World.entityIds[i]];

            if (pet == null)
            {
                continue;
            }
            if (!pet.hasFlag(8))
            {
                continue;
            }
            if ((CommandSender.relationFlags[pet.attrs[0]] & 1) == 0)
            {
                continue;
            }
            if (pet.hasFlag(128))
            {
                continue;
            }
            if (pet.hasFlag(256))
            {
                continue;
            }
            if (!TextRenderer.intersects(attackRect, pet.getBodyRect()))
            {
                continue;
            }
            if (pet.takeHit(this))
            {
                hitAny = true;
            }
        }
        return hitAny;
    }

    /**
     * Translates this tick's keys into nextAction and nextDir for the current action, and handles
     * the display-mode key in any action.
     */
    public final void readInput()
    {
        nextAction = -1;
        nextDir = -1;
        short frame = motion[0];
        // Quick keys run first in every action: item keys use their items right away and a skill
        // key returns its skill index for the idle branch below.
        int skill = pressQuickKeys();
        byte direction = -1;
        switch (attrs[3])
        {
            case 0:
                // While idle the checks run in priority order: attack key, double taps that start
                // a 5-tick dash, held keys that walk, pressed keys that only turn, then a skill.
                if (KeyInput.isPressed(16384))
                {
                    nextAction = 3;
                    nextDir = attrs[15];
                }
                else if (KeyInput.isDoubleTap(1))
                {
                    nextAction = 2;
                    nextDir = 2;
                    dashTicks = 5;

                }

                else if (KeyInput.isDoubleTap(2))
                {
                    nextAction = 2;
                    nextDir = 3;
                    dashTicks = 5;

                }

                else if (KeyInput.isDoubleTap(4))
                {
                    nextAction = 2;
                    nextDir = 0;
                    dashTicks = 5;

                }

                else if (KeyInput.isDoubleTap(8))
                {
                    nextAction = 2;
                    nextDir = 1;
                    dashTicks = 5;

                }
                else if (KeyInput.isHeld(1))
                {
                    nextAction = 1;
                    nextDir = 2;

                }

                else if (KeyInput.isHeld(2))
                {
                    nextAction = 1;
                    nextDir = 3;

                }

                else if (KeyInput.isHeld(4))
                {
                    nextAction = 1;
                    nextDir = 0;

                }

                else if (KeyInput.isHeld(8))
                {
                    nextAction = 1;
                    nextDir = 1;

                }

                else if (KeyInput.isPressed(1))
                {
                    nextDir = 2;

                }

                else if (KeyInput.isPressed(2))
                {
                    nextDir = 3;

                }

                else if (KeyInput.isPressed(4))
                {
                    nextDir = 0;

                }

                else if (KeyInput.isPressed(8))
                {
                    nextDir = 1;

                }

                else if (skill >= 0 && !hasFlag(16384) && !transformed)
                {
                    // A skill needs enough mp for GameData.skillMpCost; the cost is deducted here
                    // when the input is read.
                    if (stats[6] >= GameData.skillMpCost((byte) skill))
                    {
                        switch (skill)
                        {
                            case 0:
                                nextAction = 5;
                                nextDir = attrs[15];
                                break;
                            case 1:
                                nextAction = 6;
                                nextDir = attrs[15];
                                break;
                            case 2:
                                nextAction = 7;
                                nextDir = attrs[15];
                                break;

                            default:
                                break;
                        }
                        stats[6] -= GameData.skillMpCost((byte) skill);
                    }
                    else
                    {
                        ShopScreen.showNotEnoughMp();
                    }
                }
                break;
            case 1:
                // While walking, key 128 or 16384 starts a plain attack and a held direction keeps
                // walking; with no key nextAction stays -1 and tickWalk returns to idle.
                if (KeyInput.isPressed(64))
                {
                    System.out.println("hero press this key not act!");
                }
                else if (KeyInput.isPressed(128) || KeyInput.isPressed(16384))
                {
                    nextAction = 3;
                    nextDir = attrs[15];
                }
                else if (KeyInput.isHeld(1))
                {
                    nextAction = 1;
                    nextDir = 2;

                }

                else if (KeyInput.isHeld(2))
                {
                    nextAction = 1;
                    nextDir = 3;

                }

                else if (KeyInput.isHeld(4))
                {
                    nextAction = 1;
                    nextDir = 0;

                }

                else if (KeyInput.isHeld(8))
                {
                    nextAction = 1;
                    nextDir = 1;

                }
                break;
            case 5:
                // A combo follow-up is accepted only during the first attack kind 0 while
                // motion[0] is in 0..3; tickAttack chains it when motion[0] reaches 3.
                if (KeyInput.isPressed(16384))
                {
                    if (attackKind == 0 && frame >= 0 && frame <= 3)
                    {
                        nextAction = 4;
                        nextDir = attrs[15];
                    }
                }
                break;
            case 9:
                // While dashing, holding a direction other than the facing restarts the dash
                // toward it with 5 ticks; holding the facing direction sets dashTicks to 0 so the
                // dash ends.
                if (KeyInput.isPressed(64))
                {
                    System.out.println("hero press this key not act!");
                }
                else if (KeyInput.isPressed(16384))
                {
                    System.out.println("hero press this key not act!");
                }
                else if (KeyInput.isHeld(1))
                {
                    direction = 2;
                    if (direction != getFacing())
                    {
                        nextAction = 2;
                        nextDir = 2;
                        dashTicks = 5;
                    }
                    else
                    {
                        dashTicks = 0;
                    }

                }

                else if (KeyInput.isHeld(2))
                {
                    direction = 3;
                    if (direction != getFacing())
                    {
                        nextAction = 2;
                        nextDir = 3;
                        dashTicks = 5;
                    }
                    else
                    {
                        dashTicks = 0;
                    }

                }

                else if (KeyInput.isHeld(4))
                {
                    direction = 0;
                    if (direction != getFacing())
                    {
                        nextAction = 2;
                        nextDir = 0;
                        dashTicks = 5;

                    }
                    else
                    {
                        dashTicks = 0;
                    }
                }

                else if (KeyInput.isHeld(8))
                {
                    direction = 1;
                    if (direction != getFacing())
                    {
                        nextAction = 2;
                        nextDir = 1;
                        dashTicks = 5;

                    }
                    else
                    {
                        dashTicks = 0;
                    }
                }
                break;
        }
        if (KeyInput.isPressed(16))
        {
            // cycle through the four display modes
            CommandSender.displayMode++;
            if (CommandSender.displayMode > 3)
            {
                CommandSender.displayMode = 0;
            }
            // Modes map to (primary, secondary): 0 (false, false), 1 (false, true), 2 (true,
            // true), 3 (true, false).
            switch (CommandSender.displayMode)
            {
                case 0:
                    CommandSender.displayPrimary = false;
                    CommandSender.displaySecondary = false;
                    break;
                case 1:
                    CommandSender.displayPrimary = false;
                    CommandSender.displaySecondary = true;
                    break;
                case 2:
                    CommandSender.displayPrimary = true;
                    CommandSender.displaySecondary = true;
                    break;
                case 3:
                    CommandSender.displayPrimary = true;
                    CommandSender.displaySecondary = false;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Adds the defeated pet's stats[10] to this hero's experience, doubled by a left shift when
     * doubleExp is set (35 becomes 70), then checks for level ups.
     */
    public final void gainExpFrom(PetData pet)
    {
        int exp = pet.stats[10];
        if (doubleExp)
        {
            exp = exp << 1;
        }
        stats[10] += exp;
        checkLevelUp();
    }

    /**
     * Writes the hero state in a fixed order that load reads back exactly: attrs, stats, turns,
     * bagSize, bag, worn slots, head table, timed slots, statuses and the transformed flag.
     */
    public final void save(DataOutputStream dos) throws Exception
    {
        TextRenderer.writeShorts(attrs, dos);
        TextRenderer.writeInts(stats, dos);
        dos.writeInt(turns);

        //save bag
        dos.writeShort(bagSize);
        Object obj = null;
        // Every one of the bag.length entries is written regardless of bagSize, each with a tag
        // byte: 0 empty, 1 item, 2 equipment, the last two followed by the id and the object's own
        // data.
        for (int i = 0; i < bag.length; i++)
        {
            obj = bag[i];
            if (obj != null)
            {
                if (obj instanceof Item)
                {
                    dos.writeByte(1);
                    dos.writeShort(((Item) obj).id);
                    ((Item) obj).save(dos);
                }
                else if (obj instanceof Equip)
                {
                    dos.writeByte(2);
                    dos.writeShort(((Equip) obj).id);
                    ((Equip) obj).save(dos);
                }
            }
            else
            {
                dos.writeByte(0);
            }
        }

        // save slots
        for (int i = 0; i < slots.length; i++)
        {
            // Worn slots are stored as bag indices, -1 for empty, so load can point them back at
            // the loaded bag objects.
            if (slots[i] != null)
            {
                dos.writeShort(slots[i].bagIndex);
            }
            else
            {
                dos.writeShort(-1);
            }
        }
        // A marker byte of 1 precedes the head table and -1 means none; load reads the table only
        // when the marker is not negative.
        if (headTable != null)
        {
            dos.writeByte(1);
            TextRenderer.writeShorts(headTable, dos);
        }
        else
        {
            dos.writeByte(-1);
        }
        // Timed slots are written as their tick counts followed by the item ids, -1 for an empty
        // slot.
        TextRenderer.writeInts(slotTimers, dos);
        for (int i = 0; i < slotItems.length; i++)
        {
            if (slotItems[i] != null)
            {
                dos.writeShort(slotItems[i].id);
            }
            else
            {
                dos.writeShort(-1);
            }
        }

        // Each status is stored as an on flag, a time and a value, in index order.
        for (int i = 0; i < statusOn.length; i++)
        {
            dos.writeBoolean(statusOn[i]);
            dos.writeInt(statusTimes[i]);
            dos.writeShort(statusValues[i]);
        }
        dos.writeBoolean(transformed);
    }

    /**
     * Reads the layout written by save. stats is restored as written, already holding level and
     * gear bonuses, so no equipment attributes are applied again.
     */
    public final void load(DataInputStream dis) throws Exception
    {
        attrs = TextRenderer.readShorts(dis);
        stats = TextRenderer.readInts(dis);
        this.turns = dis.readInt();
        bagSize = dis.readShort();
        Item item = null;
        for (int i = 0; i < bag.length; i++)
        {
            // An unknown tag leaves that bag entry unchanged.
            switch (dis.readByte())
            {
                case 0:
                    bag[i] = null;
                    break;
                case 1:
                    item = Item.create(dis.readShort());
                    item.load(dis);
                    bag[i] = item;
                    break;
                case 2:
                    Equip equip = Equip.create(dis.readShort());
                    equip.load(dis);
                    bag[i] = equip;
                    break;

                default:
                    break;
            }
        }
        // Slots are resolved after the whole bag is read, since they refer to bag indices.
        for (int i = 0; i < slots.length; i++)
        {
            short index = dis.readShort();
            if (index >= 0)
            {
                slots[i] = (Equip) bag[index];
            }
            else
            {
                slots[i] = null;
            }
        }
        // With a negative marker the current headTable is kept.
        if (dis.readByte() >= 0)
        {
            headTable = TextRenderer.readShorts(dis);
        }
        clearSlotTimers();
        slotTimers = TextRenderer.readInts(dis);
        int itemId = 0;
        // Timed-slot items are new objects created from their ids, separate from any bag entry.
        for (int i = 0; i < slotItems.length; i++)
        {
            itemId = dis.readShort();
            if (itemId >= 0)
            {
                slotItems[i] = Item.create(itemId);
            }
            else
            {
                slotItems[i] = null;
            }
        }

        for (int i = 0; i < statusOn.length; i++)
        {
            statusOn[i] = dis.readBoolean();
            statusTimes[i] = dis.readInt();
            statusValues[i] = dis.readShort();
        }
        transformed = dis.readBoolean();
    }

    /**
     * Marks all 15 locked slots as empty with -1.
     */
    private void resetLockedSlots()
    {
        for (int i = 0; i < lockedSlots.length; i++)
        {
            lockedSlots[i] = -1;
        }

    }

    /**
     * The hero can move in actions 0, 1, 3, 4 and 9 and in no others.
     */
    public final boolean canMove()
    {
        switch (attrs[3])
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 9:
                return true;
        }
        return false;
    }

    /**
     * Skill attack kinds 2, 3 and 4 add GameData.skillBonus for index attackKind - 2; for example
     * skill 0 starts attack kind 3 and so uses bonus index 1.
     */
    public final int getAttack()
    {
        switch (attackKind)
        {
            case 2:
            case 3:
            case 4:
                return stats[8] + GameData.skillBonus((byte) (attackKind - 2), (byte) 0);
        }
        return stats[8];
    }

    /**
     * Worn equipment by kind 0..5, null for an empty slot.
     */
    public Equip slots[];

    /**
     * Set by tickAttack when a combo follow-up is requested during an attack; setAction clears it.
     */
    public boolean comboQueued;

    /**
     * Target level of the last gate prompt, so checkLevelUp prompts only once for each level.
     */
    public static int lastPromptedLevel = 0;

    private short lockedSlots[];

    /**
     * Shared inventory of 127 entries holding Item or Equip objects, null for empty.
     */
    public static Object bag[];

    /**
     * Usable prefix of bag; addToBag and emptyBagSlotCount stop here, and bag-expansion items
     * raise it by 6.
     */
    public static int bagSize;

    /**
     * Remaining ticks of up to five timed item effects, 0 for free; slotItems holds the matching
     * items.
     */
    private static int slotTimers[];

    private static Item slotItems[];

    /**
     * Key masks for the six quick slots; slots 0..3 hold items and slots 4..5 hold skills.
     */
    public static final int keyMasks[] = new int[]{
     32, 64, 256, 512, 1024, 2048
    };

    /**
     * Per quick slot, a bag index for slots 0..3 or a skill index for slots 4..5; -1 for empty.
     */
    public static int quickSlots[];

    /**
     * Item references for quick slots 0..3, relinked by restoreQuickSlots and loadQuickSlots.
     */
    public static Item quickItems[];

    public static int quickStates[];

    /**
     * Screen rectangle of each quick slot in columns 1..4 as x, y, width and height.
     */
    public static int slotBounds[][] = new int[6][5];

    /**
     * Lucky gems placed for the next enhancement, at most 9; each adds 10 to the success rate.
     */
    public static Vector luckyGems;
    /**
     * Equipment placed for enhancement; it is taken out of the bag while here.
     */
    public static Equip enhanceEquip;

    /**
     * Single crystal placed for enhancement; attemptEnhance uses it up on every attempt.
     */
    public static Item enhanceCrystal;

    /**
     * Sets up shared storage at class load: the full bag, five timed slots, six quick slots and
     * their rectangles.
     */
    static
    {
        bag = new Object[127];
        bagSize = bag.length;

        slotTimers = new int[5];
        slotItems = new Item[5];

        quickSlots = new int[6];
        quickItems = new Item[6];
        quickStates = new int[6];
        // Item slots sit at x = 1, 23, 45 and 67 (22 pixels apart) and skill slots at x = 196 and
        // 218, all 20 by 20 at y = 299.
        for (int i = 0; i < 4; i++)
        {
            slotBounds[i][1] = i * 22 + 1;
            slotBounds[i][2] = 299;
            slotBounds[i][3] = 20;
            slotBounds[i][4] = 20;
        }
        for (int i = 4; i <= 5; i++)
        {
            slotBounds[i][1] = (196) + (i - 4) * 22;
            slotBounds[i][2] = 299;
            slotBounds[i][3] = 20;
            slotBounds[i][4] = 20;

        }

        luckyGems = new Vector();

    }

    public static final void clearSlotTimers()
    {
        for (int i = 0; i < slotTimers.length; i++)
        {
            clearSlot(i);
        }
    }

    /**
     * Empties a timed slot; a negative id such as -1 from findFreeSlot is ignored.
     */
    public static final void clearSlot(int id)
    {
        if (id < 0 || id > slotTimers.length)
        {
            return;
        }
        slotTimers[id] = 0;
        slotItems[id] = null;

    }

    /**
     * Returns the first timed slot whose counter is 0 or less, or -1 when all five are busy.
     */
    public static final int findFreeSlot()
    {
        for (int i = 0; i < slotTimers.length; i++)
        {
            if (slotTimers[i] <= 0)
            {
                return i;
            }
        }
        return -1;
    }

    public static final void setSlot(int id, Item item, int time)
    {
        slotTimers[id] = time;
        slotItems[id] = item;
    }

    /**
     * Counts each running timer down once per call; the item's expire runs when its timer reaches
     * 0 and the slot is emptied.
     */
    public static final void tickSlots()
    {
        for (int i = 0; i < slotTimers.length; i++)
        {
            if (slotTimers[i] > 0)
            {
                slotTimers[i]--;
                if (slotTimers[i] == 0)
                {
                    slotItems[i].expire();
                    slotItems[i] = null;
                }
            }
        }
    }

    /**
     * Stores an object in the bag. Returns 0 when stored or merged, 1 when no usable slot is free,
     * and -1 for null.
     */
    public final byte addToBag(Object obj)
    {
        if (obj == null)
        {
            return -1;
        }

        Item item = null;
        if (obj instanceof Item)
        {
            item = findItemById(((Item) obj).id);
            // Items with the same id stack: the count is added to the existing entry and the new
            // object is not stored. Equipment never stacks.
            if (item != null && item.bagIndex > -1)
            {
                ((Item) bag[item.bagIndex]).count += ((Item) obj).count;
                return 0;
            }
        }

        // Takes the first empty entry below bagSize and records its position in the object's
        // bagIndex.
        for (int i = 0; i < bagSize; i++)
        {
            if (bag[i] == null)
            {
                bag[i] = obj;
                if (obj instanceof Item)
                {
                    ((Item) obj).bagIndex = (short) i;
                }
                else if (obj instanceof Equip)
                {
                    ((Equip) obj).bagIndex = (short) i;
                }
                return 0;
            }
        }
        return 1;
    }

    /**
     * Empties a bag entry; an item loses its bag index and its quick slot, while an equipment
     * piece keeps its bagIndex value.
     */
    public static final void removeFromBag(int index)
    {
        if (bag[index] instanceof Item)
        {
            ((Item) bag[index]).bagIndex = -1;
            if (((Item) bag[index]).quickIndex != -1)
            {
                quickSlots[((Item) bag[index]).quickIndex] = -1;
            }
        }
        bag[index] = null;
    }

    /**
     * Empties all 127 entries regardless of bagSize.
     */
    public static final void clearBag()
    {
        for (int i = 0; i < bag.length; i++)
        {
            bag[i] = null;
        }
    }

    /**
     * Returns null for a negative index or one above bagSize.
     */
    public static final Object getBagItem(int index)
    {
        if (index < 0 || index > bagSize)
        {
            return null;
        }
        return bag[index];
    }

    /**
     * Empties all six quick slots.
     */
    public static final void resetQuickSlots()
    {
        for (int i = 0; i < quickSlots.length; i++)
        {
            quickSlots[i] = -1;
            quickItems[i] = null;
            quickStates[i] = -1;
        }
    }

    /**
     * Writes quick slot indices and states, then each quick item as its bag index or -1.
     */
    public static final void saveQuickSlots(DataOutputStream dos) throws Exception
    {
        TextRenderer.writeInts(quickSlots, dos);
        TextRenderer.writeInts(quickStates, dos);
        for (int i = 0; i < quickItems.length; i++)
        {
            if (quickItems[i] != null)
            {
                dos.writeShort(quickItems[i].bagIndex);
            }
            else
            {
                dos.writeShort(-1);
            }
        }

    }

    /**
     * Resolves saved bag indices into item references, so the bag must already be loaded; an index
     * pointing at a non-item is skipped.
     */
    public static final void loadQuickSlots(DataInputStream dis) throws Exception
    {
        resetQuickSlots();
        quickSlots = TextRenderer.readInts(dis);
        quickStates = TextRenderer.readInts(dis);
        for (int i = 0; i < quickItems.length; i++)
        {
            short bIndex = dis.readShort();
            if (bIndex >= 0)
            {
                if (bag[bIndex] instanceof Item)
                {
                    quickItems[i] = (Item) bag[bIndex];
                }
            }
        }
    }

    /**
     * Handles every pressed quick key this tick: keys 0..3 use the item at their bag index, keys
     * 4..5 return their skill index, and slot 5 wins when both skill keys are pressed.
     */
    public final int pressQuickKeys()
    {
        int skill = -1;
        for (int i = 0; i < keyMasks.length; i++)
        {
            if (KeyInput.isPressed(keyMasks[i]))
            {
                switch (i)
                {
                    case 4:
                        skill = quickSlots[i];
                        break;
                    case 5:
                        skill = quickSlots[i];
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (quickSlots[i] != -1)
                        {
                            useItem(quickSlots[i]);
                        }
                        break;
                }
            }
        }
        return skill;
    }

    /**
     * Returns a separate array with the quick slot values, for restoreQuickSlots to put back
     * later.
     */
    public final int[] copyQuickSlots()
    {
        int qSlots[] = new int[quickSlots.length];
        System.arraycopy(quickSlots, 0, qSlots, 0, qSlots.length);
        return qSlots;
    }

    /**
     * Restores quick slot values, renumbers every item's bagIndex to its bag position, clears all
     * quick links and skill marks, then relinks items for slots 0..3 and marks skills in slots
     * 4..5 with 1 in column 2 of GameData.skillTable.
     */
    public final void restoreQuickSlots(int qSlots[])
    {
        System.arraycopy(qSlots, 0, quickSlots, 0, quickSlots.length);
        Item item = null;
        for (int i = 0; i < bag.length; i++)
        {
            if (bag[i] == null)
            {
                continue;
            }
            if (bag[i] instanceof Item)
            {
                ((Item) bag[i]).bagIndex = (short) i;
                ((Item) bag[i]).quickIndex = -1;
            }
        }
        for (int i = 0; i < GameData.skillTable.length; i++)
        {
            GameData.skillTable[i][2] = -1;
        }
        for (int i = 0; i <= 3; i++)
        {
            if (quickSlots[i] == -1)
            {
                continue;
            }
            item = (Item) bag[quickSlots[i]];
            if (item != null)
            {
                quickItems[i] = item;
                item.quickIndex = (byte) i;
            }
        }
        for (int i = 4; i <= 5; i++)
        {
            if (quickSlots[i] == -1)
            {
                continue;
            }
            GameData.skillTable[quickSlots[i]][2] = 1;
        }
    }

    /**
     * Draws each quick slot as a dark box with a gold outline, then its item or skill icon.
     */
    public static final void drawQuickSlots(Graphics g)
    {
        Item item = null;
        for (int i = 0; i <= 3; i++)
        {
            g.setColor(0x28191C);
            g.fillRect(slotBounds[i][1], slotBounds[i][2], 20, 20);
            g.setColor(0xF3C54D);
            g.drawRect(slotBounds[i][1], slotBounds[i][2], 20, 20);
            if (quickSlots[i] == -1)
            {
                continue;
            }
            item = quickItems[i];
            // An item used up or removed from the bag is dropped from its slot here, on the next
            // draw.
            if (item.count > 0 && item.bagIndex >= 0)
            {
                item.draw(g, slotBounds[i], true, false);
            }
            else
            {
                quickSlots[i] = -1;
                quickItems[i] = null;
            }
        }
        for (int i = 4; i <= 5; i++)
        {

            g.setColor(0x28191C);
            g.fillRect(slotBounds[i][1], slotBounds[i][2], 20, 20);
            g.setColor(0xF3C54D);
            g.drawRect(slotBounds[i][1], slotBounds[i][2], 20, 20);

            if (quickSlots[i] == -1)
            {
                continue;
            }
            // Skill icons are frame 1280 plus the skill index.
            ShopScreen.drawSpriteCentered(g, 1280 + quickSlots[i], slotBounds[i]);
        }
    }

    /**
     * Places an object in enhancement slot 0 (equipment), 1 (crystal, type 4) or 2 (lucky gem,
     * type 6). Returns 0 when placed, 1 when nine gems are already held, 2 for equipment already
     * at enhancement level 5, and 3 for a wrong type or slot.
     */
    public final int assignSlot(int index, Object obj)
    {
        if (index == 0)
        {
            if (!(obj instanceof Equip))
            {
                return 3;
            }
            int level = 0;
            Equip equip = ((Equip) obj);
            level = equip.getValue(24);
            if (level + 1 >= 6)
            {
                return 2;
            }
            // A previously placed piece goes back to the bag; the new piece is taken off if worn
            // and leaves the bag.
            if (enhanceEquip != null)
            {
                addToBag(enhanceEquip);
            }
            enhanceEquip = equip;
            if (enhanceEquip.equipped)
            {
                unequip(enhanceEquip.bagIndex);
            }
            removeFromBag(equip.bagIndex);
            return 0;
        }
        if (index == 1)
        {
            if (!(obj instanceof Item))
            {
                return 3;
            }
            Item item = ((Item) obj);
            if (item.getAttr(0) != 4)
            {
                return 3;
            }
            if (enhanceCrystal != null)
            {
                addToBag(enhanceCrystal);
            }
            // One unit is split off as a new crystal with count 1, and the bag stack loses one.
            enhanceCrystal = Item.create(item.id);
            enhanceCrystal.count = 1;
            item.count--;
            if (item.count <= 0)
            {
                removeFromBag(item.bagIndex);
            }
            return 0;
        }
        if (index == 2)
        {
            if (!(obj instanceof Item))
            {
                return 3;
            }
            Item item = ((Item) obj);
            if (item.getAttr(0) != 6)
            {
                return 3;
            }
            if (luckyGems.size() >= 9)
            {
                return 1;
            }
            // The stored gem is the bag item itself; releaseSlots only uses its id when returning
            // the gems.
            luckyGems.addElement(item);
            item.count--;
            if (item.count <= 0)
            {
                removeFromBag(item.bagIndex);
            }
            return 0;
        }
        return 3;
    }

    /**
     * Base chance falls by 10 per enhancement level, 50 at level 0 to 10 at level 4 and 0 above,
     * plus 10 per lucky gem, capped at 100. Level 2 with 3 gems gives 30 + 30 = 60; level 0 with 9
     * gems gives 140, capped to 100.
     */
    public final int getSuccessRate(int enhanceLevel)
    {
        int prob = 0;
        switch (enhanceLevel)
        {
            case 0:
                prob = 50;
                break;
            case 1:
                prob = 40;
                break;
            case 2:
                prob = 30;
                break;
            case 3:
                prob = 20;
                break;
            case 4:
                prob = 10;
                break;

            default:
                break;
        }
        prob += luckyGems.size() * 10;
        if (prob > 100)
        {
            prob = 100;
        }
        return prob;
    }

    /**
     * Rolls one enhancement. Returns 1 with no equipment placed, 2 with no crystal, 0 when the
     * roll succeeds and upgrade returns 0, and 3 otherwise.
     */
    public final int attemptEnhance()
    {
        if (enhanceEquip == null)
        {
            return 1;
        }
        if (enhanceCrystal == null)
        {
            return 2;
        }
        int prob = getSuccessRate(enhanceEquip.getValue(24));
        boolean success = TextRenderer.chance(prob);
        int result = 3;
        if (success)
        {
            if (enhanceEquip.upgrade() == 0)
            {
                result = 0;
                // At level 5 no further enhancement is accepted, so the piece goes back to the bag
                // and the slot is emptied.
                if (enhanceEquip.getValue(24) >= 5)
                {// 装备升级满!
                    addToBag(enhanceEquip);
                    enhanceEquip = null;
                }
            }
        }
        // Crystal and gems are used up whether or not the attempt succeeded.
        enhanceCrystal = null;
        luckyGems.removeAllElements();
        return result;
    }

    /**
     * Returns everything in the enhancement slots to the bag and empties them; the crystal goes
     * back as a single unit.
     */
    public final void releaseSlots()
    {
        if (enhanceEquip != null)
        {
            addToBag(enhanceEquip);
        }
        if (enhanceCrystal != null)
        {
            enhanceCrystal.count = 1;
            addToBag(enhanceCrystal);
        }
        Item item = null;
        // The gems go back as one new stack with the first gem's id and a count equal to the
        // number of gems held.
        if (luckyGems != null && luckyGems.size() != 0)
        {
            item = (Item) luckyGems.firstElement();
            item = Item.create(item.id);
            item.count = (short) luckyGems.size();
            addToBag(item);
        }
        enhanceEquip = null;
        enhanceCrystal = null;
        luckyGems.removeAllElements();
    }
}
