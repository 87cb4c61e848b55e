package com.bytedance.ttgame.module.webview;

public final class R {

	public static final class dimen {
		public static int gsdk_webview_icon_padding = 2131104768;
		public static int gsdk_webview_icon_size = 2131104769;

		private dimen() {
		}
	}

	public static final class drawable {
		public static int gsdk_icon_web_rollback = 2131170304;
		public static int gsdk_webview_icon_back = 2131170305;
		public static int gsdk_webview_icon_forward = 2131170306;
		public static int gsdk_webview_icon_refresh = 2131170307;

		private drawable() {
		}
	}

	public static final class id {
		public static int web_main_container = 2131235840;
		public static int tv_title = 2131235841;
		public static int btn_back = 2131235842;
		public static int btn_second_back = 2131235843;
		public static int btn_forward = 2131235844;
		public static int btn_refresh = 2131235845;
		public static int btn_close = 2131235846;
		public static int web_title = 2131235847;
		public static int web_bottom = 2131235848;
		public static int status_bar_stub = 2131235849;
		public static int web_title_container = 2131235850;
		public static int web_root = 2131235851;

		private id() {
		}
	}

	public static final class layout {
		public static int gsdk_webview_activity_main = 2131432448;
		public static int gsdk_webview_byte_fragment = 2131432449;

		private layout() {
		}
	}

	public static final class string {
		public static int gsdk_webview_invalid_url = 2131629056;
		public static int gsdk_webview_invalid_url_null = 2131629057;
		public static int gsdk_webview_invalid_url_format = 2131629058;
		public static int gsdk_permission_file_refused_once = 2131629059;
		public static int gsdk_permission_file_refused = 2131629060;
		public static int gsdk_permission_file_refused_permanent = 2131629061;
		public static int gsdk_webview_upload_permission_video = 2131629062;
		public static int gsdk_webview_upload_permission_file = 2131629063;
		public static int gsdk_webview_settings = 2131629064;
		public static int gsdk_webview_cancel = 2131629065;
		public static int gsdk_webview_confirm = 2131629066;

		private string() {
		}
	}

	public static final class style {
		public static int Base_Theme_AppCompat_Empty = 2131694592;

		private style() {
		}
	}

	private R() {
	}
}
