/*
 * Shows a list of coupon rows and lets the user pick at most one, reporting the chosen coupon
 * number to an ICouponSelectListener. init sorts the supplied CouponInfo values, wraps each in a
 * CouponItem row, marks and scrolls to the one matching the given number, and refreshes the
 * adapter. The inner adapter hands those same row views to the ListView. A click toggles the row's
 * selection and, 200 ms later on the main thread, reports the number, or "" when the row was
 * deselected. After one report, further clicks are ignored until init runs again.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CouponManagerView extends ListView
{

	/**
	 * Serves the CouponItem rows themselves as list views, so convertView is never reused and
	 * getItem/getItemId carry no data; clicks are resolved by position instead.
	 */
	private class CouponAdapter extends BaseAdapter {

		public CouponAdapter(Context context)
		{
		
		}
		
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Positions past the list, or any position while items is still null before init, get an
		 * empty placeholder View.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(items != null && position < items.size())
			{
				return items.get(position);
			}
			else
				return new View(context);
		}

	}
	
	public interface ICouponSelectListener
	{
		void OnSelected(String couponNO);
	}

	private final String tag = "VouchersManagerView";

	/**
	 * Static, so every instance shares the density measured by the most recent constructor; it is
	 * 0 until a constructor measures it.
	 */
	private static float density = 0;
	

	private Context context = null;

	List<CouponItem> items = null;
	
	ICouponSelectListener selectListener = null;

	/**
	 * Cleared once a selection has been reported and set again only by init, so each init allows
	 * one reported choice.
	 */
	private boolean selectable = true;
	
	public CouponManagerView(Context context, ICouponSelectListener listener)
	{
		super(context);

		this.context = context;

		this.setBackgroundColor(Color.WHITE);

		// A transparent selector means the list draws no press highlight; selection is shown
		// through CouponItem.setSelected instead.
		this.setSelector(new ColorDrawable(0x0000));

		this.selectListener = listener;

		// The context must be an Activity, since it is cast here; its display density sizes each
		// row at 50 density-independent pixels.
		Activity activity = (Activity) this.context;
		if (activity != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
		}

		this.setDividerHeight(0);

		this.setAdapter(new CouponAdapter(context));

		this.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(selectable)
				{
					if(items != null && items.size() > 0 && position < items.size())
					{
						String selectedCouponNo = "";
						
						try {

							if (position < items.size())
							{
								// Selecting an unselected row clears every other selected row, so
								// at most one stays selected; clicking the selected row deselects
								// it and reports "".
								if (!items.get(position).getSelected())
								{
									selectedCouponNo = items.get(position).mCouponInfo.mCouponNo;
									
									items.get(position).setSelected(true);
									
									for (int i = 0; i < items.size(); ++i)
									{
										CouponItem coupon = items.get(i);
										if (coupon != null)
										{
											if (i != position)
											{
												if (coupon.getSelected())
												{
													coupon.setSelected(false);
												}
											}
										}
									}
									
								}
								else
								{
									selectedCouponNo = "";
									
									items.get(position).setSelected(false);
								}
							}

						}
						catch (Throwable e)
						{
						
						}
						
						// 发出选择代金券事件
						if(selectListener != null)
						{
							// Set before the delayed report so that a quick second tap cannot send
							// a second selection; the report runs 200 ms later on the main looper.
							selectable = false;
							
							final String selectedNo = selectedCouponNo;
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run()
								{											
									selectListener.OnSelected(selectedNo);
								}
							}, 200);
						}
					}					
				}				
			}
		});
	}

	/**
	 * Rebuilds the rows from scratch, so previous rows and their selection are dropped; a null or
	 * empty map leaves an empty list. A non-empty couponNo preselects the matching coupon.
	 */
	public void init(Map< String, CouponInfo> ticketsInfo, String couponNo)
	{
		selectable = true;
		
		items = new ArrayList< CouponItem>();
		items.clear();

		if (ticketsInfo != null && ticketsInfo.size() > 0)
		{
			List TicketsList = new ArrayList<Object>(ticketsInfo.values());
			Collections.sort(TicketsList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return this.compareTickets((CouponInfo) lhs,(CouponInfo) rhs);
				}

				// Coupons with mStatus 0 come before all others. When both statuses are 0 or both
				// are non-zero, the earlier deadline bucket wins, then the smaller mCoin. For
				// example, status 0 against status 1 gives -1, so the status-0 coupon leads
				// whatever its deadline.
				public int compareTickets(CouponInfo lhs, CouponInfo rhs) {
					int result = -1;
					final int LHS_GOOD = -1;
					final int RHS_GOOD = 1;

					if (lhs.mStatus != 0
							|| rhs.mStatus != 0) {
						if (lhs.mStatus == 0) {
							return LHS_GOOD;
						} else if (rhs.mStatus == 0) {
							return RHS_GOOD;
						}
					}

					// Dividing by 3600*24 compares deadlines in 86400-wide buckets, so 90000 and
					// 100000 both give 1 and fall through to the coin comparison.
					long lhsDeadline = lhs.mDeadline / (3600 * 24);
					long rhsDeadline = rhs.mDeadline / (3600 * 24);
					if (lhsDeadline < rhsDeadline) {
						result = LHS_GOOD;
					} else if (lhsDeadline > rhsDeadline) {
						result = RHS_GOOD;
					} else {
						if (lhs.mCoin > rhs.mCoin) {
							result = 1;
						} else if (lhs.mCoin < rhs.mCoin) {
							result = -1;
						} else {
							result = 0;
						}
					}

					return result;
				}
			});

			int pos = -1;
			for (int i = 0; i < TicketsList.size(); i++) {
				CouponInfo paytickets = (CouponInfo) TicketsList.get(i);
				// Row width is taken from this view's layout params, so they must be set before
				// init is called; row height is 50 times the screen density.
				CouponItem item = new CouponItem(context, this.getLayoutParams().width,
						(int) (50 * density), density);
				
				if(!TextUtils.isEmpty(couponNo)) {
					if (couponNo.equals(paytickets.mCouponNo)) {
						item.setSelected(true);
						// pos keeps the last matching index. The scroll is posted 100 ms later on
						// the main looper, so it runs after init has returned and the adapter
						// refresh below has been issued.
						pos = i;
					}
				}
				item.init(paytickets);
				item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(50 * density)));
				items.add(item);
			}
			
			if(pos >= 0)
			{
				final int scrollPos = pos;
				
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run()
					{											
						smoothScrollToPosition(scrollPos);
					}
				}, 100);
				
			}
		}

		if (getAdapter() instanceof BaseAdapter)
		{
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}
}
