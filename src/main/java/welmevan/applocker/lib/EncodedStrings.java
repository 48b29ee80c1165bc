package welmevan.applocker.lib;

import strings.encoded.table.StringTable;

/**
 * Values are read from StringTable when an instance is built. Decryptor reads keyPart for its
 * key.
 */
public class EncodedStrings {
    public final String packageName = StringTable.get(30);
    public final String targetMarket = StringTable.get(31);
    public final String keyPart = StringTable.get(32);
    public final String apiKey = StringTable.get(33);
    public final String fifthValue = StringTable.get(34);
    public final String apiAddress = StringTable.get(35);
    public final String seventhValue = StringTable.get(36);
}
