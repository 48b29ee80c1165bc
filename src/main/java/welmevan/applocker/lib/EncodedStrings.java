package welmevan.applocker.lib;

import strings.encoded.table.StringTable;

/**
 * Values are read from StringTable when an instance is built. Decryptor reads thirdValue for its
 * key.
 */
public class EncodedStrings {
    public final String firstValue = StringTable.get(30);
    public final String secondValue = StringTable.get(31);
    public final String thirdValue = StringTable.get(32);
    public final String fourthValue = StringTable.get(33);
    public final String fifthValue = StringTable.get(34);
    public final String sixthValue = StringTable.get(35);
    public final String seventhValue = StringTable.get(36);
}
