/*
 * Formats counts into short strings with a metric suffix.
 */
package pl.velvolin.helpers;

public class TextUtils {
	public static String convertNumberToShortString(long number) {
		return withSuffix(number);
	}

	// 6200 -> "6.2 k"
	public static String withSuffix(long count) {
		if (count < 1000)
			return "" + count;
		// Largest power of 1000 not above count: 1,500,000 gives exp 2, then "1.5 M".
		int exp = (int) (Math.log(count) / Math.log(1000));
		return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
	}
}
