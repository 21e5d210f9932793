/*
 * Holds one side's state in the card battle: three producer counts that feed three currencies, a
 * defence wall, morale and a four-card hand. reset deals a fresh hand and sets starting values,
 * and collectIncome adds the producer counts to the currencies. playCard charges a card's cost and
 * applies its effect to this player and the linked opponent, so setOpponent must be called first.
 * pickCard chooses and plays a card automatically, paint draws the wall, sprite and numbers, and
 * save and load stream the resource fields in a fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Player
{

    /**
     * The hand and its playable flags both hold four slots, and updatePlayable walks them by the
     * same index, so the two arrays must stay the same length.
     */
    Player(BattleScreen screen, Image image)
    {
        hand = new byte[4];
        playable = new boolean[4];
        font = Font.getFont(0, 0, 8);
        canvas = screen;
        sprite = new AnimatedSprite();
        sprite.setImage(image);
    }

    /**
     * Damage comes off defend first; with defend 5 and an attack of 8, defend becomes -3, morale
     * drops by 3 and defend is set back to 0.
     */
    private void takeAttack(int amount)
    {
        defend -= amount;
        if(defend < 0)
        {
            addMorale(defend);  // an attack beyond the defence comes off the morale
            defend = 0;
        }
    }

    /**
     * Each producer adds its count to one currency: stone to grain, wood to coins and ore to gems,
     * each capped at 999 by its adder. The playable flags are then refreshed because the
     * currencies changed.
     */
    void collectIncome()
    {
        addGrain((int)stone);
        addCoins(wood);
        addGems(ore);
        updatePlayable();
    }

    private void addCoins(int delta)
    {
        coins += delta;
        if(coins < 0)
            coins = 0;
        else
        if(coins > 999)
            coins = 999;
    }

    /**
     * The producer adders clamp only at zero, unlike the currency adders, which also cap at 999.
     */
    private void addWood(byte delta)
    {
        wood += delta;
        if(wood < 0)
            wood = 0;
    }

    private void addOre(byte delta)
    {
        ore += delta;
        if(ore < 0)
            ore = 0;
    }

    private void addStone(byte delta)
    {
        stone += delta;
        if(stone < 0)
            stone = 0;
    }

    private void addGems(int delta)
    {
        gems += delta;
        if(gems < 0)
            gems = 0;
        else
        if(gems > 999)
            gems = 999;
    }

    private void addGrain(int delta)
    {
        grain += delta;
        if(grain < 0)
            grain = 0;
        else
        if(grain > 999)
            grain = 999;
    }

    /**
     * Defence stays within 0 to 250, the same range paint maps onto the wall height.
     */
    private void addDefend(int delta)
    {
        defend += delta;
        if(defend < 0)
            defend = 0;
        else
        if(defend > 250)
            defend = 250;
    }

    private void addMorale(int delta)
    {
        morale += delta;
        if(morale > 250)
            morale = 250;
        else
        if(morale < 0)
            morale = 0;
        // When MainMidlet.cheatMode is set, morale is forced to zero after every change, gains
        // included, overriding the clamping above.
        if(MainMidlet.cheatMode)
            morale = 0;
    }

    /**
     * Call this after anything changes the hand or the currencies, because the flags are not
     * recomputed on their own.
     */
    void updatePlayable()
    {
        for(int i = 0; i < hand.length; i++)
            playable[i] = canAfford(hand[i]);

    }

    void paint(Graphics g)
    {
        // The clip height is defend*2/5, so 250 defence shows a 100-pixel column ending at y 118
        // and 0 defence hides it; only the part of the markers inside that column appears.
        g.setClip(anchorX, 118 - defend * 2 / 5, 10, defend * 2 / 5);
        // blink flips five times per paint, an odd count, so the marker offset alternates between
        // frames as well as between rows.
        for(int i = 0; i < 5; i++)
        {
            // Anchor 20 is TOP|LEFT.
            g.drawImage(marker, blink ? anchorX : anchorX - 10, 20 + 20 * i, 20);
            blink = !blink;
        }

        // The clip is restored to the full 128 by 128 area before the sprite and text are drawn.
        g.setClip(0, 0, 128, 128);
        // Morale 0 puts the sprite at y 86 and morale 250 at y 18, so it rises as morale grows.
        sprite.posY = 86 - morale * 68 / 250;
        sprite.paint(g);
        g.setFont(font);
        g.setColor(0xff0000);
        // Anchor 24 is TOP|RIGHT, so each number ends at its x; anchor 33 below is BOTTOM|HCENTER
        // on the lower edge.
        g.drawString(Integer.toString(stone), 24, baseY, 24);
        g.drawString(Integer.toString(wood), 66, baseY, 24);
        g.drawString(Integer.toString(ore), 108, baseY, 24);
        g.drawString(Integer.toString(morale), sprite.posX != 0 ? 119 : 9, 128, 33);
        g.setColor(0xffff00);
        g.drawString(Integer.toString(grain), 42, baseY, 24);
        g.drawString(Integer.toString(coins), 84, baseY, 24);
        g.drawString(Integer.toString(gems), 126, baseY, 24);
        g.drawString(Integer.toString(defend), anchorX != 24 ? 101 : 27, 128, 33);
    }

    /**
     * Any currency above 900 forces a fixed card that attacks the opponent for 100, taken from the
     * cost band paid by that currency: 12 is below 31 for grain, 52 is from 31 to 59 for coins,
     * and 65 is from 60 for gems. Otherwise nextInt() >>> 1 is non-negative, the modulo gives 0 to
     * 85, and the card lands in 2 to 87.
     */
    void dealCard(int index)
    {
        if(grain > 900)
            hand[index] = 12;
        else
        if(coins > 900)
            hand[index] = 52;
        else
        if(gems > 900)
            hand[index] = 65;
        else
            hand[index] = (byte)((MainMidlet.random.nextInt() >>> 1) % 86 + 2);
    }

    /**
     * Left puts the sprite at x 0 unmirrored with the wall at x 24; right mirrors it at x 102 with
     * the wall at x 94. paint checks posX against 0 and anchorX against 24 to place the morale and
     * defence numbers.
     */
    void setSide(boolean leftSide, int coordY)
    {
        baseY = coordY;
        if(leftSide)
        {
            sprite.posX = 0;
            sprite.mirrored = false;
            anchorX = 24;
        } else
        {
            sprite.posX = 102;
            sprite.mirrored = true;
            anchorX = 94;
        }
    }

    /**
     * The three byte arguments become the producer counts and the currencies restart at 10. All
     * four hand slots are redealt before playable is computed, since the flags depend on the new
     * hand.
     */
    void reset(boolean leftSide, int defendLevel, int moraleLevel, byte villages, byte mines, byte springs, int coordY)
    {
        stone = villages;
        wood = mines;
        ore = springs;
        defend = defendLevel;
        morale = moraleLevel;
        setSide(leftSide, coordY);
        grain = 10;
        coins = 10;
        gems = 10;
        for(int i = 0; i < hand.length; i++)
            dealCard(i);

        updatePlayable();
    }

    /**
     * Reads exactly what save writes, in the same order and widths. The hand is not in the stream,
     * and playable is not recomputed here.
     */
    public void load(DataInputStream in)
        throws IOException
    {
        stone = in.readByte();
        wood = in.readByte();
        ore = in.readByte();
        grain = in.readInt();
        coins = in.readInt();
        gems = in.readInt();
        defend = in.readInt();
        morale = in.readInt();
    }

    /**
     * Must be set before playCard or pickCard, which dereference opponent for most card types.
     */
    public void setOpponent(Player opponent)
    {
        this.opponent = opponent;
    }

    /**
     * Types below 31 are paid in grain, 31 to 59 in coins, and 60 and above in gems; costs is
     * indexed directly, so the type must lie in 0 to 87.
     */
    private boolean canAfford(byte cardType)
    {
        return cardType < 31 ? grain >= costs[cardType] : cardType < 60 ? coins >= costs[cardType] : gems >= costs[cardType];
    }

    /**
     * The cost is subtracted without clamping or checking, so affordability should already be
     * settled through playable or canAfford.
     */
    void playCard(byte cardType)
    {
        if(cardType < 31)
            grain -= costs[cardType];
        else
        if(cardType < 60)
            coins -= costs[cardType];
        else
            gems -= costs[cardType];
        // Each case applies a fixed effect to this player, the opponent or both, and several also
        // set canvas.turnPending on the battle screen. Types outside 2 to 87 reach default and
        // change nothing beyond the cost already taken.
        switch(cardType)
        {
        case 2: // '\002'
            // The attack is 12 when this side has more wood than the opponent, otherwise 8.
            if(wood > opponent.wood)
                opponent.takeAttack(12);
            else
                opponent.takeAttack(8);
            break;

        case 3: // '\003'
            if(defend < opponent.defend)
                opponent.takeAttack(6);
            else
                opponent.addMorale(-6);
            break;

        case 4: // '\004'
            opponent.takeAttack(20);
            opponent.addCoins(-10);
            opponent.addStone((byte)-1);
            break;

        case 5: // '\005'
            opponent.takeAttack(4);
            addDefend(3);
            break;

        case 6: // '\006'
            opponent.addCoins(-15);
            opponent.addGems(-7);
            break;

        case 7: // '\007'
            opponent.takeAttack(10);
            opponent.addGrain(-5);
            opponent.addStone((byte)-1);
            break;

        case 8: // '\b'
            opponent.takeAttack(6);
            takeAttack(3);
            break;

        case 9: // '\t'
            opponent.takeAttack(4);
            addCoins(-3);
            break;

        case 10: // '\n'
            opponent.takeAttack(2);
            addDefend(4);
            addMorale(2);
            break;

        case 11: // '\013'
            addStone((byte)1);
            break;

        case 12: // '\f'
            opponent.takeAttack(100);
            break;

        case 13: // '\r'
            opponent.takeAttack(6);
            opponent.addGrain(-3);
            break;

        case 14: // '\016'
            opponent.takeAttack(6);
            break;

        case 15: // '\017'
            if(opponent.defend == 0)
                opponent.takeAttack(10);
            else
                opponent.takeAttack(6);
            break;

        case 16: // '\020'
            opponent.takeAttack(9);
            break;

        case 17: // '\021'
            addGrain(3);
            addStone((byte)1);
            opponent.addStone((byte)1);
            break;

        case 18: // '\022'
            addGrain(-6);
            opponent.addGrain(-6);
            break;

        case 19: // '\023'
            opponent.addMorale(-4);
            break;

        case 20: // '\024'
            opponent.takeAttack(8);
            opponent.addOre((byte)-1);
            break;

        case 21: // '\025'
            opponent.takeAttack(10);
            addDefend(4);
            break;

        case 22: // '\026'
            if(opponent.defend == 0)
                opponent.takeAttack(7);
            else
                opponent.takeAttack(10);
            break;

        case 23: // '\027'
            opponent.addMorale(-2);
            canvas.turnPending = true;
            break;

        case 24: // '\030'
            opponent.addMorale(-5);
            opponent.addGrain(-8);
            break;

        case 25: // '\031'
            opponent.takeAttack(2);
            canvas.turnPending = true;
            break;

        case 26: // '\032'
            opponent.takeAttack(7);
            break;

        case 27: // '\033'
            opponent.takeAttack(6);
            addGems(-5);
            addGrain(-5);
            addCoins(-5);
            opponent.addGrain(-5);
            opponent.addGems(-5);
            opponent.addCoins(-5);
            break;

        case 28: // '\034'
            opponent.addMorale(-3);
            addMorale(-1);
            break;

        case 29: // '\035'
            opponent.takeAttack(5);
            break;

        case 30: // '\036'
            addStone((byte)2);
            break;

        case 31: // '\037'
            addWood((byte)1);
            addMorale(3);
            addDefend(3);
            break;

        case 32: // ' '
            addWood((byte)1);
            addMorale(5);
            break;

        case 33: // '!'
            addWood((byte)-1);
            opponent.addMorale(-9);
            break;

        case 34: // '"'
            addMorale(3);
            canvas.turnPending = true;
            break;

        case 35: // '#'
            addMorale(7);
            addGems(-10);
            break;

        case 36: // '$'
            opponent.addMorale(-1);
            canvas.turnPending = true;
            break;

        case 37: // '%'
            addWood((byte)1);
            addMorale(3);
            opponent.addMorale(1);
            break;

        case 38: // '&'
            addMorale(12);
            opponent.addMorale(-6);
            break;

        case 39: // '\''
            addMorale(20);
            break;

        case 40: // '('
            // Raises wood to the opponent's count directly, bypassing addWood; it never lowers it.
            if(wood < opponent.wood)
                wood = opponent.wood;
            break;

        case 41: // ')'
            opponent.addMorale(-5);
            break;

        case 42: // '*'
            addMorale(2);
            opponent.addMorale(-2);
            break;

        case 43: // '+'
            opponent.addMorale(-3);
            break;

        case 44: // ','
            addMorale(11);
            break;

        case 45: // '-'
            addWood((byte)2);
            addMorale(-5);
            break;

        case 46: // '.'
            addMorale(3);
            break;

        case 47: // '/'
            addMorale(6);
            opponent.addMorale(-4);
            break;

        case 48: // '0'
            addMorale(10);
            addDefend(5);
            addGrain(5);
            break;

        case 49: // '1'
            addMorale(5);
            break;

        case 50: // '2'
            addWood((byte)-1);
            addMorale(-7);
            opponent.addWood((byte)-1);
            opponent.addMorale(-7);
            break;

        case 51: // '3'
            addMorale(11);
            addDefend(-6);
            break;

        case 52: // '4'
            opponent.takeAttack(100);
            break;

        case 53: // '5'
            addMorale(15);
            break;

        case 54: // '6'
            addMorale(8);
            addStone((byte)1);
            break;

        case 55: // '7'
            addMorale(8);
            addDefend(3);
            break;

        case 56: // '8'
            addMorale(1);
            canvas.turnPending = true;
            break;

        case 57: // '9'
            addMorale(5);
            opponent.addGems(-6);
            break;

        case 58: // ':'
            addWood((byte)1);
            break;

        case 59: // ';'
            addMorale(8);
            break;

        case 60: // '<'
            addDefend(6);
            break;

        case 61: // '='
            addDefend(6);
            opponent.addDefend(-10);
            break;

        case 62: // '>'
            addDefend(12);
            break;

        case 63: // '?'
            addDefend(1);
            canvas.turnPending = true;
            break;

        case 64: // '@'
            if(defend == 0)
                addDefend(6);
            else
                addDefend(3);
            break;

        case 65: // 'A'
            opponent.takeAttack(100);
            break;

        case 66: // 'B'
            addDefend(4);
            addOre((byte)1);
            break;

        case 67: // 'C'
            addDefend(15);
            break;

        case 68: // 'D'
            // Grants two ore when behind the opponent's ore, one otherwise.
            if(ore < opponent.ore)
                addOre((byte)2);
            else
                addOre((byte)1);
            break;

        case 69: // 'E'
            addDefend(3);
            break;

        case 70: // 'F'
            addDefend(8);
            break;

        case 71: // 'G'
            opponent.addOre((byte)-1);
            break;

        case 72: // 'H'
            addDefend(9);
            addGrain(-5);
            break;

        case 73: // 'I'
            addDefend(7);
            addCoins(7);
            break;

        case 74: // 'J'
            addCoins(4);
            addOre((byte)1);
            opponent.addOre((byte)1);
            break;

        case 75: // 'K'
            addWood((byte)1);
            canvas.turnPending = true;
            break;

        case 76: // 'L'
            addOre((byte)1);
            break;

        case 77: // 'M'
            addDefend(5);
            addCoins(-6);
            break;

        case 78: // 'N'
            addDefend(-5);
            opponent.addDefend(-5);
            canvas.turnPending = true;
            break;

        case 79: // 'O'
            addGems(2);
            addCoins(2);
            canvas.turnPending = true;
            break;

        case 80: // 'P'
            addOre((byte)-1);
            opponent.addOre((byte)-1);
            break;

        case 81: // 'Q'
            addDefend(8);
            addMorale(5);
            break;

        case 82: // 'R'
            if(ore < opponent.ore)
                ore = opponent.ore;
            break;

        case 83: // 'S'
            addOre((byte)2);
            break;

        case 84: // 'T'
            addOre((byte)-1);
            addDefend(10);
            addCoins(5);
            break;

        case 85: // 'U'
            addDefend(5);
            addStone((byte)1);
            break;

        case 86: // 'V'
            addDefend(6);
            addMorale(3);
            break;

        case 87: // 'W'
            addDefend(20);
            addMorale(8);
            break;

        default:
            return;
        }
    }

    /**
     * With no currency above 900, a random card is tried and, while it is unaffordable, up to two
     * following types are tried, wrapping from 87 to 2. With three unaffordable candidates, the
     * third test runs i++ from 2, so i ends at 3 and 0 is returned with nothing played. An
     * affordable candidate stops the loop with i at most 2.
     */
    byte pickCard()
    {
        byte card = 0;
        int i = 0;
        if(grain > 900)
            card = 12;
        else
        if(coins > 900)
            card = 52;
        else
        if(gems > 900)
            card = 65;
        else
        {
            card = (byte)((MainMidlet.random.nextInt() >>> 1) % 86 + 2);
            while(!canAfford(card) && i++ < 2)
            {
                card++;
                if(card > 87)
                    card = 2;
            }
        }
        // A returned 0 tells the caller no card was played; otherwise the returned type is the
        // card just applied.
        if(i == 3)
            card = 0;
        else
            playCard(card);
        return card;
    }

    /**
     * Three bytes, then five ints, matching the read order in load.
     */
    void save(DataOutputStream out)
        throws IOException
    {
        out.writeByte(stone);
        out.writeByte(wood);
        out.writeByte(ore);
        out.writeInt(grain);
        out.writeInt(coins);
        out.writeInt(gems);
        out.writeInt(defend);
        out.writeInt(morale);
    }

    private final BattleScreen canvas;
    final boolean playable[];
    /**
     * paint draws this as the wall markers; it is assigned from outside this class.
     */
    Image marker;
    /**
     * Indexed by card type 0 to 87 and read through canAfford and playCard.
     */
    static final byte costs[] = new byte[88];
    private int coins;
    private int grain;
    private byte stone;
    private byte wood;
    private byte ore;
    private int gems;
    final byte hand[];
    private int defend;
    private Player opponent;
    private final Font font;
    private boolean blink;
    private final AnimatedSprite sprite;
    private int baseY;
    private int anchorX;
    /**
     * Package-visible and kept within 0 to 250 by addMorale.
     */
    int morale;
}
