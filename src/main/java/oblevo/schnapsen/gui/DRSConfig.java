/*
 * Loads and saves the client's settings as a Java properties file in a hidden folder of the user's
 * home directory, and fetches a session ID over HTTP. When the class loads, the static block reads
 * the file once into a Properties object and builds the single shared INSTANCE. Its constructor
 * copies each key into a field, falling back to built-in defaults. Setters and askForUser change
 * the fields and raise wasChanged, and writeToFileIfChanged copies the fields back into the same
 * Properties object and stores it. The session ID lives only in a field and is never written to
 * the file.
 */
package oblevo.schnapsen.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Scanner;

public class DRSConfig {

    /**
     * A hidden .drs folder directly under the user's home directory; both paths are resolved once
     * at class load and stay fixed for the life of the process.
     */
    public static final String DRSHomePath =
            System.getProperty("user.home") + File.separator + ".drs";
    public static final String DRSConfigFilePath =
            DRSHomePath + File.separator + "drs.properties";

    /**
     * Built in the static block below, so the config file is read only once, the first time the
     * class is touched; the constructor is private, so this is the only instance.
     */
    public static final DRSConfig INSTANCE;

    static {
        System.out.println("Using DRS Home Path: " + DRSHomePath);
        System.out.println("Using DRS Config File Path: " + DRSConfigFilePath);

        // readFromFile runs before the constructor and may create the .drs folder as a side
        // effect.
        INSTANCE = new DRSConfig(readFromFile());
    }

    /**
     * Holds the loaded file contents; it is filled from the fields only when writeToFileIfChanged
     * runs, so between writes it can differ from the fields.
     */
    private final Properties properties;

    /**
     * Raised when a default had to be used, the stored version differs, or a setter or askForUser
     * changed a value; nothing sets it back to false after a write, so each later call to
     * writeToFileIfChanged writes again.
     */
    private boolean wasChanged;

    private String drsBaseurl;
    private String drsSessionidurl;
    private String drsServerhost;
    private String drsVersion;
    private String drsUsername;
    /**
     * Kept only in memory: unsetSessionID and setDrsSessionIdFromWeb change it without touching
     * wasChanged, and setValuesToProperties never copies it.
     */
    private String drsSessionID;
    private String drsGuiBuffering;
    private String drsGuiLanguage;
    private String drsGuiCards;
    private String drsGuiAnimationspeed;
    private String drsGuiAnimationdelay;
    private String drsGuiAnimationframerate;
    private String drsGuiColortheme;

    private DRSConfig(Properties properties)
    {
        this.properties = properties;
        // Starts false, but the call below raises it as soon as any key is missing or empty, so a
        // first run with no file always leads to a write once writeToFileIfChanged is called.
        this.wasChanged = false;

        getValuesFromPropertiesAndDefaults();
    }

    public boolean wasChanged()
    {
        return wasChanged;
    }

    public boolean askForUser()
    {
        // An already known username skips the prompt, so stdin is read only when no username was
        // loaded or set.
        if (drsUsername != null && !drsUsername.isEmpty())
        {
            return true;
        }

        // If the Home directory, Config file or property with Username doesn't exist, ask for it
        // Print a message to introduce the user a bit
        System.out.println("Please enter username: ");

        // Read one line from stdin (the user input)
        Scanner in = new Scanner(System.in);
        // If stdin is already at end of input, nextLine throws NoSuchElementException instead of
        // returning a line.
        String readUsername = in.nextLine();
        // Closing the Scanner also closes System.in, so later code in the same process cannot read
        // stdin again.
        in.close();

        // If the line is actually a username, use it and save the settings
        if (readUsername != null && !readUsername.isEmpty())
        {
            // An empty line leaves the username unset and returns false; a non-empty one is kept
            // and marked for saving, but the file is written only when writeToFileIfChanged is
            // called.
            drsUsername = readUsername;
            wasChanged = true;
            return true;
        }

        return false;
    }

    public void unsetSessionID()
    {
        drsSessionID = null;
    }

    public boolean setDrsSessionIdFromWeb()
    {
        // The same query string is hashed and appended to the URL. String.valueOf turns a null
        // username into the text null, and URLEncoder turns spaces into plus signs, e.g. username
        // a b with version 0.7.9 gives ?username=a+b&version=0.7.9.
        String stringToHash = "?username=" + URLEncoder.encode(String.valueOf(drsUsername), StandardCharsets.UTF_8)
                + "&version=" + drsVersion;

        String hash = sha256(stringToHash);

        // Fake Hash
        hash = sha256("HASH_PHRASE_PLACEHOLDER");

        // The URL is built as session-ID host, then the fixed path, then the query, then &hash=
        // followed by 64 hex digits.
        String urlString = drsSessionidurl + "/tc/cmsms_sessionid.jsp"
                + stringToHash + "&hash=" + hash;
        try
        {
            // The username is URL-encoded above. Remaining spaces are escaped here; the version
            // goes into the query as it stands.
            URL url = new URL(urlString.replace(" ", "%20"));
            Scanner sc = new Scanner(url.openStream());

            // Try to find a line with 26 consecutive lowercase letters or digits
            String line = null;
            // Cleared only after the stream opened; if forming the URL or opening the stream
            // fails, the earlier session ID stays and the return value reflects it.
            drsSessionID = null;
            while (sc.hasNextLine() && drsSessionID == null)
            {
                line = sc.nextLine();
                // Only a whole line of exactly 26 characters from a to z and 0 to 9 is accepted.
                // The loop stops at the first such line, and a response without one leaves the ID
                // null and returns false.
                if (line.matches("^[a-z0-9]{26}$"))
                {
                    drsSessionID = line;
                }
            }
            sc.close();
        }
        catch (MalformedURLException e)
        {
            System.err.println("Exception: " + e + ", forming URL: " + urlString);
        }
        catch (IOException e)
        {
            System.err.println("Exception: " + e + ", opening stream.");
        }
        return drsSessionID != null;
    }

    public String sha256(String text)
    {
        // Returned unchanged only if SHA-256 is unavailable, and every Java platform is required
        // to provide it.
        String sha256Hash = "papp";
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
            // The text is encoded as UTF-8 bytes, so non-ASCII input gives the same digest
            // whatever the platform default charset is.
            byte[] hashInBytes = md.digest(text.getBytes(StandardCharsets.UTF_8));

            // bytes to hex
            StringBuilder sb = new StringBuilder();
            for (byte b : hashInBytes)
            {
                // %02x prints a byte unsigned in two lowercase digits, e.g. -1 becomes ff and 10
                // becomes 0a, giving 64 characters for the 32-byte digest.
                sb.append(String.format("%02x", b));
            }
            sha256Hash = sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return sha256Hash;
    }

    public String getDrsUsername()
    {
        return drsUsername;
    }

    public boolean drsUsernameIsSet()
    {
        return drsUsername != null && !drsUsername.isEmpty();
    }

    public void setDrsUsername(String drsUsername)
    {
        // The setters share this rule: an equal value does nothing and leaves wasChanged as it is,
        // while any other value, including null, replaces the field and marks it for saving. When
        // the current value is null, even setting null counts as a change.
        if (this.drsUsername != null && this.drsUsername.equals(drsUsername))
        {
            return;
        }
        this.drsUsername = drsUsername;
        wasChanged = true;
    }

    public boolean drsSessionIdIsSet()
    {
        return drsSessionID != null && !drsSessionID.isEmpty();
    }

    public boolean drsGuiBufferingIsSet()
    {
        return drsGuiBuffering != null && !drsGuiBuffering.isEmpty();
    }

    public String getDrsSessionId()
    {
        return drsSessionID;
    }

    public String getDrsBaseurl()
    {
        return drsBaseurl;
    }

    public String getDrsServerhost()
    {
        return drsServerhost;
    }

    public String getDrsGuiBuffering()
    {
        return drsGuiBuffering;
    }

    public String getDrsGuiLanguage()
    {
        return drsGuiLanguage;
    }

    public String getDrsGuiCards()
    {
        return drsGuiCards;
    }

    public String getDrsGuiAnimationspeed()
    {
        return drsGuiAnimationspeed;
    }

    public String getDrsGuiAnimationdelay()
    {
        return drsGuiAnimationdelay;
    }

    public String getDrsGuiAnimationframerate()
    {
        return drsGuiAnimationframerate;
    }

    public String getDrsGuiColortheme()
    {
        return drsGuiColortheme;
    }

    public void setDrsGuiBuffering(String drsGuiBuffering)
    {
        if (this.drsGuiBuffering != null && this.drsGuiBuffering.equals(drsGuiBuffering))
        {
            return;
        }
        this.drsGuiBuffering = drsGuiBuffering;
        wasChanged = true;
    }

    public void setDrsGuiLanguage(String drsGuiLanguage)
    {
        if (this.drsGuiLanguage != null && this.drsGuiLanguage.equals(drsGuiLanguage))
        {
            return;
        }
        this.drsGuiLanguage = drsGuiLanguage;
        wasChanged = true;
    }

    public void setDrsGuiCards(String drsGuiCards)
    {
        if (this.drsGuiCards != null && this.drsGuiCards.equals(drsGuiCards))
        {
            return;
        }
        this.drsGuiCards = drsGuiCards;
        wasChanged = true;
    }

    public void setDrsGuiAnimationspeed(String drsGuiAnimationspeed)
    {
        if (this.drsGuiAnimationspeed != null && this.drsGuiAnimationspeed.equals(drsGuiAnimationspeed))
        {
            return;
        }
        this.drsGuiAnimationspeed = drsGuiAnimationspeed;
        wasChanged = true;
    }

    public void setDrsGuiAnimationdelay(String drsGuiAnimationdelay)
    {
        if (this.drsGuiAnimationdelay != null && this.drsGuiAnimationdelay.equals(drsGuiAnimationdelay))
        {
            return;
        }
        this.drsGuiAnimationdelay = drsGuiAnimationdelay;
        wasChanged = true;
    }

    public void setDrsGuiAnimationframerate(String drsGuiAnimationframerate)
    {
        if (this.drsGuiAnimationframerate != null && this.drsGuiAnimationframerate.equals(drsGuiAnimationframerate))
        {
            return;
        }
        this.drsGuiAnimationframerate = drsGuiAnimationframerate;
        wasChanged = true;
    }

    public void setDrsGuiColortheme(String drsGuiColortheme)
    {
        if (this.drsGuiColortheme != null && this.drsGuiColortheme.equals(drsGuiColortheme))
        {
            return;
        }
        this.drsGuiColortheme = drsGuiColortheme;
        wasChanged = true;
    }

    private void getValuesFromPropertiesAndDefaults()
    {
        // Each lookup falls back to its default and raises wasChanged when the key is missing or
        // empty.
        drsBaseurl = getValueFromPropertiesAndDefault("drs_baseurl",
                               "http://schnapsen.example/");
        drsSessionidurl = getValueFromPropertiesAndDefault("drs_sessionidurl",
                "http://schnapsen.example/");
        drsServerhost = getValueFromPropertiesAndDefault("drs_serverhost",
                "cardgame.server.example");

        // This always gets the current version and sets the version to be saved
        String savedVersion = properties.getProperty("drs_version");
        // drsVersion always ends up as 0.7.9. A stored value is kept only if it already equals
        // that; any other or missing value is replaced and marked for saving, so the file records
        // the running version.
        if (savedVersion == null || savedVersion.isEmpty()
                || !savedVersion.equals("0.7.9"))
        {
            wasChanged = true;
            drsVersion = "0.7.9";
        }
        else
        {
            drsVersion = savedVersion;
        }

        // There is no default username, so a missing key leaves it null, which makes askForUser
        // prompt, and it also marks the config as changed.
        drsUsername = getValueFromPropertiesAndDefault("drs_username",
                               null);
        drsGuiBuffering = getValueFromPropertiesAndDefault("drs_gui_buffering",
                               "BSB");
        drsGuiLanguage = getValueFromPropertiesAndDefault("drs_gui_language",
                               "de_AT");
        drsGuiCards = getValueFromPropertiesAndDefault("drs_gui_cards",
                               "cardfranzoesisch");
        drsGuiAnimationspeed = getValueFromPropertiesAndDefault("drs_gui_animationspeed",
                               "4");
        drsGuiAnimationdelay = getValueFromPropertiesAndDefault("drs_gui_animationdelay",
                               "4");
        drsGuiAnimationframerate = getValueFromPropertiesAndDefault("drs_gui_animationframerate",
                               "24");
        drsGuiColortheme = getValueFromPropertiesAndDefault("drs_gui_colortheme",
                               "colorhicontrast");
    }

    private String getValueFromPropertiesAndDefault(String property,
            String defaultValue)
    {
        // getProperty returns null for an absent key; an empty value such as drs_gui_cards= is
        // treated the same way.
        String valueRead = properties.getProperty(property);
        if (valueRead == null || valueRead.isEmpty())
        {
            wasChanged = true;
            return defaultValue;
        }

        return valueRead;
    }

    private void setValuesToProperties()
    {
        // Null or empty fields are skipped, so such a key keeps whatever value was loaded from the
        // file instead of being removed from it.
        if (drsBaseurl != null && !drsBaseurl.isEmpty())
        {
            properties.setProperty("drs_baseurl", drsBaseurl);
        }
        if (drsSessionidurl != null && !drsSessionidurl.isEmpty())
        {
            properties.setProperty("drs_sessionidurl", drsSessionidurl);
        }
        if (drsServerhost != null && !drsServerhost.isEmpty())
        {
            properties.setProperty("drs_serverhost", drsServerhost);
        }
        if (drsVersion != null && !drsVersion.isEmpty())
        {
            properties.setProperty("drs_version", drsVersion);
        }
        if (drsUsername != null && !drsUsername.isEmpty())
        {
            properties.setProperty("drs_username", drsUsername);
        }
        if (drsGuiBuffering != null && !drsGuiBuffering.isEmpty())
        {
            properties.setProperty("drs_gui_buffering", drsGuiBuffering);
        }
        if (drsGuiLanguage != null && !drsGuiLanguage.isEmpty())
        {
            properties.setProperty("drs_gui_language", drsGuiLanguage);
        }
        if (drsGuiCards != null && !drsGuiCards.isEmpty())
        {
            properties.setProperty("drs_gui_cards", drsGuiCards);
        }
        if (drsGuiAnimationspeed != null && !drsGuiAnimationspeed.isEmpty())
        {
            properties.setProperty("drs_gui_animationspeed", drsGuiAnimationspeed);
        }
        if (drsGuiAnimationdelay != null && !drsGuiAnimationdelay.isEmpty())
        {
            properties.setProperty("drs_gui_animationdelay", drsGuiAnimationdelay);
        }
        if (drsGuiAnimationframerate != null && !drsGuiAnimationframerate.isEmpty())
        {
            properties.setProperty("drs_gui_animationframerate", drsGuiAnimationframerate);
        }
        if (drsGuiColortheme != null && !drsGuiColortheme.isEmpty())
        {
            properties.setProperty("drs_gui_colortheme", drsGuiColortheme);
        }
    }

    public void writeToFileIfChanged()
    {
        // Write to a file if something was changed, like the username given through standard in
        if (wasChanged)
        {
            // Populate the Properties Object from the fields
            setValuesToProperties();

            // Actually try to write the file
            // Create the home directory if it does not exist yet
            if (!Files.isDirectory(Paths.get(DRSHomePath)))
            {
                try
                {
                    // createDirectory makes only the last folder and fails if its parent is
                    // missing; the failure is only logged, and the write below is still tried.
                    Files.createDirectory(Paths.get(DRSHomePath));
                }
                catch (IOException e)
                {
                    System.err.println(
                            "Exception: " + e + ", failed to create directory: "
                                    + DRSHomePath);
                }
            }
            FileWriter writer = null;
            try
            {
                // Overwrites the whole file with every entry the object holds, including loaded
                // keys this class does not read.
                writer = new FileWriter(DRSConfigFilePath);
                properties.store(writer, "DRS settings");
                // The finally block closes the writer again when store throws; closing an already
                // closed FileWriter has no effect.
                writer.close();
            }
            catch (IOException e)
            {
                System.err.println("Exception: " + e + ", trying to write: "
                        + DRSConfigFilePath);
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        System.err.println("Exception: " + e + ", closing: "
                                + DRSConfigFilePath);
                    }
                }
            }

        }
    }

    /**
     * Runs from the static initializer, so it works without an instance. It returns empty
     * Properties when the folder or file is absent, which makes every field fall back to its
     * default.
     */
    public static Properties readFromFile()
    {
        // Read from a file if one exists
        // Try to find a directory with the settings and a file with the settings
        // Otherwise, use empty settings if no such file exists

        Properties properties = new Properties();

        // Create the home directory if it does not exist yet
        if (!Files.isDirectory(Paths.get(DRSHomePath)))
        {
            try
            {
                // Created even when only reading, so a later write normally finds the folder in
                // place.
                Files.createDirectory(Paths.get(DRSHomePath));
            }
            catch (IOException e)
            {
                System.err.println(
                        "Exception: " + e + ", failed to create directory: "
                                + DRSHomePath);
            }
        }

        // Try to read values from File
        if (Files.isDirectory(Paths.get(DRSHomePath))
                && Files.exists(Paths.get(DRSConfigFilePath)))
        {
            try (FileReader reader = new FileReader(DRSConfigFilePath))
            {
                // If load fails partway, the entries read so far stay in the returned object.
                properties = new Properties();
                properties.load(reader);
                reader.close();

            }
            catch (FileNotFoundException e)
            {
                System.err.println("Exception: " + e + ", trying to read: "
                        + DRSConfigFilePath);
            }
            catch (IOException e)
            {
                System.err.println("Exception: " + e + ", reading: "
                        + DRSConfigFilePath);
            }
        }

        return properties;
    }

    public void list(PrintStream out)
    {
        // Prints the Properties object, not the fields: values changed by setters appear here only
        // after writeToFileIfChanged has copied them in.
        properties.list(out);
    }

    @Override
    public String toString()
    {
        // Reports the current fields, including the in-memory session ID, unlike list, which shows
        // the stored properties.
        StringBuilder sb = new StringBuilder();
        sb.append("DRS Home: ");
        sb.append(DRSHomePath);
        sb.append("\nDRS Config File: ");
        sb.append(DRSConfigFilePath);
        sb.append("\ndrs_baseurl: ");
        sb.append(drsBaseurl);
        sb.append("\ndrs_sessionidurl: ");
        sb.append(drsSessionidurl);
        sb.append("\ndrs_serverhost: ");
        sb.append(drsServerhost);
        sb.append("\ndrs_version: ");
        sb.append(drsVersion);
        sb.append("\ndrs_username: ");
        sb.append(drsUsername);
        sb.append("\ndrs_sessionid: ");
        sb.append(drsSessionID);
        sb.append("\ndrs_gui_buffering: ");
        sb.append(drsGuiBuffering);
        sb.append("\ndrs_gui_language: ");
        sb.append(drsGuiLanguage);
        sb.append("\ndrs_gui_cards: ");
        sb.append(drsGuiCards);
        sb.append("\ndrs_gui_animationspeed: ");
        sb.append(drsGuiAnimationspeed);
        sb.append("\ndrs_gui_animationdelay: ");
        sb.append(drsGuiAnimationdelay);
        sb.append("\ndrs_gui_animationframerate: ");
        sb.append(drsGuiAnimationframerate);
        sb.append("\ndrs_gui_colortheme: ");
        sb.append(drsGuiColortheme);
        return sb.toString();
    }
}
