package zh.wang.android.yweathergetter4a;

public final class R {
  private R() {
    // Forbid instance creation.
  }

  public static final class string {
    public static final int app_name = 0x7f100035;

    private string() {
      // Forbid instance creation.
    }
  }
}
