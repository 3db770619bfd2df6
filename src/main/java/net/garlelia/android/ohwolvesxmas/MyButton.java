/*
 * Menu button drawn from one bitmap that, on an enabled click, plays a sound and drives the game
 * view according to its type code. The constructor takes a centre point and turns it into a
 * top-left corner clamped inside the view. onDraw calls the overridable update hook, then draws
 * either through the view's drawable helper or straight onto the canvas, depending on
 * flagDrawable.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class MyButton {
    public static final int START = 1;
    public static final int HELP = 2;
    public static final int QUIT = 3;
    public static final int BACK = 4;
    public static final int START_LEVEL = 5;
    public static final int START_NEXT_LEVEL = 6;
    public static final int RETRY = 7;
    public static final int SCORES = 8;
    public static final int HITSCORES = 9;
    public static final int OPTIONS = 10;
    public static final int GAME_SURVIVE = 11;
    public static final int GAME_ARCADE = 12;
    public static final int SELECT_GAMEMODE = 13;
    public static final int CHANGE_NICKNAME = 14;
    public static final int SELECT_LEVEL = 15;
    public static final int SELECT_LEVEL_NEXT = 16;
    public static final int SELECT_LEVEL_PREVIOUS = 17;
    public static final int NEXT_PAGE_SCORES = 18;
    public static final int SUBMIT_SCORE = 19;
    public static final int NEXT_PAGE_HELP = 20;
    public static final int URL = 21;
    Bitmap bmp;
    float x, y;
    GameView gameView;
    /**
     * Number carried by the button. SELECT_LEVEL passes it to setLevel, and subclasses use it for
     * their own state.
     */
    int valor = 0;
    private boolean click = false;
    int type;
    boolean enable = true;
    /**
     * When true and a view is set, onDraw draws via gameView.drawBitmapDrawable; otherwise the
     * whole bitmap is copied with canvas.drawBitmap.
     */
    boolean flagDrawable = true;

    public MyButton(GameView gameView,
                    float x, float y,
                    Bitmap bmp, int type) {
        this.gameView = gameView;
        // bmp must be set first because getWidth/getHeight read it.
        this.bmp = bmp;
        // Centre to corner, then clamped. With a view 800 wide and a bitmap 200 wide, x 750 gives
        // 650, capped to 600. A bitmap wider than the view gets a negative corner, because the cap
        // is applied last.
        this.x = Math.min(Math.max(x - getWidth() / 2, 0), gameView.getWidth() - getWidth());
        this.y = Math.min(Math.max(y - getHeight() / 2, 0), gameView.getHeight() - getHeight());
        this.type = type;

        // These defaults are overwritten afterwards by the constructors that take a valor or a
        // flag.
        this.valor = 0;
        this.flagDrawable = true;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return bmp.getWidth();
    }

    public int getHeight() {
        return bmp.getHeight();
    }

    public MyButton(GameView gameView,
                    float x, float y,
                    Bitmap bmp, int type, int valor) {
        this(gameView, x, y, bmp, type);
        this.valor = valor;
    }

    public MyButton(GameView gameView,
                    float x, float y,
                    Bitmap bmp, int type, boolean flagDrawable) {
        this(gameView, x, y, bmp, type);
        this.flagDrawable = flagDrawable;
    }

    public void onDraw(Canvas canvas) {
        // Hook for subclasses; it does nothing here.
        update();

        Rect src = new Rect(0, 0,
                bmp.getWidth(), bmp.getHeight());
        Rect dst = new Rect(
                Math.round(x),
                Math.round(y),
                Math.round(x + getWidth()),
                Math.round(y + getHeight())
        );
        if ((gameView != null) && (flagDrawable)) {
            gameView.drawBitmapDrawable(canvas, bmp, dst);
        } else {
            canvas.drawBitmap(bmp, src, dst, null);
        }
    }

    public void update() {
    }

    public void onClick() {
        // A disabled button plays the error sound and does nothing else.
        if (isEnable()) {
            SoundManager.playSound(R.raw.click);
            switch (type) {
                case START:
                    gameView.setState(GameView.START);
                    break;
                case HELP:
                    gameView.setState(GameView.HELP);
                    break;
                case QUIT:
                    gameView.setState(GameView.QUIT);
                    break;
                case BACK:
                    gameView.goBack();
                    break;
                case RETRY:
                    gameView.setState(GameView.RETRY);
                    break;
                case SCORES:
                    gameView.setState(GameView.SCORES);
                    break;
                case HITSCORES:
                    gameView.startAsyncHitscore();
                    break;
                case OPTIONS:
                    gameView.setState(GameView.OPTIONS);
                    break;
                case SELECT_LEVEL_NEXT:
                    gameView.setState(GameView.SELECT_LEVEL_NEXT);
                    break;
                case GAME_ARCADE:
                    // The level and mode are set before the state moves to START.
                    gameView.setLevel(1);
                    gameView.setGameMode(GameView.GAME_ARCADE);
                    gameView.setState(GameView.START);
                    break;
                case GAME_SURVIVE:
                    gameView.setGameMode(GameView.GAME_SURVIVE);
                    gameView.setState(GameView.SELECT_LEVEL);
                    break;
                case START_NEXT_LEVEL:
                    gameView.setState(GameView.START_NEXT_LEVEL);
                    break;
                case CHANGE_NICKNAME:
                    gameView.changeNickname();
                    break;
                case SELECT_LEVEL:
                    // Starts at the level stored in valor.
                    gameView.setLevel(valor);
                    gameView.setState(GameView.START);
                    break;
                case SELECT_LEVEL_PREVIOUS:
                    gameView.setState(GameView.SELECT_LEVEL_PREVIOUS);
                    break;
                case SELECT_GAMEMODE:
                    gameView.setState(GameView.SELECT_GAMEMODE);
                    break;
                case NEXT_PAGE_SCORES:
                    gameView.nextPagScores();
                    break;
                case NEXT_PAGE_HELP:
                    gameView.nextPagHelp();
                    break;
                case SUBMIT_SCORE:
                    gameView.submitScoreMysql();
                    break;
                // Types with no case here, such as URL, only play the click sound; MyUrlButton
                // handles its own click.
                default:
                    break;
            }
        } else {
            SoundManager.playSound(R.raw.error);
        }
    }

    public boolean isCollision(float x2, float y2) {
        // The comparisons are strict, so the edge pixels fall outside the button.
        return x2 > x && x2 < x + getWidth() && y2 > y && y2 < y + getHeight();
    }
}
