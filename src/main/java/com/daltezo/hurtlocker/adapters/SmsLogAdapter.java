package com.daltezo.hurtlocker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.ListContactActivity;
import com.daltezo.hurtlocker.ListSmsLogActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Utilities;

import java.util.ArrayList;

/**
 * One row per number, with its photo and a check box: the numbers of the phone's SMS
 * (ListSmsLogActivity) or of its contacts (ListContactActivity).
 */
public class SmsLogAdapter extends ArrayAdapter<SmsCalLogObject> {
	private Context myContext;
	private ArrayList<Integer> myArrayChecked = new ArrayList<Integer>();
	private int myType;

	public SmsLogAdapter(Context context, ArrayList<SmsCalLogObject> arraySms, int type) {
		super(context, R.layout.activity_number_item, arraySms);
		myContext = context;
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
		viewHolder.tvTime.setText(object.getBodySms());
		Bitmap bm = Utilities.bitmapFromByteArray(object.getAvatarByte());
		if (bm != null) {
			viewHolder.imgAvatar.setImageBitmap(bm);
		} else {
			viewHolder.imgAvatar.setImageResource(R.drawable.ic_avatar_contact);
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
				if (myContext instanceof ListSmsLogActivity) {
					((ListSmsLogActivity) myContext).resetButtonNext();
				} else if (myContext instanceof ListContactActivity) {
					((ListContactActivity) myContext).resetButtonNext();
				}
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
