/*
 * Screen that asks the user to acknowledge a notice about the default SMS app before a flag is
 * stored through StoreHL3Dot1. initComponents looks up the default SMS package (on KitKat and
 * later) to show its label and icon and to keep its launch intent, underlines the how-to text, and
 * builds two dialogs. Confirming takes two steps: tapping the confirm row opens the notice dialog,
 * whose OK button is enabled only once the dialog's own checkbox is ticked. That OK ticks
 * mCbConfirm and enables the main OK, which then stores setNoticeSMS(true) and closes the screen.
 */
package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.utils.StoreHL3Dot1;

@SuppressLint("ResourceAsColor") public class SmsNotificationActivity extends
        BaseActivity implements View.OnClickListener {
    private ImageView mImvIcon;
    private TextView mTvPackage, mTvHowTo;
    private Button mBtnCancel, mBtnOk,mBtnOkNotice;
    private View mViewSetting;
    private View mViewConfirm;
    /**
     * mCbConfirm is on the main layout; mCbNotice belongs to the notice dialog's view and is
     * assigned only when initDialogNotice builds that view.
     */
    private CheckBox mCbConfirm,mCbNotice;
    /**
     * Launch intent of the default SMS app; it stays null below KitKat or when the lookup fails,
     * and the setting row then does nothing.
     */
    private Intent mIntentSetting;
    private Dialog mDialog,mDialogNotice;

    @Override
    public int setLayout() {
        return R.layout.activity_sms_notification;
    }

    @Override
    public void initComponents() {
        mImvIcon 	= (ImageView) findViewById(R.id.imv_icon);
        mTvPackage 	= (TextView) findViewById(R.id.tv_package);
        mBtnCancel 	= (Button) findViewById(R.id.btn_cancel);
        mBtnOk 		= (Button) findViewById(R.id.btn_ok);
        
        mViewSetting  = (View) findViewById(R.id.view_setting);
        mViewConfirm  = (View) findViewById(R.id.view_confirm);

        mCbConfirm = (CheckBox) findViewById(R.id.cb_confirm);

        mTvHowTo = (TextView) findViewById(R.id.tv_how_to);
        ApplicationInfo info = null;
        PackageManager pmi = getPackageManager();
        String mDefaultSmsApp = null;
        // getDefaultSmsPackage exists only from KitKat onward, so NoSuchMethodError is caught
        // alongside Exception; if either lookup fails, the label and icon keep what the layout
        // shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                mDefaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
                info = getPackageManager().getApplicationInfo(mDefaultSmsApp, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
            }
            if (mDefaultSmsApp != null && info != null) {
                String title = info.loadLabel(getPackageManager()).toString();
                mTvPackage.setText(title);
                mImvIcon.setImageDrawable(getIconApp(info.packageName));
                mIntentSetting = pmi.getLaunchIntentForPackage(info.packageName);
            }
        }
        // Underlines the whole existing text, from 0 to its length, so that it reads as a link;
        // onClick opens the how-to dialog when it is tapped.
        String udata = mTvHowTo.getText().toString();
        SpannableString content = new SpannableString(udata);
        content.setSpan(new UnderlineSpan(), 0, udata.length(), 0);
        mTvHowTo.setText(content);
        initDialog();
        initDialogNotice();
        // The main OK starts out looking disabled; onClick also ignores it unless mCbConfirm is
        // checked.
        mBtnOk.setBackgroundColor(getResources().getColor(R.color.btn_disable));
    }

    /**
     * Returns null when the package cannot be found, because info then stays null.
     */
    public Drawable getIconApp(String packageName) {
        ApplicationInfo info = null;
        Drawable mDrawable = null;
        try {
            info = this.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            mDrawable = info.loadIcon(this.getPackageManager());
            return mDrawable;
        }
        return mDrawable;
    }

    @Override
    public void addListeners() {
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mViewSetting.setOnClickListener(this);
        mViewConfirm.setOnClickListener(this);
        mTvHowTo.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the standard title with a custom view whose icon acts as a back button and
        // closes the screen.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(
                R.layout.view_actiobar_title_black, null);
        getSupportActionBar().setCustomView(view, layout);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#f25d62")));
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_notification_secure));
        ((TextView) view.findViewById(R.id.tv_title)).setSelected(true);
        ImageView ic = (ImageView) view.findViewById(R.id.icon);
        ic.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_nav_sms));
        ic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmsNotificationActivity.this.finish();
            }

        });
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.btn_ok:
            // The flag is stored only when the checkbox is ticked, and that happens only through
            // the notice dialog's OK button.
            if (mCbConfirm.isChecked()) {
                StoreHL3Dot1.getInstance(this).setNoticeSMS(true);
                finish();
            }
            break;
        case R.id.view_setting:
            if (mIntentSetting != null){
                startActivity(mIntentSetting);
            }
            break;
        case R.id.tv_how_to:
            mDialog.show();
            break;
        case R.id.view_confirm:
            // An unticked box opens the notice dialog after its checkbox is reset and its OK is
            // disabled, so each confirmation starts from scratch. A ticked box is cleared instead,
            // and the main OK is disabled.
            if (!mCbConfirm.isChecked()) {
                mBtnOkNotice.setBackgroundColor(getResources().getColor(R.color.btn_disable));
                mBtnOkNotice.setClickable(false);
                mCbNotice.setChecked(false);
                mDialogNotice.show();
            } else {
                mCbConfirm.setChecked(false);
                mBtnOk.setBackgroundColor(getResources().getColor(R.color.btn_disable));
                mBtnOk.setClickable(false);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Builds the non-cancelable how-to dialog: centred, full width and without the dim behind it,
     * so it closes only through its own OK button.
     */
    public void initDialog() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(getView());
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Clears only the dim bit and keeps the other window flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        mDialog.getWindow().setAttributes(wlp);
        mDialog.setCancelable(false);
    }

    public View getView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.view_dialog_confirm_notification, null);
        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return view;
    }

    /**
     * Same window setup as initDialog, applied to the notice dialog whose view comes from
     * getViewNotice.
     */
    public void initDialogNotice() {
        mDialogNotice = new Dialog(this);
        mDialogNotice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogNotice.setContentView(getViewNotice());
        Window window = mDialogNotice.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        mDialogNotice.getWindow().setAttributes(wlp);
        mDialogNotice.setCancelable(false);
    }

    /**
     * Wires up the notice dialog. Its checkbox toggles whether its OK is enabled, its OK ticks the
     * main checkbox and enables the main OK, and its cancel just closes the dialog and leaves the
     * main state unchanged.
     */
    @SuppressLint("ResourceAsColor") public View getViewNotice() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.view_dialog_confirm_notification_important, null);
        mCbNotice = (CheckBox) view.findViewById(R.id.cb_confirm);
        // The listener uses mBtnOkNotice, which is assigned just below; the listener only runs on
        // later check changes, after that assignment.
        mCbNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(!isChecked) {
                    mBtnOkNotice.setBackgroundColor(getResources().getColor(R.color.btn_disable));
                    mBtnOkNotice.setClickable(false);
                } else {
                    mBtnOkNotice.setBackgroundResource(R.drawable.sl_keyboard);
                    mBtnOkNotice.setClickable(true);
                }
            }
        });
        mBtnOkNotice = ((Button) view.findViewById(R.id.btn_ok));
        mBtnOkNotice.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ticking the box with setChecked, rather than through a click, does not run
                // onClick's view_confirm branch, so the box is not cleared again.
                mCbConfirm.setChecked(true);
                mBtnOk.setBackgroundResource(R.drawable.sl_keyboard);
                mBtnOk.setClickable(true);
                mDialogNotice.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mDialogNotice.dismiss();
            }
        });
        return view;
    }

}
