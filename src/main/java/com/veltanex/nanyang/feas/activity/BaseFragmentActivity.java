/*
 * Gives fragment activities the same custom action-bar helpers, plus a header of two or three text
 * tabs that can replace the title. setActionBarTwoButton hides the title and shows the tabs, each
 * with an underline view. Tapping a tab moves the visible underline to it and calls its hook,
 * actionBarTwoButton1, 2 or 3. setActionBarTitle(int) switches back to the title. Other title-bar
 * clicks go to hooks that do nothing by default, and action_bar_back is bound to onBackPressed on
 * each resume.
 */
package com.veltanex.nanyang.feas.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.veltanex.nanyang.feas.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseFragmentActivity extends SherlockFragmentActivity {
    /**
     * Static and shared across instances; it holds the activity that most recently ran onCreate.
     */
    protected static Context mContext;
    /**
     * Stored by setActionBarRightText so the icon methods can hide that text later.
     */
    private TextView actionBarText;
    private ImageView leftBackImage;
    /**
     * Assigned only in hideRightActionBar; the icon methods make it visible again only if it was
     * looked up there first.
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
        // Binding on each resume keeps one back listener, because setOnClickListener replaces any
        // earlier one.
        bindActionBarEvent();
    }

    /**
     * Sets the text only. Unlike the int overload, it neither hides the tab header nor shows the
     * title, so after setActionBarTwoButton the title stays hidden.
     */
    protected void setActionBarTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Switches the bar from tabs back to the title; it does nothing unless both the title view and
     * the tab layout exist.
     */
    protected void setActionBarTitle(int resId) {

        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        LinearLayout action_bar_two_button_layout = (LinearLayout) findViewById(R.id.action_bar_two_button_layout);
        if (titleTextView != null && action_bar_two_button_layout != null) {
            action_bar_two_button_layout.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(resId);
        }
    }

    /**
     * The three underline views must exist in the layout, because they are used before any null
     * check. The tabs are set up only if the title, the tab layout and the first two tabs exist.
     * title3 is shown only when isThree is true, and the first tab starts selected.
     */
    protected void setActionBarTwoButton(String title1, String title2, String title3, boolean isThree) {
        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);

        LinearLayout action_bar_two_button_layout = (LinearLayout) findViewById(R.id.action_bar_two_button_layout);

        TextView action_bar_two_button_text1 = (TextView) findViewById(R.id.action_bar_two_button_text1);
        final View action_bar_two_button_text1_line = findViewById(R.id.action_bar_two_button_text1_line);

        TextView action_bar_two_button_text2 = (TextView) findViewById(R.id.action_bar_two_button_text2);
        final View action_bar_two_button_text2_line = findViewById(R.id.action_bar_two_button_text2_line);

        TextView action_bar_two_button_text3 = (TextView) findViewById(R.id.action_bar_two_button_text3);
        final View action_bar_two_button_text3_line = findViewById(R.id.action_bar_two_button_text3_line);

        // The underline marks the selection: VISIBLE for the chosen tab, INVISIBLE for an
        // unselected tab that keeps its space, and GONE for the third slot when only two tabs are
        // shown.
        action_bar_two_button_text1_line.setVisibility(View.VISIBLE);
        action_bar_two_button_text2_line.setVisibility(View.INVISIBLE);
        action_bar_two_button_text3_line.setVisibility(View.GONE);

        // With three tabs, the third underline keeps its space while unselected.
        if (isThree) {
            action_bar_two_button_text3_line.setVisibility(View.INVISIBLE);
        }

        if (action_bar_two_button_layout != null && action_bar_two_button_text1 != null
                && action_bar_two_button_text2 != null && titleTextView != null) {
            titleTextView.setVisibility(View.GONE);
            action_bar_two_button_layout.setVisibility(View.VISIBLE);
            action_bar_two_button_text1.setVisibility(View.VISIBLE);
            action_bar_two_button_text1.setText(title1);
            action_bar_two_button_text2.setVisibility(View.VISIBLE);
            action_bar_two_button_text2.setText(title2);

            if (isThree) {
                action_bar_two_button_text3.setVisibility(View.VISIBLE);
                action_bar_two_button_text3.setText(title3);
            } else {
                action_bar_two_button_text3.setVisibility(View.GONE);
            }

            // Each click sets all three underlines before calling its hook, so exactly one
            // underline is visible after any tap.
            action_bar_two_button_text1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    action_bar_two_button_text1_line.setVisibility(View.VISIBLE);
                    action_bar_two_button_text2_line.setVisibility(View.INVISIBLE);
                    action_bar_two_button_text3_line.setVisibility(isThree ? View.INVISIBLE : View.GONE);

                    actionBarTwoButton1();
                }
            });

            action_bar_two_button_text2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    action_bar_two_button_text1_line.setVisibility(View.INVISIBLE);
                    action_bar_two_button_text2_line.setVisibility(View.VISIBLE);
                    action_bar_two_button_text3_line.setVisibility(isThree ? View.INVISIBLE : View.GONE);

                    actionBarTwoButton2();
                }
            });

            // Bound even for two tabs; the third tab is GONE then, so it cannot be tapped.
            action_bar_two_button_text3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    action_bar_two_button_text1_line.setVisibility(View.INVISIBLE);
                    action_bar_two_button_text2_line.setVisibility(View.INVISIBLE);
                    action_bar_two_button_text3_line.setVisibility(View.VISIBLE);

                    actionBarTwoButton3();
                }
            });
        }
    }

    /**
     * Clicks go to actionBarGoPressed; the text is kept so that an icon can later replace it.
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
     * Fades on every back navigation, including a tap on action_bar_back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Bound to actionBarBackPressed, which does nothing by default, rather than to onBackPressed.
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
     * The single-icon variant needs both right-side images and hides the left one. Unlike
     * twoRightActionBarEvent, it sends clicks to actionBarRight rather than to actionBarGoPressed.
     */
    protected void rightActionBarEvent(Drawable backgroud) {
        if (actionBarText != null) {
            actionBarText.setVisibility(View.GONE);
        }
        if (rightBarLayout != null) {
            rightBarLayout.setVisibility(View.VISIBLE);
        }
        leftGoImg = (ImageView) findViewById(R.id.right_left_action_bar);
        rightGoImage = (ImageView) findViewById(R.id.right_action_bar);

        if (rightGoImage != null && leftGoImg != null) {
            // Hiding the left image turns an earlier pair from twoRightActionBarEvent back into
            // one icon.
            leftGoImg.setVisibility(View.GONE);
            rightGoImage.setImageDrawable(backgroud);
            rightGoImage.setVisibility(View.VISIBLE);
            rightGoImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionBarRight();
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
        // The left icon of the pair reports to actionBarLeftGoPressed.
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
     * Default no-op hooks; subclasses override the ones whose views they enable.
     */
    protected void actionBarRight() {

    }

    protected void actionBarTwoButton1() {

    }

    protected void actionBarTwoButton2() {

    }

    protected void actionBarTwoButton3() {

    }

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
