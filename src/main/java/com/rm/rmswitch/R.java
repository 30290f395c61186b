package com.rm.rmswitch;

public final class R {
    private R() {}

    public static final class attr {
        public static int checked = 2130968768;
        public static int enabled = 2130969041;
        public static int forceAspectRatio = 2130969166;
        public static int right_to_left = 2130969657;
        public static int state = 2130969752;
        public static int switchBkgCheckedColor = 2130969787;
        public static int switchBkgLeftColor = 2130969788;
        public static int switchBkgMiddleColor = 2130969789;
        public static int switchBkgNotCheckedColor = 2130969790;
        public static int switchBkgRightColor = 2130969791;
        public static int switchDesign = 2130969792;
        public static int switchToggleCheckedColor = 2130969797;
        public static int switchToggleCheckedImage = 2130969798;
        public static int switchToggleLeftColor = 2130969799;
        public static int switchToggleLeftImage = 2130969800;
        public static int switchToggleMiddleColor = 2130969801;
        public static int switchToggleMiddleImage = 2130969802;
        public static int switchToggleNotCheckedColor = 2130969803;
        public static int switchToggleNotCheckedImage = 2130969804;
        public static int switchToggleRightColor = 2130969805;
        public static int switchToggleRightImage = 2130969806;

        private attr(){}
    }

    public static final class dimen {
        public static int rm_switch_android_height = 2131167010;
        public static int rm_switch_android_width = 2131167011;
        public static int rm_switch_standard_height = 2131167012;
        public static int rm_switch_standard_width = 2131167013;
        public static int rm_triswitch_android_width = 2131167014;
        public static int rm_triswitch_standard_width = 2131167015;
        public static int slim_design_height = 2131167025;

        private dimen() {}
    }

    public static final class drawable {
        public static int rounded_border_bkg = 2131231127;
        private drawable(){}
    }

    public static final class id {
        public static int android = 2131361896;
        public static int large = 2131362200;
        public static int left = 2131362203;
        public static int middle = 2131362244;
        public static int right = 2131362378;
        public static int rm_switch_view_bkg = 2131362382;
        public static int rm_switch_view_container = 2131362383;
        public static int rm_switch_view_toggle = 2131362384;
        public static int slim = 2131362493;

        private id(){}
    }

    public static final class layout {
        public static int switch_view = 2131558564;
        public static int switch_view_slim = 2131558565;

        private layout(){}
    }

    public static final class string {
        public static int app_name = 2131951646;

        private string(){}
    }

    public static final class styleable {
        private styleable(){}

        public static int[] RMTristateSwitch = {2130969041, 2130969166, 2130969657, 2130969752, 2130969788, 2130969789, 2130969791, 2130969792, 2130969799, 2130969800, 2130969801, 2130969802, 2130969805, 2130969806};
        public static int RMTristateSwitch_enabled = 0;
        public static int RMTristateSwitch_forceAspectRatio = 1;
        public static int RMTristateSwitch_right_to_left = 2;
        public static int RMTristateSwitch_state = 3;
        public static int RMTristateSwitch_switchBkgLeftColor = 4;
        public static int RMTristateSwitch_switchBkgMiddleColor = 5;
        public static int RMTristateSwitch_switchBkgRightColor = 6;
        public static int RMTristateSwitch_switchDesign = 7;
        public static int RMTristateSwitch_switchToggleLeftColor = 8;
        public static int RMTristateSwitch_switchToggleLeftImage = 9;
        public static int RMTristateSwitch_switchToggleMiddleColor = 10;
        public static int RMTristateSwitch_switchToggleMiddleImage = 11;
        public static int RMTristateSwitch_switchToggleRightColor = 12;
        public static int RMTristateSwitch_switchToggleRightImage = 13;
        public static int[] RMSwitch = {2130968768, 2130969041, 2130969166, 2130969787, 2130969790, 2130969792, 2130969797, 2130969798, 2130969803, 2130969804};
        public static int RMSwitch_checked = 0;
        public static int RMSwitch_enabled = 1;
        public static int RMSwitch_forceAspectRatio = 2;
        public static int RMSwitch_switchBkgCheckedColor = 3;
        public static int RMSwitch_switchBkgNotCheckedColor = 4;
        public static int RMSwitch_switchDesign = 5;
        public static int RMSwitch_switchToggleCheckedColor = 6;
        public static int RMSwitch_switchToggleCheckedImage = 7;
        public static int RMSwitch_switchToggleNotCheckedColor = 8;
        public static int RMSwitch_switchToggleNotCheckedImage = 9;
    }
}
