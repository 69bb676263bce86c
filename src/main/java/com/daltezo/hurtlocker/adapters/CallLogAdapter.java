package com.daltezo.hurtlocker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.ListCallLogActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** One row per number of the phone's call log, with a check box each. */
@SuppressLint("SimpleDateFormat")
public class CallLogAdapter extends ArrayAdapter<SmsCalLogObject> {
	private ListCallLogActivity myActivity;
	private ArrayList<Integer> myArrayChecked = new ArrayList<Integer>();
	private int myType;

	public CallLogAdapter(Context context, ArrayList<SmsCalLogObject> arrayCallLog, int type) {
		super(context, R.layout.activity_number_item, arrayCallLog);
		myActivity = (ListCallLogActivity) context;
		myType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_number_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SmsCalLogObject object = getItem(position);
		if (object.getName() != null && object.getName().length() > 0) {
			viewHolder.tvName.setText(object.getName());
		} else {
			viewHolder.tvName.setText(object.getAddress());
		}
		viewHolder.tvAddress.setText(object.getAddress());
		viewHolder.tvTime.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(object.getTime())));
		viewHolder.imgAvatar.setImageResource(R.drawable.ic_avatar_contact);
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

	private static class ViewHolder {
		ImageView imgAvatar;
		TextView tvName;
		TextView tvAddress;
		TextView tvTime;
		CheckBox cb;
	}
}
