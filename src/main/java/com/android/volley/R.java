package com.android.volley;

public final class R {
  public static final class color {
    public static final int photo_crop_dim_color=0x7f0e003f;
    public static final int photo_crop_highlight_color=0x7f0e0040;
    public static final int solid_black=0x7f0e0053;
  }
  public static final class dimen {
    public static final int photo_crop_stroke_width=0x7f0a00b3;
    public static final int photo_crop_width=0x7f0a00b4;
    public static final int photo_preview_size=0x7f0a00b5;
  }
  public static final class string {
    public static final int auth_failed=0x7f08003a;
    public static final int generic_error=0x7f0800a0;
    public static final int generic_server_down=0x7f0800a1;
    public static final int generic_server_timeout=0x7f0800a2;
    public static final int no_internet=0x7f0800d4;
    public static final int no_network_connection=0x7f0800d7;
    public static final int parsing_failed=0x7f0800ed;
  }
}
