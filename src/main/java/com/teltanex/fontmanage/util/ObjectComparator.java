/*
 * Orders fonts by getFontNamePinYin, ignoring case, so names differing only in case compare equal.
 */
package com.teltanex.fontmanage.util;

import com.teltanex.fontmanage.model.Font;

import java.util.Comparator;

/**
 * 按字体名称拼音排序
 */
public class ObjectComparator implements Comparator<Font> {

	@Override
	public int compare(Font lhs, Font rhs) {
		return lhs.getFontNamePinYin().compareToIgnoreCase(rhs.getFontNamePinYin());
	}
}
