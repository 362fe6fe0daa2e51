/*
 * Checks MainActivity's fragment navigation after a real login: the home screen, the drawer's
 * screens in order, and back navigation. loginAndOpenMain, inherited from AppTest, leaves a
 * MainActivity whose key was stored by login. shown reads whichever fragment sits in
 * fragment_container, and every assertion goes through it.
 */
package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.AppointmentsFragment;
import com.bridavel.europiel.fragments.BalanceFragment;
import com.bridavel.europiel.fragments.GuideFragment;
import com.bridavel.europiel.fragments.HelpFragment;
import com.bridavel.europiel.fragments.ProfileFragment;
import com.bridavel.europiel.fragments.PromotionsFragment;
import com.bridavel.europiel.fragments.SendEmailFragment;
import com.bridavel.europiel.fragments.WelcomeFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void afterLoginTheHomeScreenIsShownWithTheStoredKey() {
        MainActivity main = loginAndOpenMain("8112345678");
        assertTrue(shown(main) instanceof WelcomeFragment);
        assertTrue(shown(main).getView().isShown());
        // The key comes from the login of phone 8112345678, the same one LoginTest checks.
        assertEquals("100001", main.accessKey);
        // The screen shown is the second attached fragment, as three screens read it.
        assertEquals(shown(main), main.getSupportFragmentManager().getFragments().get(1));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = loginAndOpenMain("8112345678");
        // The order must match the drawer's item positions, since item i is expected to open
        // screens[i]; the count check below catches a drawer with more or fewer items.
        Class<?>[] screens = {AppointmentsFragment.class, BalanceFragment.class, PromotionsFragment.class,
                HelpFragment.class, GuideFragment.class, SendEmailFragment.class, ProfileFragment.class};
        ListView drawer = main.findViewById(R.id.drawerList);
        assertEquals(screens.length, drawer.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // The drawer is opened again before every item, so each click starts from the same
            // state as a user's tap.
            main.openDrawer();
            // Position and id are both i; no row view is passed.
            drawer.performItemClick(null, i, i);
            settle();
            assertEquals(screens[i], shown(main).getClass());
            assertTrue(shown(main).getView().isShown());
        }
    }

    @Test
    public void backFromAScreenReturnsToTheOneBefore() {
        MainActivity main = loginAndOpenMain("8112345678");
        main.pushFragment(new PromotionsFragment(), "fragPromotions");
        settle();
        main.onBackPressed();
        settle();
        assertTrue(shown(main) instanceof WelcomeFragment);
        // Home keeps the user on it.
        main.onBackPressed();
        // A back press on the home screen must leave WelcomeFragment shown and must not finish the
        // activity.
        settle();
        assertTrue(shown(main) instanceof WelcomeFragment);
        assertTrue(!main.isFinishing());
    }

    /**
     * Returns the fragment now in fragment_container, or null if none is attached there.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
