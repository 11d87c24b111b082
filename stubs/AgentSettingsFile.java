// Stand-in for the UPS shutdown agent, the host program that owns m11.cfg and is not rebuilt here.
// It writes an m11.cfg as the agent keeps it: a java.util.Hashtable written with ObjectOutputStream.
// It uses none of the utility's classes, so a mismatch between this writer and the utility shows.
// Run: java stubs/AgentSettingsFile.java PATH HOST CARDPORT HTTPPORT USER PASSWORD PHRASE
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Base64;
import java.util.Hashtable;

public class AgentSettingsFile {
    public static void main(String[] args) throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        Hashtable table = new Hashtable();
        table.put("StdPowerSource.PowerSourceHostAddress", InetAddress.getByName(args[1]));
        table.put("StdPowerSource.PowerSourcePortNumber", Integer.valueOf(args[2]));
        table.put("httpcomp.PortNumber", Integer.valueOf(args[3]));
        table.put("StdPowerSource.UPSTurnOffPoint", b64.encodeToString(args[4].getBytes()));
        table.put("StdPowerSource.PowerSourceUPSSerialNumber", b64.encodeToString(args[5].getBytes()));
        table.put("StdPowerSource.PowerSourceUPSId", b64.encodeToString(args[6].getBytes()));
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[0]));
        out.writeObject(table);
        out.close();
    }
}
