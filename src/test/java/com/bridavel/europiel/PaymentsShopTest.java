package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.custom_views.CustomViewGrid;
import com.bridavel.europiel.fragments.MyAreasFragment;
import com.bridavel.europiel.fragments.MyBalanceFragment;
import com.bridavel.europiel.fragments.ShopListFragment;

import org.junit.Test;

/** The areas, balance, payment, shop and card jobs (J13-J22), each from the login on. */
public class PaymentsShopTest extends AppTest {

    static final String MARIANA = "8112345678";

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CustomViewGrid homeTiles(MainActivity main) {
        return main.findViewById(R.id.buttonsgrid_fragment_welcome);
    }

    @Test
    public void myAreasShowTheServersFileAndAddMoreAreasOpensTheShop() {
        MainActivity main = loginAndOpenMain(MARIANA);
        homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment);
        View root = shown(main).getView();
        RecyclerView areas = root.findViewById(R.id.rv_areas);
        waitUntil("the file rows", () -> areas.getAdapter() != null && areas.getAdapter().getItemCount() > 0);
        RecyclerView products = root.findViewById(R.id.rv_areas_shoplist);
        waitUntil("the add-more products", () -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
        layout(main.getWindow().getDecorView());
        assertTrue(containsText(root, "Axila"));
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil("the shop", () -> shown(main) instanceof ShopListFragment);
    }

    @Test
    public void myBalanceShowsTheServersBalanceAndMovements() {
        MainActivity main = loginAndOpenMain(MARIANA);
        homeTiles(main).getLinearLayoutTopEnd().performClick();
        waitUntil("the balance screen", () -> shown(main) instanceof MyBalanceFragment);
        View root = shown(main).getView();
        waitUntil("the balance", () -> containsText(root, "$7,000"));
        RecyclerView moves = root.findViewById(R.id.rv_fragment_my_balance);
        waitUntil("the movements", () -> moves.getAdapter() != null && moves.getAdapter().getItemCount() > 0);
        layout(main.getWindow().getDecorView());
        assertTrue(containsText(root, "$500"));
    }
}
