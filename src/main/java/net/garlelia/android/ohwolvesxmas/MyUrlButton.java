/*
 * Button that asks the game view to open its stored address when clicked.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;

public class MyUrlButton extends MyButton {
    private String url;

    public MyUrlButton(GameView gameView,
                       float x, float y,
                       Bitmap bmp,
                       String url) {
        // false makes MyButton's onDraw copy the bitmap straight onto the canvas.
        super(gameView, x, y, bmp, URL, false);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick() {
        // Unlike MyButton, a disabled button stays silent, and a null url plays the click sound
        // without opening anything.
        if (isEnable()) {
            SoundManager.playSound(R.raw.click);
            if (url != null) {
                gameView.goUrl(url);
            }
        }
    }

}
