/*
 * Drop entity holding equipment, an item or coins that scatters from where it spawns and then
 * waits for the hero. spawn claims a free World.entities slot and fills the inherited attrs array.
 * Each decideAction call first runs a six-tick scatter with shrinking speed, then tests whether
 * the hero overlaps it. On contact the payload goes to the hero's bag or gold with a popup, and
 * the slot is cleared on pickup or when lifetime runs out.
 */
import javax.microedition.lcdui.Graphics;

public final class FallingItem extends PetData {

    private Item droppedItem;

    private Equip droppedEquip;

    private int coins;

    private int phase;

    private int itemType;

    private int scatterAngle;

    /**
     * Speed for each scatter tick, read from the last index down to 0, so the velocity helpers
     * receive 16, 8, 4, 3, 2 and then 1.
     */
    public static final int[] STEPS = new int[]{1, 2, 3, 4, 8, 16};

    private int velocityX;

    private int velocityY;

    private int step;

    /**
     * Counts down only after landing. Removal happens on the call that sees it below zero, which
     * is the 10002nd landed tick for this starting value.
     */
    private int lifetime = 10000;

    /**
     * Lets the full-bag popup appear once per drop rather than on every tick the hero stands on
     * it.
     */
    private boolean fullWarningPending;

    private static final short[] template;

    /**
     * Returns null when no entity slot is free. The slot index is kept in attrs[1] so decideAction
     * can clear it later. attrs[7] gets an even code per drop kind; for example, equipment whose
     * getValue(0) is 2 gets 12.
     */
    public static final FallingItem spawn(byte type, int id) {
        int slot;
        if ((slot = CommandSender.findFreeIndex()) == -1) return null;
        FallingItem item = new FallingItem();
        World.entities[slot] = item;
        item.attrs = new short[16];
        item.attrs[0] = 1;
        item.attrs[1] = (short) slot;
        item.attrs[4] = 0;
        item.attrs[5] = -1;
        item.attrs[6] = CommandSender.defaultSprites[1];
        item.attrs[7] = 0;
        item.attrs[8] = 0;
        item.attrs[9] = 0;
        item.setFlag(8);
        item.setFlag(16);
        item.fullWarningPending = true;
        item.phase = 0;
        item.scatterAngle = TextRenderer.randomInt(256);
        item.step = STEPS.length - 1;
        item.velocityX = TextRenderer.computeVelocityX(STEPS[item.step], item.scatterAngle);
        item.velocityY = TextRenderer.computeVelocityY(STEPS[item.step], item.scatterAngle);
        switch (type) {
            case 0:
                item.droppedEquip = GameData.getEquip(id);
                switch (item.droppedEquip.getValue(0)) {
                    case 0:
                        item.attrs[7] = 8;
                        break;
                    case 1:
                        item.attrs[7] = 10;
                        break;
                    case 2:
                        item.attrs[7] = 12;
                        break;
                    case 3:
                        item.attrs[7] = 14;
                        break;
                    case 4:
                        item.attrs[7] = 16;
                        break;
                }
                item.itemType = 0;
                break;
            case 1:
                item.droppedItem = GameData.getItem(id);
                item.attrs[7] = 18;
                item.itemType = 1;
                break;
            case 2:
                item.coins = id;
                item.attrs[7] = 20;
                item.itemType = 2;
                break;
            case -1:
                System.out.println("你看到我说明掉落物品类型出问题了:)");
                break;
        }
        return item;
    }

    public final boolean decideAction() {
        int x;
        int y;
        if (phase == 0) {
            x = attrs[8];
            y = attrs[9];
            // Moves only when Collision.tileAt reports 0 for the target point. A blocked tick
            // leaves the drop in place but still uses up a step.
            if (Collision.tileAt(x + velocityX, y + velocityY) == 0) {
                attrs[8] = (short) (x + velocityX);
                attrs[9] = (short) (y + velocityY);
            }
            step--;
            // After six moves step reaches -1. The scatter ends and attrs[7] advances by one, so
            // coins go from 20 to 21.
            if (step < 0) {
                phase = 1;
                attrs[7]++;
            } else {
                velocityX = TextRenderer.computeVelocityX(STEPS[step], scatterAngle);
                velocityY = TextRenderer.computeVelocityY(STEPS[step], scatterAngle);
            }
            return true;
        }
        boolean pickedUp = false;
        boolean shouldRemove = false;
        // Pickup needs the hero within one tile width horizontally and one tile height vertically
        // of the drop.
        if (Math.abs(getHero().attrs[8] - attrs[8]) < Collision.tileWidth() && Math.abs(getHero().attrs[9] - attrs[9]) < Collision.tileHeight()) {
            switch (itemType) {
                case 0:
                    // addToBag signals success by returning 0, while addGold returns true on
                    // success.
                    if (pickedUp = getHero().addToBag(droppedEquip) == 0) getHero().showPopup(0, "+" + droppedEquip.name);
                    break;
                case 1:
                    if (pickedUp = getHero().addToBag(droppedItem) == 0) getHero().showPopup(0, "+" + droppedItem.name);
                    break;
                case 2:
                    if (pickedUp = getHero().addGold(coins)) getHero().showPopup(0, "金" + coins);
                    break;
            }
            if (!pickedUp && fullWarningPending) {
                // Sound 29 plays only while Hero.bagSize is under 127, but the popup shows in
                // either case and the drop stays on the ground.
                if (Hero.bagSize < 127) CommandSender.playSound((byte) 29);
                CommandSender.hero.showPopup(0, "装备栏已满！");
                shouldRemove = false;
                fullWarningPending = false;
            } else if (pickedUp) shouldRemove = true;
        }
        if (lifetime-- < 0) shouldRemove = true;
        if (shouldRemove) World.entities[attrs[1]] = null;
        return true;
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    public final Hero getHero() {
        return CommandSender.hero;
    }

    public final void render(Graphics g, int cameraX, int cameraY) {
        super.render(g, cameraX, cameraY);
    }

    public FallingItem() {
    }

    static {
        template = new short[16];
        template[4] = 0;
        template[5] = -1;
        template[6] = CommandSender.defaultSprites[1];
        template[7] = 0;
        template[8] = 0;
        template[9] = 0;
    }
}
