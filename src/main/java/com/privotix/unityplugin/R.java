package com.privotix.unityplugin;

public final class R {

	public static final class anim {
		public static int fade_in = 2130772015;
		public static int fade_out = 2130772016;
		public static int fade_out_long = 2130772017;
		public static int position_animation = 2130772022;

		private anim() {
		}
	}

	public static final class color {
		public static int colorAccent = 2131034189;
		public static int colorBlack = 2131034190;
		public static int colorPrimary = 2131034191;
		public static int colorPrimaryDark = 2131034192;
		public static int colorText = 2131034193;
		public static int colorWhite = 2131034194;
		public static int color_dialog_content = 2131034195;
		public static int color_dialog_content_prompt = 2131034196;
		public static int color_dialog_gray = 2131034197;
		public static int color_dialog_title = 2131034198;
		public static int color_type_help = 2131034199;
		public static int color_type_info = 2131034200;
		public static int color_type_success = 2131034201;
		public static int color_type_warning = 2131034202;
		public static int color_type_wrong = 2131034203;

		private color() {
		}
	}

	public static final class dimen {
		public static int activity_horizontal_margin = 2131099727;
		public static int activity_vertical_margin = 2131099728;

		private dimen() {
		}
	}

	public static final class drawable {
		public static int blackgrad = 2131165355;
		public static int blackscreen = 2131165356;
		public static int dialog_bg = 2131165414;
		public static int label_black = 2131165438;
		public static int loadingpic00 = 2131165439;
		public static int loadingpic01 = 2131165440;
		public static int loadingpic02 = 2131165441;
		public static int loadingpic03 = 2131165442;
		public static int loadingpic04 = 2131165443;
		public static int loadingpic05 = 2131165444;
		public static int loadingpic_dot = 2131165445;
		public static int logo = 2131165446;
		public static int mainbg = 2131165447;
		public static int nextclose = 2131165468;
		public static int progressbar = 2131165482;
		public static int progressbg = 2131165483;
		public static int progressfront = 2131165484;
		public static int sel_btn = 2131165487;
		public static int sel_btn_help = 2131165488;
		public static int sel_btn_info = 2131165489;
		public static int sel_btn_success = 2131165490;
		public static int sel_btn_warning = 2131165491;
		public static int sel_btn_wrong = 2131165492;
		public static int sel_def_gray = 2131165493;
		public static int sel_def_gray_left = 2131165494;
		public static int sel_def_gray_right = 2131165495;
		public static int shape_corners_bottom = 2131165497;
		public static int shape_corners_bottom_normal = 2131165498;
		public static int shape_left_bottom = 2131165499;
		public static int shape_left_bottom_normal = 2131165500;
		public static int shape_right_bottom = 2131165501;
		public static int shape_right_bottom_normal = 2131165502;
		public static int shape_top = 2131165503;
		public static int slogo = 2131165504;

		private drawable() {
		}
	}

	public static final class id {
		public static int btnPositive = 2131230958;
		public static int extrator_parent = 2131231062;
		public static int llBtnGroup = 2131231117;
		public static int llTop = 2131231118;
		public static int loading = 2131231119;
		public static int logoIv = 2131231120;
		public static int my_relative_layout_id = 2131231178;
		public static int progress_bar = 2131231213;
		public static int progress_bar_label = 2131231214;
		public static int progress_number_label = 2131231217;
		public static int topLayout = 2131231329;
		public static int tvContent = 2131231340;
		public static int tvTitle = 2131231341;

		private id() {
		}
	}

	public static final class layout {
		public static int extrat_screen = 2131427444;
		public static int layout_promptdialog = 2131427450;
		public static int splash_screen = 2131427514;

		private layout() {
		}
	}

	public static final class mipmap {
		public static int ic_help = 2131492866;
		public static int ic_info = 2131492867;
		public static int ic_success = 2131492871;
		public static int ic_wrong = 2131492872;
		public static int icon_warning = 2131492873;

		private mipmap() {
		}
	}

	public static final class string {
		public static int SpaceTips = 2131623936;
		public static int action_settings = 2131623964;
		public static int button_ok = 2131624053;
		public static int desc_img = 2131624102;
		public static int loading = 2131624150;
		public static int loading_up = 2131624151;
		public static int loading_up2 = 2131624152;
		public static int percent = 2131624230;
		public static int resource_unpack_finished_push = 2131624233;

		private string() {
		}
	}

	public static final class style {
		public static int GumihoActivityAnimation = 2131689707;
		public static int GumihoViewRenderActivityTheme = 2131689708;
		public static int RNTranslucentTheme = 2131689733;
		public static int ViewRenderActivityNoAnimation = 2131690006;
		public static int ViewRenderActivityTheme = 2131690007;
		public static int color_dialog = 2131690223;
		public static int permission_TranslucentStyle = 2131690240;

		private style() {
		}
	}

	private R() {
	}
}
