/*
 * Binds a list of name-and-flag pairs to rows inflated from the layout resource given to the
 * constructor. That layout must hold an ImageView with android.R.id.icon and a TextView with
 * android.R.id.text1. The drop-down list reuses the same row builder, so the closed spinner and
 * its open list show identical rows.
 */
package com.ralbetec.payment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The language spinner's rows: a flag and a name each.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<LanguageSpinnerAdapter.RalbetecLanguage> {
	private int resource;

	public LanguageSpinnerAdapter(Context context, int resource, List<RalbetecLanguage> langs) {
		super(context, resource, langs);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the spinner passes one; otherwise it inflates a new row
		// without attaching it, which the spinner then attaches itself.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		RalbetecLanguage lang = getItem(position);
		((ImageView) row.findViewById(android.R.id.icon)).setImageResource(lang.getFlag());
		((TextView) row.findViewById(android.R.id.text1)).setText(lang.getName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	public static class RalbetecLanguage {
		private String name;
		private int flag;

		public RalbetecLanguage(String name, int flag) {
			this.name = name;
			this.flag = flag;
		}

		public String getName() {
			return name;
		}

		public int getFlag() {
			return flag;
		}
	}
}
