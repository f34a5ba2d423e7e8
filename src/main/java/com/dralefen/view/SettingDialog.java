/*
 * A reusable confirmation dialog whose title, body and button actions all depend on a single
 * integer type chosen at construction. onCreate inflates the shared layout, wires both buttons to
 * this class, then calls setTitile and setContent, which each branch on that type. The OK branch
 * of onClick runs the type's action, such as saving the flow limit, clearing cached icons,
 * installing or downloading an update, exiting, dialing, or forwarding to the listener, and then
 * dismisses. For the flow-limit setting and test types, an inner adapter fills the list and writes
 * its selection into the shared field value, which OK later stores.
 */
package com.dralefen.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.MainContainerActivityGroup;
import com.dralefen.ManagerCenter;
import com.dralefen.R;
import com.dralefen.TermsOfServiceActivity;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.Utils;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.PlatformUpdateVo;
import com.dralefen.vo.user.AccountVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 可公用化处理的设置类dialog
 *
 */
public class SettingDialog extends AlertDialog implements android.view.View.OnClickListener
{
    private final static String TAG = SettingDialog.class.getSimpleName();

    /**
     * 流量限制设置列表
     */
    private final static int TYPE_FLOW_LIMIT_SETTING = 1;

    /**
     * 清除缓存
     */
    private final static int TYPE_CLEAR_CACHE = 2;

    public final static int TYPE_EXIT = 4;

    /**
     * Has no branch in setTitile, so the layout's default title stays; its list stores a chosen
     * URL on tap, and OK then exits the platform.
     */
    public final static int TYPE_TEST = 13;

    /**
     * 版本更新
     */
    public final static int TYPE_UPATE = 3;

    /**
     * 协议对话框.
     */
    public final static int TYPE_AGREEMENT = 12;

    /**
     * 拨打客服电话
     */
    public final static int TYPE_CELL = 5;

    /**
     * 注册
     */
    public final static int TYPE_REGISTER = 8;

    /**
     * 删除用户记录
     */
    public final static int TYPE_DELETE_USER = 9;

    /**
     * 流量提示对话框.
     */
    public final static int TYPE_FLOW_LIMIT = 10;

    /**
     * 删除消息对话框.
     */
    public final static int TYPE_MSG_DELETE = 11;

    /**
     * wifi提示对话框.
     */
    public final static int TYPE_WIFI_0 = 6;
    public final static int TYPE_WIFI_1 = 7;

    /**
     * Selects every branch in setTitile, setContent, onClick and the list adapter; 0 matches none
     * of them, so the dialog then shows the bare layout and OK only dismisses.
     */
    private int type = 0;

    private TextView title;

    private Button ok;
    private Button cancel;

    private ListView mlist;

    private PlatformUpdateVo update;

    private GameDataVo game;

    private Context context;

    /**
     * Shared between the adapter, which writes it on load and on tap, and onClick, which persists
     * it for the flow-limit setting type; 7 matches the default read from preferences.
     */
    private int value = 7;

    private ArrayList<AccountVo> account;
    private DropDownEditText mUserId;
    private int index;

    /**
     * 其他交互用处理回调.
     */
    public interface OnClickListenner
    {
        void doOk();

        void doCancel();
    }

    /**
     * Required before OK is pressed for the register and delete-user types, which call doOk
     * without a null check; the other types check for null first.
     */
    private OnClickListenner mListenner;

    public OnClickListenner getmListenner()
    {
        return mListenner;
    }

    public void setmListenner(OnClickListenner mListenner)
    {
        this.mListenner = mListenner;
    }

    /**
     * 注册提供内容.
     */
    private String mtext;

    public SettingDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Used for all types that need no extra data; for the update, register and flow-limit types
     * use the matching constructor, since setContent and onClick read update, mtext or game.
     */
    public SettingDialog(Context context, int type)
    {
        super(context);
        this.context = context;
        this.type = type;
    }

    /**
     * 版本更新Dialog
     *
     * @param context
     * @param update
     */
    public SettingDialog(Context context, int type, PlatformUpdateVo update)
    {
        super(context);
        this.context = context;
        // The type argument is not read; this constructor always produces the update dialog.
        this.type = TYPE_UPATE;
        this.update = update;
    }

    public SettingDialog(Context context, int type, String text)
    {
        super(context);
        this.context = context;
        // The type argument is not read; this constructor always produces the register dialog,
        // whose body is the given text.
        this.type = TYPE_REGISTER;
        this.mtext = text;
    }

    /**
     * 游戏流量检测弹框对话框
     *
     * @param context
     */
    public SettingDialog(Context context, GameDataVo game)
    {
        super(context);
        this.context = context;
        // game must be non-null, because OK marks it and starts its download.
        this.type = TYPE_FLOW_LIMIT;
        this.game = game;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dialog);

        title = (TextView) findViewById(R.id.title);
        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        // Must follow the findViewById calls, since both methods write to title, ok and cancel.
        setTitile(type);
        setContent(type);
    }

    private void setTitile(int type)
    {
        if (type == TYPE_FLOW_LIMIT_SETTING)
        {
            title.setText(R.string.setting_flow_limit_text1);
        }
        else if (type == TYPE_CLEAR_CACHE)
        {
            title.setText(R.string.setting_clear_cache_text1);
        }
        else if (type == TYPE_UPATE)
        {
            title.setText(R.string.version_update_title);
        }
        else if (type == TYPE_EXIT)
        {
            title.setText(R.string.exit_title);
        }
        else if (type == TYPE_CELL)
        {
            title.setText(R.string.help_call);
        }
        else if (type == TYPE_WIFI_0 || type == TYPE_WIFI_1)
        {
            title.setText(R.string.network_wifi_title);
        }
        else if (type == TYPE_REGISTER)
        {
            title.setText(R.string.dialog_register_title);
        }
        else if (type == TYPE_DELETE_USER)
        {
            title.setText(R.string.dialog_user_delete);
        }
        else if (type == TYPE_FLOW_LIMIT)
        {
            title.setText(R.string.dialog_flow_limit_title);
        }
        else if (type == TYPE_MSG_DELETE)
        {
            title.setText(R.string.dialog_msg_title);
        }
        else if (type == TYPE_AGREEMENT)
        {
            title.setText(R.string.dialog_agreement_title);
        }
    }

    /**
     * Each branch makes only the part of the layout it uses visible, either context_text or
     * context_list, and may relabel the buttons.
     */
    private void setContent(int type)
    {
        if (type == TYPE_CLEAR_CACHE)
        {
            findViewById(R.id.context_text).setVisibility(View.VISIBLE);
        }
        else if (type == TYPE_FLOW_LIMIT_SETTING)
        {
            mlist = (ListView) findViewById(R.id.context_list);
            mlist.setVisibility(View.VISIBLE);
            // The array's entries are compared with strings such as "15M" in getView, so their
            // order must match the position-to-value switch in onItemClick.
            data = context.getResources().getStringArray(R.array.setting_flow_limit_arr);
            MyListAdapter adapter = new MyListAdapter(context, data);

            mlist.setAdapter(adapter);
            mlist.setOnItemClickListener(adapter);
            mlist.setSelector(R.drawable.callback_dialog_listview_selector);
        }
        else if (type == TYPE_TEST)
        {
            mlist = (ListView) findViewById(R.id.context_list);
            mlist.setVisibility(View.VISIBLE);
            data = context.getResources().getStringArray(R.array.setting_test_url);
            MyListAdapter adapter = new MyListAdapter(context, data);

            mlist.setAdapter(adapter);
            mlist.setOnItemClickListener(adapter);
            mlist.setSelector(R.drawable.callback_dialog_listview_selector);
        }
        else if (type == TYPE_UPATE)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            // Builds an HTML string with br tags, so each section appears on its own line after
            // Html.fromHtml; null fields are skipped, so an update with no fields leaves the body
            // empty.
            if (update.renewal != null)
            {
                sb.append(context.getString(R.string.version_update_content1)).append("<br>").append(update.renewal)
                        .append("<br>");
            }
            if (update.revised != null)
            {
                sb.append(context.getString(R.string.version_update_content2)).append("<br>").append(update.revised)
                        .append("<br>");
            }
            if (update.versionName != null)
            {
                sb.append(context.getString(R.string.hall_down_version)).append(update.versionName);
            }
            content.setText(Html.fromHtml(sb.toString()));
            ok.setText(R.string.hall_down_update);
        }
        else if (type == TYPE_EXIT)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(R.string.exit_content);
        }
        else if (type == TYPE_CELL)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(R.string.help_cell_service);
        }
        else if (type == TYPE_WIFI_0)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(R.string.network_wifi_content_0);
            ok.setText(R.string.network_setting);
            CheckBox cb = (CheckBox) findViewById(R.id.remenber_cb);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Checking or unchecking stores "1" or "0" under isWifiDialog and closes the
                    // dialog at once, without running either button's action.
                    SharedPreferencesUtils.setValueByKey(context, "isWifiDialog", isChecked ? "1" : "0");
                    SettingDialog.this.dismiss();
                }
            });
            cb.setVisibility(View.VISIBLE);

        }
        else if (type == TYPE_WIFI_1)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(R.string.network_wifi_content_1);
            ok.setText(R.string.network_setting);
            cancel.setText(R.string.network_setting_wait);
        }
        else if (type == TYPE_REGISTER)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(mtext);
            ok.setText(R.string.dialog_register_bt);
            cancel.setText(R.string.dialog_register_know);
        }
        else if (type == TYPE_DELETE_USER)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(R.string.dialog_user_content);
        }
        else if (type == TYPE_FLOW_LIMIT)
        {// 显示当前设置的流量限制
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            // Falls back to 7 when nothing is stored and inserts the number as text into the
            // formatted string, for example 15 gives "15" in the message.
            int limit = SharedPreferencesUtils.getValueByKey(context, "setting", "flow_limit", 7);
            content.setText(context.getString(R.string.dialog_flow_limit_content, limit + ""));
        }
        else if (type == TYPE_MSG_DELETE)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            content.setText(R.string.dialog_msg_content);
        }
        else if (type == TYPE_AGREEMENT)
        {
            TextView content = (TextView) findViewById(R.id.context_text);
            content.setVisibility(View.VISIBLE);
            // The agreement text has a clickable link, and the buttons become accept and exit;
            // cancel notifies the listener through doCancel.
            setAgreementText(content);
            ok.setText(R.string.dialog_agreement_bt);
            cancel.setText(R.string.menu_exit);
        }
    }

    /**
     * Shared by the two list types; the adapter receives its own reference to the same array.
     */
    String[] data;

    /**
     * Adapter and click handler in one object: each row shows an entry and a check box, and a tap
     * updates the selection, then redraws so only one box stays checked.
     */
    private class MyListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener
    {
        private Context context;
        private String[] data;
        private int mPosition;

        public MyListAdapter(Context context, String[] data)
        {
            super();
            this.context = context;
            this.data = data;
            // Loads the saved flow limit into the outer value whenever the adapter is built,
            // including for the test type, so the checked row reflects storage until the user
            // taps.
            value = SharedPreferencesUtils.getValueByKey(context, "setting", "flow_limit", 7);
        }

        public int getCount()
        {
            // A null array yields an empty list rather than a failure.
            return data != null ? data.length : 0;
        }

        public Object getItem(int arg0)
        {
            return null;
        }

        public long getItemId(int arg0)
        {
            return 0;
        }

        private ViewHolder holder;

        public View getView(int position, View convertView, ViewGroup arg2)
        {
            if (convertView == null)
            {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_dialog_flowlimit, null);
                holder.text = (TextView) convertView.findViewById(R.id.text1);
                holder.rb = (CheckBox) convertView.findViewById(R.id.radiobutton);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            holder.text.setText(data[position]);
            // A "0M" entry is shown with a dedicated string instead of its raw text.
            if ("0M".equals((data[position])))
            {
                holder.text.setText(R.string.setting_flow_limit_0);
            }
            // The test type checks the row last tapped, with mPosition starting at 0, so the first
            // row starts checked; the other type checks the row whose text equals value plus "M",
            // for example 20 matches "20M".
            if (type == TYPE_TEST)
            {//测试状态
                if (mPosition == position)
                {
                    holder.rb.setChecked(true);
                }
                else
                {
                    holder.rb.setChecked(false);
                }
            }
            else
            {
                if ((value + "M").equals(data[position]))
                {
                    holder.rb.setChecked(true);
                }
                else
                {
                    holder.rb.setChecked(false);
                }

            }
            // Even rows get the striped background and odd rows clear it, which is needed because
            // recycled views keep their old background.
            if (position % 2 == 0)
            {
                convertView.setBackgroundResource(R.drawable.dialog_repeat_bg);
            }
            else
            {
                convertView.setBackgroundResource(0);
            }
            return convertView;
        }

        /**
         * Test type persists the tapped URL under testUrl at once; the flow-limit type only
         * updates value, which is saved when OK is pressed.
         */
        public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3)
        {
            mPosition = position;
            if (type == TYPE_TEST)
            {
                SharedPreferencesUtils.setValueByKey(context, "setting", "testUrl", data[position]);

            }
            else
            {
                // Positions 0 to 3 map to 7, 15, 20 and 0; any other position leaves the reset
                // value 7.
                value = 7;
                switch (position)
                {
                    case 0:
                        value = 7;
                        break;
                    case 1:
                        value = 15;
                        break;
                    case 2:
                        value = 20;
                        break;
                    case 3:
                        value = 0;
                        break;

                    default:
                        break;
                }
            }

            // Triggers getView again so the check boxes follow the new mPosition or value.
            notifyDataSetChanged();
        }
    }

    private class ViewHolder
    {
        public CheckBox rb;
        public TextView text;
    }

    /**
     * Cancel always dismisses, and only the agreement type reports it. OK runs the type's action
     * and then dismisses, except in update branches that dismiss and return early.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cancel:
                if (type == TYPE_AGREEMENT && mListenner != null)
                {
                    mListenner.doCancel();
                }
                dismiss();
                break;
            case R.id.ok:
                if (type == TYPE_FLOW_LIMIT_SETTING)
                {
                    // Persists the value chosen in the list; without a tap this is the value
                    // loaded by the adapter.
                    SharedPreferencesUtils.setValueByKey(context, "setting", "flow_limit", value);
                }
                else if (type == TYPE_CLEAR_CACHE)
                {
                    // Deletes the files directly inside the icon directory on a background thread
                    // so the UI is not blocked; subdirectories themselves are not recursed into.
                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            File file = new File(Constants.CONFIG_ICONPATH);
                            if (file.exists())
                            {

                                File[] fl = file.listFiles();
                                for (File f : fl)
                                {
                                    f.delete();
                                }

                            }

                        }
                    }).start();
                    // Shown right away, without waiting for the deletion thread to finish.
                    Toast.makeText(context, R.string.clearsucc, Toast.LENGTH_LONG).show();

                }
                else if (type == TYPE_UPATE)
                {
                    // An update already in the download queue is not started twice; the user gets
                    // an error toast instead.
                    List<GameDataVo> list = ManagerCenter.getInstance(context).getManage_apkDowningList();
                    for (GameDataVo game : list)
                    {
                        if (update.packageName.equals(game.packageName))
                        {
                            Toast.makeText(context, R.string.version_update_err, Toast.LENGTH_SHORT).show();
                            this.dismiss();
                            return;
                        }
                    }
                    // A finished download counts only if both package name and version code match
                    // the offered update; then the installer is opened on its file instead of
                    // downloading again.
                    List<GameDataVo> downList = ManagerCenter.getInstance(context).getManage_apkDownloadedList();
                    for (GameDataVo game : downList)
                    {
                        if (update.packageName.equals(game.packageName)
                                && update.versionCode == game.versionCode)
                        {
                            Intent installIntent = new Intent();
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setAction(Intent.ACTION_VIEW);
                            File file = new File(game.downloadVo.fileDirectory);
                            // The file is passed with the package-archive MIME type so the system
                            // installer handles it; FLAG_ACTIVITY_NEW_TASK allows starting from a
                            // non-activity context.
                            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            context.startActivity(installIntent);
                            this.dismiss();
                            return;
                        }
                    }

                    // Otherwise builds a download record for this app from the update data and
                    // starts it.
                    GameDataVo zg = new GameDataVo();
                    zg.name = context.getString(R.string.app_name);
                    zg.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
                    zg.versionCode = update.versionCode;
                    zg.versionName = update.versionName;
                    zg.packageName = "com.dralefen";
                    zg.url = update.url;
                    zg.categoryName = "";
                    zg.startDownload(context);
                }
                else if (type == TYPE_EXIT || type == TYPE_TEST)
                {
                    // The test type exits as well, so a newly stored testUrl is used on the next
                    // launch.
                    exitPlatform(context);
                }
                else if (type == TYPE_CELL)
                {
                    String strMobile = context.getString(R.string.service_phone);
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));
                    context.startActivity(intent);
                }
                else if (type == TYPE_WIFI_1 || type == TYPE_WIFI_0)
                {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                else if (type == TYPE_REGISTER)
                {
                    // Register and delete-user rely on mListenner being set; the remaining
                    // listener branches skip the call when it is null.
                    mListenner.doOk();
                }
                else if (type == TYPE_DELETE_USER)
                {
                    mListenner.doOk();
                }
                else if (type == TYPE_FLOW_LIMIT)
                {
                    // Sets isCheckLimit before starting, so the user's confirmation is recorded on
                    // the download being started.
                    game.isCheckLimit = true;
                    game.startDownload(context);
                }
                else if (type == TYPE_MSG_DELETE && mListenner != null)
                {
                    mListenner.doOk();
                }
                else if (type == TYPE_AGREEMENT && mListenner != null)
                {
                    mListenner.doOk();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Static so other screens can exit the same way; it ends the whole process and never returns
     * normally.
     */
    public static void exitPlatform(Context context)
    {

        // Cleanup runs in this order before the process is killed: stop the log thread, clear
        // notifications, save the download queue, and record the exit time, because nothing after
        // killProcess runs.
        ManagerCenter.getInstance(context).stopOnlineLogThread();

        // 取消通知
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // 存储正在下载的游戏
        List<GameDataVo> games = ManagerCenter.getInstance(context).getManage_apkDowningList();
        Utils.saveGameData(context, games);
        // 记录退出时间
        SharedPreferencesUtils.setValueByKey(context, "exitTime", Utils.getCurrentTimeString());
        // Requires the main activity group to have a live static instance.
        MainContainerActivityGroup.instance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 添加相关协议跳转信息
     *
     * @param contentView
     */
    private void setAgreementText(TextView contentView)
    {
        // Makes one span of the agreement string clickable; LinkMovementMethod is required for
        // ClickableSpan to receive taps.
        SpannableString ss = new SpannableString(context.getString(R.string.dialog_agreement_content));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setLinkTextColor(Color.RED);
        // Start and end are character offsets into the string, with end exclusive, so characters 6
        // through 9 form the link; changing the string's wording needs these updated.
        int start = 6;
        int end = 10;
        ss.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent mIntent = new Intent(context, TermsOfServiceActivity.class);
                mIntent.putExtra("flag", true);
                context.startActivity(mIntent);
            }

            // Keeps the link color but turns off the default underline; the separate UnderlineSpan
            // below then draws the underline over the same range.
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(ss);
    }

}
