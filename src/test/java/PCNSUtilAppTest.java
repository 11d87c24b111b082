/*
 * Tests for the settings utility that either drive its Swing panel in this JVM or run it in child
 * JVMs, each time against an m11.cfg written here as a serialized Hashtable. In-process tests call
 * start(), which writes a fresh file and returns the static PCNSUtilApp.InputPanel. They then edit
 * fields on the event thread, click buttons through save(), and check the file and the
 * UtilResources statics. Startup failure and exit run in separate directories through run(). The
 * app's frame and the UtilResources fields are static and shared across tests, so closeFrame
 * disposes the frame after each test and validate() overwrites every field it checks.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Runs in target/test-run (see pom.xml): the program reads and writes m11.cfg in its working directory.
class PCNSUtilAppTest {
    /**
     * Twenty characters, inside the 15 to 32 character range that validateUserInputChecksEveryRule
     * establishes.
     */
    static final String PHRASE = "a phrase of 20 chars";

    /** An m11.cfg as the agent keeps it, with one entry of the agent's beside the six. */
    static Hashtable agentTable() throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        Hashtable table = new Hashtable();
        // Entries keep the agent's own types: the host is an InetAddress object, the ports are
        // Integers, and the user name, password and phrase are Base64 strings.
        table.put("StdPowerSource.PowerSourceHostAddress", InetAddress.getByName("127.0.0.1"));
        table.put("StdPowerSource.PowerSourcePortNumber", Integer.valueOf(80));
        table.put("httpcomp.PortNumber", Integer.valueOf(3052));
        table.put("StdPowerSource.UPSTurnOffPoint", b64.encodeToString("apc".getBytes()));
        table.put("StdPowerSource.PowerSourceUPSSerialNumber", b64.encodeToString("secret".getBytes()));
        table.put("StdPowerSource.PowerSourceUPSId", b64.encodeToString(PHRASE.getBytes()));
        table.put("Shutdown.Delay", Integer.valueOf(120));
        return table;
    }

    static void write(Hashtable table, File file) throws Exception {
        // getAbsoluteFile is needed because a bare name like "m11.cfg" has a null parent; mkdirs
        // creates directories such as flex or exit-Exit on first use.
        file.getAbsoluteFile().getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(table);
        out.close();
    }

    static PCNSUtilApp start() throws Exception {
        // Removing m11.bak first means the bak comparison in the start test can only pass if main
        // made the copy again.
        new File("m11.bak").delete();
        write(agentTable(), new File("m11.cfg"));
        PCNSUtilApp.main(new String[0]);
        // InputPanel is a static set by main, so it must be read only after main has returned.
        return PCNSUtilApp.InputPanel;
    }

    static JButton button(Container panel, String text) {
        // Only direct children of the panel are searched, so a button nested in a sub-panel is not
        // found.
        for (Component c : panel.getComponents())
            if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
        throw new AssertionError("no " + text + " button");
    }

    /** Clicks Save, reads and closes the dialog that follows, and waits for the input panel to come back. */
    static Object save(PCNSUtilApp panel) throws Exception {
        // The click runs on the event thread, and invokeAndWait holds this thread until the click
        // handler returns.
        SwingUtilities.invokeAndWait(() -> button(panel, "Save").doClick());
        Object message = null;
        // Polls up to 200 times at 50 ms, about 10 seconds, and stops at the first pass that found
        // a showing dialog.
        for (int i = 0; i < 200 && message == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // Assumes a JOptionPane-built dialog, whose content pane holds the option pane
                    // as its first component; the message may be a String or an array.
                    message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            Thread.sleep(50);
        }
        // Waits up to 100 × 50 ms for the panel to be reattached, then requires the frame itself
        // to be its parent.
        for (int i = 0; i < 100 && panel.getParent() == null; i++) Thread.sleep(50);
        assertSame(PCNSUtilApp.PCNSUtilFrame, panel.getParent());
        return message;
    }

    static Process run(String mainClass, File dir, String... args) throws Exception {
        dir.mkdirs();
        // The child uses this JVM's java binary and class path, and its working directory is dir,
        // so a relative m11.cfg resolves inside dir.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(List.of(args));
        // Merging stderr into stdout lets a test find exception text in one stream.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    /** Child program for the exit test: starts the utility, then clicks Exit or closes the window. */
    public static void main(String[] args) throws Exception {
        PCNSUtilApp.main(new String[0]);
        // Posted with invokeLater, so it runs after whatever main has already queued on the event
        // thread; any argument other than "Exit" closes the window instead.
        SwingUtilities.invokeLater(() -> {
            if (args[0].equals("Exit")) button(PCNSUtilApp.InputPanel, "Exit").doClick();
            else PCNSUtilApp.PCNSUtilFrame.dispatchEvent(new WindowEvent(PCNSUtilApp.PCNSUtilFrame, WindowEvent.WINDOW_CLOSING));
        });
    }

    @AfterEach
    void closeFrame() {
        // The frame is null only if no test in this JVM has started the utility.
        if (PCNSUtilApp.PCNSUtilFrame != null) PCNSUtilApp.PCNSUtilFrame.dispose();
    }

    @Test
    void startFillsTheFieldsFromTheSettingsFileAndCopiesItToBak() throws Exception {
        PCNSUtilApp panel = start();
        assertEquals("127.0.0.1", panel.cardIP.getText());
        assertEquals("80", panel.cardPort.getText());
        assertEquals("3052", panel.httpPort.getText());
        assertEquals("apc", panel.username.getText());
        assertEquals("secret", new String(panel.password.getPassword()));
        assertEquals(PHRASE, new String(panel.MD5phrase.getPassword()));
        // The backup must be a byte-for-byte copy of the settings file.
        assertArrayEquals(Files.readAllBytes(new File("m11.cfg").toPath()), Files.readAllBytes(new File("m11.bak").toPath()));
    }

    @Test
    void startWithoutSettingsFilePrintsTheErrorAndExits() throws Exception {
        // The directory is created empty by run(), so the child finds no m11.cfg there.
        Process p = run("PCNSUtilApp", new File("no-settings").getAbsoluteFile());
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out.contains("FileNotFoundException: m11.cfg"), out);
    }

    @Test
    void exitButtonAndClosingTheWindowEndTheProgram() throws Exception {
        for (String how : new String[] {"Exit", "close"}) {
            // A directory per mode keeps the two children from sharing a settings file.
            File dir = new File("exit-" + how).getAbsoluteFile();
            write(agentTable(), new File(dir, "m11.cfg"));
            Process p = run("PCNSUtilAppTest", dir, how);
            boolean ended = p.waitFor(30, TimeUnit.SECONDS);
            // ended is checked before exitValue, because exitValue throws while a process is still
            // running.
            p.destroyForcibly();
            assertTrue(ended, how);
            assertEquals(0, p.exitValue(), how);
            assertTrue(new File(dir, "m11.cfg").exists(), how);
        }
    }

    @Test
    void saveWritesTheFieldsBackIntoTheSettingsFile() throws Exception {
        PCNSUtilApp panel = start();
        SwingUtilities.invokeAndWait(() -> {
            panel.cardIP.setText("localhost");
            panel.cardPort.setText("8080");
            panel.httpPort.setText("3053");
            panel.username.setText("admin");
            panel.password.setText("newpass");
            panel.MD5phrase.setText("another phrase, 26 letters");
        });
        assertEquals("Configuration settings have beed saved.", save(panel));

        UtilResources.ReadConfigFile("m11.cfg");
        assertEquals("127.0.0.1", UtilResources.CardIPFieldValue);
        assertEquals("8080", UtilResources.CardPortNumDefaultValue);
        assertEquals("3053", UtilResources.PowerChutePortNumDefaultValue);
        assertEquals("admin", UtilResources.UserNameFieldDefault);
        assertEquals("newpass", UtilResources.PasswordFieldDefault);
        assertEquals("another phrase, 26 letters", UtilResources.SecurityPhraseFieldDefault);
        Hashtable stored = UtilResources.theStorageEntries;
        // The agent's Shutdown.Delay entry has no field in the panel and must survive the save
        // unchanged.
        assertEquals(Integer.valueOf(120), stored.get("Shutdown.Delay"));
        // The user name is stored Base64-encoded under the UPSTurnOffPoint key.
        assertEquals(Base64.getEncoder().encodeToString("admin".getBytes()), stored.get("StdPowerSource.UPSTurnOffPoint"));
    }

    @Test
    void saveWithAShortPhraseShowsTheErrorAndWritesNothing() throws Exception {
        PCNSUtilApp panel = start();
        // Ten characters, below the 15 minimum.
        SwingUtilities.invokeAndWait(() -> panel.MD5phrase.setText("ten chars!"));
        Object message = save(panel);
        assertArrayEquals(new String[] {"MD5 Password Phrase is invalid.", "Phrase must contain at least 15 characters."}, (Object[]) message);
        // m11.cfg still equals the backup taken at start, so the rejected save changed nothing.
        assertArrayEquals(Files.readAllBytes(new File("m11.bak").toPath()), Files.readAllBytes(new File("m11.cfg").toPath()));
    }

    static void validate(boolean valid, String errorMsg, String errorMsg2, String ip, String cardPort, String httpPort, String user, String phrase) {
        UtilResources.CardIPFieldValue = ip;
        UtilResources.CardPortNumDefaultValue = cardPort;
        UtilResources.PowerChutePortNumDefaultValue = httpPort;
        UtilResources.UserNameFieldDefault = user;
        // The password is fixed because no case here varies it.
        UtilResources.PasswordFieldDefault = "secret";
        UtilResources.SecurityPhraseFieldDefault = phrase;
        assertEquals(valid, UtilCheckPanel.validateUserInput());
        assertEquals(errorMsg, UtilCheckPanel.errorMsg);
        assertEquals(errorMsg2, UtilCheckPanel.errorMsg2);
    }

    @Test
    void validateUserInputChecksEveryRule() {
        String fill = "You must fill in all fields on the previous panel.";
        String port = "Please re-enter a valid Port Number.";
        String phrase = "MD5 Password Phrase is invalid.";
        // A user name of a single space counts as an unfilled field.
        validate(false, fill, "", "127.0.0.1", "80", "3052", " ", PHRASE);
        validate(false, "0 is not a valid Port Number.", port, "127.0.0.1", "0", "3052", "apc", PHRASE);
        validate(false, "65536 is not a valid Port Number.", port, "127.0.0.1", "80", "65536", "apc", PHRASE);
        validate(false, "8o is not a valid Port Number.", port, "127.0.0.1", "8o", "3052", "apc", PHRASE);
        // Fourteen characters fail and 33 fail, while the 15- and 32-character phrases further
        // down pass.
        validate(false, phrase, "Phrase must contain at least 15 characters.", "127.0.0.1", "80", "3052", "apc", "fourteen chars");
        validate(false, phrase, "Phrase must contain no more than 32 characters.", "127.0.0.1", "80", "3052", "apc", "a phrase that has 33 characters!!");
        // Names under .invalid never resolve, so the host lookup fails.
        validate(false, "card.invalid is not a valid IP address or Host name.", "Please re-enter a valid IP address or Host Name.",
                "card.invalid", "80", "3052", "apc", PHRASE);
        // A passing check still leaves errorMsg as the fill message and errorMsg2 empty.
        validate(true, fill, "", "localhost", "1", "65535", "apc", "fifteen chars!!");
        validate(true, fill, "", "127.0.0.1", "80", "3052", "apc", "thirty-two characters, no more!!");
    }

    @Test
    void readFlexEventsLoadsTheStoredTableAlone() throws Exception {
        Hashtable table = agentTable();
        write(table, new File("flex/m11.cfg"));
        UtilResources.UserNameFieldDefault = "unchanged";
        UtilResources.ReadFlexEvents("flex/m11.cfg");
        // ReadFlexEvents fills theStorageEntries with an equal table but leaves the field statics
        // such as UserNameFieldDefault untouched.
        assertEquals(table, UtilResources.theStorageEntries);
        assertEquals("unchanged", UtilResources.UserNameFieldDefault);

        Hashtable loaded = UtilResources.theStorageEntries;
        UtilResources.ReadFlexEvents("flex/missing.cfg");
        // A missing file leaves the previously loaded table object in place.
        assertSame(loaded, UtilResources.theStorageEntries);
    }
}
