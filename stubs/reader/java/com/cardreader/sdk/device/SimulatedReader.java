// Stand-in for the card reader's SDK: the simulated reader that answers the device commands.
package com.cardreader.sdk.device;

import android.util.Log;

import com.pos.sdk.BerCodec;
import com.pos.sdk.ByteCodec;
import com.pos.sdk.command.Response;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One reader (identity and installed versions from stubs/data/reader-config.properties, or the
 * file named by -Dreader.config) with one test card (stubs/data/test-card.properties, or the file
 * named by -Dreader.card, read again at each payment). -Dreader.card.KEY=VALUE overrides one value.
 */
public final class SimulatedReader {

    /** Reader codes: chip (ICC) and magnetic stripe (MSR). */
    public static final byte ICC = 0x11, MSR = 0x12;

    private final Map<Integer, byte[]> info = new HashMap<>();
    private final byte[] ksn;
    private int transactions;
    private final ByteArrayOutputStream binary = new ByteArrayOutputStream();

    private Properties card;
    private Map<Integer, byte[]> cardTags;
    private List<Integer> requestedTags;

    SimulatedReader() {
        Properties config = load("reader.config", "stubs/data/reader-config.properties");
        info.put(0xC3, ascii(config.getProperty("serial", "")));
        info.put(0xC2, ascii(config.getProperty("part.number", "")));
        info.put(0xED, new byte[]{(byte) Integer.parseInt(config.getProperty("nfc.module", "0"))});
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("item.")) {
                // item.TAG = name|label|min version|server version|installed version
                info.put(Integer.parseInt(key.substring(5), 16), ascii(config.getProperty(key).split("\\|")[4]));
            }
        }
        ksn = ByteCodec.fromHex(config.getProperty("ksn", "FFFF9876543210E00000"));
    }

    /** The properties file that the system property names (else defaultFile), with its per-key overrides. */
    public static Properties load(String property, String defaultFile) {
        Properties values = new Properties();
        String file = System.getProperty(property, defaultFile);
        try (Reader in = new FileReader(file)) {
            values.load(in);
        } catch (IOException e) {
            Log.w("SimulatedReader", "cannot read " + file + ": " + e);
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(property + ".")) {
                values.setProperty(name.substring(property.length() + 1), System.getProperty(name));
            }
        }
        return values;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    byte[] getKsn() {
        return ksn.clone();
    }

    Response answer(short id, byte[] request) {
        switch (id) {
            case 0x5001: // device info: the requested info tags it knows
                Map<Integer, byte[]> values = new LinkedHashMap<>();
                for (int tag : BerCodec.parseTags(request)) {
                    if (info.containsKey(tag)) values.put(tag, info.get(tag));
                }
                return new Response(0, BerCodec.encode(values));
            case 0x5530: // wait for a card on the offered interfaces
                return presentCard(BerCodec.parse(request));
            case 0x5511: // application selection and first GENERATE AC
                return firstGenerateAc(BerCodec.parse(request));
            case 0x5171: // the cardholder enters the PIN on the reader's keypad
                return cardTags == null ? new Response(-1, null) : new Response(0, new byte[0]);
            case 0x5130: // card data: the card data block DF62 and the requested tags
                return cardData();
            case 0x5160: // host answer and second GENERATE AC
                return secondGenerateAc(request);
            case 0x5161: // a chunk of a configuration binary
                return storeChunk(request);
            default:
                return new Response(-1, null);
        }
    }

    private Response presentCard(Map<Integer, byte[]> request) {
        card = load("reader.card", "stubs/data/test-card.properties");
        cardTags = null;
        requestedTags = null;
        String cardInterface = card.getProperty("interface", "");
        byte code = cardInterface.equals("chip") ? ICC : cardInterface.equals("swipe") ? MSR : 0;
        byte[] offered = request.get(0xDF70);
        boolean accepted = false;
        for (byte b : offered) {
            accepted |= code != 0 && b == code;
        }
        if (!accepted) {
            // no card of an offered kind before the timeout
            return new Response(0, BerCodec.encode(0xDF70, new byte[]{0}));
        }

        String pan = card.getProperty("pan");
        String track2 = pan + "D" + card.getProperty("expiry").substring(0, 4) + card.getProperty("service.code") + "00000";
        cardTags = new LinkedHashMap<>();
        cardTags.put(0x5A, ByteCodec.fromHex(pan.length() % 2 == 0 ? pan : pan + "F"));
        cardTags.put(0x5F24, ByteCodec.fromHex(card.getProperty("expiry")));
        cardTags.put(0x57, ByteCodec.fromHex(track2.length() % 2 == 0 ? track2 : track2 + "F"));
        for (String key : card.stringPropertyNames()) {
            // a swiped card gives its track only; the chip gives its EMV tags
            if (code == ICC && key.startsWith("tag.")) {
                cardTags.put(Integer.parseInt(key.substring(4), 16), ByteCodec.fromHex(card.getProperty(key)));
            }
        }
        // CVM results: enciphered PIN verified online, or signature
        cardTags.put(0x9F34, ByteCodec.fromHex("pin".equals(card.getProperty("cvm")) ? "420300" : "1E0300"));
        for (int tag : new int[]{0x9F02, 0x9C, 0x5F2A, 0x9A, 0x9F21}) {
            if (request.containsKey(tag)) cardTags.put(tag, request.get(tag));
        }
        // each card read counts a transaction on the card (ATC) and takes a new key serial number
        transactions++;
        int atc = Integer.parseInt(card.getProperty("tag.9F36", "0000"), 16) + transactions;
        cardTags.put(0x9F36, ByteCodec.fromHex(String.format("%04X", atc & 0xFFFF)));
        byte[] unpredictable = new byte[4];
        new SecureRandom().nextBytes(unpredictable);
        cardTags.put(0x9F37, unpredictable);
        ksn[7] = (byte) ((ksn[7] & 0xE0) | ((transactions >> 16) & 0x1F));
        ksn[8] = (byte) (transactions >> 8);
        ksn[9] = (byte) transactions;

        Map<Integer, byte[]> reply = new LinkedHashMap<>();
        reply.put(0xDF70, new byte[]{code});
        reply.put(0x9F02, request.get(0x9F02));
        reply.put(0xDF72, code == ICC ? ByteCodec.fromHex(card.getProperty("aid")) : cardTags.get(0x57));
        return new Response(0, BerCodec.encode(reply));
    }

    private Response firstGenerateAc(Map<Integer, byte[]> request) {
        if (cardTags == null || !ByteCodec.toHex(request.get(0x84)).equals(card.getProperty("aid"))) {
            return new Response(-12, null); // application not on the card
        }
        if (request.containsKey(0xC1)) {
            requestedTags = BerCodec.parseTags(request.get(0xC1));
        }
        for (int tag : new int[]{0x9F03, 0x9A, 0x9F21}) {
            if (request.containsKey(tag)) cardTags.put(tag, request.get(tag));
        }
        cardTags.put(0x84, request.get(0x84));
        cardTags.put(0x9F27, new byte[]{(byte) 0x80}); // ARQC: go online
        cardTags.put(0x9F26, cryptogram());
        return new Response(0, BerCodec.encode(0x9F27, cardTags.get(0x9F27)));
    }

    private Response cardData() {
        if (cardTags == null) {
            return new Response(-1, null);
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        for (int tag : new int[]{0x5A, 0x5F24, 0x57}) {
            byte[] tlv = BerCodec.encode(tag, cardTags.get(tag));
            block.write(tlv, 0, tlv.length);
        }
        Map<Integer, byte[]> reply = new LinkedHashMap<>();
        reply.put(0xDF62, block.toByteArray());
        for (Map.Entry<Integer, byte[]> tag : cardTags.entrySet()) {
            if (requestedTags == null || requestedTags.contains(tag.getKey())) reply.put(tag.getKey(), tag.getValue());
        }
        return new Response(0, BerCodec.encode(reply));
    }

    private Response secondGenerateAc(byte[] request) {
        if (cardTags == null || request.length < 4 || request[0] != (byte) 0x8A) {
            return new Response(-1, null);
        }
        // header 8A 02 <response code>: the card accepts what the host accepted (TC), unless it
        // refuses the approval (second.ac=refuse) and answers AAC
        String responseCode = new String(request, 2, 2, StandardCharsets.US_ASCII);
        boolean accepts = responseCode.equals("00") && !"refuse".equals(card.getProperty("second.ac"));
        cardTags.put(0x8A, ascii(responseCode));
        cardTags.put(0x9F27, new byte[]{(byte) (accepts ? 0x40 : 0x00)});
        cardTags.put(0x9F26, cryptogram());
        Map<Integer, byte[]> reply = new LinkedHashMap<>();
        reply.put(0x9F27, cardTags.get(0x9F27));
        reply.put(0x9F26, cardTags.get(0x9F26));
        return new Response(0, BerCodec.encode(reply));
    }

    /** Application cryptogram over PAN, amount, ATC, unpredictable number and CID. */
    private byte[] cryptogram() {
        // A real EMV card computes its cryptogram as a MAC under a key of its own; this stub takes
        // the first 8 bytes of an unkeyed SHA-256 over these tags, so equal inputs always give
        // equal cryptograms.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (int tag : new int[]{0x5A, 0x9F02, 0x9F36, 0x9F37, 0x9F27}) {
                if (cardTags.containsKey(tag)) digest.update(cardTags.get(tag));
            }
            byte[] ac = new byte[8];
            System.arraycopy(digest.digest(), 0, ac, 0, 8);
            return ac;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Chunks: last-flag, length (2 bytes), data. A binary starts with "TAG;version\n" and installs that version. */
    private Response storeChunk(byte[] request) {
        if (request.length < 3) {
            return new Response(-1, null);
        }
        binary.write(request, 3, request.length - 3);
        if (request[0] == 0x01) {
            String header = new String(binary.toByteArray(), StandardCharsets.US_ASCII).split("\n")[0];
            binary.reset();
            String[] item = header.split(";");
            info.put(Integer.parseInt(item[0], 16), ascii(item[1]));
        }
        return new Response(0, new byte[0]);
    }
}
