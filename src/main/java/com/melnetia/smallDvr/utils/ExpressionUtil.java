/*
 * Turns bracketed tokens in a string into inline images. Each "[...]" match is looked up with
 * PhotoImg.getIdAsName, and any token with a nonzero drawable id gets a 50×50 ImageSpan.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	/**
	 * 功能：将特定的字符串转化成表情字符串进行展示
	 * @param spannableString 待转化的字符串
	 * @param context 
	 * @param source 来源（未使用）
	 * @return 转化后展示的字符串，即多媒体字符串
	 */
	public static SpannableString getSpannableString(String spannableString, Context context, int source) {
		SpannableString spannableStr = new SpannableString(spannableString);
		// The non-greedy group stops at the first closing bracket, so "[a][b]" yields two tokens,
		// not one.
		Pattern pat = Pattern.compile("\\[(.+?)\\]", Pattern.CASE_INSENSITIVE);
		// Any exception is swallowed, and the string comes back with whatever spans were set
		// before it.
		try {
			dealSpannableString(context, spannableStr, pat, 0, source);
		} catch (Exception e) {
			
		}
		return spannableStr;
	}

	/**
	 * 功能：将特定的字符串转化成表情字符串
	 * @param context
	 * @param spannableStr
	 * @param pat 正则表达式
	 * @param index
	 * @param source 来源（未使用）
	 */
	private static void dealSpannableString(Context context, SpannableString spannableStr,
			Pattern pat, int index, int source) {
		Matcher m = pat.matcher(spannableStr);
		while (m.find()) {
			String str = m.group();
			// Each recursive pass rescans from the start and skips matches before index. For
			// "hi[a][b]", a mapped "[a]" spans 2–5, and the next pass starts at 5 and handles
			// "[b]".
			if (m.start() < index) {
				continue;
			}
			//从表情映射表中找到对应的表情图片资源
			int id = PhotoImg.getIdAsName(str);
			// Tokens with no mapped image (id 0) stay as plain text, and the scan moves on.
			if (id == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, 50, 50);
			ImageSpan span = new ImageSpan(drawable);
			int end = m.start() + str.length();
			spannableStr.setSpan(span, m.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Recursion adds one level for each converted token. The break then stops this pass,
			// because the deeper call has handled the rest.
			if (end < spannableStr.length()) {
				dealSpannableString(context, spannableStr, pat, end, source);
			}
			break;
		}
	}
}
