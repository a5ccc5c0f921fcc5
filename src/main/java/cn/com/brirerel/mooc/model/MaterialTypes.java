/*
 * Converts material types between the enum, the string codes "1" to "5", display labels and
 * numbers. For the five known types, fromCode and toCode are inverses: EPUB 1, MEDIA 2, PDF 3, PPT
 * 4, AUDIO 5. UNKNOWN maps to "unknown" and to -1. Each method is a chain of conditional
 * expressions, not a table.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class MaterialTypes implements Serializable {

	// 资料类型
	public enum MaterialType {
		/**
		 * The enum declares PPT before PDF, so ordinal() does not match the codes: PPT has ordinal
		 * 3 but code "4".
		 */
		UNKNOWN, EPUB, MEDIA, PPT, PDF, AUDIO
	}

	// 字符串转化为资料类型
	public static MaterialType fromCode(String code) {
		// Any other string gives UNKNOWN, so "9" becomes UNKNOWN and then "unknown" through
		// toCode. "unknown" itself maps back to UNKNOWN. A null code throws NullPointerException.
		return code.equalsIgnoreCase("1") ? MaterialType.EPUB : (code.equalsIgnoreCase("2") ? MaterialType.MEDIA
				: (code.equalsIgnoreCase("3") ? MaterialType.PDF : (code.equalsIgnoreCase("4") ? MaterialType.PPT
						: (code.equalsIgnoreCase("5") ? MaterialType.AUDIO : MaterialType.UNKNOWN))));
	}

	// 资料类型转化为字符串
	public static String toCode(MaterialType type) {
		return type == MaterialType.EPUB ? "1" : (type == MaterialType.MEDIA ? "2" : (type == MaterialType.PDF ? "3"
				: (type == MaterialType.PPT ? "4" : (type == MaterialType.AUDIO ? "5" : "unknown"))));
	}

	// 资料类型名称
	public static String toLabel(MaterialType type) {
		// EPUB and PDF share the same label, so a label cannot be turned back into a type.
		return type == MaterialType.EPUB ? "文档" : (type == MaterialType.MEDIA ? "视频"
				: (type == MaterialType.PPT ? "PPT" : (type == MaterialType.PDF ? "文档" : (type == MaterialType.AUDIO ? "音频"
						: "unknown"))));
	}

    // 资料类型数字
    public static int toNumber(MaterialType type) {
        // Uses the same numbering as the string codes, and gives -1 for UNKNOWN or null.
        return type == MaterialType.EPUB ? 1 : (type == MaterialType.MEDIA ? 2 : (type == MaterialType.PDF ? 3
                : (type == MaterialType.PPT ? 4 : (type == MaterialType.AUDIO ? 5 : -1))));
    }
}
