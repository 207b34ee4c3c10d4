/*
 * Keeps a list of Particle objects for a BattleCanvas, admits new ones under caps that depend on
 * owner.mode, advances them all in update and draws each by its type in render. The caps count
 * every particle in the list, not per type. Particles receive this system in their constructor,
 * and a type 16 streak removes itself through remove once its length runs out during render.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {
    protected BattleCanvas owner;

    private Vector particles;

    public ParticleSystem(BattleCanvas canvas) {
        particles = new Vector();

        owner = canvas;
    }

    public final void addEffect(int centerX, int centerY, byte effectType) {
        // The limit for types 7, 13, 19 and 21 is 300, 20 in mode 1 and 0 in mode 2, so in mode 2
        // those types never spawn. All other types ignore mode and stop at 30 particles in total.
        // For example, in mode 1 with 25 particles, type 7 is refused while type 4 still passes.
        int maxParticles = 300;
        if (owner.mode == 1) {
            maxParticles = 20;
        }
        if (owner.mode == 2) {
            maxParticles = 0;
        }

        boolean canAdd = false;
        if (effectType == 7
                || effectType == 13
                || effectType == 19
                || effectType == 21) {
            if (particles.size() < maxParticles) {
                canAdd = true;
            }
        } else if (particles.size() < 30) {
            canAdd = true;
        }

        if (canAdd) {
            // type 4 is only spawned on about half of the requests
            if (effectType == 4) {
                if (MathUtil.randomBelow(2) != 0) {
                    return;
                }
            }
            particles.addElement(new Particle(centerX, centerY, effectType, this));
        }
    }

    /**
     * Appends with no cap check, so this path can grow the list past every limit used elsewhere.
     */
    public final void addLinkedEffect(int startX, int startY, int endX, int endY, int variant) {
        particles.addElement(new Particle(startX, startY, endX, endY, variant, this));
    }

    public final void addBoundedEffect(int startX, int startY, int speedX, int speedY, byte effectType) {
        // The cap is 100, 20 in mode 1 and 10 in mode 2.
        int maxParticles = 100;
        if (owner.mode == 1) {
            maxParticles = 20;
        } else if (owner.mode == 2) {
            maxParticles = 10;
        }

        // Type 10 bypasses the cap entirely.
        if (effectType == 10) {
            particles.addElement(new Particle(startX, startY, speedX, speedY, effectType, this));
            return;
        }

        // This branch and the else branch apply the same size test, so every type other than 10 is
        // capped the same way.
        if (effectType == 6
                || effectType == 8
                || effectType == 9
                || effectType == 12) {
            if (particles.size() < maxParticles) {
                particles.addElement(new Particle(startX, startY, speedX, speedY, effectType, this));
            }
        } else if (particles.size() < maxParticles) {
            particles.addElement(new Particle(startX, startY, speedX, speedY, effectType, this));
        }
    }

    public final void update() {
        // The size is re-read on each pass, so the loop follows any change to the list.
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).update();
        }
    }

    /**
     * Sprite types draw their current frame centred, type 22 bottom-anchored; types 4, 5 and 18
     * draw grey circles; 2 and 20 draw fixed images; 16 draws a shrinking streak; unknown types
     * draw nothing.
     */
    public final void render(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.elementAt(i);
            switch (p.type) {
                case 0:
                case 1:
                case 7:
                case 13:
                case 15:
                case 19:
                case 21:
                    p.sprite.draw(p.frameIndex, p.posX, p.posY, 0, 0x3 /* hcenter|vcenter */, g);
                    break;
                case 4:
                case 5:
                    int color1;
                    for (int i2 = 0; i2 < p.count; i2++) {
                        // The grey is re-picked per circle on every frame, so it flickers; a
                        // baseBrightness of 150 gives values between 130 and 150. setColor throws
                        // if a component falls outside 0 to 255.
                        color1 = MathUtil.randomBetween(p.baseBrightness - 20, p.baseBrightness);
                        g.setColor(color1, color1, color1);
                        // fillArc takes the top-left corner of the bounding box, so xs and ys give
                        // the circle's corner, not its centre.
                        g.fillArc(p.xs[i2], p.ys[i2], p.sizes[i2], p.sizes[i2], 0, 360);
                    }
                    break;
                case 18:
                    for (int i3 = 0; i3 < p.count; i3++) {
                        int color2 = MathUtil.randomBetween(190, 200);
                        g.setColor(color2, color2, color2);
                        g.fillArc(p.xs[i3], p.ys[i3], p.sizes[i3], p.sizes[i3], 0, 360);
                    }
                    break;
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                    p.sprite.draw(p.frameIndex, p.posX, p.posY, 0, 0x3 /* hcenter|vcenter */, g);
                    break;
                case 2:
                    g.drawImage(Particle.flakeImage, p.posX, p.posY, 0x3 /* hcenter|vcenter */);
                    break;
                case 3:
                    p.sprite.draw(p.frameIndex, p.posX, p.posY, 0, 0x3 /* hcenter|vcenter */, g);
                    break;
                case 17:
                    p.sprite.draw(p.frameIndex, p.posX, p.posY, 0, 0x3 /* hcenter|vcenter */, g);
                    break;
                case 16:
                    // Draws length lines, each one pixel further right, from the start point to
                    // the current position. For length 8, the white middle covers i1 values 3, 4
                    // and 5, since 8/2 + 8/4 = 6 and 8/2 - 8/4 = 2 are both excluded. Variants
                    // other than 0 and 1 keep whatever colour was last set.
                    if (p.active) {
                        for (int i1 = 0; i1 < p.length; i1++) {
                            if (i1 < (p.length / 2 + p.length / 4)
                                    && i1 > (p.length / 2 - p.length / 4)) {
                                g.setColor(0xFFFFFF);
                            } else {
                                if (p.variant == 1) {
                                    g.setColor(0xAF552);
                                }
                                if (p.variant == 0) {
                                    g.setColor(0xFF4646);
                                }
                            }
                            g.drawLine(p.startX - p.length / 2 + i1, p.startY,
                                    p.posX - p.length / 2 + i1, p.posY);
                        }
                        // Shrinks by one per render call, so a streak lasts as many frames as its
                        // starting length; only reaching exactly 0 ends it.
                        p.length--;
                        if (p.length == 0) {
                            p.active = false;
                            // When p.system is this system, removal shifts later particles down
                            // one index, so the next particle is not drawn on this pass.
                            p.system.remove(p);
                        }
                    }
                    break;
                case 20:
                    g.drawImage(Particle.sparkImage, p.posX, p.posY, 0x3 /* hcenter|vcenter */);
                    break;
                case 22:
                    p.sprite.draw(p.frameIndex, p.posX, p.posY, 0, 0x21 /* bottom|hcenter */, g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the first element equal to the argument; it does nothing if the particle is absent.
     */
    public final void remove(Object particle) {
        particles.removeElement(particle);
    }
}
