/*
 * Holds the utility's settings as public statics and moves them to and from a serialized Hashtable
 * in the config file. ReadConfigFile replaces the table with the file's contents and derives the
 * editable strings from it, Base64-decoding the user name, password and phrase. changeConfigData
 * writes those strings back into the same table, encoding the secrets and converting the address
 * and ports, then serializes the whole table to m11.cfg. Entries it does not set are kept as
 * loaded. The table is static, so a write must follow a read for those other entries to survive.
 */
import com.meldevo.m11.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Hashtable;

public class UtilResources {

    public static String DefaultPanelTitle;
    public static String CardIPFieldLabel;
    public static String CardIPFieldValue;
    public static String CardIPFieldHelp;
    public static String CardPortNumFieldLabel;
    public static String CardPortNumDefaultValue;
    public static String CardPortNumFieldHelp;

    public static String PowerChutePortNumFieldLabel;
    public static String PowerChutePortNumDefaultValue;
    public static String PowerChutePortNumFieldHelp;

    public static String SecurityPanelTitle;
    public static String UserNameFieldLabel;
    public static String UserNameFieldDefault;

    public static String UserNameFieldHelp;

    public static String PasswordFieldLabel;
    public static String PasswordFieldDefault;

    public static String PasswordFieldHelp;

    public static String SecurityPhraseFieldLabel;
    public static String SecurityPhraseFieldDefault;

    public static String SecurityPhraseFieldHelp;

    /**
     * Set to true after a full ReadConfigFile and to false by ReadFlexEvents.
     */
    public static boolean useConfigFileValues = false;

    /**
     * The raw table from the config file; changeConfigData rewrites only its six known keys and
     * keeps every other entry.
     */
    static Hashtable theStorageEntries = new Hashtable();

    public static void ReadFlexEvents(String configFileName) {
        // Loads the table like ReadConfigFile but fills no fields; any failure is only printed,
        // leaving the previous table in place.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configFileName))) {
            theStorageEntries = (Hashtable)in.readObject();
            useConfigFileValues = false;
        } catch (Exception e) {
            System.out.println("ReadFlexEvents:Can't open config file" + configFileName);
            System.out.println("Error:" + e);
        }
    }


    /**
     * Writes the field values into the storage table and saves it to m11.cfg
     *
     */
    public static void changeConfigData() throws Exception {
        Base64 b64 = new Base64();

        // A host name is stored as its resolved address, so a saved "myhost" comes back on the
        // next launch as its numeric address via getHostAddress.
        theStorageEntries.put("StdPowerSource.PowerSourceHostAddress", InetAddress.getByName(CardIPFieldValue));
        theStorageEntries.put("StdPowerSource.PowerSourcePortNumber", new Integer(CardPortNumDefaultValue));
        // The user name is encoded and stored under StdPowerSource.UPSTurnOffPoint, the password
        // and phrase under the two keys that follow; ReadConfigFile decodes from the same keys.
        theStorageEntries.put("StdPowerSource.UPSTurnOffPoint", new String(b64.encode(UserNameFieldDefault.getBytes())));
        theStorageEntries.put("StdPowerSource.PowerSourceUPSSerialNumber", new String(b64.encode(PasswordFieldDefault.getBytes())));

        theStorageEntries.put("httpcomp.PortNumber", new Integer(PowerChutePortNumDefaultValue));
        theStorageEntries.put("StdPowerSource.PowerSourceUPSId", new String(b64.encode(SecurityPhraseFieldDefault.getBytes())));


        // write data out to file;
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("m11.cfg"));
        // The table always goes to m11.cfg in the working directory, whatever file name
        // ReadConfigFile was given.
        out.writeObject(theStorageEntries);
        out.close();
    }


    /**
     * Reads System parameters from config file into configData table
     *
     */
    public static void ReadConfigFile(String configFileName) throws Exception {
        Base64 b64 = new Base64();

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configFileName))) {
            // The whole table is replaced by the file's contents; a missing file, or an object
            // that is not a Hashtable, throws to the caller.
            theStorageEntries = (Hashtable)in.readObject();
        }


        InetAddress ia = (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceHostAddress");
        // Each lookup below assumes its key exists; an absent key yields null and a
        // NullPointerException on the following call.
        CardIPFieldValue = ia.getHostAddress();
        CardPortNumDefaultValue = theStorageEntries.get("StdPowerSource.PowerSourcePortNumber").toString();
        PowerChutePortNumDefaultValue =  theStorageEntries.get("httpcomp.PortNumber").toString();

        String temp = theStorageEntries.get("StdPowerSource.UPSTurnOffPoint").toString();
        // The stored text is decoded back to bytes and turned into a String with the platform's
        // default charset, mirroring getBytes in changeConfigData.
        UserNameFieldDefault =  new String(b64.decode(temp.toCharArray()));

        temp =  theStorageEntries.get("StdPowerSource.PowerSourceUPSSerialNumber").toString();
        PasswordFieldDefault = new String(b64.decode(temp.toCharArray()));

        temp =  theStorageEntries.get("StdPowerSource.PowerSourceUPSId").toString();
        SecurityPhraseFieldDefault =new String(b64.decode(temp.toCharArray()));

        // Reached only when every value above loaded without an exception.
        useConfigFileValues = true;
    }
}
