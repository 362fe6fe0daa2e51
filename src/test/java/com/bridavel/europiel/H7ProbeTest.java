package com.bridavel.europiel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class H7ProbeTest {
    @Test public void probe() throws Exception {
        android.content.pm.PackageInfo pi = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.bridavel.europiel", android.content.pm.PackageManager.GET_PROVIDERS);
        System.out.println("PROBE providers=" + java.util.Arrays.toString(pi.providers));
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.bridavel.europiel.com.squareup.picasso");
        java.lang.reflect.Field f = Class.forName("com.squareup.picasso.PicassoProvider").getDeclaredField("context");
        f.setAccessible(true);
        System.out.println("PROBE ctx=" + f.get(null));
    }
}
