/*
 * Supplies a list with one row per country, showing its name and its dialling code with a leading
 * plus, and reuses row views through a view holder kept in each row's tag; setCountries swaps the
 * backing list and refreshes the rows.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CountryCode> countries;
	private LayoutInflater inflater;
	
	/**
	 * The list is kept by reference and must not be null, since getCount reads its size.
	 */
	public CountryCodeAdapter(Context context, ArrayList<CountryCode> countries) {
		this.context = context;
        this.countries = countries;
        this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // Ids are positions, so they change whenever the list is replaced.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryViewHolder holder;
		// A new row is inflated without a parent and its views are looked up once and kept in the
		// tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "lib_item_country_code"), null);
			holder = new CountryViewHolder();
			holder.countryItemLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "lib_country_code_item"));
			holder.countryNameView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "lib_country"));
			holder.countryCodeView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "lib_country_code"));
			convertView.setTag(holder);
		} else {
			holder = (CountryViewHolder) convertView.getTag();
		}
		
		String country = countries.get(position).getName();
		String code = countries.get(position).getCode();
		holder.countryNameView.setText(country);
		// A char plus a String concatenates, so code "44" shows as "+44".
		holder.countryCodeView.setText('+' + code);
		
		return convertView;
	}

	/**
	 * Replaces the list reference and tells observers to redraw.
	 */
	public void setCountries(ArrayList<CountryCode> countries) {
		this.countries = countries;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches a row's views so getView skips repeated lookups.
	 */
	static class CountryViewHolder {
		RelativeLayout countryItemLayout;
		TextView countryNameView;
		TextView countryCodeView;
	}

}
