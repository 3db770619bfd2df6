/*
 * Represents a collectible extra whose type constant decides what happens when it is activated.
 * activate takes effect only once per sprite: it plays the type's sound, then either changes
 * score, key, lives or the temp list through gameView, or passes the sprite to the GoodSprite.
 * While the sprite is active, each draw steps extraTimeout down and, for timed types, shows the
 * seconds left. Bomb and wolf extras count six seconds, shake in the last three, and then call
 * gameView.addExplosion or gameView.addExtraWolf.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ExtraSprite extends Sprite {

    /**
     * Type codes passed to Sprite as type; they select both the effect in activate and the sound
     * in playExtraSound.
     */
    public static final int EXTRA_DISABLE = 1;
    public static final int EXTRA_SPEED = 2;
    public static final int EXTRA_STOPTIME = 3;
    public static final int EXTRA_GHOST = 4;
    public static final int EXTRA_BOMB = 5;
    public static final int EXTRA_ACORN = 6;
    public static final int EXTRA_PUNK = 7;
    public static final int EXTRA_KEY = 8;
    public static final int EXTRA_LIFE = 9;
    public static final int EXTRA_WOLF = 10;
    /**
     * Remaining time in milliseconds while active; it is reset from the difficulty level and set
     * to 6000 for bombs and wolves.
     */
    private int extraTimeout = 15000;
    /**
     * Time of the last countdown step, taken at activation and updated on each getCountBackExtra
     * call.
     */
    private long ticsExtra = 0;
    /**
     * Last whole-second value seen for bombs and wolves, so each second is reacted to once.
     */
    private int lastCountBack;
    /**
     * Guards activate so the effect is applied only once.
     */
    private boolean active = false;

    public ExtraSprite(GameView gameView, Bitmap bmp, int type) {
        super(gameView, bmp, type);
        init();
    }

    public ExtraSprite(GameView gameView, Bitmap bmp, int type, int x, int y) {
        super(gameView, bmp, type, x, y);
        init();
    }

    private void init() {
        extraTimeout = getExtraTimeout();
        // The whole bitmap is used as the sprite's width and height.
        width = bmp.getWidth();
        height = bmp.getHeight();
    }

    // Timeout in milliseconds depending on the difficulty level
    private int getExtraTimeout() {
        // Falls back to 15000 ms when there is no view or the difficulty is not one of the four
        // listed.
        int timeout = 15000;
        if (gameView != null) {
            switch (gameView.getDificultad()) {
            case GameView.DIFICULTAD_FACIL:
                timeout = 16000;
                break;
            case GameView.DIFICULTAD_MEDIA:
                timeout = 11000;
                break;
            case GameView.DIFICULTAD_DIFICIL:
                timeout = 9000;
                break;
            case GameView.DIFICULTAD_PESADILLA:
                timeout = 6000;
                break;
            default:
                break;
            }
        }
        return timeout;
    }

    /**
     * Extras do not move on their own.
     */
    @Override
    public void update() {
    }

    public int getCountBackExtra() {
        // Subtracts the milliseconds since the previous call, taken modulo 1000, from extraTimeout
        // and returns the whole seconds left by integer division. For example, 6000 with 100 ms
        // elapsed becomes 5900 and returns 5.
        long dif = (System.currentTimeMillis() - ticsExtra) % 1000;
        ticsExtra = System.currentTimeMillis();
        extraTimeout = (int) (extraTimeout - dif);
        return Math.round(extraTimeout / 1000);
    }

    public void activate() {
        if (!active) {
            active = true;
            ticsExtra = System.currentTimeMillis();
            // This difficulty timeout is later replaced by 6000 for bombs and wolves.
            extraTimeout = getExtraTimeout();
            GoodSprite good = gameView.getGood();
            playExtraSound();
            // Acorn, key, life and wolf apply their effect here, and bombs start their own
            // countdown. Every other type, such as speed, ghost or stop time, is handed to the
            // good sprite to apply.
            if (type == EXTRA_ACORN) {
                gameView.incScore(500);
                gameView.addTemp(this);
            } else {
                if (type == EXTRA_KEY) {
                    catchKey();
                } else {
                    if (type == EXTRA_LIFE) {
                        addExtraLife();
                    } else {
                        if (type == EXTRA_WOLF) {
                            enableExtraWolf();
                        } else {
                            if ((type != EXTRA_BOMB) && (type != EXTRA_KEY) && (type != EXTRA_ACORN)) {
                                good.setExtraSprite(this);
                            } else {
                                if (type == EXTRA_BOMB) {
                                    enableExtraBomb();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public void playExtraSound() {
        if (type == EXTRA_KEY) {
            SoundManager.playSound(R.raw.key);
        } else {
            if (type == EXTRA_ACORN) {
                SoundManager.playSound(R.raw.eat);
            } else {
                if (type == EXTRA_WOLF) {
                    SoundManager.playSound(R.raw.wolf);
                } else {
                    if (type == EXTRA_STOPTIME) {
                        SoundManager.playSound(R.raw.wind);
                    } else {
                        if (type == EXTRA_SPEED) {
                            SoundManager.playSound(R.raw.thunder);
                        } else {
                            if (type == EXTRA_PUNK) {
                                SoundManager.playSound(R.raw.guitar_loop);
                            } else {
                                if (type == EXTRA_LIFE) {
                                    SoundManager.playSound(R.raw.happy);
                                } else {
                                    if (type == EXTRA_GHOST) {
                                        SoundManager.playSound(R.raw.ghost);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    public boolean isActive() {
        return active;
    }

    private void catchKey() {
        gameView.incScore(500);
        gameView.addTemp(this);
        gameView.setCatchKey(true);
    }

    private void addExtraLife() {
        gameView.incScore(500);
        gameView.addTemp(this);
        gameView.addExtraLife();
    }

    @SuppressWarnings("unused")
    private void addExtraWolf() {
        gameView.addExtraWolf(this);
    }

    private void enableExtraWolf() {
        extraTimeout = 6000;
        // With extraTimeout at 6000 the first countdown returns 5, which is below 6, so the first
        // drawn frame already counts a second.
        lastCountBack = 6;
        gameView.decScore(500);
        gameView.addTemp(this);
        ticsExtra = System.currentTimeMillis();
    }

    public void disableExtraBomb() {
        gameView.addTemp(this);
        SoundManager.playSound(R.raw.explosion);
        // Restores the difficulty-based timeout after the explosion.
        extraTimeout = getExtraTimeout();
    }

    private void enableExtraBomb() {
        extraTimeout = 6000;
        lastCountBack = 6;
        gameView.incScore(500);
        gameView.addTemp(this);
        ticsExtra = System.currentTimeMillis();
    }

    @Override
    public void onDraw(Canvas canvas) {
        onDraw(canvas, x, y);
    }

    @Override
    public void onDraw(Canvas canvas, int nX, int nY) {
        if (isActive()) {
            // Drawing is what advances the countdown here.
            int countBack = getCountBackExtra();
            if (type == EXTRA_BOMB) {
                // A bomb plays a tick once per new whole second and asks the view to explode it
                // when the count reaches zero, after which it is no longer drawn.
                if (countBack < lastCountBack) {
                    lastCountBack = countBack;
                    SoundManager.playSound(R.raw.clock_tick);
                    if (countBack <= 0) {
                        gameView.addExplosion(this);
                    }
                }
                if (countBack > 0) {
                    // In the last three seconds the sprite is drawn shaking through temblar
                    // instead of normally.
                    if (countBack <= 3) {
                        super.temblar(canvas, nX, nY);
                    } else {
                        super.onDraw(canvas, nX, nY);
                    }
                }
            } else {
                if (type == EXTRA_WOLF) {
                    // Wolf extras count down the same way but without a tick, and hand themselves
                    // to gameView.addExtraWolf at zero.
                    if (countBack < lastCountBack) {
                        lastCountBack = countBack;
                        if (countBack <= 0) {
                            gameView.addExtraWolf(this);
                        }
                    }
                    if (countBack > 0) {
                        if (countBack <= 3) {
                            super.temblar(canvas, nX, nY);
                        } else {
                            super.onDraw(canvas, nX, nY);
                        }
                    }
                } else {
                    super.onDraw(canvas, nX, nY);
                }
            }
            // Timed extras show the seconds left, right-aligned to the sprite's left edge and
            // drawn at its vertical middle.
            if (type != EXTRA_ACORN && type != EXTRA_KEY && type != EXTRA_LIFE) {
                Paint p = gameView.createPaintScore();
                float wText = gameView.widthText("" + countBack, p);
                canvas.drawText("" + countBack, nX - wText, (getHeight() / 2) + nY, p);
            }
        }
    }

}
