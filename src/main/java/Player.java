import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Player
{

    Player(BattleScreen screen, Image image)
    {
        hand = new byte[4];
        playable = new boolean[4];
        font = Font.getFont(0, 0, 8);
        canvas = screen;
        sprite = new AnimatedSprite();
        sprite.setImage(image);
    }

    private void drainRage(int amount)
    {
        rage -= amount;
        if(rage < 0)
        {
            addProgress(rage);  //溢出的怒气减掉进度
            rage = 0;
        }
    }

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

    private void addRage(int delta)
    {
        rage += delta;
        if(rage < 0)
            rage = 0;
        else
        if(rage > 250)
            rage = 250;
    }

    private void addProgress(int delta)
    {
        progress += delta;
        if(progress > 250)
            progress = 250;
        else
        if(progress < 0)
            progress = 0;
        if(MainMidlet.soundChecked)
            progress = 0;
    }

    void updatePlayable()
    {
        for(int i = 0; i < hand.length; i++)
            playable[i] = canAfford(hand[i]);

    }

    void paint(Graphics g)
    {
        g.setClip(anchorX, 118 - rage * 2 / 5, 10, rage * 2 / 5);
        for(int i = 0; i < 5; i++)
        {
            g.drawImage(marker, blink ? anchorX : anchorX - 10, 20 + 20 * i, 20);
            blink = !blink;
        }

        g.setClip(0, 0, 128, 128);
        sprite.posY = 86 - progress * 68 / 250;
        sprite.paint(g);
        g.setFont(font);
        g.setColor(0xff0000);
        g.drawString(Integer.toString(stone), 24, baseY, 24);
        g.drawString(Integer.toString(wood), 66, baseY, 24);
        g.drawString(Integer.toString(ore), 108, baseY, 24);
        g.drawString(Integer.toString(progress), sprite.posX != 0 ? 119 : 9, 128, 33);
        g.setColor(0xffff00);
        g.drawString(Integer.toString(grain), 42, baseY, 24);
        g.drawString(Integer.toString(coins), 84, baseY, 24);
        g.drawString(Integer.toString(gems), 126, baseY, 24);
        g.drawString(Integer.toString(rage), anchorX != 24 ? 101 : 27, 128, 33);
    }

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

    void reset(boolean leftSide, int health, int rageLevel, byte villages, byte lumberCamps, byte oreMines, int coordY)
    {
        stone = villages;
        wood = lumberCamps;
        ore = oreMines;
        rage = health;
        progress = rageLevel;
        setSide(leftSide, coordY);
        grain = 10;
        coins = 10;
        gems = 10;
        for(int i = 0; i < hand.length; i++)
            dealCard(i);

        updatePlayable();
    }

    public void load(DataInputStream in)
        throws IOException
    {
        stone = in.readByte();
        wood = in.readByte();
        ore = in.readByte();
        grain = in.readInt();
        coins = in.readInt();
        gems = in.readInt();
        rage = in.readInt();
        progress = in.readInt();
    }

    public void setOpponent(Player opponent)
    {
        this.opponent = opponent;
    }

    private boolean canAfford(byte cardType)
    {
        return cardType < 31 ? grain >= costs[cardType] : cardType < 60 ? coins >= costs[cardType] : gems >= costs[cardType];
    }

    void playCard(byte cardType)
    {
        if(cardType < 31)
            grain -= costs[cardType];
        else
        if(cardType < 60)
            coins -= costs[cardType];
        else
            gems -= costs[cardType];
        switch(cardType)
        {
        case 2: // '\002'
            if(wood > opponent.wood)
                opponent.drainRage(12);
            else
                opponent.drainRage(8);
            break;

        case 3: // '\003'
            if(rage < opponent.rage)
                opponent.drainRage(6);
            else
                opponent.addProgress(-6);
            break;

        case 4: // '\004'
            opponent.drainRage(20);
            opponent.addCoins(-10);
            opponent.addStone((byte)-1);
            break;

        case 5: // '\005'
            opponent.drainRage(4);
            addRage(3);
            break;

        case 6: // '\006'
            opponent.addCoins(-15);
            opponent.addGems(-7);
            break;

        case 7: // '\007'
            opponent.drainRage(10);
            opponent.addGrain(-5);
            opponent.addStone((byte)-1);
            break;

        case 8: // '\b'
            opponent.drainRage(6);
            drainRage(3);
            break;

        case 9: // '\t'
            opponent.drainRage(4);
            addCoins(-3);
            break;

        case 10: // '\n'
            opponent.drainRage(2);
            addRage(4);
            addProgress(2);
            break;

        case 11: // '\013'
            addStone((byte)1);
            break;

        case 12: // '\f'
            opponent.drainRage(100);
            break;

        case 13: // '\r'
            opponent.drainRage(6);
            opponent.addGrain(-3);
            break;

        case 14: // '\016'
            opponent.drainRage(6);
            break;

        case 15: // '\017'
            if(opponent.rage == 0)
                opponent.drainRage(10);
            else
                opponent.drainRage(6);
            break;

        case 16: // '\020'
            opponent.drainRage(9);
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
            opponent.addProgress(-4);
            break;

        case 20: // '\024'
            opponent.drainRage(8);
            opponent.addOre((byte)-1);
            break;

        case 21: // '\025'
            opponent.drainRage(10);
            addRage(4);
            break;

        case 22: // '\026'
            if(opponent.rage == 0)
                opponent.drainRage(7);
            else
                opponent.drainRage(10);
            break;

        case 23: // '\027'
            opponent.addProgress(-2);
            canvas.turnPending = true;
            break;

        case 24: // '\030'
            opponent.addProgress(-5);
            opponent.addGrain(-8);
            break;

        case 25: // '\031'
            opponent.drainRage(2);
            canvas.turnPending = true;
            break;

        case 26: // '\032'
            opponent.drainRage(7);
            break;

        case 27: // '\033'
            opponent.drainRage(6);
            addGems(-5);
            addGrain(-5);
            addCoins(-5);
            opponent.addGrain(-5);
            opponent.addGems(-5);
            opponent.addCoins(-5);
            break;

        case 28: // '\034'
            opponent.addProgress(-3);
            addProgress(-1);
            break;

        case 29: // '\035'
            opponent.drainRage(5);
            break;

        case 30: // '\036'
            addStone((byte)2);
            break;

        case 31: // '\037'
            addWood((byte)1);
            addProgress(3);
            addRage(3);
            break;

        case 32: // ' '
            addWood((byte)1);
            addProgress(5);
            break;

        case 33: // '!'
            addWood((byte)-1);
            opponent.addProgress(-9);
            break;

        case 34: // '"'
            addProgress(3);
            canvas.turnPending = true;
            break;

        case 35: // '#'
            addProgress(7);
            addGems(-10);
            break;

        case 36: // '$'
            opponent.addProgress(-1);
            canvas.turnPending = true;
            break;

        case 37: // '%'
            addWood((byte)1);
            addProgress(3);
            opponent.addProgress(1);
            break;

        case 38: // '&'
            addProgress(12);
            opponent.addProgress(-6);
            break;

        case 39: // '\''
            addProgress(20);
            break;

        case 40: // '('
            if(wood < opponent.wood)
                wood = opponent.wood;
            break;

        case 41: // ')'
            opponent.addProgress(-5);
            break;

        case 42: // '*'
            addProgress(2);
            opponent.addProgress(-2);
            break;

        case 43: // '+'
            opponent.addProgress(-3);
            break;

        case 44: // ','
            addProgress(11);
            break;

        case 45: // '-'
            addWood((byte)2);
            addProgress(-5);
            break;

        case 46: // '.'
            addProgress(3);
            break;

        case 47: // '/'
            addProgress(6);
            opponent.addProgress(-4);
            break;

        case 48: // '0'
            addProgress(10);
            addRage(5);
            addGrain(5);
            break;

        case 49: // '1'
            addProgress(5);
            break;

        case 50: // '2'
            addWood((byte)-1);
            addProgress(-7);
            opponent.addWood((byte)-1);
            opponent.addProgress(-7);
            break;

        case 51: // '3'
            addProgress(11);
            addRage(-6);
            break;

        case 52: // '4'
            opponent.drainRage(100);
            break;

        case 53: // '5'
            addProgress(15);
            break;

        case 54: // '6'
            addProgress(8);
            addStone((byte)1);
            break;

        case 55: // '7'
            addProgress(8);
            addRage(3);
            break;

        case 56: // '8'
            addProgress(1);
            canvas.turnPending = true;
            break;

        case 57: // '9'
            addProgress(5);
            opponent.addGems(-6);
            break;

        case 58: // ':'
            addWood((byte)1);
            break;

        case 59: // ';'
            addProgress(8);
            break;

        case 60: // '<'
            addRage(6);
            break;

        case 61: // '='
            addRage(6);
            opponent.addRage(-10);
            break;

        case 62: // '>'
            addRage(12);
            break;

        case 63: // '?'
            addRage(1);
            canvas.turnPending = true;
            break;

        case 64: // '@'
            if(rage == 0)
                addRage(6);
            else
                addRage(3);
            break;

        case 65: // 'A'
            opponent.drainRage(100);
            break;

        case 66: // 'B'
            addRage(4);
            addOre((byte)1);
            break;

        case 67: // 'C'
            addRage(15);
            break;

        case 68: // 'D'
            if(ore < opponent.ore)
                addOre((byte)2);
            else
                addOre((byte)1);
            break;

        case 69: // 'E'
            addRage(3);
            break;

        case 70: // 'F'
            addRage(8);
            break;

        case 71: // 'G'
            opponent.addOre((byte)-1);
            break;

        case 72: // 'H'
            addRage(9);
            addGrain(-5);
            break;

        case 73: // 'I'
            addRage(7);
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
            addRage(5);
            addCoins(-6);
            break;

        case 78: // 'N'
            addRage(-5);
            opponent.addRage(-5);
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
            addRage(8);
            addProgress(5);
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
            addRage(10);
            addCoins(5);
            break;

        case 85: // 'U'
            addRage(5);
            addStone((byte)1);
            break;

        case 86: // 'V'
            addRage(6);
            addProgress(3);
            break;

        case 87: // 'W'
            addRage(20);
            addProgress(8);
            break;

        default:
            return;
        }
    }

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
        if(i == 3)
            card = 0;
        else
            playCard(card);
        return card;
    }

    void save(DataOutputStream out)
        throws IOException
    {
        out.writeByte(stone);
        out.writeByte(wood);
        out.writeByte(ore);
        out.writeInt(grain);
        out.writeInt(coins);
        out.writeInt(gems);
        out.writeInt(rage);
        out.writeInt(progress);
    }

    private final BattleScreen canvas;
    final boolean playable[];
    Image marker;
    static final byte costs[] = new byte[88];
    private int coins;
    private int grain;
    private byte stone;
    private byte wood;
    private byte ore;
    private int gems;
    final byte hand[];
    private int rage;
    private Player opponent;
    private final Font font;
    private boolean blink;
    private final AnimatedSprite sprite;
    private int baseY;
    private int anchorX;
    int progress;
}
