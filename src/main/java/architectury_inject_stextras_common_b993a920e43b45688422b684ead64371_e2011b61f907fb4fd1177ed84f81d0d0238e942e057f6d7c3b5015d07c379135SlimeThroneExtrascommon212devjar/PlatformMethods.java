/*
 * Returns the fixed name of the mod loader this build runs on, always "neoforge".
 */
package architectury_inject_stextras_common_b993a920e43b45688422b684ead64371_e2011b61f907fb4fd1177ed84f81d0d0238e942e057f6d7c3b5015d07c379135SlimeThroneExtrascommon212devjar;

public final class PlatformMethods {
   public static String getCurrentTarget() {
      return "neoforge";
   }
}
