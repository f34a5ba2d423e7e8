/*
 * Feeds the download-manager ListView with one row per GameDataVo, showing icon, name, category,
 * size, score and a label, plus a round progress button whose text and icon follow the entry's
 * downSwitch state (wait, downing, pause, finish, install, remove). getView binds a row and stores
 * its views in adapter fields that setDownLoadBtnState and updateItemView then read, so those
 * helpers are meant to run right after a bind. Tapping a row expands its action popup, one row at
 * a time, and the popup and progress buttons start, pause, install, launch, share or delete
 * downloads through GameDataVo and ManagerCenter. The adapter registers itself as change listener
 * on entries, and onChange redraws the matching row as a download moves on.
 */
package com.dralefen.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralefen.DownManegeActivity;
import com.dralefen.ManagerCenter;
import com.dralefen.MicroDetailActivity;
import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Utils;
import com.dralefen.view.RoundProgressBar;
import com.dralefen.vo.DownloadController;
import com.dralefen.vo.GameDataVo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 下载游戏列表class
 */
public class DownloadAdapter extends BaseAdapter implements View.OnClickListener, DownloadController.OnChangeListenner {

    /**
     * The host activity, also used as the Context for inflating, resources, starting activities
     * and download calls; getCount reports empty-list changes to it.
     */
    private DownManegeActivity mContext;
    /**
     * Holder of the row most recently bound by getView; setDownLoadBtnState and the no-record
     * branch of updateItemView read this field rather than a holder passed in.
     */
    private ViewHolder holder;
    private List<GameDataVo> mGames;
    /**
     * Position of the row whose popup is expanded, or -1 when none is.
     */
    private int current_position = -1;
    /**
     * Popup layout of the expanded row as last bound, kept so hidePopupView can hide it without a
     * rebind.
     */
    private View current_popup;
    /**
     * Buttons of the row being bound; getView sets them and setDownLoadBtnState relabels them, so
     * they only refer to the right row during that bind.
     */
    private View down_open;
    private View down_manager;
    private View down_detail;
    private TextView down_open_text;
    /**
     * Loads row icons and hands late ones back through a callback; its cache is cleared in
     * finalize.
     */
    private AsyncBitmapLoader asyncBitMap;
    /**
     * Used to find row views by tag when an icon arrives or a download changes.
     */
    private ListView mListview;


    public DownloadAdapter(DownManegeActivity mContext, ListView mListview, List<GameDataVo> mGames) {
        this.mContext = mContext;
        this.mListview = mListview;
        this.mGames = mGames;
        asyncBitMap = new AsyncBitmapLoader(mContext);
    }

    /**
     * Besides counting, shows the activity's empty view when the list is empty and hides it
     * otherwise on each call; a null list counts as zero and leaves the empty view as it is.
     */
    public int getCount() {
        if (mGames == null)
            return 0;
        if (mGames.size() > 0) {
            mContext.setEmptyView(View.GONE);
        } else {
            mContext.setEmptyView(View.VISIBLE);
        }
        return mGames.size();
    }

    /**
     * Returns null for every position; rows read their entry from mGames by position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Clears the icon loader's cache when the adapter itself is collected.
     */
    protected void finalize() throws Throwable {
        asyncBitMap.cleanAll();
        asyncBitMap = null;
        super.finalize();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The list can shrink before a row is drawn; a position past the end asks for a refresh
        // and returns the recycled view unbound, which is null when there was none.
        if (mGames.size() <= position) {
            notifyDataSetChanged();
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.download_installed_item, null);
            holder = new ViewHolder();
            holder.llayout_01 = (LinearLayout) convertView.findViewById(R.id.ll_01);
            holder.llayout_02 = (LinearLayout) convertView.findViewById(R.id.ll_02);
            holder.llayout_03 = (LinearLayout) convertView.findViewById(R.id.install_ll);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.d_i_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.d_i_title);
            holder.mType = (TextView) convertView.findViewById(R.id.d_i_type);
            holder.mSize = (TextView) convertView.findViewById(R.id.d_i_size);
            holder.mVersion = (TextView) convertView.findViewById(R.id.d_i_version);
            holder.d_imv_lable = (ImageView) convertView.findViewById(R.id.d_imv_lable);
            holder.mBtText = (TextView) convertView.findViewById(R.id.d_i_bt_text);
            holder.mRoundProgressBar3 = (RoundProgressBar) convertView.findViewById(R.id.roundBar3);
            holder.updatall = convertView.findViewById(R.id.down_update);
            holder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
            holder.mTvScore = (TextView) convertView.findViewById(R.id.tv_score);
            holder.downManagerText = (TextView) convertView.findViewById(R.id.down_manager_text);
            // The holder is stored under the layout id as key, leaving the plain tag free:
            // setDownLoadBtnState puts the GameDataVo there for rows still downloading so onChange
            // can find them with findViewWithTag.
            convertView.setTag(R.layout.download_installed_item, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.download_installed_item);
        }

        GameDataVo gm = mGames.get(position);
        if (gm == null)
            return convertView;
        // holder.gameData keeps the list entry itself, while gm may be swapped for the shared copy
        // in appDictionary keyed as "packageName,versionCode", for example "com.a.b,12"; the row
        // is drawn from that copy but the update button acts on the list entry.
        holder.gameData = gm;
        String key = holder.gameData.packageName + "," + holder.gameData.versionCode;
        Map<String, GameDataVo> map = ManagerCenter.getInstance(mContext).appDictionary;
        if (map.containsKey(key)) {
        	gm = map.get(key);
        }
        
        down_open = convertView.findViewById(R.id.down_open);
        down_manager = convertView.findViewById(R.id.down_manager);
        down_detail = convertView.findViewById(R.id.down_detail);
        down_open_text = (TextView) convertView.findViewById(R.id.down_open_text);

        // Each action button carries its row position as an Integer so onClick can fetch the entry
        // from mGames.
        down_open.setTag(position);
        down_manager.setTag(position);
        down_detail.setTag(position);
        down_open.setOnClickListener(this);
        down_manager.setOnClickListener(this);
        down_detail.setOnClickListener(this);
        
        // The install/update area is hidden only for an installed entry with no upgrade pending.
        if (!gm.needUpgrade && "install"
				.equals(gm.downSwitch)) {
			holder.llayout_03.setVisibility(View.GONE);
		} else {
			holder.llayout_03.setVisibility(View.VISIBLE);
		}
        
        // Both the area and its update button carry the holder; onClick maps install_ll to
        // down_update so both taps take the same branch.
        holder.llayout_03.setTag(holder);
        holder.updatall.setTag(holder);
        holder.updatall.setOnClickListener(this);
        // 设置应用logo
        if (gm.icon != null) {
            // A drawable cached on the entry is used first, so a row scrolled back into view needs
            // no reload.
            holder.mIcon.setBackgroundDrawable(gm.icon);
        } else if (!TextUtils.isEmpty(gm.logo)) {
            // The URL tag lets the callback find this ImageView with findViewWithTag; if the row
            // has since been recycled for another URL the lookup fails and the late image is
            // dropped. The keyed tag carries the entry so the callback can cache the drawable on
            // it.
            holder.mIcon.setTag(gm.logo);
            holder.mIcon.setTag(R.id.d_i_icon, gm);
            Bitmap bitmap = asyncBitMap.loadBitmap(gm.logo, new AsyncBitmapLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView image = (ImageView) mListview.findViewWithTag(imageUrl);
					if (image != null) {
						BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
						image.setBackgroundDrawable(drawable);

						Object obj = image.getTag(R.id.d_i_icon);
						if (obj != null) {
							((GameDataVo) obj).icon = drawable;
						}
					}
				}
			});
            // A bitmap handed back at once is shown now; otherwise the callback fills the icon
            // when loading ends.
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                holder.mIcon.setBackgroundDrawable(drawable);
            }
        } else {
            holder.mIcon.setBackgroundResource(R.drawable.icon_no);
        }
        holder.mTitle.setText(gm.name);
        
		// Entries with no _id get any drawables beside the title cleared.
		if (TextUtils.isEmpty(gm._id)) {
			holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
        
        if (!TextUtils.isEmpty(gm.categoryName)) {
            holder.mType.setVisibility(View.VISIBLE);
            holder.mType.setText(gm.categoryName);
        } else {
            holder.mType.setVisibility(View.GONE);
        }
        holder.mSize.setText(Utils.paresAppSize(gm.size) + "M");
        holder.mTvScore.setText(gm.officalScore + "分");
        // 标记
        switch (gm.tagStatus) {
            case 1: // new
                holder.d_imv_lable.setVisibility(View.VISIBLE);
                holder.d_imv_lable.setImageResource(R.drawable.wrap_new);
                break;
            case 2: // hot
                holder.d_imv_lable.setVisibility(View.VISIBLE);
                holder.d_imv_lable.setImageResource(R.drawable.wrap_hot);
                break;
            case 3: // action
                holder.d_imv_lable.setVisibility(View.VISIBLE);
                holder.d_imv_lable.setImageResource(R.drawable.wrap_action);
                break;
            // Any other tagStatus, 0 included, hides the label so a recycled row loses its old
            // one.
            default:
                holder.d_imv_lable.setVisibility(View.GONE);
                break;
        }
        // ll_01 carries the position as an Integer for togglePopup, while ll_02 gets it as a
        // String.
        holder.llayout_01.setOnClickListener(this);
        holder.llayout_03.setOnClickListener(this);
        holder.llayout_01.setTag(position);
        holder.llayout_02.setTag(position + "");
        // 更新界面
        RelativeLayout.LayoutParams re1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only one row is expanded at a time. Its popup view is kept so hidePopupView can hide it
        // without rebinding the list.
        if (current_position == position) {
            holder.llayout_02.setVisibility(View.VISIBLE);
            // The expanded row pins its summary layout to the top with the popup shown; a
            // collapsed row centres it and hides the popup.
            re1.addRule(RelativeLayout.ALIGN_TOP);
            holder.llayout_01.setLayoutParams(re1);
            current_popup = holder.llayout_02;
        } else {
            holder.llayout_02.setVisibility(View.GONE);
            re1.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.llayout_01.setLayoutParams(re1);
        }
        // The background and the plain tag are reset on every bind because rows are recycled.
        convertView.setBackgroundResource(R.drawable.hall_game_list_bg1);
        // Clearing it here means only rows that setDownLoadBtnState tags again with their entry,
        // those neither finished nor installed, are found by onChange.
        convertView.setTag(null);
        setDownLoadBtnState(convertView, gm);

        return convertView;
    }
    
    /**
     * Relabels the popup buttons by state when no upgrade is pending: a finished download offers
     * share and delete, an installed app open and manager, anything else cancel and detail,
     * matching the branches onClick takes for down_open and down_manager. It works on the button
     * fields getView has just set.
     */
    private void setDownLoadBtnState(View convertView,GameDataVo gm) {
    	if ("finish".equals(gm.downSwitch)) {
			if (!gm.needUpgrade) {
				down_open_text.setText(R.string.down_bt_share);
				holder.downManagerText.setText(R.string.down_bt_delete);
				// The detail button keeps its space but is invisible when the entry has no _id to
				// open.
				if (TextUtils.isEmpty(gm._id)) {
					down_detail.setVisibility(View.INVISIBLE);
				} else {
					down_detail.setVisibility(View.VISIBLE);
				}
			}
			setBtnView(gm, holder);

			holder.mSize.setVisibility(View.VISIBLE);
			holder.mVersion.setVisibility(View.VISIBLE);

		} else if ("install".equals(gm.downSwitch)) {
			holder.downManagerText.setText(R.string.down_bt_manager);
			// Entries without an _id get the other open label and no detail button.
			if (TextUtils.isEmpty(gm._id)) {
				down_detail.setVisibility(View.INVISIBLE);
				down_open_text.setText(R.string.hall_down_open_1);
			} else {
				down_detail.setVisibility(View.VISIBLE);
				down_open_text.setText(R.string.hall_down_open);
			}
			setBtnView(gm, holder);
			// An installed app with a newer version held in updateGame is also listened to, and
			// its button is drawn again after registering.
			if (gm.needUpgrade && gm.updateGame != null) {
				gm.addChangeListenner(this);
				setBtnView(gm, holder);
			}
			holder.mRoundProgressBar3.setVisibility(View.VISIBLE);

			holder.mSize.setVisibility(View.VISIBLE);
			holder.mVersion.setVisibility(View.VISIBLE);
		} else {
			if (!gm.needUpgrade) {
				down_open_text.setText(R.string.down_bt_cancel);
				holder.downManagerText.setText(R.string.down_bt_detail);
				down_detail.setVisibility(View.INVISIBLE);
			}
			// Anything not finished or installed counts as in progress: updateItemView draws the
			// progress, and tagging the row with the entry lets onChange find it.
			updateItemView(gm, convertView);
			convertView.setTag(gm);
			holder.mRoundProgressBar3.setVisibility(View.VISIBLE);

			holder.mSize.setVisibility(View.VISIBLE);
			// The version is hidden only while a download is in progress.
			holder.mVersion.setVisibility(View.GONE);
		}
    }

    /**
     * Draws the progress ring and texts from the entry's download record, reading the holder from
     * the given view's keyed tag; for example a "downing" entry at 42 percent shows "42%" with the
     * pause icon. With no record it falls back to the adapter's holder field and shows continue.
     */
    private void updateItemView(GameDataVo gdata, View view) {
        if (gdata.downloadVo != null) {
            ViewHolder holder = (ViewHolder) view
                    .getTag(R.layout.download_installed_item);
            if (holder != null) {
            	holder.tv_down.setText("");
            	holder.mBtText.setText("");
                // Registering on each draw keeps the adapter receiving onChange calls for this
                // entry.
                gdata.addChangeListenner(this);
                holder.mRoundProgressBar3
                .setProgress(gdata.downloadVo.percent);
                if ("downing"
                        .equals(gdata.downSwitch)) {
                	holder.tv_down.setText(gdata.downloadVo.percent + "%");
                    holder.mBtText.setCompoundDrawablesWithIntrinsicBounds(mContext
                            .getResources().getDrawable(
                                    R.drawable.hall_list_pause), null, null, null);
                } else if ("pause"
                        .equals(gdata.downSwitch)) {
                	holder.tv_down.setText(R.string.hall_down_continue);
                    holder.mBtText.setCompoundDrawablesWithIntrinsicBounds(mContext
                            .getResources().getDrawable(
                                    R.drawable.hall_list_continue), null, null, null);
                } else if ("wait"
                        .equals(gdata.downSwitch)) {
                	holder.tv_down.setText(R.string.hall_down_wait);
                    
                    holder.mBtText.setCompoundDrawablesWithIntrinsicBounds(mContext
                            .getResources().getDrawable(
                                    R.drawable.hall_list_wait), null, null, null);
                } else {
                	// Any other state clears the text and empties the ring.
                	holder.tv_down.setText("");
                    holder.mRoundProgressBar3.setProgress(0);
                }
            }
        } else {
            // Without a record the adapter's holder field is used, which is the row most recently
            // bound by getView.
            holder.tv_down.setText(R.string.hall_down_continue);
            holder.mBtText.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(
                            R.drawable.hall_list_continue), null, null, null);
        }
    }

    /**
     * Draws the progress button for any state: both texts and the ring are cleared first so a
     * recycled row keeps nothing from its earlier entry, then text, icon and ring are set for the
     * state. Returns without change when either argument is null.
     */
    private void setBtnView(GameDataVo dataVo, ViewHolder holder) {
        if (holder == null || dataVo == null)
            return;
        TextView tvTop = holder.mBtText;
        TextView tv_down = holder.tv_down;
        tv_down.setText("");
        tvTop.setText("");
        RoundProgressBar roundProgressBar3 = holder.mRoundProgressBar3;
        String downSwitch = dataVo.downSwitch;
        roundProgressBar3.setProgress(0);
        if ("wait".equals(downSwitch)) {
            tv_down.setText(R.string.hall_down_wait);
            tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(R.drawable.hall_list_wait), null,
                    null, null);
        } else if ("downing"
                .equals(downSwitch)) {
            tv_down.setText(R.string.hall_down_pause);
            tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(
                            R.drawable.hall_list_pause), null, null, null);
        } else if ("pause"
                .equals(downSwitch)) {
            tv_down.setText(R.string.hall_down_continue);
            // Only the paused state restores the ring from the record's percent; wait and downing
            // leave it at 0 here and updateItemView fills it in.
            roundProgressBar3.setProgress(dataVo.downloadVo.percent);
            tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(
                            R.drawable.hall_list_continue), null, null, null);
        } else if ("finish"
                .equals(downSwitch)) {
            tv_down.setText(R.string.hall_down_install);
            tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(
                            R.drawable.hall_list_install), null, null, null);
            // A finished entry with an upgrade pending shows the update icon and tags tv_down with
            // the entry under the hall_down_update key.
            if (dataVo.needUpgrade) {
                tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(
                                R.drawable.hall_list_update1), null, null, null);
                tv_down.setTag(R.string.hall_down_update, dataVo);
                tv_down.setText(R.string.hall_down_update);
                tv_down.setVisibility(View.VISIBLE);
                tvTop.setVisibility(View.VISIBLE);
                tv_down.setText(R.string.hall_down_update);
            }
            // A finished download always shows a full ring.
            roundProgressBar3.setProgress(100);
        } else if ("remove"
                .equals(downSwitch)) {
            tv_down.setText(R.string.hall_down_update);
            tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(R.drawable.hall_list_update),
                    null, null, null);
            roundProgressBar3.setProgress(0);
        } else if ("install"
                .equals(downSwitch)) {
            // An installed app shows the update button only when an upgrade is pending; otherwise
            // the text and ring are blank.
            if (dataVo.needUpgrade) {
                tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(
                                R.drawable.hall_list_update), null, null, null);
                tv_down.setTag(R.string.hall_down_update, dataVo);
                tv_down.setText(R.string.hall_down_update);
                tv_down.setVisibility(View.VISIBLE);
                tvTop.setVisibility(View.VISIBLE);
                tv_down.setText(R.string.hall_down_update);
            } else {
                tv_down.setText("");
                roundProgressBar3.setProgress(0);
            }
        } else {
            // Any other value, null or empty included, offers a download with an empty ring;
            // onClick starts the download for an empty state.
            roundProgressBar3.setProgress(0);
            tv_down.setText(R.string.hall_down_update);
            tvTop.setCompoundDrawablesWithIntrinsicBounds(mContext
                    .getResources().getDrawable(R.drawable.hall_list_update),
                    null, null, null);
        }
    }

    /**
     * Tapping the expanded row collapses it and tapping another moves the expansion there: with 3
     * expanded, tapping 5 sets 5, tapping 5 again sets -1. The full rebind lets getView lay out
     * every visible row for the new value.
     */
    private void togglePopup(View v) {
        int position = (Integer) v.getTag();
        if (current_position == position) {
            current_position = -1;
        } else {
            current_position = position;
        }
        notifyDataSetChanged();
    }

    /**
     * Collapses without rebinding: the remembered popup is hidden now, and -1 keeps every row
     * collapsed when rows are next bound.
     */
    public void hidePopupView() {
        // 更新界面
        current_position = -1;
        if (current_popup != null) {
            current_popup.setVisibility(View.GONE);
        }
    }

    /**
     * Views of one inflated row, stored on it under the layout id key and reused when the row is
     * recycled.
     */
    private final class ViewHolder {
        public TextView tv_down;
        private LinearLayout llayout_01;
        private LinearLayout llayout_02;
        private LinearLayout llayout_03;
        private ImageView mIcon;
        private TextView mTitle;
        private TextView mType;
        private TextView mSize;
        private TextView mVersion;
        private ImageView d_imv_lable;
        private TextView mBtText;
        private RoundProgressBar mRoundProgressBar3;
        private View updatall;
        private TextView mTvScore;
        /**
         * List entry last bound to this row; the update button acts on it or on its updateGame.
         */
        private GameDataVo gameData;
        private TextView downManagerText;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The install area shares the update button's handling, as both carry the row's holder as
        // tag.
        if (R.id.install_ll == id) {
            id = R.id.down_update;
        }
        switch (id) {
            case R.id.ll_01:
                togglePopup(v);
                break;
            case R.id.down_update:
                ViewHolder rowHolder = (ViewHolder) v.getTag();
                GameDataVo rowGame = rowHolder.gameData;
                GameDataVo data = null;
                // For an installed row the button acts on the newer version in updateGame,
                // otherwise on the row's own entry; a null updateGame makes the tap do nothing.
                if ("install".equals(rowGame.downSwitch)) {
                    data = rowHolder.gameData.updateGame;
                } else {
                    data = rowGame;
                }
                if (data != null) {
                    String swh = data.downSwitch;
                    // The adapter listens before acting so the progress redraws that follow reach
                    // this row.
                    data.addChangeListenner(this);
                    // No state yet, removed, paused or waiting all start the download again.
                    if (TextUtils.isEmpty(swh)
                            || "remove".equals(swh)
                            || "pause".equals(swh) || "wait".equals(swh)) {
						data.startDownload(mContext);
						// A newly started download goes to the top of the list unless it is
						// already listed or is an upgrade.
						if (!mGames.contains(data) && !data.needUpgrade) {
							mGames.add(0, data);
						}
                        notifyDataSetChanged();
                    } else if ("downing".equals(swh)) {
						data.pauseDownload(mContext);
                    } else if (swh.equals("finish")) {
                        try {
                            Intent installIntent = new Intent();
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setAction(Intent.ACTION_VIEW);
                            String FileDirectory = null;
                            String type = "application/vnd.android.package-archive";
                            // With no record on the entry, the package path is taken from the
                            // first downloaded entry with the same package name and version code.
                            if (data.downloadVo == null) {
                                List<GameDataVo> list = ManagerCenter
                                        .getInstance(mContext)
                                        .getManage_apkDownloadedList();
                                for (GameDataVo g : list) {
                                    if (g.packageName.equals(data.packageName)
                                            && g.versionCode == data.versionCode) {
                                        FileDirectory = g.downloadVo.fileDirectory;
                                        break;
                                    }
                                }
                            } else {
                                FileDirectory = data.downloadVo.fileDirectory;
                            }
                            File file = FileDirectory == null ? null : new File(FileDirectory);
                            // A missing package file, or no known path, drops the download
                            // record. The break leaves the switch, so setBtnView below is skipped.
                            if (file == null || !file.exists()) {
                            	data.removeDownload(mContext);
                            	break;
                            }
                            // The package-archive MIME type makes ACTION_VIEW open the system
                            // installer for the file.
                            installIntent.setDataAndType(Uri.fromFile(file), type);
                            mContext.startActivity(installIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if ("install".equals(swh)) {
                    	// The row entry's needUpgrade decides between downloading the newer
                    	// version and launching the installed app.
                    	if (rowGame.needUpgrade) {
							data.startDownload(mContext);
							notifyDataSetChanged();
						}else {
							// 检查应用是否已安装,已安装就启动,否则就删除
							try {
								// Used only as an installed check; any info is enough, so the flag
								// matters little.
								PackageInfo pi = mContext.getPackageManager()
										.getPackageInfo(data.packageName,
												PackageManager.GET_GIDS);
								if (pi == null)  {
									data.removeDownload(mContext);
									break;
								}
							} catch (PackageManager.NameNotFoundException e1) {
								// getPackageInfo throws, rather than returning null, for a
								// package that is not installed.
								e1.printStackTrace();
								data.removeDownload(mContext);
								break;
							}
                    		Intent intent =mContext.getPackageManager().getLaunchIntentForPackage(data.packageName);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
                    }

                    // Redraws the holder's button for the new state; a break above leaves the
                    // switch and skips this.
                    setBtnView(data, rowHolder);
                }
                break;

            case R.id.down_open:
                int position = (Integer) v.getTag();
                // Position comes from the Integer tag set in getView.
                GameDataVo gm = mGames.get(position);
                // 下载完成
                if ("finish".equals(gm.downSwitch)
                        && !gm.needUpgrade) {
                    // Shares name and URL as plain text through a chooser.
                    Intent sendIntent=new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.down_bt_share));
					try {
						sendIntent.putExtra(
								Intent.EXTRA_TEXT,
								mContext.getResources().getString(
										R.string.game_info_share, gm.name, gm.url));
						mContext.startActivity(Intent.createChooser(sendIntent, "分享"));
					} catch (Exception e) {
						e.printStackTrace();
					}
                } else if ("install"
                        .equals(gm.downSwitch)
                        || gm.needUpgrade) {
					// Installed or upgradable entries are launched.
					runApplication(gm.packageName);
				} else {
                    // An unfinished download is cancelled: its record is removed, the row dropped,
                    // the popup collapsed and the list rebound.
                    gm.removeDownload(mContext);
                    mGames.remove(gm);
                    hidePopupView();
                    notifyDataSetChanged();
                }
                break;
            case R.id.down_manager:
                position = (Integer) v.getTag();
                gm = mGames.get(position);
                // 下载完成
                if ("finish".equals(gm.downSwitch)
                        && !gm.needUpgrade) {
					// Deletion removes the entry in order from the local package, the download map
					// by package name, this list and the manager's downloaded list; an exception
					// part way stops the later removals and is only printed.
					try {
						// 删除本地包
						gm.removeDownload(mContext);
						// 移除内存中的键值数据
						ManagerCenter.getInstance(mContext)
								.getDownloadMap().remove(gm.packageName);
						// 移除内存数据
						mGames.remove(gm);
						// 移除管理器
						ManagerCenter.getInstance(mContext)
								.getManage_apkDownloadedList().remove(gm);
						current_position = -1;
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
                } else if ("install"
                        .equals(gm.downSwitch)
                        || gm.needUpgrade) {
					// The popup is collapsed before leaving for the system app screen.
					hidePopupView();
					showAppInfo(gm.packageName);
				} else {
					// 跳转游戏详情
					try {
						Intent intent = new Intent();
						intent.setClass(mContext, MicroDetailActivity.class);
						// The detail screen is handed the entry's _id as "gameId".
						intent.putExtra("gameId", gm._id);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                break;
            case R.id.down_detail:
                position = (Integer) v.getTag();
                gm = mGames.get(position);
                // 跳转游戏详情
                try {
                    // Same detail jump as the manager button's last branch, but offered for every
                    // state.
                    Intent intent = new Intent();
                    intent.setClass(mContext, MicroDetailActivity.class);
                    intent.putExtra("gameId", gm._id);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the installed app's launch activity in a new task; any failure, such as a package
     * without a launch intent, is printed and otherwise ignored.
     */
    public void runApplication(String packageName) {
		try {
			Intent runApplicationIntent = mContext.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			runApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(runApplicationIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	protected void showAppInfo(String packageName) {
		try {
			final String scheme = "package";
			/**
			 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
			 */
			final String app_pkg_name_21 = "com.android.settings.ApplicationPkgName";

			/**
			 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
			 */
			final String app_pkg_name_22 = "pkg";

			/**
			 * InstalledAppDetails所在包名
			 */
			final String app_details_package_name = "com.android.settings";

			/**
			 * InstalledAppDetails类名
			 */
			final String app_details_class_name = "com.android.settings.InstalledAppDetails";
			
			final Intent intent = new Intent();
			final int apiLevel = Build.VERSION.SDK_INT;
			// From API level 9 the public settings action is used with a "package:" URI built from
			// the package name.
			if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				final Uri uri = Uri.fromParts(scheme, packageName, null);
				intent.setData(uri);
			} else {
				// 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
				// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
				final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? app_pkg_name_22
						: app_pkg_name_21);
				// Below level 9 the settings component is opened directly, with the package name
				// under "pkg" on API level 8 and under the older extra name before that.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName(app_details_package_name, app_details_class_name);
				intent.putExtra(appPkgName, packageName);
			}
			// Every path starts the screen in a new task; failures are printed and ignored.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Finds the row tagged with this entry, which only in-progress rows carry, and refreshes its
     * progress; on "finish" the whole list is rebound so the row switches to its finished layout.
     * Only when that row is found, it also looks for a view tagged with the entry's _id that holds
     * a holder under the down_update key and redraws its button.
     */
    @Override
    public void onChange(DownloadController app, String state) {
    	try {
    		View view = mListview.findViewWithTag(app);
    		if (view != null) {
    			Object tag = view.getTag(R.layout.download_installed_item);
    			if (tag != null) {
    				// The cast holds because the adapter registers itself only on GameDataVo
    				// entries.
    				updateItemView((GameDataVo) app, view);
    				if ("finish".equals(state)) {
    					notifyDataSetChanged();
    				}
    			}
    			view = mListview.findViewWithTag(app._id);
    			if (view != null) {
    				tag = view.getTag(R.id.down_update);
    				if (tag != null) {
    					setBtnView((GameDataVo) app, (ViewHolder) tag);
    				}
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
