package com.elvario.v1_6.util;

/**
 * Expands a compressed word list into a buffer and records where each
 * word starts.
 */
public final class DictionaryDecoder {

    /**
     * Bytes '0' to '9' copy that many leading bytes of the previous indexed word and start a new
     * entry; other bytes are copied as they are. For example, after "cat\n", the input "2r\n"
     * yields "car\n". Buffer and index must fit the output.
     */
    public final void expand( byte[] input, byte[] buffer, int[] index, int offset ){

        int size = 0;
        index[ 0 ] = 0;
        ++size;

        int position = 0;

        int length = input.length;

        for( int i = offset; i < length; ++i ){

            byte c = ( byte ) ( input[ i ] - '0' );

            // A digit n repeats the first n bytes of the previous indexed
            // word and starts a new index entry.
            if( c >= 0 && c <= 9 ){

                int base = position;

                int k = 0;

                while( k < c ){

                    buffer[ position++ ] = buffer[ index[ size - 1 ] + k ];

                    ++k;
                }
                index[ size++ ] = base;
            }
            else {
                buffer[ position++ ] = input[ i ];
            }
        }
    }
}
