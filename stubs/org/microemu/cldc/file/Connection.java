/*
 * Stand-in for the phone's file system: the "file:" connection that MicroEmulator's Connector
 * hands back for Connector.open("file:///..."). It is a Siemens FileConnection over real files:
 * the path after "file:///" lies inside the folder named by the system property fsRoot (the
 * working directory when it is not set). What cannot be done throws IOException, as on the phone.
 */
package org.microemu.cldc.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import org.microemu.cldc.ClosedConnection;

import com.siemens.mp.io.file.FileConnection;

public class Connection implements ClosedConnection, FileConnection {

    private static final String PREFIX = "file:///";

    private File file;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.file = new File(System.getProperty("fsRoot", "."), name.substring(PREFIX.length()));
        return connection;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public void create() throws IOException {
        require(file.createNewFile(), "Cannot create");
    }

    public void mkdir() throws IOException {
        require(file.mkdir(), "Cannot make directory");
    }

    public void delete() throws IOException {
        require(file.delete(), "Cannot delete");
    }

    /** The phone throws where the host's call reports that it could not be done. */
    private void require(boolean done, String failure) throws IOException {
        if (!done) {
            throw new IOException(failure + " " + file);
        }
    }

    public long fileSize() {
        return file.length();
    }

    public Enumeration list(String filter, boolean includeHidden) throws IOException {
        File[] entries = file.listFiles();
        if (entries == null) {
            throw new IOException("Not a directory: " + file);
        }
        Pattern pattern = Pattern.compile(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
        Vector names = new Vector();
        for (int i = 0; i < entries.length; i++) {
            String name = entries[i].getName();
            if (pattern.matcher(name).matches() && (includeHidden || !entries[i].isHidden())) {
                names.addElement(entries[i].isDirectory() ? name + "/" : name);
            }
        }
        return names.elements();
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public void close() {
    }
}
