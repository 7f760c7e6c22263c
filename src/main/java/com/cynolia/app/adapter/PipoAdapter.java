/*
 * Holds a list of row Bundles and gives per-row data only: getItem returns the "extra" string,
 * getItemId parses the "id" string, and getView returns no view. setList swaps the list reference,
 * and getCount reads whichever list was set last.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PipoAdapter extends BaseAdapter {

	ArrayList<Bundle> list = new ArrayList<Bundle>();
	LayoutInflater inflater;
	Context context;

	public PipoAdapter(ArrayList<Bundle> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).getString("extra");
	}

	@Override
	public long getItemId(int position) {
		// "42" gives 42, and an absent id gives 0. A non-numeric id throws NumberFormatException.
		String id = list.get(position).getString("id");
		int result = 0;
		if (id != null) {
			result=Integer.parseInt(id);
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public ArrayList<Bundle> getList() {
		return list;
	}

	public void setList(ArrayList<Bundle> list) {
		this.list = list;
	}

}
