/*
 * Runs as a single Robolectric test with native graphics, so views can be drawn into PNG files.
 * Activities sit in a list used as a back stack. settle opens the activities of this package that
 * the app started, as SearchActivity, on top, and pops finished ones, making the lifecycle calls a
 * device would. step turns each command into an action on the top activity or the showing dialog.
 * show prints the visible texts, the dialog, the last toast and the running services after every
 * step.
 */
package com.tellelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README start: MainActivity under Robolectric against the local Parse Server. After the host
 * (Host) is set up, it opens MainActivity, then does the user's steps from -Dsteps, separated by
 * ';': tab:ID, menu:ID, tap:TEXT-OR-ID, type:TEXT (search), back, wait:SECONDS, minutes:N (the
 * clock moves on). After each it prints what the screen holds; at the end it writes
 * target/start.png (and target/start-dialog.png while a dialog shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The last entry is the top activity. Entry 0, MainActivity, is never popped, since settle
     * stops at one entry.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Host host;

    @Test
    public void start() throws Exception {
        host = new Host();
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Four seconds give the host time to deliver services and network answers before the first
        // screen is printed.
        settle(4000);
        System.out.println("== start");
        show();
        // An empty or absent steps property splits into one blank entry, which is skipped, so only
        // the start screen is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("== " + step.trim());
                step(step.trim());
                show();
            }
        }
        png(top().getWindow().getDecorView(), "target/start.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            png(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private void step(String step) {
        // With no colon, indexOf gives -1 and arg becomes the whole step, as for back, which
        // ignores it. For example, tap:Play gives Play.
        String arg = step.substring(step.indexOf(':') + 1);
        Activity activity = top();
        if (step.startsWith("tab:")) {
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id(arg));
        } else if (step.startsWith("menu:")) {
            // IDs are resource entry names resolved by id(); an unknown name resolves to 0.
            shadowOf(activity).clickMenuItem(id(arg));
        } else if (step.startsWith("tap:")) {
            // Searches the showing dialog if there is one, else the top activity, for a shown view
            // whose text or id name matches.
            View view = find(window(), arg);
            if (view == null) {
                throw new IllegalArgumentException("nothing shows " + arg);
            }
            // Climbs from the matched view to the nearest clickable ancestor, or to a direct child
            // of an AdapterView. List rows must be clicked through their list.
            while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                // performItemClick with the row's position and id calls the list's item click
                // listener, as a real tap would.
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("type:")) {
            ((SearchView) activity.findViewById(R.id.searchView)).setQuery(arg, true);
        } else if (step.equals("back")) {
            // This may finish the activity; settle then pops it from the stack.
            activity.onBackPressed();
        } else if (step.startsWith("minutes:")) {
            for (int i = 0; i < Integer.parseInt(arg); i++) {
                // The clock moves one minute at a time with a short host settle between. Each
                // minute's work runs, and its service starts and stops are delivered, before the
                // next minute.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
                host.settle(50);
            }
        } else if (!step.startsWith("wait:")) {
            throw new IllegalArgumentException("unknown step " + step);
        }
        // wait:N settles N seconds, so wait:3 gives 3000 ms; every other step settles 1.5 s. A
        // non-numeric N throws NumberFormatException.
        settle(step.startsWith("wait:") ? Long.parseLong(arg) * 1000 : 1500);
    }

    /** Runs the host, opens the activities of this app that were started and closes finished ones. */
    private void settle(long millis) {
        // The host runs first, so activity starts the app queued in that time are found by the
        // loop below.
        host.settle(millis);
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
            // Intents with no component, or aimed at another package, are printed instead of
            // opened.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(host.app.getPackageName())) {
                // As on a device, the covered activity is paused, and stopped once the new one shows.
                ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
                below.pause();
                // Every started activity of this package is built as SearchActivity with the
                // intent that started it.
                activities.add(Robolectric.buildActivity(SearchActivity.class, intent).setup());
                below.stop();
                // The new activity may start work or further activities, so the host runs again
                // for the same time.
                host.settle(millis);
            } else {
                System.out.println("opens: " + intent + " " + intent.getExtras());
            }
        }
        // A finished top activity is paused, the one below restarted and resumed, then it is
        // stopped and destroyed.
        while (activities.size() > 1 && top().isFinishing()) {
            // Removed first, so the loop's next check looks at the newly exposed activity, which
            // may be finishing too.
            ActivityController<? extends Activity> finished = activities.remove(activities.size() - 1);
            finished.pause();
            activities.get(activities.size() - 1).restart().resume();
            finished.stop().destroy();
            host.settle(millis);
        }
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is ignored, so taps then go to the activity.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private int id(String name) {
        // Returns 0 when no id resource has that name.
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    private View find(View view, String text) {
        // The getId() > 0 check stops views without an id (-1) or names that resolve to 0 from
        // matching each other.
        if (view.isShown() && (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                || view.getId() > 0 && view.getId() == id(text))) {
            return view;
        }
        // Depth-first in child order, so the first match found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() {
        System.out.println(top().getClass().getSimpleName() + ": " + texts(top().getWindow().getDecorView(), new StringBuilder()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("services: " + (host.isRunning(com.tellelin.player.RadioService.class) ? "RadioService " : "")
                + (host.isRunning(com.tellelin.sleeptimer.TimerService.class) ? "TimerService" : ""));
    }

    private StringBuilder texts(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, since isShown is false for all its children.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Check boxes, switches and radio buttons get an [x] or [ ] marker by their checked
            // state.
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            out.append(checked).append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private void png(View view, String file) throws Exception {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
