package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltezo.hurtlocker.adapters.PrivateContactAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.thread.CallLogThread;
import com.daltezo.hurtlocker.controls.thread.CheckContactThread;
import com.daltezo.hurtlocker.controls.thread.SMSThread;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.services.SmsSendService;
import com.daltezo.hurtlocker.utils.StoreCatchContact;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialogSMS50;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The SMS and call-log vault, job by job, through its screens. */
@RunWith(RobolectricTestRunner.class)
public class ContactsVaultTest {

	static final int PW = 1;

	Application mApp;
	ContactsPhoneStore mPhone;
	PrivateContactTableAdapter mContacts;
	SmsCallLogTableAdapter mLogs;

	@Before
	public void setUp() {
		// Background work runs at once; results come with the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		PasswordTableAdapter.PASSWORD_CURRENT_ID = PW;
		mContacts = PrivateContactTableAdapter.getInstance(mApp);
		mLogs = SmsCallLogTableAdapter.getInstance(mApp);
		mContacts.clear();
		mLogs.clear();
		mPhone = new ContactsPhoneStore();
		// The phone readers keep the application they met first: let them meet this test's one
		for (Class<?> reader : new Class<?>[] { SMSThread.class, CallLogThread.class, CheckContactThread.class }) {
			ReflectionHelpers.setStaticField(reader, "instance", null);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands a finished child's result to the activity that started it. */
	static void answer(Activity parent, Intent request, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static void clickRow(ListView lv, int position) {
		lv.getAdapter().getView(position, null, lv).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static List<String> names(ContactLockedActivity cla) {
		ListView lv = (ListView) cla.findViewById(R.id.lv_contact);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((Pair<ContactObject, SmsCalLogObject>) lv.getAdapter().getItem(i)).first.getName());
		}
		return names;
	}

	ContactLockedActivity openVault() {
		return Robolectric.buildActivity(ContactLockedActivity.class).setup().get();
	}

	/** The vault's contact of this number, with its kept SMS and calls, newest first. */
	List<SmsCalLogObject> kept(String address) {
		return mLogs.getAllByGroupId(mContacts.getContactIdByAddress(address, PW));
	}

	@Test
	public void vaultListsContactsByNewestSmsOrCallAndReloadsOnTheBroadcast() {
		long ann = mContacts.addContact("0911111111", "Ann", 2, PW);
		long bob = mContacts.addContact("0922222222", "Bob", 2, PW);
		long cat = mContacts.addContact("0933333333", "Cat", 1, PW);
		mLogs.addSMS((int) ann, 1, "", "0911111111", 1000, "hi", 1, -1, 5);
		mLogs.addCallog((int) bob, 1, "", "0922222222", 3000, 60, 1, 0, 6);

		ContactLockedActivity cla = openVault();
		assertEquals(Arrays.asList("Bob", "Ann", "Cat"), names(cla));
		assertEquals("Stored messages: 1%", text(cla, R.id.tv_seekbar));

		// A new SMS of Cat came in: the broadcast clears notification 0 and reloads
		mLogs.addSMS((int) cat, 1, "", "0933333333", 5000, "new", 0, -1, 7);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, new Notification());
		cla.sendBroadcast(new Intent(ContactLockedActivity.ACTION_SMS_CALL_LOG));
		idle();
		assertEquals(Arrays.asList("Cat", "Bob", "Ann"), names(cla));
		assertEquals("Stored messages: 2%", text(cla, R.id.tv_seekbar));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void chosenSmsGoIntoTheVaultAndLeaveThePhone() {
		mPhone.addSms("0911111111", 1000, "see you");
		mPhone.addSms("0922222222", 2000, "secret");
		mPhone.addSms("0922222222", 3000, "more secret");

		ContactLockedActivity cla = openVault();
		shadowOf(cla).clickMenuItem(R.id.action_add);
		Intent toAdd = shadowOf(cla).getNextStartedActivity();
		AddContactActivity add = open(AddContactActivity.class, toAdd);
		add.findViewById(R.id.btn_hiden_message).performClick();
		Intent toList = shadowOf(add).getNextStartedActivity();
		ListSmsActivity list = open(ListSmsActivity.class, toList);

		// The search keeps the messages that hold the text; both secret ones are chosen
		((EditText) list.findViewById(R.id.edt_search)).setText("SECRET");
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lv_sms);
		assertEquals(2, lv.getAdapter().getCount());
		clickRow(lv, 0);
		clickRow(lv, 1);
		assertEquals("Import(2)", text(list, R.id.tv_next));
		list.findViewById(R.id.btn_next).performClick();
		idle();
		answer(add, toList, list);
		answer(cla, toAdd, add);

		assertEquals("The messages are now hidden.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("0922222222"), names(cla));
		List<SmsCalLogObject> kept = kept("0922222222");
		assertEquals(2, kept.size());
		assertEquals("more secret", kept.get(0).getBodySms());
		assertEquals(1, mPhone.sms.count());
	}

	@Test
	public void smsHiddenFromTheListLeaveItsSearch() {
		mPhone.addSms("0911111111", 1000, "secret one");
		mPhone.addSms("0922222222", 2000, "secret two");
		ListSmsActivity list = Robolectric.buildActivity(ListSmsActivity.class).setup().get();
		clickRow((ListView) list.findViewById(R.id.lv_sms), 0);
		shadowOf(list).clickMenuItem(R.id.action_add);
		idle();

		((EditText) list.findViewById(R.id.edt_search)).setText("SECRET");
		idle();
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_sms)).getAdapter().getCount());
	}

	@Test
	public void smsTheSystemWillNotDeleteStaysListed() {
		mPhone.addSms("0911111111", 1000, "secret");
		mPhone.sms.refuseDelete = true;
		ListSmsActivity list = Robolectric.buildActivity(ListSmsActivity.class).setup().get();
		clickRow((ListView) list.findViewById(R.id.lv_sms), 0);
		shadowOf(list).clickMenuItem(R.id.action_add);
		idle();

		assertEquals(1, mPhone.sms.count());
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_sms)).getAdapter().getCount());
	}

	@Test
	public void contactPickedFromThePhoneBringsAllItsSmsAndCallsUnderAnyFormOfItsNumber() {
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("vn");
		mPhone.addContact("Bob", "0987654321");
		mPhone.addContact("Ann", "0912 345 678");
		mPhone.addSms("+84912345678", 1000, "hello");
		mPhone.addSms("0987654321", 1500, "not Ann");
		mPhone.addCall("0912345678", 2000, 30);

		ContactLockedActivity cla = openVault();
		shadowOf(cla).clickMenuItem(R.id.action_add);
		Intent toAdd = shadowOf(cla).getNextStartedActivity();
		AddContactActivity add = open(AddContactActivity.class, toAdd);
		add.findViewById(R.id.btn_from_contact).performClick();
		Intent toList = shadowOf(add).getNextStartedActivity();
		ListContactActivity list = open(ListContactActivity.class, toList);
		clickRow((ListView) list.findViewById(R.id.lv_contact), 0);
		list.findViewById(R.id.btn_next).performClick();
		idle();
		answer(add, toList, list);
		answer(cla, toAdd, add);

		assertEquals("The contact's messages and calls are now hidden.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Ann"), names(cla));
		List<SmsCalLogObject> kept = kept("0912 345 678");
		assertEquals(2, kept.size());
		assertNull(kept.get(0).getBodySms());
		assertEquals(30, kept.get(0).getDurationCallLog());
		assertEquals("hello", kept.get(1).getBodySms());
		assertEquals(1, mPhone.sms.count());
		assertEquals(0, mPhone.calls.count());
	}

	@Test
	public void callLogAndSmsLogPickersOfferEachNumberOnceAndReturnTheChosenOnes() {
		mPhone.addCall("0911111111", 1000, 10);
		mPhone.addCall("0911111111", 2000, 20);
		mPhone.addCall("0922222222", 3000, 30);
		mPhone.addSms("0933333333", 4000, "a");
		mPhone.addSms("0933333333", 5000, "b");

		ListCallLogActivity calls = Robolectric.buildActivity(ListCallLogActivity.class).setup().get();
		ListView lv = (ListView) calls.findViewById(R.id.lv_call_log);
		assertEquals(2, lv.getAdapter().getCount());
		clickRow(lv, 1);
		calls.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(calls).getResultCode());
		assertEquals(2, shadowOf(calls).getResultIntent().getIntExtra("TYPE", -1));

		ListSmsLogActivity sms = Robolectric.buildActivity(ListSmsLogActivity.class).setup().get();
		lv = (ListView) sms.findViewById(R.id.lv_contact);
		assertEquals(1, lv.getAdapter().getCount());
		clickRow(lv, 0);
		sms.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());

		// Each chosen number is now a hidden contact (type 2); the phone keeps its logs until the vault takes them
		assertTrue(mContacts.checkContactByAddress("0911111111", PW));
		assertTrue(mContacts.checkContactByAddress("0933333333", PW));
		assertFalse(mContacts.checkContactByAddress("0922222222", PW));
		assertEquals(2, mContacts.getAllContactWithPair(PW).get(0).first.getType());
		assertEquals(3, mPhone.calls.count());
	}

	@Test
	public void typedNumberTakesItsSmsAndCallsIntoTheVault() {
		mPhone.addSms("0944444444", 1000, "typed");
		mPhone.addCall("0944444444", 2000, 5);

		ContactLockedActivity cla = openVault();
		shadowOf(cla).clickMenuItem(R.id.action_add);
		Intent toAdd = shadowOf(cla).getNextStartedActivity();
		AddContactActivity add = open(AddContactActivity.class, toAdd);
		add.findViewById(R.id.btn_input).performClick();
		Intent toInput = shadowOf(add).getNextStartedActivity();
		InputManuallyActivity input = open(InputManuallyActivity.class, toInput);
		((EditText) input.findViewById(R.id.edt_phone)).setText("0944444444");
		input.findViewById(R.id.btn_next).performClick();
		idle();
		answer(add, toInput, input);
		answer(cla, toAdd, add);

		assertEquals(Arrays.asList("0944444444"), names(cla));
		assertEquals(2, kept("0944444444").size());
		assertEquals(0, mPhone.sms.count() + mPhone.calls.count());
	}

	@Test
	public void privateContactIsAddedWithItsSmsThenRenamed() {
		mPhone.addSms("0955555555", 1000, "private");

		ContactLockedActivity cla = openVault();
		shadowOf(cla).clickMenuItem(R.id.action_private_contact);
		Intent toPrivate = shadowOf(cla).getNextStartedActivity();
		PrivateContactActivity pca = open(PrivateContactActivity.class, toPrivate);
		shadowOf(pca).clickMenuItem(R.id.action_add);
		Intent toNew = shadowOf(pca).getNextStartedActivity();
		AddPrivateContactactivity apc = open(AddPrivateContactactivity.class, toNew);
		((EditText) apc.findViewById(R.id.ed_name)).setText("Eve");
		((EditText) apc.findViewById(R.id.ed_phone)).setText(" 0955555555 ");
		apc.findViewById(R.id.btn_save).performClick();
		idle();
		answer(pca, toNew, apc);

		ListView lv = (ListView) pca.findViewById(R.id.lv_private_contact);
		assertEquals(1, lv.getAdapter().getCount());
		ContactObject eve = (ContactObject) lv.getAdapter().getItem(0);
		assertEquals(1, eve.getType());
		assertEquals("0955555555", eve.getAddress());
		assertEquals(1, kept("0955555555").size());
		assertEquals(0, mPhone.sms.count());

		// A tap edits it; the edit comes back cancelled with "CONTACT" and the list reloads
		clickRow(lv, 0);
		Intent toEdit = shadowOf(pca).getNextStartedActivity();
		assertTrue(toEdit.getBooleanExtra("EDIT", false));
		apc = open(AddPrivateContactactivity.class, toEdit);
		((EditText) apc.findViewById(R.id.ed_name)).setText("Eva");
		apc.findViewById(R.id.btn_save).performClick();
		answer(pca, toEdit, apc);
		assertEquals("Eva", ((ContactObject) lv.getAdapter().getItem(0)).getName());
	}

	@Test
	public void privateContactsChosenAfterALongPressLeaveTheListAndOnlyThoseWithAHistoryStay() {
		long eve = mContacts.addContact("0955555555", "Eve", 1, PW);
		mContacts.addContact("0966666666", "Fay", 1, PW);
		mLogs.addSMS((int) eve, 1, "", "0955555555", 1000, "kept", 1, -1, 1);
		PrivateContactActivity pca = Robolectric.buildActivity(PrivateContactActivity.class).setup().get();
		ListView lv = (ListView) pca.findViewById(R.id.lv_private_contact);
		assertEquals(2, lv.getAdapter().getCount());

		shadowOf(lv).populateItems();
		lv.getChildAt(0).performLongClick();
		clickRow(lv, 1);
		assertEquals("Remove(2)", text(pca, R.id.tv_remove));
		pca.findViewById(R.id.btn_remove).performClick();
		idle();

		assertEquals(0, lv.getAdapter().getCount());
		List<Pair<ContactObject, SmsCalLogObject>> left = mContacts.getAllContactWithPair(PW);
		assertEquals(1, left.size());
		assertEquals("Eve", left.get(0).first.getName());
		assertEquals(2, left.get(0).first.getType());
	}

	static ContactObject contact(long id, String name, boolean photo) {
		ContactObject c = new ContactObject();
		c.setId(id);
		c.setName(name);
		c.setAddress("09" + id);
		if (photo) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			c.setAvatarByte(png.toByteArray());
		}
		return c;
	}

	/** Waits for a background avatar load to post its result, then runs it. */
	static void awaitAvatar() throws InterruptedException {
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		idle();
	}

	@Test
	public void recycledPrivateContactRowKeepsItsOwnAvatar() throws Exception {
		PrivateContactActivity pca = Robolectric.buildActivity(PrivateContactActivity.class).setup().get();
		PrivateContactAdapter adapter = new PrivateContactAdapter(pca,
				new ArrayList<ContactObject>(Arrays.asList(contact(1, "Ann", true), contact(2, "Bob", false))));
		ListView lv = (ListView) pca.findViewById(R.id.lv_private_contact);
		View row = adapter.getView(0, null, lv);
		// The row is reused for Bob, who has no photo, while Ann's photo still loads
		adapter.getView(1, row, lv);
		awaitAvatar();
		ImageView avatar = (ImageView) row.findViewById(R.id.img_avatar);
		assertEquals(R.drawable.ic_avatar_contact, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void privateContactAvatarLoaderThreadsEndWhenIdle() throws Exception {
		PrivateContactActivity pca = Robolectric.buildActivity(PrivateContactActivity.class).setup().get();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		PrivateContactAdapter adapter = new PrivateContactAdapter(pca,
				new ArrayList<ContactObject>(Arrays.asList(contact(1, "Ann", true))));
		adapter.getView(0, null, (ListView) pca.findViewById(R.id.lv_private_contact));
		awaitAvatar();
		Thread.sleep(500);
		List<Thread> idleLoaders = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("ScheduledThreadPoolExecutor")) {
				idleLoaders.add(t.getKey());
			}
		}
		assertEquals(new ArrayList<Thread>(), idleLoaders);
	}

	/** Long-presses a vault row and picks an item of its action list. */
	static void longPressAndPick(ContactLockedActivity cla, int row, int item) {
		ListView lv = (ListView) cla.findViewById(R.id.lv_contact);
		lv.getAdapter().getView(row, null, lv).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		idle();
	}

	@Test
	public void longPressMakesAContactPrivateUndoesItAndDeletesItsHistory() {
		long bob = mContacts.addContact("0922222222", "Bob", 2, PW);
		mLogs.addSMS((int) bob, 1, "", "0922222222", 1000, "old", 1, -1, 1);
		mPhone.addSms("0922222222", 2000, "still on the phone");
		ContactLockedActivity cla = openVault();

		// Make private, and take the SMS still on the phone
		longPressAndPick(cla, 0, 2);
		confirm();
		assertEquals(1, mContacts.getAllContactWithPair(PW).get(0).first.getType());
		assertEquals(2, kept("0922222222").size());
		assertEquals(0, mPhone.sms.count());

		// Remove private: back to type 2, kept because it has a history
		longPressAndPick(cla, 0, 2);
		confirm();
		assertEquals(2, mContacts.getAllContactWithPair(PW).get(0).first.getType());

		// Delete the entire history: a type-2 contact goes with it
		longPressAndPick(cla, 0, 3);
		confirm();
		assertEquals(0, mContacts.getAllContactWithPair(PW).size());
		assertEquals(0, mLogs.getAllByGroupId(bob).size());
		assertEquals(0, names(cla).size());
	}

	@Test
	public void rowTapShowsThatContactsHiddenSmsAndCalls() {
		long ann = mContacts.addContact("0911111111", "Ann", 2, PW);
		long bob = mContacts.addContact("0922222222", "Bob", 2, PW);
		mLogs.addSMS((int) ann, 2, "", "0911111111", 1000, "sent by me", 1, -1, 1);
		mLogs.addCallog((int) ann, 3, "", "0911111111", 2000, 0, 1, 0, 2);
		mLogs.addSMS((int) bob, 1, "", "0922222222", 500, "Bob's", 1, -1, 3);

		ContactLockedActivity cla = openVault();
		clickRow((ListView) cla.findViewById(R.id.lv_contact), 0);
		Intent toDetail = shadowOf(cla).getNextStartedActivity();
		assertEquals("Ann", ((ContactObject) toDetail.getSerializableExtra("CONTACT")).getName());
		DetailContactLockedActivity detail = open(DetailContactLockedActivity.class, toDetail);

		ListView lv = (ListView) detail.findViewById(R.id.lv_detail);
		assertEquals(2, lv.getAdapter().getCount());
		android.view.View call = lv.getAdapter().getView(0, null, lv);
		assertEquals("Call, 0 s", ((TextView) call.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) call.findViewById(android.R.id.text2)).getText().toString().startsWith("Missed call"));
		android.view.View sms = lv.getAdapter().getView(1, null, lv);
		assertEquals("sent by me", ((TextView) sms.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) sms.findViewById(android.R.id.text2)).getText().toString().startsWith("Sent"));
	}

	@Test
	public void secureSmsNoticeIsSetOnlyOnceTheUserConfirms() {
		StoreHL3Dot1.getInstance(mApp).setNoticeSMS(false);
		ContactLockedActivity cla = openVault();
		cla.findViewById(R.id.btn_enable).performClick();
		SmsNotificationActivity sna = open(SmsNotificationActivity.class, shadowOf(cla).getNextStartedActivity());

		sna.findViewById(R.id.btn_ok).performClick();
		assertFalse(sna.isFinishing());
		sna.findViewById(R.id.view_confirm).performClick();
		android.app.Dialog important = ShadowDialog.getLatestDialog();
		((CheckBox) important.findViewById(R.id.cb_confirm)).setChecked(true);
		important.findViewById(R.id.btn_ok).performClick();
		assertTrue(((CheckBox) sna.findViewById(R.id.cb_confirm)).isChecked());
		sna.findViewById(R.id.btn_ok).performClick();
		assertTrue(sna.isFinishing());
		assertTrue(StoreHL3Dot1.getInstance(mApp).isNoticeSMS());
	}

	@Test
	public void smsNoticeOkRunsTheCallersAction() {
		CustomDialogSMS50 dialog = new CustomDialogSMS50(Robolectric.buildActivity(Activity.class).setup().get());
		final boolean[] ran = { false };
		dialog.setOnClickOk(() -> ran[0] = true);
		dialog.show();
		dialog.findViewById(R.id.btn_yes).performClick();
		assertTrue(ran[0]);
	}

	@Test
	public void newSmsAndCallsOfHiddenContactsGoIntoTheVaultWhileCatchIsOn() {
		long ann = mContacts.addContact("0911111111", "Ann", 2, PW);
		mLogs.addSMS((int) ann, 1, "", "0911111111", 1000, "kept", 1, -1, 1);
		mPhone.addSms("0911111111", 500, "older, left by the phone");
		StoreCatchContact.getInstance(mApp).setStore(1);
		Robolectric.buildService(SmsSendService.class).create().startCommand(0, 1);

		// Off: nothing moves
		mPhone.addSms("0911111111", 2000, "while off");
		idle();
		assertEquals(1, kept("0911111111").size());

		// On: the SMS newer than the newest kept one, and a new call, move; others stay
		StoreCatchContact.getInstance(mApp).setStore(0);
		mPhone.addSms("0922222222", 3000, "not hidden");
		mPhone.addCall("0911111111", 4000, 12);
		idle();
		List<SmsCalLogObject> kept = kept("0911111111");
		assertEquals(3, kept.size());
		assertEquals(12, kept.get(0).getDurationCallLog());
		assertEquals("while off", kept.get(1).getBodySms());
		// Only the moved ones leave the phone: the older SMS left there stays
		assertEquals(2, mPhone.sms.count());
		assertEquals(0, mPhone.calls.count());

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertTrue(shadowOf(nm).getNotification(0) != null);
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		assertEquals(ContactLockedActivity.ACTION_SMS_CALL_LOG, sent.get(sent.size() - 1).getAction());
	}
}
