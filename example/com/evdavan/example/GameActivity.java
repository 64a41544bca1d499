/*
 * A minimal game screen for the example: a vertical column of buttons, each calling one
 * EvdavanPlatform entry, plus an init on creation that goes on to login when it succeeds. Every
 * listener result, and the direct answers of the WeChat share calls, is appended as text to heard.
 * The example run reads heard to know when a step has finished. The run finds buttons by label, so
 * their order in the column matters where one label contains another.
 */
package com.evdavan.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatViewConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: init the SDK, then log in; a button for each other call the SDK offers.
 */
public class GameActivity extends Activity {

    /**
     * The run registers these same values with the account server before the game starts, so they
     * must agree with it.
     */
    public static final int APP_ID = 2001;
    public static final String APP_KEY = "example-game-key";
    public static final int CHANNEL_ID = 1;

    /**
     * What the game's listeners received, in order.
     */
    public final List<String> heard = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Added first, because its label is part of the scan-login button's label and a label
        // search takes the earliest match.
        addButton(buttons, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        addButton(buttons, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, then records the logout here. AccountManager.logout calls no
                // login listener, so this entry is the only trace of it.
                EvdavanPlatform.getInstance().logout(GameActivity.this);
                heard.add("logout");
            }
        });
        addButton(buttons, "用户中心", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().startAccountHome(GameActivity.this);
            }
        });
        addButton(buttons, "悬浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Docked to the left side at position 0.3 with the default style. Nothing shows
                // unless a player is logged in.
                EvdavanPlatform.getInstance().showFloatView(GameActivity.this, new FloatViewConfig.FloatViewConfigBuilder(
                        FloatViewType.getDefaultFloatViewType()).setDirection(AbstractFloatView.Direction.LEFT).setPosition(0.3f).build());
            }
        });
        addButton(buttons, "隐藏悬浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().hideFloatView();
            }
        });
        addButton(buttons, "分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AccountManager holds this listener until one share result arrives, then drops
                // it.
                EvdavanPlatform.getInstance().startShare(GameActivity.this, "示例游戏", "来一起玩吧", "https://example.com/game",
                        null, null, new EvdavanPlatform.OnAccountListener() {
                            @Override
                            public void onCallBack(int code) {
                                heard.add("share " + code);
                            }
                        });
            }
        });
        addButton(buttons, "分享到微信", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareToWeixin answers at once, before the picture task runs and the request is
                // sent. The entry therefore records only whether WeChat is installed and whether
                // the message passed its check.
                heard.add("weixin " + EvdavanPlatform.getInstance().shareToWeixin(GameActivity.this, "示例游戏", "来一起玩吧", null, "https://example.com/game"));
            }
        });
        addButton(buttons, "分享到朋友圈", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard.add("moments " + EvdavanPlatform.getInstance().shareToWeixinFriend(GameActivity.this, "示例游戏", "来一起玩吧", null, "https://example.com/game"));
            }
        });
        addButton(buttons, "分享到微博", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().shareToSinaWeibo(GameActivity.this, "来一起玩吧", null);
            }
        });
        addButton(buttons, "扫码登录确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().startScanCode(GameActivity.this);
            }
        });
        setContentView(buttons);
        // Registered before init, which may open the user-agreement screen on a first start.
        EvdavanPlatform.getInstance().setPrivacyListener(new EvdavanPlatform.OnPrivacyListener() {
            @Override
            public void onPrivacyResult(boolean agreed) {
                heard.add("privacy " + agreed);
            }
        });
        EvdavanPlatform.getInstance().init(this, APP_ID, APP_KEY, CHANNEL_ID, new EvdavanPlatform.OnInitListener() {
            @Override
            public void initFinished(int code) {
                heard.add("init " + code);
                // Only a finished init (0) leads to login. On -1, a refused permission, the game
                // stays on its buttons until the login button is pressed.
                if (code == 0) {
                    login();
                }
            }
        });
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    private void login() {
        EvdavanPlatform.getInstance().login(this, new EvdavanPlatform.OnLoginListener() {
            @Override
            public void onLoginResult(int code, com.evdavan.sdk.bean.Account account) {
                // The account is non-null only for code 0, so only a successful login adds its
                // uid.
                heard.add("login " + code + (account == null ? "" : " uid=" + account.getUserId()));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this hand-off, a permission request the SDK made would never reach its callback,
        // and init would not finish.
        EvdavanPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
