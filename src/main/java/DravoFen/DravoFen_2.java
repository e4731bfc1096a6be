/*
 * A MIDlet that shows a four-item menu and reports results on a message form. Backup and Restore
 * each build a BackupTask in mode 0 or 1 and run it on a new thread. About shows a text form, and
 * Exit or the exit command ends the application. The task calls back into showMessage to report
 * its outcome, and that form's OK command returns to the menu.
 */
package DravoFen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BackupTask;

public class DravoFen_2 extends MIDlet implements CommandListener {

    public List mainList = new List("DravoFen", List.IMPLICIT,
            new String[] {"Backup", "Restore", "About", "Exit"}, null);

    /**
     * okCommand is recreated on every showMessage call, and commandAction compares commands by
     * identity, so only the newest form's OK is recognised.
     */
    public Command exitCommand = new Command("Exit", Command.EXIT, 1),
            okCommand;
            
    public Display display;
    /**
     * Holds the most recent message form. commandAction matches the displayable against it by
     * reference.
     */
    public Form form;
    
    public BackupTask task;
    public Thread worker;

    /**
     * The menu is made current here rather than in startApp, which is empty.
     */
    public DravoFen_2() {
        mainList.addCommand(exitCommand);
        mainList.setCommandListener(this);
        display = Display.getDisplay(this);
        display.setCurrent(mainList);
    }

    public void startApp() throws MIDletStateChangeException {
    }

    /**
     * Replaces form and okCommand on each call. It is invoked on the event thread for About and
     * from the worker thread when a task finishes.
     */
    public void showMessage(String str, String title) {
        form = new Form(title);
        form.append(str);
        okCommand = new Command("OK", Command.OK, 1);
        form.addCommand(okCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void commandAction(Command command, Displayable displayable) {
        // In an IMPLICIT list, choosing an item fires the list's select command rather than
        // exitCommand, so the else branch reads the selected index to pick the action.
        if (displayable == mainList) {
            if (command == exitCommand) {
                this.notifyDestroyed();
            } else {
                if (mainList.getSelectedIndex() == 0) {
                    task = new BackupTask(this, display, 0);
                    worker = new Thread(task);
                    // The task runs on its own thread, so the event thread stays free to show its
                    // wait screen.
                    worker.start();
                }
                if (mainList.getSelectedIndex() == 1) {
                    // Mode 1 makes the task restore instead of back up.
                    task = new BackupTask(this, display, 1);
                    worker = new Thread(task);
                    worker.start();
                }
                if (mainList.getSelectedIndex() == 2) {
                    showMessage(
	            "DravoFen\n" +
                    "version 1.5" +
                    "\n\n" +
                    "Copyright (c) 2006 John Doe\n" +
                    "http://chb-author.example\n" +
                    "author@chb-author.example\n" +
                    "Author of the program is not responsible for possible losses "+    
                    "made by using of the program. " +
                    "Terms of use: http://chb-author.example/podmienky\n" +
                    "More informations and new versions: chb-author.example/java/chb"
                    , "About");

                }
                // The Exit item ends the application just as the exit command does.
                if (mainList.getSelectedIndex() == 3) {
                    this.notifyDestroyed();
                }
            }
        }
        if (displayable == form) {
            if (command == okCommand) {
                display.setCurrent(mainList);
            }
        }
    }
}
