package com.norronex.tools;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Orders names by their pinyin, read as the list screens read them (converterToFirstSpell):
 * a char above 128 by its first pinyin reading, any other char as itself; compared in lower
 * case, so that rows with the same first letter stay together.
 */
public class PinyinComparator implements Comparator<String> {
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public PinyinComparator() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	@Override
	public int compare(String lhs, String rhs) {
		int result = toPinyin(lhs).compareTo(toPinyin(rhs));
		return result != 0 ? result : lhs.compareTo(rhs);
	}

	private String toPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = null;
			if (c > 128) {
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
