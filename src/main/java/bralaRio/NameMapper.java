package bralaRio;

import java.math.BigInteger;

/*
    Maps arbitrary names onto strings that are valid Java identifiers.
    Names that already are valid identifiers are only turned to lowercase. Any other name is encoded
    as a $ character followed by fields of BLOCK_SIZE (log 2(length(pattern))) bits each:

    | '$' | field1 | ... | fieldN-1 | fieldN |.

    Each field translates into a character of the pattern ENCODED_NAME_CHARS ([A-Za-z0-9_$]).
    
    Design considerations:
    a) valid names must comply with the following rule: 
          ([A-Z,a-z]|_)([A-Z,a-z]|_|\d)*
    b) names that comply with the rule won't have to be encoded.
    c) For firmness in the encoding/decoding process, we use java.math.BigInteger, which provides pack/unpack 
       capabilities for the original strings as well as bitfields extraction and setting.
*/

public class NameMapper {
    private static final String ENCODED_NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_$";
    private static final int RADIX                 = ENCODED_NAME_CHARS.length();
    private static final int BLOCK_SIZE            = (int) Math.round(Math.log(RADIX)/Math.log(2));
    private static final int UNICODE_CHAR_SIZE     = 16;
    private static final char ENC_START_CHAR       = '$';
    
    private NameMapper() { }

/** 
 * Encodes <code>name</code>
 * <blockquote><pre>
 * The name is turned to lowercase first. If it is then valid (compliant with javac standards and has only
 * alphanumeric chars [a-z,A-Z,0-9] plus '_'), it is returned as is.
 * Otherwise, we encode the string building a textual representation using BLOCK_SIZE bit sections.
 * </pre></blockquote>
 * 
 * @param   name Name to be encoded.
 * @return  Encoded name.
 * @throws  IllegalArgumentException If <code>name</code> is null or empty.
 */
    public static String encode(String name) {
        if ((name == null) || (name.length() == 0)) {
            throw new IllegalArgumentException("name cannot be null or empty");
        }
        
        name = name.toLowerCase(); /* force our name to downcase. */

        if (isValidName(name) ) {
            return name;
        }

        BigInteger nameBI = packString(name);
        int fsNameLength = (int) Math.ceil(((double) nameBI.bitLength() / BLOCK_SIZE));
        StringBuffer fsName = new StringBuffer(fsNameLength+1);
        
        fsName.append(ENC_START_CHAR);
        for (int i = 0; i < fsNameLength; i++) {
            fsName.append(getEncodedChar(getBitField(i*BLOCK_SIZE,BLOCK_SIZE,nameBI).intValue()));
        }
        return fsName.toString();
    }

/**
 * Decodes <code>encodedName</code>. 
 * 
 * If the first char of <code>encodedName</code> isn't ENC_START_CHAR, then we assume that the whole string is a valid name. Otherwise, we obtain
 * the string which we presume to be encoded and expand it back into 16 bit characters.
 * @param encodedName name to be decoded.
 * @return decoded name.
 * @throws IllegalArgumentException If <code>encodedName</code> is null or empty.
 */
    public static String decode(String encodedName) {
        if ((encodedName == null) || (encodedName.length() == 0)) {
            throw new IllegalArgumentException("encoded name cannot be null or empty");
        }
        if (encodedName.charAt(0) != ENC_START_CHAR) {
            return encodedName;
        }

        BigInteger nameBI = unpackString(encodedName.substring(1));
        int fsNameLength = (int) Math.ceil(((double) nameBI.bitLength() / UNICODE_CHAR_SIZE));
        StringBuffer fsName = new StringBuffer(fsNameLength+1);
        
        for (int i = 0; i < fsNameLength; i++) {
            fsName.append((char) getBitField(i*UNICODE_CHAR_SIZE,UNICODE_CHAR_SIZE,nameBI).intValue());
        }
        return fsName.toString();
    }
    
    /* Package this string into a single BigInteger so that we can extract each character and turn it into
       an arbitrary number of bits.
    */
    private static BigInteger packString(String stringToPack) {
        BigInteger hugeBI = BigInteger.valueOf(0);
        
        for (int i = 0, n = stringToPack.length(); i < n; i++) {
            /* create an integer capable of storing this char */
            int paddingNumberOfBits  = i*UNICODE_CHAR_SIZE;
            BigInteger currentCharBI = BigInteger.valueOf((int) stringToPack.charAt(i));
            hugeBI                   = hugeBI.or(currentCharBI.shiftLeft(paddingNumberOfBits));
        }            
        return hugeBI;
    }
    
    /* Unpack an encoded string into a BigInteger, each of its characters contributing a BLOCK_SIZE bit
       chunk according to the pattern.
    */
    private static BigInteger unpackString(String stringToUnpack) {
        BigInteger unpackedBI = BigInteger.valueOf(0);
        for (int i = 0, n = stringToUnpack.length(); i < n; i++) {
            int lpad             = i*BLOCK_SIZE;
            BigInteger currentBI = BigInteger.valueOf(getEncodedCharValue(stringToUnpack.charAt(i)));
            unpackedBI           = unpackedBI.or(currentBI.shiftLeft(lpad));
        }
        return unpackedBI;
    }
    
    /* return the i-th character from the name pattern */
    private static char getEncodedChar(int i) {
        return (ENCODED_NAME_CHARS.charAt(i));
    }

    /* Return the index of character c by reverse indexing from the pattern. */
    private static int getEncodedCharValue(char c) {
        return (ENCODED_NAME_CHARS.indexOf(c));
    }    
    
    /* 
     * Determine if a name is valid. We use this method to determine if we're dealing with 
     * encoded or unencoded names.
     */
    private static boolean isValidName(String name) {
        char c = name.charAt(0);

        if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || (c == '_')) {
            for (int i = 1, n = name.length(); i < n; i++) {
                c = name.charAt(i);

                if (!(((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || 
                      ((c >= '0') && (c <= '9')) || (c == '_')) ) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
    
    /* Extracting and translating bitfields */
    private static BigInteger getBitField(int leftBitIndex, int numberOfBits, BigInteger bigint) {
    	
        int bitLength = bigint.bitLength();
        int rightBitIndex = leftBitIndex+numberOfBits-1;
        
        /* flip everything above rightBitIndex to zero. Shift right to drop the bits below leftBitIndex. */
        for (int i = leftBitIndex; i < bitLength; i++) {            
        	if (i > rightBitIndex) {
                bigint = bigint.clearBit(i);
            }
        }
        return bigint.shiftRight(leftBitIndex);
    }
}
