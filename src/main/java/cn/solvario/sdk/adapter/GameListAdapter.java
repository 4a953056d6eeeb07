/*
 * Binds an array of GameInfo to list rows, reusing a recycled row when it is a GameItemView and
 * filling it from the game at that position. The icon is decoded from the game's cache file on
 * every bind when that file exists, otherwise the bundled default image is shown.
 */
package cn.solvario.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.util.FileUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.ui.GameItemView;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

/**
 * The "more games" list: one GameItemView per game, with its title, size, rating, cached icon (the
 * default icon until the icon is on disk) and the download mark. getItem gives the GameInfo.
 */
public class GameListAdapter extends BaseAdapter {

	private final Context context;
	private final GameInfo[] games;

	public GameListAdapter(Context context, GameInfo[] games) {
		this.context = context;
		// A null array becomes empty, so getCount is 0 and the list shows no rows instead of
		// failing.
		this.games = games == null ? new GameInfo[0] : games;
	}

	@Override
	public int getCount() {
		return games.length;
	}

	@Override
	public Object getItem(int position) {
		return games[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the games' own ids, not positions.
		return games[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameItemView item = convertView instanceof GameItemView ? (GameItemView) convertView
				: new GameItemView(context);
		GameInfo game = games[position];
		item.setTitle(game.title);
		// Appending an empty string turns the float into text, e.g. 12.5f becomes "12.5".
		item.setSizeInfo(game.sizeUnit, game.sizeValue + "");
		item.setProgress(game.progress);
		item.setActionBackground("download_icon.png");
		// The icon is looked up by game id and icon name, so each game has its own cached icon.
		File icon = FileUtil.getCacheFile(game.id, game.iconName);
		if (FileUtil.fileExists(icon)) {
			item.setIconDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(icon.getPath())));
		} else {
			item.setIconDrawable(DrawableLoader.loadDrawable(context, "solvario_res/default_item_icon.png"));
		}
		return item;
	}
}
