/*
 * Retries a failed game list load by showing the loading state again and running a new
 * GameListLoadTask for the same panel.
 */
package cn.solvario.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final GameListLoadTask loader;

    RetryClickListener(GameListLoadTask gameListLoadTask) {
        this.loader = gameListLoadTask;
    }

    @Override
    public void onClick(View v) {
        this.loader.panel.loadingView.showLoading();
        new GameListLoadTask(this.loader.panel).execute();
    }
}
