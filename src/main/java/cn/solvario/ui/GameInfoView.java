/*
 * Builds a game detail screen entirely in code and keeps its bottom action bar in step with the
 * game's install and download state. The constructor stacks a title bar, a scrolling detail area
 * and an action bar inside a white RelativeLayout, and the detail area is pinned between the other
 * two by id. The action bar holds two rows that swap visibility: one with support, main and share
 * buttons, and one with the same side buttons around a download bar and an install bar. The view
 * registers itself as the DownloadListener of the game's task, and its callbacks pass the task to
 * a handler as a message instead of touching views there. refreshState and the main-button branch
 * of onClick use the same order of checks: installed, then APK present, then task state.
 */
package cn.solvario.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import cn.solvario.sdk.adapter.GameListModel;
import cn.solvario.sdk.download.DownloadExecutor;
import cn.solvario.sdk.download.DownloadListener;
import cn.solvario.sdk.download.DownloadManager;
import cn.solvario.sdk.download.DownloadTask;
import cn.solvario.sdk.network.GameDetail;
import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.util.BitmapCache;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.FileUtil;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;

/**
 * 游戏详情界面：顶部为返回图标和标题，中间为游戏图标、名字、大小等信息、游戏截图和游戏介绍（版本、系统要求），
 * 底部为支持、主按钮、分享按钮及下载进度。
 */
public class GameInfoView extends LinearLayout implements View.OnClickListener, DownloadListener {

	
	/**
	 * Receives only back-icon clicks (id 15); while it is null, tapping back does nothing.
	 */
	private View.OnClickListener externalClickListener;
	
	/** 顶部游戏图标Item区域的View */
	GameItemView header;
	
	/** 上下文对象 */
	Context context;

	/** 游戏信息类 */
	GameInfo game;
	

	/** 游戏详细信息 */
	private GameDetail detail;
	
	/**
	 * Description text; its tag, "less" or "more", holds the collapsed or expanded state that
	 * onClick toggles.
	 */
	private TextView briefText;

	/**
	 * Arrow under the description; onClick swaps its background between the more and less images
	 * as the text expands or collapses.
	 */
	private ImageButton expandButton;

	/**
	 * Created as a DotGallery in createDetailView; its adapter is supplied later through
	 * setScreenshotAdapter.
	 */
	private Gallery screenshotGallery;
	
	/**
	 * Loaded once in the constructor and shown in the header while the real icon is unavailable.
	 */
	private Drawable defaultIcon;
	
	/** 下载管理器 */
	private DownloadManager downloadManager;
	
	/** 任务列表 */
	private List taskList;
	
	/** 第一个布局，包括支持、主按钮、分享三个按钮 */
	LinearLayout actionRow;
	
	/** 下载状态下显示的布局 包括有支持按钮 进度条 分享按钮 */
	LinearLayout progressRow;

	/**
	 * Main-button label, written by refreshState and by onClick with one of "开始游戏", "点击安装" or
	 * "免费下载".
	 */
	TextView statusText;
	
	/** 主按钮上的状态图标 */
	ImageView stateIcon;

	/**
	 * Bar in the progress row that is shown while downloading; its max is 100, so progress values
	 * are percentages.
	 */
	private ProgressBar downloadBar;

	/**
	 * Second bar in the same slot with a different fill image, shown instead of downloadBar when
	 * updateProgress gets false.
	 */
	private ProgressBar installBar;

	/**
	 * Scratch params reused inside createActionBar; it is reassigned to a new instance before each
	 * addView, so no two children share one object.
	 */
	LinearLayout.LayoutParams tempParams;

	/** 主按钮 */
	private DownloadStatusBar mainButton;

	/**
	 * 40dp by 40dp square used for the support button in the action row.
	 */
	private LinearLayout.LayoutParams buttonParams;

	/** 当前游戏的下载任务 */
	DownloadTask currentTask;
	
	/**
	 * Download callbacks forward their task here as a message, with what 1 for progress and 2 for
	 * task updates.
	 */
	Handler handler = new DownloadHandler(this);
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param g
	 *            游戏信息对象
	 * @param detail
	 *            详细游戏信息
	 */
	public GameInfoView(Context context, GameInfo g, GameDetail detail) {
		super(context);

		// These fields must be set before the create* calls below: createActionBar ends in
		// refreshState, which reads game, and createDetailView reads game and detail.
		this.context = context;
		this.game = g;
		this.detail = detail;
		this.defaultIcon = DrawableLoader.loadDrawable(context , "solvario_res/default_item_icon.png");
		setOrientation(LinearLayout.VERTICAL);

		// Fetched before createActionBar runs, because refreshState iterates taskList to find this
		// game's existing task.
		downloadManager = DownloadManager.getInstance(context);
		taskList = downloadManager.getTasks();
		
		// 整体布局，设定背景颜色 为白色
		RelativeLayout bodyLayout = new RelativeLayout(context);
		bodyLayout.setBackgroundColor(0xffffffff);
		addView(bodyLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// 标题栏
		RelativeLayout titleBar = (RelativeLayout) createTitleBar();
		// Ids 100 and 101 exist only so the detail view's BELOW and ABOVE rules can refer to the
		// two bars.
		titleBar.setId(100);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(titleBar, params);

		// 支持、主按钮、分享按钮都在此View中
		LinearLayout actionBar = (LinearLayout) createActionBar();
		actionBar.setId(101);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bodyLayout.addView(actionBar, params);

		// 详情内容View
		ScrollView detailView = (ScrollView) createDetailView();
		// The FILL_PARENT height is bounded by the BELOW and ABOVE rules, so the scroll view takes
		// only the space between the two bars.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.ABOVE, 101);
		params.topMargin = 0;
		bodyLayout.addView(detailView, params);
	}

	/**
	 * 通过图标文件获取对应的缓存图标、解码图标或者默认图标
	 * 
	 * @param iconFile
	 *            图标文件
	 * @return 图标Drawable，文件为null时返回null
	 */
	private Drawable loadIcon(File iconFile) {
		// Lookup order: the bitmap cache by path; then a decode if the path is a regular file;
		// otherwise the bundled default bitmap. The result is null only if iconFile is null or
		// every attempt gives no bitmap.
		if (iconFile != null) {
			Bitmap bitmap = BitmapCache.getInstance(context).get(iconFile.getPath());
			// A path that does not exist, or that is a directory, skips decoding and falls to the
			// default bitmap below. The icon may therefore be non-null even when the cache file is
			// absent.
			if (bitmap == null && iconFile.exists() && iconFile.isFile()) {
				bitmap = decodeBitmap(iconFile);// 解码
			} else if (bitmap == null) {
				bitmap = DrawableLoader.loadBitmap(context, "solvario_res/default_item_icon.png");
			}
			if (bitmap != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
				int density = metrics.densityDpi;
				BitmapDrawable iconDrawable = new BitmapDrawable(bitmap);
				// Target density is densityDpi squared over 240. At 240 dpi the scale is 1.0 and
				// the target is 240. At 160 dpi the scale is about 0.667 and the target is
				// (int)106.67, which is 106.
				float scale = density * 1.0f / 240;
				iconDrawable.setTargetDensity((int) (density * scale));
				return iconDrawable;
			}
		}
		return null;
	}

	/**
	 * A null file from FileUtil ends the method after a toast and leaves currentTask unchanged;
	 * callers check currentTask afterwards to see whether a task started.
	 */
	private void startDownload(GameInfo g){
		File file = FileUtil.getApkFile(g, g.downloadUrl);
		if (file == null) {
			ToastUtil.showToast(getContext(), "您手机没有挂载SDcard，没法保存下载内容！\n如果您手机正在连接着USB，可以试试断开USB连接，然后重新下载！");
			return;
		} else {
			LogUtil.log("APKFile path" + file.getAbsolutePath());
			// Type 1 marks an APK task; icon downloads in downloadIcon use type 0.
			DownloadTask task = new DownloadTask(context,g.downloadUrl,file,1);
			// Registering this view routes the task's progress and update callbacks to the
			// handler.
			task.addListener(this);//监听器
			task.setGameId(g.id);
			task.setTaskType(1);
			task.setTitle(g.title);
			task.setIconName(g.iconName);
			task.setPackageName(g.packageName);
			task.start();
			// currentTask is assigned after start(), and the main button's later clicks switch on
			// this task's state.
			currentTask = task;
			// Submitted to the shared DownloadExecutor with this view and the game, separately
			// from the download task itself.
			DownloadExecutor.getInstance().execute(new SendRequestTask(this,g));
		}
	}
	
	/**
	 * Only picks which bar is shown and sets its value; it never changes actionRow or progressRow,
	 * so callers must do that themselves.
	 */
	void updateProgress(boolean isDownLoad ,int progress){
		if(isDownLoad){
			downloadBar.setVisibility(View.VISIBLE);
			downloadBar.setProgress(progress);
			installBar.setVisibility(View.GONE);
		}else{
			downloadBar.setVisibility(View.GONE);
			installBar.setProgress(progress);
			installBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The bitmap is stored in BitmapCache under the file path, so the next loadIcon for the same
	 * path is served from the cache.
	 */
	private Bitmap decodeBitmap(File iconFile) {
		Bitmap bitmap = null;
		if (iconFile != null && iconFile.exists() && !iconFile.isDirectory()) {
			bitmap = BitmapFactory.decodeFile(iconFile.getPath());
			BitmapCache.getInstance(context).put(iconFile.getPath(), bitmap);
		}
		return bitmap;
	}

	/**
	 * 通过游戏id和游戏图标文件名加载对应的图标
	 * 
	 * @param id
	 *            游戏Id
	 * @param fileName
	 *            游戏图标文件名
	 */
	public Drawable loadIconById(int id, String fileName) {
		// Returns null only when no cache path can be resolved. Otherwise loadIcon may substitute
		// the default bitmap, so a non-null result does not prove the icon file exists.
		File iconFile = FileUtil.getCacheFile(id, fileName);
		if (iconFile == null) {
			return null;
		}
		return loadIcon(iconFile);
	}

	/**
	 * 创建标题布局，包含 返回图标和 游戏简介文本
	 */
	public View createTitleBar() {
		// The header background is a nine-patch, so the bar can stretch across the full width.
		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setBackgroundDrawable(DrawableLoader.loadNinePatch(context,"header_bg.9.png"));

		TextView titleText = new TextView(context);
		titleText.setText("游戏简介");
		titleText.setTextSize(22);
		titleText.setTextColor(0xffffffff);
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(0, 0, 0, 15);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(titleText, textParams);

		ImageView backIcon = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The selector switches between the two back images on press.
		backIcon.setImageDrawable(ToastUtil.getSelector(context,"fanhui2_03.png","fanhui_03.png"));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.leftMargin = DensityUtil.dpToPx(context, 15);
		backParams.topMargin = DensityUtil.dpToPx(context, 3);
		// Id 15 is the key onClick uses to forward back taps to externalClickListener.
		backIcon.setId(15);
		backIcon.setOnClickListener(this);
		titleBar.addView(backIcon, backParams);

		return titleBar;
	}
	
	/**
	 * Only one external listener is kept; a later call replaces the earlier one.
	 */
	public void setExternalClickListener(View.OnClickListener l){
		externalClickListener = l;
	}
	
	
	/**
	 * 设置相册的滚动Adapter
	 * 
	 * @param adapter
	 */
	public void setScreenshotAdapter(BaseAdapter adapter) {
		// screenshotGallery exists only after the constructor has run createDetailView, so this
		// must be called on a fully built view.
		this.screenshotGallery.setAdapter(adapter);
		// 截图多于两张且展示模式为1时，默认选中第二项
		if (adapter.getCount() > 2 && detail.galleryMode == 1) {
			screenshotGallery.setSelection(1);
		}
	}

	@Override
	public void onTaskUpdated(DownloadTask task) {
		// Only the task travels in the message; the handler decides what to redraw.
		handler.obtainMessage(2,task).sendToTarget();
	}
	
	@Override
	public void onTaskProgress(DownloadTask task,int state) {
		// The state argument is not forwarded; the message carries only the task, with what set to
		// 1.
		handler.obtainMessage(1,task).sendToTarget();
	}

	/**
	 * 创建底部操作栏，包括支持按钮、主按钮、分享按钮及下载进度条，根据当前状态切换显示
	 */
	public View createActionBar() {
		// Both rows sit side by side in this horizontal bar. refreshState then shows one and sets
		// the other GONE.
		LinearLayout actionBar = new LinearLayout(context);
		actionBar.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/gameinfo_brief_footer_bg.png"));
		actionBar.setOrientation(LinearLayout.HORIZONTAL);
		actionBar.setGravity(Gravity.CENTER_VERTICAL);

		actionRow = new LinearLayout(context);
		actionRow.setGravity(Gravity.CENTER_VERTICAL);
		actionRow.setOrientation(LinearLayout.HORIZONTAL);

		tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tempParams.rightMargin = DensityUtil.dpToPx(context, 10);
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		actionBar.addView(actionRow, tempParams);
		
		progressRow = new LinearLayout(context);
		progressRow.setOrientation(LinearLayout.HORIZONTAL);
		progressRow.setGravity(Gravity.CENTER_VERTICAL);
		tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tempParams.rightMargin = DensityUtil.dpToPx(context, 10);
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		actionBar.addView(progressRow, tempParams);

		// The support and share buttons are built twice, once per row, because only one row is on
		// screen at a time. Both copies share ids 30 and 31, so onClick treats them the same.
		ImageButton attentionBtn = new ImageButton(context);
		attentionBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		attentionBtn.setId(30);
		attentionBtn.setOnClickListener(this);
		attentionBtn.setBackgroundDrawable(ToastUtil.getSelector(context, "btn_grey_pressed.9.png", "btn_grey_normal.9.png"));
		attentionBtn.setImageDrawable(ToastUtil.getSelector(context, "gameinfo_icon_follow1.png", "gameinfo_icon_follow.png"));
		buttonParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40));
		actionRow.addView(attentionBtn, buttonParams);
		
		ImageButton attentionBtn2 = new ImageButton(context);
		attentionBtn2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		attentionBtn2.setId(30);
		attentionBtn2.setOnClickListener(this);
		attentionBtn2.setBackgroundDrawable(ToastUtil.getSelector(context, "btn_grey_pressed.9.png", "btn_grey_normal.9.png"));
		attentionBtn2.setImageDrawable(ToastUtil.getSelector(context, "gameinfo_icon_follow1.png", "gameinfo_icon_follow.png"));
		tempParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40));
		progressRow.addView(attentionBtn2, tempParams);

		// 主的按钮状态，由当前游戏状态而定
		mainButton = new DownloadStatusBar(this, context);
		mainButton.setGravity(Gravity.CENTER);
		mainButton.setPadding(0, DensityUtil.dpToPx(context, 5), 0, DensityUtil.dpToPx(context, 5));
		mainButton.setBackgroundDrawable(ToastUtil.getSelector(context, "btn_green_pressed.9.png", "btn_green_normal.9.png"));
		mainButton.setGravity(Gravity.CENTER);
		// Id 50 routes taps to the launch, install or download branch of onClick.
		mainButton.setId(50);
		mainButton.setOnClickListener(this);

		tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(context, 40));// 宽、高
		// Width FILL_PARENT with weight 1 lets the main button take whatever width the two 40dp
		// side buttons leave.
		tempParams.weight = 1;// 占满剩余的空间
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		actionRow.addView(mainButton, tempParams);

		ImageButton shareBtn = new ImageButton(context);
		shareBtn.setId(31);
		shareBtn.setOnClickListener(this);
		shareBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		shareBtn.setBackgroundDrawable(ToastUtil.getSelector(context, "btn_grey_pressed.9.png", "btn_grey_normal.9.png"));
		shareBtn.setImageDrawable(ToastUtil.getSelector(context, "gameinfo_icon_share1.png", "gameinfo_icon_share.png"));
		tempParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40));
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		actionRow.addView(shareBtn, tempParams);
		
		// The ProgressBar finds its fill through the android.R.id.progress layer and sets the
		// ClipDrawable's level from progress over max. With max 100, a progress of 40 reveals the
		// left 40% of the fill image over the background.
		downloadBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		downloadBar.setIndeterminate(false);
		ClipDrawable dd = new ClipDrawable(DrawableLoader.loadNinePatch(context,"bg_download2.9.png"),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);	
		Drawable[] layers2 = new Drawable[2];
		layers2[0] = DrawableLoader.loadNinePatch(context,"bg_download.9.png");
		layers2[1] = dd;
		LayerDrawable layerDrawable2 = new LayerDrawable(layers2);
		layerDrawable2.setId(0, android.R.id.background);
		layerDrawable2.setId(1, android.R.id.progress);
		downloadBar.setProgressDrawable(layerDrawable2);
		downloadBar.setMax(100);
		tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DensityUtil.dpToPx(context, 40));// 宽、高
		tempParams.weight = 1;// 占满剩余的空间
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		progressRow.addView(downloadBar,tempParams);
		
		
		// Same structure as downloadBar, with the same background layer and a different fill
		// image.
		installBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		installBar.setIndeterminate(false);
		ClipDrawable dd2 = new ClipDrawable(DrawableLoader.loadNinePatch(context,"bg_download3.9.png"),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);	
		Drawable[] layers4 = new Drawable[2];
		layers4[0] = DrawableLoader.loadNinePatch(context,"bg_download.9.png");
		layers4[1] = dd2;
		LayerDrawable layerDrawable3 = new LayerDrawable(layers4);
		layerDrawable3.setId(0, android.R.id.background);
		layerDrawable3.setId(1, android.R.id.progress);
		installBar.setProgressDrawable(layerDrawable3);
		installBar.setMax(100);
		tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DensityUtil.dpToPx(context, 40));// 宽、高
		tempParams.weight = 1;// 占满剩余的空间
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		progressRow.addView(installBar,tempParams);

		
		ImageButton shareBtn2 = new ImageButton(context);
		shareBtn2.setId(31);
		shareBtn2.setOnClickListener(this);
		shareBtn2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		shareBtn2.setBackgroundDrawable(ToastUtil.getSelector(context, "btn_grey_pressed.9.png", "btn_grey_normal.9.png"));
		shareBtn2.setImageDrawable(ToastUtil.getSelector(context, "gameinfo_icon_share1.png", "gameinfo_icon_share.png"));
		tempParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40));
		tempParams.leftMargin = DensityUtil.dpToPx(context, 10);
		progressRow.addView(shareBtn2, tempParams);
		// Starts hidden. If refreshState finds no installed app, no APK and no matching task, it
		// leaves this row INVISIBLE and the action row visible.
		progressRow.setVisibility(View.INVISIBLE);
		// Must run last, after both rows, both bars and the main button exist, since refreshState
		// touches all of them.
		refreshState();//初始化设置按钮状态
		return actionBar;
	}
	
	/**
	 * Does nothing for a null icon name or an unresolvable cache path. The icon name is passed
	 * where startDownload passes the download URL.
	 */
	public void downloadIcon(int id, String iconName){
		if(iconName != null){
			File file  = FileUtil.getCacheFile(id,iconName);
			if(file != null){
				DownloadTask task = new DownloadTask(context,iconName,file,0);
				// A separate DownloadProgressListener handles this task, so icon events never
				// reach onTaskProgress or onTaskUpdated and never change currentTask.
				task.addListener(new DownloadProgressListener(this));
				task.start();				
			}
		}
	}

	/**
	 * 刷新主按钮和下载进度的显示状态
	 */
	public void refreshState(){
		// An installed package outranks an existing APK, and an existing APK outranks any download
		// task.
		if(ToastUtil.isInstalled(context, game.packageName)){
			// 设置为已安装状态
			statusText.setText("开始游戏");
			stateIcon.setVisibility(View.GONE);
			actionRow.setVisibility(View.VISIBLE);
			progressRow.setVisibility(View.GONE);
		}else if(FileUtil.fileExists(FileUtil.getApkFile(game, game.downloadUrl))){
			// 安装包已存在，设置为安装状态
			statusText.setText("点击安装");
			stateIcon.setVisibility(View.GONE);
			actionRow.setVisibility(View.VISIBLE);
			progressRow.setVisibility(View.GONE);
		}else{
			// Set before scanning tasks, so this label stays when no task matches or the matching
			// task's state changes nothing.
			statusText.setText("免费下载");
			// Every task with this game's id gets this view as a listener and becomes currentTask,
			// so the last match in the list wins.
			for(Iterator it = taskList.iterator();it.hasNext();){
				DownloadTask task = (DownloadTask)it.next();
				if(task.getGameId() == game.id){
					task.addListener(this);
					currentTask = task;
					switch (task.getState()) {
					// States 0, 1 and 2 show the progress row with the download bar at the task's
					// progress.
					case 0:
					case 1:
					case 2:
						actionRow.setVisibility(View.GONE);
						progressRow.setVisibility(View.VISIBLE);
						boolean isDownLoad = true;
						int progress1 = task.getProgress();
						updateProgress(isDownLoad ,progress1);
						break;
						
					// States 3 and 5 show the action row. The install bar's value is updated even
					// though the progress row is hidden here.
					case 3:
					case 5:
						actionRow.setVisibility(View.VISIBLE);
						progressRow.setVisibility(View.GONE);						
						boolean isDownLoad2 = false;
						int progress2 = task.getProgress();
						updateProgress(isDownLoad2 ,progress2);
						break;
					// State 4 relabels the button to install only if the APK file exists at this
					// moment.
					case 4:
						actionRow.setVisibility(View.VISIBLE);
						progressRow.setVisibility(View.GONE);
						if (FileUtil.fileExists(FileUtil.getApkFile(game, game.downloadUrl))){
							statusText.setText("点击安装");
							stateIcon.setVisibility(View.INVISIBLE);
						}
						break;
					case 6:
						actionRow.setVisibility(View.VISIBLE);
						progressRow.setVisibility(View.GONE);
						break;
					default:
						actionRow.setVisibility(View.VISIBLE);
						progressRow.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
		
	}

	/**
	 * 创建详情展示页面，包含游戏信息、游戏截图和游戏介绍
	 */
	public View createDetailView() {
		// The scroll view holds one vertical column: the header item first, then a padded body
		// with the screenshots and the text sections.
		ScrollView scrollView = new ScrollView(context);
		LinearLayout scrollLayout = new LinearLayout(context);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		// 第一部分 游戏图标和名字等信息
		header = new GameItemView(context);
		// The header's own action view is hidden, since the bottom action bar provides the
		// controls.
		header.actionView.setVisibility(View.GONE);
		header.setTitle(game.title);
		header.setSizeInfo(game.sizeUnit, game.sizeValue + "");
		header.setProgress((int) (game.progress));
		// 尝试读取游戏图标，如果不存在，先使用默认游戏图标，然后再去下载
		Drawable icon = loadIconById(game.id, game.iconName);
		File cachedIconFile = FileUtil.getCacheFile(game.id, game.iconName);
		// Example: a missing cache file makes loadIcon return the default bitmap, not null, so the
		// else-if branch still starts the icon download. A null cache path gives null here, and
		// downloadIcon then does nothing.
		if (icon == null) {
			icon = defaultIcon;
			downloadIcon(game.id, game.iconName);
		} else if (cachedIconFile != null && !cachedIconFile.exists()) {
			downloadIcon(game.id, game.iconName);
		}
		header.setIconDrawable(icon);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 0;
		scrollLayout.addView(header, params);

		LinearLayout bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setPadding(DensityUtil.dpToPx(context, 10),DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10),DensityUtil.dpToPx(context, 10));
		scrollLayout.addView(bodyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout detailLayout = new LinearLayout(context);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.addView(detailLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 第一行为 “游戏截图”及后面的分割线
		LinearLayout devideLayout = new LinearLayout(context);
		devideLayout.setOrientation(LinearLayout.HORIZONTAL);
		devideLayout.setGravity(Gravity.CENTER_VERTICAL);
		detailLayout.addView(devideLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView title1 = new TextView(context);
		title1.setText("游戏截图");
		title1.setTextSize(16);
		title1.setTextColor(0xff000000);
		devideLayout.addView(title1);

		ImageView line1 = new ImageView(context);
		line1.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/listview_divide.9.png"));
		line1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.leftMargin = DensityUtil.dpToPx(context, 10);
		devideLayout.addView(line1, lp);
		
		// 第二行是游戏截图滚动内容信息	
		screenshotGallery = new DotGallery(context);
		screenshotGallery.setSpacing(DensityUtil.dpToPx(context, 5));// 图片之间的间隔
		screenshotGallery.setPadding(0, DensityUtil.dpToPx(context, 20), 0,DensityUtil.dpToPx(context, 30));
		detailLayout.addView(screenshotGallery);
		// 第三行 ，游戏介绍和游戏版本信息
		LinearLayout textDetailLayout = new LinearLayout(context);
		textDetailLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dpToPx(context, 10);
		bodyLayout.addView(textDetailLayout, params);

		// 游戏介绍操作布局
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(Gravity.CENTER_VERTICAL);
		textDetailLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(context);
		title.setText("游戏介绍");
		title.setTextColor(0xff000000);
		title.setTextSize(16);
		line.addView(title);

		ImageView image = new ImageView(context);
		image.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/listview_divide.9.png"));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp1.weight = 1;
		lp1.leftMargin = DensityUtil.dpToPx(context, 10);
		line.addView(image, lp1);

		// 游戏版本和系统要求
		TextView version1 = new TextView(context);
		version1.setText("游戏版本：  "+game.version);
		version1.setTextSize(14);
		version1.setTextColor(0xff000000);
		LayoutParams lp2 = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textDetailLayout.addView(version1);
		
		TextView download = new TextView(context);
		download.setTextSize(14);
		download.setTextColor(0xff000000);
		download.setText("系统要求：  "+detail.requirements);
		textDetailLayout.addView(download);
		
		TextView brief = new TextView(context);
		brief.setText("游戏介绍:");
		brief.setTextColor(0xff000000);
		brief.setTextSize(14);
		textDetailLayout.addView(brief);
		
		// 游戏介绍内容控件
		briefText = new TextView(context);
		briefText.setText(detail.description);
		briefText.setTextSize(14);
		briefText.setMaxLines(4);// 默认设置4行
		briefText.setTag("less");// 状态
		briefText.setId(16);
		briefText.setTextColor(0xff000000);
		briefText.setOnClickListener(this);
		textDetailLayout.addView(briefText, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		expandButton = new ImageButton(context);
		expandButton.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/jiantou_more.png"));
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.RIGHT;
		expandButton.setId(17);
		expandButton.setOnClickListener(this);
		textDetailLayout.addView(expandButton, lp3);

		return scrollView;
	}


	/**
	 * 刷新Gallery 的显示状态
	 */
	public void refreshGallery() {
		// The adapter given to setScreenshotAdapter must be a GameListModel; any other BaseAdapter
		// makes this cast throw ClassCastException.
		if (screenshotGallery != null && screenshotGallery.getAdapter() != null) {
			((GameListModel) screenshotGallery.getAdapter()).refresh();
		}
	}
	
	/* 处理点击事件 */
	@Override
	public void onClick(View v) {
		// Switches on the ids assigned while building the views: 15 back, 16 and 17 description,
		// 30 support, 31 share, 50 main button, 52 delete confirmation.
		switch (v.getId()) {
		case 15:// 点击返回键
			if (externalClickListener != null) {
				externalClickListener.onClick(v);
			}
			break;
		// There is no break, so a tap on the text falls through to case 17 and toggles exactly as
		// the arrow does.
		case 16:// 游戏介绍文本的点击
			System.out.println("16");
		case 17:// 右下方箭头的点击事件
			System.out.println("17");
			String tag = (String) briefText.getTag();
			// "less" becomes "more" with unlimited lines and the less arrow; "more" goes back to 4
			// lines and the more arrow. Any other non-empty tag changes nothing.
			if (!StringUtil.isEmpty(tag)) {
				if ("less".equals(tag)) {
					briefText.setTag("more");
					briefText.setMaxLines(Integer.MAX_VALUE);
					expandButton.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/jiantou_less.png"));
				} else if ("more".equals(tag)) {
					briefText.setTag("less");
					briefText.setMaxLines(4);
					expandButton.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/jiantou_more.png"));
				}
			}
			break;
		case 30:// 支持
			ToastUtil.showToast(context, "感谢您对【" + game.title + "】支持！");
			break;
		case 31:// 分享
			// Builds an ACTION_SEND text share with the game title and download URL, then opens it
			// through a chooser titled "分享". The NEW_TASK flag is set on the send intent.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_TEXT,"HI，我正在玩" + game.title + "，强烈推荐你也一起来玩哦！高品质游戏尽在示例游戏乐园!" + game.downloadUrl);
			intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
			intent.setType("text/*");
			context.startActivity(Intent.createChooser(intent, "分享"));
			break;
		case 50:// 主按钮：启动、安装或下载
			// Same precedence as refreshState: launch if installed, otherwise install if the APK
			// exists, and only then act on the task.
			if (game != null && ToastUtil.isInstalled(context,game.packageName)) {//如果已经安装
				ToastUtil.launchApp(context, game.packageName);
				break;
			}
			if(FileUtil.fileExists(FileUtil.getApkFile(game, game.downloadUrl))){//如果安装包已经存在,可以安装
				ToastUtil.installApk(context,FileUtil.getApkFile(game, game.downloadUrl));//安装应用
				break;
			}
			if(currentTask != null){//任务存在
				// States 3 and 5 resume the current task. State 4 installs the APK if it now
				// exists, otherwise it downloads again. State 6 downloads again. Any other state
				// changes nothing here, but still reaches the row switch below.
				switch (currentTask.getState()) {
				case 3:
				case 5:
					currentTask.resume();
					updateProgress(true,currentTask.getProgress());
					break;
				case 4:
					if(FileUtil.fileExists(FileUtil.getApkFile(game, game.downloadUrl))){
						statusText.setText("点击安装");
						stateIcon.setVisibility(View.GONE);//隐藏状态图标
						ToastUtil.installApk(context,FileUtil.getApkFile(game, game.downloadUrl));
						// This return skips the row switch, so after an install starts the action
						// row stays visible.
						return;
					}else{
						// If startDownload stops for lack of storage, currentTask stays the old
						// task, and the bar shows that task's progress.
						startDownload(game);
						updateProgress(true,currentTask.getProgress());
					}
					break;
				case 6:
					startDownload(game);
					updateProgress(true,currentTask.getProgress());
					break;
				default:
					break;
				}
			}else{				
				// No task exists yet. If startDownload finds no storage, currentTask stays null
				// and the break keeps the action row showing.
				startDownload(game);
				if (currentTask == null) {
					break;
				}
				// A new task starts the download bar at 0.
				updateProgress(true,0);
			}		
			// Every path that reaches this line shows the progress row.
			actionRow.setVisibility(View.GONE);
			progressRow.setVisibility(View.VISIBLE);
			break;
		case 52:// 弹出删除下载的确认框
			// The confirm and cancel listeners both receive this view; this dialog only asks, and
			// whatever happens next is up to those listeners.
			new AlertDialog.Builder(context)
	        .setTitle( "提示").setMessage("您确定删除该下载？")
	        .setPositiveButton("确定",new ConfirmDialogListener(this))
	        .setNegativeButton("取消", new CancelDialogListener(this)).create().show();
			break;
		default:
			break;
		}
	}
	
}
