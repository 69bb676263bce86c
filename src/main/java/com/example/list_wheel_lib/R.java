package com.example.list_wheel_lib;

public final class R {
    public static final class attr {
        public static final int isAllVisible = 0x7f010021;
        public static final int visibleItems = 0x7f010020;
        public static final int isCyclic = 0x7f010028;
        public static final int itemsDimmedAlpha = 0x7f010027;
        public static final int selectionDividerHeight = 0x7f010029;
        public static final int selectionDividerActiveAlpha = 0x7f010025;
        public static final int abstractWheelViewStyle = 0x7f01002b;
        public static final int selectionDividerWidth = 0x7f01002a;
        public static final int itemOffsetPercent = 0x7f010022;
        public static final int selectionDividerDimmedAlpha = 0x7f010024;
        public static final int selectionDivider = 0x7f010026;
        public static final int itemsPadding = 0x7f010023;
    }
    public static final class drawable {
        public static final int wheel_bg_ver = 0x7f020189;
        public static final int wheel_val = 0x7f02018a;
        public static final int wheel_bg_hor = 0x7f020188;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a AbstractWheelView.
         */
        public static final int[] AbstractWheelView = {
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028
        };
        public static final int AbstractWheelView_isAllVisible = 1;
        public static final int AbstractWheelView_visibleItems = 0;
        public static final int AbstractWheelView_isCyclic = 8;
        public static final int AbstractWheelView_itemsDimmedAlpha = 7;
        public static final int AbstractWheelView_selectionDivider = 6;
        public static final int AbstractWheelView_itemOffsetPercent = 2;
        public static final int AbstractWheelView_itemsPadding = 3;
        public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
        /**
         * Attributes that can be used with a WheelHorizontalView.
         */
        public static final int[] WheelHorizontalView = {
            0x7f01002a
        };
        public static final int WheelHorizontalView_selectionDividerWidth = 0;
        /**
         * Attributes that can be used with a WheelVerticalView.
         */
        public static final int[] WheelVerticalView = {
            0x7f010029
        };
        public static final int WheelVerticalView_selectionDividerHeight = 0;
    };
}
