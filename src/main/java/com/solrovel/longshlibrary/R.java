package com.solrovel.longshlibrary;

public final class R {
    public static final class attr {
        public static final int pstsDividerColor = 2130968847;
        public static final int pstsDividerPadding = 2130968848;
        public static final int pstsIndicatorColor = 2130968849;
        public static final int pstsIndicatorHeight = 2130968850;
        public static final int pstsScrollOffset = 2130968851;
        public static final int pstsShouldExpand = 2130968852;
        public static final int pstsTabBackground = 2130968853;
        public static final int pstsTabPaddingLeftRight = 2130968854;
        public static final int pstsTextAllCaps = 2130968855;
        public static final int pstsUnderlineColor = 2130968856;
        public static final int pstsUnderlineHeight = 2130968857;
    }
    public static final class drawable {
        public static final int background_tab = 2131230816;
        public static final int ic_dot = 2131230882;
    }
    public static final class id {
        public static final int iv_msg = 2131296521;
        public static final int rl_view = 2131296694;
        public static final int tv_content = 2131296949;
    }
    public static final class layout {
        public static final int layout_tv = 2131427464;
    }
    public static final class string {
        public static final int app_name = 2131689503;
    }
    public static final class styleable {
        public static final int[] PagerSlidingTabStrip = {2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857};
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 10;
    }
}
