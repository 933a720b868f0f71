/*
 * A grid cell that shows one song's cover image and lets the user start, pause, resume, delete or
 * play that song's video download. Downloads live in a map of Downloader objects keyed by the
 * song's small MP4 URL and held by MyApplication, so each item looks up its own entry there rather
 * than owning it. A Downloader reports to this item's Handler, which moves the progress bar and
 * percentage, and on IS_LOADED renames the temp file and asks the next queued song to start. Items
 * coordinate through broadcasts: starting a download pauses the others, a delete-file broadcast
 * restarts a download, and a "next" broadcast names the URL that should start.
 */
package com.drabedex.android.character.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.character.AbsCommonActivity;
import com.drabedex.android.character.MyApplication;
import com.drabedex.android.character.R;
import com.drabedex.android.character.VideoPlayer;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.icss.entity.LoadInfo;
import com.drabedex.android.character.icss.service.Downloader;
import com.drabedex.android.character.net.AsyncImageLoader;
import com.drabedex.android.character.net.NetworkHttpManager;
import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.ImageManger;
import com.drabedex.android.character.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class MyGridViewItem extends LinearLayout{
	
	private View view;
	private ImageView show_img;  //播放图片
	private ProgressBar show_bar; //进度条
	private AsyncImageLoader loader;
	private LayoutParams params;
	private RelativeLayout play_btn;
	private boolean isFave=false;;
	private Context context;
	private ImageView pause_iv;
	/**
	 * current and maxlength are floats so that current/maxlength divides without integer
	 * truncation when the percentage is worked out.
	 */
	private float current=0;
	private float maxlength=0;
	private int percent=0;
	private ImageView item_del_img;
	/**
	 * Set by setView when a partial file is found, so the following startDownload only restores
	 * the progress display and leaves the download paused; every user-driven path clears it first.
	 */
	private boolean loading = false;
	private String star_count="0";
	private SongEntity songEntity;
	private Drawable drawable = null;
	/** 广播Filter **/
	public static final String downstackFilter = "android.intent.action.downstack";
	public static final String downstackNextFilter= "android.intent.action.downstacknext";
	public static final String nextLoadUrl_Key= "nextLoadUrl_Key";
	private Activity activity;
	private Dao dao;
	/**
	 * filePath is the finished file and fileTempPath the in-progress file; both are built in
	 * setView from the song URL's file name and stay empty until a song is present.
	 */
	private String filePath="";
	private String fileTempPath="";
	private String imgfilePath="";
	private final int INIT = 0x0;                    //初始化页面		
	private final int UPDATE_ProgressBar = 0x01;                    //update ProgressBar
		
	/** 已下好 显示 **/
	public static final int IS_LOADED = 0x2;
	public static final String FINISHDOWN_KEY = "FINISHDOWN_KEY";
	
	//已存在该文件
	private final int TIP_HAVEDOWN = 0x03; 
	/**
	 * True once the finished file is known to exist; chooses between the play and download
	 * branches of the touch, click and broadcast handlers.
	 */
	private boolean EXIST_FILE=false;
	
	/** Wif未链接 **/
	private final int TIP_NO3G = 0x04;
	/** 网络未链接 **/
	private final int NOT_NET=0x05;
	/** 无sd卡 **/
	private final int NO_SDCARD = 0x06;
	/**
	 * Called from the delete dialog without a null check, so setDelItemListener must run before
	 * the user can confirm a delete.
	 */
	private DelItemListeners delItemListener;
	/**
	 * Layout-inflation constructor: it only builds the message handler, and the song, views, dao
	 * and context are not assigned here.
	 */
	public MyGridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					setView();
					break;
				case UPDATE_ProgressBar:
					// arg1 is a byte increment added to the bar, not an absolute position.
					int length=msg.arg1;
					if(show_bar!=null){
						show_bar.incrementProgressBy(length);
						current = show_bar.getProgress();
						maxlength = show_bar.getMax();
						// Example: progress 250 of max 1000 gives 0.25 × 100 = 25, shown as "25%";
						// with max 0 the division yields NaN and the int cast gives 0.
						percent =(int)((current/maxlength)*100);
						if(percent_progress_tv!=null){
							percent_progress_tv.setText(String.valueOf(percent)+"%");
						}
						if(show_bar.getProgress()<show_bar.getMax()){

						}
					}
					break;
				// msg.obj is the song URL whose stored record is removed before the file is moved
				// into place.
				case IS_LOADED:
					String urlSong = (String)msg.obj;
					dao.delete(urlSong);
					EXIST_FILE=true;
					// Keeps an existing finished file and drops the temp copy; otherwise the temp
					// file is renamed to the final name.
					if(!Tools.isFileExist(filePath)){
						File file = new File(fileTempPath);
						file.renameTo(new File(filePath));
					}else{
							Tools.delFile(fileTempPath);
					}
					
					sendNextSongLoad();
					show_bar.setVisibility(View.GONE);
					percent_progress_tv.setVisibility(View.GONE);
					show_img.setBackgroundDrawable(Tools.imgToColor(drawable));
					canPlayStatu();
					Toast.makeText(MyGridViewItem.this.context, songEntity.getSongName()+"下载完成!", Toast.LENGTH_LONG).show();
					break;
				case TIP_HAVEDOWN:
					Toast.makeText(MyGridViewItem.this.context, "别急有其它文件在下载!", Toast.LENGTH_LONG).show();
					break;
				case TIP_NO3G:
					Toast.makeText(MyGridViewItem.this.context, R.string.no_wifi_tip, Toast.LENGTH_LONG).show();
						
					break;
				
					case NOT_NET:
						 Toast.makeText(MyGridViewItem.this.context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
						break;
					case NO_SDCARD:
						Toast.makeText(MyGridViewItem.this.context, R.string.no_sdcard_tip, Toast.LENGTH_LONG).show();
					break;
				// Code 100 shows the pause icon with the bar hidden; code 200 below does the
				// reverse.
				case 100:
							pause_iv.setVisibility(View.VISIBLE);
							hideProgress();
					break;
				case 200:

					pause_iv.setVisibility(View.GONE);
					show_bar.setVisibility(View.VISIBLE);
					percent_progress_tv.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	/**
	 * Created in each constructor and handed to every Downloader this item creates, so all view
	 * updates run through this callback.
	 */
	Handler handler;
	
	/**
	 * Main constructor: stores the song and collaborators, inflates the cell layout and sizes it
	 * to the shelf background image.
	 */
	public MyGridViewItem(final Context context,SongEntity songEntity,final AsyncImageLoader loader,boolean isFave,final Activity activity) {
		super(context);
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					setView();
					break;
				case UPDATE_ProgressBar:
					int length=msg.arg1;
					if(show_bar!=null){
						show_bar.incrementProgressBy(length);
						current = show_bar.getProgress();
						maxlength = show_bar.getMax();
						percent =(int)((current/maxlength)*100);
						if(percent_progress_tv!=null){
							percent_progress_tv.setText(String.valueOf(percent)+"%");
						}
						if(show_bar.getProgress()<show_bar.getMax()){

						}
					}
					break;
				case IS_LOADED:
					String urlSong = (String)msg.obj;
					dao.delete(urlSong);
					// Marking the file as existing before the next download is started means this
					// item ignores the pause broadcast that follows.
					EXIST_FILE=true;
					if(!Tools.isFileExist(filePath)){
						File file = new File(fileTempPath);
						file.renameTo(new File(filePath));
					}else{
							Tools.delFile(fileTempPath);
					}
					
					sendNextSongLoad();
					// A detached item only keeps its receiver while its URL is still in the
					// downloader map, so once the download finishes the receiver can be released
					// here.
					if(!isAttachedToWindow()){
						releaseReciver();
					}
					show_bar.setVisibility(View.GONE);
					percent_progress_tv.setVisibility(View.GONE);
					show_img.setBackgroundDrawable(Tools.imgToColor(drawable));
					canPlayStatu();
					Toast.makeText(MyGridViewItem.this.context, songEntity.getSongName()+"下载完成!", Toast.LENGTH_LONG).show();
					break;
				case TIP_HAVEDOWN:
					Toast.makeText(MyGridViewItem.this.context, "别急有其它文件在下载!", Toast.LENGTH_LONG).show();
					break;
				case TIP_NO3G:
					Toast.makeText(MyGridViewItem.this.context, R.string.no_wifi_tip, Toast.LENGTH_LONG).show();
						
					break;
				
					case NOT_NET:
						 Toast.makeText(MyGridViewItem.this.context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
						break;
					case NO_SDCARD:
						Toast.makeText(MyGridViewItem.this.context, R.string.no_sdcard_tip, Toast.LENGTH_LONG).show();
					break;
				case 100:
							pause_iv.setVisibility(View.VISIBLE);
							hideProgress();
					break;
				case 200:

					pause_iv.setVisibility(View.GONE);
					show_bar.setVisibility(View.VISIBLE);
					percent_progress_tv.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				return true;
			}
		});
		this.activity=activity;
		this.isFave=isFave;
		this.context=context;
		this.loader=loader;
		this.songEntity=songEntity;
		dao = new Dao(context);
		view = LayoutInflater.from(context).inflate(R.layout.main_gridview_item, null);
		show_img = (ImageView) view.findViewById(R.id.item_img_bg);
		item_del_img = (ImageView) view.findViewById(R.id.item_del_img);
		pause_iv = (ImageView) view.findViewById(R.id.pause_iv);
		play_btn = (RelativeLayout) view.findViewById(R.id.gridview_item_bg);
		show_bar = (ProgressBar) view.findViewById(R.id.item_progressbar);
		percent_progress_tv = (TextView) view.findViewById(R.id.percent_progress_tv);
		// Runs after the child views are looked up, because setView changes their visibility and
		// may start a download.
		setView();
		
		Bitmap bmSelect,bmSelect1;
		bmSelect1  = ImageManger.ReadBitMap(context, R.drawable.bookshelf_layer_center);
		// Scales the shelf bitmap from an 854×480 design size to the screen; for a 960-pixel-high
		// screen and a 200-pixel-high bitmap the height becomes 200/480 × 960 = 400.
		bmSelect =ImageManger.zoomBitmap(bmSelect1, (int) ((bmSelect1.getWidth()/854f)*AbsCommonActivity.mScreenWidth), (int) ((bmSelect1.getHeight()/480f)*AbsCommonActivity.mScreenHeight));
		// Row height is the scaled height minus 10/480 of the screen height, e.g. 400 − 20 = 380
		// on a 960-pixel screen.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,bmSelect.getHeight()-(int)((10f/480f)*AbsCommonActivity.mScreenHeight));
		params.bottomMargin=0;
		addView(view,params);
		
	}
	
	/** 显示在窗口上时接收广播; 离开窗口后, 歌曲还在下载队列里就留着, 轮到它时接着下载 **/
	private MyBroadcastReciver reciver;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A receiver kept from an earlier attachment is reused, so re-attaching never registers a
		// second one.
		if(reciver!=null){
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(downstackFilter);
		intentFilter.addAction("android.intent.action.delfile");
		intentFilter.addAction(downstackNextFilter);
		reciver = new MyBroadcastReciver();
		// Registered on the stored context, so the same context must be used to unregister in
		// releaseReciver.
		context.registerReceiver(reciver, intentFilter);
	}

	/**
	 * Unregisters before the superclass call; the receiver may survive detachment while this song
	 * is still queued.
	 */
	@Override
	protected void onDetachedFromWindow() {
		releaseReciver();
		super.onDetachedFromWindow();
	}

	/** 歌曲不在下载队列里时注销广播 **/
	private void releaseReciver() {
		// The URL being absent from the shared map is the only condition under which the receiver
		// is dropped and the field cleared for the next attach.
		if(reciver!=null&&!MyApplication.getInstance().downloaderMap().containsKey(songEntity.getMp4UrlSmall())){
			context.unregisterReceiver(reciver);
			reciver=null;
		}
	}

	public void setFave(boolean isFave){
		this.isFave=isFave;
	}
	
	/**
	 * Reuses the Downloader already registered for urlstr; otherwise it creates one with a single
	 * thread reporting to this item's handler and registers it in the shared map.
	 */
	public void startDownload(final String urlstr, final String localfile){
		int threadcount = 1;
		Downloader downloader = MyApplication.getInstance().downloaderMap().get(urlstr);
		if(downloader==null){
			downloader = new Downloader(urlstr,localfile,threadcount,context,handler);
			MyApplication.getInstance().addDownloader(urlstr, downloader);
		}

			// Any item with a download entry shows its delete icon.
			item_del_img.setVisibility(View.VISIBLE);
		// A running download only needs its progress shown; the else branch decides between
		// staying paused and starting.
		if(downloader.isdownloading()){
			LoadInfo loadInfo =downloader.getDownloaderInfors();
			showProgress(loadInfo);
		}else{
			LoadInfo loadInfo =downloader.getDownloaderInfors();
			showProgress(loadInfo);
			// The paused case hides the bar again and clears the global download flag.
			if(loading){
				hideProgress();
				Contast. isDownLoadStatu=false;
			}
			else{
				// Tells every registered item which URL is starting; the receivers pause any other
				// downloading song.
				Intent intent = new Intent();
				intent.setAction(downstackFilter);
				intent.putExtra("SONGID_KEY", songEntity.getMp4UrlSmall());
				context.sendBroadcast(intent);
				pause_iv.setVisibility(View.GONE);
				// Starts or resumes the transfer after the pause broadcast has been sent.
				downloader.download();
				Contast. isDownLoadStatu=true;
			}
		}
	}
	

	/**
	 * 显示进度条
	 */
	private void showProgress(LoadInfo loadInfo) {
		// Restores the bar from the Downloader's saved size and completed count, so a resumed
		// download shows its real position at once.
		final ProgressBar mProgress=show_bar;
		mProgress.setVisibility(View.VISIBLE);
		percent_progress_tv.setVisibility(View.VISIBLE);
		mProgress.setMax(loadInfo.getFileSize());
		mProgress.setProgress(loadInfo.getComplete());
		current = mProgress.getProgress();
		maxlength = mProgress.getMax();
		// Same float percentage as the progress handler, e.g. 300 of 1200 gives "25%".
		percent =(int)((current/maxlength)*100);
		if(percent_progress_tv!=null){
			percent_progress_tv.setText(String.valueOf(percent)+"%");
		}
		System.out.println(loadInfo.getFileSize()+"--"+loadInfo.getComplete());

	}
	
	private TextView percent_progress_tv;
	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		final ProgressBar mProgress=show_bar;
		mProgress.setVisibility(View.GONE);
		percent_progress_tv.setVisibility(View.GONE);
	}
	

	
	/**
	 * Works out the file paths, decides from disk and dao whether the song is finished, partial or
	 * absent, and wires the delete, touch and click listeners.
	 */
	public void setView(){
		
		if(songEntity!=null){
			// The final and temp paths share the URL's file name and differ only by the prefix on
			// the temp name.
			filePath=Contast.FOLDER_FILE+Tools.fileName(songEntity.getMp4UrlSmall());
			fileTempPath=Contast.FOLDER_FILE+"fifty_"+Tools.fileName(songEntity.getMp4UrlSmall());
			if(!Tools.isFileExist(Contast.FOLDER_FILE)){
				Tools.createFile(Contast.FOLDER_FILE);
			}

			/**
			 * 已存在文件，无未下好的下好文件
			 */
			if(Tools.isFileExist(filePath)&&dao.isHasInfors(songEntity.getMp4UrlSmall())){
				EXIST_FILE=true;
				
			}
			/**
			 * 下载未完文件
			 */
			else if(Tools.isFileExist(filePath)&&!dao.isHasInfors(songEntity.getMp4UrlSmall())){
				// A file on disk with no stored record is treated as unfinished: the pause icon is
				// shown and the download is reattached.
				EXIST_FILE=false;
				pause_iv.setVisibility(View.VISIBLE);
				// A Downloader that is already running is paused, then restarted through
				// startDownload so the broadcast pauses the other items.
				if(MyApplication.getInstance().downloaderMap() != null && !MyApplication.getInstance().downloaderMap().isEmpty()){
					Downloader downloader = MyApplication.getInstance().downloaderMap().get(songEntity.getMp4UrlSmall());
					if(downloader!=null&&downloader.isdownloading()){
						downloader.pause();
						startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
					}else{
						// loading = true makes startDownload show saved progress and leave the
						// download paused.
						loading = true;
						startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
					}
				}else{
					loading = true;
					startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
				}
			}
			/**
			 * 无文件
			 */
			else{
				EXIST_FILE=false;
			}
			// Only read when a song is present; otherwise star_count keeps "0".
			star_count=songEntity.getStar();
		}
		
		// Both status methods are called after the file check, so the pause icon state matches
		// EXIST_FILE.
		if (!EXIST_FILE) {
			notPlayStatu();
		} else {
			canPlayStatu();
		}
		
		if(songEntity!=null){
		// Listeners are only set when a song exists, which also keeps the later getPreUrlSmall
		// call from running without one.
		item_del_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("确定要删除\""+songEntity.getSongName() + "\"")
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// In the favourites list only the favourite record is
										// removed; the downloaded file is left on disk.
										if(isFave){
											dao.deleteFav(String.valueOf(songEntity.getSongId()));
											/**
											 * 删除收藏界面元素
											 */									
											delItemListener.delItem(songEntity, isFave);
											
										}else{
											
											
											// If a Downloader is registered for the URL it is
											// stopped if running and asked to delete its record;
											// with an empty map the dao record is cleared
											// directly.
											if(MyApplication.getInstance().downloaderMap() != null && !MyApplication.getInstance().downloaderMap().isEmpty()){
												if(MyApplication.getInstance().downloaderMap().containsKey(songEntity.getMp4UrlSmall())){
													Downloader downloader = MyApplication.getInstance().downloaderMap().get(songEntity.getMp4UrlSmall());
													if(downloader.isdownloading()){
														downloader.stop();
														downloader.delete(songEntity.getMp4UrlSmall());
													}else{
														downloader.delete(songEntity.getMp4UrlSmall());
													}
												}
											}else{
												if(!dao.isHasInfors(songEntity.getMp4UrlSmall())){
													dao.delete(songEntity.getMp4UrlSmall());
												}
											}
											// Only the finished file is removed here; the views
											// below are reset to the not-downloaded state.
											Tools.delFile(filePath);
											if(dao.isHasSong(String.valueOf(songEntity.getSongId()))){
												dao.deleteFav(String.valueOf(songEntity.getSongId()));
											}
											notPlayStatu();
											
											/**
											 * 删除收藏界面元素
											 */
											delItemListener.delItem(songEntity, isFave);
											item_del_img.setVisibility(View.GONE);
											show_bar.setVisibility(View.GONE);
											percent_progress_tv.setVisibility(View.GONE);
											show_img.setBackgroundDrawable(Tools.imgToGray(drawable));
											pause_iv.setVisibility(View.GONE);
											EXIST_FILE=false;
										}
									}
								})
						
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		// Hides the delete icon outside favourites when nothing has been downloaded.
		if (!Tools.isFileExist(filePath)&&!isFave) {
			item_del_img.setVisibility(View.GONE);
		}

		DisplayImageOptions options;
				// Missing or failed covers fall back to R.drawable.pic; RGB_565 halves memory per
				// pixel compared with ARGB_8888.
				options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic) 
				.resetViewBeforeLoading() 
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)  
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		ImageLoader.getInstance().displayImage(songEntity.getPreUrlSmall(), show_img, options);
		
		
		// Returning false below lets the click listener still receive the tap.
		show_img.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressed states set the press style, and any other action restores the normal
				// style.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_MASK) {
					if (EXIST_FILE) {
						canPlayPressStatu();
					} else {
						notPlayPressStatu();
					}

				} else {
					if (EXIST_FILE) {
						canPlayStatu();
					} else {
						notPlayStatu();
					}
				}
				return false;
			}
		});
		
		// 播放页Click事件
		show_img.setOnClickListener(new OnClickListener() {
			// Finished songs open VideoPlayer; otherwise the tap toggles the download.
			@Override
			public void onClick(View v) {
				System.out.println(songEntity.getMp4UrlSmall());
				// Uses the same finished test as setView, so a file without its stored record is
				// downloaded rather than played.
				if(Tools.isFileExist(filePath)&&dao.isHasInfors(songEntity.getMp4UrlSmall())){
					Intent intent = new Intent(context, VideoPlayer.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SONG_ENTITY_KEY", songEntity);
					bundle.putBoolean("ISFAV_KEY", isFave);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					// Checks run in order: any network, then mobile data or WiFi, then the SD
					// card; the first failure posts one toast message and stops.
					if (!NetworkHttpManager.isNetworkAvailable(activity)) {
						Message message = Message.obtain();
						message.what = NOT_NET;
						handler.sendMessage(message);
					} else if (!Tools.getIS3G(context)&&!NetworkHttpManager.isWiFiActive(context)) {
						Message message = Message.obtain();
						message.what = TIP_NO3G;
						handler.sendMessage(message); 
					} else if (!Tools.checkSDCardExist()) {
						Message message = Message.obtain();
						message.what = NO_SDCARD;
						handler.sendMessage(message);
					} else if(MyApplication.getInstance().downloaderMap() != null && !MyApplication.getInstance().downloaderMap().isEmpty()){
						
						// A running download for this song is paused, and any other state starts
						// or resumes it.
						Downloader downloader = MyApplication.getInstance().downloaderMap().get(songEntity.getMp4UrlSmall());
						if(downloader!=null&&downloader.isdownloading()){
							loading = false;
							pause_iv.setVisibility(View.VISIBLE);
							hideProgress();
							downloader.pause();
							Contast. isDownLoadStatu=false;
						}else{
							loading = false;
							pause_iv.setVisibility(View.GONE);
							startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
						}
					}else{
						// With no downloaders at all, the tap creates the first one and shows the
						// delete icon.
						loading = false;
						startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
						item_del_img.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		}
	}

	/**
	 * 未加载情况下点击图片样式
	 */
	private void notPlayPressStatu() {
	}

	/**
	 * 未加载图片样式
	 */
	private void notPlayStatu() {
	}

	/**
	 * 可加载播放图片按下样式
	 */
	private void canPlayPressStatu() {
		// Pressing a playable cover only hides the pause icon.
		pause_iv.setVisibility(View.GONE);
	}
	
	/**
	 * 可加载播放图片样式
	 */
	private void canPlayStatu() {
		pause_iv.setVisibility(View.GONE);
	}
	
	/**
	 * Handles the three registered actions: pause on another song's start, restart after file
	 * deletion, and start when named as the next song.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			Map<String, Downloader> myMap = MyApplication.getInstance().downloaderMap() ;
			System.out.println("初始化了几个下载器!"+ myMap.size());
			// 获得action
			String action = intent.getAction();
			// Only items without a finished file react, and only their own downloading entry is
			// paused when a different URL has started.
			if (action.equals(downstackFilter)) {
					if(!EXIST_FILE){
						String songurl = intent.getStringExtra("SONGID_KEY");
						if (myMap != null && !myMap.isEmpty()) {
						      // Example: if this item's URL is A and the broadcast carries B,
						      // entry A is paused when it is downloading; entry B, the starter, is
						      // skipped.
						      for (Iterator<Map.Entry<String, Downloader>> it = myMap.entrySet().iterator(); it.hasNext();) {
						          Map.Entry<String, Downloader> entry = it.next();
						          String key = entry.getKey();
						          Downloader value = entry.getValue();
									if(songurl!=null){
										// A missing SONGID_KEY extra gives null, and then nothing
										// is paused.
										if(key!=null&&!key.equals(songurl)&&value.isdownloading()){
											if(key.equals(songEntity.getMp4UrlSmall())){
												value.pause();
												show_bar.setVisibility(View.GONE);
												percent_progress_tv.setVisibility(View.GONE);
												pause_iv.setVisibility(View.VISIBLE);
											}
										}
									}
						      }
						
					}
					}
			} else if (action.equals("android.intent.action.delfile")) {
				// The song ID is read as an int defaulting to -1, so a missing extra matches no
				// song with a non-negative ID.
				int songId = intent.getIntExtra("SONGID_KEY", -1);
				if(songId==songEntity.getSongId()){
				notPlayStatu();
				item_del_img.setVisibility(View.GONE);
				show_img.setBackgroundDrawable(Tools.imgToGray(drawable));
				EXIST_FILE=false;
				// Same network and data checks as the click path, but the SD card is not checked
				// before restarting.
				if(!NetworkHttpManager.isNetworkAvailable(activity)){
				Message message = Message.obtain();
				message.what = NOT_NET;
				handler.sendMessage(message);
				}else if(!Tools.getIS3G(context)&&!NetworkHttpManager.isWiFiActive(context)){
					Message message = Message.obtain();
					message.what = TIP_NO3G;
					handler.sendMessage(message);
				}else{
					startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
				}
				}
				/**
				 * 根据规则下载下一首
				 */
			} else if (action.equals(downstackNextFilter)) {
				// Only the item whose URL matches the broadcast starts, and only while the
				// downloader map is non-empty.
				String downUrl = intent.getStringExtra(nextLoadUrl_Key);
				if (myMap != null && !myMap.isEmpty()) {
				      if(downUrl!=null&&downUrl.equals(songEntity.getMp4UrlSmall())){
				    	  startDownload(songEntity.getMp4UrlSmall(), fileTempPath);
						}
				}
			}
		}
	};

	/**
	 * Must be set before a delete can be confirmed.
	 */
	public void setDelItemListener(DelItemListeners delItemListener){
		this.delItemListener=delItemListener;
	}
	/**
	 * Receives the song and the item's favourite flag when an item is deleted.
	 */
	public interface DelItemListeners{
		public void delItem(SongEntity item,boolean isDel);
	}
	
	public boolean isFave(){
		return isFave;
	}
	
	/**
	 * Broadcasts the key of the first map entry the iterator returns as the next URL to download;
	 * that item's receiver starts it.
	 */
	private void sendNextSongLoad() {
		Map<String, Downloader> myMap = MyApplication.getInstance().downloaderMap();
		if (myMap != null && !myMap.isEmpty()) {
			for (Iterator<Map.Entry<String, Downloader>> it = myMap.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, Downloader> entry = it.next();
				String key = entry.getKey();
				Downloader value = entry.getValue();
				Intent intent = new Intent();
				intent.setAction(downstackNextFilter);
				intent.putExtra(nextLoadUrl_Key, key);
				context.sendBroadcast(intent);
				// The break limits this to one broadcast, so only one next download is requested
				// per completion.
				break;
			}

		}
	}
	
}
