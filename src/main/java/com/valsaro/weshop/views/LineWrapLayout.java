/*
 * Lays out tag chips left to right and wraps them onto a new row when the current row has no width
 * left. setDes and setBrand append one styled TextView per list entry, tag each with its index and
 * give each a click listener built from this layout. onMeasure sizes the group by running the wrap
 * rule over the children, and onLayout repeats the same rule to fill lines and lineHeights before
 * placing each child. Every child takes itemSpacing before it horizontally and above it
 * vertically, so the width and height sums in measure and layout must stay the same.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.publish.TagItem;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.TypefaceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签的流式布局
 */
public class LineWrapLayout extends ViewGroup {
	// 按钮的间隔
	private int itemSpacing = 0;

	/**
	 * Parallel lists rebuilt on every onLayout: lines.get(i) holds the children of row i, and
	 * lineHeights.get(i) holds that row's tallest spacing-plus-margin height.
	 */
	private List<Integer> lineHeights = new ArrayList<Integer>();
	private List<List<View>> lines = new ArrayList<List<View>>();

	private Context context;
	private int itemBackground = 0;// item所使用的背景

	public LineWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attribute index 0 is a dimension in px, defaulting to 12dp. Index 1 is a
		// drawable resource, defaulting to background_tag.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.linewarplayout);
		itemSpacing = a.getDimensionPixelSize(0, AppUtils.dpToPx(context, 12));// item的间隔
		itemBackground = a.getResourceId(1, R.drawable.background_tag);// item的背景
		a.recycle();
	}

	public static interface OnItemClickListener {
		public void onClick(View view);
	}

	OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends one chip per entry without removing existing children, so a second call adds more
	 * chips; tags restart at 0 on each call and equal the entry's index in namesList.
	 */
	public void setDes(final List<TagItem.DesInfo> namesList) {
		for (int i = 0; i < namesList.size(); i++) {
			TextView color = new TextView(context);
			color.setTypeface(TypefaceProvider.loadTypeface(getResources()), Typeface.NORMAL);
			color.setTextColor(getResources().getColor(R.color.tag_font));
			color.setPadding(AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 12),
					AppUtils.dpToPx(context, 6));
			color.setText(namesList.get(i).mName);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every chip gets 8dp above it, and only the last one also gets 24dp below, which
			// raises the height of the final row alone.
			if (i == namesList.size() - 1) {
				params.setMargins(0, AppUtils.dpToPx(context, 8), 0, AppUtils.dpToPx(context, 24));
			} else {
				params.setMargins(0, AppUtils.dpToPx(context, 8), 0, 0);
			}
			color.setLayoutParams(params);
			color.setTextSize(14);
			if (itemBackground != 0) {
				color.setBackgroundResource(itemBackground);
			}
			color.setTag(i);
			color.setOnClickListener(new LineWrapItemClickListener(this));
			this.addView(color);

		}
	}

	/**
	 * Builds chips the same way as setDes, but for brand entries and with a different click
	 * listener type.
	 */
	public void setBrand(final List<TagItem.BrandInfo> namesList) {
		for (int i = 0; i < namesList.size(); i++) {
			TextView color = new TextView(context);
			color.setTypeface(TypefaceProvider.loadTypeface(getResources()), Typeface.NORMAL);
			color.setTextColor(getResources().getColor(R.color.tag_font));
			color.setPadding(AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 12),
					AppUtils.dpToPx(context, 6));
			color.setText(namesList.get(i).mName);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == namesList.size() - 1) {
				params.setMargins(0, AppUtils.dpToPx(context, 8), 0, AppUtils.dpToPx(context, 24));
			} else {
				params.setMargins(0, AppUtils.dpToPx(context, 8), 0, 0);
			}
			color.setLayoutParams(params);
			color.setTextSize(14);
			if (itemBackground != 0) {
				color.setBackgroundResource(itemBackground);
			}
			color.setTag(i);
			color.setOnClickListener(new LineWrapChildClickListener(this));
			this.addView(color);

		}
	}

	/**
	 * Children added without their own params get margin-aware params, and the MarginLayoutParams
	 * casts in onMeasure and onLayout depend on that; the LinearLayout.LayoutParams set by setDes
	 * and setBrand also extend MarginLayoutParams.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

		int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		int maxWidth = 0;// wrap_content对应的宽高
		int maxHeight = 0;

		int lineWidth = 0;
		int lineHeight = 0;

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View childView = getChildAt(i);
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
			
			int childWidth = itemSpacing + childView.getMeasuredWidth() + layoutParams.leftMargin
					+ layoutParams.rightMargin;
			int childHeight = itemSpacing + childView.getMeasuredHeight() + layoutParams.topMargin
					+ layoutParams.bottomMargin;
			
			// A child stays on the row while the running width including it still fits. Example:
			// with width 300 and spacing 12, children 100, 120 and 90 px wide with no side margins
			// take 112, 132 and 102; 112 + 132 = 244 fits, but 244 + 102 = 346 does not, so the
			// third child starts row two at 102.
			if (lineWidth + childWidth <= selfWidth) {// 不换行
				lineWidth += childWidth;// 单行已经占用的宽度
				lineHeight = Math.max(lineHeight, childHeight);// 找单行内最大高度
			} else {
				// A child wider than the whole row lands here even on an empty row, so it adds a
				// zero height and then sits alone on its own row.
				maxWidth = Math.max(lineWidth, maxWidth);// 与不同行的占用宽度,进行比较
				maxHeight += lineHeight;// 不同行,高度累加
				// 初始化信息
				lineWidth = childWidth;
				lineHeight = childHeight;
			}

		}

		// The last row never reaches the else branch, so its width and height are added after the
		// loop.
		maxWidth = Math.max(maxWidth, lineWidth);
		maxHeight += lineHeight;
		maxHeight = Math.max(maxHeight, lineHeight);

		// Exact specs are taken as given; in any other mode the size found by the wrap pass is
		// reported.
		setMeasuredDimension(selfWidthMode == MeasureSpec.EXACTLY ? selfWidth : maxWidth,
				selfHeightMode == MeasureSpec.EXACTLY ? selfHeight : maxHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		lines.clear();
		lineHeights.clear();

		int selfWidth = getWidth();

		int lineWidth = 0;
		int lineHeight = 0;

		List<View> lineViews = new ArrayList<View>();

		int mCount = getChildCount();
		Log.i("AAA", "mCount:" + mCount);
		for (int i = 0; i < mCount; i++) {
			View mView = getChildAt(i);

			MarginLayoutParams lp = (MarginLayoutParams) mView.getLayoutParams();
			int childWidth = mView.getMeasuredWidth();
			int childHeight = mView.getMeasuredHeight();

			lineWidth += itemSpacing + childWidth + lp.leftMargin + lp.rightMargin;
			// Uses the same fit test as onMeasure, but here the width is added before the check
			// and then reset to this child's share when the row breaks.
			if (lineWidth <= selfWidth) {// 不换行
				lineHeight = Math.max(lineHeight, itemSpacing + childHeight + lp.topMargin + lp.bottomMargin);// 计算高度
				lineViews.add(mView);
			} else {
				// An oversized first child closes an empty row of height 0 here, which places
				// nothing and adds no vertical offset.
				lineHeights.add(lineHeight);// 记录
				lines.add(lineViews);// 记录
				// 初始化
				lineWidth = itemSpacing + childWidth + lp.leftMargin + lp.rightMargin;
				lineHeight = itemSpacing + childHeight + lp.topMargin + lp.bottomMargin;
				lineViews = new ArrayList<>();
				lineViews.add(mView);

			}

		}

		// The row still being filled is stored after the loop, so lines holds at least one list
		// even when there are no children.
		lineHeights.add(lineHeight);
		lines.add(lineViews);

		int left = 0;
		int top = 0;

		int lineNum = lines.size();

		for (int i = 0; i < lineNum; i++) {
			lineViews = lines.get(i);
			lineHeight = lineHeights.get(i); 

			for (int j = 0; j < lineViews.size(); j++) {
				View childView = lineViews.get(j);
				MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();

				// The leading spacing and left margin offset each child from where the previous
				// one ended, and left then advances by the same sum the fit test used.
				int lc = left + itemSpacing + lp.leftMargin;
				int tc = top + itemSpacing + lp.topMargin;

				int rc = lc + childView.getMeasuredWidth();
				int bc = tc + childView.getMeasuredHeight();

				childView.layout(lc, tc, rc, bc);

				left += childView.getMeasuredWidth() + lp.rightMargin + lp.leftMargin + itemSpacing;
			}

			left = 0;
			// Rows stack by their recorded height, which already includes the spacing above and
			// the vertical margins.
			top += lineHeight;
		}

	}
}
