/*
 * Highlights one dot of the Loading view per message. The dot at msg.what, the index that
 * LoadingAnimThread cycles through 0 to 3, gets dian_03 and every other dot gets dian_05, so an
 * index past the array leaves all dots plain. Both drawables are reloaded on every message.
 */
package cn.solvario.ui;

import android.os.Handler;
import android.os.Message;

import cn.solvario.sdk.util.DrawableLoader;

class LoadingHandler extends Handler {
    final Loading loading;

    LoadingHandler(Loading loading) {
        this.loading = loading;
    }

    @Override
    public void handleMessage(Message msg) {
        int i = msg.what;
        for (int j = 0; j < this.loading.dots.length; j++) {
            if (j == i)
                this.loading.dots[j].setImageDrawable(
                        DrawableLoader.loadDrawable(this.loading.context, "solvario_res/dian_03.png"));
            else
                this.loading.dots[j].setImageDrawable(
                        DrawableLoader.loadDrawable(this.loading.context, "solvario_res/dian_05.png"));
        }
    }
}
