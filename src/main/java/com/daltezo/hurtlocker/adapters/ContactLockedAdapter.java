package com.daltezo.hurtlocker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The vault's contacts, each with its newest SMS or call; a tap, a tap on the avatar and a long press go to the host. */
@SuppressLint("SimpleDateFormat")
public class ContactLockedAdapter extends ArrayAdapter<Pair<ContactObject, SmsCalLogObject>> {
	private OnClickItemListener myOnClickItemListener;
	private OnClickAvatarListener myOnClickAvatarListener;
	private OnLongClickListener myOnLongClickListener;

	public ContactLockedAdapter(Context context, ArrayList<Pair<ContactObject, SmsCalLogObject>> arrayContact) {
		super(context, R.layout.activity_contact_item, arrayContact);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_contact_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.imgPrivate = (ImageView) convertView.findViewById(R.id.img_private);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Pair<ContactObject, SmsCalLogObject> item = getItem(position);
		ContactObject contact = item.first;
		if (contact.getName() != null && contact.getName().length() > 0) {
			viewHolder.tvName.setText(contact.getName());
		} else {
			viewHolder.tvName.setText(contact.getAddress());
		}
		Bitmap bm = Utilities.bitmapFromByteArray(contact.getAvatarByte());
		if (bm != null) {
			viewHolder.imgAvatar.setImageBitmap(bm);
		} else {
			viewHolder.imgAvatar.setImageResource(R.drawable.ic_avatar_contact);
		}
		viewHolder.imgPrivate.setVisibility(contact.getType() == 1 ? View.VISIBLE : View.GONE);

		SmsCalLogObject last = item.second;
		if (last != null) {
			viewHolder.tvMessage.setText(getText(getContext(), last));
			viewHolder.tvTime.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(last.getTime())));
		} else {
			viewHolder.tvMessage.setText("");
			viewHolder.tvTime.setText("");
		}

		final int postion = position;
		viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myOnClickAvatarListener != null) {
					myOnClickAvatarListener.onClick(postion);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myOnClickItemListener != null) {
					myOnClickItemListener.onClick(postion);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (myOnLongClickListener != null) {
					myOnLongClickListener.onLongClick(postion);
				}
				return true;
			}
		});
		return convertView;
	}

	/** An SMS's body, or a call's kind and length (a call has no body). */
	public static String getText(Context context, SmsCalLogObject item) {
		if (item.getBodySms() != null) {
			return item.getBodySms();
		}
		return context.getString(R.string.txt_call_log_item, item.getDurationCallLog());
	}

	public void setOnItemClickListener(OnClickItemListener onClickItemListener) {
		myOnClickItemListener = onClickItemListener;
	}

	public void setOnClickAvatarListener(OnClickAvatarListener onClickAvatarListener) {
		myOnClickAvatarListener = onClickAvatarListener;
	}

	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		myOnLongClickListener = onLongClickListener;
	}

	private static class ViewHolder {
		ImageView imgAvatar;
		ImageView imgPrivate;
		TextView tvName;
		TextView tvMessage;
		TextView tvTime;
	}

	public interface OnClickItemListener {
		public void onClick(int position);
	}

	public interface OnClickAvatarListener {
		public void onClick(int position);
	}

	public interface OnLongClickListener {
		public void onLongClick(int position);
	}
}
