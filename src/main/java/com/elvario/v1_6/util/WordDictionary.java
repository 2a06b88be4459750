package com.elvario.v1_6.util;

import com.elvario.v1_6.engine.DebugAssert;

/**
 * A sorted word dictionary supporting exact and prefix lookups and finding
 * words of a certain length.  Words are separated by newlines.
 */
public class WordDictionary {

    public WordDictionary( byte[] raw ){

        // Set to raw first, because readWord reads from data while parsing the header.
        data = raw;

        int size = -1;
        int count = -1;

        // The raw dictionary starts with two lines: the size of the expanded
        // data buffer and the number of words.  The compressed words follow.

        try {
            // Integer.decode also accepts hex with 0x and treats a leading 0 as octal. readPos
            // ends past each header line and becomes the offset the decoder starts from.
            size  = Integer.decode( readWord( 0 ) );
            count = Integer.decode( readWord( readPos ) );
        }
        catch( Throwable t ){

            DebugAssert.reportError( new Exception( "Corrupt Dictionary" ) );
        }

        data = new byte[ size ];

        index = new int[ count ];

        DictionaryDecoder decoder = new DictionaryDecoder();

        // Expand the compressed words into the data buffer and build the word index.
        decoder.expand( raw, data, index, readPos );
    }

    /**
     * Chars are cast to bytes, so only single-byte characters match. The search assumes words are
     * sorted by signed byte value.
     */
    public final boolean contains( String word ){

        int size = word.length();

        byte[] buffer = new byte[ size ];

        for( int i = 0; i < size; ++i ){

            buffer[ i ] = ( byte ) word.charAt( i );
        }
        return searchExact( buffer, 0, index.length - 1 );
    }

    /**
     * True if any word starts with word; an empty string always matches.
     */
    public final boolean startsWith( String word ){

        int size = word.length();

        byte[] buffer = new byte[ size ];

        for( int i = 0; i < size; ++i ){

            buffer[ i ] = ( byte ) word.charAt( i );
        }
        return searchPrefix( buffer, 0, index.length - 1 );
    }

    /**
     * Returns a word of the given length, searching from a random position,
     * or null if none is found.
     */
    public final String randomWordOfLength( int length, RandomRange range ){

        // Scans forward from a random index, wrapping to zero, and gives up on returning to the
        // start.
        int start = range.randomInt( 0, index.length - 1 );
        int first = start;

        String word;

        do {

            word = wordAt( start );

            if( ++start >= index.length ){
                start = 0;
            }

            if( start == first && word.length() != length ){
                return null;
            }
        }
        while( word.length() != length );

        return word;
    }

    /**
     * Also moves readPos past the word.
     */
    public final String wordAt( int i ){

        return readWord( index[ i ] );
    }

    /**
     * Reads the line starting at offset and moves readPos past its line break.
     */
    private final String readWord( int offset ){

        int end = offset;

        while( end < data.length ){

            char value = ( char ) data[ end ];

            // Stops at a carriage return (13) or a newline.
            if( value == '\r' || value == NEWLINE ){
                break;
            }
            ++end;
        }

        String ret = new String( data, offset, end - offset );

        readPos = end;

        if( readPos < data.length ){

            // Skips a run of line breaks so readPos lands on the next word.
            while( true ){

                if( data[ readPos ] != NEWLINE && data[ readPos ] != '\r' ){
                    break;
                }
                ++readPos;

                if( !( readPos < data.length ) ){

                    readPos = data.length;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Binary search for an exact word between the low and high word indices.
     */
    private final boolean searchExact( byte[] match, int low, int high ){

        int mid     = low + ( ( high - low ) / 2 );
        int offset  = index[ mid ];

        for( int i = 0; i < match.length; ++i ){

            byte c = match[ i ];
            byte d = data[ offset + i ];

            if( c != d ){

                if( c > d ){

                    if( mid != high ){
                        return searchExact( match, mid + 1, high );
                    }
                }
                else {

                    if( mid != low ){
                        return searchExact( match, low, mid - 1 );
                    }
                }
                return false;
            }
        }

        // Each word must end with a line break. If the match is only a prefix, the shorter word
        // sorts earlier, so the search continues lower.
        byte end = data[ offset + match.length ];

        if( end != '\r' && end != NEWLINE ){

            if( mid != low ){
                return searchExact( match, low, mid - 1 );
            }
            return false;
        }
        return true;
    }

    private final boolean searchPrefix( byte[] match, int low, int high ){

        int mid    = low + ( ( high - low ) / 2 );
        int offset = index[ mid ];

        for( int i = 0; i < match.length; ++i ){

            byte c = match[ i ];
            byte d = data[ offset + i ];

            if( c != d ){

                if( c > d ){

                    if( mid != high ){
                        return searchPrefix( match, mid + 1, high );
                    }
                }
                else {

                    if( mid != low ){
                        return searchPrefix( match, low, mid - 1 );
                    }
                }
                return false;
            }
        }
        return true;
    }

    private byte[] data;

    private int[]  index;

    private int    readPos;

    private static final char NEWLINE = '\n';
}
