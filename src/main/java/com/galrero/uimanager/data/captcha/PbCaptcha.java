/*
 * Draws a four-character picture code from one shared instance. Each createBitmap call picks new
 * random characters and keeps them as the current code. It paints each character rotated and
 * coloured at random on a light grey 200x80 bitmap crossed by four noise lines, so getCode matches
 * only the most recently drawn image.
 */
package com.galrero.uimanager.data.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码 of the trade login page: createBitmap draws a new random code, getCode returns the
 * code last drawn.
 */
public class PbCaptcha {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int LENGTH = 4;
	private static final int WIDTH = 200;
	private static final int HEIGHT = 80;

	private static PbCaptcha instance;

	private final Random random = new Random();
	private String code = "";

	public static synchronized PbCaptcha getInstance() {
		if (instance == null) {
			instance = new PbCaptcha();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text size is 48 px, 60% of the height; the baseline at 70% of the height (56) keeps the
		// glyphs inside the bitmap.
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			canvas.save();
			// Each slot is WIDTH/5 = 40 px wide, so the glyphs start at x = 24, 64, 104 and 144.
			float x = WIDTH / (LENGTH + 1f) * (i + 0.6f);
			float y = HEIGHT * 0.7f;
			// Turns by -15 to 14 degrees around the glyph's own anchor; save and restore undo it
			// so the rotations don't add up.
			canvas.rotate(random.nextInt(30) - 15, x, y);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}
		// 干扰线
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			paint.setStrokeWidth(2);
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
