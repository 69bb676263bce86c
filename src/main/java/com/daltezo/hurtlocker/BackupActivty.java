package com.daltezo.hurtlocker;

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
import com.daltezo.hurtlocker.utils.StoreBackupDropbox;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

/**
 * Backs the passcodes up to Dropbox, in the file GetPasswordRestoreDBControl reads back
 * (Backup/config.hl): one line "slot:stored passcode" for each slot set.
 */
public class BackupActivty extends BaseActivity implements View.OnClickListener {
	public static final String BACKUP_PATH = "Backup/config.hl";

	private TextView myTvMessage;

	@Override
	public int setLayout() {
		return R.layout.activity_backup;
	}

	@Override
	public void initComponents() {
		myTvMessage = (TextView) findViewById(R.id.tv_message);
		if (StoreBackupDropbox.getInstance(this).getStore())
			myTvMessage.setText(R.string.txt_ws_backup_done);
	}

	@Override
	public void addListeners() {
		findViewById(R.id.btn_backup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_backup) {
			StringBuilder content = new StringBuilder();
			PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
			for (int slot = 1; slot <= 3; slot++) {
				String password = table.checkPassword((long) slot);
				if (password != null)
					content.append(slot).append(':').append(password).append('\n');
			}
			if (content.length() == 0) {
				Toast.makeText(this, getString(R.string.txt_ws_backup_none), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				DbxAccountManager manager = DbxAccountManager.getInstance(getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
				DbxFileSystem dbxFs = DbxFileSystem.forAccount(manager.getLinkedAccount());
				DbxPath path = new DbxPath(DbxPath.ROOT, BACKUP_PATH);
				DbxFile file = dbxFs.isFile(path) ? dbxFs.open(path) : dbxFs.create(path);
				try {
					file.writeString(content.toString());
				} finally {
					file.close();
				}
				StoreBackupDropbox.getInstance(this).setStore(true);
				myTvMessage.setText(R.string.txt_ws_backup_done);
				Toast.makeText(this, getString(R.string.txt_ws_backup_done), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.txt_ws_backup_failed), Toast.LENGTH_SHORT).show();
			}
		}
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

		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_ws_backup_title));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_backup_nav));
		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}
}
