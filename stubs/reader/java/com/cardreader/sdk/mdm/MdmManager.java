// Stand-in for the card reader's SDK: the device management (MDM) client; its server is simulated from stubs/data.
package com.cardreader.sdk.mdm;

import android.content.Context;

import com.cardreader.sdk.device.SimulatedReader;
import com.cardreader.sdk.mdm.task.BinaryUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The server side is the item list of stubs/data/reader-config.properties (or -Dreader.config):
 * item.TAG = name|label|min version|server version|installed version.
 */
public final class MdmManager {

    private static final MdmManager instance = new MdmManager();
    private static final char[] PASSWORD = new char[0];

    private File dir;
    private KeyStore keyStore;

    private MdmManager() {
    }

    public static MdmManager getInstance() {
        return instance;
    }

    /** Loads the key store of an earlier registration, if any. */
    public void init(Context context) {
        dir = context.getApplicationContext().getFilesDir();
        File file = new File(dir, "mdm.keystore");
        if (keyStore == null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                KeyStore stored = KeyStore.getInstance(KeyStore.getDefaultType());
                stored.load(in, PASSWORD);
                keyStore = stored;
            } catch (IOException | GeneralSecurityException e) {
                keyStore = null;
            }
        }
    }

    public boolean isReady() {
        return keyStore != null;
    }

    public void storeKeyStore(Context context, KeyStore keyStore) {
        dir = context.getApplicationContext().getFilesDir();
        try (OutputStream out = new FileOutputStream(new File(dir, "mdm.keystore"))) {
            keyStore.store(out, PASSWORD);
            this.keyStore = keyStore;
        } catch (IOException | GeneralSecurityException e) {
            this.keyStore = null;
        }
    }

    /** The info tags of the server's items. */
    public int[] itemTags() {
        List<String> keys = itemKeys(config());
        int[] tags = new int[keys.size()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = Integer.parseInt(keys.get(i).substring(5), 16);
        }
        return tags;
    }

    /** Each server item as an update to its server version, with the installed version read from the reader. */
    public List<BinaryUpdate> offer(Map<Integer, byte[]> installed) {
        Properties config = config();
        List<BinaryUpdate> updates = new ArrayList<>();
        for (String key : itemKeys(config)) {
            int tag = Integer.parseInt(key.substring(5), 16);
            String[] item = config.getProperty(key).split("\\|");
            String current = installed.get(tag) == null ? null : new String(installed.get(tag), StandardCharsets.US_ASCII);
            updates.add(new BinaryUpdate(new ConfigItem(tag, item[0], item[1], item[2], current), item[3]));
        }
        return updates;
    }

    private static Properties config() {
        return SimulatedReader.load("reader.config", "stubs/data/reader-config.properties");
    }

    private static List<String> itemKeys(Properties config) {
        List<String> keys = new ArrayList<>();
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("item.")) keys.add(key);
        }
        Collections.sort(keys);
        return keys;
    }

    /** The binary of an update: its header "TAG;version" and a body. */
    public byte[] download(BinaryUpdate update) {
        byte[] header = String.format("%X;%s\n", update.getConfig().getId(), update.getVersion()).getBytes(StandardCharsets.US_ASCII);
        byte[] binary = new byte[header.length + 1024];
        System.arraycopy(header, 0, binary, 0, header.length);
        for (int i = header.length; i < binary.length; i++) {
            binary[i] = (byte) (i * 31 + update.getConfig().getId());
        }
        return binary;
    }

    /** The server keeps the reader logs it receives in mdm-logs.txt. */
    public boolean receiveLogs(List<String> logs) {
        try (Writer out = new FileWriter(new File(dir, "mdm-logs.txt"), true)) {
            for (String line : logs) {
                out.write(line + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
