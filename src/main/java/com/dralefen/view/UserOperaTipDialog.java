/*
 * A custom-styled dialog with a title, a replaceable content area and OK and cancel buttons. init
 * runs in the constructor, so callers can set the title, content and listener before show. OK only
 * forwards to the listener and leaves dismissing to it, while cancel dismisses. position is stored
 * for the caller to read back later.
 */
package com.dralefen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralefen.R;

public class UserOperaTipDialog extends Dialog implements View.OnClickListener
{
    private TextView mTitle;
    private LinearLayout mContent;
    private Button mOk;
    private Button mCancle;
    private OnUserDialogClickListener onUserDialogClickListener;
    private LinearLayout cancleLinear;

    /**
     * -1 until a caller sets it.
     */
    private int position = -1;

    public UserOperaTipDialog(Context context)
    {
        super(context, R.style.userDialog);
        init(context);
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    private void init(Context context)
    {
        setContentView(R.layout.user_oper_tip_dialog);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (LinearLayout) findViewById(R.id.context_linear);
        mOk = (Button) findViewById(R.id.ok);
        mCancle = (Button) findViewById(R.id.cancel);
        mOk.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        cancleLinear = (LinearLayout) findViewById(R.id.cancel_linear);
    }

    public void setTitle(String title)
    {
        mTitle.setText(title);
    }

    /**
     * Each call clears the previous content, so only the last view passed is shown.
     */
    public void addContentView(View view)
    {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /**
     * Hides the whole cancel container, not just the button.
     */
    public void setCancleGone()
    {
        cancleLinear.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Does not dismiss; with no listener set, OK has no effect.
            case R.id.ok:
                if (onUserDialogClickListener != null)
                {
                    onUserDialogClickListener.onUserClick();
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnUserDialogClickListener(OnUserDialogClickListener onUserDialogClickListener)
    {
        this.onUserDialogClickListener = onUserDialogClickListener;
    }

    public OnUserDialogClickListener getOnUserDialogClickListener()
    {
        return onUserDialogClickListener;
    }

    public interface OnUserDialogClickListener
    {
        public void onUserClick();

    }

    @Override
    public void show()
    {
        super.show();
    }

}
