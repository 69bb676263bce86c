/*
 * Lets the user type a phone number, stores it as a private contact on a background thread, and
 * hands the new entry back to the activity that opened this screen. The Next button checks that
 * the field is not empty, then starts SynPrivateContact. That task shows the shared progress
 * dialog, inserts the row through PrivateContactTableAdapter, wraps the typed text and the
 * returned id in a GroupContactObject, then sets an OK result carrying it and closes the screen.
 * Cancel and the action bar icon close the screen without setting a result.
 */
package com.daltezo.hurtlocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.objects.GroupContactObject;

public class InputManuallyActivity extends BaseActivity implements View.OnClickListener {
    private View myBtnNext;
    private View myBtnBack;
    private EditText myEdtPhone;
    /**
     * Built once in initComponents and reused by every task run: shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    private ProgressDialog myProgressDialog;

    @Override
    public int setLayout() {
        return R.layout.activity_input_manually;
    }

    @Override
    public void initComponents() {
        myBtnNext = findViewById(R.id.btn_next);
        myBtnBack = findViewById(R.id.btn_cancel);
        myEdtPhone = (EditText) findViewById(R.id.edt_phone);

        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage(getString(R.string.txt_saving));
        // Non-cancelable, so a back press cannot hide the spinner while the insert is still
        // running.
        myProgressDialog.setCancelable(false);
        myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgressDialog.setCancelable(false);
    }

    @Override
    public void addListeners() {
        myBtnBack.setOnClickListener(this);
        myBtnNext.setOnClickListener(this);
        myEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Replaces the standard action bar title with an inflated custom view. Tapping its icon calls
     * finish() without setResult, so the caller receives RESULT_CANCELED and no extras.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_actiobar_title_black, null);
        getSupportActionBar().setCustomView(view, layout);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_input_manually));
        ImageView ic = (ImageView) view.findViewById(R.id.icon);
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_sms));
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning true tells the framework to display the menu.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_next:
                // Only emptiness is checked, so any non-empty text, even spaces alone, reaches the
                // database unchanged.
                if (myEdtPhone.getText().toString().length() > 0) {
                    // A new task instance is created on each tap because an AsyncTask can be
                    // executed only once.
                    new SynPrivateContact().execute();
                } else
                    Toast.makeText(this, getString(R.string.txt_please_input_data), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public class SynPrivateContact extends AsyncTask<Void, Void, Void> {
        GroupContactObject group = null;

        public SynPrivateContact() {
            // The group starts with an empty name and id -1. doInBackground replaces it before
            // onPostExecute reads it.
            group = new GroupContactObject("", -1);
        }

        @Override
        protected Void doInBackground(Void... params) {
            PrivateContactTableAdapter adapter = PrivateContactTableAdapter.getInstance(InputManuallyActivity.this);
            // The id returned by addContact becomes the group's id. The same typed text serves as
            // both the stored number and the group's name.
            long id = adapter.addContact(myEdtPhone.getText().toString(), 2, PasswordTableAdapter.PASSWORD_CURRENT_ID);
            String name = myEdtPhone.getText().toString();
            group = new GroupContactObject(name, id);
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        /**
         * Runs on the UI thread after doInBackground returns, so it may touch the dialog and
         * finish the activity.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            Intent i = new Intent();
            i.putExtra("OBJECT", group);
            i.putExtra("TYPE", 3);

            // The caller reads the GroupContactObject under "OBJECT" and the integer under "TYPE"
            // from this intent in its onActivityResult.
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
