/*
 * Lists the contacts whose SMS and call log history the app keeps in its own tables, each paired
 * with one stored entry, and lets the user move history into those tables or clear it. ASynLocked
 * is the central reload: it reads the pairs and a count in the background, then refills the
 * adapter, the counter text and the seek bar. Almost every other action ends by starting
 * ASynLocked again: the broadcast receiver, activity results, imports, deletion and some type
 * changes. Import tasks copy rows from SMSThread/CallLogThread into SmsCallLogTableAdapter and
 * then delete them from the system stores; a failed SMS delete sets isDeleteSmsCallLog, which the
 * next reload turns into an explanatory dialog. Avatar taps and long presses store the chosen pair
 * and its index in myContactChange/myPositionChange, which the action dialogs and background tasks
 * read later.
 */
package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.daltezo.hurtlocker.adapters.ContactLockedAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.thread.CallLogThread;
import com.daltezo.hurtlocker.controls.thread.SMSThread;
import com.daltezo.hurtlocker.objects.ArrayGroupContactSerializable;
import com.daltezo.hurtlocker.objects.ArraySmsCallLogSerializable;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.GroupContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.services.SmsSendService;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialogRateAppAndSms;
import com.daltezo.hurtlocker.views.CustomDialogSMS50;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactLockedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult treats RQ_ADD_CONTACT specially;
     * any other code, including these, only triggers a reload.
     */
    public static int RQ_PRIVATE_CONTACT = 999;
    public static int RQ_ADD_CONTACT     = 990;
    public static int RQ_DETAIL          = 212;
    /**
     * Broadcast action the receiver registered in initProperties listens for; each such broadcast
     * cancels the send-service notification and reloads the list.
     */
    public static String ACTION_SMS_CALL_LOG = "com.daltezo.hurtlocker.action_sms_call_log";

    private ListView           myLvContact;
    private TextView           myTvTitleContact;
    private TextView           myTvTitlePrivateContact;
    private TextView           myTvSBar;
    private SeekBar            mySBar;

    private ProgressDialog     myProgressDialog;
    private ProgressDialog     myProgressDialogSaving;

    private AlertDialog.Builder myDialogContact;
    private AlertDialog.Builder myDialogPrivateContact;

    /**
     * Value of SmsCallLogTableAdapter.getAllSMS for the current password; ASynLocked shows it as a
     * percentage and as the seek bar progress.
     */
    private int                myNumContact;
    /**
     * Replaced wholesale by getAllContact on a background thread; the adapter keeps its own list
     * and gets these items copied in ASynLocked.onPostExecute.
     */
    private ArrayList<Pair<ContactObject, SmsCalLogObject>> myArrayContact;
    private View               mViewEnable;

    /**
     * Pair picked by the last avatar tap or long press; changeTypeContact, deleteAll and
     * ASynChangeTypeContact all act on it.
     */
    private Pair<ContactObject, SmsCalLogObject> myContactChange;
    /**
     * Country calling code cached on the first getPhoneNumber call and reused afterwards.
     */
    private String             myCurDCode;

    /**
     * New contact type chosen by changeTypeContact (1, 2 or 3); written to the database there,
     * then applied to the adapter item in ASynChangeTypeContact.onPostExecute.
     */
    private int                myTypeChange;
    /**
     * Adapter index of the picked pair. The dialogs and AsynAddContact look the item up again by
     * this index when they run, so they act on whatever item sits at that index at that moment.
     */
    private int                myPositionChange;

    private ContactLockedAdapter myAdapter;

    /**
     * Set by the import tasks when deleting messages from the system SMS store removed nothing.
     * ASynLocked.onPostExecute reads it, resets it and then shows showDialogAndroid4Dot4.
     */
    private boolean            isDeleteSmsCallLog;
    /**
     * Contact last opened in the detail screen.
     */
    private ContactObject      myContact;

    private TextView           myTvMessage;

    /**
     * False for the first reload after creation and after any non-add activity result, so those
     * reloads skip the rate dialog; every ASynLocked run sets it back to true at the end.
     */
    private boolean            isRateApp;
    
    /**
     * True when no purchase was found at start, so the SMS notice that a purchased start would
     * show at once is offered in onResume instead; it is cleared once checked.
     */
    private boolean mIsNoticeSms5;
    private Button myBtnUpgrade;

    private BroadcastReceiver receiver;

    @Override
    public int setLayout() {
        return R.layout.activity_contact;
    }

    /**
     * On KitKat and later, opens the system prompt that asks the user to make this app the default
     * SMS app whenever another package currently holds that role.
     */
    @SuppressLint("NewApi")
    public void checkAppSms1() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (!Telephony.Sms.getDefaultSmsPackage(this).equals(getPackageName())) {
                String packageName = Telephony.Sms.getDefaultSmsPackage(this);

                // Ask the user to make this app the default SMS app
                String action = Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT;
                Intent intent = new Intent(action);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                startActivity(intent);
            }

        }

    }

    @Override
    public void initComponents() {
        myLvContact = (ListView) findViewById(R.id.lv_contact);

        myTvSBar = (TextView) findViewById(R.id.tv_seekbar);
        mySBar = (SeekBar) findViewById(R.id.sbar);
        mViewEnable = findViewById(R.id.ll_enable_44);
        findViewById(R.id.ll_upgrade).setVisibility(View.GONE);
        myTvMessage = (TextView) findViewById(R.id.tv_message);
        myBtnUpgrade = (Button) findViewById(R.id.btn_upgrate);
        // Returning true consumes every touch, so the user cannot drag the seek bar; it only shows
        // myNumContact.
        mySBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Both progress dialogs are non-cancelable, so they stay up until the task that showed
        // them dismisses them.
        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage(getString(R.string.txt_loading));
        myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgressDialog.setCancelable(false);

        myProgressDialogSaving = new ProgressDialog(this);
        myProgressDialogSaving.setMessage(getString(R.string.txt_saving));
        myProgressDialogSaving.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgressDialogSaving.setCancelable(false);

        // initProperties must run first because it creates myAdapter, which the first ASynLocked
        // run and addListeners both use.
        initProperties();
        initDialogContact();
        initDialogPrivateContact();

        new ASynLocked().execute();

        // Purchased users see the SMS notice at once, on Lollipop and later and only when the
        // stored flag asks for it. Everyone else sees the upgrade dialog, and the notice is
        // deferred to onResume through mIsNoticeSms5.
        PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this);
        if (tablePch.getPurchase() || StoreHL3Dot1.getInstance(this).isPurchasePermanent()) {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && StoreHL3Dot1.getInstance(this).isNoticeSms5()) {
        		new CustomDialogSMS50(this).show();
        	}
        	mIsNoticeSms5 = false;
        } else {
        	CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true);
        	mDialogUNW.show();
        	mIsNoticeSms5 = true;
        }
    }

    /**
     * Binds the adapter to an empty list so the screen starts blank until ASynLocked fills it. It
     * also registers the receiver, which onDestroy unregisters.
     */
    public void initProperties() {
        myArrayContact = new ArrayList<Pair<ContactObject, SmsCalLogObject>>();

        myAdapter = new ContactLockedAdapter(this, myArrayContact);
        myLvContact.setAdapter(myAdapter);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SMS_CALL_LOG);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationManager nMgr = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears the send-service notification before reloading, so the list and the
                // notification agree after a new entry is stored.
                nMgr.cancel(SmsSendService.NOTIFICATION_ID);
                new ASynLocked().execute();
            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    public void addListeners() {
        findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(ContactLockedActivity.this, SmsNotificationActivity.class));

            }
        });

        // Opens the detail screen for the tapped contact. Its result arrives with RQ_DETAIL and
        // falls into the reload branch of onActivityResult.
        myAdapter.setOnItemClickListener(new ContactLockedAdapter.OnClickItemListener() {

            @Override
            public void onClick(int position) {
                myContact = myAdapter.getItem(position).first;
                android.content.Intent i = new android.content.Intent(ContactLockedActivity.this,
                        DetailContactLockedActivity.class);
                i.putExtra("CONTACT", myContact);
                startActivityForResult(i, RQ_DETAIL);

            }
        });

        // Avatar taps only act on type 2 or 3 contacts, which changeTypeContact turns into type 1;
        // taps on other types do nothing.
        myAdapter.setOnClickAvatarListener(new ContactLockedAdapter.OnClickAvatarListener() {

            @Override
            public void onClick(int position) {
                myContactChange = myAdapter.getItem(position);
                myPositionChange = position;
                if (myContactChange.first.getType() == 2
                        || myContactChange.first.getType() == 3) {

                    new ASynChangeTypeContact().execute();

                }

            }
        });
        // Type 2 or 3 contacts get the general action dialog and all other types get the
        // private-contact one. The title is the contact name, set anew on each press because the
        // builders are shared.
        myAdapter.setOnLongClickListener(new ContactLockedAdapter.OnLongClickListener() {

            @Override
            public void onLongClick(int position) {
                myContactChange = myAdapter.getItem(position);
                myPositionChange = position;
                String name = "";
                ContactObject contact = myContactChange.first;

                if (contact.getType() == 2
                        || contact.getType() == 3) {
                    if (myDialogContact != null) {
                        name = contact.getName();
                        myDialogContact.setTitle(name);
                        myDialogContact.show();
                    }
                } else {
                    // The title view checked here is created in initDialogPrivateContact together
                    // with myDialogPrivateContact, so it is non-null once initComponents has run.
                    if (myTvTitlePrivateContact != null) {
                        name = contact.getName();
                        myDialogPrivateContact.setTitle(name);
                        myDialogPrivateContact.show();
                    }
                }

            }
        });
        
        myBtnUpgrade.setOnClickListener(this);
    }
    
    /**
     * Pairs with registerReceiver in initProperties; without this the receiver would stay
     * registered to a destroyed activity.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

    /**
     * Builds the action list for general contacts from two parallel string arrays of labels and
     * drawable names; the icon array must be at least as long as the label array. Choices map by
     * index: 0 calls, 1 opens an SMS compose screen, 2 changes the type, and 3 asks to delete the
     * whole history.
     */
    public void initDialogContact() {

        String[] title = getResources().getStringArray(R.array.arr_item_contact);
        String icon[] = getResources().getStringArray(R.array.arr_item_contact_icon);
        Item items[] = new Item[title.length];
        for (int i = 0; i < title.length; i++) {
            items[i] = new Item(title[i], icon[i]);
        }

        ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            // Adds the matching icon and font to each row. The label text comes from Item.toString
            // through the ArrayAdapter.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                String icon = items[position].icon;
                // getIdentifier returns 0 when no drawable has that name, and a 0 id leaves the
                // row without a left icon.
                int resId = getResources().getIdentifier(icon, "drawable", getPackageName());
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.ttf");
                tv.setTypeface(t);
                tv.setTextSize(20);
                // Converts 8 dp to pixels with rounding; for example, density 2.0 gives 8*2.0+0.5
                // = 16.5, which becomes 16 px.
                int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp8);
                return v;
            }
        };

        myDialogContact = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The contact is looked up again by the stored index rather than taken
                        // from myContactChange.
                        ContactObject object = myAdapter.getItem(myPositionChange).first;
                        switch (which) {
                            case 0:
                                // A call is only placed when there is a non-empty address;
                                // ACTION_CALL dials directly and needs the call permission.
                                if (object.getAddress() != null
                                        && object.getAddress().length() > 0) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:"
                                            + object.getAddress()));
                                    startActivity(callIntent);
                                }

                                break;

                            case 1:

                                Uri smsUri = Uri.parse("sms:" + object.getAddress());
                                Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
                                intent.putExtra("sms_body", "");
                                startActivity(intent);
                                break;

                            case 2:

                                new ASynChangeTypeContact().execute();
                                break;

                            case 3:

                                showDiaLogDeleteItems();
                                break;

                            default:
                                break;
                        }
                        // The dialog closes after every choice, including indexes outside 0 to 3.
                        dialog.dismiss();
                    }
                });

        myTvTitleContact = new TextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        myTvTitleContact.setTextSize(22);
        myTvTitleContact.setPadding(20, 20, 20, 20);
        myTvTitleContact.setLayoutParams(params);
        Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_700.ttf");
        myTvTitleContact.setTypeface(t);
        myTvTitleContact.setText("Actions");
    }

    /**
     * Same construction as initDialogContact, for private contacts, with five actions: call, SMS,
     * remove the private contact (with a confirmation), delete history, and edit. Edit opens
     * AddPrivateContactactivity with request code 2323, which onActivityResult handles by
     * reloading.
     */
    public void initDialogPrivateContact() {

        String[] title = getResources().getStringArray(R.array.arr_item_private_contact);
        String icon[] = getResources().getStringArray(R.array.arr_item_private_contact_icon);
        Item items[] = new Item[title.length];
        for (int i = 0; i < title.length; i++) {
            items[i] = new Item(title[i], icon[i]);
        }

        ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                String icon = items[position].icon;
                int resId = getResources().getIdentifier(icon, "drawable", getPackageName());
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.ttf");
                tv.setTypeface(t);
                tv.setTextSize(20);
                int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp8);
                return v;
            }
        };

        myDialogPrivateContact = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ContactObject object = myAdapter.getItem(myPositionChange).first;
                        switch (which) {
                            case 0:
                                if (object.getAddress() != null
                                        && object.getAddress().length() > 0) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + object.getAddress()));
                                    startActivity(callIntent);
                                }

                                break;

                            case 1:

                                Uri smsUri = Uri.parse("sms:" + object.getAddress());
                                Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
                                intent.putExtra("sms_body", "");
                                startActivity(intent);
                                break;

                            case 2:
                                showDialogDeletePrivateContact(object);
                                break;
                            case 3:
                                showDiaLogDeleteItems();
                                break;
                            case 4:
                                Intent i = new Intent(ContactLockedActivity.this,
                                        AddPrivateContactactivity.class);
                                i.putExtra("EDIT", true);
                                i.putExtra("CONTACT", object);
                                startActivityForResult(i, 2323);

                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });

        myTvTitlePrivateContact = new TextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        myTvTitlePrivateContact.setTextSize(22);
        myTvTitlePrivateContact.setPadding(20, 20, 20, 20);
        myTvTitlePrivateContact.setLayoutParams(params);
        Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_700.ttf");
        myTvTitlePrivateContact.setTypeface(t);
        myTvTitlePrivateContact.setText(getString(R.string.txt_actions));
    }

    /**
     * Confirms first; only the OK button starts ASynDeleteContactLocked, which wipes the history
     * of myContactChange.
     */
    public void showDiaLogDeleteItems() {
        final CustomDialog dialog = new CustomDialog(ContactLockedActivity.this,
                getString(R.string.txt_delete_entire_history),
                getString(R.string.txt_delete_entire_history_message));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                new ASynDeleteContactLocked().execute();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the deferred SMS notice for users without a purchase, once per activity instance,
        // because the flag is cleared even when the stored setting suppresses the dialog.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mIsNoticeSms5) {
        	if (StoreHL3Dot1.getInstance(this).isNoticeSms5()) {
        		new CustomDialogSMS50(this).show();
        	}
        	mIsNoticeSms5 = false;
        }
        
        ApplicationInfo info = null;
        String mDefaultSmsApp = null;
        // On platforms without getDefaultSmsPackage the call throws NoSuchMethodError, which is
        // caught separately because it is an Error, not an Exception. A null or unknown package
        // ends in the Exception catch. Either way info stays null.
        try {
            mDefaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
            info = getPackageManager().getApplicationInfo(mDefaultSmsApp, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
        }
        // The enable banner is shown only on KitKat and later, when a default SMS app resolves and
        // the stored notice flag is off; in every other case it is hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && mDefaultSmsApp != null && info != null) {
            if (StoreHL3Dot1.getInstance(this).isNoticeSMS()) {
                mViewEnable.setVisibility(View.GONE);
            } else {
                mViewEnable.setVisibility(View.VISIBLE);
            }
        } else {
            mViewEnable.setVisibility(View.GONE);
        }

    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sms_contact, menu);
        // Replaces the action bar title with a custom view whose icon finishes the activity, so
        // the icon acts as the back control.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_actiobar_title_black, null);
        getSupportActionBar().setCustomView(view, layout);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#f25d62")));
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_sms_and_call_log));
        ((TextView) view.findViewById(R.id.tv_title)).setSelected(true);
        ImageView ic = (ImageView) view.findViewById(R.id.icon);
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_sms));
        ic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        return true;
    }

    /**
     * Returns {national, international} forms of rawNumber with spaces removed, parsed with the
     * network country ISO as the default region. For example, "+44 20 7946 0958" gives
     * "02079460958" and "+442079460958".
     */
    public String[] getPhoneNumber(final Context ctx, final String rawNumber) {
        String[] number = new String[2];
        final TelephonyManager telMgr = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String curLocale = telMgr.getNetworkCountryIso().toUpperCase();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        // if the country code has not already been detected, get it now
        if (myCurDCode == null)
            myCurDCode = String.format("%d", phoneUtil.getCountryCodeForRegion(curLocale));
        String prefix = "";
        if (rawNumber.indexOf("+") == 0) {
            prefix = "";
            int bIndex = rawNumber.indexOf("(");
            int hIndex = rawNumber.indexOf("-");
            int eIndex = rawNumber.indexOf(" ");
            if (bIndex != -1) {
                prefix = rawNumber.substring(1, bIndex);
            } else if (hIndex != -1) {
                prefix = rawNumber.substring(1, hIndex);
            } else if (eIndex != -1) {
                prefix = rawNumber.substring(1, eIndex);
            } else {
                prefix = myCurDCode;
            }
        } else {
            prefix = myCurDCode;
        }
        try {
            phoneNumberProto = phoneUtil.parse(rawNumber, curLocale);
        } catch (NumberParseException ignored) {}
        final String fixedNumber = phoneUtil.format(phoneNumberProto,
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        final String internationalNumber = phoneUtil.format(phoneNumberProto,
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        number[0] = fixedNumber.replace(" ", "");
        number[1] = internationalNumber.replace(" ", "");
        return number;
    }

    /**
     * Add and private-contact screens are opened for a result; their results reach
     * onActivityResult, which reloads or imports.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                startActivityForResult(new Intent(this, AddContactActivity.class), RQ_ADD_CONTACT);
                break;
            case R.id.action_private_contact:
                startActivityForResult(new Intent(this, PrivateContactActivity.class),
                        RQ_PRIVATE_CONTACT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Information dialog with a single button: goneBtn2 hides the second button and OK does
     * nothing more than close it. ASynLocked shows it after an SMS delete failed.
     */
    public void showDialogAndroid4Dot4() {
        final CustomDialog dialog = new CustomDialog(ContactLockedActivity.this,
                getString(R.string.app_name), getString(R.string.txt_privacy_sms));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
            }
        });
        dialog.show();
        dialog.goneBtn2();
        dialog.setTextBtn(getString(R.string.txt_ok), getString(R.string.txt_cancel));

    }

    /**
     * Upgrade prompt whose OK button opens the purchase screen.
     */
    public void showDialogFullPrivateContact() {
        CustomDialog dialog = new CustomDialog(ContactLockedActivity.this,
                getString(R.string.txt_upgrade_title), getString(R.string.txt_upgrade_message));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                startActivity(new Intent(ContactLockedActivity.this, InAppPurchasesActivity.class));
            }
        });
        dialog.show();
        dialog.setTextBtn(getString(R.string.txt_upgrade), getString(R.string.txt_cancel));

    }

    /**
     * Runs on ASynLocked's background thread. It loads the pairs for the current password and
     * sorts them newest first by the paired entry's time.
     */
    public void getAllContact() {
        PrivateContactTableAdapter privateContactAdapter = PrivateContactTableAdapter
                .getInstance(this);
        myArrayContact = privateContactAdapter.getAllContactWithPair(PasswordTableAdapter.PASSWORD_CURRENT_ID);
        Collections.sort(myArrayContact, new Comparator<Pair<ContactObject, SmsCalLogObject>>() {
            @Override
            public int compare(Pair<ContactObject, SmsCalLogObject> lhs,
                    Pair<ContactObject, SmsCalLogObject> rhs) {
                int i = 0;
                try {
                    // Pairs with no entry sort as Long.MIN_VALUE, so they go last; for example,
                    // times 300, null, 100 end up ordered 300, 100, null. Comparing with < and >
                    // instead of subtracting avoids overflow against MIN_VALUE.
                    long left = lhs.second != null ? lhs.second.getTime() : Long.MIN_VALUE;
                    long right = rhs.second != null ? rhs.second.getTime() : Long.MIN_VALUE;
                    if (left < right) {
                        i = 1;
                    } else if (left > right) {
                        i = -1;
                    } else
                        i = 0;
                } catch (Exception e) {}

                return i;
            }
        });

    }

    /**
     * Runs in the background. Type 2 or 3 becomes 1. Any other type becomes 3 when
     * getTypeTmpBlack() is 3, otherwise 2. The new type is written to the database by id.
     */
    public void changeTypeContact() {
        myTypeChange = 2;
        ContactObject contact = myContactChange.first;
        if (contact.getType() == 2
                || contact.getType() == 3) {
            myTypeChange = 1;
        } else {
        	if (contact.getTypeTmpBlack() == 3) {
        		myTypeChange = 3;
        	} else {
        		myTypeChange = 2;
        	}
        }
        PrivateContactTableAdapter table = PrivateContactTableAdapter.getInstance(this);
        table.updateTypeContact(contact.getId(), myTypeChange);

        // A contact turned into type 2 with no stored entry has its row removed, so it does not
        // linger without history.
        if (myTypeChange == 2 && myContactChange.second == null) {
            table.removeByID(myContactChange.first.getId());
        }

    }

    /**
     * Shown after a contact becomes type 1. Yes refreshes myNumContact and runs AsynAddContact,
     * which moves that contact's messages and call log into the app's table.
     */
    public void showDialogAddPrivateContact() {
        CustomDialog dialog = new CustomDialog(ContactLockedActivity.this,
                getString(R.string.txt_private_contact_added),
                getString(R.string.txt_private_contact_added_message));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(ContactLockedActivity.this);
                myNumContact = table.getAllSMS(PasswordTableAdapter.PASSWORD_CURRENT_ID);
                new AsynAddContact().execute();
            }
        });
        dialog.show();
        dialog.setTextBtn(getString(R.string.txt_yes), getString(R.string.txt_no));
    }

    /**
     * Confirmation; OK runs ASynChangeTypeContact on myContactChange, not on the object passed in.
     */
    public void showDialogDeletePrivateContact(ContactObject object) {
        CustomDialog dialog = new CustomDialog(ContactLockedActivity.this,
                getString(R.string.txt_remove_private_contact),
                getString(R.string.txt_remove_private_contact_message));
        dialog.setOnClickOk(new CustomDialog.OnClickOk() {

            @Override
            public void Click() {
                new ASynChangeTypeContact().execute();
            }
        });
        dialog.show();
    }

    /**
     * Removes every stored entry whose group id equals the contact id. Only type 2 contacts also
     * lose their contact row; other types keep it with an empty history.
     */
    public void deleteAll() {
        SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(this);
        table.removeByGroupID(myContactChange.first.getId());
        if (myContactChange.first.getType() == 2) {
            PrivateContactTableAdapter privateContact = PrivateContactTableAdapter
                    .getInstance(this);
            privateContact.removeByID(myContactChange.first.getId());
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(this);
        // Refreshes the count before handling any result, so the import tasks and reloads below
        // start from the current value.
        myNumContact = table.getAllSMS(PasswordTableAdapter.PASSWORD_CURRENT_ID);
        if (requestCode == RQ_ADD_CONTACT) {

            // For an add result, TYPE picks the payload: 1 is a list of messages, 2 a list of
            // address groups, and 3 a single group. Any other TYPE, or a cancelled add, leaves the
            // list as it is.
            if (resultCode == RESULT_OK) {
                int type = data.getIntExtra("TYPE", -1);
                if (type == 1) {
                    ArraySmsCallLogSerializable obj = ((ArraySmsCallLogSerializable) data
                            .getSerializableExtra("OBJECT"));
                    ArrayList<SmsCalLogObject> arr = obj.getArray();
                    new SynAddSMS().execute(arr);
                } else if (type == 2) {
                    ArrayGroupContactSerializable obj = ((ArrayGroupContactSerializable) data
                            .getSerializableExtra("OBJECT"));
                    ArrayList<GroupContactObject> group = obj.getArray();
                    new SynAddContactByAddress().execute(group);
                } else if (type == 3) {
                    GroupContactObject g = (GroupContactObject) data.getSerializableExtra("OBJECT");
                    new SynAddByAddress().execute(g);
                }
            }
        } else {
            // Any other result reloads the list with the rate dialog suppressed for that reload.
            isRateApp = false;
            new ASynLocked().execute();
        }

    }

    /**
     * Imports one address group. Its messages are copied under the group id and deleted from the
     * system store, then the same is done for its call log; the progress dialog stays up
     * throughout and a reload follows.
     */
    public class SynAddByAddress extends AsyncTask<GroupContactObject, Void, Void> {

        /**
         * Reset in onPreExecute; count decides which toast is shown, and countSms decides whether
         * the delete flag may stand.
         */
        int count;
        int countSms;

        @Override
        protected Void doInBackground(GroupContactObject... params) {
            GroupContactObject group = params[0];
            SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter.getInstance(ContactLockedActivity.this);
            SMSThread smsThread = SMSThread.getInstance(ContactLockedActivity.this);
            CallLogThread callLogThread = CallLogThread.getInstance(ContactLockedActivity.this);
            ArrayList<SmsCalLogObject> arraySms = smsThread.getAllSMSByAddress(group
                    .getAddress());
            count += arraySms.size();
            countSms += arraySms.size();
            mTable.addArraySms(arraySms, group.getGroupID());
            int id = smsThread.deleteSMS(group.getAddress());
            // A delete that removed no rows sets the flag for the dialog in ASynLocked; a positive
            // result clears it.
            if (id <= 0) {
                isDeleteSmsCallLog = true;
            } else {
                isDeleteSmsCallLog = false;
            }
            ArrayList<SmsCalLogObject> arrayCallLog = callLogThread
                    .getAllCallLogByAddress(group.getAddress());
            count += arrayCallLog.size();
            mTable.addArrayCallLog(arrayCallLog, group.getGroupID());
            callLogThread.deleteCallLog(group.getAddress());
            // With no messages for the address there was nothing to delete, so the flag is cleared
            // even though the delete returned 0.
            if (countSms == 0) {
                isDeleteSmsCallLog = false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            count = 0;
            countSms = 0;
            myProgressDialogSaving.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialogSaving.dismiss();
            if (count > 0) {
                Toast.makeText(ContactLockedActivity.this,
                        getString(R.string.txt_contact_imported_successfully), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ContactLockedActivity.this,
                        getString(R.string.txt_there_contact_call_log), Toast.LENGTH_SHORT)
                        .show();
            }
            new ASynLocked().execute();
        }
    }

    /**
     * Like SynAddByAddress, but over many groups and using the Contain0 call-log query and delete.
     */
    public class SynAddContactByAddress extends
            AsyncTask<ArrayList<GroupContactObject>, Void, Void> {

        int count;
        int countSms;

        @Override
        protected Void doInBackground(ArrayList<GroupContactObject>... params) {
            ArrayList<GroupContactObject> param = params[0];
            SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter.getInstance(ContactLockedActivity.this);
            SMSThread smsThread = SMSThread.getInstance(ContactLockedActivity.this);
            CallLogThread callLogThread = CallLogThread.getInstance(ContactLockedActivity.this);
            for (GroupContactObject group : param) {
                ArrayList<SmsCalLogObject> arraySms = smsThread.getAllSMSByAddress(group
                        .getAddress());
                count += arraySms.size();
                countSms += arraySms.size();
                mTable.addArraySms(arraySms, group.getGroupID());
                int id = smsThread.deleteSMS(group.getAddress());
                // The flag is only raised when this address had messages and none were deleted.
                // Nothing clears it inside the loop, so one such address is enough to show the
                // dialog.
                if (id <= 0 && arraySms.size() > 0) {
                    isDeleteSmsCallLog = true;
                }
                ArrayList<SmsCalLogObject> arrayCallLog = callLogThread
                        .getAllCallLogByAddressContain0(group.getAddress());
                count += arrayCallLog.size();
                mTable.addArrayCallLog(arrayCallLog, group.getGroupID());
                callLogThread.deleteCallLogContain0(group.getAddress());
            }
            // When no group had any message, no SMS delete mattered, so the flag is dropped.
            if (countSms == 0) {
                isDeleteSmsCallLog = false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            count = 0;
            countSms = 0;
            myProgressDialogSaving.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (count > 0) {
                Toast.makeText(ContactLockedActivity.this,
                        getString(R.string.txt_contact_imported_successfully), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ContactLockedActivity.this,
                        getString(R.string.txt_there_contact_call_log), Toast.LENGTH_SHORT)
                        .show();
            }
            myProgressDialogSaving.dismiss();
            new ASynLocked().execute();
        }
    }

    /**
     * Moves the history of the contact at myPositionChange into the app's table using the
     * single-address variants, then deletes it from the system stores. It never touches
     * isDeleteSmsCallLog.
     */
    public class AsynAddContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter.getInstance(ContactLockedActivity.this);
            ContactObject object = myAdapter.getItem(myPositionChange).first;
            String address = object.getAddress();
            SMSThread smsThread = SMSThread.getInstance(ContactLockedActivity.this);
            CallLogThread callLogThread = CallLogThread.getInstance(ContactLockedActivity.this);

            ArrayList<SmsCalLogObject> arraySms = smsThread.getAllSMSByAddress(address);
            mTable.addArraySmsWithSingleAddress(arraySms);
            smsThread.deleteSMS(address);

            ArrayList<SmsCalLogObject> arrayCallLog = callLogThread
                    .getAllCallLogByAddress(address);

            mTable.addArrayCallLogWithSingleAddress(arrayCallLog);
            callLogThread.deleteCallLog(address);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            new ASynLocked().execute();
        }
    }

    /**
     * Runs changeTypeContact off the UI thread, then mirrors the result in the list without
     * waiting for a full reload.
     */
    public class ASynChangeTypeContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            changeTypeContact();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // The new type is set on the adapter item at the stored index so its row redraws at
            // once.
            ContactObject object = myAdapter.getItem(myPositionChange).first;
            object.setType(myTypeChange);
            myAdapter.notifyDataSetChanged();
            if (myTypeChange == 1) {
                showDialogAddPrivateContact();
            } else {
                // For types 2 and 3, a pair with no entry leaves the list; changeTypeContact
                // removes the database row only for type 2.
                if (myContactChange.second == null) {
                    myAdapter.remove(myContactChange);
                    myAdapter.notifyDataSetChanged();
                }

            }

            // Switches between the list and the empty message depending on what is left.
            if (myAdapter.getCount() > 0) {
                myTvMessage.setVisibility(View.GONE);
                myLvContact.setVisibility(View.VISIBLE);
            } else {
                myTvMessage.setVisibility(View.VISIBLE);
                myLvContact.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Runs deleteAll in the background, then toasts and reloads.
     */
    public class ASynDeleteContactLocked extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            deleteAll();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shared, so its message is switched to the deleting text here
            // and restored in onPostExecute; otherwise later loads would show the wrong message.
            myProgressDialog.setMessage(getString(R.string.txt_deleting));
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            myProgressDialog.setMessage(getString(R.string.txt_loading));
            Toast.makeText(ContactLockedActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
            new ASynLocked().execute();

        }

    }

    /**
     * Central reload: it rebuilds myArrayContact and myNumContact in the background, then copies
     * them into the adapter and the counters on the UI thread.
     */
    public class ASynLocked extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getAllContact();
            SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(ContactLockedActivity.this);
            myNumContact = table.getAllSMS(PasswordTableAdapter.PASSWORD_CURRENT_ID);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is cleared before refilling, so repeated reloads never duplicate rows.
            myAdapter.clear();
            try {
                // Exceptions from dismiss are swallowed so the refill below still runs.
                if (myProgressDialog != null && myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
            if (myArrayContact.size() > 0) {
                for (Pair<ContactObject, SmsCalLogObject> item : myArrayContact){
                    myAdapter.add(item);
                }
            }
            myAdapter.notifyDataSetChanged();
            // The counter is formatted as a percentage; for example, myNumContact 42 puts "42%"
            // into txt_seekbar and sets the progress to 42.
            myTvSBar.setText(getString(R.string.txt_seekbar,
                    new StringBuilder(String.valueOf(myNumContact)).append("%").toString()));
            mySBar.setProgress(myNumContact);

            if (myAdapter.getCount() > 0) {
                myTvMessage.setVisibility(View.GONE);
                myLvContact.setVisibility(View.VISIBLE);
            } else {
                myTvMessage.setVisibility(View.VISIBLE);
                myLvContact.setVisibility(View.GONE);
            }

            // When the rate dialog is allowed and rating is not yet recorded, the SMS-deletion
            // notice waits for that dialog's onFinish. Otherwise the notice is shown at once. In
            // every path the flag is reset once used.
            if (isRateApp) {
                if (!StoreHL3Dot1.getInstance(ContactLockedActivity.this).getRateApp()) {
                    new CustomDialogRateAppAndSms(ContactLockedActivity.this) {

                        @Override
                        public void onFinish() {
                            if (isDeleteSmsCallLog) {
                                isDeleteSmsCallLog = false;
                                showDialogAndroid4Dot4();
                            }
                        }
                    }.show();
                } else {
                    if (isDeleteSmsCallLog) {
                        isDeleteSmsCallLog = false;
                        showDialogAndroid4Dot4();
                    }
                }
            } else {
                if (isDeleteSmsCallLog) {
                    isDeleteSmsCallLog = false;
                    showDialogAndroid4Dot4();
                }
            }
            // Later reloads may offer the rate dialog unless onActivityResult clears this again.
            isRateApp = true;

        }

    }

    /**
     * Copies each chosen message into the app's table with all its fields, then deletes the system
     * copy by the id held in getNumberIndex.
     */
    public class SynAddSMS extends AsyncTask<ArrayList<SmsCalLogObject>, Void, Void> {

        @Override
        protected Void doInBackground(ArrayList<SmsCalLogObject>... params) {
            ArrayList<SmsCalLogObject> param = params[0];
            SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter.getInstance(ContactLockedActivity.this);
            for (SmsCalLogObject item : param) {
                mTable.addSMS(item.getGroupId(), item.getType(), item.getName(), item.getAddress(),
                        item.getTime(), item.getBodySms(), item.getRead(), item.getState(),
                        item.getNumberIndex());
                int id = deleteSms(item.getNumberIndex());
                // Any message whose delete removed nothing raises the flag; nothing here clears
                // it.
                if (id <= 0) {
                    isDeleteSmsCallLog = true;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialogSaving.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The success toast is shown no matter how many deletes failed; the failure is
            // reported later by ASynLocked's dialog.
            Toast.makeText(ContactLockedActivity.this,
                    getString(R.string.txt_message_imported_successfully), Toast.LENGTH_SHORT)
                    .show();
            try {
                if (myProgressDialogSaving != null && myProgressDialogSaving.isShowing())
                    myProgressDialogSaving.dismiss();
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
            new ASynLocked().execute();
        }

    }

    /**
     * Label plus drawable name for one dialog row; toString returns the label, which ArrayAdapter
     * shows as the row text.
     */
    public class Item {
        public final String text;
        public final String icon;

        public Item(String text, String icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Deletes one message from the system SMS provider and returns the number of rows removed, or
     * -1 if the call throws. On Android 4.4 and later the provider ignores deletes from an app
     * that is not the default SMS app, so 0 is the usual result there.
     */
    public int deleteSms(int smsId) {
        int i = -1;
        try {
            Uri deleteUri = Uri.parse("content://sms/" + smsId);
            i = getContentResolver().delete(deleteUri, null, null);
        } catch (Exception e) {
        }

        return i;

    }

	/**
	 * Handles the upgrade button registered in addListeners by opening the purchase screen; other
	 * views are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrate:
			startActivity(new Intent(ContactLockedActivity.this, InAppPurchasesActivity.class));
			break;

		default:
			break;
		}
		
	}

}
