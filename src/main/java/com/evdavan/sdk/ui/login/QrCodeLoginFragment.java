/*
 * Drives a QR-code login screen: it fetches QR info from the server, downloads the code as an
 * image sized to the image view, shows it, and then hands the URL to a QrLoginController that
 * polls for scans. The controller reports back through onStateChanged, which switches between the
 * initial, scanned, expired and error layouts. On LOGIN_SUCCESS it logs in with the credentials
 * carried by the result. The fragment registers as the controller's listener only after an image
 * has been decoded and shown. The refresh button, the scan-again link and the INIT state all lead
 * into refreshQrCode, which restarts the two-request chain.
 */
package com.evdavan.sdk.ui.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.bean.QrLoginResult;
import com.evdavan.pay.common.PayCommonParams;
import com.evdavan.pay.qrcode.QrLoginController;
import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.bean.QrInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.fastlogin.FastLoginManager;
import com.evdavan.sdk.lite.LiteWxHandler;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.RequestRunner;
import com.evdavan.sdk.net.RequestParams;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.lite.LiteLoginCallbacks;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class QrCodeLoginFragment extends BaseFragment implements QrLoginController.Listener {

    @ViewMapping(str_ID = "lib_go_back")
    ImageView backButton;

    @ViewMapping(str_ID = "lib_login_qr_code")
    ImageView qrCodeImage;
    @ViewMapping(str_ID = "lib_qr_code_layout")
    ViewGroup qrCodeLayout;
    @ViewMapping(str_ID = "lib_login_game_tips")
    TextView gameTipsText;

    /**
     * Overlay shared by the load-error and expired states; both set qrCodeInvalidTipsText and show
     * this group, while INIT, WAITING and a newly shown code hide it again.
     */
    @ViewMapping(str_ID = "lib_qr_code_invalid")
    ViewGroup qrCodeInvalidLayout;
    @ViewMapping(str_ID = "lib_qr_code_refresh")
    Button refreshButton;
    @ViewMapping(str_ID = "lib_qr_code_invalid_tips")
    TextView qrCodeInvalidTipsText;

    /**
     * Shown only in the SCANNED state together with scanAgainText; showInitState hides both and
     * restores the code and tips views.
     */
    @ViewMapping(str_ID = "lib_qr_code_scanned_layout")
    ViewGroup qrCodeScannedLayout;
    @ViewMapping(str_ID = "lib_scan_again")
    TextView scanAgainText;

    /**
     * Created in setupListeners, so it exists from view creation on; it is reset both in the INIT
     * branch and in onDestroyView.
     */
    private QrLoginController qrLoginController;

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(BIG_FRAGMENT_DIALOG);
    }

    @Override
    protected View onInitView(View parentView) {
        setBackgroundTransparent();
        // Inflated against mContentView with attachToRoot false, so layout params come from that
        // parent but the view is returned rather than added here.
        View rootView = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_qr_code_login"), mContentView, false);
        // Injection must run before setupListeners, which uses the annotated view fields.
        ViewInjector.inject(this, rootView);

        setupListeners();
        return rootView;
    }

    private void setupListeners() {
        PayTracker.getInstance().track(mContext, "openScanLoginView", PayCommonParams.getCommonParams());
        // The controller must exist before refreshQrCode below, because the image callback calls
        // startScanPolling on it.
        qrLoginController = new QrLoginController(mContext, 0);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshQrCode();
                PayTracker.getInstance().track(mContext, "clickRegenerateLoginButton", PayCommonParams.getCommonParams());
            }
        });

        scanAgainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        scanAgainText.getPaint().setAntiAlias(true);//抗锯齿
        scanAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the controller instead of calling refreshQrCode directly, so
                // the INIT branch of onStateChanged resets the controller first and then
                // refreshes; it relies on this fragment already being a listener, which holds once
                // a code has been shown.
                qrLoginController.changeState(QrLoginController.QrLoginState.INIT, null);
                PayTracker.getInstance().track(mContext, "clickRegenerateLoginButton", PayCommonParams.getCommonParams());
            }
        });

        // The first QR fetch starts as soon as the view is built.
        refreshQrCode();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                // Fast login is switched back on when the user leaves this screen.
                FastLoginManager.getInstance().setEnabled(mContext, true);
            }
        });
    }

    private void refreshQrCode() {
        // The layout returns to the code-and-tips view before the request, so a refresh from the
        // scanned state shows the code area again.
        showInitState();
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {

                    @Override
                    public ApiResponse2<QrInfo> doRequest() {
                        ApiClient apiClient = new ApiClient(mContext);
                        return apiClient.getQrInfo();
                    }
                }).setCallback(new RequestRunner.EmptyResponseCallback<QrInfo>() {

                    @Override
                    public void onSuccess(ApiResponse2<QrInfo> response) {
                        super.onSuccess(response);
                        QrInfo qrInfo = response.getData();
                        String gameName = qrInfo.getGameName();
                        // The resource string is a format whose single placeholder takes the game
                        // name, and Html.fromHtml renders any markup it contains.
                        String tips = String.format(getResString("lib_qr_code_game_login"), gameName);
                        gameTipsText.setText(Html.fromHtml(tips));
                        // The image request is skipped once the activity is gone or finishing; the
                        // image view's current width and height become the requested image size.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            loadQrCode(qrInfo.getUrl(), qrCodeImage.getWidth(), qrCodeImage.getHeight());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<QrInfo> response) {
                        super.onFailed(response);
                        showLoadError();
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        showLoadError();
                    }
                }).setAction(getResString("lib_evdavan_loading")).build();
        RequestRunner.getInstance().sendRequest(mContext, params);
    }

    private void loadQrCode(final String url, final int width, final int height) {
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {

                    @Override
                    public ApiResponse2 doRequest() {
                        ApiClient apiClient = new ApiClient(mContext);
                        return apiClient.createQrCodeImage(url, width, height);
                    }
                }).setCallback(new RequestRunner.EmptyResponseCallback<byte[]>() {

                    @Override
                    public void onSuccess(ApiResponse2<byte[]> response) {
                        super.onSuccess(response);
                        byte[] bytes = response.getData();
                        // If the bytes do not decode, the bitmap is null and the chain ends here,
                        // with no code shown, no polling and no error overlay.
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bmp != null) {
                            showQrCode(bmp);
                            // Polling starts only after the code is on screen, and uses the same
                            // URL the image was generated from.
                            qrLoginController.startScanPolling(mContext, url);
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<byte[]> response) {
                        super.onFailed(response);
                        showLoadError();
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        showLoadError();
                    }
                }).setAction(getResString("lib_evdavan_loading")).build();
        RequestRunner.getInstance().sendRequest(mContext, params);
    }

    @Override
    public void onStateChanged(QrLoginController.QrLoginState state, QrLoginResult result) {
        Logger.error("QRCodeLoginFragment", "current state = " + state);
        switch (state) {
            case INIT:
                // The reset runs before refreshQrCode, so the old controller state is cleared
                // before a new code is requested; the refresh is skipped if the activity is going
                // away.
                qrLoginController.reset();
                qrCodeInvalidLayout.setVisibility(View.GONE);
                if (getActivity() != null && !getActivity().isFinishing()) refreshQrCode();
                break;
            case WAITING:
                qrCodeInvalidLayout.setVisibility(View.GONE);
                break;
            case EXPIRED:
                showExpiredState();
                break;
            case SCANNED:
                showScannedState();
                break;
            case LOGIN_SUCCESS:
                if (result != null) {
                    int userId = result.getUserId();
                    int appId = result.getAppId();
                    // User and app ids are stored in ConfigManager before the login call starts.
                    ConfigManager.getInstance().setUserId(mContext, userId);
                    ConfigManager.getInstance().setAppId(mContext, appId);
                    // Logs in with the account and password carried by the result.
                    LiteWxHandler.getInstance().login(mContext, result.getAccount(), result.getPassword(), true, true, new LiteLoginCallbacks.LoginListener() {

                        @Override
                        public void onSuccess() {
                            // On success the login type is saved as CommonParams.token, the last
                            // fast-login record is cleared and LoginManager finishes the login
                            // flow.
                            FastLoginManager.getInstance().saveLoginType(mContext, CommonParams.token);
                            FastLoginManager.getInstance().clearLastLogin(mContext);
                            Logger.debug("QRCodeLoginFragment", "onLoginSucceed:");
                            LoginManager.completeLogin(mContext);

                        }

                        @Override
                        public void onFailure(ApiResponse2<ErrorInfo> response) {
                            // On failure a non-empty server message is shown as a toast, and a
                            // fresh code is fetched either way.
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                ToastUtil.show(mContext, response.getMessage());
                            }
                            refreshQrCode();
                        }
                    });
                    // The success event is tracked as soon as the login call is issued, not after
                    // it completes, with the scanning app id added as scanappid.
                    HashMap<String, String> params = PayCommonParams.getCommonParams();
                    params.put("scanappid", Integer.toString(appId));
                    PayTracker.getInstance().track(mContext, "scanLoginQRCodeSuccess", params);
                }
                // A null result in LOGIN_SUCCESS does nothing.
                break;
            default:
                break;
        }
    }

    private void showQrCode(Bitmap bmp) {
        qrCodeInvalidLayout.setVisibility(View.GONE);
        qrCodeImage.setImageBitmap(bmp);
        // Because registration happens here, state callbacks reach this fragment only after a code
        // image has been shown at least once.
        qrLoginController.addListener(QrCodeLoginFragment.this);
    }

    private void showLoadError() {
        // Unlike the expired state, the image itself is replaced by the failure drawable.
        qrCodeImage.setImageResource(getResDrawableId("lib_icon_qr_code_fail"));
        qrCodeInvalidTipsText.setText(getResString("lib_qr_code_fail"));
        qrCodeInvalidLayout.setVisibility(View.VISIBLE);
    }

    private void showExpiredState() {
        // The expired state keeps the old code image under the overlay and changes only the tip
        // text.
        qrCodeInvalidTipsText.setText(getResString("lib_qr_code_invalid"));
        qrCodeInvalidLayout.setVisibility(View.VISIBLE);
    }

    private void showScannedState() {
        qrCodeLayout.setVisibility(View.GONE);
        gameTipsText.setVisibility(View.GONE);
        qrCodeScannedLayout.setVisibility(View.VISIBLE);
        scanAgainText.setVisibility(View.VISIBLE);
    }

    private void showInitState() {
        qrCodeLayout.setVisibility(View.VISIBLE);
        gameTipsText.setVisibility(View.VISIBLE);
        qrCodeScannedLayout.setVisibility(View.GONE);
        scanAgainText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is the same reset that the INIT branch performs, run when the view is torn down.
        qrLoginController.reset();
    }
}
