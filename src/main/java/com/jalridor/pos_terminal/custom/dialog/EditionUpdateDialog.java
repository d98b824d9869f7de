/*
 * Shows the app's version and, when an update is offered, downloads a new APK to external storage,
 * checks it and hands it to the system installer. showDialog stores the update flag, message, URL
 * and version text, and setUI turns them into either a lone Confirm button or Update plus Cancel.
 * Update swaps the message for a progress bar and starts downLoadApp, whose callbacks drive
 * progress, the signature check, the install and closing the dialog. Cancel or Confirm stops any
 * running download first, and the back key is swallowed while the dialog shows.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.security.NetworkSecurityPolicy;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.io.File;
import java.util.Arrays;

import view.MyProgressBar;

public class EditionUpdateDialog extends Dialog {
    private TextView tv_title;
    private TextView tv_version;
    private LinearLayout ll_update;
    private TextView tv_progress;
    private MyProgressBar pb;
    private TextView tv_msg;
    private TextView tv_confirm;
    private TextView tv_update;
    private TextView tv_cancel;

    private String str_load_success;
    private String str_load_failed;
    private Context context;

    private String filePath;
    private HttpUtils httpUtils;
    private HttpHandler<File> download;

    //是否可更新
    private boolean isNeedUpdate = false;
    private String msg = null;
    private String url = null;
    private String str_v = null;

    public EditionUpdateDialog(Context context) {
        super(context);
        this.context = context;
        str_load_success = context.getString(R.string.str_load_success);
        str_load_failed = context.getString(R.string.str_load_failed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edition_update);
        httpUtils = new HttpUtils();
        // One fixed path shared by the download, the signature check and the installer, so each
        // new download replaces the last APK.
        filePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "pos/app/pos_terminal.apk";
        tv_title = findViewById(R.id.tv_title);
        tv_version = findViewById(R.id.tv_version);
        ll_update = findViewById(R.id.ll_update);
        tv_progress = findViewById(R.id.tv_progress);
        pb = findViewById(R.id.pb);
        tv_msg = findViewById(R.id.tv_msg);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_update = findViewById(R.id.tv_update);
        tv_cancel = findViewById(R.id.tv_cancel);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_update);
        setOnClickListener(tv_cancel);

        try {
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider  = findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUI();
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so while showing the dialog closes only
                // through its buttons or a finished download.
                return keyCode == KeyEvent.KEYCODE_BACK && EditionUpdateDialog.this.isShowing();
            }
        });
    }

    private void setOnClickListener(View view){
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_cancel || id == R.id.tv_confirm) {
                    // A running download stops with the dialog, so a later one has the file alone.
                    if (download != null) {
                        download.cancel();
                    }
                    dismiss();
                } else if (id == R.id.tv_update) {//后台自动下载
                    ll_update.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    tv_confirm.setVisibility(View.GONE);
                    tv_update.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    downLoadApp(url);
                }
            }
        });
    }

    private void setUI(){
        pb.setProgress(0);
        tv_progress.setText("0 %");

        ll_update.setVisibility(View.GONE);
        tv_msg.setVisibility(View.VISIBLE);
        tv_version.setText(context.getResources().getString(R.string.str_version) + CommonUtils.getVersionCode(context));
        //更新信息
        if(msg != null){
            // The trimmed message is followed directly by str_v; with no message the text is
            // cleared.
            tv_msg.setText(msg.trim() + str_v);
        }else {
            tv_msg.setText("");
        }

        if(isNeedUpdate){
            tv_confirm.setVisibility(View.GONE);
            tv_update.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
        }else {
            tv_confirm.setVisibility(View.VISIBLE);
            tv_update.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * 显示软件后台升级提示
     * @param isNeedUpdate      是否可更新
     * @param msg               更新信息
     * @param url               更新网址
     * @param str_v             版本号
     */
    public void showDialog(boolean isNeedUpdate,String msg,String url,String str_v) {
        this.isNeedUpdate = isNeedUpdate;
        this.msg = msg;
        this.url = url;
        this.str_v = str_v;
        // tv_title is set only once onCreate has run; before the first show, onCreate calls setUI
        // itself, so the fields above must be assigned before show().
        if(tv_title != null){
            setUI();
        }
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        show();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Two thirds of the screen width, e.g. 1280 px on a 1920 px screen.
        lp.width = (int) (CommonFileds.screenWidth / 1.5);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * 开启线程下载app
     */
    private void downLoadApp(String strUrl) {
        // Where cleartext HTTP is blocked (the default for apps targeting API 28 and up), the URL
        // is switched to https.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted()) {
            if (strUrl != null && strUrl.contains("http:")) {
                strUrl = strUrl.replace("http:", "https:");
            }
        }

        // Removing any earlier file makes the download start fresh, so the checks below never read
        // an old APK.
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
        download = httpUtils.download(strUrl, filePath, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Results that arrive after the dialog was dismissed are dropped, so a late
                // download neither installs nor shows a toast.
                if(EditionUpdateDialog.this.isShowing()) {
                    // An APK that fails the check is deleted and reported as a failed download; in
                    // both cases the dialog closes.
                    if (hasMatchingSignature(filePath)) {
                        Toast.makeText(context, str_load_success,
                                Toast.LENGTH_SHORT).show();
                        installApp(filePath);
                    } else {
                        new File(filePath).delete();
                        Toast.makeText(context, str_load_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if(EditionUpdateDialog.this.isShowing()) {
                    Toast.makeText(context, str_load_failed + "\n" + msg,
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if(EditionUpdateDialog.this.isShowing()) {
                    // Percent of bytes received: 500,000 of 2,000,000 gives 25.
                    int p = (int) (current*100.0f/total);
                    pb.setProgress(p);
                    tv_progress.setText(p+" %");
                }
            }
        });
    }

    /**
     * True only when the APK parses, has at least one signature, names this app's package and has
     * the same signatures in the same order as the installed app; a missing installed package
     * gives false.
     */
    private boolean hasMatchingSignature(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApp(String filePath) {
        Uri apkUri = null;
        File appFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上
            //provider authorities
            apkUri = FileProvider.getUriForFile(context, "com.jalridor.pos_terminal.fileprovider", appFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(appFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
