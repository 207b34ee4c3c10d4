/*
 * Runs a ten-slice prize wheel with a charge-and-release power bar. Holding the action key, or
 * pressing the pointer above the soft keys, raises pressure toward 200; releasing above 20 calls
 * dataStore.sendSpin with the bet choice and blocks further charging. setItems supplies the ten
 * slice entries and the target index and hides the soft commands. update then waits 20 ticks,
 * speeds the wheel up, burns off pressure at full speed, waits for the angle to enter the target
 * slot's window, decelerates and creeps to a stop. At the stop it restores the commands and shows
 * the slot's description, whose callback, command 5, allows charging again. update also updates
 * the screen stored in returnScreen each tick.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen extends BaseScreen
        implements CommandHandler {

    private int originX;
    private int originY;
    private int wheelWidth;
    private int wheelHeight;

    /**
     * Rotation in degrees; paint takes 360 off once it goes past 360.
     */
    private int angle;
    private int radius;
    private int delayTicks;
    private int slowTicks;
    private int speed;

    private int spinDistance;

    private int targetIndex;
    /**
     * Compared with bigBet and smallBet in resolveSpin to choose the byte sent with the spin
     * request.
     */
    private int betAmount;
    private MenuCommand startItem;
    private MenuCommand stopItem;
    private MenuCommand resultItem;
    private Vector wheelItems;
    private int slotAngles[];
    private int slotColors[];
    private boolean waiting;
    private boolean spinning;
    private boolean stopping;
    private boolean hitFlag;
    private static Image wheelImage;
    private static Image centerImage;
    private int bigBet;
    private int smallBet;
    /**
     * Bumped on slice-edge hits while the wheel decelerates, then relaxed 2 per tick back to 250,
     * 290 and 270.
     */
    private int pulseA;
    private int pulseB;
    private int pulseC;
    /**
     * Charge from 0 to 200; it sets the power bar's fill and, at full speed, how long the wheel
     * keeps turning.
     */
    private int pressure;
    private Sprite painter;
    /**
     * Window of angles at which the wheel may start to stop for targetIndex.
     */
    private int targetStart;
    private int targetEnd;
    private boolean pressed;
    private boolean resultSent;

    public WheelScreen(GameScreen gameScreen) {
        super(gameScreen);
        originX = gameScreen.width / 2 - 85;
        originY = gameScreen.height / 2 - 85;
        wheelWidth = 170;
        wheelHeight = 170;

        radius = wheelWidth / 2;
        slowTicks = 0;
        speed = 0;
        spinDistance = 0;
        wheelItems = new Vector();
        // start angle of the stopping window for each slot
        slotAngles = (new int[] {
            239, 203, 167, 131, 95, 59, 23, 0, 311, 275
        });
        slotColors = (new int[] {
            0xf8f489, 0x92cf46, 0x07b343, 0x0ab5ed, 0x006bb3, 0xf8f489, 0x92cf46, 0x07b343, 0x0ab5ed, 0x006bb3
        });
        bigBet = 1000;
        smallBet = 1;
        pulseA = 250;
        pulseB = 290;
        pulseC = 270;
        painter = BattleCanvas.healthBar;
        betAmount = bigBet;

        startItem = new MenuCommand(Texts.spinLabel(), null, 0, null);
        resultItem = new MenuCommand(Texts.betLabel(), this, 1, null);
        stopItem = new MenuCommand(Texts.backLabel(), this, 4, null);

        if (!GameCanvas.hasPointer) {
            leftCommand = startItem;
        }
        rightCommand = stopItem;
        centerCommand = resultItem;
        // Moves the wheel to the top when it would overlap the soft key bar.
        if (originY + wheelWidth > gameScreen.height - BaseScreen.softKeyHeight)
            originY = 5;
    }

    public final void attach(BaseScreen parent) {
        // The parent is kept so that update can keep updating it while the wheel is shown.
        game.returnScreen = parent;
        betAmount = bigBet;

        super.activate();
    }

    public final void setItems(Vector vector, int i) {
        wheelItems = vector;
        targetIndex = i;
        // No soft command is offered during a spin; update restores them when it stops.
        leftCommand = null;
        rightCommand = null;
        centerCommand = null;
        waiting = true;
        angle = 0;
    }

    public final void paint(Graphics g) {
        BackgroundRenderer.drawBackground(g, game);
        
        g.setColor(5526612);
        g.fillArc(originX - 4, originY - 4, wheelWidth + 8, wheelHeight + 8, 0, 360);

        int centerX = originX + wheelWidth / 2;
        int centerY = originY + wheelWidth / 2;
        // Each slice is 36 degrees wide and starts at angle + i * 36.
        for (int i = 0; i < 10; i++) {
            if (angle > 360)
            {
                angle -= 360;
            }
            int j = angle + i * 36;
            // fixed-point trigonometry, scaled by 1024
            int labelX = 4 * radius / 5 * MathUtil.cos(MathUtil.toIndex(j)) >> 10;

            g.setColor(slotColors[i]);
            // slice color
            g.fillArc(originX, originY, wheelWidth, wheelHeight, angle + i * 36, 36);
            // frame corners
            g.drawRegion(wheelImage, 0, 0, 90, 90, 0, originX - 5, originY - 5, 0);
            // The same 90 by 90 corner region is drawn with Sprite transform codes for the other
            // three corners.
            g.drawRegion(wheelImage, 0, 0, 90, 90, 2, originX + 90 - 5, originY - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 1, originX - 5, originY + 90 - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 7, originX + 90 - 5, originY + 90 - 5, 0);

            if (spinning || stopping) {
                // The hit band widens with speed, up to 15 pixels, so that a fast edge crossing
                // the vertical center line is still caught between frames.
                int edgeWidth = speed >= 10 ? 15 : speed + 1;
                if (labelX <= 0 && labelX + edgeWidth >= 0) {
                    hitFlag = true;
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            if (angle > 360)
            {
                angle -= 360;
            }
            // Labels sit mid-slice (plus 18 degrees) at four fifths of the radius; y is negated
            // because screen y grows downward.
            int j = angle + i * 36 + 18;
            int labelX = 4 * radius / 5 * MathUtil.cos(MathUtil.toIndex(j)) >> 10;
            int labelY = -(4 * radius / 5 * MathUtil.sin(MathUtil.toIndex(j))) >> 10;
            labelX += originX + wheelWidth / 2;
            BitmapFont font = BitmapFont.defaultFont;
            labelY += originY + wheelWidth / 2 - font.height / 2;
            // Once entries are set, ten of them are read, one per slice.
            if (wheelItems.size() != 0) {
                ItemEntry itemEntry = (ItemEntry) wheelItems.elementAt(i);
                if (itemEntry.kind == 0) {
                    // Kind 0 draws a 16-pixel item icon from row index + 2 of the item sheet, with
                    // its amount below.
                    g.drawRegion(BattleCanvas.itemImage, 0, itemEntry.index + 2 << 4, 16, 16, 0, labelX, labelY, 3);
                    BitmapFont.defaultFont.drawString(g, String.valueOf(itemEntry.amount), labelX, labelY + 10, 3);
                }
                if (itemEntry.kind == 1) {
                    BitmapFont.defaultFont.drawString(g, (new StringBuffer(String.valueOf(itemEntry.amount))).append(Texts.primaryCurrency()).toString(), labelX, labelY, 3);
                }
                if (itemEntry.kind == 2) {
                    BitmapFont.defaultFont.drawString(g, (new StringBuffer(String.valueOf(itemEntry.amount))).append("XP").toString(), labelX, labelY, 3);
                }
            }
        }

        // draw center circle
        g.setColor(16610328);
        // A hub a quarter radius in from each side; a 170-pixel wheel gives radius 85 and a
        // 42-pixel circle.
        g.fillArc(originX + radius - radius / 4, originY + radius - radius / 4, 2 * radius / 4, 2 * radius / 4, 0, 360);
        // draw needle image
        g.drawImage(centerImage, centerX, centerY, 3);

        // Balances are drawn only on screens at least 200 pixels tall.
        if (game.height >= 200) {
            BitmapFont.defaultFont.drawString(g, (new StringBuffer(String.valueOf(game.levelData.width))).append(" ").append(Texts.primaryCurrency()).toString(),
                    5, game.height - BaseScreen.softKeyHeight - 40, 0);
            BitmapFont.defaultFont.drawString(g, (new StringBuffer(String.valueOf(game.levelData.height))).append(" ").append(Texts.secondaryCurrency()).toString(),
                    5, game.height - BaseScreen.softKeyHeight - 20, 0);
        }
        int posX = game.width / 2;
        int posY;
        // The bar goes near the top on tall screens and mid-height otherwise; screens 320 or more
        // wide move it to the left edge.
        if (game.height > 220) {
            posY = 10;
        }
        else {
            posY = game.height / 2 - 30;
        }

        if (game.width >= 320) {
            posX = 35;
            posY = game.height / 2 - 30;
        }

        // power bar: frame, then the fill clipped to the current pressure
        painter.draw(3, posX, posY, 0, 3, g);
        // The fill is 54 pixels wide when full: pressure 100 shows 27 pixels.
        g.setClip(posX - 27, posY - 10, pressure* 54 / 200, 80);
        painter.draw(2, posX, posY, 0, 3, g);
        g.setClip(0, 0, 1000, 1000);
        super.paint(g);
    }

    /**
     * Runs on release; a charge of 20 or less sends nothing.
     */
    private void resolveSpin() {
        if (pressed) {
            pressed = false;
            if (pressure > 20) {
                if (betAmount == bigBet) {
                    game.dataStore.sendSpin((byte) 0);
                    resultSent = true;
                }
                if (betAmount == smallBet) {
                    resultSent = true;
                    game.dataStore.sendSpin((byte) 1);
                }
            }
        }
    }

    public final void handleInput() {
        super.handleInput();
        if (!GameCanvas.hasPointer) {
            // Each frame held adds 5, so 40 frames reach the 200 cap; no charge is taken while a
            // spin request is pending.
            if (!resultSent && game.keyLast[5]) {
                pressed = true;
                pressure += 5;
                if (pressure > 200) {
                    pressure = 200;
                }
            }
            if (!game.keyLast[5]) {
                resolveSpin();
            }
        }
        if (GameCanvas.hasPointer) {
            if (!resultSent && game.pointerDown && game.isPointerInside(0, 0, game.width, game.height - BaseScreen.softKeyHeight)) {
                pressed = true;
                pressure += 5;
                if (pressure > 200) {
                    pressure = 200;
                }
            }
            if (!game.pointerDown) {
                resolveSpin();
            }
        }
    }

    public final void update() {
        int targetAngleLo;
        int targetAngleC;

        if (waiting) {
            delayTicks++;
            if (delayTicks == 20) {
                spinning = true;
                waiting = false;
                delayTicks = 0;
                // Window widths: 26 degrees for most slots, for example 131 to 157 for slot 3, and
                // 13 for slot 7. That slot also accepts 347 to 360 across the wrap, so every
                // window is wider than the 19-degree step and cannot be stepped over.
                targetAngleLo = targetIndex;
                targetStart = Math.abs(slotAngles[targetAngleLo]);
                targetAngleC = targetAngleLo == 7 ? 13 : 26;
                targetEnd = targetStart + targetAngleC;
            }
        }

        if (spinning) {
            // Speed rises by 1 per tick up to 19; at full speed pressure drains 2 per tick, so a
            // full 200 charge gives 100 ticks before the wheel may stop.
            if (speed == 19) {
                pressure -= 2;
                if (pressure <= 0) {
                    if (angle >= targetStart && angle <= targetEnd || targetIndex == 7 && (angle >= targetStart && angle <= targetEnd || angle >= 347 && angle <= 360)) {
                        speed = 19;
                        spinDistance = 0;
                        spinning = false;
                        stopping = true;
                        pressure = 0;
                    } else {
                        angle += 19;
                    }
                } else {
                    angle += 19;
                }
            } else {
                angle += speed;
                speed++;
            }
        }

        if (stopping) {
            // Speed drops by 1 every 15 ticks, so from 19 the distance is 15 x (19 + ... + 1) =
            // 2850 and speed reaches exactly 0.
            if (spinDistance < 2850) {
                spinDistance += speed;
                angle += speed;
                slowTicks++;
                if (slowTicks == 15) {
                    slowTicks = 0;
                    speed--;
                }
            } else {
                // The final creep adds 30 single degrees, one every 2 frames for the first 15 and
                // then one every 4; 2850 + 30 = 2880 is 8 full turns, so the wheel comes to rest
                // at the angle where it entered the window.
                int targetAngleHi = delayTicks < 15 ? 2 : 4;
                if (GameCanvas.frameCount % targetAngleHi == 0) {
                    delayTicks++;
                    angle++;
                }

                if (delayTicks == 30) {
                    delayTicks = 0;
                    spinDistance = 0;
                    speed = 0;
                    stopping = false;
                    // the start key is offered only without a pointer, as in the constructor
                    if (!GameCanvas.hasPointer) {
                        leftCommand = startItem;
                    }
                    rightCommand = stopItem;
                    centerCommand = resultItem;
                    // The callback's code 5 clears resultSent once the message is dismissed.
                    game.showMessageWithCallback(((ItemEntry) wheelItems.elementAt(targetIndex)).description, new MenuCommand("", this, 5, null));
                    game.wake();
                }
            }
        }

        if (hitFlag) {
            hitFlag = false;
            if (spinDistance < 2850) {
                // Pulses grow by speed + 1, but by at least 3, and only while the wheel is still
                // decelerating.
                int step = speed + 1;
                if (step < 3)
                {
                    step = 3;
                }
                pulseA += step;
                if (pulseA > 260) {
                    pulseA = 260;
                }
                pulseB += step;
                if (pulseB >= 300) {
                    pulseB = 300;
                }
                pulseC += step;
                if (pulseC >= 280) {
                    pulseC = 280;
                }
            }
        }

        if (pressure < 0)
        {
            pressure = 0;
        }
        if (pressure > 200)
        {
            pressure = 200;
        }

        // Relaxes by 2 per tick with a floor: 259 goes through 257 down to 251, then 249 is raised
        // to 250.
        if (pulseA != 250)
        {
            pulseA -= 2;
        }
        if (pulseA < 250)
        {
            pulseA = 250;
        }
        if (pulseB != 290)
        {
            pulseB -= 2;
        }
        if (pulseB < 290)
            pulseB = 290;
        if (pulseC != 270)
        {
            pulseC -= 2;
        }
        if (pulseC < 270)
        {
            pulseC = 270;
        }
        // Keeps the screen underneath running while the wheel is shown.
        game.returnScreen.update();
        super.update();
    }

    public final void handleCommand(int i, Object obj) {
        switch (i) {
            case 1: // '\001'
                Vector vector = new Vector();
                // The menu entries set betAmount through codes 2 and 3.
                vector.addElement(new MenuCommand((new StringBuffer("1000 ")).append(Texts.primaryCurrency()).toString(), this, 2, null));
                vector.addElement(new MenuCommand((new StringBuffer("1 ")).append(Texts.secondaryCurrency()).toString(), this, 3, null));
                game.touchHandler.showMenu(vector, 0);
                return;

            case 2: // '\002'
                betAmount = bigBet;
                return;

            case 3: // '\003'
                betAmount = smallBet;
                return;

            case 4: // '\004'
                game.mainMenuScreen.activate();
                return;

            case 5:
                resultSent = false;
                return;
        }
    }

    static {
        // Loads both images once, when the class is initialized; on failure the trace is printed
        // and the fields stay null.
        try {
            wheelImage =  Image.createImage("/vong.png");
            centerImage = Image.createImage("/kim.png");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }
}
