package unnamed;

import DravoFen.DravoFen_2;

import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final public class BackupTask extends Canvas implements Runnable {

    public int mode;
    public Display display;
    public DravoFen_2 app;


    public BackupTask(DravoFen_2 mdl, Display display, int mode) {
        app = mdl;
        this.display = display;
        this.mode = mode;
    }

    /**
     * Showing the canvas and forcing its paint with serviceRepaints must come first, because the
     * file work below blocks this thread and the wait screen would otherwise not appear until it
     * ended.
     */
    final public void run () {
        display.setCurrent(this);
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(2);
        } catch (InterruptedException ee) {}
        if (mode == 0) { //zalohuj
            // The old backup is removed first so that files left over from an earlier backup are
            // not mixed into the new copy.
            deleteRecursive("0:/System/apo/calrecbackup");
            if (copyRecursive("0:/System/apo/calrec", "0:/System/apo/calrecbackup")) {
                app.showMessage("The data were successfully backed up.", "Information");
            } else {
                app.showMessage("The data were not backed up.", "Error");
            }
        }
        if (mode == 1) { //obnov
            // Without a backup the current data is left untouched.
            if (exists("0:/System/apo/calrecbackup")) {
                deleteRecursive("0:/System/apo/calrec");
                boolean restored = copyRecursive("0:/System/apo/calrecbackup", "0:/System/apo/calrec");
                // The idx directory is emptied and recreated whether or not the copy fully
                // succeeded.
                deleteRecursive("0:/System/apo/idx");
                createDirectory("0:/System/apo/idx");
                if (restored) {
                    app.showMessage("The data were successfully restored.", "Information");
                } else {
                    app.showMessage("The data were not fully restored.", "Error");
                }
            } else {
                app.showMessage("There are not any data to restore.", "Information");
            }
        }
    }
    /**
     * Children are deleted depth-first before their directory, since the file connection API
     * refuses to delete a non-empty directory. A directory is addressed with a trailing slash. All
     * errors are ignored, and a missing path is treated as a file whose delete quietly fails.
     */
    public void deleteRecursive(String path) {
        try {
            if (isDirectory(path)) { //je adresar
                String[] list = listFiles(path, true);
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        deleteRecursive(path + "/" + list[i]);
                    }
                }
                deleteFile(path + "/");
            } else { //je subor
                deleteFile(path);
            }
        } catch (Exception err) {}
    }
    
    /**
     * Directories are created and then filled, and files are copied whole. A failure does not stop
     * the rest of the copy, but the result is then false.
     */
    public boolean copyRecursive(String src,String dst) {
        boolean yep = false;
        try {
            if (!isDirectory(src)) { //je subor
                yep = copyFile(src, dst);
            } else { //je adresar
                // Errors here are swallowed, for example when the directory already exists. A real
                // failure shows up later when copying the children fails.
                createDirectory(dst);
                String[] list = listFiles(src, true);
                // An empty directory gives a zero-length list and a true result, while a failed
                // listing gives null and a false result.
                yep = list != null;
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        // Non-short-circuit &= still makes the recursive call after an earlier
                        // failure. For example, true, false, true yields false with all three
                        // entries attempted.
                        yep &= copyRecursive(src + "/" + list[i], dst + "/" + list[i]);
                    }
                }
            }
        } catch (Exception err) {}
        return yep;
    }

    public void createDirectory(String path) {
        try {
            // Directory URLs must end in a slash for mkdir to create a directory.
            FileConnection fc = (FileConnection) Connector.open("file:///"+path+"/");
            fc.mkdir();
            fc.close();
        } catch (Exception err) {
        }
    }

    public static final boolean copyFile(final String source, final String target) {
        boolean yep = false;

        try {
            // If readFile returns null, write(null) throws inside writeFile, which then returns
            // false.
            yep = writeFile(target, readFile(source));
        } catch (Exception err) {
            yep = false;
        }

        return yep;
    }

    public static final boolean writeFile(final String path, final byte[] b) {
        boolean yep = false;
        FileConnection fc = null;
        OutputStream os = null;

        try {
            fc = (FileConnection) Connector.open("file:///"+path);

            // A missing target is created first, and an existing one is opened as is.
            if (!fc.exists())
                fc.create();

            os = fc.openOutputStream();
            os.write(b);
            os.close();

            fc.close();
            yep = true;

        } catch (Exception err) {
            yep = false;
            // os or fc may still be null if opening failed, and the resulting exceptions from
            // close are swallowed.
            try {
                os.close();
            } catch (Exception e) {
            }
            try {
                fc.close();
            } catch (Exception e) {
            }
        }

        return yep;
    }

    /**
     * Returns null on any error. The whole file goes into one buffer sized by fileSize and is
     * read in full.
     */
    public static final byte[] readFile(final String path) {
        byte[] b = null;

        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+path);
            InputStream is = fc.openInputStream();

            // The buffer size comes from fileSize cast to int. readFully then either fills it
            // completely or throws, which yields null.
            b = new byte[(int) fc.fileSize()];

            new DataInputStream(is).readFully(b);
            is.close();

            fc.close();

        } catch (Exception err) {
            b = null;
        }

        return b;
    }

    /**
     * Removes the trailing slash that marks directory entries.
     * @param arr Raw list of files.
     * @return Slash stripped file list.
     */
    private static String[] stripTrailingSlashes(final String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            // A directory entry such as "notes/" becomes "notes", so callers can add their own "/"
            // when building child paths.
            if (arr[i].charAt(arr[i].length() - 1) == '/') {
                arr[i] = arr[i].substring(0, arr[i].length() - 1);
            }
        }
        return arr;
    }

    public static final String[] listFiles(final String path, final boolean hidden) {
        String[] arr = null;

        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path + '/');

            int i = 0;
            // Entries are gathered into a fixed 9999-slot buffer, then copied into an array of
            // exactly the counted length.
            String[] files = new String[9999];

            // Callers pass true, so hidden entries are listed and copied or deleted as well.
            final Enumeration en = fc.list("*", hidden);
            while (en.hasMoreElements()) {
                files[i++] = en.nextElement().toString();
            }

            arr = new String[i];

            for (int j = 0; j < i; j++)
                arr[j] = files[j];

            fc.close();

        } catch (Exception err) {
        }

        // A null result means the listing failed, which copyRecursive reports as failure.
        if (arr != null)
            arr = stripTrailingSlashes(arr);

        return arr;
    }

    public static final boolean exists(final String path) {
        boolean yep = false;

        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path);

            yep = fc.exists();

            fc.close();

        } catch (Exception err) {
        }
        return yep;
    }

    public static final boolean isDirectory(final String path) {
        boolean yep = false;

        try {
            // A path that does not exist or cannot be opened yields false, so the recursive
            // helpers treat it as a file.
            FileConnection fc = (FileConnection) Connector.open("file:///" + path);

            yep = fc.isDirectory();

            fc.close();

        } catch (Exception err) {
        }

        return yep;
    }

    public static final boolean deleteFile(final String path) {
        boolean yep = false;
        FileConnection fc = null;

        try {
            fc = (FileConnection) Connector.open("file:///" + path);

            fc.delete();

            fc.close();

            yep = true;

        } catch (Exception err) {
            yep = false;
            try {
                fc.close();
            } catch (Exception e) {
            }
        }

        return yep;
    }

    /**
     * Clears the screen to white and draws black text in the top-left corner.
     */
    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth (), getHeight());
        g.setColor(0, 0, 0);
        g.drawString("Please wait...", 2,2, Graphics.LEFT | Graphics.TOP);
    }
}
