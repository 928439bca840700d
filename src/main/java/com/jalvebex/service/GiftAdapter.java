package com.jalvebex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sytara.adapter.BaseViewHolder;
import com.sytara.view.SytaraGetView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List adapter of the gift centre. When there are banners, the first row is a banner that turns
 * to the next picture every few seconds; every other row shows one gift with a claim button and,
 * for share, invite and evaluate gifts, a second button for that action. Button taps and banner
 * taps are reported to the {@link OnButtonClickListener}.
 */
public class GiftAdapter extends BaseAdapter {

	/**
	 * What the gift centre does when a row's button or the banner is tapped.
	 */
	public interface OnButtonClickListener {
		void get(Gift gift);

		void share(Gift gift);

		void invite(Gift gift);

		void evaluate(Gift gift);

		void bannerClick(Banner banner);
	}

	/**
	 * The type values must stay 0 and 1, because ListView needs getItemViewType to be below
	 * getViewTypeCount, which is 2.
	 */
	private static final int TYPE_BANNER = 0;
	private static final int TYPE_GIFT = 1;
	/** Time each banner picture stays before the next one shows. */
	private static final long BANNER_PERIOD = 3000;

	private Context mContext;
	private OnButtonClickListener mListener;
	private List<Banner> mBannerList = new ArrayList<Banner>();
	private List<Gift> mGiftList = new ArrayList<Gift>();

	private View mBannerView;
	private ViewFlipper mFlipper;
	private LinearLayout mDotLayout;
	private Timer mTimer;
	/**
	 * The handler is bound to the main looper, so timer ticks posted to it can change views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public GiftAdapter(Context context, OnButtonClickListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	/**
	 * Replaces the banners and gifts shown. Either list may be null, which shows none of that
	 * kind.
	 */
	public void setDataAndRefresh(List<Banner> bannerList, List<Gift> giftList) {
		closeTimerIfExist();
		// The banner view is dropped so that the next getView builds it again from the new list.
		// The old timer was cancelled on the line above.
		mBannerView = null;
		mBannerList = bannerList != null ? bannerList : new ArrayList<Banner>();
		mGiftList = giftList != null ? giftList : new ArrayList<Gift>();
		notifyDataSetChanged();
	}

	/**
	 * Stops the banner from turning; called when the gift centre closes.
	 */
	public void closeTimerIfExist() {
		if (mTimer != null) {
			// cancel() stops further ticks. A tick already posted to mHandler is dropped by the
			// mTimer check in its runnable.
			mTimer.cancel();
			mTimer = null;
		}
	}

	private boolean hasBanner() {
		return mBannerList.size() > 0;
	}

	@Override
	public int getCount() {
		// Example: 2 banners and 5 gifts give 6 rows, the banner row plus five gift rows.
		return (hasBanner() ? 1 : 0) + mGiftList.size();
	}

	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) == TYPE_BANNER) {
			// For the banner row the item is the whole banner list, not a single Banner. Only the
			// gift branch of getView casts the item to Gift.
			return mBannerList;
		}
		// Gifts move down one row when the banner takes row 0, so row 3 shows gift 2.
		return mGiftList.get(hasBanner() ? position - 1 : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (hasBanner() && position == 0) ? TYPE_BANNER : TYPE_GIFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_BANNER) {
			// The banner row is built once and kept, so its turning picture is not restarted
			// each time the list redraws.
			if (mBannerView == null) {
				mBannerView = createBannerView(parent);
			}
			return mBannerView;
		}

		// A recycled convertView is always a gift row, because the banner row has its own view
		// type and is never recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(SytaraGetView.getLayoutId(mContext, "item_gift"), parent, false);
		}
		final Gift gift = (Gift) getItem(position);

		TextView tv_title = (TextView) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "tv_title"));
		TextView tv_desc = (TextView) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "tv_desc"));
		TextView tv_remark = (TextView) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "tv_remark"));
		Button btn_get = (Button) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "btn_get"));
		Button btn = (Button) BaseViewHolder.get(convertView, SytaraGetView.findViewIdByName(mContext, "btn"));

		tv_title.setText(gift.getTitle());
		tv_desc.setText(gift.getDescription());
		tv_remark.setText(gift.getRemark());

		// The listener is set again on every bind, so a recycled row never claims the gift it
		// showed before.
		btn_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.get(gift);
				}
			}
		});

		// The second button depends on the gift type's prefix, as JSONUtils.getGiftList reads it:
		// sha = share, inv = invite, eva = evaluate. Other gifts are only claimed.
		String type = gift.getGiftType();
		if (type != null && type.startsWith("sha")) {
			// Made visible each time, because a recycled row may have been hidden by the last
			// branch.
			btn.setVisibility(View.VISIBLE);
			btn.setText(SytaraGetView.findStringIdByName(mContext, "gift_btn_share_text"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.share(gift);
					}
				}
			});
		} else if (type != null && type.startsWith("inv")) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(SytaraGetView.findStringIdByName(mContext, "gift_btn_invite_text"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.invite(gift);
					}
				}
			});
		} else if (type != null && type.startsWith("eva")) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(SytaraGetView.findStringIdByName(mContext, "gift_btn_eva_text"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.evaluate(gift);
					}
				}
			});
		} else {
			// The listener is cleared as well, so a hidden recycled row holds no action for an
			// earlier gift.
			btn.setOnClickListener(null);
			btn.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Builds the banner row: one picture per banner in a flipper, with a dot per picture below
	 * it. With more than one banner a timer turns to the next picture.
	 */
	private View createBannerView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(SytaraGetView.getLayoutId(mContext, "item_banner"), parent, false);
		mFlipper = (ViewFlipper) view.findViewById(SytaraGetView.findViewIdByName(mContext, "viewPager"));
		mDotLayout = (LinearLayout) view.findViewById(SytaraGetView.findViewIdByName(mContext, "lay_dot"));

		for (int i = 0; i < mBannerList.size(); i++) {
			final Banner banner = mBannerList.get(i);
			ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(SytaraGetView.getLayoutId(mContext, "view_banner"), mFlipper, false);
			// Picasso refuses an empty path, so a banner without a picture stays blank.
			if (!TextUtils.isEmpty(banner.getImgurl())) {
				Picasso.with(mContext).load(banner.getImgurl()).into(iv);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.bannerClick(banner);
					}
				}
			});
			mFlipper.addView(iv);

			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp: 4 px on each side of a dot.
			lp.leftMargin = 4;
			lp.rightMargin = 4;
			mDotLayout.addView(dot, lp);
		}
		refreshDots();

		// With a single banner no timer is made, and the picture never turns.
		if (mBannerList.size() > 1) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer runs on its own thread; the views change on the main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// mTimer is null once closeTimerIfExist has run. A tick already posted
							// then changes nothing.
							if (mFlipper != null && mTimer != null) {
								mFlipper.showNext();
								refreshDots();
							}
						}
					});
				}
			}, BANNER_PERIOD, BANNER_PERIOD);
		}
		return view;
	}

	private void refreshDots() {
		// Dots match the flipper's children by index, because both were added in the same loop.
		int current = mFlipper.getDisplayedChild();
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			ImageView dot = (ImageView) mDotLayout.getChildAt(i);
			dot.setImageResource(SytaraGetView.findDrawableIdByName(mContext,
					i == current ? "banner_dot_selected" : "banner_dot_unselected"));
		}
	}
}
