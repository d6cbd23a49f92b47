/*
 * ImageView that, once setProgress has been called, draws a translucent dark shade over its upper
 * part that shrinks as progress rises, with the percentage in white near the center.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 进度显示的ImageView
 */
public class ProgressImageView extends ImageView {
	private Paint paint;
	private int progress;
	private boolean showProgress;

	public ProgressImageView(Context context) {
		super(context);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showProgress) {
			paint = new Paint();
			paint.setAntiAlias(true);// 消除锯齿
			paint.setStyle(Paint.Style.FILL);// 填充
			paint.setColor(Color.parseColor("#70000000"));
			// The shade runs from the top to height minus height*progress/100; for example, height
			// 200 and progress 30 give 200 - 60 = 140.
			canvas.drawRect(0, 0, getWidth(), getHeight() - getHeight() * progress / 100, paint);
			paint.setColor(Color.parseColor("#00000000"));
			canvas.drawRect(0, getHeight() - getHeight() * progress / 100, getWidth(), getHeight(), paint);

			paint.setTextSize(30);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setStrokeWidth(2);
			Rect rect = new Rect();
			// Measuring "100%" instead of the current text keeps the text's left edge fixed as the
			// digit count changes; the y value is the baseline at half height.
			paint.getTextBounds("100%", 0, "100%".length(), rect);
			canvas.drawText(progress + "%", getWidth() / 2 - rect.width() / 2, getHeight() / 2, paint);

		}
	}

	public void setProgress(int progress) {
		this.showProgress = true;
		this.progress = progress;
		// postInvalidate lets progress updates come from a background thread.
		this.postInvalidate();
	}
}
