/*
 * Checks the game's manifest against the SDK's needs as a SafetyTask. It builds a registry of
 * expected components, reads what the package declares through PackageManager, and compares the
 * two. Activities are matched by class name, and then each expected intent filter is tested by
 * resolving a real intent. Providers are matched by name and then by authority. A fixed permission
 * list is checked against the requested permissions. Each gap goes through logMissing, which
 * counts it for the closing log line.
 */
package com.vivo.unionsdk.selftest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.vivo.unionsdk.CallbackRegistry;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

/**
 * Checks that the game's manifest declares the SDK's components: the UnionActivity with its deep
 * link filter, the QuaviTorProvider with its authority, and the permissions. Each missing part is
 * logged as an error.
 */
public class SelfTestTask extends SafetyTask {

    /**
     * Compared against PackageInfo.requestedPermissions, so a permission counts as present when
     * the manifest requests it, whether or not it is granted.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE"
    };

    private final Context context;
    /**
     * Incremented once per gap by logMissing and read only by the closing log line of doTask.
     */
    private int missing;

    public SelfTestTask(Context context) {
        // The application context is kept, so the task holds no caller's Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void doTask() {
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        CallbackRegistry expected = expectedComponents(pkg);
        CaseRegistry declared;
        // If the package cannot be read, nothing is checked and doTask returns before the closing
        // summary line.
        try {
            declared = collectDeclared(pm, pkg);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("SelfTestTask", "package not found: " + pkg, e);
            return;
        }

        // A missing activity is logged once and its intent filters are skipped, since there is no
        // declared activity to resolve to.
        for (ActivityCase activityCase : expected.getPrimaryModules().values()) {
            ActivityCase found = findByName(declared.getActivityCases(), activityCase.getName());
            if (found == null) {
                logMissing("activity " + activityCase.getName());
                continue;
            }
            for (IntentFilter filter : activityCase.getIntentFilters()) {
                checkIntentFilter(pm, pkg, filter, found);
            }
        }
        // A declared provider with a different authority counts as one gap. For example, package
        // com.game.demo expects com.game.demo.quavitor.provider; any other declared value is
        // logged beside it.
        for (SelfTestCase providerCase : expected.getPrimaryServices().values()) {
            ServiceCase found = findByName(declared.getProviderCases(), providerCase.getName());
            if (found == null) {
                logMissing("provider " + providerCase.getName());
            } else if (!TextUtils.equals(((ServiceCase) providerCase).getAuthority(), found.getAuthority())) {
                logMissing("provider authority " + ((ServiceCase) providerCase).getAuthority() + " of "
                        + providerCase.getName() + ", declared " + found.getAuthority());
            }
        }
        for (String permission : PERMISSIONS) {
            // This is an exact string match, so a permission spelled differently in the manifest
            // counts as missing.
            if (!declared.getPermissions().contains(permission)) {
                logMissing("permission " + permission);
            }
        }
        LOG.i("SelfTestTask", "self test finished, missing=" + missing);
    }

    private CallbackRegistry expectedComponents(String pkg) {
        CallbackRegistry registry = new CallbackRegistry();
        ActivityCase unionActivity = new ActivityCase("com.vivo.unionsdk.ui.UnionActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("gameunion");
        filter.addDataScheme("unionsdk");
        filter.addDataScheme("unionapp");
        // A null port leaves the port unspecified in the expected filter.
        filter.addDataAuthority("union.example", null);
        filter.addDataPath("/openjump", PatternMatcher.PATTERN_LITERAL);
        unionActivity.addIntentFilter(filter);
        registry.addPrimaryModule(unionActivity);
        // The authority is derived from the game's package, so each game needs its own value in
        // the manifest.
        registry.addPrimaryService(new ServiceCase("com.vivo.unionsdk.QuaviTorProvider", pkg + ".quavitor.provider"));
        return registry;
    }

    private CaseRegistry collectDeclared(PackageManager pm, String pkg) throws PackageManager.NameNotFoundException {
        CaseRegistry registry = new CaseRegistry();
        // The three flags are combined, so one call fills activities, providers and requested
        // permissions.
        PackageInfo info = pm.getPackageInfo(pkg,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // Each array is null when the package declares nothing of that kind, hence the null
        // checks.
        if (info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                registry.addActivityCase(new ActivityCase(activity.name));
            }
        }
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                registry.addProviderCase(new ServiceCase(provider.name, provider.authority));
            }
        }
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                registry.addPermission(permission);
            }
        }
        return registry;
    }

    /**
     * Resolves one deep link per scheme of the filter inside the game's package; each must reach
     * the declared activity.
     */
    private void checkIntentFilter(PackageManager pm, String pkg, IntentFilter filter, ActivityCase declaredCase) {
        // Only the first authority and the first path are used, and each falls back to an empty
        // string when absent. With three schemes, one host and one path, three URIs are tried,
        // differing only in scheme.
        String host = filter.countDataAuthorities() > 0 ? filter.getDataAuthority(0).getHost() : "";
        String path = filter.countDataPaths() > 0 ? filter.getDataPath(0).getPath() : "";
        for (int i = 0; i < filter.countDataSchemes(); i++) {
            String uri = filter.getDataScheme(i) + "://" + host + path;
            // Only the filter's first action is used for the test intent.
            Intent intent = new Intent(filter.getAction(0), Uri.parse(uri));
            for (int c = 0; c < filter.countCategories(); c++) {
                intent.addCategory(filter.getCategory(c));
            }
            // Limiting resolution to the game's own package keeps another app that handles the
            // same link from passing the check.
            intent.setPackage(pkg);
            boolean resolved = false;
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : infos) {
                // The loop does not stop at a match, but the outcome is the same: resolved is true
                // if any entry names the declared activity.
                if (TextUtils.equals(resolveInfo.activityInfo.name, declaredCase.getName())) {
                    resolved = true;
                }
            }
            if (!resolved) {
                logMissing("intent filter " + uri + " of " + declaredCase.getName());
            }
        }
    }

    /**
     * Returns the first case whose name equals the given one, or null if none does.
     * TextUtils.equals also treats two null names as equal.
     */
    private static <T extends SelfTestCase> T findByName(List<T> cases, String name) {
        for (T selfTestCase : cases) {
            if (TextUtils.equals(selfTestCase.getName(), name)) {
                return selfTestCase;
            }
        }
        return null;
    }

    /**
     * Every gap goes through here, so the count in the summary equals the number of error lines
     * logged.
     */
    private void logMissing(String what) {
        missing++;
        LOG.e("SelfTestTask", "manifest misses " + what);
    }
}
