package app.promo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Allows the APP check if some APP has been installed.
 *
 */
public class PackageChecker {

    /**
     * Check whether the package is installed
     * @param ctx context used to get the package manager
     * @param packageName name of the package to look up
     * @return true if the package is installed
     */
    public static boolean isInstalled(Context ctx, String packageName) {
        // A zero flags value asks only whether the package exists. A missing package throws
        // NameNotFoundException, which prints a stack trace and returns false.
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
