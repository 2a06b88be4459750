package com.elvario.v1_6.util;

/**
 * This utility helps break a sequence of bytes into lines,
 * based on a stipulation of a specific line separator character.  Return
 * characters "\r" are dropped wherever they occur.
 */

public final class LineSplitter {
    
    //
    //  Private Members
    //
    
    private ObjectArrayList     lines;
    private char			separator;

    //
    //  Constructors
    //
    
    public LineSplitter (String charSet, byte[] data) {
        this(charSet, data, '\n');
    }
    
    public LineSplitter (String charSet, byte[] data, char separator) {
        this.separator = separator;
        splitLines(new String(data, java.nio.charset.Charset.forName(charSet)).toCharArray());
    }

    //
    //	Private Methods
    //

    /**
     * Splits a sequence of bytes wherever the line
     * separator occurs.
     *
     * @param	chars		characters decoded in the given character set.
     */

    private final void splitLines (char[] chars) {
        
        StringBuffer buffer;
        int count;


        buffer = new StringBuffer();
        count = chars.length;
        lines = new ObjectArrayList(10);
        
        for (int x = 0; x < count; x++) {
            char b;
            
            b = chars[x];
            if (b == separator) {
                // Two separators in a row give an empty line; the separator itself is not kept.
                lines.add(buffer.toString());
                buffer.setLength(0);
            }
            else if (b != '\r') {
                buffer.append(b);
            }
        }

        // Text after the last separator becomes a final line, but a trailing separator adds no
        // empty line: "a\nb\n" gives two lines.
        if (buffer.length() > 0) {
            lines.add(buffer.toString());
        }        
    }
    
}
