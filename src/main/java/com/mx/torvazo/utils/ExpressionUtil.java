package com.mx.torvazo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Chat emoticons: the text "[fNNN]" (NNN = 000..106, zero-padded, see
 * ChatAcitivityHelp.getExpressRcIds) stands for the drawable fNNN.
 */
public class ExpressionUtil {

	private static final Pattern EXPRESSION = Pattern.compile("\\[f\\d{3}\\]");

	/**
	 * text with every "[fNNN]" token found from index start on shown as the picture R.drawable.fNNN.
	 * Tokens without such a drawable stay plain text.
	 */
	public static SpannableString getExpressionString(Context context, String text, int start) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		if (text == null || start < 0 || start >= text.length()) {
			return spannable;
		}
		Matcher matcher = EXPRESSION.matcher(text);
		if (!matcher.find(start)) {
			return spannable;
		}
		do {
			String token = matcher.group();
			String name = token.substring(1, token.length() - 1);
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				ImageSpan span = new ImageSpan(context, resId, ImageSpan.ALIGN_BOTTOM);
				spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} while (matcher.find());
		return spannable;
	}
}
