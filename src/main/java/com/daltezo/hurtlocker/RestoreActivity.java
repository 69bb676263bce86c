package com.daltezo.hurtlocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.EncryptUtils;
import com.daltezo.hurtlocker.utils.StoreRestore;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.GetPasswordRestoreDBControl;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;

/**
 * Restores the passcodes from the Dropbox backup BackupActivty made, read by
 * GetPasswordRestoreDBControl: each line "slot:stored passcode" is put back in its slot.
 */
public class RestoreActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
	private ProgressDialog myProgressDialog;

	@Override
	public int setLayout() {
		return R.layout.activity_restore;
	}

	@Override
	public void initComponents() {
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_ws_restoring));
		myProgressDialog.setCancelable(false);
	}

	@Override
	public void addListeners() {
		findViewById(R.id.btn_restore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_restore)
			new GetPasswordRestoreDBControl(this, this).execute();
	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object data) {
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag) {
		myProgressDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, String message) {
		myProgressDialog.dismiss();
		Toast.makeText(this, getString(R.string.txt_ws_restore_none), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object result) {
		myProgressDialog.dismiss();
		int restored = 0;
		if (result != null) {
			PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
			for (String line : ((String) result).split("\n")) {
				int colon = line.indexOf(':');
				if (colon <= 0)
					continue;
				try {
					int slot = Integer.parseInt(line.substring(0, colon).trim());
					String password = EncryptUtils.decryptV1(line.substring(colon + 1).trim());
					if (slot >= 1 && slot <= 3 && password != null && table.updatePassword(slot, password) > 0)
						restored++;
				} catch (NumberFormatException e) {
				}
			}
		}
		StoreRestore.getInstance(this).setStore(restored > 0);
		if (restored > 0) {
			((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_ws_restore_done);
			Toast.makeText(this, getString(R.string.txt_ws_restore_done), Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, getString(R.string.txt_ws_restore_none), Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater ll = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = ll.inflate(R.layout.view_actiobar_title_black, null);

		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));

		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_ws_restore_title));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_restore_nav));
		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}
}
