/*
 * Stand-in for the Siemens phone's file API (com.siemens.mp.io.file.FileConnection), which only
 * the phone's firmware provides. It holds only the members that BackupTask calls; the working
 * connection behind it is org.microemu.cldc.file.Connection in stubs/.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {

    boolean exists();

    boolean isDirectory();

    void create() throws IOException;

    void mkdir() throws IOException;

    void delete() throws IOException;

    long fileSize();

    Enumeration list(String filter, boolean includeHidden) throws IOException;

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
