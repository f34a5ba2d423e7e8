/*
 * Binds a list of GameDataVo items to rows of a ListView, and keeps each row's download button in
 * step with its item's downSwitch state. getView fills a recycled row through a ViewHolder, links
 * the row to its item and registers the adapter as that item's change listener. When an item's
 * state changes, onChange finds its visible row with getItemView and redraws only the button
 * through setBtnView. Button clicks start, pause, install or launch the game, and row clicks open
 * the detail screen. A preference listener (isShowPic) and a broadcast receiver (package
 * add/remove and a local list-update action) are registered in the constructor and unregistered in
 * finalize.
 */
package com.dralefen.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralefen.ManagerCenter;
import com.dralefen.MicroDetailActivity;
import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SoftManage;
import com.dralefen.utils.Utils;
import com.dralefen.view.RoundProgressBar;
import com.dralefen.vo.DownloadController;
import com.dralefen.vo.GameDataVo;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for its own row views, the change listener for bound items and the
 * listener on the "setting" preferences, so every callback can reach the shared list and ListView.
 */
public class GameListAdapter extends BaseAdapter implements View.OnClickListener,DownloadController.OnChangeListenner,SharedPreferences.OnSharedPreferenceChangeListener{
	protected static final String TAG = "GameListAdapter";
	private Context mContext;
	/**用来显示图片*/
	private boolean isShowIcon = true;
	private LayoutInflater mInflater;
	private AsyncBitmapLoader mLoader;
	/**
	 * Used to find live row views: by tag for async icon delivery, and by child scan for onChange.
	 */
	private ListView mListView;
	private List<GameDataVo>mGameList;
	/**
	 * Only affects binding: the category label is shown when this equals 1.
	 */
	private int mType;
	/**
	 * Reads the starting isShowPic value (default true) before registering for preference changes,
	 * so later edits to that key update isShowIcon and redraw the list.
	 */
	public GameListAdapter(Context context,List<GameDataVo>mGameList,int type,ListView listView){
		this.mContext = context;
		this.mGameList = mGameList;
		this.mType = type;
		this.mListView = listView;
		mInflater = LayoutInflater.from(context);
		mLoader =  new AsyncBitmapLoader(context);
		isShowIcon = SharedPreferencesUtils
				.getValueByKey(context, "setting", "isShowPic", true);
		sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);
		receiver = new MyPackageReceiver();
		IntentFilter filter = new IntentFilter();
		// The package actions are in their own filter because ACTION_PACKAGE_ADDED and
		// ACTION_PACKAGE_REMOVED carry a "package:" data URI. A filter with a data scheme does not
		// match intents without data, so the local "com.dralefen.gamelist_update" action needs the
		// second filter.
		filter.setPriority(1000);
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.dralefen.gamelist_update");
		// One receiver object serves both filters, so onReceive tells the actions apart by
		// intent.getAction().
		mContext.registerReceiver(receiver,filter);
		mContext.registerReceiver(receiver,filter1);
	}
	@Override
	public int getCount() {
		return mGameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the game's _id; the _id travels in a view tag instead.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Runs only when no row can be recycled; every later bind reuses the holder stored as
			// the view's tag.
			convertView = mInflater.inflate(R.layout.hall_game_list_item, null);
			mHolder.mLayItem = (LinearLayout) convertView.findViewById(R.id.lay_item);
			mHolder.mImvLabel = (ImageView) convertView.findViewById(R.id.imv_lable);
			mHolder.mImvIcon = (ImageView) convertView.findViewById(R.id.imv_icon);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			
			mHolder.mImvGift = (ImageView) convertView.findViewById(R.id.imv_gift);
			mHolder.mImvStar = (ImageView) convertView.findViewById(R.id.imv_star);
			
			mHolder.mTvType = (TextView) convertView.findViewById(R.id.tv_type);
			mHolder.mTvSize = (TextView) convertView.findViewById(R.id.tv_size);
			mHolder.mTvVersion = (TextView) convertView.findViewById(R.id.tv_version);
			
			mHolder.mPgDown = (ProgressBar) convertView.findViewById(R.id.pg_down);
			mHolder.mRoundProgressBar3 = (RoundProgressBar) convertView.findViewById(R.id.roundBar3);
			mHolder.mTvTop = (TextView) convertView.findViewById(R.id.tv_top);
			mHolder.mTvDown = (TextView) convertView.findViewById(R.id.tv_down);
			mHolder.mTvScore = (TextView) convertView.findViewById(R.id.tv_score);
			
			mHolder.mLayDownBtn = (LinearLayout) convertView.findViewById(R.id.lay_down_btn);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The holder is repointed on every bind, so clicks and getItemView resolve to the item now
		// shown, even after the row view is recycled.
		GameDataVo gameVo = mGameList.get(position);
		mHolder.gameData = gameVo;
		convertView.setBackgroundResource(R.drawable.hall_game_list_bg1);
		if (gameVo != null) {
			try {
				// The game's _id is stored under view_tag1 and read back as the "gameId" extra
				// when the row is clicked.
				mHolder.mLayItem.setTag(R.id.view_tag1, gameVo._id);
				mHolder.mLayItem.setOnClickListener(this);
				// tagStatus 1, 2 and 3 pick the new, hot and action badges, while 0 and any other
				// value hide the badge.
				switch (gameVo.tagStatus) {
				case 0:
					mHolder.mImvLabel.setVisibility(View.GONE);
					break;
				case 1:
					mHolder.mImvLabel.setVisibility(View.VISIBLE);
					mHolder.mImvLabel.setImageResource(R.drawable.wrap_new);
					break;
				case 2:
					mHolder.mImvLabel.setVisibility(View.VISIBLE);
					mHolder.mImvLabel.setImageResource(R.drawable.wrap_hot);
					break;
				case 3:
					mHolder.mImvLabel.setVisibility(View.VISIBLE);
					mHolder.mImvLabel.setImageResource(R.drawable.wrap_action);
					break;
				default:
					mHolder.mImvLabel.setVisibility(View.GONE);
					break;
				}
				String url = gameVo.logo;
				if (url != null && isShowIcon) {
						// The ImageView is tagged with the URL so the callback can find it with
						// findViewWithTag. If the row has been rebound to another URL by then, the
						// lookup misses and the late bitmap is not drawn into the wrong row.
						mHolder.mImvIcon.setTag(url);
						Bitmap bitmap = mLoader.loadBitmap(url,
								new AsyncBitmapLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap bitmap, String imageUrl) {
										ImageView mImvIcon = (ImageView) mListView.findViewWithTag(imageUrl);
										if (mImvIcon != null && bitmap != null)
											mImvIcon.setImageBitmap(bitmap);
									}
								});
						// When no bitmap is returned straight away, a placeholder is shown and the
						// callback may fill in the icon later.
						if (bitmap == null) {
							mHolder.mImvIcon
									.setImageResource(R.drawable.icon_no);
						} else {
							mHolder.mImvIcon.setImageBitmap(bitmap);
						}
				} else {
					mHolder.mImvIcon
							.setImageResource(R.drawable.icon_no);
				}
				if (gameVo.name != null)
					mHolder.mTvTitle.setText(gameVo.name);
				if (gameVo.hasGift) {
					mHolder.mImvGift.setVisibility(View.VISIBLE);
					mHolder.mImvGift.setImageResource(R.drawable.game_gift);
				} else {
					mHolder.mImvGift.setVisibility(View.GONE);
				}
				// The category text needs both a non-null categoryName and list type 1; otherwise
				// the view is hidden so a recycled row shows no stale category.
				if (gameVo.categoryName != null && (mType==1)) {
					mHolder.mTvType.setVisibility(View.VISIBLE);
					mHolder.mTvType.setText(gameVo.categoryName);
				} else {
					mHolder.mTvType.setVisibility(View.GONE);
				}
				
				mHolder.mTvVersion.setText("版本:V"+(gameVo.versionName==null?mContext.getString(R.string.unkown):gameVo.versionName));
				mHolder.mTvSize.setText(Utils.formatSize(gameVo.size) + "M");
				mHolder.mTvScore.setText(gameVo.officalScore + "分");
				// All three button views carry the holder as their tag, because onClick gets the
				// item from v.getTag().
				mHolder.mPgDown.setTag(mHolder);
				mHolder.mRoundProgressBar3.setTag(mHolder);
				
				mHolder.mPgDown.setOnClickListener(this);
				mHolder.mRoundProgressBar3.setOnClickListener(this);
				mHolder.mLayDownBtn.setOnClickListener(this);
				mHolder.mLayDownBtn.setTag(mHolder);
				setBtnView(gameVo, mHolder);
				// Registering here means any state change of a visible item reaches onChange.
				gameVo.addChangeListenner(this);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return convertView;
	}
	@Override
	public void finalize() throws Throwable {
		sp.unregisterOnSharedPreferenceChangeListener(this);
		mContext.unregisterReceiver(receiver);
		super.finalize();
	}
	/**
	 * Derives the button's text, icon and ring progress from downSwitch, needUpgrade and
	 * downloadVo. The order of the checks matters: needUpgrade is tested before "finish", "remove"
	 * and "install", so an upgradeable item in any of those states shows the update button.
	 */
	private void setBtnView(GameDataVo vo,ViewHolder holder){
		if (holder==null || vo==null) {
			return;
		}
		final TextView mTvTop = holder.mTvTop;
		final TextView mTvDown = holder.mTvDown;
		final ProgressBar mPgDown = holder.mPgDown;
		final RoundProgressBar mRoundProgressBar3 = holder.mRoundProgressBar3;
		
		int percent = 0;
		if (vo.downloadVo!=null) {
			percent = vo.downloadVo.percent;
		}
		// A finished download resets the linear bar to 0. For example, percent 100 with "finish"
		// and no upgrade gives the linear bar 0, the ring 100 and the install text.
		if (percent>=100) {
			percent = 0;
		}
		mPgDown.setProgress(percent);
		mRoundProgressBar3.setProgress(percent);
		
		final String downSwitch = vo.downSwitch;
		// "wait" always draws an empty ring, whatever percent says.
		if ("wait".equals(downSwitch)) {
			mTvDown.setText(R.string.hall_down_wait);
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_wait), null, null, null);
			mRoundProgressBar3.setProgress(0);
		} else if ("downing".equals(downSwitch)) {
			// The "downing", "pause" and "update" branches read downloadVo.percent directly, so
			// they need downloadVo to be set.
			mTvDown.setText(vo.downloadVo.percent + "%");
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_pause), null, null, null);
			mRoundProgressBar3.setProgress(vo.downloadVo.percent);
		}else if ("pause".equals(downSwitch)) {
			mTvDown.setText(R.string.hall_down_continue);
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_continue), null, null, null);
			mRoundProgressBar3.setProgress(vo.downloadVo.percent);
		}else if ("update".equals(downSwitch)) {
			mTvDown.setText(R.string.hall_down_update);
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_update), null, null, null);
			mRoundProgressBar3.setProgress(vo.downloadVo.percent);
			// A full download in the "update" state switches to the update1 icon. For example,
			// percent 100 gives update1, while 40 keeps the plain update icon.
			if (vo.downloadVo.percent == 100) {
				mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_update1), null, null, null);
			}
		}else if (vo.needUpgrade) {
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_update), null, null, null);
			if (vo.downloadVo!=null) {
				mRoundProgressBar3.setProgress(vo.downloadVo.percent);
				if (vo.downloadVo.percent == 100) {
					mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_update1), null, null, null);
				}
			}
			mTvDown.setText(R.string.hall_down_update);
		}else if ("finish".equals(downSwitch)) {
			if (vo.needUpgrade) {
				mTvDown.setText(R.string.hall_down_update);
				mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_update1), null, null, null);
				mRoundProgressBar3.setProgress(100);
			}else {
				mTvDown.setText(R.string.hall_down_install);
				mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_install), null, null, null);
				mRoundProgressBar3.setProgress(100);
			}
		}else if ("remove".equals(downSwitch)) {
			mTvDown.setText(R.string.hall_down_load);
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_item_btn_down), null, null, null);
			mRoundProgressBar3.setProgress(0);
		}else if ("install".equals(downSwitch)) {
			mTvDown.setText(R.string.hall_down_open_0);
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_open), null, null, null);
			mRoundProgressBar3.setProgress(100);
		}else {
			mTvDown.setText(R.string.hall_down_load);
			mTvTop.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hall_list_item_btn_down), null, null, null);
			mRoundProgressBar3.setProgress(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The button container is mapped to the roundBar3 case, so the container and the ring
		// share one branch; both carry the holder as their tag.
		switch (R.id.lay_down_btn == v.getId()?R.id.roundBar3:v.getId()) {
		case R.id.roundBar3:
			final ViewHolder mHolder = (ViewHolder) v.getTag();
			GameDataVo gameData = mHolder.gameData;
			final String swh = gameData.downSwitch;
			// Registering again makes sure the state change caused by this click redraws the row.
			gameData.addChangeListenner(this);
			// A null or empty state, "remove", "pause" and "wait" all lead to starting or resuming
			// the download.
			if (TextUtils.isEmpty(swh) || "remove".equals(swh) || "pause".equals(swh) || "wait".equals(swh)) {
				gameData.startDownload(mContext);
			}else if ("downing".equals(swh)) {
				gameData.pauseDownload(mContext);
			}else if ("finish".equals(swh)) {
				Intent intent = new Intent();  
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
                intent.setAction(Intent.ACTION_VIEW);   
                String type = "application/vnd.android.package-archive";   
                String path = null;
                // With no download record on the item, the APK path comes from the first
                // downloaded entry with the same packageName and versionCode; with no match, path
                // stays null.
                if (gameData.downloadVo==null) {
                	List<GameDataVo>list = ManagerCenter.getInstance(mContext).getManage_apkDownloadedList();
					for (GameDataVo gameDataVo : list) {
						if (gameDataVo.packageName.equals(gameData.packageName) && gameDataVo.versionCode == gameData.versionCode) {
							path = gameDataVo.downloadVo.fileDirectory;
							break;
						}
					}
				}else {
					path = gameData.downloadVo.fileDirectory;
				}
				
                File file = path == null ? null : new File(path);
                // The recorded file is gone, or no path is known, so the download record is
                // dropped. The break leaves the switch before setBtnView, so the redraw waits for
                // the change listener.
                if (file == null || !file.exists()) {
                	gameData.removeDownload(mContext);
					break;
				}
                intent.setDataAndType(Uri.fromFile(file), type);   
                mContext.startActivity(intent); 
			}else if ("install".equals(swh)) {
				// For an installed game that needs an upgrade, an incomplete or missing download
				// is started, and the whole list is redrawn. A complete download opens the
				// installer on the file, then break skips setBtnView.
				if (gameData.needUpgrade) {
					if (gameData.downloadVo==null || gameData.downloadVo.percent!=100) {
						gameData.startDownload(mContext);
						notifyDataSetChanged();
					} else {
						try {
							Intent intent = new Intent();  
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
			                intent.setAction(Intent.ACTION_VIEW);   
			                String type = "application/vnd.android.package-archive";   
			                File file = new File(gameData.downloadVo.fileDirectory);   
			                if (file.exists()) {
			                	intent.setDataAndType(Uri.fromFile(file), type);   
			                	mContext.startActivity(intent); 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}else{
					try {
						// Checks that the package is still installed before launching it; when it
						// is not, the download record is removed and the redraw is left to the
						// change listener.
						PackageInfo pi = mContext.getPackageManager().getPackageInfo(gameData.packageName, PackageManager.GET_GIDS);
						if (pi==null) {
							gameData.removeDownload(mContext);
							break;
						}
					} catch (PackageManager.NameNotFoundException e) {
						// getPackageInfo throws, rather than returning null, for a package that is
						// not installed.
						e.printStackTrace();
						gameData.removeDownload(mContext);
						break;
					}
					Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(gameData.packageName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
			// Redraws this row at once after a start, pause or installer launch, without waiting
			// for a change callback.
			setBtnView(gameData,mHolder);
			break;
		// A row click opens the detail screen with the game id stored on the row during getView.
		case R.id.lay_item:
			try {
				Intent intent = new Intent(mContext,MicroDetailActivity.class);
				String key = (String) v.getTag(R.id.view_tag1);
				intent.putExtra("gameId", key);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * One holder is created per inflated row view and kept as its tag; gameData is the link that
	 * getItemView and onClick follow back to the item.
	 */
	private final class ViewHolder{
		public RoundProgressBar mRoundProgressBar3;
		private GameDataVo gameData;
		FrameLayout mLayProgress;
		ProgressBar mPgDown;
		LinearLayout mLayItem;
		ImageView mImvLabel;
		ImageView mImvIcon;
		TextView mTvTitle;
		ImageView mImvGift;
		ImageView mImvStar;
		TextView mTvType;
		TextView mTvVersion;
		TextView mTvSize;
		TextView mTvTop;
		TextView mTvDown;
		private LinearLayout mLayDownBtn;
		TextView mTvScore;
	}
	@Override
	public void onChange(DownloadController app,String oldState) {
		final GameDataVo game = (GameDataVo) app;
		ViewHolder mHolder = getItemView(app);
		setBtnView(game, mHolder);
	}
	/**
	 * Scans only the rows now attached to the ListView and compares the bound item by identity
	 * (==), so it matches the exact instance bound in getView, not an equal copy. It returns null
	 * when that item is scrolled off.
	 */
	private ViewHolder getItemView(DownloadController app){
		ViewHolder mHolder = null;
		Object obj = null;
		int childCount =mListView.getChildCount();
		if (childCount>0) {
			for (int i=0;i<childCount;i++) {
				obj = mListView.getChildAt(i).getTag();
				if (obj instanceof ViewHolder && ((ViewHolder) obj).gameData == app) {
					mHolder = (ViewHolder) obj;
					break;
				}
			}
		}
		return mHolder;
	}
	
	/**设置数据*/
	private SharedPreferences sp = null;
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the isShowPic key matters; changing it rebinds every visible row so icons appear or
		// become placeholders.
		if (key.equals("isShowPic")) {
			isShowIcon = sharedPreferences.getBoolean(key, true);
			notifyDataSetChanged();
		}
	}
	/**
	 * Updates the downSwitch of list items when a package is installed or removed, and redraws the
	 * list for the local update action.
	 */
	private class MyPackageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String packageName = null;
				if (intent.getDataString()!=null) {
					// Strips the "package:" prefix from the data URI, e.g.
					// "package:com.example.game" becomes "com.example.game". The local update
					// intent has no data, so packageName stays null for it.
					packageName = intent.getDataString().substring("package:".length(), intent.getDataString().length());
				}
				Mlog.e(TAG, "MyPackageReceiver-->"+intent.getAction());
				// An empty or null list returns before any action is handled, including the local
				// update.
				if (mGameList==null || mGameList.size()==0) {
					return;
				}
				if ("com.dralefen.gamelist_update".equals(intent.getAction())) {
					Mlog.e(TAG, "------->更新列表");
					notifyDataSetChanged();
				}else {
					GameDataVo gameData = null;
					// On install, every list item with the same package and versionCode is marked
					// "install"; the loop does not stop at the first match.
					if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
						gameData = SoftManage.getGameDataVoByPackageName(context, packageName);
						for (GameDataVo gameVo : mGameList) {
							if (gameVo.packageName.equals(gameData.packageName) && gameVo.versionCode == gameData.versionCode) {
								gameVo.downSwitch = "install";
							}
						}
					} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
						// On removal, the game is looked up in the installed list, and the first
						// list item with the same package and version becomes "remove". If a
						// downloaded APK of that version still exists, that item then becomes
						// "finish" with the file's downloadVo, so the button offers to install it
						// again.
						List<GameDataVo>list = ManagerCenter.getInstance(mContext).getManage_apkInstallList();
						gameData = SoftManage.getGameVoFromListByPackageName(list, packageName);
						for (GameDataVo gameDataVo : mGameList) {
							if (gameDataVo.packageName.equals(gameData.packageName) && gameDataVo.versionCode == gameData.versionCode) {
								gameDataVo.downSwitch = "remove";
								gameData = gameDataVo;
								break;
							}
						}
						list = ManagerCenter.getInstance(mContext).getManage_apkDownloadedList();
						for (GameDataVo vo : list) {
							if (vo.packageName.equals(gameData.packageName) && vo.versionCode == gameData.versionCode) {
								gameData.downSwitch = "finish";
								gameData.downloadVo = vo.downloadVo;
								break;
							}
						}
					}
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Kept so finalize can unregister the receiver registered in the constructor.
	 */
	private MyPackageReceiver receiver;
}
