/*
 * Drives the home screen's search flow under Robolectric. Each test signs in a seed account and
 * places the device, then starts HomeActivity and waits until the city appears in the default
 * shared preferences. It then taps the search icon and builds a SearchActivity from the intent the
 * home screen queued. Suggestions, history and saved-address rows are read through list adapters,
 * with polling waits where results arrive after the screen starts. chooseAddressSavesIt keeps the
 * search controller so it can stop the screen while ChooseAddressActivity runs and restart it
 * afterwards.
 */
package com.fenrimex.team.funnybike;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.fenrimex.team.funnybike.DataBase.DataBaseHelper;
import com.fenrimex.team.funnybike.activity.ChooseAddressActivity;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.fenrimex.team.funnybike.TestSupport.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a start point from the home screen: saved addresses, search history, suggestions; saving an address. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    @Test
    public void searchPicksStartPointKeepsAndClearsHistory() throws Exception {
        HomeActivity home = home("13800000071");
        SearchActivity search = search(home).get();
        TextView saved = (TextView) search.findViewById(R.id.name1);
        // The saved-address row fills in after the screen starts, so it is polled for rather than
        // read right away.
        TestSupport.await("the saved address", () -> "家".equals(saved.getText().toString()));

        type(search, "湖滨");
        ListView tips = (ListView) search.findViewById(R.id.searchList);
        // Setting the text is enough to start the query; the test waits for exactly two
        // suggestions, with the expected one at row 1.
        TestSupport.await("suggestions", () -> tips.getAdapter().getCount() == 2);
        assertEquals("湖滨银泰", textOf(tips, 1, R.id.title));
        // A null view still hands position and id 1 to the click listener; picking a suggestion
        // must finish the search screen and move the home map camera to within near() of the given
        // point.
        tips.performItemClick(null, 1, 1);
        TestSupport.await("back on the map at 湖滨银泰", () -> search.isFinishing()
                && near(((MapView) home.findViewById(R.id.mapView)).getMap().getCameraPosition().target, 30.2600, 120.1620));

        SearchActivity again = search(home).get();
        ListView history = (ListView) again.findViewById(R.id.dataList);
        // The reopened screen lists three history rows, with the picked suggestion at row 1.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("湖滨银泰", textOf(history, 1, R.id.title));
        history.performItemClick(null, 0, 0);
        // Tapping row 0 must leave the screen open, unlike picking a suggestion.
        assertFalse(again.isFinishing());
        // Tapping the last row is expected to empty the search table while the adapter keeps two
        // rows.
        history.performItemClick(null, 2, 2);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(0, DataBaseHelper.getHelper(again).getSearchDao().countOf());

        TextView savedAgain = (TextView) again.findViewById(R.id.name1);
        TestSupport.await("the saved address", () -> "家".equals(savedAgain.getText().toString()));
        // Deleting the saved address restores the placeholder text and hides the delete button.
        again.findViewById(R.id.delete1).performClick();
        TestSupport.await("the address deleted", () -> "点击设置常用地址".equals(savedAgain.getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.delete1).getVisibility());
    }

    @Test
    public void chooseAddressSavesIt() throws Exception {
        HomeActivity home = home("13800000072");
        ActivityController<SearchActivity> controller = search(home);
        SearchActivity search = controller.get();
        // The first address slot starts ChooseAddressActivity with the city that home() waited for
        // in preferences.
        search.findViewById(R.id.layout_address1).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ChooseAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("杭州市", intent.getStringExtra("city"));
        // Pausing and stopping the controller puts the search screen in the background while the
        // chooser runs.
        controller.pause().stop();

        // The chooser is built from the captured intent so that it receives the city extra.
        ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
        ((EditText) choose.findViewById(R.id.up_search_title)).setText("武林");
        ListView lv = (ListView) choose.findViewById(R.id.lv);
        TestSupport.await("suggestions", () -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        // Picking the only suggestion finishes the chooser and shows the success toast.
        TestSupport.await("the address saved", choose::isFinishing);
        assertEquals("设置常用地址成功", ShadowToast.getTextOfLatestToast());

        // Once the screen is restarted and resumed, the new name and a visible delete button are
        // expected.
        controller.restart().resume();
        TextView saved = (TextView) search.findViewById(R.id.name1);
        TestSupport.await("the saved address", () -> "武林广场".equals(saved.getText().toString()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.delete1).getVisibility());
    }

    @Test
    public void emptySearchShowsNoSuggestionsAndClearingShowsHistory() throws Exception {
        SearchActivity search = search(home("13800000072")).get();
        ListView tips = (ListView) search.findViewById(R.id.searchList);
        type(search, "湖滨");
        TestSupport.await("suggestions", () -> tips.getAdapter().getCount() == 2);

        // A query with no matches keeps the suggestion list shown but empty, and the history list
        // hidden.
        type(search, "不存在的地方");
        TestSupport.await("no suggestions", () -> tips.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.dataList).getVisibility());

        // No wait here: clearing the field must swap the two lists back synchronously.
        type(search, "");
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.dataList).getVisibility());
    }

    /** Signs in, puts the device at 湖滨路1号 and starts the home screen until it knows its city. */
    private static HomeActivity home(String mobile) throws Exception {
        TestSupport.signIn(mobile, "123456");
        TestSupport.placeDevice(30.2702, 120.1505);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The search intent later carries this city, so tests must not open search before it is
        // stored.
        TestSupport.await("the city of the fix", () -> "杭州市".equals(
                PreferenceManager.getDefaultSharedPreferences(home).getString("city", "")));
        return home;
    }

    /** Taps the search icon of the home screen and opens the screen it starts. */
    private static ActivityController<SearchActivity> search(HomeActivity home) {
        home.findViewById(R.id.common_right).performClick();
        // getNextStartedActivity takes the intent the click queued; the assertion checks that it
        // targets the search screen before it is built.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller rather than the activity, so callers can drive its lifecycle.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.up_search_title)).setText(text);
    }

    private static String textOf(ListView list, int position, int id) {
        // Builds a fresh row with no view to recycle, so the text can be read even if the list was
        // never laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
