package com.pritavex.qos.sdk;

/**
 * The sizes of a throughput test. The numbers are the ones TNAT_SDK.TNAT_TestSize uses, so a
 * size stored as its number reads back the same through either enum.
 */
public class TTQoSTestSize {

	public enum TestSize {
		MICRO_TEST(0), SMALL_TEST(1), MEDIUM_TEST(2), MEDIUM_LARGE_TEST(6), LARGE_TEST(3), HUGE_TEST(4), CONTINUOUS_TEST(5);

		private final int numberValue;

		TestSize(int numberValue) {
			this.numberValue = numberValue;
		}

		public int getNumberValue() {
			return numberValue;
		}

		/**
		 * An unknown number gives MEDIUM_LARGE_TEST, the fallback of TNAT_SDK.TNAT_TestSize.
		 */
		public static TestSize getTestSizeFromInt(int tsize) {
			for (TestSize testSize : values()) {
				if (testSize.getNumberValue() == tsize) {
					return testSize;
				}
			}
			return MEDIUM_LARGE_TEST;
		}
	}
}
