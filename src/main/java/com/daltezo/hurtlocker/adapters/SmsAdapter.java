package com.daltezo.hurtlocker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltezo.hurtlocker.ListSmsActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The phone's SMS with a check box each; the searched text is marked in the body. */
public class SmsAdapter extends ArrayAdapter<SmsCalLogObject> {
	private ListSmsActivity myActivity;
	private ArrayList<Integer> myArrayChecked = new ArrayList<Integer>();
	private HashMap<String, String> myNames = new HashMap<String, String>();

	public SmsAdapter(Context context, ArrayList<SmsCalLogObject> arraySms) {
		super(context, R.layout.activity_sms_item, arraySms);
		myActivity = (ListSmsActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_sms_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvBody = (TextView) convertView.findViewById(R.id.tv_body);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SmsCalLogObject object = getItem(position);
		String address = object.getAddress();
		if (!myNames.containsKey(address)) {
			myNames.put(address, myActivity.getContactName(myActivity, address));
		}
		viewHolder.tvName.setText(myNames.get(address));
		viewHolder.tvDate.setText(myActivity.getDate(object.getTime()));
		String body = object.getBodySms();
		String search = myActivity.getTextSearch();
		int start = search.length() > 0 ? body.toUpperCase().indexOf(search.toUpperCase()) : -1;
		if (start >= 0) {
			SpannableString text = new SpannableString(body);
			text.setSpan(new ForegroundColorSpan(Color.parseColor("#f25d62")), start, start + search.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tvBody.setText(text);
		} else {
			viewHolder.tvBody.setText(body);
		}
		viewHolder.cb.setChecked(myArrayChecked.contains(position));

		final int postion = position;
		View.OnClickListener check = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myArrayChecked.contains(postion)) {
					myArrayChecked.remove((Integer) postion);
				} else {
					myArrayChecked.add(postion);
				}
				viewHolder.cb.setChecked(myArrayChecked.contains(postion));
				myActivity.resetButtonNext();
			}
		};
		viewHolder.cb.setOnClickListener(check);
		convertView.setOnClickListener(check);
		return convertView;
	}

	public ArrayList<Integer> getArrayChecks() {
		return myArrayChecked;
	}

	public int getCountChecked() {
		return myArrayChecked.size();
	}

	public void clearChecked() {
		myArrayChecked.clear();
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvDate;
		TextView tvBody;
		CheckBox cb;
	}
}
