/*
 * Fetches the game list off the UI thread through ApiClient. Back on the UI thread it either shows
 * the list in the panel or turns loadingView into an error with a retry button. Each instance runs
 * once, so RetryClickListener creates a new task for every retry.
 */
package cn.solvario.ui;

import android.os.AsyncTask;

import cn.solvario.sdk.adapter.GameListAdapter;
import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.util.ApiClient;

class GameListLoadTask extends AsyncTask<Void, Void, GameInfo[]> {
    final AccountTabsView panel;

    GameListLoadTask(AccountTabsView panel) {
        this.panel = panel;
    }

    protected void showGames(GameInfo[] games) {
        // A null result and an empty array both lead to the retry state.
        if (games != null && games.length > 0) {
            panel.loadingView.setVisibility(8);
            panel.gameListView.setAdapter(new GameListAdapter(panel.context, games));
        } else {
            panel.loadingView.showError(new RetryClickListener(this));
        }
    }

    protected GameInfo[] loadGames(Void... params) {
        return ApiClient.getInstance(panel.context).getGameList();
    }

    @Override
    protected GameInfo[] doInBackground(Void... params) {
        return loadGames(params);
    }

    @Override
    protected void onPostExecute(GameInfo[] games) {
        showGames(games);
    }
}
