/*
 * Robolectric tests of the floating icon and its menus, which FloatWindowManager adds to the
 * activity's window manager as separate windows. Each test puts an empty account in session so the
 * icon may show, and turns the community entry off. tearDown stops the service for good, unhides
 * it and logs out. Helpers find the icon and the open menu among the added windows, drive touches
 * on the icon with synthetic MotionEvents, and advance the main looper's clock so slides and
 * docking complete. Positions are read from the windows' LayoutParams, and cropping from the
 * logo's background bitmap.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.R;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.floatwindow.menu.CommunityItem;
import com.evdavan.sdk.floatwindow.menu.SpreadMenuItem;
import com.evdavan.sdk.testing.SdkTestBase;
import com.evdavan.sdk.ui.account.PersonHomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatWindowTest extends SdkTestBase {

    /**
     * The manager is one shared instance, which is why tearDown resets its stopped and hidden
     * state after every test.
     */
    private final FloatWindowManager manager = FloatWindowManager.getInstance();
    private Activity activity;
    private DisplayMetrics screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = activity.getResources().getDisplayMetrics();
        // A session account is what allows anything to show; see
        // nothingIsShownBeforeLoginNorOnceHidden.
        AccountSession.getInstance().saveAccount(new Account());
        // The flag is static and outlives a test, so each test starts with it off.
        FloatView.ISENABLECOMMUNITY = false;
    }

    @After
    public void tearDown() {
        // Passing true stops the service so that a later start adds nothing, unlike false; see
        // hidingAndStoppingRemoveEveryWindowItAdded.
        manager.stopFloatService(true);
        manager.setHidden(false);
        AccountSession.getInstance().logout(activity);
    }

    @Test
    public void theIconIsAddedOverTheGameAtTheConfiguredSideAndHeight() {
        // On the right side at 0.5, x is the full screen width and y is half the height,
        // truncated. For example, on a 1920-pixel-high screen y is 960.
        show(Direction.RIGHT, 0.5f);

        assertEquals(3, added().size()); // the icon and the two folded drawers
        WindowManager.LayoutParams params = params(icon());
        assertEquals(screen.widthPixels, params.x);
        assertEquals((int) (screen.heightPixels * 0.5f), params.y);
        // No menu window is visible until the icon is tapped.
        assertNull(openMenu());
    }

    @Test
    public void nothingIsShownBeforeLoginNorOnceHidden() {
        AccountSession.getInstance().logout(activity);
        show(Direction.LEFT, 0.3f);
        // Logged out, starting the service adds no window at all.
        assertTrue(added().isEmpty());

        AccountSession.getInstance().saveAccount(new Account());
        // Being hidden also blocks a start, even when logged in.
        manager.setHidden(true);
        manager.startFloatService(activity);
        assertTrue(added().isEmpty());
    }

    @Test
    public void aDragSnapsToTheNearerEdgeRemembersItAndDocksAtThatEdge() {
        show(Direction.LEFT, 0.5f);
        int y = (int) (screen.heightPixels * 0.5f);

        // Moving right by half the width plus 20 carries the icon past the middle, so it snaps to
        // the right edge. Moving 40 up lowers y by 40.
        drag(screen.widthPixels / 2 + 20, -40);
        // Half a second of looper time lets the snap run to the edge.
        idleFor(500);
        assertTrue(params(icon()).x >= screen.widthPixels);
        assertEquals(Direction.RIGHT, manager.getDirection());
        // The new height is stored as a fraction of the screen height. With a height of 1920 it is
        // (960 - 40) / 1920, about 0.479.
        assertEquals((y - 40) / (float) screen.heightPixels, manager.getPosition(), 0.0001f);

        // Once docked at the right edge, the logo is cut to its left half at full height.
        dock();
        Bitmap logo = logo();
        assertEquals(AbstractFloatView.FloatViewState.ADSORB_STATE, AbstractFloatView.sCurrentState);
        // the left half of the logo shows at the right edge, at full height
        assertEquals(full().getWidth() / 2, logo.getWidth());
        assertEquals(full().getHeight(), logo.getHeight());
    }

    @Test
    public void nearTheBottomTheIconSlidesIntoTheCornerAndIsCroppedByIt() {
        show(Direction.LEFT, 0.5f);

        // Dragging down a third of the height from the middle ends near the bottom. Moving only 10
        // right keeps the icon on the left side.
        drag(10, screen.heightPixels / 3);
        dock();

        // It docks in the bottom-left corner, at x 0 and y equal to the screen height. The logo
        // keeps half its width and 20 dp of height, for example 40 px at density 2.0.
        assertEquals(0, params(icon()).x);
        assertEquals(screen.heightPixels, params(icon()).y);
        Bitmap logo = logo();
        assertEquals(full().getWidth() / 2, logo.getWidth());
        assertEquals(Math.round(20 * screen.density), logo.getHeight());
    }

    @Test
    public void aTapOnTheDockedIconOpensTheMenuBesideItAndASecondTapClosesIt() {
        show(Direction.LEFT, 0.5f);
        dock();
        assertEquals(AbstractFloatView.FloatViewState.ADSORB_STATE, AbstractFloatView.sCurrentState);

        // A tap on the docked icon opens the menu window left-top at the icon's y. The community
        // item is gone because the switch is off.
        tap();
        View menu = openMenu();
        assertEquals(Gravity.LEFT | Gravity.TOP, params(menu).gravity);
        assertEquals(params(icon()).y, params(menu).y);
        assertEquals(View.GONE, menu.findViewWithTag("community_item_tag").getVisibility());
        // The spread menu item opens the personal home screen.
        find(menu, SpreadMenuItem.class).performClick();
        assertEquals(PersonHomeFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_fragment_class"));

        // A second tap closes the menu. After 600 ms of looper time no menu is visible and the
        // state is folded.
        tap();
        idleFor(600);
        assertNull(openMenu());
        assertEquals(AbstractFloatView.FloatViewState.FOLD_STATE, AbstractFloatView.sCurrentState);
    }

    @Test
    public void withTheCommunitySwitchOnTheCommunityEntryShowsWhatItFetched() {
        // The community entry fetches from the server, so this test puts a real user and token in
        // session.
        long userId = SERVER.addUser(unique("float"), null, null, "secret1");
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(SERVER.issueToken(userId));
        AccountSession.getInstance().saveAccount(account);
        FloatView.ISENABLECOMMUNITY = true;
        show(Direction.LEFT, 0.5f);

        tap();
        View menu = openMenu();
        // The menu window is measured and laid out by hand so getWidth and getRight have values to
        // compare.
        menu.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        View community = menu.findViewWithTag("community_item_tag");
        assertEquals(View.VISIBLE, community.getVisibility());
        // the block holds its divider and the whole item
        assertEquals(find(community, CommunityItem.class).getRight(), community.getWidth());
        find(community, CommunityItem.class).performClick();
        Intent[] themeList = new Intent[1]; // the community's theme list, under the community's name
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        waitFor(() -> (themeList[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("App " + APP_ID + " 社区", themeList[0].getStringExtra("title"));
    }

    @Test
    public void hidingAndStoppingRemoveEveryWindowItAdded() {
        show(Direction.LEFT, 0.3f);
        // Passing false removes all three windows but keeps the service armed.
        manager.stopFloatService(false);
        assertTrue(added().isEmpty());

        manager.startFloatService(activity); // still armed: shown again
        assertEquals(3, added().size());
        // Passing true removes them and disarms it, so the next start adds nothing.
        manager.stopFloatService(true);
        assertTrue(added().isEmpty());
        manager.startFloatService(activity);
        assertTrue(added().isEmpty());
    }

    @Test
    public void theGamesLogoutClosesTheWindow() {
        show(Direction.LEFT, 0.3f);
        // The platform's logout also removes the float windows.
        EvdavanPlatform.getInstance().logout(activity);
        assertTrue(added().isEmpty());
    }

    @Test
    public void theVerticalStyleAddsTheIconAndItsSixMenuWindowsAndRemovesThemAll() {
        // The vertical style, with no side or height set, adds seven windows, one for the icon and
        // six for its menus.
        manager.applyConfig(new FloatViewConfig.FloatViewConfigBuilder(FloatViewType.VERTICAL).build());
        manager.startFloatService(activity);
        assertEquals(7, added().size());

        tap();
        // Its open menu is also placed left-top, and stopping removes all seven windows.
        assertEquals(Gravity.LEFT | Gravity.TOP, params(openMenu()).gravity);
        manager.stopFloatService(true);
        assertTrue(added().isEmpty());
    }

    /**
     * Applies a horizontal config at the given side and height fraction, then starts the service,
     * which adds the icon and two folded drawers.
     */
    private void show(Direction direction, float position) {
        manager.applyConfig(new FloatViewConfig.FloatViewConfigBuilder(FloatViewType.HORIZONTAL)
                .setDirection(direction).setPosition(position).build());
        manager.startFloatService(activity);
    }

    /** Waits until the icon has slid to its edge and been cropped. */
    private void dock() {
        // Waiting a second past ADSORB_DELAY lets the delayed slide to the edge, and the crop,
        // finish.
        idleFor(AbstractFloatView.ADSORB_DELAY + 1000);
    }

    /**
     * Every window the shadow window manager holds, minus the activity's own decor view, which is
     * present from setup.
     */
    private List<View> added() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        List<View> views = new ArrayList<>(windowManager.getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private View icon() {
        for (View view : added()) {
            // The icon window is the one containing R.id.evdavan.
            if (view.findViewById(R.id.evdavan) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Menu windows contain spread_content. At most one may be visible, otherwise the assertNull
     * fails.
     */
    private View openMenu() {
        View open = null;
        for (View view : added()) {
            if (view.findViewById(R.id.spread_content) != null && view.getVisibility() == View.VISIBLE) {
                assertNull(open);
                open = view;
            }
        }
        return open;
    }

    private Bitmap logo() {
        // The logo is the icon view's background bitmap, compared against full(), the undecorated
        // resource.
        return ((BitmapDrawable) icon().findViewById(R.id.evdavan).getBackground()).getBitmap();
    }

    private Bitmap full() {
        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.lib_floatview_logo_normal);
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap() {
        // A down and an up at the same point, 50 ms apart, make a tap. idleFor(0) runs only the
        // work already due.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, down, 5, 5);
        touch(down, MotionEvent.ACTION_UP, down + 50, 5, 5);
        idleFor(0);
    }

    private void drag(float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, down, 5, 5);
        // A single move to the final offset, then an up 100 ms later; the looper is not advanced
        // here.
        touch(down, MotionEvent.ACTION_MOVE, down + 100, 5 + dx, 5 + dy);
        touch(down, MotionEvent.ACTION_UP, down + 200, 5 + dx, 5 + dy);
    }

    private void touch(long down, int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // Events go straight to the icon window's root view, and each one is recycled after
        // dispatch.
        icon().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock and runs the tasks that come due, so delays and
        // animations finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
