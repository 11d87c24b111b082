import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Base64;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Runs in target/test-run (see pom.xml): the program reads and writes m11.cfg in its working directory.
class PCNSUtilAppTest {
    static final String PHRASE = "a phrase of 20 chars";

    /** An m11.cfg as the agent keeps it, with one entry of the agent's beside the six. */
    static Hashtable agentTable() throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        Hashtable table = new Hashtable();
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
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(table);
        out.close();
    }

    static PCNSUtilApp start() throws Exception {
        new File("m11.bak").delete();
        write(agentTable(), new File("m11.cfg").getAbsoluteFile());
        PCNSUtilApp.main(new String[0]);
        return PCNSUtilApp.InputPanel;
    }

    static JButton button(Container panel, String text) {
        for (Component c : panel.getComponents())
            if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
        throw new AssertionError("no " + text + " button");
    }

    static Process run(String mainClass, File dir, String... args) throws Exception {
        dir.mkdirs();
        String[] cmd = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass};
        String[] all = new String[cmd.length + args.length];
        System.arraycopy(cmd, 0, all, 0, cmd.length);
        System.arraycopy(args, 0, all, cmd.length, args.length);
        return new ProcessBuilder(all).directory(dir).redirectErrorStream(true).start();
    }

    /** Child program for the exit test: starts the utility, then clicks Exit or closes the window. */
    public static void main(String[] args) throws Exception {
        PCNSUtilApp.main(new String[0]);
        SwingUtilities.invokeLater(() -> {
            if (args[0].equals("Exit")) button(PCNSUtilApp.InputPanel, "Exit").doClick();
            else PCNSUtilApp.PCNSUtilFrame.dispatchEvent(new WindowEvent(PCNSUtilApp.PCNSUtilFrame, WindowEvent.WINDOW_CLOSING));
        });
    }

    @AfterEach
    void closeFrame() {
        if (PCNSUtilApp.PCNSUtilFrame != null) PCNSUtilApp.PCNSUtilFrame.dispose();
    }

    @Test
    void startFillsTheFieldsFromTheSettingsFileAndMovesItToBak() throws Exception {
        PCNSUtilApp panel = start();
        assertEquals("127.0.0.1", panel.cardIP.getText());
        assertEquals("80", panel.cardPort.getText());
        assertEquals("3052", panel.httpPort.getText());
        assertEquals("apc", panel.username.getText());
        assertEquals("secret", new String(panel.password.getPassword()));
        assertEquals(PHRASE, new String(panel.MD5phrase.getPassword()));
        assertFalse(new File("m11.cfg").exists());
        assertTrue(new File("m11.bak").exists());
    }

    @Test
    void startWithoutSettingsFilePrintsTheErrorAndExits() throws Exception {
        Process p = run("PCNSUtilApp", new File("no-settings").getAbsoluteFile());
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out.contains("FileNotFoundException: m11.cfg"), out);
    }

    @Test
    void exitButtonAndClosingTheWindowEndTheProgram() throws Exception {
        for (String how : new String[] {"Exit", "close"}) {
            File dir = new File("exit-" + how).getAbsoluteFile();
            write(agentTable(), new File(dir, "m11.cfg"));
            Process p = run("PCNSUtilAppTest", dir, how);
            boolean ended = p.waitFor(30, TimeUnit.SECONDS);
            p.destroyForcibly();
            assertTrue(ended, how);
            assertEquals(0, p.exitValue(), how);
        }
    }
}
