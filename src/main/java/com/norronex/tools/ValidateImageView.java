package com.norronex.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * The login captcha: draws the digits it is given over a light background crossed by a few
 * lines.
 */
public class ValidateImageView extends View {
	private static final int LINES = 4;
	private final Random random = new Random();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] digits = new String[0];
	private final float[] lines = new float[LINES * 4];
	private final int[] colors = new int[4];

	public ValidateImageView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(28 * density);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(density);
	}

	/**
	 * Shows the given digits as the new captcha and returns them.
	 */
	public String[] getValidataAndSetImage(String[] digits) {
		this.digits = digits;
		for (int i = 0; i < lines.length; i++) {
			lines[i] = random.nextFloat();
		}
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
		}
		invalidate();
		return digits;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (120 * density), widthMeasureSpec),
				resolveSize((int) (50 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < digits.length; i++) {
			textPaint.setColor(colors[i % colors.length]);
			canvas.drawText(digits[i], w * (i + 0.5f) / digits.length, baseline, textPaint);
		}
		for (int i = 0; i < LINES; i++) {
			canvas.drawLine(lines[4 * i] * w, lines[4 * i + 1] * h, lines[4 * i + 2] * w,
					lines[4 * i + 3] * h, linePaint);
		}
	}
}
