package bralaRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class WWWUtilities {
    static public void findStringInStream(String string, InputStream stream)
    throws IOException,WWWUtilitiesException {
        // Parse the stream moving ahead in the string. If the lookahead is
        // bigger than expected, the parse starts again. Finally if the string
        // is reached, the function ends. If the end of the stream is reached
        // before the string, an exception is thrown.
        int startpos = 0;
        int c;
        int currentpos = startpos;
        boolean reading = true;
        boolean found = false;

        // The pattern is upper-cased here and each byte read is upper-cased below, so the match
        // ignores case. An empty pattern throws StringIndexOutOfBoundsException on the first
        // charAt.
        string = string.toUpperCase();
        while (reading) {
            // A '*' consumes no input. It moves startpos past itself, so a later mismatch falls
            // back no further than the wildcard. A pattern ending in '*' is found as soon as that
            // point is reached.
            if (string.charAt(currentpos)=='*') {
                // Starting a wildcard
                currentpos++;
                startpos = currentpos;
                if (currentpos == string.length()) {
                    reading = false;
                    found = true;
                }
            } else if ((c=stream.read()) != -1)
                if (Character.toUpperCase((char)c)==string.charAt(currentpos)) {
                    currentpos++;
                    if (currentpos == string.length()) {
                        reading = false;
                        found = true;
                    }
                }
                else {
                    // fall back to the longest end of what was read that still begins a match
                    String read = string.substring(startpos, currentpos) + Character.toUpperCase((char)c);
                    int skip = 1;
                    while (!string.startsWith(read.substring(skip), startpos)) skip++;
                    currentpos = startpos + read.length() - skip;
                }
            else
                reading = false;
        }

        // Reached only when the stream ended before the whole pattern matched. The stream is left
        // at its end.
        if (!found) throw new WWWUtilitiesException();
    }

    /**
     * The token may be empty when the first non-blank character is not a letter or digit. That
     * character is pushed back unread.
     */
    static public String readToken(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        // Parse the stream accumulating a string. If a character is not a
        // number or a letter the accumulation stops and the last read char is
        // pushed back. If the stream ends before scanning a char an
        // exception is thrown
        String token = "";
        boolean reading = true;

        // Read the first item
        skipWhiteSpace(stream);
        // A token that runs into the end of the stream is an error even if characters were read,
        // so a token needs a terminating character.
        while (reading) {
            int c = stream.read();
            if (c != -1) {
                char rc = (char)c;
                if (Character.isLetterOrDigit(rc))
                    token += rc;
                else { reading = false; stream.unread(c); }
            } else {
                throw new WWWUtilitiesException();
            }
        }

        return token;
    }

    static public String beginTag(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        // Read the string and return the name of the first tag
        findStringInStream("<",stream);
        return readToken(stream);
    }

    static public void skipHtmlTags(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        // Skip the tags between the current position and the beginning of a
        // string. Note that new lines and break lines are part of the tags.
        boolean reading = true;
        boolean eof = false;
        boolean skipping = false;
        // The end of the stream ends the skip without an exception. Only the first character
        // outside a tag that is not a blank or '>' is pushed back.
        while (reading) {
            int c = stream.read();
            if (c!=-1) {
                if (!skipping) {
                    char rc = (char)c;
                    switch (rc) {
                      case '\r':
                      case '\n':
                      case ' ':
                      case '>':
                        // Continue skipping
                        break;

                      case '<':
                        skipping = true;
                        break;

                      default:
                        // Push the character back and finish
                        stream.unread(rc);
                        reading = false;
                        break;
                    }
                } else if ((char)c == '>')
                    skipping = false;
                // Do not deal with others
            } else {
                reading = false;
                eof = true;
            }
        }
    }

    static public float readFloat(PushbackInputStream stream) 
    throws IOException,WWWUtilitiesException {
        boolean reading = true;
        boolean seenpoint = false;
        boolean exponent = false;
        boolean eof = false;
        boolean ended = false;
        String token = "";
        int c;

        // Read the first item
        if ((c=stream.read()) == -1) eof = true;
        char rc = (char)c;

        // Read a number first
        while (!eof && !Character.isDigit(rc) && rc!='-') {
            if ((c=stream.read()) == -1) eof = true;
            rc = (char)c;
        }

        if (!eof) {
            token += rc;

            // Read the float
            if ((c=stream.read()) == -1) ended = true;
            rc = (char)c;
            // The end of the stream after the first character is not an error. The number read so
            // far is returned.
            while (reading && !ended) {
                if (Character.isDigit(rc))
                    token += rc;
                else if (!seenpoint && rc=='.') {
                    token += rc;
                    seenpoint = true;
                } else if (rc=='-')
                    token += rc;
                else if (rc=='E' || rc=='e') {
                    token += rc;
                } else if (rc==',')
                    // Commas are skipped
                    ;
                else {
                    stream.unread( rc );
                    reading = false;
                }

                // Next character
                if (reading) {
                    if ((c=stream.read()) == -1) ended = true;
                    rc = (char)c;
                }
            }
        }

        // Raise the exception for wrong formatting
        if (eof) throw new WWWUtilitiesException();

        // Float.valueOf throws NumberFormatException when the collected characters do not form a
        // float.
        return Float.valueOf(token).floatValue();
    }

    static public float readQuotedFloat(PushbackInputStream stream) 
    throws IOException,WWWUtilitiesException {
        float value;

        // Find the first quote
        beginRead(stream);

        // Read the float
        value = readFloat(stream);

        // Find the end quote
        endRead(stream);

        return value;
    }

    static public int readInt(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        boolean reading = true;
        boolean eof = false;
        boolean isnumber = false;
        String token = "";
        int c;

        // Read the first item
        while (reading) {
            if ((c= stream.read()) != -1) {
                char rc = (char)c;
                if (Character.isDigit(rc))
                    token += rc;
                else if (!isnumber && rc=='-')
                    token += rc;
                else {
                    stream.unread(rc);
                    reading = false;
                }
                isnumber = true;
            } else {
                // An int must be followed by some character. The end of the stream throws even
                // after digits were read.
                eof = true;
                reading = false;
            }
        }

        // Raise the exception for wrong formatting
        if (eof) throw new WWWUtilitiesException();

        return Integer.valueOf(token).intValue();
    }

    static public int readQuotedInt(PushbackInputStream stream) 
    throws IOException,WWWUtilitiesException {
        int value;

        // Find the first quote
        beginRead(stream);

        // Read the int
        value = readInt(stream);

        // Find the end quote
        endRead(stream);

        return value;
    }

    static public String readString(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        boolean reading = true;
        boolean error = false;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Read the first item
        int c;
        skipUntil('"',stream);
        // Bytes are collected raw and decoded as UTF-8 at the end, so multi-byte characters
        // survive. A '"' always ends the string, as there is no escape.
        while (reading) {
            c = stream.read();
            if ( c != -1 ) {
                char rc = (char)c;
                if (rc == '"')
                    // Do not push back, the quote needs to be gone
                    reading = false;
                else if (Character.isDefined(rc)) 
                    buffer.write(rc);
                else {
                    error = true;
                    reading = false;
                }
            } else {
                error = true;
                reading = false;
            }
        }

        // Raise the exception for wrong formatting
        if (error) throw new WWWUtilitiesException();

        return new String(buffer.toByteArray(),"UTF8");
    }

    static public boolean readBoolean(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        boolean reading = true;
        boolean value = false;
        boolean falseRead = false;
        int pos = 0;
        String trueValue = "TRUE";
        String falseValue = "FALSE";

        // Read the first item
        int c;
        beginRead(stream);
        // pos is shared by both words. The first letter decides which word can match, so value and
        // falseRead are never both set. A mismatching character is consumed.
        while (reading) {
            c = stream.read();
            if ( c != -1 ) {
                char rc = Character.toUpperCase((char)c);
                if (pos <= trueValue.length() - 1 &&
                    rc == trueValue.charAt(pos)) {
                    pos++;
                    if (pos == trueValue.length()) {
                        value = true;
                        reading = false;
                    }
                } else if (pos <= falseValue.length() - 1 &&
                    rc == falseValue.charAt(pos)) {
                    pos++;
                    if (pos == falseValue.length()) {
                        falseRead = true;
                        reading = false;
                    }
                } else
                    reading = false;
            } else
                reading = false;
        }

        // Raise the exception for wrong formatting
        if ( (!value && !falseRead) ||
             ( value && falseRead) ) throw new WWWUtilitiesException();

        // Only blanks and the closing quote may follow the word, so "TRUEX" throws here.
        endRead(stream);

        return value;
    }

    static public void skipWhiteSpace(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        // Parse the stream skipping the white space. If a character is read
        // that is not white space it is pushed back and the function ends
        boolean error = false;
        boolean reading = true;
        // The end of the stream counts as an error, so this only returns with a non-blank
        // character pushed back.
        while (reading) {
            int c = stream.read();
            if (c!=-1) {
                char rc = (char)c;
                if (Character.isDefined(rc)) {
                    if (!Character.isWhitespace(rc)) {
                        // Make sure the character is pushed back
                        reading = false;
                        stream.unread(c);
                    }
                } else {
                    error = true;
                    reading = false;
                }
            } else {
                error = true;
                reading = false;
            }
        }

        // Raise the exception for wrong formatting
        if (error) throw new WWWUtilitiesException();
    }

    static public void skipUntil(char target, InputStream stream)
    throws IOException,WWWUtilitiesException {
        // Parse the stream skipping the stream until the target character is
        // reached and consumed. If an undefined character is read or the
        // stream ends, an exception is thrown
        boolean reading = true;
        boolean error = false;
        while (reading) {
            int c = stream.read();
            if (c!=-1) {
                char rc = (char)c;
                // The target is checked before isDefined, so reaching it always ends the skip with
                // the target consumed.
                if (rc == target) 
                    reading = false;
                if (!Character.isDefined(rc)) {
                    reading = false;
                    error = true;
                }
            } else {
                error = true;
                reading = false;
            }
        }

        // Raise the exception for wrong formatting
        if (error) throw new WWWUtilitiesException();
    }

    static public void beginRead(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        // Skip past the opening quote so the next read starts on the first
        // character after it
        skipUntil('"',stream);

        // Skip the white space so the next read does directly
        skipWhiteSpace(stream);
    }

    static public void endRead(PushbackInputStream stream)
    throws IOException,WWWUtilitiesException {
        // Capture the ending quote
        skipWhiteSpace(stream);
        int c = stream.read();
        // The closing quote is consumed, so the next read starts after it.
        if (c==-1 || (char)c!='"')
            throw new WWWUtilitiesException();
    }
    
}
