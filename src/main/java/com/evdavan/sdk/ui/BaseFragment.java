/*
 * Provides the shared lifecycle and view scaffolding for SDK screens built as support fragments.
 * onCreate gathers the activity, the account manager and the input manager, then calls onInitData.
 * onCreateView inflates the outer root and a flag-selected panel, then calls onInitView and
 * onInitViewData. onActivityCreated calls onInitRequest, and onDestroy calls onSaveTempData. On a
 * configuration change it closes popups, dialogs and the keyboard. Unless the subclass marked the
 * layout as the same in both orientations, it then rebuilds the panel inside the same root,
 * re-running the title, view and data hooks between the save and restore hooks. The dialog,
 * resource and background helpers all resolve through mContext, so they need onCreate to have run
 * first.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.PlatformSettings;
import com.evdavan.sdk.dialog.CustomDialog;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ColorUtil;
import com.evdavan.sdk.util.statusbar.StatusBarUtil;
import com.evdavan.sdk.view.TitleSampleLayout;

/**
 * Base for SDK screens. It builds a fixed outer root (lib_fragment_base) holding one inner panel,
 * whose layout is chosen by mFragmentFlag. Subclasses fill the panel's content area through
 * onInitView. The host activity must be a BaseAccountActivity: switchFragment and the background
 * setters cast to it without checking.
 */
public abstract class BaseFragment extends Fragment
{
    private static final String TAG = "BaseFragment";

    /**
     * 软键盘隐藏常量
     */
    protected static final int SOFT_KEYBOARD_HIDDEN = 1;

    /**
     * 软键盘出现常量
     */
    protected static final int SOFT_KEYBOARD_SHOW = 0;

    /**
     * Panel-size flags passed to setFragmentSize. selectFragmentXml maps each one to a layout
     * name, and BIG_FRAGMENT_DIALOG_CORNERS is both the default and the fallback for unknown
     * values.
     */
    protected static final int BIG_FRAGMENT_DIALOG = 1;

    protected static final int FULL_FRAGMENT_DIALOG = 2;

    protected static final int START_FRAGMENT_DIALOG_CORNERS = 3;

    protected static final int SMALL_FRAGMENT_DIALOG_CORNERS = 4;

    protected static final int BIG_FRAGMENT_DIALOG_CORNERS = 5;

    protected static final int AUTH_FRAGMENT_DIALOG_CORNERS = 6;

    /**
     * Set in onCreate to the host activity and null before that, so every getRes* helper and
     * dialog builder must run after onCreate.
     */
    public Context mContext;

    /**
     * Created on first use by showMenuPopUp, and hidden on a configuration change if it is
     * showing.
     */
    public HiddenPopUp mHiddenSectionPopUp;

    /**
     * Orientation read in onCreate and replaced in onConfigurationChanged. updateTitleWidth treats
     * every value other than portrait as the wide case.
     */
    public int mOrientation;

    /**
     * fragment flag
     */
    protected int mFragmentFlag = BIG_FRAGMENT_DIALOG_CORNERS;

    /**
     * The view onCreateView returns. It is kept for the fragment's life, and a rebuild swaps only
     * its single child.
     */
    protected LinearLayout mFragmentRootView;

    /**
     * The current inner panel. A rebuild replaces it with a new instance, so references taken from
     * an older panel or its children go stale.
     */
    protected ResizeLayout mFragmentBaseView;

    /**
     * 内容
     */
    protected FrameLayout mContentView;

    /**
     * 标题
     */
    protected TitleSampleLayout mTitleLayout;

    /**
     * Activity
     */
    protected Activity mActivity;

    /**
     * 登陆逻辑管理类
     */
    protected AccountManager mCorePlatform;

    /**
     * 系统输入管理类
     */
    protected InputMethodManager mInputMethodManager;

    /**
     * Holds only the latest dialog from any showConfirmDialog overload. Earlier ones are not
     * tracked, and only this one is dismissed on a configuration change.
     */
    protected CustomDialog mConfirmDialog;

    protected CustomDialog mAlertDialog;

    /**
     * Created on first use by showMenuPopUp, together with mHiddenSectionPopUp.
     */
    protected HiddenPopUp mHiddenMorePopUp;

    /**
     * Saved in onCreateView for the rebuild in onConfigurationChanged, which therefore requires
     * onCreateView to have run.
     */
    protected LayoutInflater mInflater;

    /**
     * Passed as the parent for layout params when the replacement panel is inflated.
     */
    protected ViewGroup mContainer;

    /**
     * onCreate resets this to false before onInitData runs, so a subclass keeps one layout across
     * orientations by calling setIsSameLayoutBetweenLandAndPort(true) in onInitData.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;

    /**
     * activity在onCreateView方法前调用，因此把所有在onCreateView方法之前需要获取的东西都放这里
     *
     * @param savedInstanceState 上次保存的状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // Both fields hold the same activity object; either may be used as the Context.
        mContext = getActivity();
        mActivity = getActivity();
        mCorePlatform = AccountManager.getInstance();
        // Used only by hiddenInputKeyboard.
        mInputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Stored so updateTitleWidth can pick the title width without looking up the configuration
        // again.
        mOrientation = getResources().getConfiguration().orientation;
        // Runs before any view exists, so an override must not touch mTitleLayout, mContentView or
        // the root views.
        setIsSameLayoutBetweenLandAndPort(false);
        // The getRes* helpers work here because mContext is already set, but no view has been
        // inflated yet.
        onInitData();
    }


    /**
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The super result is ignored; initView builds the view that is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.debug(TAG, "onCreateView");
        // Kept so onConfigurationChanged can inflate a replacement panel into the same container.
        mInflater = inflater;
        mContainer = container;
        return initView(inflater, container);
    }

    /**
     * The two state callbacks below only log, and this class puts nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        Logger.debug(TAG, "onViewStateRestored");
    }

    /**
     * Expects one of the *_FRAGMENT_DIALOG* constants; any other value falls back to the
     * big-corners layout.
     */
    protected void setFragmentSize(int flag)
    {
        // The value is only read when a panel is inflated. It must be set before onCreateView (for
        // example in onInitData), or before a rebuild, to take effect.
        mFragmentFlag = flag;
    }

    protected void hideTitleLeftArrow()
    {
        // Passes null as the return listener, replacing the onBackPressed handler that initTitle
        // installed. It needs mTitleLayout, so it can only run after onCreateView.
        mTitleLayout.setReturnListener(null);
    }

    /**
     * The solid-line helpers act on the current mTitleLayout, which a rebuild replaces, so a
     * subclass must repeat these calls from its hooks after a rebuild.
     */
    protected void showSolidLine()
    {
        mTitleLayout.showSolidLine();
    }

    protected void hideSolidLine()
    {
        mTitleLayout.hideSolidLine();
    }

    /**
     * Maps mFragmentFlag to a layout name. An unknown flag is logged and replaced by
     * "lib_fragment_big_corners", so this never returns null.
     */
    private String selectFragmentXml()
    {
        // Example: flag 4 yields "lib_fragment_small_corners". Flag 7 (or 0) hits the default
        // branch, which logs and leaves null; the check below then turns that into
        // "lib_fragment_big_corners".
        String fragmentXml = null;
        switch (mFragmentFlag)
        {
            case BIG_FRAGMENT_DIALOG_CORNERS:
                fragmentXml = "lib_fragment_big_corners";
                break;
            case BIG_FRAGMENT_DIALOG:
                fragmentXml = "lib_fragment_big";
                break;
            case FULL_FRAGMENT_DIALOG:
                fragmentXml = "lib_fragment_full";
                break;
            case SMALL_FRAGMENT_DIALOG_CORNERS:
                fragmentXml = "lib_fragment_small_corners";
                break;
            case START_FRAGMENT_DIALOG_CORNERS:
                fragmentXml = "lib_fragment_start_corners";
                break;
            case AUTH_FRAGMENT_DIALOG_CORNERS:
                fragmentXml = "lib_fragment_auth_corners";
                break;
            default:
                Log.e(TAG, "initView: setFragmentSize error, mFragmentFlag is " + mFragmentFlag);
        }
        if (fragmentXml == null)
        {
            fragmentXml = "lib_fragment_big_corners";
        }
        return fragmentXml;
    }

    /**
     * Builds the whole tree once per onCreateView: root, panel, title, background, subclass
     * content, then the data hook. The rebuild in onConfigurationChanged repeats these steps
     * except the background.
     */
    private View initView(LayoutInflater inflater, ViewGroup container)
    {
        // Both inflations pass attachToRoot false: the container only supplies layout params, and
        // the panel is attached to the root by hand below.
        mFragmentRootView = (LinearLayout)inflater.inflate(getResLayoutId("lib_fragment_base"), container, false);
        // Uses mFragmentFlag as it stands now. A later change to the flag applies only at the next
        // rebuild.
        mFragmentBaseView = (ResizeLayout)inflater.inflate(getResLayoutId(selectFragmentXml()), container, false);
        // Returning true consumes every touch that reaches the panel itself, so it does not pass
        // on to whatever lies beneath.
        mFragmentBaseView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        // Every layout that selectFragmentXml can return must contain both ids; the casts and
        // later calls depend on them.
        mContentView = (FrameLayout)mFragmentBaseView.findViewById(getResViewId("content_layout"));
        mTitleLayout = (TitleSampleLayout)mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
        // Installs the back handler and then hides the title; a subclass shows it again with
        // onInitTitle(true).
        initTitle();

        // Applied before onInitView, so a subclass can pick another background from inside
        // onInitView. The notifying form casts the host to BaseAccountActivity.
        setBackgroundTransparent();
        // 内容部分的View 由子类实现
        View contentView = onInitView(mFragmentBaseView);
        // A null return keeps whatever the panel layout already has in content_layout.
        if (contentView != null)
        {
            // Clears any children the panel layout placed in content_layout, so the subclass view
            // becomes the only content.
            mContentView.removeAllViews();
            mContentView.addView(contentView);
        }
        if (mFragmentRootView != null)
        {
            // Drops the children inflated from lib_fragment_base, so the panel becomes the root's
            // only child.
            mFragmentRootView.removeAllViews();
            mFragmentRootView.addView(mFragmentBaseView);
        }
        // Runs after the content is attached, so view lookups inside it see the final tree.
        onInitViewData();

        return mFragmentRootView;
    }

    /**
     * Shared by initView and the rebuild path, so every new title gets the back handler and the
     * width limit before it is hidden.
     */
    private void initTitle()
    {
        mTitleLayout.setReturnListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title's back arrow goes through onBackPressed, so overriding that method
                // changes the arrow's behavior as well.
                onBackPressed();
            }
        });
        updateTitleWidth();
        onInitTitle(false);
    }

    private void updateTitleWidth()
    {
        // Title max width is 160dp in portrait and 240dp for every other orientation value.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mTitleLayout.setTitleMaxWidth(DisplayUtils.dpToPx(mContext, 160));
        }
        else
        {
            mTitleLayout.setTitleMaxWidth(DisplayUtils.dpToPx(mContext, 240));
        }
    }

    /**
     * Subclasses call this with true to show the title. GONE, rather than INVISIBLE, also removes
     * the hidden title's space from the layout.
     */
    protected void onInitTitle(boolean showTitle)
    {
        mTitleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * Whitens the background and turns on the light status bar. It pads the title for the status
     * bar when full screen is off. When full screen is on, it pads only if translucent bars are
     * supported and the activity is still valid. Needs the view to exist already.
     */
    protected void setSupportFullScreenStatusBar()
    {
        setBackgroundWhite();
        if (!PlatformSettings.getInstance().isFullScreenEnabled(mActivity))
        {
            StatusBarUtil.addStatusBarPadding(mTitleLayout);
        }
        else
        {
            // Under full screen both checks must pass; if either fails, no padding is added.
            if (DisplayUtils.supportsTranslucentStatusBar(mActivity))
            {
                if (ActivityUtil.isActivityValid(mActivity))
                {
                    StatusBarUtil.addStatusBarPadding(mTitleLayout);
                }
            }
        }
    }

    /**
     * 在这里完成网络请求
     *
     * @param savedInstanceState 上次保存的状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");
        // The view tree exists at this point, so a request callback may update views.
        onInitRequest();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Called on every destroy, whether the activity is finishing or being recreated.
        onSaveTempData();
    }

    /**
     * 恢复退出activity之前保存的临时数据
     * 如果子类需要在重启activity的时候恢复保存的临时数据，必须重载该函数
     *
     * @return true 临时数据都被恢复；false 绝大部分数据没有被恢复
     */
    public boolean onRestoreTempData()
    {
        // The default reports that nothing was restored.
        return false;
    }

    /**
     * 保存临时数据准备在退出activity之前调用
     * 一般保存一些不方便放在bundle里面传的参数
     */
    public void onSaveTempData()
    {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Popups, dialogs and the soft keyboard are closed before any rebuild, so none stays tied
        // to a panel that is about to be replaced.
        super.onConfigurationChanged(newConfig);
        Logger.info("ConfigurationChange", "BaseFragment onConfigurationChanged() newConfig=" + newConfig);
        // Updated first because updateTitleWidth and selectFragmentXml both depend on the new
        // orientation.
        mOrientation = newConfig.orientation;
        // Resizes the current title right away. If the panel is rebuilt below, initTitle sets the
        // width again on the new title.
        updateTitleWidth();
        if (mHiddenSectionPopUp != null && mHiddenSectionPopUp.isShowing())
        {
            mHiddenSectionPopUp.hidePopupWindow();
        }
        if (mHiddenMorePopUp != null && mHiddenMorePopUp.isShowing())
        {
            mHiddenMorePopUp.hidePopupWindow();
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing())
        {
            mConfirmDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
        hiddenInputKeyboard();
        // Order of the rebuild: save hook, then a new panel from the stored inflater and
        // container, then the title, content and data hooks, then the restore hook. The
        // setBackground* methods are not re-run, so the new panel keeps its XML background unless
        // a hook sets one.
        if (!mIsSameLayoutBetweenLandAndPort)
        {
            // Runs while the old panel and its children still exist, so a subclass can read their
            // values before they are replaced.
            saveDataBeforeConfigurationChanged();
            // Follows the same inflate steps as initView, using the stored inflater and container
            // and the flag as it stands now.
            mFragmentBaseView = (ResizeLayout)mInflater.inflate(getResLayoutId(selectFragmentXml()), mContainer, false);
            mFragmentBaseView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
            mContentView = (FrameLayout)mFragmentBaseView.findViewById(getResViewId("content_layout"));
            mTitleLayout = (TitleSampleLayout)mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
            // Hides the new title again, so onInitView must show it, just as on the first build.
            initTitle();
            View contentView = onInitView(mFragmentBaseView);
            if (contentView != null)
            {
                mContentView.removeAllViews();
                mContentView.addView(contentView);
            }
            // The root object stays the same, so the view the fragment returned earlier is still
            // valid; only its child is swapped.
            if (mFragmentRootView != null)
            {
                mFragmentRootView.removeAllViews();
                mFragmentRootView.addView(mFragmentBaseView);
            }
            onInitViewData();

            // Runs after onInitViewData, so restored values overwrite anything that hook bound.
            restoreDataFromLastConfiguration();
        }
    }

    /**
     * 将值绑定到组件
     */
    protected void onInitViewData()
    {

    }

    /**
     * May return null to keep the panel's own content_layout children.
     */
    protected abstract View onInitView(View baseView);

    /**
     * Called once from onActivityCreated, and not called again on a rebuild.
     */
    protected void onInitRequest()
    {

    }

    /**
     * Called from onCreate, once per onCreate, before any view exists.
     */
    protected void onInitData()
    {

    }

    protected void showAlertDialog(String message, OnClickListener listener)
    {
        showAlertDialog(message, listener, null);
    }

    protected void showAlertDialog(String message, OnClickListener listener,
                                         DialogInterface.OnCancelListener cancelListener)
    {
        // mAlertDialog tracks only the latest alert. Showing a new one does not dismiss the
        // previous one, and only the latest is closed on a configuration change.
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog"));
        dialogBuilder.setMessage(message);
        dialogBuilder.setType(CustomDialog.DialogType.ALERT);
        dialogBuilder.setPositiveButton(getResString("lib_dialog_confirm"), listener);
        mAlertDialog = dialogBuilder.create();
        // Set before show so a cancel at any point reaches cancelListener; a null listener leaves
        // no cancel handling.
        mAlertDialog.setOnCancelListener(cancelListener);
        mAlertDialog.show();
    }

    /**
     * Unlike the overload above, this sets no cancel listener and returns the dialog so the caller
     * can dismiss it.
     */
    protected Dialog showAlertDialog(CharSequence msg, String okButtonText, OnClickListener okListener)
    {
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog"));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setType(CustomDialog.DialogType.ALERT);
        dialogBuilder.setPositiveButton(okButtonText, okListener);
        mAlertDialog = dialogBuilder.create();
        mAlertDialog.show();
        return mAlertDialog;
    }

    /**
     * Same as the previous overload, with a title added.
     */
    protected Dialog showAlertDialog(String title, CharSequence msg, String okButtonText,
                                           OnClickListener okListener)
    {
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog"));
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setType(CustomDialog.DialogType.ALERT);
        dialogBuilder.setPositiveButton(okButtonText, okListener);
        mAlertDialog = dialogBuilder.create();
        mAlertDialog.show();
        return mAlertDialog;
    }

    /**
     * 显示错误提示
     */
    protected void showConfirmDialog(String msg)
    {
        // With this overload, confirming leaves the current fragment.
        showConfirmDialog(msg, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
    }

    /**
     * A two-button confirm using the shared "lib_dialog_confirm" and "lib_dialog_cancel" strings.
     */
    public void showConfirmDialog(String msg, OnClickListener okListener)
    {
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog"));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(getResString("lib_dialog_confirm"), okListener);
        // Empty handler: the cancel button adds no action of its own here.
        dialogBuilder.setNegativeButton(getResString("lib_dialog_cancel"), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        mConfirmDialog = dialogBuilder.create();
        mConfirmDialog.show();
    }

    /**
     * 显示错误提示
     */
    protected void showConfirmDialog(CharSequence msg, String okButtonText, OnClickListener okButtonListener,
                                           String cancelButtonText, OnClickListener cancelButtonListener)
    {
        // Labels and both listeners come from the caller. Unlike the next overload, no cancel
        // listener is set.
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog"));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(okButtonText, okButtonListener);
        dialogBuilder.setNegativeButton(cancelButtonText, cancelButtonListener);
        mConfirmDialog = dialogBuilder.create();
        mConfirmDialog.show();

    }

    /**
     * 显示错误提示
     */
    protected void showConfirmDialog(CharSequence msg, String okButtonText, OnClickListener okButtonListener,
                                           String cancelButtonText, OnClickListener cancelButtonListener,
                                           DialogInterface.OnCancelListener dismissListener)
    {
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog"));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(okButtonText, okButtonListener);
        dialogBuilder.setNegativeButton(cancelButtonText, cancelButtonListener);
        mConfirmDialog = dialogBuilder.create();
        // dismissListener is installed as the cancel listener, so it runs when the dialog is
        // cancelled, not on every dismiss.
        mConfirmDialog.setOnCancelListener(dismissListener);
        mConfirmDialog.show();
    }

    /**
     * 处理返回键
     */
    public void onBackPressed()
    {
        // The default leaves the fragment through goBack(null). An override intercepts both the
        // title arrow and every caller of this method.
        goBack();
    }

    /**
     * 使当前fragment返回
     */
    public void goBack()
    {
        goBack(null);
    }

    /**
     * 使用返回参数，当前Fragment返回
     */
    protected void goBack(Bundle params)
    {
        // Does nothing when the host is not a BaseAccountActivity. switchFragment and the
        // background setters throw a ClassCastException in the same case.
        if (mActivity instanceof BaseAccountActivity)
        {
            ((BaseAccountActivity)mActivity).goBack(params);
        }
    }

    /**
     * 关闭activity
     */
    public void finishActivity()
    {
        // getActivity() is null once the fragment is detached, and then nothing is finished.
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    /**
     * 显示Menu弹出层
     *
     * @param view 点击按钮
     */
    protected void showMenuPopUp(View view)
    {
        // Both popups are created on first use and reused afterwards. Both toggle on the same
        // anchor view.
        if (mHiddenSectionPopUp == null)
        {
            mHiddenSectionPopUp = new HiddenPopUp(mContext);
        }
        if (mHiddenMorePopUp == null)
        {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }
        mHiddenSectionPopUp.showAndHide(view);
        mHiddenMorePopUp.showAndHide(view);
    }

    /**
     * Receives a result bundle; the base implementation does nothing with it.
     */
    protected void onFragmentResult(Bundle result)
    {

    }

    public void switchFragment(Class<? extends Fragment> cls, Bundle bundle)
    {
        ((BaseAccountActivity)mActivity).switchFragment(cls, bundle);
    }

    /**
     * Same as the overload above, but goes through the host's switchFragmentForResult and passes
     * requestCode through unchanged.
     */
    public void switchFragment(Class<? extends Fragment> cls, Bundle bundle, int requestCode)
    {
        ((BaseAccountActivity)mActivity).switchFragmentForResult(cls, bundle, requestCode);
    }

    /**
     * 隐藏软键盘
     */
    public void hiddenInputKeyboard()
    {
        // Hides the keyboard through the decor view's window token, so no focused view is needed.
        // Skipped once the fragment is detached.
        if (getActivity() != null && mInputMethodManager.isActive())
        {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取配置文件中名字是name的id，因此必须把所有的不同平台的配置文件放在一起
     *
     * @param name id的名字
     * @param type 资源的类型 如 pay.R.drawable ，type应该是 "drawable"
     */
    public int getResId(String name, String type)
    {
        // getIdentifier returns 0 when no resource with that name and type exists in the app
        // package.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * The name-based lookups here and below all go through mContext, so they need onCreate to have
     * run.
     */
    protected int getResStyleId(String name)
    {
        return ResourceUtil.getStyleId(mContext, name);
    }

    protected int getResLayoutId(String name)
    {
        return ResourceUtil.getLayoutId(mContext, name);
    }

    public int getResDrawableId(String name)
    {
        return ResourceUtil.getDrawableId(mContext, name);
    }

    protected Drawable getSkinResDrawable(String name)
    {
        // Skin lookups go through ColorUtil rather than ResourceUtil.
        return ColorUtil.getSkinDrawable(mContext, name);
    }

    protected int getResViewId(String name)
    {
        return ResourceUtil.getViewId(mContext, name);
    }

    protected int getResColor(String name)
    {
        return ResourceUtil.getColor(mContext, name);
    }

    protected int getSkinResColor(String name)
    {
        return ColorUtil.getColor(mContext, name);
    }

    protected int getResAnimId(String name)
    {
        // 0 when no such anim resource exists.
        return mContext.getResources().getIdentifier(name, "anim", mContext.getPackageName());
    }

    public String getResString(String stringName)
    {
        return ResourceUtil.getString(mContext, stringName);
    }

    /**
     * 滚动到页面头部
     */
    protected void scrollToTop(final ScrollView scrollView)
    {
        // Posted to the view, so the scroll runs on the UI thread about 500 ms later rather than
        // immediately.
        scrollView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500);
    }

    /**
     * @param isSameLayoutBetweenLandAndPort true if 横竖屏 的 布局相同
     */
    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort)
    {
        // Read only in onConfigurationChanged, so it can be changed at any time before a change
        // arrives.
        mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    /**
     * The no-argument background forms always notify the host, so they need a BaseAccountActivity
     * host and an existing view.
     */
    protected void setBackgroundTransparent()
    {
        setBackgroundTransparent(true);
    }

    protected void setBackgroundNotTransparent()
    {
        setBackgroundNotTransparent(true);
    }

    protected void setBackgroundHalfTransparent()
    {
        setBackgroundHalfTransparent(true);
    }

    protected void setBackgroundWhite()
    {
        setBackgroundWhite(true);
        // Only this no-argument form also switches the status bar to light mode.
        StatusBarUtil.setStatusBarLightMode(mActivity, true);
    }

    /**
     * With isNotify true, getActivity() must be a non-null BaseAccountActivity; pass false to
     * change only this fragment's views.
     */
    protected void setBackgroundTransparent(boolean isNotify)
    {
        // Color.parseColor reads #AARRGGBB; alpha 00 makes the color fully transparent whatever
        // the RGB part.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#00555555"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#00555555"));
        if (isNotify)
        {
            ((BaseAccountActivity)getActivity()).refreshBackground();
        }
    }

    protected void setBackgroundNotTransparent(boolean isNotify)
    {
        // Black at alpha 0xAA, which is 170 of 255, about 67% opaque.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#AA000000"));
        if (isNotify)
        {
            ((BaseAccountActivity)getActivity()).refreshBackground();
        }
    }

    protected void setBackgroundHalfTransparent(boolean isNotify)
    {
        // Black at alpha 0x80, which is 128 of 255, about 50% opaque.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#80000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#80000000"));
        if (isNotify)
        {
            ((BaseAccountActivity)getActivity()).refreshBackground();
        }
    }

    protected void setBackgroundWhite(boolean isNotify)
    {
        // The six-digit #RRGGBB form is parsed as fully opaque.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (isNotify)
        {
            ((BaseAccountActivity)getActivity()).refreshBackground();
        }
    }

    /**
     * 当fragment变化时，保存onInitView中需要获取得上一个页面的数据
     */
    protected void saveDataBeforeConfigurationChanged()
    {
    }

    /**
     * 当fragment变化时，重载onInitView函数之后，对新的布局进行原始页面数据的恢复
     */
    protected void restoreDataFromLastConfiguration()
    {
    }
}
