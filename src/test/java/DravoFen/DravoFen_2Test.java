/*
 * Tests the DravoFen_2 MIDlet by starting it in MicroEmulator's headless host with fsRoot set to a
 * JUnit temporary folder, so its file connections land under that folder. Each test seeds files
 * with write, picks a main-list item through select, and then checks both the form that appears
 * and the files on disk, which tree reads back. Screen changes arrive late, so every screen check
 * first polls the display through waitForScreen. The fsRoot property has to be set before the
 * MIDlet starts, because each file connection reads it when it is opened.
 */
package DravoFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs DravoFen_2 in MicroEmulator's headless host, with the phone's drive 0 in a temporary
 * folder, and drives its menu as the phone does.
 */
public class DravoFen_2Test {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private DravoFen_2 midlet;
    private File apo;

    @Before
    public void start() throws InterruptedException {
        System.setProperty("fsRoot", root.getRoot().getPath());
        apo = new File(root.getRoot(), "0:/System/apo");
        startMidlet();
    }

    private void startMidlet() throws InterruptedException {
        // The system class loader lets the test cast the current MIDlet to DravoFen_2; under a
        // separate loader the cast would fail.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "DravoFen.DravoFen_2"});
        midlet = (DravoFen_2) MIDletBridge.getCurrentMIDlet();
        waitForScreen(midlet.mainList);
    }

    private void select(int index) throws InterruptedException {
        midlet.mainList.setSelectedIndex(index, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.mainList);
        if (index < 2) {
            // Backup and Restore run on their own thread, off the menu's event thread.
            assertNotSame(Thread.State.NEW, midlet.worker.getState());
            // Joining makes the file changes final before any assertion reads them.
            midlet.worker.join();
        }
    }

    /** Display.setCurrent takes effect a moment later in MicroEmulator. */
    private void waitForScreen(Displayable screen) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, before the assertSame below fails.
        for (int i = 0; i < 100 && midlet.display.getCurrent() != screen; i++) {
            Thread.sleep(50);
        }
        assertSame(screen, midlet.display.getCurrent());
    }

    private void assertMessage(String title, String text) throws InterruptedException {
        waitForScreen(midlet.form);
        assertEquals(title, midlet.form.getTitle());
        // The message text is the form's first item, a StringItem.
        assertEquals(text, ((StringItem) midlet.form.get(0)).getText());
    }

    private void pressOk() throws InterruptedException {
        midlet.commandAction(midlet.okCommand, midlet.form);
        waitForScreen(midlet.mainList);
    }

    private void write(String path, String content) throws IOException {
        File file = new File(apo, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Relative path to content, with "/" for a directory. */
    private Map<String, String> tree(String path) throws IOException {
        Map<String, String> tree = new TreeMap<String, String>();
        // Keys are relative to the given folder, so the trees of calrec and calrecbackup compare
        // equal when their contents match.
        collect(new File(apo, path), "", tree);
        return tree;
    }

    private static void collect(File dir, String prefix, Map<String, String> tree) throws IOException {
        // listFiles gives null for a missing folder, so tree needs the folder to exist.
        for (File file : dir.listFiles()) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Directories map to "/" so that an empty one still counts as an entry.
                tree.put(name, "/");
                collect(file, name + "/", tree);
            } else {
                tree.put(name, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void backupCopiesCalrecWholeAndDropsWhatOnlyTheOldBackupHad() throws Exception {
        write("calrec/a.dat", "first");
        write("calrec/.hidden", "kept");
        write("calrec/sub/b.dat", "second");
        new File(apo, "calrec/empty").mkdirs();
        write("calrecbackup/stale.dat", "old");

        select(0);

        assertMessage("Information", "The data were successfully backed up.");
        Map<String, String> calrec = tree("calrec");
        // The five entries are a.dat, .hidden, sub, sub/b.dat and empty, so the hidden file and
        // the empty directory are both counted; equal maps mean stale.dat is gone from the backup.
        assertEquals(5, calrec.size());
        assertEquals(calrec, tree("calrecbackup"));
        pressOk();
    }

    @Test
    public void backupWithoutCalrecSaysItFailed() throws Exception {
        // The apo folder exists, but calrec does not.
        apo.mkdirs();

        select(0);

        assertMessage("Error", "The data were not backed up.");
    }

    @Test
    public void restoreBringsBackTheBackupAndEmptiesIdx() throws Exception {
        write("calrec/a.dat", "first");
        write("calrec/sub/b.dat", "second");
        // Captured before the backup, so the changes made after it must be undone by the restore.
        Map<String, String> backedUp = tree("calrec");
        select(0);
        pressOk();
        write("calrec/a.dat", "changed");
        write("calrec/extra.dat", "new");
        write("idx/index.dat", "index");

        select(1);

        assertMessage("Information", "The data were successfully restored.");
        assertEquals(backedUp, tree("calrec"));
        // The restore must leave idx as a directory with nothing in it.
        assertTrue(new File(apo, "idx").isDirectory());
        assertTrue(tree("idx").isEmpty());
    }

    @Test
    public void restoreWithoutBackupLeavesCalrecAlone() throws Exception {
        write("calrec/a.dat", "first");
        write("idx/index.dat", "index");

        select(1);

        assertMessage("Information", "There are not any data to restore.");
        assertEquals("first", tree("calrec").get("a.dat"));
        assertEquals("index", tree("idx").get("index.dat"));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        select(2);

        waitForScreen(midlet.form);
        assertEquals("About", midlet.form.getTitle());
        assertTrue(((StringItem) midlet.form.get(0)).getText().startsWith("DravoFen\nversion 1.5"));
        pressOk();
    }

    @Test
    public void exitItemAndExitCommandEndTheMidlet() throws Exception {
        select(3);
        assertEnded();

        // The MIDlet has ended, so a fresh one is needed to test the exit command.
        startMidlet();
        midlet.commandAction(midlet.exitCommand, midlet.mainList);
        assertEnded();
    }

    private void assertEnded() throws InterruptedException {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
