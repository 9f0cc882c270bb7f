package com.zensania.quinston.pickuparchives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private HttpServer server;

    @Before
    public void startApi() throws Exception {
        server = ApiStub.start(0, Utilities.limit);
        Utilities.baseURL = "http://localhost:" + server.getAddress().getPort() + "/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each request is made and answered as it is sent
    }

    @After
    public void stopApi() {
        server.stop(0);
    }

    private static String post(String endpoint, String... keysAndValues) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return Utilities.POST(Utilities.baseURL + endpoint, form);
    }

    private static void insert(String text, String category, String show) {
        post("insert_line.php", "text", text, "category", category, "show", show);
    }

    private static <T extends Activity> T start(Class<T> screen, String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("category", category);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseOnRow(Activity screen, int row, int choice) {
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(null, row, row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(choice);
        idle();
    }

    @Test
    public void launcherOpensEachScreenAndUpReturnsToIt() {
        Categories launcher = start(Categories.class, null);
        ((ListView) launcher.findViewById(R.id.list)).performItemClick(null, 2, 2);
        Intent browse = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PickUpLines.class.getName(), browse.getComponent().getClassName());
        assertEquals("funny", browse.getStringExtra("category"));

        shadowOf(launcher).clickMenuItem(R.id.new_line);
        assertEquals(NewPickUpLine.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        shadowOf(launcher).clickMenuItem(R.id.more_lines);
        assertEquals(MoreLines.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        PickUpLines child = start(PickUpLines.class, "funny");
        assertTrue(shadowOf(child).clickMenuItem(android.R.id.home));
        assertEquals(Categories.class.getName(), child.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void submittedLineWaitsWithItsCategory() {
        NewPickUpLine screen = start(NewPickUpLine.class, null);
        ((TextView) screen.findViewById(R.id.text)).setText("  Are you wifi? I feel a connection ");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(3);
        shadowOf(screen).clickMenuItem(R.id.sumbit);
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("[{\"id\":\"1\",\"text\":\"Are you wifi? I feel a connection\",\"category\":\"nerdy\"}]",
                post("get_unsubmitted_lines.php", "lineid", "null"));
    }

    @Test
    public void submitSendsNoEmptyLineAndToastsWhenTheServerIsDown() {
        NewPickUpLine screen = start(NewPickUpLine.class, null);
        ((TextView) screen.findViewById(R.id.text)).setText("   ");
        shadowOf(screen).clickMenuItem(R.id.sumbit);
        idle();
        assertEquals("[]", post("get_unsubmitted_lines.php", "lineid", "null"));
        assertFalse(screen.isFinishing());

        server.stop(0);
        ((TextView) screen.findViewById(R.id.text)).setText("Hello");
        shadowOf(screen).clickMenuItem(R.id.sumbit);
        idle();
        assertEquals("There was an error inserting", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void moderatorAcceptsAndDeletesWaitingLinesOnEveryPage() {
        for (int i = 1; i <= Utilities.limit + 4; i++) {
            insert("line " + i, i == 1 ? "cute" : "funny", "no");
        }
        MoreLines screen = start(MoreLines.class, null);
        assertEquals(Utilities.limit, screen.lines.size());
        assertEquals(View.VISIBLE, screen.footer.getVisibility());
        screen.loadMoreButton.performClick();
        idle();
        assertEquals(Utilities.limit + 4, screen.lines.size());
        assertEquals(View.GONE, screen.footer.getVisibility());

        chooseOnRow(screen, Utilities.limit + 3, 0);
        PickUpLines cute = start(PickUpLines.class, "cute");
        assertEquals("line 1", cute.lines.get(0).getLine());

        List<Runnable> queued = new ArrayList<>(); // two deletes, sent before either is answered
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        chooseOnRow(screen, 0, 1);
        chooseOnRow(screen, 0, 1);
        queued.forEach(Runnable::run);
        idle();
        assertEquals("line 12", screen.lines.get(0).getLine());
        assertEquals("line 12", PickUpLine.getPickUpLineFromJson(post("get_unsubmitted_lines.php", "lineid", "null")).get(0).getLine());
        assertTrue(PickUpLine.getPickUpLineFromJson(post("get_lines.php", "lineid", "null", "category", "funny")).isEmpty());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen.new getLines().execute();
        idle();
        for (int i = 0; i < Utilities.limit; i++) {
            chooseOnRow(screen, 0, 1);
        }
        screen.loadMoreButton.performClick();
        idle();
        assertEquals("line 2", screen.lines.get(0).getLine());

        server.stop(0);
        screen.new getLines().execute();
        idle();
        assertEquals(1, screen.lines.size());
    }

    @Test
    public void browsingShowsOneCategoryNewestFirstPageByPage() {
        for (int i = 1; i <= Utilities.limit + 1; i++) {
            insert("funny " + i, "funny", "yes");
        }
        insert("cute 1", "cute", "yes");
        insert("funny waiting", "funny", "no");
        PickUpLines screen = start(PickUpLines.class, "funny");
        assertEquals(Utilities.limit, screen.lines.size());
        assertEquals("funny " + (Utilities.limit + 1), screen.lines.get(0).getLine());
        assertEquals(View.VISIBLE, screen.footer.getVisibility());
        screen.loadMoreButton.performClick();
        idle();
        assertEquals(Utilities.limit + 1, screen.lines.size());
        assertEquals("funny 1", screen.lines.get(Utilities.limit).getLine());
        assertEquals(View.GONE, screen.footer.getVisibility());

        server.stop(0);
        screen.new getLines().execute();
        idle();
        assertEquals(Utilities.limit + 1, screen.lines.size());
    }

    @Test
    public void aLineIsCopiedOrShared() {
        insert("Copy me", "cute", "yes");
        PickUpLines screen = start(PickUpLines.class, "cute");
        chooseOnRow(screen, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chooseOnRow(screen, 0, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Copy me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linesAreReadFromTheApiJsonAndNothingElse() {
        List<PickUpLine> lines = PickUpLine.getPickUpLineFromJson("[{\"id\":\"7\",\"text\":\"Hi\",\"category\":\"cute\"},{\"id\":\"8\"}]");
        assertEquals(1, lines.size());
        assertEquals("7", lines.get(0).getId());
        assertEquals("Hi", lines.get(0).getLine());
        assertTrue(PickUpLine.getPickUpLineFromJson("").isEmpty());
        assertTrue(PickUpLine.getPickUpLineFromJson("<html>Not found</html>").isEmpty());
    }
}
