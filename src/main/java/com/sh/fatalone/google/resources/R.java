package com.sh.fatalone.google.resources;

/** Wrapper for accessing resources. */
public final class R {
  private R() {}

  /** Wrapper for R.string. */
  public static final class string {
    private string() {}

    public static final int default_android_client_id = 2131624016;
    public static final int default_web_client_id = 2131624017;
    public static final int gcm_defaultSenderId = 2131624029;
    public static final int google_api_key = 2131624030;
    public static final int google_app_id = 2131624031;
    public static final int google_crash_reporting_api_key = 2131624032;
    public static final int google_storage_bucket = 2131624033;
    public static final int project_id = 2131624034;
  }
}
