/*
 * Draws and animates enemy and scenery units for numeric types 11 to 26 on top of Gunner,
 * switching on type in three places: the constructor sets flags, target slots and spawn effects,
 * updateState runs Gunner's update and then advances per-type counters and movement, and paint
 * draws from those counters. Counters such as bobY, lockX, wobbleX, afterGlowX, frameCol,
 * cargoDropY and animY are written in updateState and read in paint, while wingTimer, trailAlpha,
 * trailCount and cargoWobblePhase advance inside paint itself, so their speed follows paint calls.
 * Types 11, 12 and 14, and any type without its own branch, finish in Gunner's paint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemySprite extends Gunner {

	// 6 target slots for type 22
	private int[] slotX = new int[6];
	/**
	 * Filled only for type 22 in the constructor; paint draws markers for the first three of the
	 * six slots.
	 */
	private int[] slotY = new int[6];

	private boolean charging  = false;
	private boolean landed    = false;
	private boolean arrived   = false;
	private boolean goingUp   = true;
	private boolean bounced   = false;
	private int  cargoDropY = 0;
	/**
	 * Type 24 starts below the terrain's bottom edge and rises 9 per update until it passes posY.
	 * With terrain.height 300 and posY 200 it starts at 330 and passes on the fifteenth step
	 * (195), then snaps to 200.
	 */
	private int  animY    = terrain.height + 30;

	/**
	 * Grows by 1 each type 23 update, so cargoDropY advances 1, 3, 6, 10 and on, n(n+1)/2 after n
	 * updates.
	 */
	private int cargoTerminalVel;
	private int cargoSpinAngle;
	private int cargoWobblePhase;

	public static Image boxImage;
	private static Image crate;
	private static Image lightStar;

	private int trailAlpha;
	private int afterGlowX;
	private int wobbleX, wobbleY;
	private int animTick;
	private int oscDir;
	/**
	 * Width in lines of the type 16 landing beam; paint walks it from 8 down to 0 and back, and at
	 * 0 no lines are drawn.
	 */
	private int trailCount = 8;
	private boolean pspark;
	private int bobY;
	private int chargeTicks;
	private int tipX = 0;
	private int tipY = 0;
	private int bodyShiftX = 0;
	private int frameCol;
	// Body row of side 13: 0 alive, 1 dead.
	private int bodyFrame;
	private int cargoFadePhase;
	private int afterGlowY;
	private int wingFrame;
	private int wingTimer;
	private int stateTimer;
	/**
	 * Type 14 and 15 rise by fallSpeed and then decrement it, so 18 updates lift the sprite
	 * 18+17+...+1 = 171 pixels before it reaches 0.
	 */
	private int fallSpeed = 18;
	private boolean explosionSpawned;

	static {
		// A failed load only prints the stack trace; the failing field and every field assigned
		// after it in the block stay null.
		try {
			boxImage  = Image.createImage("/item/box.png");
			lightStar = Image.createImage("/item/bongbong.png");
			crate     = Image.createImage("/item/box2.png");
			Image.createImage("/item/boxEmpty.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public EnemySprite(int id, byte type, int x, int y, boolean controlled,
			int maxHp, byte roleType, int unitIndex,
			PlayerManager game) {
		super(id, type, x, y, controlled, maxHp, roleType, null, unitIndex, game);

		// The constructor runs after field initializers, so all flags and offsets below see their
		// declared start values.
		if (this.type == 11) {
			new Effect(posX, posY, (byte) 1, world.effectImages, inputState);
		}

		if (this.type == 13 || this.type == 14) {
			blocked = true;
		}

		if (this.type == 16 || this.type == 17 || this.type == 19 || this.type == 18
				|| this.type == 21 || this.type == 20 || this.type == 22 || this.type == 24
				|| this.type == 25 || this.type == 26) {
			airborne = true;
		}

		// The first slot x lies between 20 and a third of the screen width; each later slot sits
		// at least 25 right of the one before plus up to a third of the terrain width minus 20.
		// Every y lies within 44 above posY, the band covered by the three grid lines paint draws
		// at homeY - 44, - 22 and 0.
		if (this.type == 22) {
			for (int i = 0; i < 6; i++) {
				if (i == 0) {
					slotX[i] = MathUtil.randomBetween(20, inputState.width / 3);
					slotY[i] = MathUtil.randomBetween(posY - 44, posY);
				} else {
					slotX[i] = slotX[i - 1] + 25
							+ MathUtil.randomBetween(0, terrain.width / 3 - 20);
					slotY[i] = MathUtil.randomBetween(posY - 44, posY);
				}
			}
		}

		if (this.type == 23) {
			// cargoDropY is still 0 here, so this effect appears at y 0, where the type 23 drop
			// begins.
			new Effect(posX, cargoDropY, (byte) 1, world.effectImages, inputState);
		}

		if (this.type == 25 || this.type == 26) {
			new Effect(posX, posY, (byte) 1, world.effectImages, inputState);
		}
	}

	public final void processInput() {
		super.processInput();
	}

	/**
	 * Skipped for dead units. The bar frame is 25 by 4; the coloured fill is hpBar wide, with
	 * colour bands above 16, 9 to 16, and 8 and below, and yOffset lifts the bar that far above
	 * posY.
	 */
	private void drawHpBar(Graphics g, int yOffset) {
		if (state == 5 || hp <= 0) return;

		g.setColor(16777215);
		g.fillRect(posX - 15 + wobbleX, posY + 5 - yOffset + wobbleY, 25, 4);

		if      (hpBar > 16) g.setColor(65280);
		else if (hpBar >  8) g.setColor(16744512);
		else                  g.setColor(16711680);

		// Writes the clamp back into hpBar, so the fill never overruns the 25-pixel frame.
		if (hpBar > 25) hpBar = 25;
		g.fillRect(posX - 15 + wobbleX, posY + 5 - yOffset + wobbleY, hpBar, 4);

		g.setColor(0);
		g.drawRect(posX - 15 + wobbleX, posY + 5 - yOffset + wobbleY, 25, 4);

		// HP number above the bar
		BitmapFont.defaultFont.drawText(g, "HP: " + hp + "/" + maxHp,
				posX, posY + 5 - yOffset - 23, 2);
	}

	/**
	 * Slot 0 uses maImage, any other slot ma2Image; the source row is frameCol * 32, so frameCol 3
	 * from updateState reads the 35 by 32 region at y 96.
	 */
	private void drawFrame(Graphics g, int slot) {
		g.drawRegion(slot == 0 ? maImage : ma2Image, 0, frameCol << 5,
				35, 32, direction, posX, posY, 33);
	}

	/**
	 * Static, so every instance shares one value; type 18 reads it to turn toward that x.
	 */
	public static int playerX;
	/**
	 * Static and shared; grows by 2 per update while an aimed type 17 has bulletType 43, and is
	 * reset to 0 when not aimed.
	 */
	public static int sinkOffset;

	/**
	 * Each type branch returns after drawing; only types without a returning branch reach Gunner's
	 * paint at the end.
	 */
	public final void paint(Graphics g) {
		if (!visible) return;

		if (type == 13) {
			int normDir;

			// Direction 2 draws untransformed (normDir 0) and any other direction mirrored; the
			// head tip offsets per frame change sign to match.
			if (direction == 2) {
				normDir = 0;
				if (frame == 1) { tipX =  15; tipY =  0; }
				if (frame == 2) { tipX =  15; tipY = -5; }
				if (frame == 3) { tipX =   7; tipY = -12; }
				bodyShiftX = 4;
			} else {
				normDir = 2;
				if (frame == 1) { tipX = -15; tipY =  0; }
				if (frame == 2) { tipX = -15; tipY = -5; }
				if (frame == 3) { tipX = -7;  tipY = -12; }
				bodyShiftX = -4;
			}
			// Facing 0 mirrors the recoil offset; lockX itself is left to decay in the update.
			int recoilX = direction == 0 ? -lockX : lockX;

			// Recoil shifts body and head only on frames 1 and 2, lockY only on frames 2 and 3.
			// Facing 2, frame 2, lockX -4, lockY 3 gives bodyX = posX - 4 - 4 and bodyY = posY -
			// 10 + bobY + 3.
			int bodyX = posX - bodyShiftX + (frame == 1 || frame == 2 ? recoilX : 0);
			int bodyY = posY - 10 + bobY  + ((frame == 2 || frame == 3) ? lockY : 0);

			int headX = posX + tipX + (frame == 1 || frame == 2 ? recoilX : 0);
			int headY = posY - 15 + bobY + tipY + ((frame == 2 || frame == 3) ? lockY : 0);

			// bodyFrame picks a 30-pixel row and turnCounter a 25-pixel leg row; updateState sets
			// both to the dead rows when state is 5.
			g.drawRegion(bugBodyImage,         0, 30 * bodyFrame, 42, 30, normDir, bodyX, bodyY, 33);
			g.drawRegion(bugLegImage, 0, 25 * turnCounter, 44, 25, normDir, posX, posY, 33);

			// Rewrites the frame field itself, so a frame of 0 or 6 is stored back as 1, not only
			// drawn as 1.
			if (frame == 0 || frame == 6) frame = 1;
			sprite.draw(frame, headX, headY, direction, 33, g);

			drawHpBar(g, 50);
			drawDamageText(g);
			return;
		}

		if (type == 15) {
			if (state == 5) {
				g.drawImage(bodyInjuredImage, posX, posY, 33);
			} else {
				if (frame > 3) frame = 1;
				g.drawImage(legImage, posX, posY, 33);

				// Anchor 33 is HCENTER|BOTTOM and 3 is HCENTER|VCENTER in MIDP Graphics, so frame
				// 3 draws the hat from its bottom edge.
				int hatAnchor = (frame == 3) ? 33 : 3;
				if (frame == 2 || frame == 3) tipX = -15;
				else                         tipX = -20;
				sprite.draw(frame, posX + tipX,
						posY - 22 + bobY, 0, hatAnchor, g);

				g.drawImage(bodyImage, posX - 1, posY - 10 + bobY, 33);
				sprite.draw(frame, posX, posY - 20 + bobY, 0, hatAnchor, g);

				// wingTimer runs 1 to 9 then 0 once per paint; values 0 to 5 pick flame row 0 and
				// 6 to 9 row 1, so the row lasts six paints then four.
				if (specialFlag) {
					wingTimer++;
					if (wingTimer == 10) wingTimer = 0;
					wingFrame = (wingTimer <= 5) ? 0 : 1;
					g.drawRegion(fireImage, 0, 10 * wingFrame, 5, 10, 0, posX - 10, posY, 17);
					g.drawRegion(fireImage, 0, 10 * wingFrame, 5, 10, 0, posX + 10, posY, 17);
					g.drawRegion(fireImage, 0, 10 * wingFrame, 5, 10, 0, posX - 15, posY, 17);
					g.drawRegion(fireImage, 0, 10 * wingFrame, 5, 10, 0, posX + 15, posY, 17);
				}
			}
			drawHpBar(g, 60);
			drawDamageText(g);
			return;
		}

		if (type == 16) {
			// Rows of the 46-pixel-high sheet: 46 for state 8, 92 for dead, 0 otherwise; wobbleX
			// and wobbleY come from updateState.
			if (state == 8) g.drawRegion(ufoImage, 0, 46, 51, 46, 0, posX + wobbleX, posY + wobbleY, 33);
			else if (state == 5) g.drawRegion(ufoImage, 0,  92, 51, 46, 0, posX + wobbleX, posY + wobbleY, 33);
			else                 g.drawRegion(ufoImage, 0,   0, 51, 46, 0, posX + wobbleX, posY + wobbleY, 33);

			if (state != 5) {
				if (GameCanvas.frameCount % 3 == 0)
					g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, posX + wobbleX, posY + wobbleY - 5, 17);
				else
					g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, posX + wobbleX, posY + wobbleY - 5, 17);

				if (landing) {
					g.setColor(149905);
					for (int i = 0; i < trailCount; i++) {
						if (i < trailCount / 2 + trailCount / 3 && i > trailCount / 2 - trailCount / 3)
							g.setColor(16777215);
						else
							g.setColor(5880763);
						g.drawLine(posX - trailCount / 2 + i + wobbleX,
								posY         + wobbleY,
								posX - trailCount / 2 + i + wobbleX,
								groundY);
					}

					// pspark flips at the ends so trailCount moves one step every second frame
					// between 0 and 8.
					if (trailCount == 0) pspark   = true;
					if (trailCount == 8) pspark   = false;
					if (GameCanvas.frameCount % 2 == 0) {
						if (!pspark) trailCount--;
						else         trailCount++;
					}
				}
			}
			drawHpBar(g, 55);
			drawDamageText(g);
			return;
		}

		if (type == 17) {
			g.drawImage(khicauImage, posX, posY + afterGlowX, 33);
			g.drawRegion(fan1Image, 0, trailAlpha * 23, 4, 23, 0, posX - 8, posY - 18 + afterGlowX, 33);
			// Toggles 0 and 1 on each paint, so the fan strip source row alternates between y 0
			// and y 23.
			if      (trailAlpha == 0) trailAlpha = 1;
			else if (trailAlpha == 1) trailAlpha = 0;

			if (GameCanvas.frameCount % 2 == 0) {
				g.drawImage(fan2Image, posX + 10, posY - 35 + afterGlowX, 33);
				g.drawImage(fan2Image, posX + 34, posY - 35 + afterGlowX, 33);
			}
			g.drawImage(frontFanImage,           posX - 5, posY - 43 + afterGlowX, 33);
			g.drawRegion(fan1Image, 0, trailAlpha * 23, 4, 23, 0, posX, posY - 46 + afterGlowX, 33);

			int[] tXs = { posX, posX - 30, posX + 20 };
			int[] tYs = { posY - 20, posY - 35, posY - 25 };
			// Damage markers appear only when dead; this type draws no HP bar.
			if (state == 5) {
				for (int i = 0; i < 3; i++)
					g.drawRegion(injuredImage, 0, i * 12, 14, 12, 0, tXs[i], tYs[i] + afterGlowX, 0);
				return;
			}
			return;
		}

		if (type == 18) {
			// Within 50 pixels of playerX the turret shows frame 1; farther out it shows frame 0
			// and faces the player. With posX 100 and playerX 160, 160 > 150 gives frame 0 and
			// direction 0.
			if      (playerX <= posX + 50 && playerX >= posX - 50) frame = 1;
			else if (playerX  > posX + 50)                         { frame = 0; direction = 0; }
			else if (playerX  < posX - 50)                         { frame = 0; direction = 2; }

			if (frame > 1) frame = 0;
			// A dead turret drops the afterGlowX bob and sits at its base offset.
			int fireY = state == 5 ? 0 : afterGlowX;
			g.drawImage(gunBigImage, posX, posY - 7 + fireY, 33);

			int muzzleX = posX + 2;
			int muzzleY = fireY + posY - 7;
			sprite.draw(frame, muzzleX, muzzleY, direction, 3, g);

			drawHpBar(g, -7);
			drawDamageText(g);
			return;
		}

		if (type == 21) {
			// Dead shows frame 2; otherwise frames 0 and 1 alternate with frameCount parity.
			if (state == 5)
				sprite.draw(2, posX + 2, posY + afterGlowX - 1, 0, 33, g);
			else if (GameCanvas.frameCount % 2 == 0)
				sprite.draw(0, posX + 2, posY + afterGlowX - 1, 0, 33, g);
			else
				sprite.draw(1, posX + 2, posY + afterGlowX - 1, 0, 33, g);

			drawHpBar(g, 15);
			drawDamageText(g);
			return;
		}

		if (type == 19) {
			int yLeft = state == 5 ? 0 : afterGlowX;
			g.drawImage(gunImage, posX, posY + yLeft, 33);
			drawHpBar(g, -7);
			drawDamageText(g);
			return;
		}

		if (type == 20) {
			int yRight = state == 5 ? 0 : afterGlowX;
			g.drawImage(backFanImage, posX, posY + yRight, 33);
			drawHpBar(g, 30);
			drawDamageText(g);
			return;
		}

		if (type == 22) {
			// Grid lines
			g.setColor(8026746);
			for (int i = 0; i < 3; i++)
				g.drawLine(0, homeY + i * 22 - 44, terrain.width, homeY + i * 22 - 44);

			// Target markers
			for (int i = 0; i < 3; i++)
				g.drawImage(BaseScreen.markerImage, slotX[i], slotY[i], 3);

			// aimState picks transform pairs of spiderImage; the row prevPosX (0 to 3) is set in
			// updateState. States 2 and 3 place the halves side by side with anchor 40 instead of
			// stacking them.
			if (aimState == 0) {
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 1, posX + 1, posY,      33);
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 0, posX,     posY - 22, 33);
			}
			if (aimState == 1) {
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 3, posX, posY,      33);
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 2, posX, posY - 22, 33);
			}
			if (aimState == 2) {
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 4, posX,      posY, 40);
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 5, posX + 22, posY, 40);
			}
			if (aimState == 3) {
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 6, posX,      posY, 40);
				g.drawRegion(spiderImage, 0, prevPosX * 22, 41, 22, 7, posX + 22, posY, 40);
			}

		if (returning) {
			// Thin line from the home position down to this sprite
			g.setColor(5395026);
			g.fillRect(homeX, homeY - 41, 1, posY - homeY);
		}

			drawHpBar(g, 48);
			drawDamageText(g);
			return;
		}

		// No return here, so type 14 also reaches Gunner's paint after its flames.
		if (type == 14 && (usingItem || specialFlag)) {
			wingTimer++;
			if (wingTimer == 10) wingTimer = 0;
			wingFrame = (wingTimer <= 5) ? 0 : 1;
			g.drawRegion(fireImage, 0, 10 * wingFrame, 5, 10, 0, posX -  5, posY + 2, 17);
			g.drawRegion(fireImage, 0, 10 * wingFrame, 5, 10, 0, posX +  5, posY + 2, 17);
		}

		if (type == 25) { drawFrame(g, 0); drawHpBar(g, 40); drawDamageText(g); return; }
		if (type == 26) { drawFrame(g, 1); drawHpBar(g, 40); drawDamageText(g); return; }

		if (type == 23) {
			if (state != 5 && hp > 0)
				g.drawImage(boxImage, posX, cargoDropY, 33);
			return;
		}

		if (type == 24) {
			if (state != 5) {
				// Cycles 0 to 9 per paint; the star row switches every five paints.
				cargoWobblePhase++;
				if (cargoWobblePhase == 10) cargoWobblePhase = 0;
				if (cargoWobblePhase < 5) cargoSpinAngle = 0;
				else                      cargoSpinAngle = 1;
				g.drawImage(crate, posX, animY - 8, 33);
				g.drawRegion(lightStar, 0, cargoSpinAngle * 35, 35, 35, 0, posX, animY, 33);
			}
			return;
		}

		super.paint(g);
	}

	/**
	 * Uses stateTimer to show frame 1 for five calls, then frame 2 for five.
	 */
	private void clampAngle() {
		stateTimer++;
		if (stateTimer == 10) stateTimer = 0;
		if (stateTimer < 5) frame = 1;
		else                frame = 2;
	}

	/**
	 * Gunner's update runs first, so the per-type code below sees its results.
	 */
	public final void updateState() {
		super.updateState();

		switch (type) {
		case 11:
		case 12: {
			if (state == 5) { frame = 3; return; }

			// A remote unit makes one move toward targetX per update and only when not already
			// moving; y snaps to targetY only once x matches, in state 0.
			if (remote && !blocked) {
				if (targetX < posX && !moving) { move(0); clampAngle(); return; }
				if (targetX > posX && !moving) { move(2); clampAngle(); return; }
				if (targetX == posX && targetY != posY && state == 0 && !moving)
					posY = targetY;
			}

			// Only type 12 enters charging, while Gunner's readyToEnd holds; the flag clears as
			// soon as readyToEnd drops.
			if (super.readyToEnd) {
				if (type == 12) charging = true;
			} else {
				charging = false;
			}

			if (charging) {
				frame = 4;
			} else {
				// Outside charging, stateTimer gives frame 0 for values 0 to 4 and frame 1 for 5
				// to 9.
				stateTimer++;
				if (stateTimer == 10) stateTimer = 0;
				if (stateTimer >= 5) frame = 1;
				else                 { frame = 0; return; }
			}
			return;
		}

		case 13: {
			if (state == 5) {
				turnCounter = 2;
				bodyFrame = 1;
				frame = 0;
				return;
			}
			// Both checks run in one call, so lockX moves -5, -3, -1, then 0, since -1 + 2 = 1 is
			// clamped at once; a positive lockX goes straight to 0.
			if (lockX < 0) lockX = lockX + 2;
			if (lockX > 0) lockX = 0;

			if (lockY > 0) lockY--;
			if (lockY < 0) lockY = 0;

			// bobY goes to 1 at tick 5 and back to 0 at tick 0; state 4 holds both at 0.
			if (state != 4) {
				chargeTicks++;
				if (chargeTicks == 10) chargeTicks = 0;
				if (chargeTicks == 5)  bobY = 1;
				if (chargeTicks == 0)  bobY = 0;
			}
			if (state == 4) { chargeTicks = 0; bobY = 0; }

			// With turnCounter nonzero the unit faces shotCount and skips the rest.
			if (turnCounter != 0) {
				if (posX < shotCount) direction = 2;
				else                  direction = 0;
				return;
			}
			break;
		}

		case 14: {
			// After the 171-pixel rise fallSpeed resets to 18 and moving is set, ending the lift.
			if (specialFlag) {
				posY -= fallSpeed;
				fallSpeed--;

				if (fallSpeed == 0) {
					specialFlag = false;
					fallSpeed   = 18;
					moving      = true;
					return;
				}
			}
			break;
		}

		case 15: {
			if (state != 4) {
				chargeTicks++;
				if (chargeTicks == 10) chargeTicks = 0;
				if (chargeTicks == 5)  bobY = 1;
				if (chargeTicks == 0)  bobY = 0;
			}

			// Unlike type 14, fallSpeed keeps falling below 0, so after the 18-update rise posY -=
			// -1, -2 and on brings the sprite down faster until terrain.hitsObject reports
			// contact.
			if (specialFlag) {
				posY -= fallSpeed;
				fallSpeed--;
				if (fallSpeed == 0) moving = true;
			}

			if (specialFlag && terrain.hitsObject(posX, posY)) {
				hitByBullet = true;
				fallSpeed   = 18;
				specialFlag = false;
			}

			// Spawns two debris effects per i at x offsets 0, 20, 40 and 60 each side, i = 0
			// putting two at posX; both random ranges move by powerLevel / 3.
			if (hitByBullet) {
				hitByBullet = false;
				for (int i = 0; i < 4; i++) {
					effects.addBoundedEffect(posX - i * 20, posY,
							MathUtil.randomBelow(4 + powerLevel / 3),
							MathUtil.randomBetween(-8 - powerLevel / 3, -5 - powerLevel / 3),
							(byte) 3);
					effects.addBoundedEffect(posX + i * 20, posY,
							MathUtil.randomBelow(4 + powerLevel / 3),
							MathUtil.randomBetween(-8 - powerLevel / 3, -5 - powerLevel / 3),
							(byte) 3);
				}
				camera.shakeType = 3;
				return;
			}
			break;
		}

		case 16: {
			if (aimed) {
				moveToward(10);
				return;
			}
			if (state == 4 || state == 5) { wobbleX = 0; wobbleY = 0; return; }

			// Steps run on every second frame. animTick gives ten increments then ten decrements
			// and oscDir five and five, so wobbleX stays within 10 and wobbleY within 5 of where
			// they start.
			if (GameCanvas.frameCount % 2 == 0) {
				animTick++;
				if (animTick == 20) animTick = 0;
				if (animTick < 10) wobbleX++;
				else               wobbleX--;

				oscDir++;
				if (oscDir == 10) oscDir = 0;
				if (oscDir < 5) wobbleY--;
				else            wobbleY++;
			}
			break;
		}

		case 17: {
			// A dead unit sinks 1 pixel per update and spawns an effect every fifth frame within
			// 50 pixels sideways and 40 above.
			if (state == 5) {
				posY++;
				moving = false;
				if (GameCanvas.frameCount % 5 == 0) {
					new Effect(
							MathUtil.randomBetween(posX - 50, posX + 50),
							MathUtil.randomBetween(posY - 40, posY),
							(byte) 0, world.effectImages, inputState);
				}
			}

			// When not aimed, the bob comes from battleState.lastSlot and paint applies it to
			// every part of this type.
			if (aimed) {
				moveToward(10);
				afterGlowX = 0;
				if (bulletType == 43) {
					sinkOffset += 2;
					camera.centerAt(posX, posY + sinkOffset);
				}
			} else {
				sinkOffset = 0;
				afterGlowX = battleState.lastSlot;
			}

			// Holds attached types at fixed offsets from this unit, for example type 18 at posX +
			// 51. Types 18 to 20 move only while alive, type 21 even when dead.
			Gunner[] sprites = battleState.players;
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					if (sprites[i].state != 5) {
						if (sprites[i].type == 18) {
							sprites[i].posX = posX + 51;
							sprites[i].posY = posY + 10;
						}
						if (sprites[i].type == 19) {
							sprites[i].posX = posX - 10;
							sprites[i].posY = posY + 30;
						}
						if (sprites[i].type == 20) {
							sprites[i].posX = posX - 60;
							sprites[i].posY = posY - 13;
						}
					}
					if (sprites[i].type == 21) {
						sprites[i].posX = posX + 53;
						sprites[i].posY = posY - 24;
					}
				}
			}
			return;
		}

		case 22: {
			moveStep = 5;

			// prevPosX is the spider image row: aimed alternates 0 and 1 every two updates; dead
			// is 3 and state 8 is 2.
			if (aimed) {
				stateTimer++;
				if (stateTimer == 4) stateTimer = 0;
				if (stateTimer >= 2) prevPosX = 1;
				else                 prevPosX = 0;
			} else if (state == 5) {
				prevPosX = 3;
			} else if (state == 8) {
				prevPosX = 2;
			} else {
				prevPosX = 0;
			}

			if (aimed) moveToward(8);

			if (returning) { updateLift(); return; }

			break;
		}

		case 23: {
			// In stage level 7 with the router ready, the drop snaps straight to its landing spot.
			if (inputState.iconBank.mode == 7 && inputState.router.ready) {
				cargoDropY = posY;
				landed     = true;
				inputState.wake();
			}

			// The camera follows the drop. With posY 200, 19 updates reach 190 and the 20th
			// reaches 210, which snaps to 200 and pauses input.
			if (!landed) {
				cargoTerminalVel += 1;
				cargoDropY    += cargoTerminalVel;
				camera.centerAt(posX, cargoDropY);

				if (cargoDropY > posY) {
					landed     = true;
					cargoDropY = posY;
					BattleCanvas.stepCount += 2;
					inputState.lastKey     = 0;
					inputState.paused  = true;
				}
			}

			// explosionSpawned limits the death effect to one per unit.
			if (state == 5 && !explosionSpawned) {
				explosionSpawned = true;
				new Effect(posX, posY, (byte) 1,
						world.effectImages, inputState);
				return;
			}
			break;
		}

		case 24: {
			if (inputState.iconBank.mode == 7 && inputState.router.ready) {
				animY   = posY;
				arrived = true;
				inputState.wake();
			}

			if (!arrived) {
				animY -= 9;
				camera.centerAt(posX, animY);

				if (animY < posY) {
					arrived = true;
					animY   = posY;
					BattleCanvas.stepCount += 2;
					inputState.lastKey     = 0;
					inputState.paused  = true;
				}
			} else {
				// After arrival the crate bobs 1 pixel per update between posY - 4 and posY + 4,
				// goingUp and bounced swapping at each end.
				if (goingUp)  animY--;
				if (bounced)  animY++;

				if (animY < posY - 3) {
					bounced = true;
					goingUp = false;
				}

				if (animY > posY + 3) {
					bounced = false;
					goingUp  = true;
				}
			}

			if (state == 5 && !explosionSpawned) {
				explosionSpawned = true;
				new Effect(posX, posY, (byte) 1,
						world.effectImages, inputState);
				return;
			}
			break;
		}

		case 25:
		case 26: {
			// Idle alternates frameCol 0 and 1 every five updates and keeps afterGlowY at 0, so
			// each attack counts from 1.
			if (!hasAimAngle) {
				cargoFadePhase++;
				if (cargoFadePhase == 10) cargoFadePhase = 0;
				if (cargoFadePhase < 5) frameCol = 0;
				else                    frameCol = 1;
				afterGlowY = 0;
			} else {
				// Column 2 shows from tick 5 and column 3 from tick 10 until hasAimAngle clears.
				afterGlowY++;
				if (afterGlowY == 5)  frameCol = 2;
				// The hit lands 10 ticks after aiming starts and the turn ends at tick 18.
				// aimAngle is used as an index into battleState.players.
				if (afterGlowY == 10) {
					frameCol = 3;
					battleState.players[aimAngle].hurt(
							direction == 2 ? 0 : 2);
					effects.addEffect(
							battleState.players[aimAngle].posX,
							battleState.players[aimAngle].posY,
							(byte) 22);
				}
				if (afterGlowY == 18) {
					hasAimAngle = false;
					inputState.wake();
				}
			}
			// Moving toward the target happens after the attack counters, so one update can both
			// count and move.
			if (aimed) {
				moveToward(10);
				return;
			}
			break;
		}

		default:
			break;
		}
	}
}
