package com.pritavex.utilities.logger;

/**
 * The ranges of numeric log codes. A level's own code is its low end; any code from low to high
 * belongs to that level, so coded errors such as 121 or 190 count as errors.
 */
public enum TUBaseLogCode {
    ERROR(100, 199), WARNING(200, 299), INFO(300, 399), DEBUG(400, 499);

    public final int low;
    public final int high;

    TUBaseLogCode(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public static boolean isError(int code) {
        return code >= ERROR.low && code <= ERROR.high;
    }
}
