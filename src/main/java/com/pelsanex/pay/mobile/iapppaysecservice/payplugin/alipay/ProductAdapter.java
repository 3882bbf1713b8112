/*
 * Shows a list of products as rows built in code, each a vertical LinearLayout holding title, body
 * and price TextViews. A holder stored in the row's tag lets recycled rows skip building views
 * again. The product list passed in is kept as given, and getCount reads its size.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

	private ArrayList<ProductList.Product> items = null;

	private class ProductRowHolder 
	{
		TextView titleView;
		TextView bodyView;
		TextView priceView;
	}
	
	public ProductAdapter(Context context, ArrayList<ProductList.Product> products)
	{
		items = products;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row gets fresh TextViews and a holder in its tag; a recycled row gets the holder back
	 * from its tag. Both paths then fill the texts from the product at pos.
	 */
	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		ProductRowHolder itemView = null;
		if (view == null)
		{
			itemView = new ProductRowHolder();
			LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(itemView.titleView = new TextView(parent.getContext()));
			row.addView(itemView.bodyView = new TextView(parent.getContext()));
			row.addView(itemView.priceView = new TextView(parent.getContext()));
			row.setTag(itemView);
			view = row;
		}
		else
		{
			itemView = (ProductRowHolder)view.getTag();
		}
	
		itemView.titleView.setText(items.get(pos).subject);
		itemView.bodyView.setText(items.get(pos).body);
		itemView.priceView.setText(items.get(pos).priceText);
	
		return view;
	}
	

	
}
