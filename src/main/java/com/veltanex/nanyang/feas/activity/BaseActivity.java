/*
 * Wires a custom action bar that lives inside each screen's layout. Subclasses call the set, hide
 * and event helpers after setting their content view. Clicks on the title-bar views go to
 * overridable hooks (actionBarGoPressed, actionBarLeftGoPressed, actionBarBackPressed), which do
 * nothing by default. The action_bar_back view is bound to onBackPressed on every onResume, and
 * back navigation fades. Views are looked up by id on each call, and any view the layout lacks is
 * skipped.
 */
package com.veltanex.nanyang.feas.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.veltanex.nanyang.feas.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseActivity extends SherlockActivity {

    /**
     * Static, so it is shared by all subclasses; it points at whichever activity most recently ran
     * onCreate.
     */
    protected static Context mContext;
    /**
     * Set by setActionBarRightText and read by the icon methods, which hide the text when an icon
     * replaces it; it stays null if the text was never set.
     */
    private TextView actionBarText;
    private ImageView leftBackImage;
    /**
     * Assigned only in hideRightActionBar, so the icon methods re-show the right bar only if it
     * was first hidden through that method.
     */
    private LinearLayout rightBarLayout;
    private ImageView rightGoImage, leftGoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on each resume keeps a single back listener, since setOnClickListener replaces
        // the earlier one.
        bindActionBarEvent();
    }

    protected void setHindTabBar() {
        FrameLayout emptyBar = (FrameLayout) findViewById(R.id.tabar_actionbar_fragment);
        if (emptyBar != null) {
            emptyBar.setVisibility(View.GONE);
        }
    }

    /**
     * Also makes the bar frame visible again, undoing setHindTabBar; it does nothing unless both
     * the frame and the title view exist.
     */
    protected void setActionBarTitle(String title) {
        FrameLayout emptyBar = (FrameLayout) findViewById(R.id.tabar_actionbar_fragment);

        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        if (titleTextView != null && emptyBar != null) {
            emptyBar.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
    }

    /**
     * Clicks on the text go to actionBarGoPressed, the same hook as the single right icon.
     */
    protected void setActionBarRightText(String title) {
        actionBarText = (TextView) findViewById(R.id.action_bar_rigth_text);

        if (actionBarText != null) {
            actionBarText.setVisibility(View.VISIBLE);
            actionBarText.setText(title);
            actionBarText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionBarGoPressed();
                }
            });
        }
    }

    /**
     * Unlike the String overload, this sets only the text and leaves the visibility of the frame
     * and the title unchanged.
     */
    protected void setActionBarTitle(int resId) {
        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        if (titleTextView != null) {
            titleTextView.setText(resId);
        }
    }

    protected void hideBackActionBar() {
        View backView = findViewById(R.id.action_bar_back);
        if (backView != null) {
            backView.setVisibility(View.GONE);
        }
    }

    private void bindActionBarEvent() {
        // 绑定 back-actionbar 返回按钮事件
        View backView = findViewById(R.id.action_bar_back);

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Every back navigation, including a tap on action_bar_back, plays a fade instead of the
     * default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * This is separate from action_bar_back: the image calls actionBarBackPressed, which does
     * nothing unless overridden, rather than navigating back.
     */
    protected void leftBackActionBarEvent(Drawable backgroud) {
        leftBackImage = (ImageView) findViewById(R.id.action_bar_iv_back);

        if (leftBackImage != null) {
            leftBackImage.setImageDrawable(backgroud);
            leftBackImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionBarBackPressed();
                }
            });
        }
    }

    protected void hideRightActionBar() {
        rightBarLayout = (LinearLayout) findViewById(R.id.right_action_bar_layout);
        if (rightBarLayout != null) {
            rightBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any right text with one icon; the icon and the earlier text both report to
     * actionBarGoPressed.
     */
    protected void rightActionBarEvent(Drawable backgroud) {
        if (actionBarText != null) {
            actionBarText.setVisibility(View.GONE);
        }
        if (rightBarLayout != null) {
            rightBarLayout.setVisibility(View.VISIBLE);
        }
        rightGoImage = (ImageView) findViewById(R.id.right_action_bar);

        if (rightGoImage != null) {
            rightGoImage.setImageDrawable(backgroud);
            rightGoImage.setVisibility(View.VISIBLE);
            rightGoImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionBarGoPressed();
                }
            });
        }
    }

    /**
     * 设置导航栏上的左右按钮
     * 
     * @param backgroundLeft 左按钮的图标
     * @param backgroundRight 右按钮的图标
     */
    protected void twoRightActionBarEvent(Drawable backgroundLeft, Drawable backgroundRight) {
        if (actionBarText != null) {
            actionBarText.setVisibility(View.GONE);
        }
        if (rightBarLayout != null) {
            rightBarLayout.setVisibility(View.VISIBLE);
        }
        leftGoImg = (ImageView) findViewById(R.id.right_left_action_bar);
        rightGoImage = (ImageView) findViewById(R.id.right_action_bar);

        if (rightGoImage != null) {
            rightGoImage.setImageDrawable(backgroundRight);
            rightGoImage.setVisibility(View.VISIBLE);
            rightGoImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionBarGoPressed();
                }
            });
        }
        // The left icon of the pair reports to its own hook, actionBarLeftGoPressed.
        if (leftGoImg != null) {
            leftGoImg.setImageDrawable(backgroundLeft);
            leftGoImg.setVisibility(View.VISIBLE);
            leftGoImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionBarLeftGoPressed();
                }
            });
        }
    }

    /**
     * Default no-op hook for the right text and the right icon.
     */
    protected void actionBarGoPressed() {

    }

    protected void actionBarLeftGoPressed() {

    }

    /**
     * 顶部导航栏返回按钮事件, 子类可以重写这个方法添加其它事件
     */
    protected void actionBarBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁界面时,将Crouton全部取消掉
        Crouton.cancelAllCroutons();
    }
}
