package com.meltavex.sdk;

public final class R {
	public static final class id {
		public static final int relativeLayout1=0x7f050001;
		public static final int releasemode=0x7f050004;
		public static final int sdkview=0x7f050000;
		public static final int service_start=0x7f050003;
		public static final int service_stop=0x7f050002;
		public static final int testmode=0x7f050005;
	}
}
